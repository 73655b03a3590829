/*
 * Builds the app settings screen: most entries navigate to other screens or to web pages, while
 * the firmware-update and camera-settings entries must pass a fine-location permission and GPS
 * check first. A tap on either entry sets isFwUpdate and calls checkLocationPermission. That
 * leads, through the rationale dialog or the permission launcher, to locationPermissionGranted.
 * From there the user goes to the firmware screen or to changeCameraSettingScreen. Events from the
 * activity-scoped SettingsViewModel drive navigation, the progress spinner and the connection
 * summaries. The lifecycle callbacks start and stop BLE reconnection and attach and release the
 * BLE connect listener.
 */
package com.galvitro.ui.main

import android.Manifest
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.storage.StorageManager
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.di.repository.BleRepository
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.ProgressRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.StorageRepository
import com.galvitro.di.repository.ThetaRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.di.repository.UrlRepository
import com.galvitro.service.ThetaConnectionForegroundService
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.utils.PackageUtil
import com.galvitro.thetalibrary.values.FunctionNotification
import com.galvitro.ui.SelectConnectionActivity
import com.galvitro.ui.dialog.MessageDialog
import com.galvitro.ui.settings.SettingsViewModel
import com.galvitro.ui.view.prompt.TapTargetPrompt
import com.galvitro.values.ConnectionType
import dagger.hilt.android.AndroidEntryPoint
import java.io.Serializable
import javax.inject.Inject

/**
 * The host activity must implement OnListener, or onAttach throws before any preference is built.
 */
@AndroidEntryPoint
class SettingsAppFragment @Inject constructor() : Hilt_SettingsAppFragment() {

    companion object {
        /**
         * Request code given to the rationale MessageDialog and matched in the fragment result
         * listener, so only that dialog's positive answer launches the permission request.
         */
        private const val CODE_CONFIRM_GPS_ON = 0

        fun newInstance(): SettingsAppFragment = SettingsAppFragment()
    }

    /**
     * Scoped to the activity, so this fragment and other fragments of the same activity share one
     * SettingsViewModel and its LiveData events.
     */
    private val viewModel: SettingsViewModel by activityViewModels()

    /**
     * Called on the host when fine location is granted but the GPS provider is off.
     */
    interface OnListener {
        fun enableGpsProvider()
    }

    @Inject
    lateinit var bleRepository: BleRepository

    @Inject
    lateinit var contentResolver: ContentResolver

    @Inject
    lateinit var firebaseRepository: FirebaseRepository

    @Inject
    lateinit var locationManager: LocationManager

    @Inject
    lateinit var progressRepository: ProgressRepository

    @Inject
    lateinit var sharedRepository: SharedRepository

    @Inject
    lateinit var storageManager: StorageManager

    @Inject
    lateinit var storageRepository: StorageRepository

    @Inject
    lateinit var thetaRepository: ThetaRepository

    @Inject
    lateinit var toastRepository: ToastRepository

    @Inject
    lateinit var urlRepository: UrlRepository

    /**
     * The three preference fields are assigned in onCreatePreferences. changeConnectState and
     * changeFwUpdateBadgeVisibility throw UninitializedPropertyAccessException if called before
     * that.
     */
    private lateinit var connectStatePreference: Preference
    private lateinit var cameraSettingsPreference: Preference
    private lateinit var badgeFirmwarePreference: BadgeFirmwarePreference

    /**
     * Registered in onCreatePreferences, which runs during onCreate, so registration happens
     * before the fragment is STARTED, as registerForActivityResult requires.
     */
    private lateinit var locationPermissionResultLauncher: ActivityResultLauncher<String>

    /**
     * Remembers which entry started the permission flow: true for firmware update, false for
     * camera settings. locationPermissionGranted reads it and clears it after navigating to
     * firmware info.
     */
    private var isFwUpdate = false
    private var onListener: OnListener? = null

    /**
     * Each lookup uses !!, so a key missing from preferences_app throws a NullPointerException
     * here.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_app, rootKey)

        /* Connection Status */
        connectStatePreference = findPreference(getString(R.string.preference_connection_state))!!

        /* News */
        findPreference<Preference>(getString(R.string.preference_news))!!.setOnPreferenceClickListener {
            findNavController().navigate(R.id.newsFragment)
            true
        }

        /* Location Permission */
        locationPermissionResultLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                locationPermissionGranted()
            } else {
                toastRepository.showFailedToConnect()
                firebaseRepository.sendAuthOfLocation(false)
            }
        }

        /* Firmware Update */
        badgeFirmwarePreference = findPreference(getString(R.string.preference_fw_update))!!
        // The badge shows when sharedRepository.isLatestFirmUnder() is true.
        // changeFwUpdateBadgeVisibility repeats this check later.
        badgeFirmwarePreference.setBadgeVisible(sharedRepository.isLatestFirmUnder())
        badgeFirmwarePreference.setClickListener {
            // While a camera plugin is running, only a toast is shown and no permission check
            // starts.
            if (ThetaObject.isRunningPlugin()) {
                toastRepository.showRunningPluginToast()
            } else {
                isFwUpdate = true
                checkLocationPermission()
            }
        }

        /* Camera Settings */
        cameraSettingsPreference = findPreference(getString(R.string.preference_camera_settings))!!
        // Clearing isFwUpdate routes a granted permission to the camera-settings path rather than
        // to firmware info. Returning true marks the click as handled.
        cameraSettingsPreference.setOnPreferenceClickListener {
            isFwUpdate = false
            checkLocationPermission()
            true
        }

        /* Sharing */
        findPreference<Preference>(getString(R.string.preference_sharing))!!.setOnPreferenceClickListener {
            findNavController().navigate(R.id.shareSettingsFragment)
            true
        }

        /* Manual */
        findPreference<Preference>(getString(R.string.preference_manual))!!.setOnPreferenceClickListener {
            val action = SettingsAppFragmentDirections.actionNavSettingsToWebFragment(
                url = urlRepository.getManualUrl(),
                title = getString(R.string.preference_manual)
            )
            findNavController().navigate(action)
            true
        }

        /* FAQ */
        findPreference<Preference>(getString(R.string.preference_faq))!!.setOnPreferenceClickListener {
            // Unlike the manual, terms and policy entries, the FAQ address comes from a string
            // resource instead of urlRepository.
            val action = SettingsAppFragmentDirections.actionNavSettingsToWebFragment(
                url = getString(R.string.text_uri_theta_faq),
                title = getString(R.string.preference_faq)
            )
            findNavController().navigate(action)
            true
        }

        /* Terms of Service */
        findPreference<Preference>(getString(R.string.preference_terms_of_service))!!.setOnPreferenceClickListener {
            val action = SettingsAppFragmentDirections.actionNavSettingsToWebFragment(
                url = urlRepository.getServiceUrl(),
                title = getString(R.string.preference_terms_of_service)
            )
            findNavController().navigate(action)
            true
        }

        /* Privacy Policy */
        findPreference<Preference>(getString(R.string.preference_policy))!!.setOnPreferenceClickListener {
            val action = SettingsAppFragmentDirections.actionNavSettingsToWebFragment(
                url = urlRepository.getPrivacyPolicyUrl(),
                title = getString(R.string.preference_policy)
            )
            findNavController().navigate(action)
            true
        }

        /* App Version */
        findPreference<Preference>(getString(R.string.preference_version))!!.setOnPreferenceClickListener {
            findNavController().navigate(R.id.appVersionFragment)
            true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Sets both summaries once the view exists. Later refreshes come from
        // bleConnectivityLiveData.
        changeConnectState()

        // The firmware hint appears at most once: only on a new install and only while
        // NOTICE_FIRM_UPDATE is unsaved. It is saved before the prompt, so later binds skip it.
        badgeFirmwarePreference.setBindViewListener(object : BadgeFirmwarePreference.OnListener {

            override fun onBindView(view: View) {
                if (PackageUtil.isNewInstall(requireContext())) {
                    if (!sharedRepository.loadFunctionNotification(FunctionNotification.NOTICE_FIRM_UPDATE)) {
                        sharedRepository.saveFunctionNotification(FunctionNotification.NOTICE_FIRM_UPDATE)
                        TapTargetPrompt().showHintByView(requireActivity(), false, view, R.string.text_notice_setting_fw_update)
                    }
                }
            }
        })

        // Each prepared transition goes to the plugin-running screen if a plugin is active.
        // Otherwise it opens camera settings with its title and false as the second argument.
        viewModel.prepareTransitionLiveData.observe(
            viewLifecycleOwner,
            EventObserver {
                if (ThetaObject.isRunningPlugin()) {
                    findNavController().navigate(R.id.pluginRunningFragment)
                } else {
                    val action =
                        SettingsAppFragmentDirections.actionNavSettingsToSettingsCameraFragment(getString(R.string.text_title_settings_camera), false)
                    findNavController().navigate(action)
                }
            }
        )

        viewModel.progressSpinnerLiveData.observe(
            viewLifecycleOwner,
            {
                // Every spinner value, not one-shot events, is forwarded to the progress dialog
                // shown on parentFragmentManager.
                progressRepository.showProgressSpinnerDialog(parentFragmentManager, it)
            }
        )

        viewModel.connectedLiveData.observe(
            viewLifecycleOwner,
            EventObserver {
                // The foreground service is started before the transition is prepared.
                // prepareTransition is then expected to emit the event handled by the observer
                // above.
                ContextCompat.startForegroundService(
                    requireContext(),
                    Intent(context, ThetaConnectionForegroundService::class.java)
                )
                viewModel.prepareTransition(ConnectionType.CAMERA_SETTING)
            }
        )

        viewModel.bleConnectivityLiveData.observe(
            viewLifecycleOwner,
            EventObserver {
                changeConnectState()
            }
        )
    }

    override fun onStart() {
        super.onStart()

        // Reconnection is attempted only when the phone's Bluetooth is powered and
        // checkBluetoothPermission finds the needed permissions.
        if (bleRepository.checkPhoneBluetoothPower()) {
            checkBluetoothPermission()
        }
    }

    override fun onResume() {
        super.onResume()
        // The listener is set only if BLE is connected at resume, but onPause releases it in every
        // case.
        if (ThetaObject.isConnectedBle()) {
            viewModel.setBleConnectListener()
        }
    }

    override fun onPause() {
        super.onPause()
        viewModel.releaseBleConnectListener()
    }

    override fun onStop() {
        // Reconnection is stopped before super.onStop, pairing with its start in onStart.
        viewModel.stopReconnectBle()
        super.onStop()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A non-implementing host fails here with a RuntimeException, so onListener is non-null
        // afterwards.
        onListener = if (context is OnListener) {
            context
        } else {
            throw RuntimeException(context.toString() + " must implement SettingsAppFragment")
        }
    }

    fun changeConnectState() {
        // Branch order matters. Wi-Fi plus BLE is tested first, so it is never reported as Wi-Fi
        // only. For example, with Wi-Fi on and BLE off, the first two branches fail and the third
        // returns the Wi-Fi text. With no link at all, the offline text is used.
        connectStatePreference.summary = when {
            ThetaObject.isConnectedWifi() && ThetaObject.isConnectedBle() ->
                getString(R.string.text_connection_status_wifi_ble)
            ThetaObject.isConnectedOnlyBle() ->
                getString(R.string.text_connection_status_bluetooth)
            ThetaObject.isConnectedPtpip() || (ThetaObject.isConnectedWifi() && !ThetaObject.isConnectedBle()) ->
                getString(R.string.text_connection_status_wifi)
            else ->
                getString(R.string.text_connection_status_wifi_offline)
        }

        // The camera-settings hint shows only when no PTP/IP, Wi-Fi or BLE link exists. Any link
        // clears it to an empty string.
        cameraSettingsPreference.summary = when {
            ThetaObject.isConnectedPtpip() || ThetaObject.isConnectedWifi() || ThetaObject.isConnectedBle() ->
                ""
            else ->
                getString(R.string.preference_camera_settings_summery)
        }
    }

    /**
     * Public, so the badge can be refreshed from outside the fragment using the same check as
     * onCreatePreferences.
     */
    fun changeFwUpdateBadgeVisibility() {
        badgeFirmwarePreference.setBadgeVisible(sharedRepository.isLatestFirmUnder())
    }

    private fun changeCameraSettingScreen() {
        // ThetaObject.isConnected() is tested before the BLE and Wi-Fi checks. A camera that
        // passes it goes straight to prepareTransition. One reached only over BLE or Wi-Fi goes
        // through viewModel.isConnection() first.
        when {
            ThetaObject.isConnected() -> {
                viewModel.prepareTransition(ConnectionType.CAMERA_SETTING)
            }
            ThetaObject.isConnectedBle() || ThetaObject.isConnectedWifi() -> {
                viewModel.isConnection()
            }
            else -> {
                val intent = Intent(requireContext(), SelectConnectionActivity::class.java)
                // The cast selects the Serializable overload of putExtra, so the receiver reads
                // the "type" extra as a Serializable.
                intent.putExtra("type", ConnectionType.CAMERA_SETTING as Serializable)
                startActivity(intent)
            }
        }
    }

    private fun locationPermissionGranted() {
        // When GPS is off, the host is asked to enable it and isFwUpdate keeps its value, so the
        // intended screen is still remembered.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (isFwUpdate) {
                isFwUpdate = false
                findNavController().navigate(R.id.firmwareInfoFragment)
            } else {
                changeCameraSettingScreen()
            }
        } else {
            onListener?.enableGpsProvider()
        }

        // True is reported whenever the permission is held, including when GPS is off and no
        // navigation happens.
        firebaseRepository.sendAuthOfLocation(true)
    }

    private fun checkLocationPermission() {
       // There are three paths: already granted goes straight on; a denial that warrants a
       // rationale shows the dialog first; otherwise the system request is launched directly.
       when (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
           PackageManager.PERMISSION_GRANTED -> {
               locationPermissionGranted()
           }
           else -> {
               // shouldShowRequestPermissionRationale is true when the user denied the permission
               // before without choosing not to be asked again.
               if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                   MessageDialog.newInstance(
                       message = getString(R.string.text_gps_demand_permission),
                       requestCode = CODE_CONFIRM_GPS_ON,
                       isConfirm = false)
                       .show(parentFragmentManager)

                   // The listener is registered only when the rationale dialog is shown. isFwUpdate
                   // is kept, so a grant that follows this dialog opens the screen that was tapped.
                   setFragmentResultListener("messagePositiveKey") { _, bundle ->
                       when(bundle.getInt("requestCodeKey")) {
                           CODE_CONFIRM_GPS_ON -> {
                               locationPermissionResultLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                           }
                       }
                   }
               } else {
                   // The outcome of this request arrives in the launcher callback registered in
                   // onCreatePreferences.
                   locationPermissionResultLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
               }
           }
       }
    }

    private fun checkBluetoothPermission() {
        // From API 31, both BLUETOOTH_SCAN and BLUETOOTH_CONNECT must be granted. If either is
        // missing, reconnection is skipped and no permission request is made here.
        if (Build.VERSION.SDK_INT >= 31) {
            val allGranted: Boolean = arrayOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
            ).all {
                ContextCompat.checkSelfPermission(
                    requireContext(),
                    it
                ) == PackageManager.PERMISSION_GRANTED
            }

            if (allGranted) {
                viewModel.startReconnectBle()
            }

        } else {
            // Below API 31, no runtime Bluetooth permission is checked before reconnecting.
            viewModel.startReconnectBle()
        }
    }
}

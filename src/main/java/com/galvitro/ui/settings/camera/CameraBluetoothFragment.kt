/*
 * Drives a settings screen that shows the camera's current Wi-Fi/BLE connection, registers or
 * unregisters the camera over BLE, and turns always-on GPS sending on or off through two
 * background services. Clicks on the BLE button and changes to the GPS switch go through
 * checkBluetoothPermission. That check either runs enableCameraBluetooth or enableSendGps
 * directly, or first leads the user through an explanation dialog, a runtime permission request or
 * the app settings screen. The activity result launchers registered in onViewCreated chain into
 * each other, and each path re-checks phone Bluetooth power and the location providers before
 * acting. View model results update the status text and button label, and the host context must
 * implement OnListener.
 */
package com.galvitro.ui.settings.camera

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.common.results.RegisterBluetoothResult
import com.galvitro.common.utils.setSafeClickListener
import com.galvitro.databinding.FragmentCameraBluetoothBinding
import com.galvitro.di.repository.BleRepository
import com.galvitro.di.repository.LocationRepository
import com.galvitro.di.repository.ProgressRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.di.repository.UrlRepository
import com.galvitro.service.BleAutoConnectionService
import com.galvitro.service.LocationService
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.ui.dialog.MessageDialog
import com.galvitro.ui.dialog.PermissionDialog
import com.galvitro.ui.settings.SettingsViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Setting screen (Bluetooth connection destination camera details)
 */
@AndroidEntryPoint
class CameraBluetoothFragment : Hilt_CameraBluetoothFragment() {

    /**
     * binding
     */
    private var _binding: FragmentCameraBluetoothBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException from the !! operator.
     */
    private val binding get() = _binding!!

    /**
     * viewModel
     */
    private val viewModel: SettingsViewModel by viewModels()

    /**
     * BLE Repository
     */
    @Inject
    lateinit var bleRepository: BleRepository

    /**
     * SharedPreferences Repository
     */
    @Inject
    lateinit var sharedRepository: SharedRepository

    /**
     * Location Repository
     */
    @Inject
    lateinit var locationRepository: LocationRepository

    /**
     * DialogHandler
     */
    @Inject
    lateinit var progressRepository: ProgressRepository

    /**
     * Toast Repository
     */
    @Inject
    lateinit var toastRepository: ToastRepository

    /**
     * URl Repository
     */
    @Inject
    lateinit var urlRepository: UrlRepository

    /**
     * LocationManager
     */
    @Inject
    lateinit var locationManager: LocationManager

    /**
     * Text (disable bluetooth)
     */
    private lateinit var textTurnOff: String

    /**
     * Text (enable bluetooth)
     */
    private lateinit var textTurnOn: String

    /**
     * Register Bluetooth permissions
     */
    private lateinit var cameraBluetoothPermissionResultLauncher: ActivityResultLauncher<Array<String>>

    /**
     * Guide to the settings screen to enable camera Bluetooth functionality
     */
    private lateinit var actionBleAppSettingsResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Dialog to enable to camera bluetooth function
     */
    private lateinit var actionBleBluetoothPowerResultLauncher: ActivityResultLauncher<Intent>

    /**
     * includes gps function to change GPS Switch
     */
    private lateinit var actionGpsChangeSwitchResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Location settings screen opened from the turn On/Off BLE button
     */
    private lateinit var actionGpsTurnBleButtonResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Register Bluetooth permissions when gps function is enabled
     */
    private lateinit var gpsBluetoothPermissionResultLauncher: ActivityResultLauncher<Array<String>>

    /**
     * Guide to the settings screen to enable Bluetooth when gps function is enabled
     */
    private lateinit var actionGpsAppSettingsResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Dialog to enable camera bluetooth functionality when gps function is enabled
     */
    private lateinit var actionGpsBluetoothPowerResultLauncher: ActivityResultLauncher<Intent>

    /**
     * The host activity, cast in onAttach and cleared in onDetach; it is notified when a BLE
     * connectivity event arrives.
     */
    private var onListener: OnListener? = null

    /**
     * OnListener
     */
    interface OnListener {

        /**
         * process on disconnection
         */
        fun onBleDisconnected()
    }

    /**
     * Inflates without attaching to the container; the fragment manager attaches the returned
     * ScrollView itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentCameraBluetoothBinding.inflate(inflater, container, false)
        val root: ScrollView = binding.root
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Wi-Fi takes priority for the camera name. The SSID loses its surrounding double quotes,
        // so "\"ABC\"" becomes ABC, while a value quoted on only one side is left unchanged. With
        // neither connection, the layout's default text stays.
        if (ThetaObject.isConnectedWifi()) {
            binding.cameraText.text = ThetaObject.getSsid()?.removeSurrounding("\"")
        } else if (ThetaObject.isConnectedBle()) {
            binding.cameraText.text = sharedRepository.loadBleDeviceInfo()
        }
        // The SC2 and SC2B checks pick register/unregister wording instead of turn on/off wording.
        // Both lateinit labels must be set before changeConnectionStatus runs, because it reads
        // them through setTurnBleButtonText.
        textTurnOff = if (ThetaObject.isSC2() || ThetaObject.isSC2B()) {
            getString(R.string.text_unregister_ble)
        } else {
            getString(R.string.text_turn_off_ble)
        }
        textTurnOn = if (ThetaObject.isSC2() || ThetaObject.isSC2B()) {
            getString(R.string.text_register_ble)
        } else {
            getString(R.string.text_turn_on_ble)
        }
        // Also refreshes the button label and its enabled state, so the later setTurnBleButtonText
        // call only repeats that label.
        changeConnectionStatus()

        setTurnBleButtonText()
        // A non-empty stored BLE device info string is what marks the camera as registered. In
        // that case a click unregisters with no permission checks; otherwise it starts the
        // permission and power checks that end in registerBle.
        binding.turnBleButton.setSafeClickListener {
            if (sharedRepository.loadBleDeviceInfo().isNotEmpty()) {
                viewModel.unRegisterBle()
            } else {
                // The launchers passed here are only initialised further down in this method,
                // which is fine because the click can only happen after onViewCreated returns.
                checkBluetoothPermission(
                    cameraBluetoothPermissionResultLauncher,
                    actionBleAppSettingsResultLauncher,
                ) { enableCameraBluetooth() }
            }
        }

        val gpsSwitch = binding.gpsSwitch
        // The saved state is applied before the listener is attached, so restoring it does not
        // start the permission flow.
        gpsSwitch.isChecked = sharedRepository.loadAlwaysSendGps()
        // Turning on saves nothing until enableSendGps's checks succeed. Turning off saves false
        // and stops both services at once. Code that later sets isChecked = false on a checked
        // switch also lands in the else branch, so it too saves false and stops the services.
        gpsSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                checkBluetoothPermission(
                    gpsBluetoothPermissionResultLauncher,
                    actionGpsAppSettingsResultLauncher,
                ) { enableSendGps() }
            } else {
                sharedRepository.saveAlwaysSendGps(isChecked)
                stopService()
            }
        }

        binding.compatibleModelsText.apply {
            // The FAQ URL is formatted into the string resource, the result is parsed as HTML, and
            // LinkMovementMethod makes the anchors clickable in the primary colour.
            text = HtmlCompat.fromHtml(
                getString(
                    R.string.text_weblink_gps_faq,
                    urlRepository.getGpsFaqUrl(),
                ),
                HtmlCompat.FROM_HTML_MODE_COMPACT,
            )
            setLinkTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.colorPrimary,
                    null,
                ),
            )
            movementMethod = LinkMovementMethod.getInstance()
        }

        // Subscribe to loading Dialog appearance state
        viewModel.progressSpinnerLiveData.observe(viewLifecycleOwner) {
            // The LiveData value is passed straight to the repository, which decides whether to
            // show or hide the spinner dialog.
            progressRepository.showProgressSpinnerDialog(parentFragmentManager, it)
        }

        // Register Bluetooth results
        viewModel.registerBluetoothLiveData.observe(viewLifecycleOwner, EventObserver { result ->
            when (result) {
                is RegisterBluetoothResult.Success -> {
                    // On success the status text, the enabled state and the label are refreshed;
                    // setTurnBleButtonText on the next line repeats what changeConnectionStatus
                    // already set.
                    changeConnectionStatus()
                    setTurnBleButtonText()
                }

                is RegisterBluetoothResult.FailedRoleError -> {
                    // A role error leaves the status text alone but refreshes the label and shows
                    // the BLE-specific toast; a plain Failed only shows the generic toast.
                    setTurnBleButtonText()
                    toastRepository.showFailedToConnectBle()
                }

                is RegisterBluetoothResult.Failed -> {
                    toastRepository.showFailedToConnect()
                }
            }
        })

        // Remove Bluetooth results
        viewModel.unRegisterBluetoothLiveData.observe(viewLifecycleOwner, EventObserver { result ->
            when (result) {
                is RegisterBluetoothResult.Success -> {
                    changeConnectionStatus()
                    setTurnBleButtonText()
                }

                is RegisterBluetoothResult.FailedRoleError -> {
                    /* Do Nothing */
                }

                is RegisterBluetoothResult.Failed -> {
                    toastRepository.showFailedToConnect()
                }
            }
        })

        // Bluetooth disconnects when BLE connection is lost
        viewModel.bleConnectivityLiveData.observe(viewLifecycleOwner, EventObserver {
            // Update connection status display
            changeConnectionStatus()
            // The host is told after the status text is refreshed; after onDetach the safe call
            // skips it.
            onListener?.onBleDisconnected()
        })

        // Notify on device busy errors
        viewModel.errorDeviceBusyLiveData.observe(viewLifecycleOwner, EventObserver {
            toastRepository.showDeviceBusy()
        })

        // All launchers are registered here, before the fragment reaches STARTED, which the
        // Activity Result API requires. The callbacks refer to one another only when they run.
        actionGpsChangeSwitchResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) {
            // The result code is ignored; only whether a location provider is on after returning
            // from location settings decides. If none is on, the switch is unchecked, false is
            // saved and both services are stopped.
            if (checkGpsProviderEnabled()) {
                // Set gps information to ON
                sharedRepository.saveAlwaysSendGps(true)
                sharedRepository.saveGpsInfo(true)
                startService()
            } else {
                binding.gpsSwitch.isChecked = false
                sharedRepository.saveAlwaysSendGps(false)
                stopService()
            }
        }

        // Post-setup processing (when activating the camera Bluetooth feature)
        actionGpsTurnBleButtonResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) {
            // Return from location settings on the BLE button path: registration happens only if a
            // provider is now on, and otherwise nothing changes.
            if (checkGpsProviderEnabled()) {
                viewModel.registerBle()
            }
        }

        actionBleBluetoothPowerResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) {
            // The result code from the enable-Bluetooth prompt is ignored and the power state is
            // read again. If the user declined, nothing happens and the button keeps its label.
            if (bleRepository.checkPhoneBluetoothPower()) {
                // Forward to the processing after Bluetooth power is turned ON (when the camera Bluetooth feature is enabled)
                if (checkGpsProviderEnabled()) {
                    viewModel.registerBle()
                } else {
                    showGpsDialog(actionGpsTurnBleButtonResultLauncher)
                }
            }
        }

        // Post-setup processing (when GPS feature is enabled)
        actionGpsBluetoothPowerResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) {
            // Same re-check as the BLE path. If Bluetooth is still off, the GPS switch stays
            // checked, but nothing is saved and no service is started.
            if (bleRepository.checkPhoneBluetoothPower()) {
                // Forward to the processing after Bluetooth is turned ON (When GPS feature is enabled)

                if (checkGpsProviderEnabled()) {
                    // Set gps information to ON
                    sharedRepository.saveAlwaysSendGps(true)
                    sharedRepository.saveGpsInfo(true)
                    startService()
                } else {
                    showGpsDialog(actionGpsChangeSwitchResultLauncher)
                }
            }
        }

        actionBleAppSettingsResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) {
            // Process after returning from the Android settings screen (enable camera Bluetooth feature)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                return@registerForActivityResult
            }

            // Check if permissions were granted in permission settings screen
            var allGranted = true
            // Every permission must be granted. For example, SCAN granted with CONNECT denied
            // stops at CONNECT, and enableCameraBluetooth is not called.
            for (permission in PERMISSIONS_BLUETOOTH) {
                val status = ContextCompat.checkSelfPermission(requireContext(), permission)
                if (status != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false
                    break
                }
            }
            if (allGranted) {
                enableCameraBluetooth()
            }
        }

        actionGpsAppSettingsResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) {
            // Process after returning from the Android settings screen (when GPS feature is enabled)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                return@registerForActivityResult
            }

            // Check if permissions were granted in permission settings screen
            var allGranted = true
            for (permission in PERMISSIONS_BLUETOOTH) {
                val status = ContextCompat.checkSelfPermission(requireContext(), permission)
                if (status != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false
                    break
                }
            }
            if (allGranted) {
                enableSendGps()
            } else {
                // The GPS path unchecks the switch when any permission is missing; the BLE path
                // above leaves the button as it was.
                binding.gpsSwitch.isChecked = false
            }
        }

        // Register Bluetooth permissions
        cameraBluetoothPermissionResultLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
        ) { result ->
            sharedRepository.saveIsRequestBluetoothPermission()
            // The flag is saved before the result is read, recording that the system prompt has
            // been shown at least once. containsValue(true) goes ahead when at least one
            // permission was granted, so SCAN granted with CONNECT denied still calls
            // enableCameraBluetooth.
            if (result.containsValue(true)) {
                enableCameraBluetooth()
            }
        }

        // Register Bluetooth permissions (when GPS function is enabled)
        gpsBluetoothPermissionResultLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
        ) { result ->
            sharedRepository.saveIsRequestBluetoothPermission()
            // Same any-granted rule as the BLE launcher. When both are denied, the switch is
            // unchecked, and its listener then saves false and stops the services.
            if (result.containsValue(true)) {
                enableSendGps()
            } else {
                binding.gpsSwitch.isChecked = false
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement OnListener, or attaching fails with a RuntimeException.
        if (context is OnListener) {
            onListener = context
        } else {
            throw RuntimeException(
                context.toString() + " must implement CameraBluetoothFragment",
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        onListener = null
    }

    override fun onResume() {
        super.onResume()
        // The listener is set in onResume and released in onPause, so it is active only while the
        // fragment is in the foreground.
        viewModel.setBleConnectListener()
    }

    override fun onPause() {
        super.onPause()
        viewModel.releaseBleConnectListener()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the destroyed view be collected; any later binding access
        // throws.
        _binding = null
    }

    /**
     * Set text in turn On/Off BLE button
     */
    private fun setTurnBleButtonText() {
        // Uses the same non-empty stored device info rule as the click handler, so the label
        // always matches what a click will do.
        binding.turnBleButton.text = if (sharedRepository.loadBleDeviceInfo().isNotEmpty()) {
            textTurnOff
        } else {
            textTurnOn
        }
    }

    /**
     * Checking if use GPS
     */
    private fun checkGpsProviderEnabled(): Boolean {
        // Either provider counts as enabled: GPS off with network on returns true.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * Start Location Service and BLE auto connection service
     */
    private fun startService() {
        val intent = Intent(requireContext(), LocationService::class.java)
        // LocationService is started as a normal service. The BLE service uses
        // startForegroundService, which requires that service to call startForeground promptly.
        requireContext().startService(intent)
        val bleIntent = Intent(requireContext(), BleAutoConnectionService::class.java)
        requireContext().startForegroundService(bleIntent)
    }

    /**
     * Stop Location Service and BLE auto connection service
     */
    private fun stopService() {
        val intent = Intent(requireContext(), LocationService::class.java)
        // stopService on a service that is not running just returns false, so calling this when
        // the switch was never fully on is harmless.
        requireContext().stopService(intent)
        val bleIntent = Intent(requireContext(), BleAutoConnectionService::class.java)
        requireContext().stopService(bleIntent)
    }

    /**
     * Update theta connection status display
     */
    fun changeConnectionStatus() {
        // There are four cases: Wi-Fi and BLE, Wi-Fi only, BLE only, and neither, which shows the
        // offline text.
        binding.connectionText.text = when {
            ThetaObject.isConnectedWifi() && ThetaObject.isConnectedBle() -> {
                getString(R.string.text_connection_status_wifi_ble)
            }
            ThetaObject.isConnectedWifi() && !ThetaObject.isConnectedBle() -> {
                getString(R.string.text_connection_status_wifi)
            }
            !ThetaObject.isConnectedWifi() && ThetaObject.isConnectedBle() -> {
                getString(R.string.text_connection_status_bluetooth)
            }
            else -> {
                getString(R.string.text_connection_status_wifi_offline)
            }
        }
        // The button is disabled whenever ThetaObject.isConnectedOnlyBle() reports true, and
        // enabled in every other case.
        if (ThetaObject.isConnectedOnlyBle()) {
            binding.turnBleButton.isEnabled = false
        } else {
            binding.turnBleButton.isEnabled = true
        }
        setTurnBleButtonText()

        if (ThetaObject.isConnectedOnlyBle()) {
            binding.turnBleButton.isEnabled = false
        } else {
            binding.turnBleButton.isEnabled = true
        }
    }

    /**
     * Enable camera bluetooth function
     */
    @SuppressLint("MissingPermission")
    private fun enableCameraBluetooth() {
        // Order of checks: phone Bluetooth power, then a location provider, then registration.
        // Each missing step opens a screen whose launcher callback repeats the remaining checks.
        if (bleRepository.checkPhoneBluetoothPower()) {
            // Forward to the processing after Bluetooth power is turned ON (when the camera Bluetooth feature is enabled)
            if (checkGpsProviderEnabled()) {
                viewModel.registerBle()
            } else {
                showGpsDialog(actionGpsTurnBleButtonResultLauncher)
            }
        } else {
            // Enable Bluetooth
            val enableBtIntent: Intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            // Shows the system enable-Bluetooth prompt; its result is handled by
            // actionBleBluetoothPowerResultLauncher.
            actionBleBluetoothPowerResultLauncher.launch(enableBtIntent)
        }
    }

    /**
     * Enable GPS transmission
     */
    @SuppressLint("MissingPermission")
    private fun enableSendGps() {
        // Same chain as enableCameraBluetooth, but the final step saves both GPS preferences and
        // starts the services instead of registering.
        if (bleRepository.checkPhoneBluetoothPower()) {
            // Forward to the processing after Bluetooth power is turned ON (when GPS feature is enabled)
            if (checkGpsProviderEnabled()) {
                // Set gps information to ON
                sharedRepository.saveAlwaysSendGps(true)
                sharedRepository.saveGpsInfo(true)
                startService()
            } else {
                showGpsDialog(actionGpsChangeSwitchResultLauncher)
            }
        } else {
            // Enable Bluetooth
            val enableBtIntent: Intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            actionGpsBluetoothPowerResultLauncher.launch(enableBtIntent)
        }
    }

    /**
     * Prompt dialog to turn GPS on
     */
    private fun showGpsDialog(launcher: ActivityResultLauncher<Intent>) {
        // Setting a listener for a request key replaces any earlier one for that key. The dialogs
        // share these keys, so the requestCodeKey check, and the launcher captured by the latest
        // call, decide what runs. Bundle.getInt returns 0 for a missing key, which equals
        // CODE_CONFIRM_REQUEST_GPS.
        setFragmentResultListener("messagePositiveKey") { _, bundle ->
            if (bundle.getInt("requestCodeKey") == CODE_CONFIRM_REQUEST_GPS) {
                // Forward to the process GPS location information (when GPS function is enabled)
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                launcher.launch(intent)
            }
        }

        // A negative answer unchecks the GPS switch for both callers. On the BLE button path the
        // switch is usually already off, so nothing further happens.
        setFragmentResultListener("messageNegativeKey") { _, bundle ->
            if (bundle.getInt("requestCodeKey") == CODE_CONFIRM_REQUEST_GPS) {
                // Set GPS Switch to OFF
                binding.gpsSwitch.isChecked = false
            }
        }

        val gpsDialog = PermissionDialog.newInstance(
            CODE_CONFIRM_REQUEST_GPS,
            getString(R.string.text_gps_dialog_message),
        )
        // Fragment.setFragmentResultListener listens on parentFragmentManager, so the dialog must
        // be shown in that same manager for its results to reach these listeners.
        gpsDialog.show(parentFragmentManager)
    }

    /**
     * Display Bluetooth permission explanation
     */
    private fun showBluetoothPermissionExplanationDialog(
        permissionLauncher: ActivityResultLauncher<Array<String>>,
        settingLauncher: ActivityResultLauncher<Intent>,
    ) {
        setFragmentResultListener("messagePositiveKey") { _, bundle ->
            if (bundle.getInt("requestCodeKey") == CODE_CONFIRM_BLUETOOTH_PERMISSION) {
                // Rationale counts only if every permission reports it. For example, true for SCAN
                // but false for CONNECT gives false.
                var shouldShowRationale = true
                for (permission in PERMISSIONS_BLUETOOTH) {
                    if (!shouldShowRequestPermissionRationale(permission)) {
                        shouldShowRationale = false
                        break
                    }
                }
                // If the rationale is shown, the request is made again. If there is no rationale
                // and no request has ever been made, this is the first request. If there is no
                // rationale and the flag is already set, the system will no longer prompt, so the
                // user is sent to app settings.
                if (shouldShowRationale) {
                    permissionLauncher.launch(PERMISSIONS_BLUETOOTH)
                } else {
                    // Request permissions only if they have never been requested before
                    if (!sharedRepository.loadIsRequestBluetoothPermission()) {
                        permissionLauncher.launch(PERMISSIONS_BLUETOOTH)
                    } else {
                        // Transition to permission settings screen
                        showBluetoothPermissionSettingDialog(settingLauncher)
                    }
                }
            }
        }
        val dialog = MessageDialog.newInstance(
            getString(R.string.text_bluetooth_demand_permission),
            CODE_CONFIRM_BLUETOOTH_PERMISSION,
            false,
        )
        // Not cancelable, so the user can only leave through a button. The positive answer is the
        // only one handled here.
        dialog.isCancelable = false
        dialog.show(parentFragmentManager)
    }

    /**
     * Display a dialog which guides Bluetooth permission settings
     */
    private fun showBluetoothPermissionSettingDialog(launcher: ActivityResultLauncher<Intent>) {
        setFragmentResultListener("messagePositiveKey") { _, bundle ->
            if (bundle.getInt("requestCodeKey") == CODE_CONFIRM_BLUETOOTH_PERMISSION) {
                // Opens the app details screen for the package named in this literal URI. The
                // return is handled by settingLauncher, which re-checks the permissions.
                val uri = "package:cn.galvitro"
                val intentPermissionSettings = Intent().apply {
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    data = Uri.parse(uri)
                }
                launcher.launch(intentPermissionSettings)
            }
        }

        // This also unchecks the GPS switch when the dialog came from the BLE button path.
        setFragmentResultListener("messageNegativeKey") { _, bundle ->
            if (bundle.getInt("requestCodeKey") == CODE_CONFIRM_BLUETOOTH_PERMISSION) {
                // Set GPS Switch to OFF
                binding.gpsSwitch.isChecked = false
            }
        }

        val settingDialog = PermissionDialog.newInstance(
            CODE_CONFIRM_BLUETOOTH_PERMISSION,
            getString(R.string.text_bluetooth_demand_permission_settings),
        )

        settingDialog.isCancelable = false
        settingDialog.show(parentFragmentManager)
    }

    /**
     * Check Bluetooth permission
     */
    @SuppressLint("InlinedApi")
    private fun checkBluetoothPermission(
        permissionLauncher: ActivityResultLauncher<Array<String>>,
        settingLauncher: ActivityResultLauncher<Intent>,
        grantedProcess: () -> Unit,
    ) {
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions only from Android 12, so
        // older versions go straight to grantedProcess.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Check if permission is granted
            var allGranted = true
            for (permission in PERMISSIONS_BLUETOOTH) {
                val status = ContextCompat.checkSelfPermission(requireContext(), permission)
                if (status != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false
                    break
                }
            }
            if (allGranted) {
                grantedProcess()
            } else {
                showBluetoothPermissionExplanationDialog(permissionLauncher, settingLauncher)
            }
        } else {
            grantedProcess()
        }
    }

    companion object {
        /**
         * Codes carried in requestCodeKey tell the GPS dialog (0) apart from the Bluetooth
         * permission dialogs (10), because all of them report results under the same keys.
         */
        private const val CODE_CONFIRM_REQUEST_GPS = 0
        private const val CODE_CONFIRM_BLUETOOTH_PERMISSION = 10

        /**
         * get a instance function
         */
        fun newInstance() = CameraBluetoothFragment()

        /**
         * Suppressed because both constants exist only from API 31; every use here sits behind an
         * SDK_INT check against S.
         */
        @SuppressLint("InlinedApi")
        internal val PERMISSIONS_BLUETOOTH = arrayOf(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
        )
    }
}

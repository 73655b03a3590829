/*
 * Builds the camera settings screen as a preference fragment. onCreate removes whole categories
 * based on how the screen was opened and the connection mode. onCreatePreferences binds each
 * preference to values from sharedRepository and wires listeners that either navigate to
 * sub-screens or forward changes to SettingsViewModel. Most list changes are rejected locally and
 * applied only when setOptionsLiveData reports success, which onViewCreated observes. Choosing SD
 * card storage runs a guided flow in which dialog results on "storageRequestKey" and the system
 * picker result meet through guidanceType.
 */
package com.galvitro.ui.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.ListPreferenceDialogFragmentCompat
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreferenceCompat

import com.skydoves.bundler.bundle
import com.skydoves.bundler.intentOf
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.common.results.SetOptionsResult
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.StorageRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.values.GpsTagRecording
import com.galvitro.thetalibrary.values.OffDelay
import com.galvitro.thetalibrary.values.PowerSaving
import com.galvitro.thetalibrary.values.ShutterVolume
import com.galvitro.thetalibrary.values.SleepDelay
import com.galvitro.thetalibrary.values.StorageLocation
import com.galvitro.thetalibrary.values.Transfer
import com.galvitro.thetalibrary.values.WlanFrequency
import com.galvitro.ui.dialog.PermissionDialog
import com.galvitro.ui.dialog.StorageGuidanceDialog
import com.galvitro.ui.settings.dialog.TransferSettingDialogPreference
import com.galvitro.ui.settings.dialog.TransferSettingPreferenceDialogFragment
import com.galvitro.ui.settings.dialog.WlanFrequencyDialogPreference
import com.galvitro.ui.settings.dialog.WlanFrequencyPreferenceDialogFragment
import com.galvitro.values.StorageGuidanceType

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

/**
 * Must be attached to a context that implements OnListener, or onAttach throws. The BLE connect
 * listener is registered in onResume only while the camera is connected, and released in onPause.
 */
@AndroidEntryPoint
class SettingCameraFragment @Inject constructor() : Hilt_SettingCameraFragment() {

    /**
     * Implemented by the host context and called each time bleConnectivityLiveData delivers an
     * event.
     */
    interface OnListener {
        fun onBleDisconnected()
    }

    /**
     * Scoped to this fragment. It sends camera option writes and publishes their results, BLE
     * connectivity events and device-busy events.
     */
    private val viewModel by viewModels<SettingsViewModel>()
    /**
     * Navigation arguments. onCreate reads isTransferSetting from them to decide which categories
     * to drop.
     */
    private val args by navArgs<SettingCameraFragmentArgs>()
    /**
     * Set in onAttach and cleared in onDetach, so observers call it with a null-safe call.
     */
    private var onListener: OnListener? = null

    private lateinit var cameraSettingScreen: PreferenceScreen
    private lateinit var cameraSettingCategory: PreferenceCategory
    private lateinit var cameraTransferCategory: PreferenceCategory
    /**
     * Launches the storage picker built by storageRepository. Its callback in onCreate interprets
     * the returned URI differently on Android 9 and lower, Android 10, and Android 11 or later.
     */
    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>
    /**
     * Opens the system location settings. On return its callback re-checks the providers and may
     * tick gpsInfo.
     */
    private lateinit var changeGpsActivityResultLauncher: ActivityResultLauncher<Intent>
    private lateinit var cameraInfoCategory: PreferenceCategory
    private lateinit var clModeSetting: Preference
    private lateinit var wlanFrequencyList: ListPreference
    private lateinit var sleepDelay: ListPreference
    private lateinit var offDelay: ListPreference
    private lateinit var shutterVolume: ListPreference
    private lateinit var cameraBluetooth: Preference
    private lateinit var cameraPlugin: Preference
    private lateinit var gpsInfo: CheckBoxPreference
    private lateinit var aGpsInfo: CheckBoxPreference
    private lateinit var gpsTagRecording: CheckBoxPreference
    private lateinit var powerSaving: CheckBoxPreference

    private lateinit var transfer: TransferSettingDialogPreference
    private lateinit var videoConvertDownSize: SwitchPreferenceCompat
    private lateinit var videoZenithCorrection: SwitchPreferenceCompat

    private lateinit var licenseKey: Preference
    private lateinit var cameraWlanPassword: Preference
    private lateinit var sdcardPreference: ListPreference

    /**
     * Holds the Pictures folder URI chosen in the first Android 11+ picker step. It is registered
     * only after the Movies step succeeds, so a Pictures step must set it before the Movies branch
     * reads it.
     */
    private lateinit var imageExternalUri: Uri
    /**
     * Last guidance step confirmed in a StorageGuidanceDialog. On Android 11+ the picker callback
     * uses it to decide whether the returned URI must be a Pictures or a Movies folder. It starts
     * at ROOT.
     */
    private var guidanceType: StorageGuidanceType = StorageGuidanceType.ROOT

    /**
     * Read from the arguments Bundle under ARG_TRANSFER_SETTING, defaulting to false when the key
     * is absent. newInstance writes this key.
     */
    private val isTransferSetting by bundle(ARG_TRANSFER_SETTING, false)

    /**
     * Field-injected by Hilt, so these are set before onCreate and onCreatePreferences use them.
     */
    @Inject
    lateinit var firebaseRepository: FirebaseRepository

    @Inject
    lateinit var storageRepository: StorageRepository

    @Inject
    lateinit var locationManager: LocationManager

    @Inject
    lateinit var toastRepository: ToastRepository

    @Inject
    lateinit var sharedRepository: SharedRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate of a preference fragment calls onCreatePreferences. That is why the XML
        // is already inflated and the lateinit preference fields are set before the lookups and
        // launcher callbacks below.
        super.onCreate(savedInstanceState)
        // Each lookup uses !!, so R.xml.preferences_camera must define every one of these keys or
        // this line throws.
        cameraSettingCategory =
            findPreference(getString(R.string.preference_camera_setting_category_key))!!
        cameraInfoCategory =
            findPreference(getString(R.string.preference_camera_info_category_key))!!
        cameraSettingScreen =
            findPreference(getString(R.string.preference_camera_setting_screen_key))!!
        cameraTransferCategory =
            findPreference(getString(R.string.preference_transfer_category_key))!!

        // Transfer-setting mode drops the camera setting and info categories, leaving the transfer
        // category. In a BLE-only connection the info and transfer categories are dropped instead.
        // Otherwise all categories stay.
        with(cameraSettingScreen) {
            if (args.isTransferSetting) {
                removePreference(cameraSettingCategory)
                removePreference(cameraInfoCategory)
            } else if (ThetaObject.isConnectedOnlyBle()) {
                removePreference(cameraInfoCategory)
                removePreference(cameraTransferCategory)
            }
        }

        activityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                val data = result.data
                // Below Android 10, any returned URI is registered and SD card becomes the
                // storage. A cancel or missing Intent reverts the list to internal. If the Intent
                // is present but carries no URI, nothing happens.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // Android 9 or lower
                    if (result.resultCode == Activity.RESULT_OK && data != null) {
                        data.data?.let {
                            storageRepository.registerUri(it)
                            updateSdcardPreference(true)
                        }
                    } else {
                        updateSdcardPreference(false)
                    }
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    // Android 10
                    if (result.resultCode == Activity.RESULT_OK && data != null) {
                        // On Android 10 the picked folder must be the SD card root as judged by
                        // isSdRoot. Any other folder shows ROOT_ERROR guidance and leaves the
                        // stored setting unchanged.
                        data.data?.let {
                            if (storageRepository.isSdRoot(it)) {
                                storageRepository.registerUri(it)
                                updateSdcardPreference(true)
                            } else {
                                StorageGuidanceDialog.newInstance(StorageGuidanceType.ROOT_ERROR)
                                    .show(parentFragmentManager)
                            }
                        }
                    } else {
                        // Cancelling on Android 10 also shows ROOT_ERROR. Nothing is saved,
                        // because the list change was already rejected when this flow started.
                        StorageGuidanceDialog.newInstance(StorageGuidanceType.ROOT_ERROR)
                            .show(parentFragmentManager)
                    }
                } else {
                    // Android 11 or later
                    if (result.resultCode == Activity.RESULT_OK && data != null) {
                        // Android 11+ uses two picker rounds. The first must return a Pictures
                        // folder, which is held in imageExternalUri before SECOND_STEP guidance is
                        // shown. The second must return a Movies folder, and only then are both
                        // URIs registered and SD card saved.
                        data.data?.let { uri ->
                            when (guidanceType) {
                                // The error types are included so that a retry after a wrong
                                // folder is validated the same way as the first attempt.
                                StorageGuidanceType.PICTURES_SECOND_SCREEN, StorageGuidanceType.PICTURES_ERROR -> {
                                    if (storageRepository.isPictures(uri)) {
                                        imageExternalUri = uri
                                        StorageGuidanceDialog.newInstance(StorageGuidanceType.SECOND_STEP)
                                            .show(parentFragmentManager)
                                    } else {
                                        StorageGuidanceDialog.newInstance(StorageGuidanceType.PICTURES_ERROR)
                                            .show(parentFragmentManager)
                                    }
                                }
                                StorageGuidanceType.MOVIES_SECOND_SCREEN, StorageGuidanceType.MOVIES_ERROR -> {
                                    if (storageRepository.isMovies(uri)) {
                                        // The Pictures URI is registered with the default second
                                        // argument and the Movies URI with false. Both are
                                        // registered before updateSdcardPreference(true) records
                                        // SD card as the storage.
                                        storageRepository.registerUri(imageExternalUri)
                                        storageRepository.registerUri(uri, false)
                                        updateSdcardPreference(true)
                                        StorageGuidanceDialog.newInstance(StorageGuidanceType.DONE)
                                            .show(parentFragmentManager)
                                    } else {
                                        StorageGuidanceDialog.newInstance(StorageGuidanceType.MOVIES_ERROR)
                                            .show(parentFragmentManager)
                                    }
                                }
                                else -> Unit
                            }
                        }
                    } else {
                        // On cancel, only the two SECOND_SCREEN steps lead to an error dialog. A
                        // cancel while guidanceType is already an error type, or any other type,
                        // shows nothing and ends the flow.
                        when (guidanceType) {
                            StorageGuidanceType.PICTURES_SECOND_SCREEN -> {
                                StorageGuidanceDialog.newInstance(StorageGuidanceType.PICTURES_ERROR)
                                    .show(parentFragmentManager)
                            }
                            StorageGuidanceType.MOVIES_SECOND_SCREEN -> {
                                StorageGuidanceDialog.newInstance(
                                    StorageGuidanceType.MOVIES_ERROR
                                ).show(parentFragmentManager)
                            }
                            else -> Unit
                        }
                    }
                }
            }

        // The result code is ignored and the providers are checked again instead. If GPS or
        // network location is now enabled, gpsInfo is ticked. Setting isChecked from code does not
        // call the change listener, so sendGpsInfo is not called here.
        changeGpsActivityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(
                        LocationManager.NETWORK_PROVIDER
                    )
                ) {
                    gpsInfo.isChecked = true
                }
            }
    }

    /**
     * Binds every preference and its listeners. It runs from super.onCreate, before the category
     * removal in onCreate, and ends with setSettingsVisibility.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_camera, rootKey)

        clModeSetting = findPreference(getString(R.string.preference_cl_mode_setting_key))!!
        wlanFrequencyList = findPreference(getString(R.string.preference_wlan_frequency_key))!!
        sleepDelay = findPreference(getString(R.string.preference_sleep_delay_key))!!
        offDelay = findPreference(getString(R.string.preference_off_delay_key))!!
        shutterVolume = findPreference(getString(R.string.preference_shutter_volume_key))!!
        gpsInfo = findPreference(getString(R.string.preference_gps_info_key))!!
        gpsTagRecording = findPreference(getString(R.string.preference_gps_tag_recording_key))!!
        aGpsInfo = findPreference(getString(R.string.preference_agps_flag_key))!!
        powerSaving = findPreference(getString(R.string.preference_power_saving_key))!!
        cameraBluetooth = findPreference(getString(R.string.preference_camera_bluetooth))!!
        cameraPlugin = findPreference(getString(R.string.preference_camera_plugin))!!
        transfer = findPreference(getString(R.string.preference_transfer_key))!!
        videoConvertDownSize =
            findPreference(getString(R.string.preference_video_convert_down_size_key))!!
        videoZenithCorrection =
            findPreference(getString(R.string.preference_video_zenith_correction_key))!!
        licenseKey = findPreference(getString(R.string.preference_license_key))!!
        cameraWlanPassword = findPreference(getString(R.string.preference_camera_wlan_password))!!

        // This sub-screen is always reachable from here; setSettingsVisibility alone decides
        // whether the entry is shown.
        cameraWlanPassword.setOnPreferenceClickListener {
            findNavController().navigate(R.id.cameraWlanPasswordFragment)
            true
        }

        // The listener is attached only when BLE is usable. When it is not, setSettingsVisibility
        // hides the entry, so it is never clicked without a listener.
        if (ThetaObject.canUseBle()) {
            cameraBluetooth.setOnPreferenceClickListener {
                // While in CL mode the Bluetooth screen is not opened and a toast is shown
                // instead.
                if (ThetaObject.isConnectedCL()) {
                    toastRepository.showBleSettingApToast()
                } else {
                    findNavController().navigate(R.id.cameraBluetoothFragment)
                }
                true
            }
        }

        if (ThetaObject.canUsePlugin()) {
            cameraPlugin.setOnPreferenceClickListener {
                // V and Z1 go to a single plugin screen. All other models that can use plugins get
                // the plugin list.
                if (ThetaObject.isV() || ThetaObject.isZ1()) {
                    findNavController().navigate(R.id.pluginFragment)
                } else {
                    findNavController().navigate(R.id.pluginListFragment)
                }
                true
            }
        }

        if (sharedRepository.isSupportedWlanFrequency() && sharedRepository.isSupportedWlanFrequency()) {
            wlanFrequencyList.let {
                it.entries = WlanFrequency.getEntries(requireContext())
                it.entryValues = WlanFrequency.getEntryValues()
                // The stored frequency is turned into a string so it matches one of the
                // entryValues. The 2.4 GHz value is only a default for when no value is persisted.
                it.value = sharedRepository.loadWlanFrequency().value.toString()
                it.setDefaultValue(WlanFrequency.FREQ_2_4.value.toString())
                // Returning false keeps the displayed value unchanged. The new value appears only
                // when setOptionsLiveData reports WlanFrequencySuccess, so a failed write never
                // shows as applied.
                it.setOnPreferenceChangeListener { _, newValue ->
                    viewModel.sendWlanFrequency(newValue as String)
                    false
                }
            }
        }

        if (ThetaObject.canUseCLMode()) {
            clModeSetting.setOnPreferenceClickListener {
                findNavController().navigate(R.id.cameraClientModeFragment)
                true
            }
        }

        // Sleep delay is bound on every model and follows the same pattern: show the stored value,
        // send the choice, reject the local change, and wait for SleepDelaySuccess.
        sleepDelay.let {
            it.value = sharedRepository.loadSleepDelay().value.toString()
            it.entries = SleepDelay.getEntries(requireContext())
            it.entryValues = SleepDelay.getEntryValues()
            it.setDefaultValue(SleepDelay.SLEEP_DELAY_3.value)
            it.setOnPreferenceChangeListener { _, newValue ->
                viewModel.sendSleepDelay(newValue as String)
                false
            }
        }

        // Off delay is bound only when supported, and setSettingsVisibility hides it otherwise. A
        // successful write comes back as OffDelaySuccess.
        if (ThetaObject.canUseOffDelay()) {
            offDelay.let {
                it.value = sharedRepository.loadOffDelay().value.toString()
                it.entries = OffDelay.getEntries(requireContext())
                it.entryValues = OffDelay.getEntryValues()
                it.setDefaultValue(OffDelay.OFF_DELAY_18.value)
                it.setOnPreferenceChangeListener { _, newValue ->
                    viewModel.sendOffDelay(newValue as String)
                    false
                }
            }
        }

        // Shutter volume has no default value. The success result carries a ShutterVolume whose
        // value is turned into a string to select the matching entry.
        shutterVolume.let {
            it.value = sharedRepository.loadShutterVolume().value.toString()
            it.entries = ShutterVolume.getEntries(requireContext())
            it.entryValues = ShutterVolume.getEntryValues()
            it.setOnPreferenceChangeListener { _, newValue ->
                viewModel.sendShutterVolume(newValue as String)
                false
            }
        }

        // Models with A-GPS use two checkboxes whose listeners return true, so they update at
        // once. Ticking aGpsInfo requests A-GPS info, and unticking it sends nothing.
        // gpsTagRecording is mapped from the Boolean through GpsTagRecording.getFromValue.
        if (ThetaObject.canUseAGps()) {
            aGpsInfo.setOnPreferenceChangeListener { _, newValue ->
                if (newValue as Boolean) {
                    viewModel.getAGpsInfo()
                }
                true
            }
            gpsTagRecording.setOnPreferenceChangeListener { _, newValue ->
                viewModel.sendGpsTagRecording(
                    GpsTagRecording.getFromValue(newValue as Boolean)
                )
                true
            }
        } else {
            // Without A-GPS, ticking gpsInfo while both GPS and network location are off opens a
            // PermissionDialog and rejects the tick. Its positive answer, on "messagePositiveKey",
            // opens location settings. Ticking with a provider on is accepted without any call.
            // Unticking clears the always-send flag and then calls sendGpsInfo.
            gpsInfo.setOnPreferenceChangeListener { _, newValue ->
                if (newValue as Boolean) {
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(
                            LocationManager.NETWORK_PROVIDER
                        )
                    ) {
                        // when location service is disabled
                        PermissionDialog.newInstance(
                            CODE_CONFIRM_REQUEST_GPS,
                            getString(R.string.text_gps_dialog_message)
                        ).show(parentFragmentManager)
                        return@setOnPreferenceChangeListener false
                    }
                } else {
                    sharedRepository.saveAlwaysSendGps(false)
                    viewModel.sendGpsInfo()
                }
                true
            }
        }

        if (ThetaObject.canUsePowerSaving()) {
            powerSaving.let {
                // The checkbox is true only when the stored value is PowerSaving.ON. The listener
                // returns true, so the box flips without waiting for the camera's answer.
                it.isChecked = sharedRepository.loadPowerSaving() == PowerSaving.ON
                it.setOnPreferenceChangeListener { _, newValue ->
                    viewModel.sendPowerSaving(
                        PowerSaving.getFromValue(newValue as Boolean)
                    )
                    true
                }
            }
        }

        // The value is assigned inside the listener, and returning false stops the preference from
        // setting it a second time. Each change is reported once through
        // firebaseRepository.sendTransferMethod.
        transfer.let {
            it.entries = Transfer.getEntries(requireContext())
            it.entryValues = Transfer.getEntryValues()
            it.setOnPreferenceChangeListener { _, newValue ->
                it.value = newValue as String
                firebaseRepository.sendTransferMethod(it.value)
                false
            }
        }

        // The switch flips itself and returns false, so the framework does not apply the same
        // change again. Nothing is sent to the camera from here.
        if (ThetaObject.canUseVideoConvertDownSize()) {
            videoConvertDownSize.let {
                it.isVisible = true
                it.isChecked = sharedRepository.loadVideoConvertDownSize()
                it.setOnPreferenceChangeListener { _, newValue ->
                    it.isChecked = newValue as Boolean
                    false
                }
            }
        }

        // Same self-applied switch pattern as videoConvertDownSize, starting from the value loaded
        // through sharedRepository.
        if (ThetaObject.canUseVideoZenithCorrection()) {
            videoZenithCorrection.let {
                it.isChecked = sharedRepository.loadVideoZenithCorrection()
                it.setOnPreferenceChangeListener { _, newValue ->
                    it.isChecked = newValue as Boolean
                    false
                }
            }
        }

        // The camera version entry is looked up here rather than kept in a field, because only its
        // click listener is needed.
        findPreference<Preference>(getString(R.string.preference_camera_version_key))!!
            .setOnPreferenceClickListener {
                findNavController().navigate(R.id.cameraVersionFragment)
                true
            }

        licenseKey.setOnPreferenceClickListener {
            findNavController().navigate(R.id.licenseFragment)
            true
        }

        // Assigned on every model, even when hidden below, because updateSdcardPreference and the
        // picker callback always use this field.
        sdcardPreference =
            findPreference(getString(R.string.preference_sd_card_key))!!

        if (storageRepository.hasSdCard()) {
            sdcardPreference.let {
                it.isVisible = true
                it.entries = StorageLocation.getEntries(requireContext())
                it.entryValues = StorageLocation.getEntryValues()
                val isSdCard = sharedRepository.isSdCard()
                // The stored Boolean is matched as the string "true" or "false", so entryValues
                // must contain exactly those strings. For example, false selects the entry whose
                // value is "false", and the summary comes from
                // StorageLocation.getFromValue(false).
                it.setValueIndex(sdcardPreference.findIndexOfValue(isSdCard.toString()))
                it.summary = getString(StorageLocation.getFromValue(isSdCard).stringId)
                // Choosing SD card on Android 10 or later starts guidance dialogs and returns
                // false, so the list keeps showing internal until the flow calls
                // updateSdcardPreference(true). On Android 9 and lower the picker opens at once
                // and the choice is accepted. A later cancel reverts it through
                // updateSdcardPreference(false).
                it.setOnPreferenceChangeListener { _, newValue ->
                    val isSdcardStorage = (newValue as String).toBoolean()
                    if (isSdcardStorage) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                                // Android 10
                                StorageGuidanceDialog.newInstance(StorageGuidanceType.ROOT)
                                    .show(parentFragmentManager)
                            } else {
                                // Android 11 or later
                                StorageGuidanceDialog.newInstance(StorageGuidanceType.FIRST_STEP)
                                    .show(parentFragmentManager)
                            }
                            return@setOnPreferenceChangeListener false
                        } else {
                            // Android 9 or lower
                            requestSdcardAccess()
                        }
                    } else {
                        // internal
                        updateSdcardPreference(newValue.toString().toBoolean())
                    }
                    return@setOnPreferenceChangeListener true
                }
            }
        } else {
            sdcardPreference.isVisible = false
        }

        // Steps through the storage guidance dialogs. Each confirmed dialog reports its own type,
        // which is stored in guidanceType before the next dialog opens. Android 11+ follows this
        // chain: FIRST_STEP, PICTURES_FIRST_SCREEN, PICTURES_SECOND_SCREEN, picker, SECOND_STEP,
        // MOVIES_FIRST_SCREEN, MOVIES_SECOND_SCREEN, picker, DONE. A dismissed dialog
        // (storageAccessKey false) changes nothing.
        setFragmentResultListener("storageRequestKey") { _, bundle ->
            if (bundle.getBoolean("storageAccessKey")) {
                guidanceType =
                    bundle.getSerializable("storageGuidanceTypeKey") as StorageGuidanceType
                when (bundle.getSerializable("storageGuidanceTypeKey") as StorageGuidanceType) {
                    StorageGuidanceType.FIRST_STEP -> {
                        StorageGuidanceDialog.newInstance(StorageGuidanceType.PICTURES_FIRST_SCREEN)
                            .show(parentFragmentManager)
                    }
                    StorageGuidanceType.PICTURES_FIRST_SCREEN -> {
                        StorageGuidanceDialog.newInstance(StorageGuidanceType.PICTURES_SECOND_SCREEN)
                            .show(parentFragmentManager)
                    }
                    // After a wrong Pictures folder the flow restarts from FIRST_STEP. After a
                    // wrong Movies folder it returns to SECOND_STEP, so the already chosen
                    // Pictures URI is kept.
                    StorageGuidanceType.PICTURES_ERROR -> {
                        StorageGuidanceDialog.newInstance(StorageGuidanceType.FIRST_STEP)
                            .show(parentFragmentManager)
                    }
                    StorageGuidanceType.SECOND_STEP -> {
                        StorageGuidanceDialog.newInstance(StorageGuidanceType.MOVIES_FIRST_SCREEN)
                            .show(parentFragmentManager)
                    }
                    StorageGuidanceType.MOVIES_FIRST_SCREEN -> {
                        StorageGuidanceDialog.newInstance(StorageGuidanceType.MOVIES_SECOND_SCREEN)
                            .show(parentFragmentManager)
                    }
                    StorageGuidanceType.MOVIES_ERROR -> {
                        StorageGuidanceDialog.newInstance(StorageGuidanceType.SECOND_STEP)
                            .show(parentFragmentManager)
                    }
                    // DONE ends the flow. updateSdcardPreference(true) already ran in the picker
                    // callback before DONE was shown.
                    StorageGuidanceType.DONE -> Unit
                    else -> {
                        guidanceType =
                            bundle.getSerializable("storageGuidanceTypeKey") as StorageGuidanceType
                        // Any other confirmed type launches the picker, such as ROOT, ROOT_ERROR
                        // or either SECOND_SCREEN step. The picker callback then reads
                        // guidanceType to decide how to validate the folder.
                        requestSdcardAccess()
                    }
                }
            }
        }

        // Only CODE_CONFIRM_REQUEST_GPS is handled; positive answers carrying other request codes
        // are ignored.
        setFragmentResultListener("messagePositiveKey") { _, bundle ->
            when (bundle.getInt("requestCodeKey")) {
                CODE_CONFIRM_REQUEST_GPS -> {
                    changeGpsActivityResultLauncher.launch(
                        Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS
                        )
                    )
                }
            }
        }
        // Runs last, so the visibility it computes overrides any isVisible set above, such as
        // videoConvertDownSize being made visible earlier.
        setSettingsVisibility()
    }

    /**
     * gpsInfo is reset from sharedRepository each time the view is created, overriding whatever
     * the checkbox had persisted. All observers are tied to viewLifecycleOwner, so they stop when
     * the view is destroyed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        gpsInfo.isChecked = sharedRepository.loadGpsInfo()

        with(viewModel) {
            // Success results write the returned value straight into the list preference. This is
            // the only place these lists change, because their change listeners return false.
            // Results of any other kind are ignored here.
            setOptionsLiveData.observe(viewLifecycleOwner) {
                when (it) {
                    is SetOptionsResult.WlanFrequencySuccess -> wlanFrequencyList.value =
                        it.wlanFrequency
                    is SetOptionsResult.SleepDelaySuccess -> sleepDelay.value = it.sleepDelay
                    is SetOptionsResult.OffDelaySuccess -> offDelay.value = it.offDelay
                    is SetOptionsResult.ShutterVolumeSuccess -> shutterVolume.value =
                        it.shutterVolume.value.toString()
                    else -> Unit
                }
            }

            // Each connectivity event from the view model is passed to the host through
            // OnListener.
            bleConnectivityLiveData.observe(viewLifecycleOwner, EventObserver {
                onListener?.onBleDisconnected()
            })

            errorDeviceBusyLiveData.observe(viewLifecycleOwner, EventObserver {
                toastRepository.showDeviceBusy()
            })
        }
    }

    /**
     * The host context must implement OnListener; any other context throws immediately and the
     * fragment cannot attach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnListener) {
            this.onListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement SettingCameraFragment")
        }
    }

    override fun onDetach() {
        super.onDetach()
        this.onListener = null
    }

    /**
     * Runs on every start. If the camera is no longer connected, the user is told,
     * ThetaObject.clean() runs, and the app navigates back to mainFragment.
     */
    override fun onStart() {
        super.onStart()
        if (!ThetaObject.isConnected()) {
            toastRepository.showFailedToConnect()
            ThetaObject.clean()
            findNavController().navigate(R.id.mainFragment)
        }
    }

    /**
     * Registers the BLE listener only while connected. onPause releases it whether or not it was
     * registered.
     */
    override fun onResume() {
        super.onResume()
        if (ThetaObject.isConnected()) {
            viewModel.setBleConnectListener()
        }
    }

    override fun onPause() {
        super.onPause()
        // Released in onPause and registered in onResume, so the listener is re-registered
        // whenever the fragment comes back to the foreground.
        viewModel.releaseBleConnectListener()
    }

    /**
     * Selects the dialog by preference type in the order written, so the first matching branch
     * wins. The target fragment is set so each dialog can resolve its preference by key through
     * this fragment. Types not listed fall back to the default dialog.
     */
    override fun onDisplayPreferenceDialog(preference: Preference) {
        when (preference) {
            is WlanFrequencyDialogPreference -> {
                val fragment = WlanFrequencyPreferenceDialogFragment.newInstance(preference.key)
                fragment.setTargetFragment(this, 0)
                fragment.show(parentFragmentManager, TAG)
            }
            is ListPreference -> {
                val fragment = ListPreferenceDialogFragmentCompat.newInstance(preference.key)
                fragment.setTargetFragment(this, 0)
                fragment.show(parentFragmentManager, TAG)
            }
            is TransferSettingDialogPreference -> {
                val fragment = TransferSettingPreferenceDialogFragment.newInstance(preference.key)
                fragment.setTargetFragment(this, 0)
                fragment.show(parentFragmentManager, TAG)
            }
            else -> super.onDisplayPreferenceDialog(preference)
        }
    }

    /**
     * Must only be called after onCreate, because the launcher is registered there. Its result is
     * handled by the activityResultLauncher callback.
     */
    private fun requestSdcardAccess() {
        activityResultLauncher.launch(storageRepository.createRequestIntent())
    }

    /**
     * Selects the entry whose value is "true" or "false", saves the choice, reports it through
     * firebaseRepository, and updates the summary. For example, true selects the SD card entry and
     * sets its label from StorageLocation.getFromValue(true).
     */
    private fun updateSdcardPreference(isSdcardStorage: Boolean) {
        sdcardPreference.let {
            sdcardPreference.setValueIndex(it.findIndexOfValue(isSdcardStorage.toString()))
            sharedRepository.saveSdCard(isSdcardStorage)
            firebaseRepository.sendStorageLocation(isSdcardStorage)
            it.summary = getString(StorageLocation.getFromValue(isSdcardStorage).stringId)
        }
    }

    /**
     * First sets each preference's visibility from model capabilities. Connection-mode overrides
     * then follow, and they win because they run later. For example, a model that can use CL mode
     * still hides clModeSetting while connected in CL mode.
     */
    private fun setSettingsVisibility() {
        clModeSetting.isVisible = ThetaObject.canUseCLMode()
        offDelay.isVisible = ThetaObject.canUseOffDelay()
        cameraBluetooth.isVisible = ThetaObject.canUseBle()
        cameraPlugin.isVisible = ThetaObject.canUsePlugin()
        wlanFrequencyList.isVisible = sharedRepository.isSupportedWlanFrequency()
        licenseKey.isVisible = ThetaObject.canUseShowCameraLicense()
        videoConvertDownSize.isVisible = ThetaObject.canUseVideoConvertDownSize()
        videoZenithCorrection.isVisible = ThetaObject.canUseVideoZenithCorrection()
        gpsTagRecording.isVisible = ThetaObject.canUseAGps()
        aGpsInfo.isVisible = false

        // The A-GPS flag is always hidden; GPS info is shown only when A-GPS is not supported.
        gpsInfo.isVisible = ThetaObject.canUseAGps().not()

        powerSaving.isVisible = ThetaObject.canUsePowerSaving()

        cameraWlanPassword.isVisible = ThetaObject.canUseCameraWlanPassword()

        // A BLE-only link hides eight Wi-Fi-dependent entries. A CL connection hides only the
        // Wi-Fi password and CL mode entries.
        if (ThetaObject.isConnectedOnlyBle()) {
            cameraWlanPassword.isVisible = false
            wlanFrequencyList.isVisible = false
            clModeSetting.isVisible = false
            sleepDelay.isVisible = false
            offDelay.isVisible = false
            shutterVolume.isVisible = false
            gpsInfo.isVisible = false
            cameraPlugin.isVisible = false
        } else if (ThetaObject.isConnectedCL()) {
            cameraWlanPassword.isVisible = false
            clModeSetting.isVisible = false
        }
    }

    companion object {
        /**
         * The key is shared by newInstance and the isTransferSetting bundle delegate.
         */
        private const val ARG_TRANSFER_SETTING = "transferSetting"

        /**
         * Passed to PermissionDialog and matched again in the "messagePositiveKey" listener.
         */
        private const val CODE_CONFIRM_REQUEST_GPS = 0

        /**
         * Puts the flag into arguments through an Intent's extras, under the same key that
         * isTransferSetting reads.
         */
        fun newInstance(isTransferSetting: Boolean): SettingCameraFragment =
            SettingCameraFragment().apply {
                arguments = intentOf {
                    +(ARG_TRANSFER_SETTING to isTransferSetting)
                }.extras
            }

        /**
         * Used as the fragment tag for every preference dialog shown in onDisplayPreferenceDialog.
         */
        private val TAG = SettingCameraFragment::class.java.simpleName
    }
}

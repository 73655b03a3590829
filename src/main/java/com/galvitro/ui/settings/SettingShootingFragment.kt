/*
 * Builds and drives the shooting settings screen for a connected camera. onCreatePreferences
 * inflates the preference XML and binds each widget to a field. It fills the widgets from
 * SharedRepository and shows or hides them by the stored capture mode, the shooting method and the
 * ThetaObject capability checks. Every change listener returns false, so the preference library
 * never stores the new value itself: the value is sent through the activity-scoped
 * SettingsViewModel, and most widgets change only when a SetOptionsResult arrives in
 * handleSetOptionsResult. The gain, external gain and video file format dialogs open in two
 * passes: the first click asks the view model for the microphone or battery state, and a LiveData
 * observer reopens the dialog with a flag cleared.
 */
package com.galvitro.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.preference.ListPreference
import androidx.preference.ListPreferenceDialogFragmentCompat
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.SwitchPreferenceCompat
import com.galvitro.R
import com.galvitro.common.event.Event
import com.galvitro.common.event.EventObserver
import com.galvitro.common.results.SetOptionsResult
import com.galvitro.di.repository.MoshiRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.objects.TimeShiftObject
import com.galvitro.thetalibrary.objects.WaterHousingObject
import com.galvitro.thetalibrary.values.AiAutoThumbnail
import com.galvitro.thetalibrary.values.Bitrate
import com.galvitro.thetalibrary.values.BurstBracketOrder
import com.galvitro.thetalibrary.values.BurstCaptureNum
import com.galvitro.thetalibrary.values.BurstEnableIsoControl
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.ExposureDelay
import com.galvitro.thetalibrary.values.FaceDetect
import com.galvitro.thetalibrary.values.FileFormatType
import com.galvitro.thetalibrary.values.Function
import com.galvitro.thetalibrary.values.Gain
import com.galvitro.thetalibrary.values.ImageFileFormat
import com.galvitro.thetalibrary.values.MaxRecordableTime
import com.galvitro.thetalibrary.values.Microphone
import com.galvitro.thetalibrary.values.ShootingMethod
import com.galvitro.thetalibrary.values.ShutterVolume
import com.galvitro.thetalibrary.values.TopBottomCorrection
import com.galvitro.thetalibrary.values.VideoFileFormat
import com.galvitro.thetalibrary.values.VideoStitching
import com.galvitro.thetalibrary.values.VisibilityReduction
import com.galvitro.thetalibrary.values.WaterHousing
import com.galvitro.thetalibrary.values.WhiteBalance
import com.galvitro.thetalibrary.values.WhiteBalanceAutoStrength
import com.galvitro.ui.SettingsActivity
import com.galvitro.ui.ShootingActivity
import com.galvitro.ui.dialog.AnimationMessageDialog
import com.galvitro.ui.dialog.MessageDialog
import com.galvitro.ui.settings.dialog.BurstBracketStepDialogPreference
import com.galvitro.ui.settings.dialog.BurstBracketStepPreferenceDialogFragment
import com.galvitro.ui.settings.dialog.CaptureIntervalDialogPreference
import com.galvitro.ui.settings.dialog.CaptureIntervalPreferenceDialogFragment
import com.galvitro.ui.settings.dialog.CaptureNumberDialogPreference
import com.galvitro.ui.settings.dialog.CaptureNumberPreferenceDialogFragment
import com.galvitro.ui.settings.dialog.CompositeShootingOutputIntervalDialogPreference
import com.galvitro.ui.settings.dialog.CompositeShootingOutputIntervalPreferenceDialogFragment
import com.galvitro.ui.settings.dialog.CompositeShootingTimeDialogPreference
import com.galvitro.ui.settings.dialog.CompositeShootingTimePreferenceDialogFragment
import com.galvitro.ui.settings.dialog.ExposureDelayDialogPreference
import com.galvitro.ui.settings.dialog.ExposureDelayPreferenceDialogFragment
import com.galvitro.ui.settings.dialog.GainExternalDialogPreference
import com.galvitro.ui.settings.dialog.GainExternalPreferenceDialogFragment
import com.galvitro.ui.settings.dialog.IsoAutoHighLimitDialogPreference
import com.galvitro.ui.settings.dialog.IsoAutoHighLimitPreferenceDialogFragment
import com.galvitro.ui.settings.dialog.MaxRecordableTimeDialogPreference
import com.galvitro.ui.settings.dialog.MaxRecordableTimePreferenceDialogFragment
import com.galvitro.ui.settings.dialog.TimeShiftIntervalDialogPreference
import com.galvitro.ui.settings.dialog.TimeShiftIntervalPreferenceDialogFragment
import com.galvitro.ui.settings.dialog.WaterHousingDialogPreference
import com.galvitro.ui.settings.dialog.WaterHousingPreferenceDialogFragment
import com.galvitro.ui.settings.dialog.WhiteBalanceAutoStrengthDialogPreference
import com.galvitro.ui.settings.dialog.WhiteBalanceAutoStrengthPreferenceDialogFragment
import com.galvitro.values.ConnectionType
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

// Settings screen fragment for shooting options. It holds the preference widgets,
// the injected repositories, and the shared settings view model.
@AndroidEntryPoint
class SettingShootingFragment @Inject constructor() : Hilt_SettingShootingFragment() {
    /**
     * Each lateinit widget below is bound once in onCreatePreferences with findPreference(...)!!.
     * Reading one before that call throws UninitializedPropertyAccessException, and a key missing
     * from the XML throws a NullPointerException there. Image and video widgets are bound in every
     * capture mode; only their visibility differs between modes.
     */
    private lateinit var shootingMethod: ListPreference
    /**
     * Shown in place of imageSize when the model cannot change the still image size; it only shows
     * the current size as its summary.
     */
    private lateinit var imageSizeEnable: Preference
    private lateinit var imageSize: ListPreference
    private lateinit var burstCaptureNum: ListPreference
    private lateinit var shutterVolume: ListPreference
    private lateinit var aiAutoThumbnail: ListPreference
    private lateinit var fileFormat: ListPreference
    /**
     * Visible only for the NORMAL method without a BLE-only link, and for TIME_SHIFT; in the
     * NORMAL case over BLE-only it is also unchecked.
     */
    private lateinit var timeLapsePost: SwitchPreferenceCompat
    private lateinit var burstEnableIsoControl: ListPreference
    /**
     * The four burst widgets are visible only with AE_BRACKET. Each edit rebuilds the whole burst
     * option from the repository before sending it.
     */
    private lateinit var burstBracketStep: BurstBracketStepDialogPreference
    private lateinit var burstBracketOrder: ListPreference
    private lateinit var captureInterval: CaptureIntervalDialogPreference
    private lateinit var captureNumber: CaptureNumberDialogPreference
    private lateinit var compositeShootingTime: CompositeShootingTimeDialogPreference
    private lateinit var compositeShootingOutputInterval: CompositeShootingOutputIntervalDialogPreference
    private lateinit var intervalZenith: SwitchPreferenceCompat
    private lateinit var visibilityReduction: SwitchPreferenceCompat
    /**
     * Preset mode only. Its checked state is also read by the exposure delay listener, which keeps
     * time shift in step with the self-timer.
     */
    private lateinit var timeShift: SwitchPreferenceCompat
    private lateinit var timeShiftInterval: TimeShiftIntervalDialogPreference
    /**
     * Made visible in onCreatePreferences, then hidden or enabled per shooting method by
     * setSettingsVisibilityImage, and always hidden in preset mode by setSettingsVisibilityPreset.
     */
    private lateinit var imageMySetting: Preference
    private lateinit var imageWhiteBalanceAutoStrength: WhiteBalanceAutoStrengthDialogPreference
    private lateinit var imageColorTemperature: SwitchPreferenceCompat
    private lateinit var imageIsoAutoHighLimit: IsoAutoHighLimitDialogPreference
    private lateinit var imageExposureDelay: ExposureDelayDialogPreference
    private lateinit var videoMySetting: Preference
    private lateinit var videoWhiteBalanceAutoStrength: WhiteBalanceAutoStrengthDialogPreference
    /**
     * The preset copies of white balance strength, color temperature and ISO high limit replace
     * the image copies when setSettingsVisibilityPreset(true) runs.
     */
    private lateinit var presetWhiteBalanceAutoStrength: WhiteBalanceAutoStrengthDialogPreference
    private lateinit var presetColorTemperature: SwitchPreferenceCompat
    private lateinit var videoColorTemperature: SwitchPreferenceCompat
    private lateinit var presetIsoAutoHighLimit: IsoAutoHighLimitDialogPreference
    private lateinit var videoIsoAutoHighLimit: IsoAutoHighLimitDialogPreference
    private lateinit var videoExposureDelay: ExposureDelayDialogPreference
    private lateinit var videoFileFormat: ListPreference
    private lateinit var videoStitching: SwitchPreferenceCompat
    private lateinit var videoTopBottom: SwitchPreferenceCompat
    private lateinit var maxRecordableTime: MaxRecordableTimeDialogPreference
    /**
     * At most one of gain and gainExternal is visible; setSettingsVisibilityVideo picks it from
     * the stored microphone and, for AUTO, from ThetaObject.currentMicroPhone.
     */
    private lateinit var gain: ListPreference
    private lateinit var gainExternal: GainExternalDialogPreference
    private lateinit var faceDetect: SwitchPreferenceCompat
    private lateinit var bitrate: ListPreference
    private lateinit var codec: Preference
    private lateinit var waterHousing: WaterHousingDialogPreference
    private lateinit var batteryRemainingCapacity: Preference
    /**
     * Both summaries are refreshed from RemainingPicturesSuccess and RemainingVideoSecondsSuccess
     * results.
     */
    private lateinit var remainingPictures: Preference
    private lateinit var remainingVideoTime: Preference

    /**
     * activityViewModels returns the instance owned by the host activity, so it is shared with
     * other fragments of that activity and outlives this fragment's view.
     */
    private val viewModel: SettingsViewModel by activityViewModels()

    /**
     * Hilt fills these fields when the fragment attaches, so they are ready by the time
     * onCreatePreferences reads the repository.
     */
    @Inject
    lateinit var moshiRepository: MoshiRepository

    @Inject
    lateinit var sharedRepository: SharedRepository

    @Inject
    lateinit var toastRepository: ToastRepository

    /**
     * True means the next gain or external gain click must first ask the camera for its
     * microphone. postProcessClickGain sets it to false just before reopening the dialog, and
     * onDisplayPreferenceDialog sets it back to true once the dialog is actually shown.
     */
    private var isNeedGetMicrophone: Boolean = true
    /**
     * The same two-pass switch for the video file format list, which first asks whether a battery
     * is inserted. The batteryInsertLiveData observer clears it, and showing the list sets it back
     * to true.
     */
    private var isNeedGetBatteryInsert: Boolean = true

    /**
     * Called by the preference framework before onViewCreated. It runs three stages in order:
     * setup for the stored capture mode (image, interval and preset share one branch, and video
     * has its own), then setup common to every mode, then setListeners. A capture mode outside
     * these four gets only the common stage and the listeners.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Must come first: before inflation findPreference returns null and each !! below would
        // throw.
        setPreferencesFromResource(R.xml.preferences_shooting, rootKey)

        timeLapsePost = findPreference(getString(R.string.preference_timelapse_post_key))!!
        shootingMethod = findPreference(getString(R.string.preference_shooting_method_key))!!
        imageExposureDelay = findPreference(getString(R.string.preference_image_exposure_delay_key))!!
        aiAutoThumbnail = findPreference(getString(R.string.preference_ai_auto_thumbnail_key))!!
        imageWhiteBalanceAutoStrength = findPreference(getString(R.string.preference_image_white_balance_auto_strength_key))!!
        videoWhiteBalanceAutoStrength = findPreference(getString(R.string.preference_video_white_balance_auto_strength_key))!!
        presetWhiteBalanceAutoStrength = findPreference(getString(R.string.preference_preset_white_balance_auto_strength_key))!!
        faceDetect = findPreference(getString(R.string.preference_face_detect_key))!!
        captureInterval = findPreference(getString(R.string.preference_capture_interval_key))!!
        timeShiftInterval = findPreference(getString(R.string.preference_time_shift_key))!!
        waterHousing = findPreference(getString(R.string.preference_water_housing_key))!!
        captureNumber = findPreference(getString(R.string.preference_capture_number_key))!!
        intervalZenith = findPreference(getString(R.string.preference_interval_zenith_key))!!
        compositeShootingTime =
            findPreference(getString(R.string.preference_composite_shooting_time_key))!!
        compositeShootingOutputInterval =
            findPreference(getString(R.string.preference_composite_shooting_output_interval_key))!!
        visibilityReduction =
            findPreference(getString(R.string.preference_camera_visibility_reduction_key))!!
        imageColorTemperature =
            findPreference(getString(R.string.preference_image_available_color_temperature_key))!!
        fileFormat = findPreference(getString(R.string.preference_image_file_format_key))!!
        imageIsoAutoHighLimit =
            findPreference(getString(R.string.preference_image_iso_auto_high_limit_key))!!
        remainingPictures = findPreference(getString(R.string.preference_remaining_pictures_key))!!
        imageSize = findPreference(getString(R.string.preference_image_size_key))!!
        imageSizeEnable = findPreference(getString(R.string.preference_image_size_enable_key))!!
        imageMySetting = findPreference(getString(R.string.preference_image_my_setting_key))!!
        // This visibility is provisional, because the setSettingsVisibility calls below may hide
        // the preference again.
        imageMySetting.isVisible = true
        timeShift = findPreference(getString(R.string.preference_available_time_shift_key))!!
        presetColorTemperature =
            findPreference(getString(R.string.preference_preset_available_color_temperature_key))!!
        presetIsoAutoHighLimit =
            findPreference(getString(R.string.preference_preset_iso_auto_high_limit_key))!!
        codec = findPreference(getString(R.string.preference_codec_key))!!
        bitrate = findPreference(getString(R.string.preference_bitrate_key))!!
        maxRecordableTime =
            findPreference(getString(R.string.preference_max_recordable_time_key))!!
        gain = findPreference(getString(R.string.preference_gain_key))!!
        gainExternal =
            findPreference(getString(R.string.preference_gain_external_key))!!
        videoExposureDelay =
            findPreference(getString(R.string.preference_video_exposure_delay_key))!!
        videoStitching = findPreference(getString(R.string.preference_stitching_key))!!
        videoTopBottom = findPreference(getString(R.string.preference_video_top_bottom_key))!!
        videoFileFormat = findPreference(getString(R.string.preference_video_file_format_key))!!
        videoIsoAutoHighLimit =
            findPreference(getString(R.string.preference_video_iso_auto_high_limit_key))!!
        remainingVideoTime =
            findPreference(getString(R.string.preference_remaining_video_time))!!
        videoColorTemperature =
            findPreference(getString(R.string.preference_video_available_color_temperature_key))!!
        videoMySetting =
            findPreference(getString(R.string.preference_video_my_setting_key))!!
        videoMySetting.isVisible = true
        shutterVolume =
            findPreference(getString(R.string.preference_shutter_volume_key))!!
        batteryRemainingCapacity =
            findPreference(getString(R.string.preference_battery_remaining_capacity_key))!!
        burstBracketStep =
            findPreference(getString(R.string.preference_burst_bracket_step_key))!!
        burstCaptureNum =
            findPreference(getString(R.string.preference_burst_capture_num_key))!!
        burstBracketOrder =
            findPreference(getString(R.string.preference_burst_bracket_order_key))!!
        burstEnableIsoControl =
            findPreference(getString(R.string.preference_burst_enable_iso_control_key))!!

        // Read once; the same value goes to setListeners, whose listeners keep it for the life of
        // the fragment.
        val mode = sharedRepository.loadCaptureMode()
        when (mode) {
            CaptureMode.IMAGE, CaptureMode.INTERVAL, CaptureMode.PRESET -> {
                // Preset shares the image setup and adds the preset copies of some widgets; the
                // image copies are filled too but hidden later by setSettingsVisibilityPreset.
                val preset = mode == CaptureMode.PRESET

                if (preset) {
                    // The preset color temperature switch gets the stored white balance only when
                    // the model supports both time shift and image color temperature. Without time
                    // shift it is forced off. With time shift but no image color temperature it
                    // keeps its XML state.
                    if (ThetaObject.canUseTimeShift()) {
                        timeShift.apply {
                            isChecked = sharedRepository.loadTimeShiftFlag()
                        }
                        if (ThetaObject.canUseColorTemperatureOnImage()) {
                            presetColorTemperature.apply {
                                isChecked =
                                    sharedRepository.loadWhiteBalance() == WhiteBalance.COLOR_TEMPERATURE
                            }
                        }
                    } else {
                        presetColorTemperature.apply {
                            isChecked = false
                        }
                    }

                    if (ThetaObject.canUseIsoAutoHighLimit()) {
                        presetIsoAutoHighLimit.apply {
                            save(sharedRepository.loadIsoAutoHighLimit())
                        }
                    }

                    if (ThetaObject.canUseWhiteBalanceAutoStrength()) {
                        presetWhiteBalanceAutoStrength.apply {
                            save(sharedRepository.loadWhiteBalanceAutoStrength())
                        }
                    }
                }

                // The stored delay is shown and also sent to the camera, so opening the screen in
                // an image mode writes the delay again; the resulting ExposureDelaySuccess saves
                // it into this widget once more.
                if (ThetaObject.canUseSelfTimerOnImage()) {
                    imageExposureDelay.apply {
                        sharedRepository.loadExposureDelay().value.let {
                            save(it)
                            viewModel.sendExposureDelay(it)
                        }
                    }
                }

                // Entries, values and the current value all come from AiAutoThumbnail, so the
                // stored value matches one of the listed values.
                if (ThetaObject.canUseAiAutoThumbnail()) {
                    aiAutoThumbnail.apply {
                        entries = AiAutoThumbnail.getEntries(requireContext())
                        entryValues = AiAutoThumbnail.getEntryValues()
                        value = sharedRepository.loadAiAutoThumbnail().value
                    }
                }

                if (ThetaObject.canUseFaceDetect()) {
                    faceDetect.apply {
                        isChecked = sharedRepository.loadFaceDetect() == FaceDetect.ON
                    }
                }

                if (ThetaObject.canUseComposite()) {
                    compositeShootingTime.apply {
                        save(sharedRepository.loadCompositeShootingTime())
                    }
                    compositeShootingOutputInterval.apply {
                        save(sharedRepository.loadCompositeShootingOutputInterval())
                    }
                }

                // The same two conditions decide its visibility in setSettingsVisibilityImage, so
                // the switch is filled only when it can be shown.
                if (ThetaObject.canUseVisibilityReduction() && !ThetaObject.isConnectedOnlyBle()) {
                    visibilityReduction.switchTextOff
                    visibilityReduction.apply {
                        isChecked =
                            sharedRepository.loadVisibilityReduction() == VisibilityReduction.ON
                    }
                }

                if (ThetaObject.canUseIsoAutoHighLimit()) {
                    imageIsoAutoHighLimit.apply {
                        save(sharedRepository.loadIsoAutoHighLimit())
                    }
                }

                // Each line reloads the burst option. The list widgets hold numbers as strings;
                // for example, a capture count of 3 is set as "3". If no entry value equals that
                // string, ListPreference finds no matching entry and the list shows no selection.
                if (ThetaObject.canUseAEBracket()) {
                    burstBracketStep.apply {
                        save(sharedRepository.loadBurstOption()._burstBracketStep)
                    }
                    burstCaptureNum.apply {
                        entries = BurstCaptureNum.getEntries(requireContext())
                        entryValues = BurstCaptureNum.getEntryValues()
                        value = sharedRepository.loadBurstOption()._burstCaptureNum.toString()
                    }
                    burstBracketOrder.apply {
                        entries = BurstBracketOrder.getEntries(requireContext())
                        entryValues = BurstBracketOrder.getEntryValues()
                        value = sharedRepository.loadBurstOption()._burstOrder.toString()
                    }
                    burstEnableIsoControl.apply {
                        entries = BurstEnableIsoControl.getEntries(requireContext())
                        entryValues = BurstEnableIsoControl.getEntryValues()
                        value = sharedRepository.loadBurstOption()._burstEnableIsoControl.toString()
                    }
                }

                // The entries differ between preset and other modes, so a method stored in one
                // mode may be absent in the other; the checks below fall back to NORMAL in that
                // case.
                shootingMethod.apply {
                    entries = ShootingMethod.getEntries(requireContext(), mode == CaptureMode.PRESET)
                    entryValues = ShootingMethod.getEntryValues(mode == CaptureMode.PRESET)
                    setDefaultValue(ShootingMethod.NORMAL.value)
                    // value is what the preference persisted earlier. null means nothing was
                    // stored, and setDefaultValue on an attached preference does not fill it, so
                    // NORMAL is selected explicitly.
                    if (value == null) {
                        setValueIndex(findIndexOfValue(ShootingMethod.NORMAL.value))
                    } else {
                        // When a value was persisted, the repository's method replaces it. For
                        // example, ANIMATION_PHOTO over a BLE-only link becomes NORMAL, and a
                        // stored method missing from entryValues also becomes NORMAL.
                        val method = sharedRepository.loadShootingMethod()
                        // Animation photo cannot be used over a BLE-only connection
                        if (method != ShootingMethod.ANIMATION_PHOTO || !ThetaObject.isConnectedOnlyBle()) {
                            if (entryValues.contains(method.value)) {
                                setValueIndex(findIndexOfValue(method.value))
                            } else {
                                setValueIndex(findIndexOfValue(ShootingMethod.NORMAL.value))
                            }
                        } else {
                            setValueIndex(findIndexOfValue(ShootingMethod.NORMAL.value))
                        }
                    }
                    // getFromValue(value)!! relies on value being one of the entry values set
                    // above. The preset pass must come after the image pass because it overrides
                    // the visibility of imageColorTemperature, imageIsoAutoHighLimit,
                    // imageMySetting and imageWhiteBalanceAutoStrength.
                    setSettingsVisibilityImage(ShootingMethod.getFromValue(value)!!)
                    setSettingsVisibilityPreset(preset)
                }

                // Interval, time shift and capture number are filled in every image mode, even
                // when the current method hides them, so they are correct if the method changes
                // later.
                captureInterval.apply {
                    save(sharedRepository.loadCaptureInterval())
                }

                timeShiftInterval.apply {
                    save(sharedRepository.loadTimeShift())
                }

                captureNumber.apply {
                    save(sharedRepository.loadCaptureNumber())
                }

                // Checked when the camera uses color temperature white balance or the method is
                // BRACKET. This matches the BRACKET case of setSettingsVisibilityImage, which
                // forces the switch on and disables it.
                if (ThetaObject.canUseColorTemperatureOnImage()) {
                    imageColorTemperature.apply {
                        isChecked =
                            sharedRepository.loadWhiteBalance() == WhiteBalance.COLOR_TEMPERATURE ||
                                shootingMethod.value == ShootingMethod.BRACKET.value
                    }
                }

                // Only Z1 shows this list. With AE_BRACKET the AE bracket entry set is used, and
                // RAW_6720_3360 is summarised as the AE bracket RAW type instead of its own type
                // name. The same rule appears in the shooting method listener and in
                // handleSetOptionsResult, so all three must change together.
                fileFormat.apply {
                    if (!ThetaObject.isZ1()) {
                        value = FileFormatType.IMAGE.value
                        summary = FileFormatType.IMAGE.display
                    }
                    if (sharedRepository.loadShootingMethod() == ShootingMethod.AE_BRACKET) {
                        entries = ImageFileFormat.getFileFormatTypeEntriesAEBracket()
                        entryValues = ImageFileFormat.getFileFormatTypeEntryValuesAEBracket()
                        summary =
                            if (sharedRepository.getImageFileFormat() == ImageFileFormat.RAW_6720_3360) {
                                FileFormatType.AE_BRACKET_RAW.display
                            } else {
                                sharedRepository.getImageFileFormat().type.display
                            }
                        value = sharedRepository.getImageFileFormat().type.value
                    } else {
                        entries = ImageFileFormat.getFileFormatTypeEntries()
                        entryValues = ImageFileFormat.getFileFormatTypeEntryValues()
                        summary = sharedRepository.getImageFileFormat().type.display
                        value = sharedRepository.getImageFileFormat().type.value
                    }
                }

                imageSize.apply {
                    // getModel()!! throws when no camera model is known, so this branch needs a
                    // model to be set before the screen opens.
                    entries = ImageFileFormat.getSizeEntries(ThetaObject.getModel()!!)
                    entryValues = ImageFileFormat.getSizeEntryValues(ThetaObject.getModel()!!)
                    value = sharedRepository.getImageFileFormat().getSize()
                    summary = sharedRepository.getImageFileFormat().getSize()
                }

                if (ThetaObject.canUseWhiteBalanceAutoStrength()) {
                    imageWhiteBalanceAutoStrength.apply {
                        save(sharedRepository.loadWhiteBalanceAutoStrength())
                    }
                }

                // imageSizeEnable shows the same size text as imageSize, because only one of the
                // two is visible for a given model.
                imageSizeEnable.summary = sharedRepository.getImageFileFormat().getSize()
                remainingPictures.apply {
                    summary = getString(
                        R.string.text_summary_remaining_pictures,
                        sharedRepository.loadRemainingPictures()
                    )
                }
            }
            // Video setup. The visibility pass runs first, then each supported widget gets its
            // stored value and a handle* listener that forwards the raw new value to the view
            // model.
            CaptureMode.VIDEO -> {
                setSettingsVisibilityVideo()

                if (ThetaObject.canUseCodec()) {
                    codec.summary = getCodec()
                }

                // Bitrate entries depend on the current video file format; on models with the
                // economy bitrate they are rebuilt when a VideoFileFormatSuccess arrives.
                if (ThetaObject.canUseBitrate()) {
                    bitrate.entries =
                        Bitrate.getEntries(requireContext(), sharedRepository.getVideoFileFormat())
                    bitrate.entryValues = Bitrate.getEntryValues()
                    bitrate.value = sharedRepository.loadBitrate().value
                }

                if (ThetaObject.canUseMaxRecordableTime()) {
                    maxRecordableTime.entries = MaxRecordableTime.getEntries(requireContext())
                    maxRecordableTime.entryValues = MaxRecordableTime.getEntryValues()
                    maxRecordableTime.value =
                        sharedRepository.loadMaxRecordableTime().value.toString()
                    // If setListeners later registers a listener under the same key, it replaces
                    // this one, because a preference holds a single change listener and
                    // setListeners runs last.
                    maxRecordableTime.setOnPreferenceChangeListener { pref, newValue -> handleMaxRecordableTimeChange(pref, newValue) }
                }

                if (ThetaObject.canUseGain()) {
                    gain.entries = Gain.getEntries(requireContext())
                    gain.entryValues = Gain.getEntryValues()
                    gain.value = sharedRepository.loadGain().value
                    gain.setOnPreferenceChangeListener { pref, newValue -> handleGainChange(pref, newValue) }
                }

                if (ThetaObject.canUseGainExternal()) {
                    gainExternal.save(sharedRepository.loadGainExternal())
                    gainExternal.setOnPreferenceChangeListener { pref, newValue -> handleGainExternalChange(pref, newValue) }
                }

                if (ThetaObject.canUseSelfTimerOnVideo()) {
                    videoExposureDelay.save(sharedRepository.loadExposureDelay().value)
                    videoExposureDelay.setOnPreferenceChangeListener { pref, newValue -> handleExposureDelayChange(pref, newValue) }
                }

                if (ThetaObject.canUseVideoStitching()) {
                    videoStitching.isChecked = sharedRepository.loadVideoStitching() == VideoStitching.ONDEVICE
                    videoStitching.setOnPreferenceChangeListener { pref, newValue -> handleVideoStitchingChange(pref, newValue) }
                }

                if (ThetaObject.canUseVideoTopBottom()) {
                    videoTopBottom.isChecked = sharedRepository.loadVideoTopBottom() == TopBottomCorrection.APPLY_AUTO
                    videoTopBottom.setOnPreferenceChangeListener { pref, newValue -> handleVideoTopBottomChange(pref, newValue) }
                }

                if (ThetaObject.canUseIsoAutoHighLimit()) {
                    videoIsoAutoHighLimit.save(sharedRepository.loadIsoAutoHighLimit())
                    videoIsoAutoHighLimit.setOnPreferenceChangeListener { pref, newValue -> handleIsoAutoHighLimitChange(pref, newValue) }
                }

                if (ThetaObject.canUseColorTemperatureOnVideo()) {
                    videoColorTemperature.isChecked =
                        sharedRepository.loadWhiteBalance() == WhiteBalance.COLOR_TEMPERATURE
                    videoColorTemperature.setOnPreferenceChangeListener { pref, newValue -> handleAvailableChangeColorTemperatureChange(pref, newValue) }
                }

                // This local name hides the fileFormat field (the image format list) inside the
                // video branch. It holds the size text of the stored video format.
                val fileFormat = sharedRepository.getVideoFileFormat().size
                // Entries and entry values are the same display list, so the value stored in the
                // widget and the string passed to sendVideoFileFormat are display texts. The
                // current size must appear in that list for the dialog to show a selection.
                @Suppress("UNCHECKED_CAST")
                videoFileFormat.entries =
                    VideoFileFormat.getDisplays().toTypedArray() as Array<CharSequence>
                @Suppress("UNCHECKED_CAST")
                videoFileFormat.entryValues =
                    VideoFileFormat.getDisplays().toTypedArray() as Array<CharSequence>
                videoFileFormat.value = fileFormat
                videoFileFormat.summary = fileFormat
                videoFileFormat.setOnPreferenceChangeListener { pref, newValue -> handleVideoFileFormatChange(pref, newValue) }

                if (ThetaObject.canUseMySetting()) {
                    videoMySetting.setOnPreferenceClickListener { handleMySettingClick(it) }
                }

                if (ThetaObject.canUseWhiteBalanceAutoStrength()) {
                    videoWhiteBalanceAutoStrength.save(sharedRepository.loadWhiteBalanceAutoStrength())
                    videoWhiteBalanceAutoStrength.setOnPreferenceChangeListener { pref, newValue -> handleWhiteBalanceAutoStrengthChange(pref, newValue) }
                }

                // Whole seconds split into h:mm:ss. For example, 3725 gives hour 1, minute (3725 %
                // 3600) / 60 = 2 and second 5, shown as 1:02:05. Hours are not padded and do not
                // wrap past 24. makeRemainingVideoTime uses the same formula for later updates.
                val remainingSec = sharedRepository.loadRemainingVideoSeconds()
                val hour = remainingSec / 3600
                val minute = (remainingSec % 3600) / 60
                val second = remainingSec % 60
                remainingVideoTime.summary = String.format("%d:%02d:%02d", hour, minute, second)
            }
            else -> {}
        }

        // Water housing and shutter volume are set up in every capture mode, including a mode
        // neither branch above handles.
        if (ThetaObject.canUseWaterHousing()) {
            waterHousing.save(sharedRepository.loadWaterHousing())
            waterHousing.setOnPreferenceChangeListener { pref, newValue -> handleWaterHousingChange(pref, newValue) }
        }

        // The volume is stored as a number, while the list compares strings, so it is converted
        // with toString to match an entry value.
        shutterVolume.apply {
            this.entries = ShutterVolume.getEntries(requireContext())
            this.entryValues = ShutterVolume.getEntryValues()
            this.value = sharedRepository.loadShutterVolume().value.toString()
            this.setOnPreferenceChangeListener { pref, newValue -> handleShutterVolumeChange(pref, newValue) }
        }

        // Must run after the setup above so every widget the listeners touch is bound. The preset
        // flag makes the shooting method listener reapply preset visibility after each change.
        setListeners(mode, mode == CaptureMode.PRESET)
    }

    // Sets the change listeners of the shooting preferences, which forward new values
    // to the view model and the shared repository.
    private fun setListeners(captureMode: CaptureMode, showPresetSettings: Boolean) {
        // Each listener is attached through ?.let, so a key absent from the inflated XML gets no
        // listener and raises no error; the two color temperature switches further down use !!
        // instead.
        findPreference<SwitchPreferenceCompat?>(PreferenceKey.TIME_SHIFT)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    thisApply.isChecked = newValue as Boolean
                    // Turning time shift on while the self-timer is off sends a time shift request
                    // that uses the camera's latest enabled exposure delay time. When the
                    // self-timer is on, its current delay is reused as the time shift value.
                    if (thisApply.isChecked) {
                        if (sharedRepository.loadExposureDelay() == ExposureDelay.EXPOSURE_DELAY_OFF) {
                            viewModel.sendTimeShiftWithLatestExposureDelay()
                        } else {
                            viewModel.sendTimeShift(sharedRepository.loadExposureDelay().value)
                        }
                    } else {
                        viewModel.sendTimeShift(ExposureDelay.EXPOSURE_DELAY_OFF.value)
                    }
                    // Returning false stops the library from storing the value. The switch was set
                    // by hand above, so it moves at once, before the camera answers.
                    false
                }
        }

        // The dialog preference delivers a WhiteBalanceAutoStrength object, not a string, so the
        // cast expects that type. Only its value goes to the camera, and the widget is updated
        // from WhiteBalanceAutoStrengthSuccess.
        findPreference<Preference?>(PreferenceKey.PRESET_WHITE_BALANCE_AUTO_STRENGTH)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val strength = newValue as WhiteBalanceAutoStrength
                    viewModel.sendWhiteBalanceAutoStrength(strength.value)
                    false
                }
        }

        // The delay is always sent. In preset mode with time shift supported and switched on, the
        // same delay also becomes the time shift value. For example, choosing 5 sends exposure
        // delay 5 and time shift 5, and choosing EXPOSURE_DELAY_OFF sends both as off and unchecks
        // the switch.
        findPreference<Preference?>(PreferenceKey.EXPOSURE_DELAY)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val delay = newValue as Int
                    viewModel.sendExposureDelay(delay)
                    // captureMode is the mode read in onCreatePreferences and kept by this
                    // listener, not a fresh repository read.
                    if (captureMode == CaptureMode.PRESET && ThetaObject.canUseTimeShift()) {
                        if (timeShift.isChecked) {
                            viewModel.sendTimeShift(delay)
                            // Turning the self-timer off also turns time shift off
                            if (delay == ExposureDelay.EXPOSURE_DELAY_OFF.value) {
                                timeShift.isChecked = false
                            }
                        }
                    }
                    false
                }
        }

        findPreference<Preference?>(PreferenceKey.AI_AUTO_THUMBNAIL)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val value = newValue as String
                    viewModel.sendAiAutoThumbnail(value)
                    false
                }
        }

        // The switch is set by hand before returning false, and its new state is mapped to
        // FaceDetect.ON or OFF for the camera.
        findPreference<SwitchPreferenceCompat?>(PreferenceKey.FACE_DETECT)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    thisApply.isChecked = newValue as Boolean
                    viewModel.sendFaceDetect(if (thisApply.isChecked) FaceDetect.ON else FaceDetect.OFF)
                    false
                }
        }

        // Unlike its neighbours, this calls setCompositeShootingTime. The widget and the
        // repository are updated from CompositeShootingTimeSuccess.
        findPreference<Preference?>(PreferenceKey.COMPOSITE_SHOOTING_TIME)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val time = newValue as Int
                    viewModel.setCompositeShootingTime(time)
                    false
                }
        }

        findPreference<Preference?>(PreferenceKey.COMPOSITE_SHOOTING_OUTPUT_INTERVAL)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val interval = newValue as Int
                    viewModel.sendCompositeShootingOutputInterval(interval)
                    false
                }
        }

        findPreference<Preference?>(PreferenceKey.VISIBILITY_REDUCTION)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val enabled = newValue as Boolean
                    viewModel.sendVisibilityReduction(enabled)
                    false
                }
        }

        findPreference<Preference?>(PreferenceKey.ISO_AUTO_HIGH_LIMIT)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val limit = newValue as Int
                    viewModel.sendIsoAutoHighLimit(limit)
                    false
                }
        }

        // The stored burst option is loaded, one field is changed and the whole option is sent, so
        // the other three fields go out with their stored values. The dialog string is parsed with
        // toFloat; for example, "0.7" becomes 0.7f, and a non-numeric string throws
        // NumberFormatException.
        findPreference<Preference?>(PreferenceKey.BURST_BRACKET_STEP)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val value = newValue as String
                    val burstOptions = sharedRepository.loadBurstOption()
                    burstOptions._burstBracketStep = value.toFloat()
                    viewModel.sendBurstOption(burstOptions)
                    false
                }
        }

        // Same read-modify-send pattern as the step listener, parsing the list string with toInt;
        // BurstOptionSuccess later writes all four widgets and the repository.
        findPreference<Preference?>(PreferenceKey.BURST_CAPTURE_NUM)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val value = newValue as String
                    val burstOptions = sharedRepository.loadBurstOption()
                    burstOptions._burstCaptureNum = value.toInt()
                    viewModel.sendBurstOption(burstOptions)
                    false
                }
        }

        findPreference<Preference?>(PreferenceKey.BURST_ORDER)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val value = newValue as String
                    val burstOptions = sharedRepository.loadBurstOption()
                    burstOptions._burstOrder = value.toInt()
                    viewModel.sendBurstOption(burstOptions)
                    false
                }
        }

        findPreference<Preference?>(PreferenceKey.BURST_ENABLE_ISO_CONTROL)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val value = newValue as String
                    val burstOptions = sharedRepository.loadBurstOption()
                    burstOptions._burstEnableIsoControl = value.toInt()
                    viewModel.sendBurstOption(burstOptions)
                    false
                }
        }

        // Unlike most listeners, this sets the list value itself before returning false, so the
        // new method shows at once, including on the paths below that only save it locally.
        findPreference<ListPreference?>(PreferenceKey.SHOOTING_METHOD)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val shooting = newValue as String
                    thisApply.value = shooting

                    // The image visibility pass is redone for the new method. In preset mode the
                    // preset pass must follow, because the image pass turns the image copies back
                    // on.
                    val shootingMethod = ShootingMethod.getFromValue(shooting)!!
                    setSettingsVisibilityImage(shootingMethod)
                    if (showPresetSettings) {
                        setSettingsVisibilityPreset(true)
                    }
                    // Switching to AE_BRACKET resends the stored burst option and swaps in the AE
                    // bracket file format entries. Any other method restores the regular entries.
                    if (shootingMethod == ShootingMethod.AE_BRACKET) {
                        val burstOptions = sharedRepository.loadBurstOption()
                        viewModel.sendBurstOption(burstOptions)
                        fileFormat.entries = ImageFileFormat.getFileFormatTypeEntriesAEBracket()

                        fileFormat.entryValues = ImageFileFormat.getFileFormatTypeEntryValuesAEBracket()
                        fileFormat.summary =
                            if (sharedRepository.getImageFileFormat() == ImageFileFormat.RAW_6720_3360) {
                                FileFormatType.AE_BRACKET_RAW.display
                            } else {
                                sharedRepository.getImageFileFormat().type.display
                            }
                        fileFormat.value =
                            sharedRepository.getImageFileFormat().type.value
                    } else {
                        fileFormat.entries =
                            ImageFileFormat.getFileFormatTypeEntries()
                        fileFormat.entryValues =
                            ImageFileFormat.getFileFormatTypeEntryValues()
                        fileFormat.summary =
                            sharedRepository.getImageFileFormat().type.display
                        fileFormat.value =
                            sharedRepository.getImageFileFormat().type.value
                    }

                    // Animation photo is saved locally only, with Function.NORMAL sent when
                    // supported. Then either the AnimationMessageDialog opens or ShootingActivity
                    // starts at once. The dialog's confirmation comes back as the
                    // animationShutterResult fragment result registered in onViewCreated.
                    if (shootingMethod == ShootingMethod.ANIMATION_PHOTO) {
                        if (ThetaObject.canUseFunction()) {
                            viewModel.sendFunction(Function.NORMAL)
                        }

                        sharedRepository.saveShootingMethod(shootingMethod)
                        if (sharedRepository.loadShowAnimationShutterDialog()) {
                            val d = AnimationMessageDialog.newInstance()
                            d.show(parentFragmentManager)
                        } else {
                            val intent = Intent(
                                requireContext(),
                                ShootingActivity::class.java
                            )
                            startActivity(intent)
                        }

                    } else {
                        if (ThetaObject.canUseShootingMethod()) {
                            // In My Setting mode, a different shooting method needs a change of function
                            if (ThetaObject.function == Function.MY_SETTING &&
                                shootingMethod.value != sharedRepository.loadMySetting()
                                    ?._shootingMethod
                            ) {
                                // Nothing is sent or saved on this path; the view model gets the
                                // method to change the function. The list already shows the new
                                // method from the assignment above.
                                viewModel.changeFunctionFromMySettingMode(shootingMethod)
                                return@OnPreferenceChangeListener false
                            }
                        }

                        // Models that accept the shooting method as a camera option get it sent.
                        // Other models keep it only in the repository.
                        if (ThetaObject.canUseAlwaysUseShootingMethod()) {
                            viewModel.sendShootingMethod(shootingMethod)
                        } else {
                            sharedRepository.saveShootingMethod(shootingMethod)
                        }

                    }
                    false
                }
        }

        findPreference<Preference?>(PreferenceKey.CAPTURE_INTERVAL)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val interval = newValue as Int
                    viewModel.sendCaptureInterval(interval)
                    false
                }
        }

        // The dialog delivers a TimeShiftObject. Both intervals are unwrapped with !!, so a null
        // interval throws here.
        findPreference<Preference?>(PreferenceKey.TIME_SHIFT_INTERVAL)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val timeShiftObject = newValue as TimeShiftObject
                    viewModel.sendTimeShift(
                        timeShiftObject.firstInterval!!,
                        timeShiftObject.secondInterval!!
                    )
                    false
                }
        }

        findPreference<Preference?>(PreferenceKey.CAPTURE_NUMBER)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val number = newValue as Int
                    viewModel.sendCaptureNumber(number)
                    false
                }
        }
        // Both camera switches are looked up with !!, so the XML must contain both keys or this
        // throws. Each one sets its own checked state and sends it through the same view model
        // call.
        val colorTemperatureCamera1 =
            findPreference<SwitchPreferenceCompat?>(PreferenceKey.CAMERA_1_COLOR_TEMPERATURE)
        colorTemperatureCamera1!!.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, newValue ->
                colorTemperatureCamera1.isChecked = newValue as Boolean
                viewModel.sendAvailableChangeColorTemperature(colorTemperatureCamera1.isChecked)
                false
            }
        val colorTemperatureCamera2 =
            findPreference<SwitchPreferenceCompat?>(PreferenceKey.CAMERA_2_COLOR_TEMPERATURE)
        colorTemperatureCamera2!!.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, newValue ->
                colorTemperatureCamera2.isChecked = newValue as Boolean
                viewModel.sendAvailableChangeColorTemperature(colorTemperatureCamera2.isChecked)
                false
            }

        // Only the type string is sent. Summary, value, image size and the stored format are all
        // updated from ImageFileFormatSuccess.
        findPreference<ListPreference?>(PreferenceKey.IMAGE_FILE_FORMAT)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val value = newValue as String

                    viewModel.sendImageFileFormat(value)
                    false
                }
        }
        // The chosen size string is turned into a full ImageFileFormat and serialised to JSON with
        // the Moshi adapter. getFileFormat(...)!! throws if the string matches no format.
        findPreference<ListPreference?>(PreferenceKey.IMAGE_SIZE)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val value = newValue as String
                    val adapter = moshiRepository.getFileFormatObjectAdapter()
                    val json = adapter.toJson(ImageFileFormat.getFileFormat(value)!!)
                    viewModel.sendImageSize(json)
                    false
                }
        }
        findPreference<ListPreference?>(PreferenceKey.BIRATE)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val value = newValue as String
                    viewModel.sendBitrate(value)
                    false
                }
        }
        // Returning true tells the framework the click was handled; false lets the default click
        // handling go on.
        findPreference<Preference?>(PreferenceKey.GET_MY_SETTING)?.let { thisApply ->
            thisApply.onPreferenceClickListener =
                Preference.OnPreferenceClickListener {
                    if (ThetaObject.canUseGetMySettingButton()) {
                        viewModel.prepareTransition(ConnectionType.MY_SETTING)
                        return@OnPreferenceClickListener true
                    }
                    false
                }
        }
        // Same handling as the preset strength listener, for the key of the image strength widget.
        findPreference<Preference?>(PreferenceKey.WHITE_BALANCE_AUTO_STRENGTH)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val strength = newValue as WhiteBalanceAutoStrength
                    viewModel.sendWhiteBalanceAutoStrength(strength.value)
                    false
                }
        }
    }

    /**
     * Each video handler casts newValue to the type its widget delivers (String for lists and
     * values, Int for delays and limits, Boolean for switches). Each returns false, so the widget
     * waits for the matching SetOptionsResult.
     */
    private fun handleMaxRecordableTimeChange(pref: Preference, newValue: Any?): Boolean {
        viewModel.sendMaxRecordableTime(newValue as String)
        return false
    }

    private fun handleGainChange(pref: Preference, newValue: Any?): Boolean {
        viewModel.sendGain(newValue as String)
        return false
    }

    private fun handleGainExternalChange(pref: Preference, newValue: Any?): Boolean {
        viewModel.sendGainExternal(newValue as String)
        return false
    }

    /**
     * The video self-timer. The widget is written back from ExposureDelaySuccess while the stored
     * capture mode is VIDEO.
     */
    private fun handleExposureDelayChange(pref: Preference, newValue: Any?): Boolean {
        viewModel.sendExposureDelay(newValue as Int)
        return false
    }

    private fun handleVideoStitchingChange(pref: Preference, newValue: Any?): Boolean {
        viewModel.sendVideoStitching(newValue as Boolean)
        return false
    }

    private fun handleVideoTopBottomChange(pref: Preference, newValue: Any?): Boolean {
        viewModel.sendVideoTopBottom(newValue as Boolean)
        return false
    }

    private fun handleIsoAutoHighLimitChange(pref: Preference, newValue: Any?): Boolean {
        viewModel.sendIsoAutoHighLimit(newValue as Int)
        return false
    }

    /**
     * The result is applied to videoColorTemperature by the ColorTemperatureSuccess branch when
     * the stored mode is VIDEO.
     */
    private fun handleAvailableChangeColorTemperatureChange(pref: Preference, newValue: Any?): Boolean {
        viewModel.sendAvailableChangeColorTemperature(newValue as Boolean)
        return false
    }

    /**
     * newValue is a display text from the list, since entries and entry values are the same list.
     */
    private fun handleVideoFileFormatChange(pref: Preference, newValue: Any?): Boolean {
        viewModel.sendVideoFileFormat(newValue as String)
        return false
    }

    /**
     * Returns true only when the model offers the My Setting button, after which the view model
     * prepares the transition; otherwise the click is left unhandled.
     */
    private fun handleMySettingClick(it: Preference): Boolean {
        var handled = false
        if (ThetaObject.canUseGetMySettingButton()) {
            viewModel.prepareTransition(ConnectionType.MY_SETTING)
            handled = true
        }
        return handled
    }

    private fun handleWhiteBalanceAutoStrengthChange(pref: Preference, newValue: Any?): Boolean {
        viewModel.sendWhiteBalanceAutoStrength((newValue as WhiteBalanceAutoStrength).value)
        return false
    }

    /**
     * The dialog delivers a whole WaterHousingObject, which is sent unchanged and written back
     * from WaterHousingSuccess.
     */
    private fun handleWaterHousingChange(pref: Preference, newValue: Any?): Boolean {
        viewModel.sendWaterHousing((newValue as WaterHousingObject))
        return false
    }

    /**
     * The list value is a string form of the volume; ShutterVolumeSuccess writes the confirmed
     * value back with toString.
     */
    private fun handleShutterVolumeChange(pref: Preference, newValue: Any?): Boolean {
        viewModel.sendShutterVolume(newValue as String)
        return false
    }

    /**
     * Runs after onCreatePreferences, so every widget is bound before these observers can fire.
     * They are tied to viewLifecycleOwner, so they stop when the view is destroyed and are added
     * again if it is recreated.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (requireActivity() as SettingsActivity).supportActionBar?.title =
            getString(R.string.text_title_activity_settings)

        // Any event here shows the My Setting deletion toast and closes the settings activity.
        viewModel.changeCaptureModeLiveData.observe(viewLifecycleOwner) {
            onDeleteMySettingEvent(
                it
            )
        }

        // Every option result is routed to handleSetOptionsResult, which updates the matching
        // widget.
        viewModel.setOptionsLiveData.observe(viewLifecycleOwner) { handleSetOptionsResult(it) }

        viewModel.errorStoreFullLiveData.observe(
            viewLifecycleOwner,
            EventObserver {
                toastRepository.showStoreFullShooting()
            }
        )

        viewModel.errorDeviceBusyLiveData.observe(
            viewLifecycleOwner,
            EventObserver { toastRepository.showDeviceBusy() }
        )

        // Answer to the getMicroPhone call made from onDisplayPreferenceDialog. changed compares
        // against the stored microphone before the new one is saved, so a microphone switched on
        // the camera since the last visit leads to the reload dialog instead of the gain dialog.
        // AUTO defers to getCurrentMicroPhone, whose answer comes through
        // currentMicrophoneLiveData.
        viewModel.microphoneLiveData.observe(
            viewLifecycleOwner,
            EventObserver<String> { it ->
                it.let {
                    val microphone = Microphone.getFromValue(it)

                    var changed = sharedRepository.loadMicroPhone() != microphone
                    when (microphone) {
                        Microphone.AUTO -> {
                            viewModel.getCurrentMicroPhone()
                        }

                        Microphone.INTERNAL -> {
                            postProcessClickGain(changed, gain)
                        }

                        Microphone.EXTERNAL -> {
                            postProcessClickGain(changed, gainExternal)
                        }

                        else -> {}
                    }
                    // Saved after the comparison above; saving first would make changed always
                    // false.
                    sharedRepository.saveMicroPhone(microphone)
                }
            }
        )

        // Answer to getCurrentMicroPhone for the AUTO microphone. The shared ThetaObject value is
        // updated only when it differs, and the dialog opens for whichever gain widget is visible
        // now.
        viewModel.currentMicrophoneLiveData.observe(
            viewLifecycleOwner,
            EventObserver<String> { it ->
                val changed = ThetaObject.currentMicroPhone != it
                if (changed) {
                    ThetaObject.currentMicroPhone = it
                }

                val preference = if (gain.isVisible) {
                    gain
                } else {
                    gainExternal
                }

                postProcessClickGain(changed, preference)
            }
        )

        // Answer to getBatteryInsert from the first click on the video file format list. After any
        // rebuild the flag is cleared and showDialog reopens the list through
        // onDisplayPreferenceDialog, whose second pass shows it and sets both flags back to true.
        viewModel.batteryInsertLiveData.observe(
            viewLifecycleOwner,
            EventObserver<Boolean> { it ->
                it.let {
                    // Rebuild the video file format choices when the battery state has changed
                    val changed = ThetaObject.prevBatteryInsert != it
                    if (changed) {
                        ThetaObject.batteryInsert = it
                        ThetaObject.prevBatteryInsert = it
                        videoFileFormat.entries = VideoFileFormat.getDisplays().toTypedArray()
                        videoFileFormat.entryValues = VideoFileFormat.getDisplays().toTypedArray()
                    }
                    isNeedGetBatteryInsert = false
                    preferenceManager.showDialog(videoFileFormat)
                }
            }
        )

        // Filled after ImageFileFormatSuccess triggers getIsoAutoHighLimit on models with the 11K
        // size; the value goes into the image widget only.
        viewModel.isoAutoHighLimitLiveData.observe(
            viewLifecycleOwner,
            EventObserver<Int> { it ->
                it.let {
                    imageIsoAutoHighLimit.save(it)
                }
            }
        )

        // Confirmation from AnimationMessageDialog. It saves the method again and opens the
        // shooting screen, the same outcome as when the dialog is not shown.
        setFragmentResultListener("animationShutterResult") { _, _ ->
            sharedRepository.saveShootingMethod(ShootingMethod.ANIMATION_PHOTO)
            val intentShot = Intent(requireContext(), ShootingActivity::class.java)
            startActivity(intentShot)
        }

        // Positive answer of the reload MessageDialog that postProcessClickGain shows with request
        // code 0. Rerunning the video visibility pass picks the gain widget for the microphone
        // just saved.
        setFragmentResultListener("messagePositiveKey") { _, bundle ->
            when (bundle.getInt("requestCodeKey")) {
                0 -> {
                    setSettingsVisibilityVideo()
                }
            }
        }

        // Reflect the shooting method stored in My Setting
        if (ThetaObject.canUseGetMySettingButton()) {
            // Applies only outside video mode, with the camera in MY_SETTING function and a stored
            // My Setting. The list and the image visibility follow that method, replacing what
            // onCreatePreferences chose; preset visibility is not reapplied here.
            if (sharedRepository.loadCaptureMode() != CaptureMode.VIDEO && ThetaObject.function == Function.MY_SETTING &&
                sharedRepository.loadMySetting() != null
            ) {
                val mySetting = sharedRepository.loadMySetting()!!
                val shootingMethodSetting = ShootingMethod.getFromValue(mySetting._shootingMethod)!!
                shootingMethod.setValueIndex(shootingMethod.findIndexOfValue(shootingMethodSetting.value))
                setSettingsVisibilityImage(shootingMethodSetting)
            }
        }
    }

    /**
     * The event's content is not read; any event shows the toast and finishes the host activity.
     */
    private fun onDeleteMySettingEvent(event: Event<*>) {
        toastRepository.showDeleteMySetting()
        requireActivity().finish()
    }

    /**
     * Called when a dialog preference is clicked and when preferenceManager.showDialog runs.
     * Custom dialog preferences get their own dialog fragment with this fragment as target, which
     * AndroidX preference dialogs use to find their preference by key. All dialogs share TAG, and
     * anything unmatched falls to the default handling.
     */
    override fun onDisplayPreferenceDialog(preference: Preference) {
        when (preference) {
            is IsoAutoHighLimitDialogPreference -> {
                // Image modes pass true plus whether the current image format is 11K. Video passes
                // false for both, so the dialog can offer a range suited to the mode.
                val fragment: IsoAutoHighLimitPreferenceDialogFragment =
                    when (sharedRepository.loadCaptureMode()) {
                        CaptureMode.IMAGE, CaptureMode.INTERVAL, CaptureMode.PRESET -> {
                            IsoAutoHighLimitPreferenceDialogFragment.newInstance(
                                preference.getKey(),
                                true,
                                ImageFileFormat.is11KImage(sharedRepository.getImageFileFormat())
                            )
                        }

                        CaptureMode.VIDEO -> {
                            IsoAutoHighLimitPreferenceDialogFragment.newInstance(
                                preference.getKey(),
                                false,
                                false
                            )
                        }
                    }
                fragment.setTargetFragment(this, 0)
                fragment.show(parentFragmentManager, TAG)
            }

            is CaptureIntervalDialogPreference -> {
                // The dialog gets the minimum interval from the view model, the same minimum that
                // ImageFileFormatSuccess uses to raise a stored interval.
                val fragment = CaptureIntervalPreferenceDialogFragment.newInstance(
                    preference.getKey(),
                    viewModel.calculateMinimumSeconds()
                )
                fragment.setTargetFragment(this, 0)
                fragment.show(parentFragmentManager, TAG)
            }

            is CaptureNumberDialogPreference -> {
                val fragment = CaptureNumberPreferenceDialogFragment.newInstance(preference.getKey())
                fragment.setTargetFragment(this, 0)
                fragment.show(parentFragmentManager, TAG)
            }

            is CompositeShootingTimeDialogPreference -> {
                val fragment =
                    CompositeShootingTimePreferenceDialogFragment.newInstance(preference.getKey())
                fragment.setTargetFragment(this, 0)
                fragment.show(parentFragmentManager, TAG)
            }

            is CompositeShootingOutputIntervalDialogPreference -> {
                val fragment = CompositeShootingOutputIntervalPreferenceDialogFragment
                    .newInstance(preference.getKey())
                fragment.setTargetFragment(this, 0)
                fragment.show(parentFragmentManager, TAG)
            }

            is ExposureDelayDialogPreference -> {
                val fragment = ExposureDelayPreferenceDialogFragment.newInstance(preference.getKey())
                fragment.setTargetFragment(this, 0)
                fragment.show(parentFragmentManager, TAG)
            }

            is ListPreference -> {
                // First pass for the gain list (when external gain exists) or the video format
                // list (when the battery can be removed): the state is only requested, and the
                // LiveData observer calls showDialog again with the flag cleared.
                if (preference == gain && isNeedGetMicrophone && ThetaObject.canUseGainExternal()) {
                    viewModel.getMicroPhone()
                } else if (preference == videoFileFormat && isNeedGetBatteryInsert && ThetaObject.canUseRemoveBattery()) {
                    viewModel.getBatteryInsert()
                } else {
                    val fragment = ListPreferenceDialogFragmentCompat.newInstance(
                        preference.getKey()
                    )
                    fragment.setTargetFragment(this, 0)
                    fragment.show(parentFragmentManager, TAG)
                    // Both flags reset once a list dialog is shown, so the next gain or format
                    // click queries the camera again.
                    isNeedGetMicrophone = true
                    isNeedGetBatteryInsert = true
                }
            }

            is MaxRecordableTimeDialogPreference -> {
                val fragment =
                    MaxRecordableTimePreferenceDialogFragment.newInstance(preference.getKey())
                fragment.setTargetFragment(this, 0)
                fragment.show(parentFragmentManager, TAG)
            }

            is BurstBracketStepDialogPreference -> {
                val fragment =
                    BurstBracketStepPreferenceDialogFragment.newInstance(preference.getKey())
                fragment.setTargetFragment(this, 0)
                fragment.show(parentFragmentManager, TAG)
            }

            is TimeShiftIntervalDialogPreference -> {
                // The dialog gets the stored time shift settings as its starting values.
                val fragment = TimeShiftIntervalPreferenceDialogFragment.newInstance(
                    preference.getKey(),
                    sharedRepository.loadTimeShift(),
                )
                fragment.setTargetFragment(this, 0)
                fragment.show(parentFragmentManager, TAG)
            }

            is GainExternalDialogPreference -> {
                // Unlike the gain list, this queries the microphone without checking
                // canUseGainExternal, since the widget is shown only where external gain applies.
                if (isNeedGetMicrophone) {
                    viewModel.getMicroPhone()
                } else {
                    val fragment = GainExternalPreferenceDialogFragment.newInstance(
                        preference.getKey(),
                    )
                    fragment.setTargetFragment(this, 0)
                    fragment.show(parentFragmentManager, TAG)
                    isNeedGetMicrophone = true
                }
            }

            is WaterHousingDialogPreference -> {
                val fragment = WaterHousingPreferenceDialogFragment.newInstance(
                    preference.getKey(),
                    sharedRepository.loadWaterHousing(),
                )
                fragment.setTargetFragment(this, 0)
                fragment.show(parentFragmentManager, TAG)
            }

            is WhiteBalanceAutoStrengthDialogPreference -> {
                val fragment = WhiteBalanceAutoStrengthPreferenceDialogFragment.newInstance(
                    preference.getKey(),
                    sharedRepository.loadWhiteBalanceAutoStrength(),
                )
                fragment.setTargetFragment(this, 0)
                fragment.show(parentFragmentManager, TAG)
            }

            else -> {
                super.onDisplayPreferenceDialog(preference)
            }
        }
    }

    // Sets which still-image preferences are shown, enabled and checked for the given shooting method.
    private fun setSettingsVisibilityImage(shootingMethod: ShootingMethod) {
        // Both video categories are hidden with !!, so their keys must exist in the XML. The
        // method then sets widgets common to all methods before the per-method branch.
        findPreference<PreferenceCategory>(getString(R.string.preference_video_category_key))!!.isVisible =
            false
        findPreference<PreferenceCategory>(getString(R.string.preference_video_category_standard_key))!!.isVisible =
            false
        // Hidden for TIME_SHIFT; the ANIMATION_PHOTO branch hides it again below.
        imageExposureDelay.isVisible =
            ThetaObject.canUseSelfTimerOnImage() && shootingMethod != ShootingMethod.TIME_SHIFT
        aiAutoThumbnail.isVisible = ThetaObject.canUseAiAutoThumbnail()
        faceDetect.isVisible = ThetaObject.canUseFaceDetect()
        imageSize.isVisible = ThetaObject.canUseChangeStillImageSize()
        imageSizeEnable.isVisible = !ThetaObject.canUseChangeStillImageSize()
        waterHousing.isVisible = ThetaObject.canUseWaterHousing()
        fileFormat.isVisible = ThetaObject.isZ1()
        visibilityReduction.isVisible =
            ThetaObject.canUseVisibilityReduction() && !ThetaObject.isConnectedOnlyBle()
        remainingVideoTime.isVisible = false
        imageWhiteBalanceAutoStrength.isVisible = ThetaObject.canUseWhiteBalanceAutoStrength()
        // Reset from the stored white balance on each call. BRACKET forces it on and
        // ANIMATION_PHOTO forces it off below.
        imageColorTemperature.isChecked =
            sharedRepository.loadWhiteBalance() == WhiteBalance.COLOR_TEMPERATURE
        // Each branch sets the burst, interval, composite, time lapse, zenith and time shift
        // widgets. A property a branch does not assign keeps its earlier value; for example,
        // imageColorTemperature visibility is assigned only in NORMAL, INTERVAL and the
        // unsupported ANIMATION_PHOTO case.
        when (shootingMethod) {
            ShootingMethod.NORMAL -> {
                // Post time lapse is hidden and unchecked over a BLE-only link; otherwise it shows
                // the stored flag.
                if (ThetaObject.isConnectedOnlyBle()) {
                    timeLapsePost.isVisible = false
                    timeLapsePost.isChecked = false
                } else {
                    timeLapsePost.isVisible = true
                    timeLapsePost.isChecked = sharedRepository.loadTimeLapsePost()
                }

                burstBracketStep.isVisible = false
                burstEnableIsoControl.isVisible = false
                burstCaptureNum.isVisible = false
                burstBracketOrder.isVisible = false
                captureInterval.isVisible = false
                captureNumber.isVisible = false
                compositeShootingTime.isVisible = false
                compositeShootingOutputInterval.isVisible = false
                imageColorTemperature.isEnabled = true
                imageColorTemperature.isVisible = ThetaObject.canUseColorTemperatureOnImage()
                intervalZenith.isVisible = false
                timeShiftInterval.isVisible = false
                imageIsoAutoHighLimit.isVisible = ThetaObject.canUseIsoAutoHighLimit()
                // NORMAL hides My Setting for BLE-only links and V1 models and enables it by
                // canUseMySetting. The other methods use canUseMySettingChanged.
                if (ThetaObject.isConnectedOnlyBle() || ThetaObject.isV1()) {
                    imageMySetting.isVisible = false
                } else {
                    imageMySetting.isVisible = true
                    imageMySetting.isEnabled = ThetaObject.canUseMySetting()
                }
            }

            ShootingMethod.INTERVAL -> {
                burstBracketStep.isVisible = false
                burstEnableIsoControl.isVisible = false
                burstCaptureNum.isVisible = false
                burstBracketOrder.isVisible = false
                captureInterval.isVisible = true
                captureNumber.isVisible = true
                timeLapsePost.isVisible = false
                compositeShootingTime.isVisible = false
                compositeShootingOutputInterval.isVisible = false
                // Re-enables the switch because BRACKET and ANIMATION_PHOTO leave it disabled, and
                // the same preference object is reused when the method changes. NORMAL resets
                // isEnabled in the same way.
                imageColorTemperature.isEnabled = true
                imageColorTemperature.isVisible = ThetaObject.canUseColorTemperatureOnImage()
                intervalZenith.isVisible = ThetaObject.canUseIntervalZenith()
                timeShiftInterval.isVisible = false
                imageIsoAutoHighLimit.isVisible = ThetaObject.canUseIsoAutoHighLimit()
                if (ThetaObject.isConnectedOnlyBle() || ThetaObject.isV1()) {
                    imageMySetting.isVisible = false
                } else {
                    imageMySetting.isVisible = true
                    imageMySetting.isEnabled = ThetaObject.canUseMySettingChanged()
                }
            }

            ShootingMethod.COMPOSITE -> {
                burstBracketStep.isVisible = false
                burstEnableIsoControl.isVisible = false
                burstCaptureNum.isVisible = false
                burstBracketOrder.isVisible = false
                captureInterval.isVisible = false
                captureNumber.isVisible = false
                timeLapsePost.isVisible = false
                compositeShootingTime.isVisible = true
                compositeShootingOutputInterval.isVisible = true
                imageColorTemperature.isEnabled = true
                intervalZenith.isVisible = false
                timeShiftInterval.isVisible = false
                imageIsoAutoHighLimit.isVisible = ThetaObject.canUseIsoAutoHighLimit()
                if (ThetaObject.isConnectedOnlyBle()) {
                    imageMySetting.isVisible = false
                } else {
                    imageMySetting.isVisible = true
                    imageMySetting.isEnabled = ThetaObject.canUseMySettingChanged()
                }
            }

            // Bracket turns color temperature on and locks it, and hides the ISO high limit.
            ShootingMethod.BRACKET -> {
                burstBracketStep.isVisible = false
                burstEnableIsoControl.isVisible = false
                burstCaptureNum.isVisible = false
                burstBracketOrder.isVisible = false
                captureInterval.isVisible = false
                captureNumber.isVisible = false
                timeLapsePost.isVisible = false
                compositeShootingTime.isVisible = false
                compositeShootingOutputInterval.isVisible = false
                imageIsoAutoHighLimit.isVisible = false
                imageColorTemperature.isChecked = true
                imageColorTemperature.isEnabled = false
                intervalZenith.isVisible = false
                timeShiftInterval.isVisible = false
                if (ThetaObject.isConnectedOnlyBle()) {
                    imageMySetting.isVisible = false
                } else {
                    imageMySetting.isVisible = true
                    imageMySetting.isEnabled = ThetaObject.canUseMySettingChanged()
                }
            }

            ShootingMethod.ANIMATION_PHOTO -> {
                burstBracketStep.isVisible = false
                burstEnableIsoControl.isVisible = false
                burstCaptureNum.isVisible = false
                burstBracketOrder.isVisible = false
                imageExposureDelay.isVisible = false
                captureInterval.isVisible = false
                captureNumber.isVisible = false
                timeLapsePost.isVisible = false
                compositeShootingTime.isVisible = false
                compositeShootingOutputInterval.isVisible = false
                imageIsoAutoHighLimit.isVisible = ThetaObject.canUseIsoAutoHighLimit()

                // Where the model supports it, the switch stays visible but is turned off and
                // locked. Otherwise it is hidden.
                if (ThetaObject.canUseColorTemperatureOnImage()) {
                    imageColorTemperature.isChecked = false
                    imageColorTemperature.isEnabled = false
                } else {
                    imageColorTemperature.isVisible = false
                }
                intervalZenith.isVisible = false
                timeShiftInterval.isVisible = false
                if (ThetaObject.isConnectedOnlyBle() || ThetaObject.isV1()) {
                    imageMySetting.isVisible = false
                } else {
                    imageMySetting.isVisible = true
                    imageMySetting.isEnabled = ThetaObject.canUseMySettingChanged()
                }
            }

            ShootingMethod.CONTINUOUS -> {
                burstBracketStep.isVisible = false
                burstEnableIsoControl.isVisible = false
                burstCaptureNum.isVisible = false
                burstBracketOrder.isVisible = false
                timeLapsePost.isVisible = false
                captureInterval.isVisible = false
                captureNumber.isVisible = false
                compositeShootingTime.isVisible = false
                compositeShootingOutputInterval.isVisible = false
                imageIsoAutoHighLimit.isVisible = ThetaObject.canUseIsoAutoHighLimit()
                imageColorTemperature.isEnabled = true
                intervalZenith.isVisible = false
                timeShiftInterval.isVisible = false
                if (ThetaObject.isConnectedOnlyBle()) {
                    imageMySetting.isVisible = false
                } else {
                    imageMySetting.isVisible = true
                    imageMySetting.isEnabled = ThetaObject.canUseMySettingChanged()
                }
            }

            // AE bracket is the only method that shows the four burst widgets.
            ShootingMethod.AE_BRACKET -> {
                burstBracketStep.isVisible = true
                burstEnableIsoControl.isVisible = true
                burstCaptureNum.isVisible = true
                burstBracketOrder.isVisible = true
                timeLapsePost.isVisible = false
                captureInterval.isVisible = false
                captureNumber.isVisible = false
                compositeShootingTime.isVisible = false
                compositeShootingOutputInterval.isVisible = false
                imageIsoAutoHighLimit.isVisible = ThetaObject.canUseIsoAutoHighLimit()
                imageColorTemperature.isEnabled = true
                intervalZenith.isVisible = false
                timeShiftInterval.isVisible = false
                if (ThetaObject.isConnectedOnlyBle()) {
                    imageMySetting.isVisible = false
                } else {
                    imageMySetting.isVisible = true
                    imageMySetting.isEnabled = ThetaObject.canUseMySettingChanged()
                }
            }

            // Time shift shows both post time lapse and the time shift interval, while the
            // exposure delay was already hidden above.
            ShootingMethod.TIME_SHIFT -> {
                burstBracketStep.isVisible = false
                burstEnableIsoControl.isVisible = false
                burstCaptureNum.isVisible = false
                burstBracketOrder.isVisible = false
                timeLapsePost.isVisible = true
                captureInterval.isVisible = false
                captureNumber.isVisible = false
                compositeShootingTime.isVisible = false
                compositeShootingOutputInterval.isVisible = false
                imageIsoAutoHighLimit.isVisible = ThetaObject.canUseIsoAutoHighLimit()
                imageColorTemperature.isEnabled = true
                intervalZenith.isVisible = false
                timeShiftInterval.isVisible = true
                if (ThetaObject.isConnectedOnlyBle()) {
                    imageMySetting.isVisible = false
                } else {
                    imageMySetting.isVisible = true
                    imageMySetting.isEnabled = ThetaObject.canUseMySettingChanged()
                }
            }

            else -> Unit
        }
    }

    /**
     * Must run after setSettingsVisibilityImage, since it hides image copies that pass may have
     * shown. Outside preset mode only the preset widgets are hidden, and the image copies are left
     * as they were.
     */
    private fun setSettingsVisibilityPreset(isPreset: Boolean) {
        if (isPreset) {
            // Time shift is hidden when the stored method is ANIMATION_PHOTO; the repository is
            // read, not the list value.
            timeShift.isVisible =
                ThetaObject.canUseTimeShift() && sharedRepository.loadShootingMethod() != ShootingMethod.ANIMATION_PHOTO

            imageColorTemperature.isVisible = false
            presetColorTemperature.isVisible = true
            // The preset color temperature switch is shown in every preset and can be toggled only
            // on SC2B models.
            presetColorTemperature.isEnabled = ThetaObject.isSC2B()

            imageIsoAutoHighLimit.isVisible = false
            presetIsoAutoHighLimit.isVisible = true
            // The preset ISO high limit is shown for reading only and cannot be edited.
            presetIsoAutoHighLimit.isEnabled = false

            imageMySetting.isVisible = false

            imageWhiteBalanceAutoStrength.isVisible = false
            presetWhiteBalanceAutoStrength.isVisible = ThetaObject.canUseWhiteBalanceAutoStrength()
        } else {
            timeShift.isVisible = false
            presetColorTemperature.isVisible = false
            presetIsoAutoHighLimit.isVisible = false
            presetWhiteBalanceAutoStrength.isVisible = false
        }
    }

    /**
     * Hides both image categories with a cast to PreferenceCategory, which throws if a key is
     * missing or names another type. The gain choice below depends on the stored microphone.
     */
    private fun setSettingsVisibilityVideo() {
        (findPreference<Preference>(getString(R.string.preference_image_category_key)) as PreferenceCategory).isVisible =
            false
        (findPreference<Preference>(getString(R.string.preference_image_category_standard_key)) as PreferenceCategory).isVisible =
            false

        codec.isVisible = ThetaObject.canUseCodec()
        bitrate.isVisible = ThetaObject.canUseBitrate()
        maxRecordableTime.isVisible = ThetaObject.canUseMaxRecordableTime()
        waterHousing.isVisible = ThetaObject.canUseWaterHousing()

        remainingPictures.isVisible = false

        videoWhiteBalanceAutoStrength.isVisible = ThetaObject.canUseWhiteBalanceAutoStrength()

        // For AUTO the live microphone decides. For example, currentMicroPhone equal to the
        // EXTERNAL value shows gainExternal and hides gain; any other value shows gain when
        // supported.
        if (ThetaObject.canUseGainExternal()) {
            when (sharedRepository.loadMicroPhone()) {
                Microphone.AUTO -> {
                    if (ThetaObject.currentMicroPhone == Microphone.EXTERNAL.value) {
                        gain.isVisible = false
                        gainExternal.isVisible = true
                    } else {
                        gain.isVisible = ThetaObject.canUseGain()
                        gainExternal.isVisible = false
                    }
                }

                Microphone.INTERNAL -> {
                    gain.isVisible = ThetaObject.canUseGain()
                    gainExternal.isVisible = false
                }

                Microphone.EXTERNAL -> {
                    gain.isVisible = false
                    gainExternal.isVisible = true
                }
            }
        } else {
            gain.isVisible = ThetaObject.canUseGain()
            gainExternal.isVisible = false
        }

        videoExposureDelay.isVisible = ThetaObject.canUseSelfTimerOnVideo()

        // My Setting in video mode needs support, a link that is not BLE-only and a connection
        // other than OSC1.
        videoMySetting.isVisible =
            ThetaObject.canUseMySetting() && !ThetaObject.isConnectedOnlyBle() && !ThetaObject.isConnectedOSC1()

        videoStitching.isVisible = ThetaObject.canUseVideoStitching()
        videoTopBottom.isVisible = ThetaObject.canUseVideoTopBottom()

        videoIsoAutoHighLimit.isVisible = ThetaObject.canUseIsoAutoHighLimit()

        videoColorTemperature.isVisible = ThetaObject.canUseColorTemperatureOnVideo()
    }

    /**
     * Each step uses !!, so a missing stored video format, an unknown format or a format without a
     * codec throws here.
     */
    private fun getCodec(): String {
        val fileFormatObject = sharedRepository.loadFileFormatObject(CaptureMode.VIDEO)
        val fileFormat = VideoFileFormat.getFromValue(fileFormatObject!!)
        return fileFormat!!._codec!!.display
    }

    /**
     * Same h:mm:ss split as in onCreatePreferences; for example, 59 seconds gives 0:00:59.
     */
    private fun makeRemainingVideoTime(remaining: Int) {
        val hour = remaining / 3600
        val minute = remaining % 3600 / 60
        val second = remaining % 60
        val timeText = "%d:%02d:%02d".format(hour, minute, second)
        remainingVideoTime.summary = timeText
    }

    /**
     * Last step of the two-pass gain flow. A changed microphone shows the reload dialog with
     * request code 0, answered by the messagePositiveKey listener. An unchanged one clears
     * isNeedGetMicrophone so the reopened dialog skips the query.
     */
    private fun postProcessClickGain(
        isNeedUpdateDisplay: Boolean,
        preference: Preference,
    ) {
        if (isNeedUpdateDisplay) {
            MessageDialog.newInstance(getString(R.string.dialog_reload), 0, false).show(
                parentFragmentManager,
            )
        } else {
            isNeedGetMicrophone = false
            preferenceManager.showDialog(preference)
        }
    }

    /**
     * TAG is the tag given to every dialog fragment shown from this screen.
     */
    companion object {
        private val TAG = "SettingShootingFragment"

        private const val CODE_CONFIRM_RELOAD = 0

        private const val USE_LATEST_EXPOSURE_DELAY_TIME = -1

        /**
         * Creates the fragment with its injected constructor; Hilt fills its fields when it
         * attaches.
         */
        fun newInstance() = SettingShootingFragment()

        /**
         * Handle the result of setting an option
         *
         * @param setOptionsResult [SetOptionsResult]
         */
        private fun SettingShootingFragment.handleSetOptionsResult(setOptionsResult: SetOptionsResult) {
            // Declared in the companion as an extension, which can reach the fragment's private
            // widgets. Exactly one branch matches a result. Results that depend on mode pick the
            // widget from the capture mode stored now, not from the mode read in
            // onCreatePreferences.
            if (setOptionsResult is SetOptionsResult.ExposureDelaySuccess) {
                // Interval and preset modes share the image self-timer widget. Only the widget is
                // updated here, not the repository.
                when (sharedRepository.loadCaptureMode()) {
                    CaptureMode.IMAGE -> imageExposureDelay.save(setOptionsResult.exposureDelay.value)
                    CaptureMode.VIDEO -> videoExposureDelay.save(setOptionsResult.exposureDelay.value)
                    CaptureMode.INTERVAL -> imageExposureDelay.save(setOptionsResult.exposureDelay.value)
                    CaptureMode.PRESET -> imageExposureDelay.save(setOptionsResult.exposureDelay.value)
                    else -> {}
                }
            } else if (setOptionsResult is SetOptionsResult.ShutterVolumeSuccess) {
                shutterVolume.value = setOptionsResult.shutterVolume.value.toString()
            } else if (setOptionsResult is SetOptionsResult.CaptureNumberSuccess) {
                // Here both the widget and the repository take the confirmed value, so later reads
                // of the repository see it.
                captureNumber.save(setOptionsResult.captureNumber)
                sharedRepository.saveCaptureNumber(setOptionsResult.captureNumber)
            } else if (setOptionsResult is SetOptionsResult.CompositeShootingTimeSuccess) {
                compositeShootingTime.save(setOptionsResult.compositeShootingTime)
                sharedRepository.saveCompositeShootingTime(setOptionsResult.compositeShootingTime)
            } else if (setOptionsResult is SetOptionsResult.CompositeShootingOutputIntervalSuccess) {
                compositeShootingOutputInterval.save(setOptionsResult.compositeShootingOutputInterval)
                sharedRepository.saveCompositeShootingOutputInterval(setOptionsResult.compositeShootingOutputInterval)
            } else if (setOptionsResult is SetOptionsResult.IsoAutoHighLimitSuccess) {
                when (sharedRepository.loadCaptureMode()) {
                    CaptureMode.IMAGE -> imageIsoAutoHighLimit.save(setOptionsResult.isoAutoHighLimit)
                    CaptureMode.VIDEO -> videoIsoAutoHighLimit.save(setOptionsResult.isoAutoHighLimit)
                    CaptureMode.INTERVAL -> imageIsoAutoHighLimit.save(setOptionsResult.isoAutoHighLimit)
                    CaptureMode.PRESET -> imageIsoAutoHighLimit.save(setOptionsResult.isoAutoHighLimit)
                    else -> {}
                }
            } else if (setOptionsResult is SetOptionsResult.CaptureIntervalSuccess) {
                captureInterval.save(setOptionsResult.captureInterval)
                sharedRepository.saveCaptureInterval(setOptionsResult.captureInterval)
            } else if (setOptionsResult is SetOptionsResult.RemainingPicturesSuccess) {
                remainingPictures.summary = getString(R.string.text_summary_remaining_pictures, setOptionsResult.remainingPictures)
            } else if (setOptionsResult is SetOptionsResult.ColorTemperatureSuccess) {
                // Preset mode maps to the preset switch, while image and interval share the image
                // switch.
                val currentCaptureMode = sharedRepository.loadCaptureMode()
                when (currentCaptureMode) {
                    CaptureMode.IMAGE -> imageColorTemperature.isChecked = setOptionsResult.colorTemperature
                    CaptureMode.VIDEO -> videoColorTemperature.isChecked = setOptionsResult.colorTemperature
                    CaptureMode.INTERVAL -> imageColorTemperature.isChecked = setOptionsResult.colorTemperature
                    CaptureMode.PRESET -> presetColorTemperature.isChecked = setOptionsResult.colorTemperature
                    else -> {}
                }
            } else if (setOptionsResult is SetOptionsResult.ImageFileFormatSuccess) {
                // Repeats the AE bracket RAW summary rule used in onCreatePreferences and the
                // shooting method listener, then updates the size widgets from the same format.
                if (sharedRepository.loadShootingMethod() == ShootingMethod.AE_BRACKET &&
                    setOptionsResult.imageFileFormat == ImageFileFormat.RAW_6720_3360
                ) {
                    fileFormat.summary = FileFormatType.AE_BRACKET_RAW.display
                } else {
                    fileFormat.summary = setOptionsResult.imageFileFormat.type.display
                }
                fileFormat.value = setOptionsResult.imageFileFormat.type.value
                imageSize.summary = setOptionsResult.imageFileFormat.getSize()
                imageSize.value = setOptionsResult.imageFileFormat.getSize()
                sharedRepository.saveFileFormatObject(ImageFileFormat.getFileFormat(setOptionsResult.imageFileFormat))

                // minimum captureInterval is changed
                val captureInterval = sharedRepository.loadCaptureInterval()
                // The local captureInterval hides the field, hence this.captureInterval below. A
                // new format can raise the minimum; for example, a stored 4 with a minimum of 6
                // sets the widget to 6. The check uses less-or-equal, so an equal value is saved
                // again. The repository is not changed here.
                val minimumSeconds = viewModel.calculateMinimumSeconds()
                if (captureInterval <= minimumSeconds) {
                    this.captureInterval.save(minimumSeconds)
                }

                // Refresh the ISO auto high limit on models supporting the 11K image size
                if (ThetaObject.canUse11kImageSize()) {
                    // The answer arrives in isoAutoHighLimitLiveData and is saved into the image
                    // widget.
                    viewModel.getIsoAutoHighLimit()
                }
            } else if (setOptionsResult is SetOptionsResult.BitrateSuccess) {
                bitrate.value = setOptionsResult.bitrate
            } else if (setOptionsResult is SetOptionsResult.VideoStitchingSuccess) {
                videoStitching.isChecked = setOptionsResult.videoStitching
            } else if (setOptionsResult is SetOptionsResult.VideoTopBottomSuccess) {
                videoTopBottom.isChecked = setOptionsResult.videoTopBottom
            } else if (setOptionsResult is SetOptionsResult.MaxRecordableTimeSuccess) {
                maxRecordableTime.value = setOptionsResult.maxRecordableTime.value.toString()
            } else if (setOptionsResult is SetOptionsResult.GainSuccess) {
                // Gain.getFromValue(...)!! throws if the confirmed string matches no Gain.
                gain.value = setOptionsResult.gain
                sharedRepository.saveGain(Gain.getFromValue(setOptionsResult.gain)!!)
            } else if (setOptionsResult is SetOptionsResult.GainExternalSuccess) {
                gainExternal.save(setOptionsResult.gainExternal)
                sharedRepository.saveGainExternal(setOptionsResult.gainExternal)
            } else if (setOptionsResult is SetOptionsResult.VideoFileFormatSuccess) {
                videoFileFormat.value = setOptionsResult.videoFileFormat.size
                videoFileFormat.summary = setOptionsResult.videoFileFormat.size
                if (ThetaObject.canUseCodec()) {
                    codec.summary = getCodec()
                }
                // Economy-capable models get bitrate entries rebuilt for the new format.
                // SimpleSummaryProvider then shows the selected entry's text as the summary.
                if (ThetaObject.canUseBitrateEconomy()) {
                    bitrate.entries = Bitrate.getEntries(requireContext(), setOptionsResult.videoFileFormat)
                    bitrate.summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()
                }
            } else if (setOptionsResult is SetOptionsResult.RemainingVideoSecondsSuccess) {
                makeRemainingVideoTime(setOptionsResult.remainingVideoSeconds)
            } else if (setOptionsResult is SetOptionsResult.VisibilityReductionSuccess) {
                visibilityReduction.isChecked = setOptionsResult.visibilityReduction
            } else if (setOptionsResult is SetOptionsResult.BurstOptionSuccess) {
                // All four burst widgets and the repository take the confirmed option, so the next
                // read-modify-send starts from the camera's values.
                burstCaptureNum.value = setOptionsResult.burstOption._burstCaptureNum.toString()
                burstBracketOrder.value = setOptionsResult.burstOption._burstOrder.toString()
                burstEnableIsoControl.value = setOptionsResult.burstOption._burstEnableIsoControl.toString()
                burstBracketStep.save(setOptionsResult.burstOption._burstBracketStep)
                sharedRepository.saveBurstOption(setOptionsResult.burstOption)
            } else if (setOptionsResult is SetOptionsResult.TimeShiftSuccess) {
                timeShiftInterval.save(setOptionsResult.timeShiftObject)
                sharedRepository.saveTimeShift(setOptionsResult.timeShiftObject)
            } else if (setOptionsResult is SetOptionsResult.AiAutoThumbnailSuccess) {
                aiAutoThumbnail.value = setOptionsResult.aiAutoThumbnail.value
                sharedRepository.saveAiAutoThumbnail(setOptionsResult.aiAutoThumbnail)
            } else if (setOptionsResult is SetOptionsResult.WaterHousingSuccess) {
                waterHousing.save(setOptionsResult.waterHousingObject)
                sharedRepository.saveWaterHousing(setOptionsResult.waterHousingObject)
            } else if (setOptionsResult is SetOptionsResult.WhiteBalanceAutoStrengthSuccess) {
                // The strength goes into the widget for the stored mode, and the repository stores
                // it in every mode.
                when (sharedRepository.loadCaptureMode()) {
                    CaptureMode.IMAGE -> imageWhiteBalanceAutoStrength.save(setOptionsResult.whiteBalanceAutoStrength)
                    CaptureMode.VIDEO -> videoWhiteBalanceAutoStrength.save(setOptionsResult.whiteBalanceAutoStrength)
                    CaptureMode.INTERVAL -> imageWhiteBalanceAutoStrength.save(setOptionsResult.whiteBalanceAutoStrength)
                    CaptureMode.PRESET -> presetWhiteBalanceAutoStrength.save(setOptionsResult.whiteBalanceAutoStrength)
                    else -> {}
                }
                // The results below change nothing on this screen.
                sharedRepository.saveWhiteBalanceAutoStrength(setOptionsResult.whiteBalanceAutoStrength)
            } else if (setOptionsResult is SetOptionsResult.BracketNumberSuccess ||
                setOptionsResult is SetOptionsResult.BurstBracketStepSuccess ||
                setOptionsResult is SetOptionsResult.BurstBracketOrderSuccess ||
                setOptionsResult is SetOptionsResult.PowerSavingSuccess ||
                setOptionsResult is SetOptionsResult.OffDelaySuccess ||
                setOptionsResult is SetOptionsResult.SleepDelaySuccess ||
                setOptionsResult is SetOptionsResult.WlanFrequencySuccess
            ) {
                // Nothing to do here.
            } else if (setOptionsResult is SetOptionsResult.Error) {
                // Nothing to do here.
            }
        }
    }
}

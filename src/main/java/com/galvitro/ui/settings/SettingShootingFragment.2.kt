package com.galvitro.ui.settings

import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.galvitro.R
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.values.AiAutoThumbnail
import com.galvitro.thetalibrary.values.Bitrate
import com.galvitro.thetalibrary.values.BurstBracketOrder
import com.galvitro.thetalibrary.values.BurstCaptureNum
import com.galvitro.thetalibrary.values.BurstEnableIsoControl
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.ExposureDelay
import com.galvitro.thetalibrary.values.FaceDetect
import com.galvitro.thetalibrary.values.FileFormatType
import com.galvitro.thetalibrary.values.Gain
import com.galvitro.thetalibrary.values.ImageFileFormat
import com.galvitro.thetalibrary.values.IsoAutoHighLimit
import com.galvitro.thetalibrary.values.MaxRecordableTime
import com.galvitro.thetalibrary.values.ShootingMethod
import com.galvitro.thetalibrary.values.ShutterVolume
import com.galvitro.thetalibrary.values.TopBottomCorrection
import com.galvitro.thetalibrary.values.VideoFileFormat
import com.galvitro.thetalibrary.values.VideoStitching
import com.galvitro.thetalibrary.values.VisibilityReduction
import com.galvitro.thetalibrary.values.WaterHousing
import com.galvitro.thetalibrary.values.WhiteBalance
import com.galvitro.thetalibrary.values.WhiteBalanceAutoStrength
import com.galvitro.ui.settings.dialog.BurstBracketStepDialogPreference
import com.galvitro.ui.settings.dialog.CaptureIntervalDialogPreference
import com.galvitro.ui.settings.dialog.CaptureNumberDialogPreference
import com.galvitro.ui.settings.dialog.CompositeShootingOutputIntervalDialogPreference
import com.galvitro.ui.settings.dialog.CompositeShootingTimeDialogPreference
import com.galvitro.ui.settings.dialog.ExposureDelayDialogPreference
import com.galvitro.ui.settings.dialog.GainExternalDialogPreference
import com.galvitro.ui.settings.dialog.IsoAutoHighLimitDialogPreference
import com.galvitro.ui.settings.dialog.MaxRecordableTimeDialogPreference
import com.galvitro.ui.settings.dialog.TimeShiftIntervalDialogPreference
import com.galvitro.ui.settings.dialog.WaterHousingDialogPreference
import com.galvitro.ui.settings.dialog.WhiteBalanceAutoStrengthDialogPreference
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class SettingShootingFragment : Hilt_SettingShootingFragment() {

    // PhotoShooting
    private lateinit var timeLapsePost: SwitchPreferenceCompat
    private lateinit var shootingMethod: ListPreference
    private lateinit var imageExposureDelay: ExposureDelayDialogPreference
    private lateinit var aiAutoThumbnail: ListPreference
    private lateinit var captureNumber: CaptureNumberDialogPreference
    private lateinit var imageColorTemperature: SwitchPreferenceCompat
    private lateinit var fileFormat: ListPreference
    private lateinit var remainingPictures: Preference
    private lateinit var captureInterval: CaptureIntervalDialogPreference
    private lateinit var imageSize: ListPreference
    private lateinit var imageSizeEnable: Preference
    private lateinit var timeShiftInterval: TimeShiftIntervalDialogPreference

    // PhotoMySetting
    private lateinit var imageMySetting: Preference

    // TimeShift
    private lateinit var timeShift: SwitchPreferenceCompat

    // Composite
    private lateinit var compositeShootingTime: CompositeShootingTimeDialogPreference
    private lateinit var compositeShootingOutputInterval: CompositeShootingOutputIntervalDialogPreference

    // Video
    private lateinit var codec: Preference
    private lateinit var bitrate: ListPreference
    private lateinit var maxRecordableTime: MaxRecordableTimeDialogPreference
    private lateinit var gain: ListPreference
    private lateinit var gainExternal: GainExternalDialogPreference
    private lateinit var videoExposureDelay: ExposureDelayDialogPreference
    private lateinit var videoStitching: SwitchPreferenceCompat
    private lateinit var videoTopBottom: SwitchPreferenceCompat
    private lateinit var videoFileFormat: ListPreference
    private lateinit var remainingVideoTime: Preference
    private lateinit var videoColorTemperature: SwitchPreferenceCompat

    // Video MySetting
    private lateinit var videoMySetting: Preference

    // Other
    private lateinit var visibilityReduction: SwitchPreferenceCompat
    private lateinit var videoIsoAutoHighLimit: IsoAutoHighLimitDialogPreference
    private lateinit var presetIsoAutoHighLimit: IsoAutoHighLimitDialogPreference
    private lateinit var shutterVolume: ListPreference
    private lateinit var waterHousing: WaterHousingDialogPreference
    private lateinit var burstBracketStep: BurstBracketStepDialogPreference
    private lateinit var burstCaptureNum: ListPreference
    private lateinit var burstBracketOrder: ListPreference
    private lateinit var burstEnableIsoControl: ListPreference
    private lateinit var faceDetect: SwitchPreferenceCompat
    private lateinit var imageIsoAutoHighLimit: IsoAutoHighLimitDialogPreference
    private lateinit var batteryRemainingCapacity: Preference
    private lateinit var imageWhiteBalanceAutoStrength: WhiteBalanceAutoStrengthDialogPreference
    private lateinit var videoWhiteBalanceAutoStrength: WhiteBalanceAutoStrengthDialogPreference
    private lateinit var presetWhiteBalanceAutoStrength: WhiteBalanceAutoStrengthDialogPreference
    private lateinit var intervalZenith: SwitchPreferenceCompat
    private lateinit var presetColorTemperature: SwitchPreferenceCompat

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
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

        val mode = sharedRepository.loadCaptureMode()
        when (mode) {
            CaptureMode.IMAGE, CaptureMode.INTERVAL, CaptureMode.PRESET -> {
                val preset = mode == CaptureMode.PRESET

                if (preset) {
                    if (ThetaObject.canUseTimeShift()) {
                        timeShift.apply {
                            isChecked = sharedRepository.loadTimeShiftFlag()
                            setOnPreferenceChangeListener { _, newValue ->
                                val newValueBool = newValue as Boolean
                                isChecked = newValueBool
                                sharedRepository.saveTimeShiftFlag(newValueBool)
                                true
                            }
                        }
                        if (ThetaObject.canUseColorTemperatureOnImage()) {
                            presetColorTemperature.apply {
                                isChecked =
                                    sharedRepository.loadWhiteBalance() == WhiteBalance.COLOR_TEMPERATURE
                                setOnPreferenceChangeListener { _, newValue ->
                                    val newValueBool = newValue as Boolean
                                    isChecked = newValueBool
                                    viewModel.sendColorTemperature(newValueBool)
                                    true
                                }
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
                            setOnPreferenceChangeListener { _, newValue ->
                                viewModel.sendWhiteBalanceAutoStrength(
                                    WhiteBalanceAutoStrength.findByValue(newValue.toString())
                                )
                                true
                            }
                        }
                    }
                }

                if (ThetaObject.canUseSelfTimerOnImage()) {
                    imageExposureDelay.apply {
                        sharedRepository.loadExposureDelay().value.let {
                            save(it)
                            viewModel.sendExposureDelay(it)
                        }
                        setOnPreferenceChangeListener { _, newValue ->
                            val newValueInt = newValue as Int
                            sharedRepository.saveExposureDelay(
                                ExposureDelay.getFromValue(newValueInt)
                            )
                            viewModel.sendExposureDelay(newValueInt)
                            true
                        }
                    }
                }

                if (ThetaObject.canUseAiAutoThumbnail()) {
                    aiAutoThumbnail.apply {
                        entries = AiAutoThumbnail.getEntries(requireContext())
                        entryValues = AiAutoThumbnail.entryValues
                        value = sharedRepository.loadAiAutoThumbnail().value
                        setOnPreferenceChangeListener { _, newValue ->
                            val aiAutoThumbnail = AiAutoThumbnail.getFromValue(newValue as String)
                            sharedRepository.saveAiAutoThumbnail(aiAutoThumbnail)
                            viewModel.sendAiAutoThumbnail(aiAutoThumbnail)
                            true
                        }
                    }
                }

                if (ThetaObject.canUseFaceDetect()) {
                    faceDetect.apply {
                        isChecked = sharedRepository.loadFaceDetect() == FaceDetect.ON
                        setOnPreferenceChangeListener { _, newValue ->
                            val newValueBool = newValue as Boolean
                            isChecked = newValueBool
                            val faceDetect = if (newValueBool) {
                                FaceDetect.ON
                            } else {
                                FaceDetect.OFF
                            }
                            sharedRepository.saveFaceDetect(faceDetect)
                            viewModel.sendFaceDetect(faceDetect)
                            true
                        }
                    }
                }

                if (ThetaObject.canUseComposite()) {
                    compositeShootingTime.apply {
                        save(sharedRepository.loadCompositeShootingTime())
                        setOnPreferenceChangeListener { _, newValue ->
                            val newValueInt = newValue as Int
                            sharedRepository.saveCompositeShootingTime(newValueInt)
                            viewModel.sendCompositeShootingTime(newValueInt)
                            true
                        }
                    }
                    compositeShootingOutputInterval.apply {
                        save(sharedRepository.loadCompositeShootingOutputInterval())
                        setOnPreferenceChangeListener { _, newValue ->
                            val newValueInt = newValue as Int
                            sharedRepository.saveCompositeShootingOutputInterval(newValueInt)
                            viewModel.sendCompositeShootingOutputInterval(newValueInt)
                            true
                        }
                    }
                }

                if (ThetaObject.canUseVisibilityReduction() && !ThetaObject.isConnectedOnlyBle()) {
                    visibilityReduction.switchTextOff
                    visibilityReduction.apply {
                        isChecked =
                            sharedRepository.loadVisibilityReduction() == VisibilityReduction.ON
                        setOnPreferenceChangeListener { _, newValue ->
                            val visibilityReduction = if (newValue as Boolean) {
                                VisibilityReduction.ON
                            } else {
                                VisibilityReduction.OFF
                            }
                            sharedRepository.saveVisibilityReduction(visibilityReduction)
                            viewModel.sendVisibilityReduction(visibilityReduction)
                            true
                        }
                    }
                }

                if (ThetaObject.canUseIsoAutoHighLimit()) {
                    imageIsoAutoHighLimit.apply {
                        save(sharedRepository.loadIsoAutoHighLimit())
                        setOnPreferenceChangeListener { _, newValue ->
                            val newValueInt = newValue as Int
                            val isoAutoHighLimit = IsoAutoHighLimit.valueOf(newValueInt)
                            sharedRepository.saveIsoAutoHighLimit(isoAutoHighLimit)
                            viewModel.sendIsoAutoHighLimit(isoAutoHighLimit)
                            true
                        }
                    }
                }

                if (ThetaObject.canUseAEBracket()) {
                    burstBracketStep.apply {
                        save(sharedRepository.loadBurstOption()._burstBracketStep)
                        setOnPreferenceChangeListener { _, newValue ->
                            sharedRepository.saveBurstBracketStep(newValue.toString())
                            true
                        }
                    }
                    burstCaptureNum.apply {
                        entries = BurstCaptureNum.getEntries(requireContext())
                        entryValues = BurstCaptureNum.entryValues
                        value = sharedRepository.loadBurstOption()._burstCaptureNum.toString()
                        setOnPreferenceChangeListener { _, newValue ->
                            sharedRepository.saveBurstCaptureNum(newValue.toString())
                            true
                        }
                    }
                    burstBracketOrder.apply {
                        entries = BurstBracketOrder.getEntries(requireContext())
                        entryValues = BurstBracketOrder.entryValues
                        value = sharedRepository.loadBurstOption()._burstOrder.toString()
                        setOnPreferenceChangeListener { _, newValue ->
                            sharedRepository.saveBurstBracketOrder(newValue.toString())
                            true
                        }
                    }
                    burstEnableIsoControl.apply {
                        entries = BurstEnableIsoControl.getEntries(requireContext())
                        entryValues = BurstEnableIsoControl.entryValues
                        value = sharedRepository.loadBurstOption()._burstEnableIsoControl.toString()
                        setOnPreferenceChangeListener { _, newValue ->
                            sharedRepository.saveBurstEnableIsoControl(newValue.toString())
                            true
                        }
                    }
                }

                shootingMethod.apply {
                    entries = ShootingMethod.getEntries(requireContext(), mode == CaptureMode.PRESET)
                    entryValues = ShootingMethod.getEntryValues(mode == CaptureMode.PRESET)
                    setDefaultValue(ShootingMethod.NORMAL.value)
                    if (value == null) {
                        setValueIndex(findIndexOfValue(ShootingMethod.NORMAL.value))
                    } else {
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
                    setSettingsVisibilityImage(ShootingMethod.getFromValue(value)!!)
                    setSettingsVisibilityPreset(preset)
                    setOnPreferenceChangeListener { _, newValue ->
                        val method = ShootingMethod.getFromValue(newValue as String)!!
                        value = method.value
                        sharedRepository.saveShootingMethod(method)
                        setSettingsVisibilityImage(method)
                        setSettingsVisibilityPreset(preset)
                        true
                    }
                }

                captureInterval.apply {
                    save(sharedRepository.loadCaptureInterval())
                    setOnPreferenceChangeListener { _, newValue ->
                        sharedRepository.saveCaptureInterval(newValue as Int)
                        true
                    }
                }

                timeShiftInterval.apply {
                    save(sharedRepository.loadTimeShift())
                    setOnPreferenceChangeListener { _, newValue ->
                        sharedRepository.saveTimeShift(newValue as Int)
                        true
                    }
                }

                captureNumber.apply {
                    save(sharedRepository.loadCaptureNumber())
                    setOnPreferenceChangeListener { _, newValue ->
                        sharedRepository.saveCaptureNumber(newValue as Int)
                        true
                    }
                }

                if (ThetaObject.canUseColorTemperatureOnImage()) {
                    imageColorTemperature.apply {
                        isChecked =
                            sharedRepository.loadWhiteBalance() == WhiteBalance.COLOR_TEMPERATURE ||
                                shootingMethod.value == ShootingMethod.BRACKET.value
                        setOnPreferenceChangeListener { _, newValue ->
                            val newValueBool = newValue as Boolean
                            isChecked = newValueBool
                            viewModel.sendColorTemperature(newValueBool)
                            true
                        }
                    }
                }

                fileFormat.apply {
                    if (!ThetaObject.isZ1()) {
                        value = FileFormatType.IMAGE.value
                        summary = FileFormatType.IMAGE.display
                    }
                    if (sharedRepository.loadShootingMethod() == ShootingMethod.AE_BRACKET) {
                        entries = ImageFileFormat.getFileFormatTypeEntriesAEBracket()
                        entryValues = ImageFileFormat.getFileFormatTypeEntryValuesAEBracket()
                        summary =
                            if (sharedRepository.imageFileFormat == ImageFileFormat.RAW_6720_3360) {
                                FileFormatType.AE_BRACKET_RAW.display
                            } else {
                                sharedRepository.imageFileFormat.type.display
                            }
                        value = sharedRepository.imageFileFormat.type.value
                    } else {
                        entries = ImageFileFormat.getFileFormatTypeEntries()
                        entryValues = ImageFileFormat.getFileFormatTypeEntryValues()
                        summary = sharedRepository.imageFileFormat.type.display
                        value = sharedRepository.imageFileFormat.type.value
                    }
                    setOnPreferenceChangeListener { _, newValue ->
                        val fileFormatType = FileFormatType.getFromValue(newValue as String)
                        sharedRepository.saveImageFileFormatType(fileFormatType)
                        true
                    }
                }

                imageSize.apply {
                    entries = ImageFileFormat.getSizeEntries(ThetaObject.model!!)
                    entryValues = ImageFileFormat.getSizeEntryValues(ThetaObject.model!!)
                    value = sharedRepository.imageFileFormat.getSize()
                    summary = sharedRepository.imageFileFormat.getSize()
                    setOnPreferenceChangeListener { _, newValue ->
                        sharedRepository.saveImageSize(newValue as String)
                        true
                    }
                }

                if (ThetaObject.canUseWhiteBalanceAutoStrength()) {
                    imageWhiteBalanceAutoStrength.apply {
                        save(sharedRepository.loadWhiteBalanceAutoStrength())
                        setOnPreferenceChangeListener { _, newValue ->
                            viewModel.sendWhiteBalanceAutoStrength(
                                WhiteBalanceAutoStrength.findByValue(newValue.toString())
                            )
                            true
                        }
                    }
                }

                imageSizeEnable.summary = sharedRepository.imageFileFormat.getSize()
                remainingPictures.apply {
                    summary = getString(
                        R.string.text_summary_remaining_pictures,
                        sharedRepository.loadRemainingPictures()
                    )
                }

                if (ThetaObject.canUseMySetting()) {
                    imageMySetting.apply {
                        setOnPreferenceClickListener {
                            viewModel.clickMySettingLoad(CaptureMode.IMAGE, saveMySetting = false)
                            true
                        }
                    }
                }
            }
            CaptureMode.VIDEO -> {
                setSettingsVisibilityVideo()

                if (ThetaObject.canUseCodec()) {
                    codec.summary = getCodec()
                }

                if (ThetaObject.canUseBitrate()) {
                    bitrate.entries =
                        Bitrate.getEntries(requireContext(), sharedRepository.videoFileFormat)
                    bitrate.entryValues = Bitrate.entryValues
                    bitrate.value = sharedRepository.loadBitrate().value
                    bitrate.setOnPreferenceChangeListener { _, newValue ->
                        val newValueStr = newValue as String
                        val bitrate = Bitrate.getFromValue(newValueStr)
                        sharedRepository.saveBitrate(bitrate)
                        viewModel.sendBitrate(bitrate)
                        true
                    }
                }

                if (ThetaObject.canUseMaxRecordableTime()) {
                    maxRecordableTime.entries = MaxRecordableTime.getEntries(requireContext())
                    maxRecordableTime.entryValues = MaxRecordableTime.entryValues
                    maxRecordableTime.value =
                        sharedRepository.loadMaxRecordableTime().value.toString()
                    maxRecordableTime.setOnPreferenceChangeListener { _, newValue ->
                        val newValueStr = newValue as String?
                        val maxRecordableTime = MaxRecordableTime.getFromValue(newValueStr!!.toInt())
                        sharedRepository.saveMaxRecordableTime(maxRecordableTime)
                        viewModel.sendMaxRecordableTime(maxRecordableTime)
                        true
                    }
                }

                if (ThetaObject.canUseGain()) {
                    gain.entries = Gain.getEntries(requireContext())
                    gain.entryValues = Gain.entryValues
                    gain.value = sharedRepository.loadGain().value
                    gain.setOnPreferenceChangeListener { _, newValue ->
                        val newValueStr = newValue as String
                        val gain = Gain.getFromValue(newValueStr)
                        sharedRepository.saveGain(gain)
                        viewModel.sendGain(gain)
                        true
                    }
                }

                if (ThetaObject.canUseGainExternal()) {
                    gainExternal.save(sharedRepository.loadGainExternal())
                    gainExternal.setOnPreferenceChangeListener { _, newValue ->
                        val newValueInt = newValue as Int
                        sharedRepository.saveGainExternal(newValueInt)
                        viewModel.sendGainExternal(newValueInt)
                        true
                    }
                }

                if (ThetaObject.canUseSelfTimerOnVideo()) {
                    videoExposureDelay.save(sharedRepository.loadExposureDelay().value)
                    videoExposureDelay.setOnPreferenceChangeListener { _, newValue ->
                        val newValueInt = newValue as Int
                        sharedRepository.saveExposureDelay(
                            ExposureDelay.getFromValue(newValueInt)
                        )
                        true
                    }
                }

                if (ThetaObject.canUseVideoStitching()) {
                    videoStitching.isChecked = sharedRepository.loadVideoStitching() == VideoStitching.ONDEVICE
                    videoStitching.setOnPreferenceChangeListener { _, newValue ->
                        val videoStitching = if (newValue as Boolean) {
                            VideoStitching.ONDEVICE
                        } else {
                            VideoStitching.NONE
                        }
                        sharedRepository.saveVideoStitching(videoStitching)
                        viewModel.sendVideoStitching(videoStitching)
                        true
                    }
                }

                if (ThetaObject.canUseVideoTopBottom()) {
                    videoTopBottom.isChecked = sharedRepository.loadVideoTopBottom() == TopBottomCorrection.APPLY_AUTO
                    videoTopBottom.setOnPreferenceChangeListener { _, newValue ->
                        val videoTopBottom = if (newValue as Boolean) {
                            TopBottomCorrection.APPLY_AUTO
                        } else {
                            TopBottomCorrection.APPLY_RECALCULATION
                        }
                        sharedRepository.saveVideoTopBottom(videoTopBottom)
                        viewModel.sendVideoTopBottom(videoTopBottom)
                        true
                    }
                }

                if (ThetaObject.canUseIsoAutoHighLimit()) {
                    videoIsoAutoHighLimit.save(sharedRepository.loadIsoAutoHighLimit())
                    videoIsoAutoHighLimit.setOnPreferenceChangeListener { _, newValue ->
                        val newValueInt = newValue as Int
                        val isoAutoHighLimit = IsoAutoHighLimit.valueOf(newValueInt)
                        sharedRepository.saveIsoAutoHighLimit(isoAutoHighLimit)
                        viewModel.sendIsoAutoHighLimit(isoAutoHighLimit)
                        true
                    }
                }

                if (ThetaObject.canUseColorTemperatureOnVideo()) {
                    videoColorTemperature.isChecked =
                        sharedRepository.loadWhiteBalance() == WhiteBalance.COLOR_TEMPERATURE
                    videoColorTemperature.setOnPreferenceChangeListener { _, newValue ->
                        val newValueBool = newValue as Boolean
                        viewModel.sendVideoPreviewSize(newValueBool)
                        true
                    }
                }

                val fileFormat = sharedRepository.videoFileFormat.size
                @Suppress("UNCHECKED_CAST")
                videoFileFormat.entries =
                    VideoFileFormat.getDisplays().toTypedArray() as Array<CharSequence>
                @Suppress("UNCHECKED_CAST")
                videoFileFormat.entryValues =
                    VideoFileFormat.getDisplays().toTypedArray() as Array<CharSequence>
                videoFileFormat.value = fileFormat
                videoFileFormat.summary = fileFormat
                videoFileFormat.setOnPreferenceChangeListener { _, newValue ->
                    val newValueString = newValue as String
                    val videoFileFormat = VideoFileFormat.getFromSize(newValueString)!!
                    sharedRepository.saveVideoFileFormat(videoFileFormat)
                    viewModel.sendVideoFileFormat(videoFileFormat)
                    codec.summary = getCodec()
                    true
                }

                if (ThetaObject.canUseMySetting()) {
                    videoMySetting.setOnPreferenceClickListener {
                        viewModel.clickMySettingLoad(CaptureMode.VIDEO, saveMySetting = false)
                        true
                    }
                }

                if (ThetaObject.canUseWhiteBalanceAutoStrength()) {
                    videoWhiteBalanceAutoStrength.save(sharedRepository.loadWhiteBalanceAutoStrength())
                    videoWhiteBalanceAutoStrength.setOnPreferenceChangeListener { _, newValue ->
                        viewModel.sendWhiteBalanceAutoStrength(
                            WhiteBalanceAutoStrength.findByValue(newValue.toString())
                        )
                        true
                    }
                }

                val remainingSec = sharedRepository.loadRemainingVideoSeconds()
                val hour = remainingSec / 3600
                val minute = (remainingSec % 3600) / 60
                val second = remainingSec % 60
                remainingVideoTime.summary = String.format("%d:%02d:%02d", hour, minute, second)
            }
            else -> {}
        }

        if (ThetaObject.canUseWaterHousing()) {
            waterHousing.save(sharedRepository.loadWaterHousing())
            waterHousing.setOnPreferenceChangeListener { _, newValue ->
                val newValueBool = newValue as Boolean
                val waterHousing =
                    if (newValueBool) {
                        WaterHousing.ON
                    } else {
                        WaterHousing.OFF
                    }
                sharedRepository.saveWaterHousing(waterHousing)
                viewModel.sendWaterHousing(waterHousing)
                true
            }
        }

        shutterVolume.apply {
            this.entries = ShutterVolume.getEntries(requireContext())
            this.entryValues = ShutterVolume.entryValues
            this.value = sharedRepository.loadShutterVolume().value.toString()
            this.setOnPreferenceChangeListener { _, newValue ->
                val shutterVolume =
                    ShutterVolume.getFromValue(newValue.toString())
                sharedRepository.saveShutterVolume(shutterVolume)
                viewModel.sendShutterVolume(shutterVolume)
                true
            }
        }
    }

}

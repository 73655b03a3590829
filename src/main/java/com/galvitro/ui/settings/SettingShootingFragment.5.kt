package com.galvitro.ui.settings

import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.galvitro.R
import com.galvitro.common.results.SetOptionsResult
import com.galvitro.di.repository.SharedRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.values.Bitrate
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.FileFormatType
import com.galvitro.thetalibrary.values.Gain
import com.galvitro.thetalibrary.values.ImageFileFormat
import com.galvitro.thetalibrary.values.ShootingMethod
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
import javax.inject.Inject

/**
 * Settings screen for the shooting options. Set-option results update the
 * shooting preferences on screen and save the new values.
 */
@AndroidEntryPoint
class SettingShootingFragment : Hilt_SettingShootingFragment() {
    @Inject
    lateinit var sharedRepository: SharedRepository

    private lateinit var imageExposureDelay: ExposureDelayDialogPreference
    private lateinit var shutterVolume: ListPreference
    private lateinit var imageIsoAutoHighLimit: IsoAutoHighLimitDialogPreference
    private lateinit var imageWhiteBalanceAutoStrength: WhiteBalanceAutoStrengthDialogPreference
    private lateinit var presetWhiteBalanceAutoStrength: WhiteBalanceAutoStrengthDialogPreference
    private lateinit var captureNumber: CaptureNumberDialogPreference
    private lateinit var compositeShootingTime: CompositeShootingTimeDialogPreference
    private lateinit var compositeShootingOutputInterval: CompositeShootingOutputIntervalDialogPreference
    private lateinit var imageColorTemperature: SwitchPreferenceCompat
    private lateinit var presetColorTemperature: SwitchPreferenceCompat
    private lateinit var captureInterval: CaptureIntervalDialogPreference
    private lateinit var remainingPictures: Preference
    private lateinit var imageSize: ListPreference
    private lateinit var burstCaptureNum: ListPreference
    private lateinit var burstBracketOrder: ListPreference
    private lateinit var burstEnableIsoControl: ListPreference
    private lateinit var burstBracketStep: BurstBracketStepDialogPreference
    private lateinit var fileFormat: ListPreference
    private lateinit var bitrate: ListPreference
    private lateinit var maxRecordableTime: MaxRecordableTimeDialogPreference
    private lateinit var gain: ListPreference
    private lateinit var gainExternal: GainExternalDialogPreference
    private lateinit var videoFileFormat: ListPreference
    private lateinit var codec: Preference
    private lateinit var visibilityReduction: SwitchPreferenceCompat
    private lateinit var videoStitching: SwitchPreferenceCompat
    private lateinit var videoTopBottom: SwitchPreferenceCompat
    private lateinit var videoIsoAutoHighLimit: IsoAutoHighLimitDialogPreference
    private lateinit var videoWhiteBalanceAutoStrength: WhiteBalanceAutoStrengthDialogPreference
    private lateinit var videoColorTemperature: SwitchPreferenceCompat
    private lateinit var videoExposureDelay: ExposureDelayDialogPreference
    private lateinit var timeShiftInterval: TimeShiftIntervalDialogPreference
    private lateinit var aiAutoThumbnail: ListPreference
    private lateinit var waterHousing: WaterHousingDialogPreference

    /**
     * newInstance takes no arguments, so the fragment builds all its state from the repository and
     * view model.
     */
    companion object {
        /**
         * @return Instance
         */
        fun newInstance() = SettingShootingFragment()

        /**
         * Handle the result of setting an option
         *
         * @param setOptionsResult [SetOptionsResult]
         */
        private fun SettingShootingFragment.handleSetOptionsResult(setOptionsResult: SetOptionsResult) {
            // Interval and preset modes share the image exposure-delay preference, so only video
            // mode writes to a separate one; other capture modes leave both untouched.
            if (setOptionsResult is SetOptionsResult.ExposureDelaySuccess) {
                when (sharedRepository.loadCaptureMode()) {
                    CaptureMode.IMAGE -> imageExposureDelay.save(setOptionsResult.exposureDelay.value)
                    CaptureMode.VIDEO -> videoExposureDelay.save(setOptionsResult.exposureDelay.value)
                    CaptureMode.INTERVAL -> imageExposureDelay.save(setOptionsResult.exposureDelay.value)
                    CaptureMode.PRESET -> imageExposureDelay.save(setOptionsResult.exposureDelay.value)
                    else -> {}
                }
            } else if (setOptionsResult is SetOptionsResult.ShutterVolumeSuccess) {
                // Shutter volume and the other list values are written as strings because
                // ListPreference stores its value as a String.
                shutterVolume.value = setOptionsResult.shutterVolume.value.toString()
            } else if (setOptionsResult is SetOptionsResult.CaptureNumberSuccess) {
                // Dialog preferences are updated and the same value is persisted to the repository
                // so later mode-dependent reads see it.
                captureNumber.save(setOptionsResult.captureNumber)
                sharedRepository.saveCaptureNumber(setOptionsResult.captureNumber)
            } else if (setOptionsResult is SetOptionsResult.CompositeShootingTimeSuccess) {
                compositeShootingTime.save(setOptionsResult.compositeShootingTime)
                sharedRepository.saveCompositeShootingTime(setOptionsResult.compositeShootingTime)
            } else if (setOptionsResult is SetOptionsResult.CompositeShootingOutputIntervalSuccess) {
                compositeShootingOutputInterval.save(setOptionsResult.compositeShootingOutputInterval)
                sharedRepository.saveCompositeShootingOutputInterval(setOptionsResult.compositeShootingOutputInterval)
            } else if (setOptionsResult is SetOptionsResult.IsoAutoHighLimitSuccess) {
                // As with exposure delay, interval and preset modes reuse the image ISO limit
                // preference; unknown modes change nothing.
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
                // Remaining pictures is display-only: it updates the summary and saves nothing.
                remainingPictures.summary = getString(R.string.text_summary_remaining_pictures, setOptionsResult.remainingPictures)
            } else if (setOptionsResult is SetOptionsResult.ColorTemperatureSuccess) {
                // Unlike exposure delay and ISO limit, preset mode has its own color-temperature
                // switch here, while interval mode still uses the image one.
                val currentCaptureMode = sharedRepository.loadCaptureMode()
                when (currentCaptureMode) {
                    CaptureMode.IMAGE -> imageColorTemperature.isChecked = setOptionsResult.colorTemperature
                    CaptureMode.VIDEO -> videoColorTemperature.isChecked = setOptionsResult.colorTemperature
                    CaptureMode.INTERVAL -> imageColorTemperature.isChecked = setOptionsResult.colorTemperature
                    CaptureMode.PRESET -> presetColorTemperature.isChecked = setOptionsResult.colorTemperature
                    else -> {}
                }
            } else if (setOptionsResult is SetOptionsResult.ImageFileFormatSuccess) {
                // RAW at 6720x3360 under AE bracket shooting is shown with the AE-bracket RAW
                // label instead of the format's own label; the stored value below still uses the
                // plain format type.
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
                // The file format is saved before the interval check below, which assumes the
                // minimum is computed from the new format.
                sharedRepository.saveFileFormatObject(ImageFileFormat.getFileFormat(setOptionsResult.imageFileFormat))

                // minimum captureInterval is changed
                val captureInterval = sharedRepository.loadCaptureInterval()
                // Raising the interval only when it is at or below the new minimum keeps a longer
                // user setting; e.g. a saved 4 s against a new minimum of 6 s becomes 6 s, while
                // 10 s stays 10 s.
                val minimumSeconds = viewModel.calculateMinimumSeconds()
                if (captureInterval <= minimumSeconds) {
                    this.captureInterval.save(minimumSeconds)
                }

                // Refresh the ISO auto high limit on models supporting the 11K image size
                if (ThetaObject.canUse11kImageSize()) {
                    // The ISO limit is fetched again rather than set, since its allowed value may
                    // depend on the newly chosen image size.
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
                gain.value = setOptionsResult.gain
                // The non-null assertion throws if the camera returns a gain string with no
                // matching Gain entry, after the list preference has already been updated.
                sharedRepository.saveGain(Gain.getFromValue(setOptionsResult.gain)!!)
            } else if (setOptionsResult is SetOptionsResult.GainExternalSuccess) {
                gainExternal.save(setOptionsResult.gainExternal)
                sharedRepository.saveGainExternal(setOptionsResult.gainExternal)
            } else if (setOptionsResult is SetOptionsResult.VideoFileFormatSuccess) {
                videoFileFormat.value = setOptionsResult.videoFileFormat.size
                videoFileFormat.summary = setOptionsResult.videoFileFormat.size
                // Codec and bitrate entries depend on the video file format, so they are rebuilt
                // here only on models that support them.
                if (ThetaObject.canUseCodec()) {
                    codec.summary = getCodec()
                }
                if (ThetaObject.canUseBitrateEconomy()) {
                    // Replacing the entries and reattaching the summary provider makes the shown
                    // summary follow the entry list for the new format.
                    bitrate.entries = Bitrate.getEntries(requireContext(), setOptionsResult.videoFileFormat)
                    bitrate.summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()
                }
            } else if (setOptionsResult is SetOptionsResult.RemainingVideoSecondsSuccess) {
                makeRemainingVideoTime(setOptionsResult.remainingVideoSeconds)
            } else if (setOptionsResult is SetOptionsResult.VisibilityReductionSuccess) {
                visibilityReduction.isChecked = setOptionsResult.visibilityReduction
            } else if (setOptionsResult is SetOptionsResult.BurstOptionSuccess) {
                // All burst fields come from one result, so the preferences and the stored burst
                // option stay in step.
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
                // Preset mode writes its own preference, but the repository value is saved
                // whatever the mode, including modes the when ignores.
                when (sharedRepository.loadCaptureMode()) {
                    CaptureMode.IMAGE -> imageWhiteBalanceAutoStrength.save(setOptionsResult.whiteBalanceAutoStrength)
                    CaptureMode.VIDEO -> videoWhiteBalanceAutoStrength.save(setOptionsResult.whiteBalanceAutoStrength)
                    CaptureMode.INTERVAL -> imageWhiteBalanceAutoStrength.save(setOptionsResult.whiteBalanceAutoStrength)
                    CaptureMode.PRESET -> presetWhiteBalanceAutoStrength.save(setOptionsResult.whiteBalanceAutoStrength)
                    else -> {}
                }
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

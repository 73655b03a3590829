package com.galvitro.ui.settings

import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.SwitchPreferenceCompat
import com.galvitro.R
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.Microphone
import com.galvitro.thetalibrary.values.ShootingMethod
import com.galvitro.thetalibrary.values.VideoFileFormat
import com.galvitro.ui.dialog.MessageDialog
import com.galvitro.ui.settings.dialog.ExposureDelayDialogPreference
import com.galvitro.ui.settings.dialog.GainExternalDialogPreference
import com.galvitro.ui.settings.dialog.IsoAutoHighLimitDialogPreference
import com.galvitro.ui.settings.dialog.MaxRecordableTimeDialogPreference
import com.galvitro.ui.settings.dialog.WaterHousingDialogPreference
import com.galvitro.ui.settings.dialog.WhiteBalanceAutoStrengthDialogPreference
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class SettingShootingFragment : Hilt_SettingShootingFragment() {

    private lateinit var timeShift: SwitchPreferenceCompat

    private lateinit var remainingVideoTime: Preference

    private lateinit var remainingPictures: Preference

    private lateinit var codec: Preference

    private lateinit var bitrate: ListPreference

    private lateinit var gain: ListPreference

    private lateinit var presetColorTemperature: SwitchPreferenceCompat

    private lateinit var imageColorTemperature: SwitchPreferenceCompat

    private lateinit var videoColorTemperature: SwitchPreferenceCompat

    private lateinit var maxRecordableTime: MaxRecordableTimeDialogPreference

    private lateinit var presetIsoAutoHighLimit: IsoAutoHighLimitDialogPreference

    private lateinit var imageIsoAutoHighLimit: IsoAutoHighLimitDialogPreference

    private lateinit var videoIsoAutoHighLimit: IsoAutoHighLimitDialogPreference

    private lateinit var presetWhiteBalanceAutoStrength: WhiteBalanceAutoStrengthDialogPreference

    private lateinit var imageWhiteBalanceAutoStrength: WhiteBalanceAutoStrengthDialogPreference

    private lateinit var videoWhiteBalanceAutoStrength: WhiteBalanceAutoStrengthDialogPreference

    private lateinit var waterHousing: WaterHousingDialogPreference

    private lateinit var gainExternal: GainExternalDialogPreference

    private lateinit var imageMySetting: Preference

    private lateinit var videoMySetting: Preference

    private lateinit var videoStitching: SwitchPreferenceCompat

    private lateinit var videoExposureDelay: ExposureDelayDialogPreference

    private lateinit var videoTopBottom: SwitchPreferenceCompat

    /**
     * Set to false once the gain dialog is opened from postProcessClickGain.
     */
    private var isNeedGetMicrophone = true

    /**
     * Outside preset mode, every preset-specific preference is hidden. The image-side counterparts
     * are left as they are and are not re-shown here.
     */
    private fun setSettingsVisibilityPreset(isPreset: Boolean) {
        if (isPreset) {
            // Time shift is hidden for the animation-photo shooting method even on cameras that
            // support it.
            timeShift.isVisible =
                ThetaObject.canUseTimeShift() && sharedRepository.loadShootingMethod() != ShootingMethod.ANIMATION_PHOTO

            imageColorTemperature.isVisible = false
            presetColorTemperature.isVisible = true
            // The preset colour temperature switch stays visible but can only be edited on SC2B.
            presetColorTemperature.isEnabled = ThetaObject.isSC2B()

            imageIsoAutoHighLimit.isVisible = false
            presetIsoAutoHighLimit.isVisible = true
            // The preset ISO auto high limit is shown read-only on every model.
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
     * Video mode hides both image categories outright, and each video preference is then shown
     * only if the connected camera reports support for it.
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

        // Only one of gain and gainExternal is ever visible at a time. When external gain is
        // unsupported, the microphone setting is ignored and the plain gain control is used.
        if (ThetaObject.canUseGainExternal()) {
            when (sharedRepository.loadMicroPhone()) {
                Microphone.AUTO -> {
                    // In AUTO mode the camera's currently active microphone decides which gain
                    // control is shown, so an attached external microphone gets the external gain
                    // preference.
                    if (ThetaObject.getCurrentMicroPhone() == Microphone.EXTERNAL.value) {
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

        // My Setting needs a connection that is neither BLE-only nor OSC1, in addition to model
        // support.
        videoMySetting.isVisible =
            ThetaObject.canUseMySetting() && !ThetaObject.isConnectedOnlyBle() && !ThetaObject.isConnectedOSC1()

        videoStitching.isVisible = ThetaObject.canUseVideoStitching()
        videoTopBottom.isVisible = ThetaObject.canUseVideoTopBottom()

        videoIsoAutoHighLimit.isVisible = ThetaObject.canUseIsoAutoHighLimit()

        videoColorTemperature.isVisible = ThetaObject.canUseColorTemperatureOnVideo()
    }

    /**
     * Derives the display name of the video codec from the stored video file format. Any of the
     * three `!!` throws if the stored format is absent, unrecognised, or has no codec.
     */
    private fun getCodec(): String {
        val fileFormatObject = sharedRepository.loadFileFormatObject(CaptureMode.VIDEO)
        val fileFormat = VideoFileFormat.getFromValue(fileFormatObject!!)
        return fileFormat!!._codec!!.display
    }

    private fun makeRemainingVideoTime(remaining: Int) {
        // Splits a count of seconds into H:MM:SS; for example 3725 gives 1:02:05. The hour part is
        // not wrapped, so 90000 gives 25:00:00.
        val hour = remaining / 3600
        val minute = remaining % 3600 / 60
        val second = remaining % 60
        val timeText = "%d:%02d:%02d".format(hour, minute, second)
        remainingVideoTime.summary = timeText
    }

    private fun postProcessClickGain(
        isNeedUpdateDisplay: Boolean,
        preference: Preference,
    ) {
        // When the display must be refreshed, a reload message is shown instead of the gain
        // dialog, and isNeedGetMicrophone is left unchanged.
        if (isNeedUpdateDisplay) {
            MessageDialog.newInstance(getString(R.string.dialog_reload), 0, false).show(
                parentFragmentManager,
            )
        } else {
            // Cleared before the dialog opens, so that the microphone is not fetched again while
            // the gain dialog is showing.
            isNeedGetMicrophone = false
            preferenceManager.showDialog(preference)
        }
    }

    companion object {
        fun newInstance(): SettingShootingFragment {
            return SettingShootingFragment()
        }
    }
}

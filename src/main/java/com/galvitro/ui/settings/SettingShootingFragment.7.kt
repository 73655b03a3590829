package com.galvitro.ui.settings

import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.galvitro.R
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.values.ShootingMethod
import com.galvitro.thetalibrary.values.WhiteBalance
import com.galvitro.ui.settings.dialog.BurstBracketStepDialogPreference
import com.galvitro.ui.settings.dialog.CaptureIntervalDialogPreference
import com.galvitro.ui.settings.dialog.CaptureNumberDialogPreference
import com.galvitro.ui.settings.dialog.CompositeShootingOutputIntervalDialogPreference
import com.galvitro.ui.settings.dialog.CompositeShootingTimeDialogPreference
import com.galvitro.ui.settings.dialog.ExposureDelayDialogPreference
import com.galvitro.ui.settings.dialog.IsoAutoHighLimitDialogPreference
import com.galvitro.ui.settings.dialog.TimeShiftIntervalDialogPreference
import com.galvitro.ui.settings.dialog.WaterHousingDialogPreference
import com.galvitro.ui.settings.dialog.WhiteBalanceAutoStrengthDialogPreference
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class SettingShootingFragment : PreferenceFragmentCompat() {

    private lateinit var captureNumber: CaptureNumberDialogPreference
    private lateinit var captureInterval: CaptureIntervalDialogPreference
    private lateinit var imageSizeEnable: Preference
    private lateinit var imageColorTemperature: SwitchPreferenceCompat
    private lateinit var imageIsoAutoHighLimit: IsoAutoHighLimitDialogPreference
    private lateinit var imageWhiteBalanceAutoStrength: WhiteBalanceAutoStrengthDialogPreference
    private lateinit var waterHousing: WaterHousingDialogPreference
    private lateinit var visibilityReduction: SwitchPreferenceCompat
    private lateinit var intervalZenith: SwitchPreferenceCompat
    private lateinit var imageSize: ListPreference
    private lateinit var imageMySetting: Preference
    private lateinit var imageExposureDelay: ExposureDelayDialogPreference
    private lateinit var aiAutoThumbnail: ListPreference
    private lateinit var faceDetect: SwitchPreferenceCompat
    private lateinit var fileFormat: ListPreference
    private lateinit var remainingVideoTime: Preference
    private lateinit var compositeShootingTime: CompositeShootingTimeDialogPreference
    private lateinit var compositeShootingOutputInterval: CompositeShootingOutputIntervalDialogPreference
    private lateinit var timeLapsePost: SwitchPreferenceCompat
    private lateinit var burstBracketStep: BurstBracketStepDialogPreference
    private lateinit var burstEnableIsoControl: ListPreference
    private lateinit var burstCaptureNum: ListPreference
    private lateinit var burstBracketOrder: ListPreference
    private lateinit var timeShiftInterval: TimeShiftIntervalDialogPreference

    // Sets which still-image preferences are shown, enabled and checked for the given shooting method.
    private fun setSettingsVisibilityImage(shootingMethod: ShootingMethod) {
        // Both video categories are hidden because this method configures still-image settings
        // only; findPreference must find both keys in the loaded preference screen or the !!
        // throws.
        findPreference<PreferenceCategory>(getString(R.string.preference_video_category_key))!!.isVisible =
            false
        findPreference<PreferenceCategory>(getString(R.string.preference_video_category_standard_key))!!.isVisible =
            false
        // Time-shift shooting never shows the self-timer, whatever the model supports.
        imageExposureDelay.isVisible =
            ThetaObject.canUseSelfTimerOnImage() && shootingMethod != ShootingMethod.TIME_SHIFT
        aiAutoThumbnail.isVisible = ThetaObject.canUseAiAutoThumbnail()
        faceDetect.isVisible = ThetaObject.canUseFaceDetect()
        imageSize.isVisible = ThetaObject.canUseChangeStillImageSize()
        // Exactly one of imageSize and imageSizeEnable is visible, depending on whether the still
        // image size can be changed.
        imageSizeEnable.isVisible = !ThetaObject.canUseChangeStillImageSize()
        waterHousing.isVisible = ThetaObject.canUseWaterHousing()
        fileFormat.isVisible = ThetaObject.isZ1()
        // Visibility reduction needs more than a BLE-only connection, even on models that support
        // it.
        visibilityReduction.isVisible =
            ThetaObject.canUseVisibilityReduction() && !ThetaObject.isConnectedOnlyBle()
        remainingVideoTime.isVisible = false
        imageWhiteBalanceAutoStrength.isVisible = ThetaObject.canUseWhiteBalanceAutoStrength()
        // Computed from the stored white-balance setting before the per-method branch, so BRACKET
        // and ANIMATION_PHOTO can still override the checked state afterwards.
        imageColorTemperature.isChecked =
            sharedRepository.loadWhiteBalance() == WhiteBalance.COLOR_TEMPERATURE
        // Each branch sets the visibility of every method-specific preference, because the
        // fragment keeps the same preference objects across calls and an unset one would keep its
        // previous state.
        when (shootingMethod) {
            ShootingMethod.NORMAL -> {
                // A BLE-only connection hides time-lapse posting and clears its checked state, so
                // a stored true value is not shown as active.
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
                imageColorTemperature.isVisible = ThetaObject.canUseColorTemperatureOnImage()
                intervalZenith.isVisible = false
                timeShiftInterval.isVisible = false
                imageIsoAutoHighLimit.isVisible = ThetaObject.canUseIsoAutoHighLimit()
                // Unlike most methods, NORMAL, INTERVAL and ANIMATION_PHOTO also hide My Setting
                // on V1 models; COMPOSITE, BRACKET, CONTINUOUS, AE_BRACKET and TIME_SHIFT check
                // only the BLE-only connection.
                if (ThetaObject.isConnectedOnlyBle() || ThetaObject.isV1()) {
                    imageMySetting.isVisible = false
                } else {
                    imageMySetting.isVisible = true
                    // NORMAL gates My Setting on canUseMySetting, while every other method uses
                    // canUseMySettingChanged.
                    imageMySetting.isEnabled = ThetaObject.canUseMySetting()
                }
            }

            // Only INTERVAL shows capture interval, capture number and interval zenith, the last
            // only where the model supports it.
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
                // the same preference object is reused when the method changes. NORMAL does not
                // reset isEnabled, so switching from BRACKET to NORMAL keeps it disabled.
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

            // COMPOSITE alone shows the composite shooting time and output interval.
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
                // COMPOSITE enables the switch but never sets its visibility, so it keeps whatever
                // an earlier method left, including hidden after ANIMATION_PHOTO on a model
                // without colour temperature.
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
                // Bracket shooting is the only method that hides the ISO auto high limit
                // regardless of model support.
                imageIsoAutoHighLimit.isVisible = false
                // Bracket shooting forces the colour-temperature switch on and disables it,
                // overriding the stored white-balance value read above.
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
                // Overrides the exposure-delay visibility computed above the branch; animation
                // photos hide the self-timer even when the model supports it.
                imageExposureDelay.isVisible = false
                captureInterval.isVisible = false
                captureNumber.isVisible = false
                timeLapsePost.isVisible = false
                compositeShootingTime.isVisible = false
                compositeShootingOutputInterval.isVisible = false
                imageIsoAutoHighLimit.isVisible = ThetaObject.canUseIsoAutoHighLimit()

                // When the model supports colour temperature, the switch stays visible but is
                // forced off and locked; otherwise it is hidden. Visibility is never set to true
                // here, so it keeps whatever an earlier call left.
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

            // Only AE_BRACKET shows the four burst preferences.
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

            ShootingMethod.TIME_SHIFT -> {
                burstBracketStep.isVisible = false
                burstEnableIsoControl.isVisible = false
                burstCaptureNum.isVisible = false
                burstBracketOrder.isVisible = false
                // TIME_SHIFT shows the time-lapse switch but does not reload its checked state
                // from sharedRepository, so it shows whatever NORMAL or an earlier call last set.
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
}

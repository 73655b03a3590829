package com.galvitro.ui.settings

import androidx.fragment.app.activityViewModels
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.galvitro.di.repository.MoshiRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.ToastRepository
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

// Settings screen fragment for shooting options. It holds the preference widgets,
// the injected repositories, and the shared settings view model.
@AndroidEntryPoint
class SettingShootingFragment @Inject constructor() : Hilt_SettingShootingFragment() {
    /**
     * These are lateinit, so reading any of them before it has been assigned throws
     * UninitializedPropertyAccessException. Code that can run early, such as observers or
     * callbacks, must not touch them before they are bound.
     */
    private lateinit var shootingMethod: ListPreference
    private lateinit var imageSizeEnable: Preference
    private lateinit var imageSize: ListPreference
    private lateinit var burstCaptureNum: ListPreference
    private lateinit var shutterVolume: ListPreference
    private lateinit var aiAutoThumbnail: ListPreference
    private lateinit var fileFormat: ListPreference
    private lateinit var timeLapsePost: SwitchPreferenceCompat
    private lateinit var burstEnableIsoControl: ListPreference
    private lateinit var burstBracketStep: BurstBracketStepDialogPreference
    private lateinit var burstBracketOrder: ListPreference
    private lateinit var captureInterval: CaptureIntervalDialogPreference
    private lateinit var captureNumber: CaptureNumberDialogPreference
    private lateinit var compositeShootingTime: CompositeShootingTimeDialogPreference
    private lateinit var compositeShootingOutputInterval: CompositeShootingOutputIntervalDialogPreference
    private lateinit var intervalZenith: SwitchPreferenceCompat
    private lateinit var visibilityReduction: SwitchPreferenceCompat
    private lateinit var timeShift: SwitchPreferenceCompat
    private lateinit var timeShiftInterval: TimeShiftIntervalDialogPreference
    private lateinit var imageMySetting: Preference
    private lateinit var imageWhiteBalanceAutoStrength: WhiteBalanceAutoStrengthDialogPreference
    private lateinit var imageColorTemperature: SwitchPreferenceCompat
    private lateinit var imageIsoAutoHighLimit: IsoAutoHighLimitDialogPreference
    private lateinit var imageExposureDelay: ExposureDelayDialogPreference
    private lateinit var videoMySetting: Preference
    private lateinit var videoWhiteBalanceAutoStrength: WhiteBalanceAutoStrengthDialogPreference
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
    private lateinit var gain: ListPreference
    private lateinit var gainExternal: GainExternalDialogPreference
    private lateinit var faceDetect: SwitchPreferenceCompat
    private lateinit var bitrate: ListPreference
    private lateinit var codec: Preference
    private lateinit var waterHousing: WaterHousingDialogPreference
    private lateinit var batteryRemainingCapacity: Preference
    private lateinit var remainingPictures: Preference
    private lateinit var remainingVideoTime: Preference

    /**
     * The view model is scoped to the host activity, not this fragment. It outlives fragment
     * recreation, and other fragments in the same activity get the same instance, so the state is
     * shared.
     */
    private val viewModel: SettingsViewModel by activityViewModels()

    /**
     * Hilt fills these injected fields during attach. They cannot be used from a property
     * initializer or from code that runs before the fragment is attached.
     */
    @Inject
    lateinit var moshiRepository: MoshiRepository

    @Inject
    lateinit var sharedRepository: SharedRepository

    @Inject
    lateinit var toastRepository: ToastRepository

    /**
     * Both flags start as true. Nothing in this class resets them, so any change to their value
     * happens elsewhere.
     */
    private var isNeedGetMicrophone: Boolean = true
    private var isNeedGetBatteryInsert: Boolean = true

    companion object {
        private val TAG = "SettingShootingFragment"

        private const val CODE_CONFIRM_RELOAD = 0

        private const val USE_LATEST_EXPOSURE_DELAY_TIME = -1

        /**
         * The factory passes no arguments bundle. The system recreates the fragment through the
         * no-argument constructor, so any state it needs after recreation must come from the
         * shared view model or the repositories.
         */
        fun newInstance() = SettingShootingFragment()
    }

}

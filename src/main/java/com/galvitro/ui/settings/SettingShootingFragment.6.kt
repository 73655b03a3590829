package com.galvitro.ui.settings

import androidx.preference.ListPreference
import androidx.preference.ListPreferenceDialogFragmentCompat
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.ImageFileFormat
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
import dagger.hilt.android.AndroidEntryPoint

// Opens the preference dialog matching each kind of shooting setting.
@AndroidEntryPoint
class SettingShootingFragment : PreferenceFragmentCompat() {

    companion object {
        /**
         * The class's simple name is used as the fragment tag for every dialog shown here.
         */
        private val TAG = SettingShootingFragment::class.java.simpleName
    }

    private lateinit var gain: ListPreference
    private lateinit var videoFileFormat: ListPreference

    private var isNeedGetMicrophone = true
    private var isNeedGetBatteryInsert = true

    override fun onDisplayPreferenceDialog(preference: Preference) {
        // Branches are tested in order and the first match wins, so a subclass of ListPreference
        // that appears after the ListPreference branch would never reach its own branch.
        when (preference) {
            is IsoAutoHighLimitDialogPreference -> {
                val fragment: IsoAutoHighLimitPreferenceDialogFragment =
                    when (sharedRepository.loadCaptureMode()) {
                        // Still modes pass true, plus whether the current image file format is
                        // 11K, read when the dialog opens.
                        CaptureMode.IMAGE, CaptureMode.INTERVAL, CaptureMode.PRESET -> {
                            IsoAutoHighLimitPreferenceDialogFragment.newInstance(
                                preference.getKey(),
                                true,
                                ImageFileFormat.is11KImage(sharedRepository.imageFileFormat)
                            )
                        }

                        // Video always passes false for both flags, whatever the image file format
                        // is.
                        CaptureMode.VIDEO -> {
                            IsoAutoHighLimitPreferenceDialogFragment.newInstance(
                                preference.getKey(),
                                false,
                                false
                            )
                        }
                    }
                // The target fragment links the dialog back to this fragment as its preference
                // host. It is set before show so the dialog can find its preference when it is
                // created.
                fragment.setTargetFragment(this, 0)
                fragment.show(parentFragmentManager, TAG)
            }

            is CaptureIntervalDialogPreference -> {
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
                // The first tap on the gain or video file format list fetches state from the
                // camera instead of opening the dialog. The dialog opens only when the matching
                // flag is false or the camera lacks that capability.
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
                    // Both flags return to true after a list dialog opens, so the next tap on
                    // either list triggers a fresh fetch before any dialog is shown.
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
                val fragment = TimeShiftIntervalPreferenceDialogFragment.newInstance(
                    preference.getKey(),
                    sharedRepository.loadTimeShift(),
                )
                fragment.setTargetFragment(this, 0)
                fragment.show(parentFragmentManager, TAG)
            }

            is GainExternalDialogPreference -> {
                // Same gate as the gain list: while the flag is true, a tap only requests
                // microphone state and no dialog appears.
                if (isNeedGetMicrophone) {
                    viewModel.getMicroPhone()
                } else {
                    val fragment = GainExternalPreferenceDialogFragment.newInstance(
                        preference.getKey(),
                    )
                    fragment.setTargetFragment(this, 0)
                    fragment.show(parentFragmentManager, TAG)
                    // Reset so the following tap fetches microphone state again instead of reusing
                    // the previous result.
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
                // Any preference type not handled above falls back to the library's default dialog
                // handling.
                super.onDisplayPreferenceDialog(preference)
            }
        }
    }
}

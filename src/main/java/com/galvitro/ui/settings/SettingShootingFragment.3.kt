package com.galvitro.ui.settings

import android.content.Intent
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.objects.TimeShiftObject
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.ExposureDelay
import com.galvitro.thetalibrary.values.FaceDetect
import com.galvitro.thetalibrary.values.FileFormatType
import com.galvitro.thetalibrary.values.Function
import com.galvitro.thetalibrary.values.ImageFileFormat
import com.galvitro.thetalibrary.values.ShootingMethod
import com.galvitro.thetalibrary.values.WhiteBalanceAutoStrength
import com.galvitro.ui.ShootingActivity
import com.galvitro.ui.dialog.AnimationMessageDialog
import com.galvitro.values.ConnectionType
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class SettingShootingFragment : Hilt_SettingShootingFragment() {

    companion object {
        fun newInstance(): SettingShootingFragment {
            return SettingShootingFragment()
        }
    }

    private lateinit var fileFormat: ListPreference

    private lateinit var timeShift: SwitchPreferenceCompat

    // Sets the change listeners of the shooting preferences, which forward new values
    // to the view model and the shared repository.
    private fun setListeners(captureMode: CaptureMode, showPresetSettings: Boolean) {
        findPreference<SwitchPreferenceCompat?>(PreferenceKey.TIME_SHIFT)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    thisApply.isChecked = newValue as Boolean
                    // Turning time shift on while the self-timer is off sends -1 as the exposure
                    // delay instead of a time shift value. When the self-timer is on, its current
                    // delay is reused as the time shift value.
                    if (thisApply.isChecked) {
                        if (sharedRepository.loadExposureDelay() == ExposureDelay.EXPOSURE_DELAY_OFF) {
                            viewModel.sendExposureDelay(-1)
                        } else {
                            viewModel.sendTimeShift(sharedRepository.loadExposureDelay().value)
                        }
                    } else {
                        viewModel.sendTimeShift(ExposureDelay.EXPOSURE_DELAY_OFF.value)
                    }
                    // Returning false keeps the preference framework from storing newValue itself.
                    // The switch state is set by hand above, so that it is shown at once while the
                    // camera is updated through the view model. Every listener here returns false
                    // for the same reason.
                    false
                }
        }

        // The list gives a WhiteBalanceAutoStrength object, not a String, and its value is what
        // gets sent. The same holds for the WHITE_BALANCE_AUTO_STRENGTH list below.
        findPreference<Preference?>(PreferenceKey.PRESET_WHITE_BALANCE_AUTO_STRENGTH)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val strength = newValue as WhiteBalanceAutoStrength
                    viewModel.sendWhiteBalanceAutoStrength(strength.value)
                    false
                }
        }

        findPreference<Preference?>(PreferenceKey.EXPOSURE_DELAY)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val delay = newValue as Int
                    viewModel.sendExposureDelay(delay)
                    // Time shift follows the self-timer only in preset capture mode, and only when
                    // the camera supports it and the time shift switch is on.
                    if (captureMode == CaptureMode.PRESET && ThetaObject.canUseTimeShift()) {
                        if (timeShift.isChecked) {
                            viewModel.sendTimeShift(delay)
                            // Turning the self-timer off also turns time shift off
                            if (delay == ExposureDelay.EXPOSURE_DELAY_OFF.value) {
                                // Only the switch is cleared here. The time shift value sent just
                                // above already carries the off delay.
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

        findPreference<SwitchPreferenceCompat?>(PreferenceKey.FACE_DETECT)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    thisApply.isChecked = newValue as Boolean
                    viewModel.sendFaceDetect(if (thisApply.isChecked) FaceDetect.ON else FaceDetect.OFF)
                    false
                }
        }

        findPreference<Preference?>(PreferenceKey.COMPOSITE_SHOOTING_TIME)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val time = newValue as Int
                    // The composite shooting time is only handed to the view model through a
                    // setter, unlike the output interval below, which is sent through a send call.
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

        findPreference<Preference?>(PreferenceKey.BURST_BRACKET_STEP)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val value = newValue as String
                    // Each burst listener loads the whole stored burst option, changes one field
                    // and sends the whole object back, so the other burst fields keep their stored
                    // values.
                    val burstOptions = sharedRepository.loadBurstOption()
                    // The list gives its value as a String. A value that does not parse as a
                    // number throws here.
                    burstOptions._burstBracketStep = value.toFloat()
                    viewModel.sendBurstOption(burstOptions)
                    false
                }
        }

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

        findPreference<ListPreference?>(PreferenceKey.SHOOTING_METHOD)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val shooting = newValue as String
                    thisApply.value = shooting

                    // An unknown shooting method value throws here, so every entry value of this
                    // list must map to a ShootingMethod.
                    val shootingMethod = ShootingMethod.getFromValue(shooting)!!
                    // The visibility of the image settings is rebuilt for the new method. The
                    // preset settings are shown again afterwards when this screen shows them, so
                    // they stay visible after the image update.
                    setSettingsVisibilityImage(shootingMethod)
                    if (showPresetSettings) {
                        setSettingsVisibilityPreset(true)
                    }
                    // AE bracket uses its own set of file format entries. The entries and entry
                    // values are replaced before the value is set, so that the value is looked up
                    // in the matching list.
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

                    // Animation photo is only saved locally and is never sent with
                    // sendShootingMethod. The user then either sees the animation message dialog
                    // or goes straight to the shooting screen.
                    if (shootingMethod == ShootingMethod.ANIMATION_PHOTO) {
                        // Before an animation shot, the function is switched back to NORMAL when
                        // the camera allows it.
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
                            if (ThetaObject.getFunction() == Function.MY_SETTING &&
                                shootingMethod.value != sharedRepository.loadMySetting()
                                    ?._shootingMethod
                            ) {
                                viewModel.changeFunctionFromMySettingMode(shootingMethod)
                                return@OnPreferenceChangeListener false
                            }
                        }

                        // Cameras that take the shooting method get it sent. For the others it is
                        // only kept in the repository.
                        if (ThetaObject.canUseAlwaysUseShootingMethod()) {
                            viewModel.sendShootingMethod(shootingMethod)
                        } else {
                            sharedRepository.saveShootingMethod(shootingMethod)
                        }

                    }
                    false
                }
        }

        findPreference<ListPreference?>(PreferenceKey.CAPTURE_INTERVAL)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val interval = newValue as Int
                    viewModel.sendCaptureInterval(interval)
                    false
                }
        }

        findPreference<ListPreference?>(PreferenceKey.TIME_SHIFT_INTERVAL)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val timeShiftObject = newValue as TimeShiftObject
                    // Both intervals must be set in the chosen TimeShiftObject. A null interval
                    // throws here.
                    viewModel.sendTimeShift(
                        timeShiftObject.firstInterval!!,
                        timeShiftObject.secondInterval!!
                    )
                    false
                }
        }

        findPreference<ListPreference?>(PreferenceKey.CAPTURE_NUMBER)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val number = newValue as Int
                    viewModel.sendCaptureNumber(number)
                    false
                }
        }
        val colorTemperatureCamera1 =
            findPreference<SwitchPreferenceCompat?>(PreferenceKey.CAMERA_1_COLOR_TEMPERATURE)
        // The camera 1 and camera 2 color temperature switches are required. Unlike the other
        // preferences, a missing switch throws instead of being skipped.
        colorTemperatureCamera1!!.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, newValue ->
                colorTemperatureCamera1.isChecked = newValue as Boolean
                // Both switches send the same setting, each with its own checked state.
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

        findPreference<ListPreference?>(PreferenceKey.IMAGE_FILE_FORMAT)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val value = newValue as String

                    viewModel.sendImageFileFormat(value)
                    false
                }
        }
        findPreference<ListPreference?>(PreferenceKey.IMAGE_SIZE)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val value = newValue as String
                    val adapter = moshiRepository.getFileFormatObjectAdapter()
                    // The size value is turned into its file format object and sent as JSON. A
                    // value with no matching format throws.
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
        findPreference<Preference?>(PreferenceKey.GET_MY_SETTING)?.let { thisApply ->
            thisApply.onPreferenceClickListener =
                Preference.OnPreferenceClickListener {
                    // The click counts as handled, and returns true, only when the camera allows
                    // getting My Setting. Otherwise false lets the click fall through.
                    if (ThetaObject.canUseGetMySettingButton()) {
                        viewModel.prepareTransition(ConnectionType.MY_SETTING)
                        return@OnPreferenceClickListener true
                    }
                    false
                }
        }
        findPreference<ListPreference?>(PreferenceKey.WHITE_BALANCE_AUTO_STRENGTH)?.let { thisApply ->
            thisApply.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    val strength = newValue as WhiteBalanceAutoStrength
                    viewModel.sendWhiteBalanceAutoStrength(strength.value)
                    false
                }
        }
    }
}

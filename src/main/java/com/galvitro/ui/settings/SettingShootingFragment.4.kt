package com.galvitro.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.setFragmentResultListener
import androidx.preference.ListPreference
import androidx.preference.Preference
import com.galvitro.R
import com.galvitro.common.event.Event
import com.galvitro.common.event.EventObserver
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.objects.WaterHousingObject
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.Function
import com.galvitro.thetalibrary.values.Microphone
import com.galvitro.thetalibrary.values.ShootingMethod
import com.galvitro.thetalibrary.values.VideoFileFormat
import com.galvitro.thetalibrary.values.WhiteBalanceAutoStrength
import com.galvitro.ui.SettingsActivity
import com.galvitro.ui.ShootingActivity
import com.galvitro.ui.settings.dialog.GainExternalDialogPreference
import com.galvitro.ui.settings.dialog.IsoAutoHighLimitDialogPreference
import com.galvitro.values.ConnectionType
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class SettingShootingFragment : Hilt_SettingShootingFragment() {
    private lateinit var shootingMethod: ListPreference
    private lateinit var gain: ListPreference
    private lateinit var gainExternal: GainExternalDialogPreference
    private lateinit var videoFileFormat: ListPreference
    private lateinit var imageIsoAutoHighLimit: IsoAutoHighLimitDialogPreference
    private var isNeedGetBatteryInsert: Boolean = true

    /**
     * Returning false keeps the stored preference unchanged; the value is only sent to the view
     * model, and the shown value is left to whatever result comes back later.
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

    private fun handleExposureDelayChange(pref: Preference, newValue: Any?): Boolean {
        // newValue is cast to Int, so this preference must hand Int values to the listener; a
        // String value would throw ClassCastException.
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

    private fun handleAvailableChangeColorTemperatureChange(pref: Preference, newValue: Any?): Boolean {
        viewModel.sendAvailableChangeColorTemperature(newValue as Boolean)
        return false
    }

    private fun handleVideoFileFormatChange(pref: Preference, newValue: Any?): Boolean {
        viewModel.sendVideoFileFormat(newValue as String)
        return false
    }

    private fun handleMySettingClick(it: Preference): Boolean {
        var handled = false
        // Returns true, marking the click handled, only when the My Setting button is usable;
        // otherwise false lets the click fall through to the default handling.
        if (ThetaObject.canUseGetMySettingButton()) {
            viewModel.prepareTransition(ConnectionType.MY_SETTING)
            handled = true
        }
        return handled
    }

    private fun handleWhiteBalanceAutoStrengthChange(pref: Preference, newValue: Any?): Boolean {
        // Only the enum's value field is sent, not the WhiteBalanceAutoStrength object itself.
        viewModel.sendWhiteBalanceAutoStrength((newValue as WhiteBalanceAutoStrength).value)
        return false
    }

    private fun handleWaterHousingChange(pref: Preference, newValue: Any?): Boolean {
        viewModel.sendWaterHousing((newValue as WaterHousingObject))
        return false
    }

    private fun handleShutterVolumeChange(pref: Preference, newValue: Any?): Boolean {
        viewModel.sendShutterVolume(newValue as String)
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (requireActivity() as SettingsActivity).supportActionBar?.title =
            getString(R.string.text_title_activity_settings)

        viewModel.changeCaptureModeLiveData.observe(viewLifecycleOwner) {
            onDeleteMySettingEvent(
                it
            )
        }

        viewModel.setOptionsLiveData.observe(viewLifecycleOwner) { onSetOptionsResult(it) }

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

        viewModel.microphoneLiveData.observe(
            viewLifecycleOwner,
            EventObserver<String> { it ->
                it.let {
                    val microphone = Microphone.getFromValue(it)

                    // Compared before saveMicroPhone below overwrites the stored value, so it
                    // tells whether the selection differs from the last one seen.
                    var changed = sharedRepository.loadMicroPhone() != microphone
                    when (microphone) {
                        Microphone.AUTO -> {
                            // AUTO leaves the gain preference to the current-microphone request;
                            // that result arrives through currentMicrophoneLiveData.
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
                    sharedRepository.saveMicroPhone(microphone)
                }
            }
        )

        // The gain preference that is visible at this moment decides which dialog the result goes
        // to.
        viewModel.currentMicrophoneLiveData.observe(
            viewLifecycleOwner,
            EventObserver<String> { it ->
                val changed = ThetaObject.currentMicroPhone != it
                // The current microphone value is written only when it differs, and the same flag
                // tells postProcessClickGain whether anything changed.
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

        viewModel.batteryInsertLiveData.observe(
            viewLifecycleOwner,
            EventObserver<Boolean> { it ->
                it.let {
                    // Rebuild the video file format choices when the battery state has changed
                    val changed = ThetaObject.prevBatteryInsert != it
                    if (changed) {
                        ThetaObject.batteryInsert = it
                        ThetaObject.prevBatteryInsert = it
                        // entries and entryValues both use the display strings, so the stored
                        // value of this list equals its displayed text.
                        videoFileFormat.entries = VideoFileFormat.displays.toTypedArray()
                        videoFileFormat.entryValues = VideoFileFormat.displays.toTypedArray()
                    }
                    // The dialog opens only after the battery reply, so the choices it shows match
                    // the latest battery state.
                    isNeedGetBatteryInsert = false
                    preferenceManager.showDialog(videoFileFormat)
                }
            }
        )

        viewModel.isoAutoHighLimitLiveData.observe(
            viewLifecycleOwner,
            EventObserver<Int> { it ->
                it.let {
                    imageIsoAutoHighLimit.save(it)
                }
            }
        )

        // ANIMATION_PHOTO is saved before ShootingActivity starts, so that screen reads the new
        // shooting method when it opens.
        setFragmentResultListener("animationShutterResult") { _, _ ->
            sharedRepository.saveShootingMethod(ShootingMethod.ANIMATION_PHOTO)
            val intentShot = Intent(requireContext(), ShootingActivity::class.java)
            startActivity(intentShot)
        }

        setFragmentResultListener("messagePositiveKey") { _, bundle ->
            when (bundle.getInt("requestCodeKey")) {
                // Only request code 0 is acted on; any other code from the positive-button result
                // is ignored.
                0 -> {
                    setSettingsVisibilityVideo()
                }
            }
        }

        // Reflect the shooting method stored in My Setting
        if (ThetaObject.canUseGetMySettingButton()) {
            // Applies only when not in video mode, the function is MY_SETTING, and a My Setting is
            // stored; the null check makes the !! on the next line safe from a missing setting.
            if (sharedRepository.loadCaptureMode() != CaptureMode.VIDEO && ThetaObject.function == Function.MY_SETTING &&
                sharedRepository.loadMySetting() != null
            ) {
                val mySetting = sharedRepository.loadMySetting()!!
                // Throws if the stored shooting method value is not a known ShootingMethod.
                val shootingMethodSetting = ShootingMethod.getFromValue(mySetting._shootingMethod)!!
                // If the value is not among the entries, findIndexOfValue returns -1.
                shootingMethod.valueIndex = shootingMethod.findIndexOfValue(shootingMethodSetting.value)
                setSettingsVisibilityImage(shootingMethodSetting)
            }
        }
    }

    /**
     * The event contents are not read; any capture mode change closes the settings screen after
     * the toast.
     */
    private fun onDeleteMySettingEvent(event: Event) {
        toastRepository.showDeleteMySetting()
        requireActivity().finish()
    }

    companion object {
        fun newInstance(): SettingShootingFragment {
            return SettingShootingFragment()
        }
    }
}

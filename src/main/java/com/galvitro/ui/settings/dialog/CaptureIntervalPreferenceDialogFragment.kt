/*
 * Edits the capture interval with a minute picker (0 to 60) and a second picker, then saves
 * minutes × 60 + seconds to CaptureIntervalDialogPreference. When the dialog is bound, the stored
 * seconds are split across the two pickers. A listener on the minute picker then reshapes the
 * second picker's range: at 60 minutes the seconds are pinned to 0, and at 0 minutes they start at
 * minimumSeconds. The second field carries the last seconds value across those range changes.
 */
package com.galvitro.ui.settings.dialog

import android.view.View
import androidx.preference.PreferenceDialogFragmentCompat
import com.skydoves.bundler.Bundler
import com.skydoves.bundler.bundle
import com.galvitro.databinding.PreferenceCaptureIntervalBinding

class CaptureIntervalPreferenceDialogFragment : PreferenceDialogFragmentCompat() {
    companion object {
        const val MINIMUM_SECONDS_KEY = "minimumSecondsKey"

        fun newInstance(
            key: String,
            minimumSeconds: Int,
        ): CaptureIntervalPreferenceDialogFragment {
            val fragment = CaptureIntervalPreferenceDialogFragment()
            fragment.arguments =
                Bundler().apply {
                    +("key" to key)
                    +(MINIMUM_SECONDS_KEY to minimumSeconds)
                }.intent.extras
            return fragment
        }
    }

    /**
     * Read from the arguments set in newInstance, defaulting to 0 when absent.
     */
    private val minimumSeconds: Int by bundle(MINIMUM_SECONDS_KEY, 0)

    private lateinit var binding: PreferenceCaptureIntervalBinding

    /**
     * Holds the seconds value captured when the minute picker reaches 60, so that value can be
     * restored when the picker moves off 60.
     */
    private var second: Int? = null

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)

        binding = PreferenceCaptureIntervalBinding.bind(view)

        val captureInterval = getCaptureIntervalDialogPreference().getCaptureInterval()
        val minute: Int
        val captureSecond: Int
        // 3600 needs its own case because 3600 % 3600 would give 0 minutes. Otherwise 125 splits
        // into 2 minutes and 5 seconds, and values above 3600 wrap, so 3700 becomes 1 minute 40
        // seconds.
        if (captureInterval == 3600) {
            minute = 60
            captureSecond = 0
        } else {
            minute = captureInterval % 3600 / 60
            captureSecond = captureInterval % 60
        }

        val minutePicker = binding.minutePicker

        // A minimum of 60 seconds or more rules out the 0-minute position.
        minutePicker.minValue = if (minimumSeconds >= 60) 1 else 0
        minutePicker.maxValue = 60
        minutePicker.value = minute
        minutePicker.setOnValueChangedListener { _, _, newVal ->
            when (newVal) {
                // Collapsing the second picker to 0..0 keeps the total at exactly 3600 seconds.
                minutePicker.maxValue -> {
                    val secondPicker = binding.secondPicker
                    second = secondPicker.value
                    secondPicker.minValue = 0
                    secondPicker.maxValue = 0
                }
                0 -> {
                    val secondPicker = binding.secondPicker
                    secondPicker.minValue = minimumSeconds
                    secondPicker.maxValue = 59
                    second?.let {
                        when {
                            // A remembered value below minimumSeconds is raised to the minimum and
                            // remembered again.
                            it < secondPicker.minValue -> {
                                secondPicker.value = secondPicker.minValue
                                second = secondPicker.value
                            }
                            else -> secondPicker.value = it
                        }
                    }
                }
                else -> {
                    val secondPicker = binding.secondPicker
                    secondPicker.minValue = 0
                    secondPicker.maxValue = 59
                    second?.let {
                        secondPicker.value = it
                    }
                }
            }
        }

        val secondPicker = binding.secondPicker

        when (minute) {
            0 -> {
                secondPicker.minValue = minimumSeconds
                secondPicker.maxValue = 59
                secondPicker.value = captureSecond
            }
            60 -> {
                secondPicker.minValue = 0
                secondPicker.maxValue = 0
                second = 0
            }
            else -> {
                // For example, minimumSeconds 65 gives a lower bound of 5, and minimumSeconds of
                // 60 or less gives 0. The listener's else branch resets this bound to 0 once the
                // minute changes.
                secondPicker.minValue = if (minimumSeconds > 60) minimumSeconds % 10 else 0
                secondPicker.maxValue = 59
                secondPicker.value = captureSecond
            }
        }
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            val value =
                binding.minutePicker.value * 60 + binding.secondPicker.value
            val pref = getCaptureIntervalDialogPreference()
            if (pref.callChangeListener(value)) {
                pref.save(value)
            }
        }
    }

    private fun getCaptureIntervalDialogPreference(): CaptureIntervalDialogPreference {
        return preference as CaptureIntervalDialogPreference
    }
}

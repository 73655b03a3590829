/*
 * Edits the composite shooting time with two pickers: minutePicker holds hours from 0 to 24, and
 * secondPicker holds ten-minute steps. On bind the stored seconds are split into an hour and a
 * minute that set both pickers. A listener on the hour picker rebuilds the step picker's range and
 * labels whenever the hour changes. The step labels are the first six entries of
 * CompositeShootingTime.getAllValue, and entry 0 is left out when the hour is 0. On a positive
 * close the two picks are turned back into seconds and saved through the preference after the
 * change listener agrees.
 */
package com.galvitro.ui.settings.dialog

import android.annotation.SuppressLint
import android.view.View
import androidx.preference.PreferenceDialogFragmentCompat
import com.skydoves.bundler.Bundler
import com.galvitro.R
import com.galvitro.databinding.PreferenceCaptureIntervalBinding
import com.galvitro.thetalibrary.values.CompositeShootingTime

class CompositeShootingTimePreferenceDialogFragment : PreferenceDialogFragmentCompat() {

    companion object {

        /**
         * Minutes covered by each step of secondPicker.
         */
        const val UNIT_NUMBER_OF_MINUTE = 10

        /**
         * Highest step index for hours 1 to 23, where steps 0 to 5 mean 0 to 50 minutes; hour 0
         * uses one index less because its 0 step is removed.
         */
        const val PREFERENCE_DIALOG_MAX_VALUE_FOR_MINUTE = 5

        /**
         * Exclusive end index into allValue, so at most six labels are used.
         */
        const val MAX_VALUE_FOR_MINUTE = 6
        const val MAX_VALUE_FOR_HOUR = 24

        fun newInstance(key: String): CompositeShootingTimePreferenceDialogFragment {
            return CompositeShootingTimePreferenceDialogFragment().apply {
                arguments = Bundler().apply { +("key" to key) }.intent.extras
            }
        }
    }

    private lateinit var binding: PreferenceCaptureIntervalBinding

    @SuppressLint("SetTextI18n")
    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)

        binding = PreferenceCaptureIntervalBinding.bind(view)

        val allValue = CompositeShootingTime.getAllValue()

        val value =
            getCompositeShootingTimeDialogPreference().getCompositeShootingTime()
        val hour: Int
        val minute: Int
        // For example, 86400 gives 24 and 0, and 5400 gives 1 and 30.
        if (value == (24 * 60 * 60)) {
            hour = 24
            minute = 0
        } else {
            hour = value / 3600
            minute = value % 3600 / 60
        }
        binding.leftSuffixText.text = getString(R.string.text_hour)
        binding.rightSuffixText.text = getString(R.string.text_minute)
        // The second picker offers 10-minute steps; with 0 hours the 0 step is left out,
        // with 24 hours only 0 is allowed
        binding.minutePicker.apply {
            minValue = 0
            maxValue = MAX_VALUE_FOR_HOUR
            this.value = hour
            // In the 0 and default branches the step picker keeps its current index, which is then
            // read against a label list shifted by one entry.
            setOnValueChangedListener { _, _, newValue ->
                binding.secondPicker.apply {
                    when (newValue) {
                        0 -> {
                            val displayList =
                                allValue.subList(1, MAX_VALUE_FOR_MINUTE).toTypedArray()
                            // When the current range is larger than the new label list, the range
                            // is shrunk before the labels are swapped, so the range never outgrows
                            // the labels while both are being changed.
                            if (maxValue + 1 > displayList.size) {
                                minValue = 0
                                maxValue = PREFERENCE_DIALOG_MAX_VALUE_FOR_MINUTE - 1
                                displayedValues = displayList
                            } else {
                                displayedValues = displayList
                                minValue = 0
                                maxValue = PREFERENCE_DIALOG_MAX_VALUE_FOR_MINUTE - 1
                            }
                        }
                        MAX_VALUE_FOR_HOUR -> {
                            minValue = 0
                            maxValue = 0
                            displayedValues =
                                allValue.subList(0, 1).toTypedArray()
                            // At 24 hours only 0 minutes is allowed, so the step is forced to 0.
                            this.value = 0
                        }
                        else -> {
                            displayedValues = allValue.subList(0, MAX_VALUE_FOR_MINUTE).toTypedArray()
                            minValue = 0
                            maxValue = PREFERENCE_DIALOG_MAX_VALUE_FOR_MINUTE
                        }
                    }
                }
            }
        }

        binding.secondPicker.apply {
            when (hour) {
                0 -> {
                    displayedValues = allValue.subList(1, MAX_VALUE_FOR_MINUTE).toTypedArray()
                    minValue = 0
                    maxValue = 4
                    // The hour-0 list starts at allValue[1], so the index is minute / 10 - 1; for
                    // example, 30 minutes gives index 2.
                    this.value = minute / UNIT_NUMBER_OF_MINUTE - 1
                }
                MAX_VALUE_FOR_HOUR -> {
                    displayedValues =
                        allValue.subList(0, 1).toTypedArray()
                    minValue = 0
                    maxValue = 0
                    this.value = 0
                }
                else -> {
                    displayedValues = allValue.subList(0, MAX_VALUE_FOR_MINUTE).toTypedArray()
                    minValue = 0
                    maxValue = PREFERENCE_DIALOG_MAX_VALUE_FOR_MINUTE
                    this.value = minute / UNIT_NUMBER_OF_MINUTE
                }
            }
        }
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            val newValue = if (binding.minutePicker.value == 0) {
                // With hour 0 the index is shifted back by one, so index 2 gives (2 + 1) * 10 * 60
                // = 1800 seconds.
                binding.secondPicker.value.plus(1) * UNIT_NUMBER_OF_MINUTE * 60
            } else {
                // For example, hour 2 with index 3 gives 7200 + 1800 = 9000 seconds, and hour 24
                // with index 0 gives 86400.
                binding.minutePicker.value * 3600 +
                    binding.secondPicker.value * UNIT_NUMBER_OF_MINUTE * 60
            }
            val preference = getCompositeShootingTimeDialogPreference()
            if (preference.callChangeListener(newValue)) {
                preference.save(newValue)
            }
        }
    }

    private fun getCompositeShootingTimeDialogPreference(): CompositeShootingTimeDialogPreference {
        return preference as CompositeShootingTimeDialogPreference
    }
}

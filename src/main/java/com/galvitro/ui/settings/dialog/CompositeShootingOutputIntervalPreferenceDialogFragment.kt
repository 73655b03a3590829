/*
 * Edits the output interval with one number picker of eleven entries: off, then 1 to 10 minutes.
 * On bind it reads the stored seconds from the preference and selects the entry for value / 60. On
 * a positive close it multiplies the chosen index by 60, asks the change listener and saves
 * through the preference. newInstance puts the preference key into the arguments under "key", the
 * name PreferenceDialogFragmentCompat reads to find its preference.
 */
package com.galvitro.ui.settings.dialog

import android.view.View
import androidx.preference.PreferenceDialogFragmentCompat
import com.skydoves.bundler.Bundler
import com.galvitro.databinding.DialogNumberPickerBinding
import com.galvitro.thetalibrary.values.CompositeShootingOutputInterval

class CompositeShootingOutputIntervalPreferenceDialogFragment : PreferenceDialogFragmentCompat() {
    companion object {
        fun newInstance(key: String): CompositeShootingOutputIntervalPreferenceDialogFragment {
            return CompositeShootingOutputIntervalPreferenceDialogFragment().apply {
                arguments = Bundler().apply { +("key" to key) }.intent.extras
            }
        }
    }

    /**
     * Set in onBindDialogView and read in onDialogClosed, so the view must be bound before the
     * dialog closes.
     */
    private lateinit var binding: DialogNumberPickerBinding

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)

        binding = DialogNumberPickerBinding.bind(view)

        val value =
            getCompositeShootingOutputIntervalDialogPreference().getOutputInterval()
        val off = CompositeShootingOutputInterval.getOff(requireContext())
        // The picker index equals the minute count because off sits at index 0 and 1 to 10 follow
        // it.
        val list = mutableListOf(off) + (1..10).map { it.toString() }
        binding.numberPicker.apply {
            minValue = 0
            maxValue = list.size - 1
            displayedValues = list.toTypedArray()
            // For example, 300 seconds selects index 5, labelled "5", and 0 selects off.
            this.value = value / 60
        }
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            // Index 3 gives 180 seconds, and index 0 gives 0, which the preference shows as off.
            val newValue = binding.numberPicker.value * 60
            val preference = getCompositeShootingOutputIntervalDialogPreference()
            if (preference.callChangeListener(newValue)) {
                preference.save(newValue)
            }
        }
    }

    private fun getCompositeShootingOutputIntervalDialogPreference(): CompositeShootingOutputIntervalDialogPreference {
        return preference as CompositeShootingOutputIntervalDialogPreference
    }
}

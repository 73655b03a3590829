/*
 * Shows the burst bracket step choices in a number picker and saves the chosen one to
 * BurstBracketStepDialogPreference when the dialog is confirmed. Picker indices map one-to-one
 * onto BurstBracketStep.getDisplays(), and the stored float is matched back to that list by its
 * text.
 */
package com.galvitro.ui.settings.dialog

import android.view.View
import androidx.preference.PreferenceDialogFragmentCompat
import com.skydoves.bundler.Bundler
import com.galvitro.databinding.DialogNumberPickerBinding
import com.galvitro.thetalibrary.values.BurstBracketStep

class BurstBracketStepPreferenceDialogFragment : PreferenceDialogFragmentCompat() {
    companion object {
        fun newInstance(key: String): BurstBracketStepPreferenceDialogFragment {
            val fragment = BurstBracketStepPreferenceDialogFragment()
            // PreferenceDialogFragmentCompat uses the "key" argument to look up the preference
            // this dialog edits.
            fragment.arguments = Bundler().apply { +("key" to key) }.intent.extras
            return fragment
        }
    }

    private lateinit var binding: DialogNumberPickerBinding

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)

        binding = DialogNumberPickerBinding.bind(view)

        val numberPicker = binding.numberPicker

        numberPicker.minValue = 0
        numberPicker.maxValue = BurstBracketStep.getDisplays().size - 1
        numberPicker.displayedValues = BurstBracketStep.getDisplays().toTypedArray()
        // The stored value is matched by comparing its Float.toString text with the display
        // strings, so 0.7f becomes "0.7"; when no display equals that text, indexOf returns -1.
        numberPicker.value =
            numberPicker.displayedValues.indexOf(getBurstBracketStepDialogPreference().getBurstBracketStep().toString())
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            val value = binding.numberPicker.value
            val displayedValue = binding.numberPicker.displayedValues!![value]
            val pref = getBurstBracketStepDialogPreference()
            // The change listener receives the display string, while save stores that string
            // parsed to a float.
            if (pref.callChangeListener(displayedValue)) {
                pref.save(displayedValue.toFloat())
            }
        }
    }

    private fun getBurstBracketStepDialogPreference(): BurstBracketStepDialogPreference {
        return preference as BurstBracketStepDialogPreference
    }
}

/*
 * Shows the stored exposure delay in a number picker inside a preference dialog, and writes the
 * chosen delay back when the user confirms. The picker labels come from ExposureDelay.getDisplays,
 * and the starting index comes from the stored delay. On confirm, the index is turned back into a
 * delay by ExposureDelay.getFromSelectedValue.
 */
package com.galvitro.ui.settings.dialog

import android.view.View
import androidx.preference.PreferenceDialogFragmentCompat
import com.skydoves.bundler.Bundler
import com.galvitro.databinding.DialogNumberPickerBinding
import com.galvitro.thetalibrary.values.ExposureDelay

class ExposureDelayPreferenceDialogFragment : PreferenceDialogFragmentCompat() {

    private lateinit var binding: DialogNumberPickerBinding

    /**
     * Casts the preference that the base class looked up by the key argument, so the key must
     * belong to an ExposureDelayDialogPreference.
     */
    private val exposureDelayDialogPreference: ExposureDelayDialogPreference
        get() = preference as ExposureDelayDialogPreference

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)

        binding = DialogNumberPickerBinding.bind(view)
        val exposureDelay = exposureDelayDialogPreference.getExposureDelay().toInt()
        val displays = ExposureDelay.getDisplays(requireContext())
        binding.numberPicker.apply {
            minValue = 0
            maxValue = displays.size - 1
            displayedValues = displays.toTypedArray()
            // Delays above zero sit one index below their value in the picker
            value = if (exposureDelay == 0) {
                exposureDelay
            } else {
                // For example, a stored delay of 3 selects index 2.
                exposureDelay - 1
            }
        }
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            val selectedValue = binding.numberPicker.value
            val value = ExposureDelay.getFromSelectedValue(selectedValue)
            // If the change listener returns false, the change is vetoed and nothing is saved.
            if (exposureDelayDialogPreference.callChangeListener(value)) {
                exposureDelayDialogPreference.save(value)
            }
        }
    }

    companion object {
        fun newInstance(key: String): ExposureDelayPreferenceDialogFragment =
            ExposureDelayPreferenceDialogFragment().apply {
                // The base class finds its preference through the "key" argument, so the key must
                // match the preference's key.
                arguments = Bundler().apply {
                    +("key" to key)
                }.intent.extras
            }
    }
}

/*
 * Lets the user pick a capture number, either not selected or 2 to 200, and saves it to
 * CaptureNumberDialogPreference when the dialog is confirmed. The picker's value is itself the
 * saved number, with 1 standing for not selected.
 */
package com.galvitro.ui.settings.dialog

import android.view.View
import androidx.preference.PreferenceDialogFragmentCompat
import com.skydoves.bundler.Bundler
import com.galvitro.R
import com.galvitro.databinding.DialogNumberPickerBinding
import timber.log.Timber

class CaptureNumberPreferenceDialogFragment : PreferenceDialogFragmentCompat() {
    companion object {
        fun newInstance(key: String): CaptureNumberPreferenceDialogFragment {
            val fragment = CaptureNumberPreferenceDialogFragment()
            fragment.arguments = Bundler().apply { +("key" to key) }.intent.extras
            return fragment
        }
    }

    private lateinit var binding: DialogNumberPickerBinding

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)

        binding = DialogNumberPickerBinding.bind(view)

        val captureNumber = getCaptureNumberDialogPreference().getCaptureNumber()
        Timber.d("captureNumber: $captureNumber")
        // The list has 200 entries: the not-selected text followed by "2" through "200".
        val numberList = mutableListOf(requireContext().getString(R.string.text_not_selected))
        for (number in 2..200) {
            numberList.add(number.toString())
        }

        val numberPicker = binding.numberPicker

        // With minValue 1, picker value v shows numberList[v - 1], so value 1 shows the
        // not-selected text and value 37 shows "37".
        numberPicker.minValue = 1
        numberPicker.maxValue = numberList.size
        numberPicker.displayedValues = numberList.toTypedArray()
        // Stored values 0 and 1 both land on the not-selected position.
        numberPicker.value = if (captureNumber < 2) 1 else captureNumber
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            // Choosing not selected therefore stores 1.
            val value = binding.numberPicker.value
            val pref = getCaptureNumberDialogPreference()
            if (pref.callChangeListener(value)) {
                pref.save(value)
            }
        }
    }

    private fun getCaptureNumberDialogPreference(): CaptureNumberDialogPreference {
        return preference as CaptureNumberDialogPreference
    }
}

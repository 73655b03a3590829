/*
 * Lets the user pick the ISO auto high limit from a number picker whose labels are the allowed
 * limits for images or video. The picker works on indexes, so on open the stored int is found by
 * its text among the labels. On confirm, the chosen label is parsed back to an int. isImage and
 * is11k come from the arguments that newInstance sets, and they choose both the label list and the
 * stored fallback.
 */
package com.galvitro.ui.settings.dialog

import android.view.View
import androidx.preference.PreferenceDialogFragmentCompat
import com.skydoves.bundler.Bundler
import com.skydoves.bundler.bundle
import com.galvitro.databinding.DialogNumberPickerBinding
import com.galvitro.thetalibrary.values.IsoAutoHighLimit

class IsoAutoHighLimitPreferenceDialogFragment : PreferenceDialogFragmentCompat() {

    private lateinit var binding: DialogNumberPickerBinding

    private val isoAutoHighLimitDialogPreference: IsoAutoHighLimitDialogPreference
        get() = preference as IsoAutoHighLimitDialogPreference

    /**
     * Both flags default to false, which means video, when the argument is missing.
     */
    private val isImage: Boolean by bundle(ARG_IS_IMAGE, false)
    private val is11k: Boolean by bundle(ARG_IS_11K, false)

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)

        binding = DialogNumberPickerBinding.bind(view)
        val isoAutoHighLimit = isoAutoHighLimitDialogPreference.getIsoAutoHighLimit(isImage, is11k)
        val displays = IsoAutoHighLimit.getDisplays(isImage)
        binding.numberPicker.apply {
            minValue = 0
            maxValue = displays.size - 1
            displayedValues = displays.toTypedArray()
            // Matches by text, so the stored int must appear exactly as a label; otherwise indexOf
            // yields -1.
            value = displayedValues.indexOf(isoAutoHighLimit.toString())
        }
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            val selectedValue = binding.numberPicker.value
            val displayedValue = binding.numberPicker.displayedValues!![selectedValue]
            // Labels must be plain integers, or toInt throws NumberFormatException.
            val value = displayedValue.toInt()

            // If the change listener returns false, the save is vetoed.
            if (isoAutoHighLimitDialogPreference.callChangeListener(value)) {
                isoAutoHighLimitDialogPreference.save(value)
            }
        }
    }

    companion object {
        const val ARG_IS_IMAGE = "isImage"
        const val ARG_IS_11K = "is11k"
        /**
         * The flag argument names must match the bundle delegates above, and "key" lets the base
         * class find the preference.
         */
        fun newInstance(key: String, isImage: Boolean, is11k: Boolean): IsoAutoHighLimitPreferenceDialogFragment =
            IsoAutoHighLimitPreferenceDialogFragment().apply {
                arguments = Bundler().apply {
                    +("key" to key)
                    +(ARG_IS_IMAGE to isImage)
                    +(ARG_IS_11K to is11k)
                }.intent.extras
            }
    }
}

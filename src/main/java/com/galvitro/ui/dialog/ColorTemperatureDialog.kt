/*
 * Lets the user pick a white balance value from the display strings of ColorTemperature in a
 * NumberPicker, starting at the value passed to newInstance. The picker works with positions, and
 * each position is the index of a string in ColorTemperature.getDisplays(). OK maps the chosen
 * index back to its string and posts it under COLOR_TEMPERATURE_REQUEST_KEY. Cancel posts nothing.
 * The view binding exists only from onCreateDialog until onDestroyView.
 */
package com.galvitro.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.skydoves.bundler.Bundler
import com.skydoves.bundler.bundle
import com.galvitro.R
import com.galvitro.databinding.DialogNumberPickerBinding
import com.galvitro.thetalibrary.values.ColorTemperature
import dagger.hilt.android.AndroidEntryPoint
import android.app.Dialog

/**
 * Dialog for [ColorTemperature].
 */
@AndroidEntryPoint
class ColorTemperatureDialog : Hilt_ColorTemperatureDialog() {
    private var _binding: DialogNumberPickerBinding? = null

    /**
     * checkNotNull throws IllegalStateException if this is read before onCreateDialog or after
     * onDestroyView.
     */
    private val binding: DialogNumberPickerBinding
        get() = checkNotNull(_binding)

    /**
     * This falls back to an empty string when the argument is missing.
     */
    private val colorTemperature: String by bundle(ARG_COLOR_TEMPERATURE, "")

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        _binding = DialogNumberPickerBinding.inflate(requireActivity().layoutInflater)
        binding.numberPicker.apply {
            val displayedColorTemperatures = ColorTemperature.getDisplays().toTypedArray()
            minValue = 0
            // The range spans exactly the array indices, so each position has a label. Five
            // entries give positions 0 to 4. An empty list would make maxValue -1, which
            // NumberPicker rejects.
            maxValue = displayedColorTemperatures.size - 1
            displayedValues = displayedColorTemperatures
            wrapSelectorWheel = false
            // Wrapping is turned off first so the setter clamps the value. If the starting value
            // is not in the list, indexOf returns -1, which clamps to 0, the first entry.
            value = displayedColorTemperatures.indexOf(colorTemperature)
        }

        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(requireContext().getString(R.string.dialog_title_wb))
            .setView(binding.root)
            .setPositiveButton(R.string.text_general_ok) { _: DialogInterface, _: Int ->
                val displayedColorTemperatures = ColorTemperature.getDisplays().toTypedArray()
                // The index is mapped back against a fresh list, which relies on getDisplays
                // returning entries in the same order as when the picker was filled.
                val selectedValue = displayedColorTemperatures[binding.numberPicker.value]

                setFragmentResult(
                    COLOR_TEMPERATURE_REQUEST_KEY,
                    bundleOf(
                        COLOR_TEMPERATURE_SELECTED_KEY to selectedValue,
                    ),
                )
            }
            .setNegativeButton(R.string.text_general_cancel, null)
            .create()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clearing the binding releases the inflated views once the view is destroyed.
        _binding = null
    }

    fun show(manager: FragmentManager): Unit = show(manager, TAG)

    companion object {
        private const val TAG = "ColorTemperatureDialog"

        private const val ARG_COLOR_TEMPERATURE = "colorTemperature"

        const val COLOR_TEMPERATURE_REQUEST_KEY = "colorTemperatureRequestKey"

        const val COLOR_TEMPERATURE_SELECTED_KEY = "colorTemperatureSelectedKey"

        // The starting value goes into the fragment arguments, so the bundle delegate can still
        // read it after the fragment is recreated.
        fun newInstance(colorTemperature: String) = ColorTemperatureDialog().apply {
            arguments = Bundler().apply {
                +(ARG_COLOR_TEMPERATURE to colorTemperature)
            }.intent.extras
        }
    }
}

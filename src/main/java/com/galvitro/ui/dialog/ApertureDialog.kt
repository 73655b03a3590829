/*
 * Lets the user pick an Aperture from a NumberPicker whose positions are indices into the list
 * from Aperture.getDisplays(). The starting aperture comes from the arguments and selects the
 * index of its own display string. OK turns the chosen index back into a display string, then into
 * an Aperture via getFromDisplay. It posts that Aperture under APERTURE_REQUEST_KEY with
 * APERTURE_SELECTED_KEY, and cancel posts nothing.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.skydoves.bundler.bundleNonNull
import com.skydoves.bundler.intentOf
import com.galvitro.R
import com.galvitro.databinding.DialogNumberPickerBinding
import com.galvitro.thetalibrary.values.Aperture
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ApertureDialog : Hilt_ApertureDialog() {
    private var _binding: DialogNumberPickerBinding? = null
    private val binding get() = _binding!!

    /**
     * Non-null argument written by newInstance; the picker's initial position depends on it.
     */
    private val aperture by bundleNonNull<Aperture>(ARG_APERTURE)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        _binding = DialogNumberPickerBinding.inflate(requireActivity().layoutInflater)
        with(binding.numberPicker) {
            val data = Aperture.getDisplays().toTypedArray()
            minValue = 0
            // The picker range spans every index of the list. For example, five display strings
            // give the range 0..4.
            maxValue = data.size - 1
            displayedValues = data
            // With wrapping off, scrolling stops at the first and last apertures instead of
            // looping between them.
            wrapSelectorWheel = false
            // Starts on the position of the incoming aperture's display string within the same
            // list.
            value = data.indexOf(aperture.display)
        }
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(requireContext().getString(R.string.dialog_title_aperture))
            .setView(binding.root)
            .setPositiveButton(R.string.text_general_ok) { _, _ ->
                val display = Aperture.getDisplays().toTypedArray()[binding.numberPicker.value]
                setFragmentResult(
                    APERTURE_REQUEST_KEY,
                    bundleOf(APERTURE_SELECTED_KEY to Aperture.getFromDisplay(display)!!)
                )
            }
            .setNegativeButton(R.string.text_general_cancel, null)
            .create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    fun show(manager: FragmentManager) {
        super.show(manager, TAG)
    }

    companion object {
        fun newInstance(aperture: Aperture) = ApertureDialog().apply {
            arguments = intentOf { +(ARG_APERTURE to aperture) }.extras
        }

        const val APERTURE_REQUEST_KEY = "apertureRequestKey"
        const val APERTURE_SELECTED_KEY = "apertureSelectedKey"

        private const val TAG = "ApertureDialog"
        private const val ARG_APERTURE = "aperture"
    }
}

/*
 * Shows a picker of ISO choices with the passed-in Iso preselected, and on OK sends the chosen Iso
 * back as a fragment result. newInstance puts the Iso into arguments, onCreateDialog builds the
 * picker from Iso.getDisplays(), and onDestroyView drops the view binding. Callers listen on
 * ISO_REQUEST_KEY and read the Iso under ISO_SELECTED_KEY.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.skydoves.bundler.Bundler
import com.skydoves.bundler.bundleNonNull
import com.galvitro.R
import com.galvitro.databinding.DialogNumberPickerBinding
import com.galvitro.thetalibrary.values.Iso
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class IsoDialog : Hilt_IsoDialog() {

    private var _binding: DialogNumberPickerBinding? = null

    /**
     * Throws if read before onCreateDialog sets the binding or after onDestroyView clears it.
     */
    private val binding get() = _binding!!

    private val iso: Iso by bundleNonNull(ARG_ISO)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        _binding =
            DialogNumberPickerBinding.inflate(requireActivity().layoutInflater).apply {
                val values = Iso.getDisplays().toTypedArray()
                numberPicker.apply {
                    minValue = 0
                    maxValue = values.size - 1
                    displayedValues = values
                    wrapSelectorWheel = false
                    // Preselects the entry whose text equals the current value's string form.
                    value =
                        values.indexOf(
                            iso.value.toString(),
                        )
                }
            }
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(requireContext().getString(R.string.dialog_title_iso))
            .setView(binding.root)
            .setPositiveButton(R.string.text_general_ok) { _, _ ->
                val selected = Iso.getDisplays().toTypedArray()[binding.numberPicker.value]
                // Throws if no Iso matches the parsed number.
                val iso = Iso.getFromValue(selected.toInt())!!
                setFragmentResult(ISO_REQUEST_KEY, bundleOf(ISO_SELECTED_KEY to iso))
            }
            .setNegativeButton(R.string.text_general_cancel, null)
            .create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    companion object {
        private const val TAG = "IsoDialog"
        const val ISO_REQUEST_KEY = "isoRequestKey"
        const val ISO_SELECTED_KEY = "isoSelectedKey"
        private const val ARG_ISO = "iso"

        fun newInstance(
            iso: Iso,
        ) = IsoDialog().apply {
            // The Iso is written through a Bundler intent, and only its extras become the
            // arguments.
            arguments = Bundler().apply { +(ARG_ISO to iso) }.intent.extras
        }
    }
}

/*
 * Shows a message with a progress spinner that the user cannot dismiss. newInstance stores the
 * text in the fragment arguments, and onCreateDialog inflates the binding, sets the text and
 * builds a Material dialog that blocks back-press and outside-touch cancelling. onDestroyView then
 * drops the binding.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.skydoves.bundler.bundle
import com.skydoves.bundler.intentOf
import com.galvitro.databinding.DialogSpinnerProgressBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ProgressSpinnerDialog : DialogFragment() {

    private var _binding: DialogSpinnerProgressBinding? = null
    /**
     * Valid only between onCreateDialog and onDestroyView, because _binding is null outside that
     * window and the !! would throw.
     */
    private val binding get() = _binding!!

    /**
     * Falls back to an empty string when no message argument was supplied.
     */
    private val message: String by bundle(ARG_MESSAGE_TEXT, "")

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        _binding = DialogSpinnerProgressBinding.inflate(requireActivity().layoutInflater)
        binding.messageText.text = message
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setView(binding.root)
            .create()
        // Both calls are needed: setCancelable blocks the back press, and
        // setCanceledOnTouchOutside blocks taps outside the dialog.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    companion object {
        val TAG: String = ProgressSpinnerDialog::class.java.simpleName

        private const val ARG_MESSAGE_TEXT = "message"

        fun newInstance(message: String): ProgressSpinnerDialog =
            ProgressSpinnerDialog().apply {
                arguments = intentOf {
                    +(ARG_MESSAGE_TEXT to message)
                }.extras
            }
    }

}

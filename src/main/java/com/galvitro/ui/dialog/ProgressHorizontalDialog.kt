/*
 * Shows a dialog with a message, a horizontal progress bar and a maximum count, built from a view
 * binding that is inflated in onCreateDialog. newInstance stores the message and max in the
 * arguments, and onCreateDialog copies them into the views. setProgress then moves the bar and its
 * counter text. Because the binding exists only from onCreateDialog until onDestroyView,
 * setProgress works only between those two calls.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.skydoves.bundler.Bundler
import com.skydoves.bundler.bundle
import com.galvitro.databinding.DialogHorizontalProgressBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ProgressHorizontalDialog : DialogFragment() {
    private var _binding: DialogHorizontalProgressBinding? = null
    /**
     * Throws NullPointerException when the binding is null, that is, before onCreateDialog or
     * after onDestroyView.
     */
    private val binding: DialogHorizontalProgressBinding
        get() = _binding!!

    private val message by bundle(ARG_MESSAGE_TEXT, "")
    /**
     * Defaults to 0 when the argument is missing, which leaves the bar with no range.
     */
    private val max by bundle(ARG_MAX, 0)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        _binding = DialogHorizontalProgressBinding.inflate(requireActivity().layoutInflater)
        binding.messageText.text = message
        binding.progressBar.max = max
        binding.maxText.text = "$max"

        // Back presses and outside touches cannot close it, so the caller must dismiss it.
        return MaterialAlertDialogBuilder(requireContext())
            .setView(binding.root)
            .setCancelable(false)
            .create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the views so they are not held after teardown.
        _binding = null
    }

    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    /**
     * ProgressBar clamps the value to its range, but the text shows it unclamped: with max 10,
     * progress 12 fills the bar yet reads "12".
     */
    fun setProgress(progress: Int) {
        binding.progressBar.progress = progress
        binding.progressText.text = "$progress"
    }

    companion object {
        private val TAG = ProgressHorizontalDialog::class.java.simpleName
        private const val ARG_MESSAGE_TEXT = "message"
        private const val ARG_MAX = "max"

        fun newInstance(message: String, max: Int): ProgressHorizontalDialog =
            ProgressHorizontalDialog().apply {
                arguments = Bundler().apply {
                    +(ARG_MESSAGE_TEXT to message)
                    +(ARG_MAX to max)
                }.intent.extras
            }
    }
}

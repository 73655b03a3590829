/*
 * Shows a Material alert dialog that reports a failed post, with the message passed in fragment
 * arguments so it survives recreation. Callers build it with newInstance, which stores the message
 * and flag, and then call show; onCreateDialog reads both back through the bundle delegates and
 * picks the title and button.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.skydoves.bundler.Bundler
import com.skydoves.bundler.bundle
import com.galvitro.R
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class PostFailedDialog : DialogFragment() {

    /**
     * Falls back to an empty message when the argument is absent.
     */
    private val message by bundle(ARG_MESSAGE, "")
    private val isSns by bundle(ARG_IS_SNS, false)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireContext())
        // The flag chooses between a titled error dialog with an OK button and an untitled one
        // with a Close button; both listeners are empty, so a tap only dismisses.
        if (isSns) {
            builder.setTitle(R.string.text_error)
            builder.setPositiveButton(
                requireContext().getString(R.string.text_general_ok)
            ) { _, _ -> }
        } else {
            builder.setPositiveButton(
                requireContext().getString(R.string.text_close)
            ) { _, _ -> }
        }
        builder.setMessage(message)

        return builder.create()
    }

    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    companion object {
        private val TAG: String = PostFailedDialog::class.java.simpleName
        private const val ARG_MESSAGE = "message"
        private const val ARG_IS_SNS = "isSns"

        fun newInstance(message: String, isSns: Boolean): PostFailedDialog =
            PostFailedDialog().apply {
                // Bundler collects the pairs into an Intent, and its extras become the arguments
                // that the bundle delegates read back by the same keys.
                arguments = Bundler().apply {
                    +(ARG_MESSAGE to message)
                    +(ARG_IS_SNS to isSns)
                }.intent.extras
            }
    }
}

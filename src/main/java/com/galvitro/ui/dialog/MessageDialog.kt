/*
 * Shows a Material alert with a message and an OK button, plus Cancel when isConfirm is set, and
 * reports the tapped button as a fragment result. The result key tells positive from negative, and
 * the bundle carries the caller's request code so one listener can tell several dialogs apart.
 * newInstance stores the values as fragment arguments, onCreate reads them into fields, and
 * onCreateDialog, which runs after onCreate, builds the dialog from those fields.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.skydoves.bundler.intentOf
import com.galvitro.R
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class MessageDialog : DialogFragment() {

    companion object {
        const val MESSAGE_POSITIVE_KEY = "messagePositiveKey"
        const val MESSAGE_NEGATIVE_KEY = "messageNegativeKey"
        const val REQUEST_CODE_KEY = "requestCodeKey"
        private const val TAG = "MessageDialog"
        private const val ARG_MESSAGE = "message"
        private const val ARG_REQUEST_CODE = "requestCode"
        private const val ARG_IS_CONFIRM = "isConfirm"
        /**
         * Packs the three values into an Intent's extras and uses them as the arguments, so they
         * are restored when the fragment is recreated.
         */
        fun newInstance(message: String, requestCode: Int, isConfirm: Boolean): MessageDialog {
            return MessageDialog().apply {
                arguments = intentOf {
                    +(ARG_MESSAGE to message)
                    +(ARG_REQUEST_CODE to requestCode)
                    +(ARG_IS_CONFIRM to isConfirm)
                }.extras
            }
        }
    }

    private lateinit var message: String
    private var requestCode: Int = 0
    private var isConfirm: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The message argument is required: if it is absent, !! throws here, and if there are
            // no arguments at all, message stays uninitialized and onCreateDialog throws when it
            // reads it.
            message = it.getString(ARG_MESSAGE)!!
            requestCode = it.getInt(ARG_REQUEST_CODE)
            isConfirm = it.getBoolean(ARG_IS_CONFIRM)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val messageDialog = MaterialAlertDialogBuilder(requireContext())
            .setMessage(message)
            .setPositiveButton(requireContext().getString(R.string.text_general_ok)) { _, _ ->
                setFragmentResult(
                    MESSAGE_POSITIVE_KEY,
                    bundleOf(REQUEST_CODE_KEY to requestCode)
                )
            }
        // Only confirmations get a Cancel button; closing the dialog any other way, such as with
        // back, sets no result.
        if (isConfirm) {
            messageDialog.setNegativeButton(requireContext().getString(R.string.text_general_cancel)) { _, _ ->
                setFragmentResult(MESSAGE_NEGATIVE_KEY, bundleOf(REQUEST_CODE_KEY to requestCode))
            }
        }
        return messageDialog.create()
    }

    /**
     * Shows the dialog under the fixed TAG, so callers need only the FragmentManager.
     */
    fun show(manager: FragmentManager) {
        super.show(manager, TAG)
    }
}

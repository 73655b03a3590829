/*
 * Asks the user about a permission with a settings button and a cancel button, and reports which
 * one was pressed as a fragment result that carries the caller's request code. newInstance stores
 * the code and message in the arguments, onCreate copies them into fields, and onCreateDialog
 * builds the alert from those fields, so the dialog must be created through newInstance.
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

/**
 * Delivers the choice as Fragment Result
 *  - Key: MESSAGE_POSITIVE_KEY
 *    - Bundle Key: PermissionDialog.REQUEST_CODE_KEY
 *  - Key: MESSAGE_NEGATIVE_KEY
 *    - Bundle Key: PermissionDialog.REQUEST_CODE_KEY
 */

@AndroidEntryPoint
class PermissionDialog : DialogFragment() {

    /**
     * Falls back to 0 when the arguments hold no request code.
     */
    private var requestCode = 0
    private lateinit var message: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            requestCode = it.getInt(ARG_REQUEST_CODE)
            // Throws if the arguments have no message; if arguments are null, message stays
            // uninitialized and onCreateDialog fails when it reads it.
            message = it.getString(ARG_MESSAGE)!!
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity.let {
            // Both buttons echo the same request code, so a listener handling several permission
            // prompts can tell which prompt answered; the alert dialog closes itself after either
            // button.
            MaterialAlertDialogBuilder(requireContext())
                .setMessage(message)
                .setPositiveButton(requireContext().getString(R.string.text_settings)) { _, _ ->
                    setFragmentResult(MESSAGE_POSITIVE_KEY, bundleOf(REQUEST_CODE_KEY to requestCode))
                }
                .setNegativeButton(requireContext().getString(R.string.text_general_cancel)) { _, _ ->
                    setFragmentResult(MESSAGE_NEGATIVE_KEY, bundleOf(REQUEST_CODE_KEY to requestCode))
                }
                .create()
        }
    }

    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    companion object {
        const val REQUEST_CODE_KEY = "requestCodeKey"
        const val MESSAGE_POSITIVE_KEY = "messagePositiveKey"
        const val MESSAGE_NEGATIVE_KEY = "messageNegativeKey"
        private const val ARG_REQUEST_CODE = "requestCode"
        private const val ARG_MESSAGE = "message"
        private const val TAG = "PermissionDialog"

        fun newInstance(requestCode: Int, message: String) = PermissionDialog().apply {
            arguments = intentOf {
                +(ARG_REQUEST_CODE to requestCode)
                +(ARG_MESSAGE to message)
            }.extras
        }
    }
}

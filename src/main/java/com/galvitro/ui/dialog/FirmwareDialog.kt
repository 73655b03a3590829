/*
 * Shows a Material alert dialog whose title, message, request code and positive-button label come
 * from fragment arguments, and reports the pressed button through the Fragment Result API.
 * newInstance packs those values into the arguments, the bundle delegates read them back when
 * onCreateDialog builds the dialog, and each button posts its own result key carrying the request
 * code.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.skydoves.bundler.bundle
import com.skydoves.bundler.intentOf
import com.galvitro.R
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class FirmwareDialog : Hilt_FirmwareDialog() {

    /**
     * These are read from the arguments set in newInstance, so they stay available when the dialog
     * is recreated.
     */
    private val title by bundle(ARG_TITLE, "")
    private val message by bundle(ARG_MESSAGE, "")
    private val requestCode by bundle(ARG_REQUEST_CODE, 0)
    private val positiveTextId by bundle(ARG_POSITIVE, 0)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return MaterialAlertDialogBuilder(requireContext()).apply {
            setTitle(title)
            setMessage(message)
            // The label is looked up as a string resource ID, and the result goes to listeners
            // registered under POSITIVE_MESSAGE_KEY on the parent fragment manager.
            setPositiveButton(requireContext().getString(positiveTextId)) { _, _ ->
                setFragmentResult(
                    POSITIVE_MESSAGE_KEY,
                    bundleOf(REQUEST_CODE_KEY to requestCode)
                )
            }
            // Dismissing the dialog with Back or an outside tap sends no result, because results
            // are set only in the button callbacks.
            setNegativeButton(requireContext().getString(R.string.text_general_cancel)) { _, _ ->
                setFragmentResult(
                    NEGATIVE_MESSAGE_KEY,
                    bundleOf(REQUEST_CODE_KEY to requestCode)
                )
            }
        }.create()
    }

    /**
     * The fixed TAG lets callers find the showing instance with findFragmentByTag.
     */
    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    companion object {
        /**
         * Callers listen on these two keys and read REQUEST_CODE_KEY to tell apart several dialogs
         * sharing one fragment manager.
         */
        const val POSITIVE_MESSAGE_KEY = "positiveMessageKey"
        const val NEGATIVE_MESSAGE_KEY = "negativeMessageKey"
        const val REQUEST_CODE_KEY = "requestCodeKey"
        private const val TAG = "FirmwareDialog"
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"
        private const val ARG_REQUEST_CODE = "request_code"
        private const val ARG_POSITIVE = "positive"

        fun newInstance(
            title: String,
            message: String,
            requestCode: Int,
            positiveTextID: Int = R.string.text_general_ok,
        ): FirmwareDialog {
            return FirmwareDialog().apply {
                // The extras of the built Intent become the arguments bundle.
                arguments = intentOf {
                    +(ARG_TITLE to title)
                    +(ARG_MESSAGE to message)
                    +(ARG_REQUEST_CODE to requestCode)
                    +(ARG_POSITIVE to positiveTextID)
                }.extras
            }
        }
    }
}

/*
 * Builds a non-cancelable alert for the firmware update from values kept in its arguments.
 * newInstance packs the message, request code, optional title and optional button text, and
 * onCreateDialog reads them back, so a re-created dialog shows the same content.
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
 * Error and confirmation messages of the firmware update. The positive button sends
 * FIRMWARE_ERROR_MESSAGE_KEY with the request code; a dialog given its own positive button text
 * asks for confirmation and also has a cancel button, which sends nothing.
 */
@AndroidEntryPoint
class FirmwareErrorDialog : DialogFragment() {

    companion object {
        const val FIRMWARE_ERROR_MESSAGE_KEY = "firmwareErrorMessageKey"
        const val REQUEST_CODE_KEY = "requestCodeKey"
        private const val TAG = "FirmwareErrorDialog"
        private const val ARG_MESSAGE = "message"
        private const val ARG_REQUEST_CODE = "requestCode"
        private const val ARG_TITLE = "title"
        private const val ARG_POSITIVE_RES_ID = "positiveResId"

        /**
         * A null title leaves the title out; positiveResId 0 means the default OK text and no
         * cancel button.
         */
        fun newInstance(
            message: String,
            requestCode: Int,
            title: String? = null,
            positiveResId: Int = 0,
        ): FirmwareErrorDialog {
            return FirmwareErrorDialog().apply {
                arguments = intentOf {
                    +(ARG_MESSAGE to message)
                    +(ARG_REQUEST_CODE to requestCode)
                    +(ARG_TITLE to title)
                    +(ARG_POSITIVE_RES_ID to positiveResId)
                }.extras
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // getInt returns 0 for a missing key, which matches the default newInstance stores.
        val requestCode = args.getInt(ARG_REQUEST_CODE)
        val positiveResId = args.getInt(ARG_POSITIVE_RES_ID)
        // Example: positiveResId 0 gives an OK button that posts requestCode; a non-zero id uses
        // that string and a cancel button is added below.
        val builder = MaterialAlertDialogBuilder(requireContext())
            .setMessage(args.getString(ARG_MESSAGE))
            .setPositiveButton(if (positiveResId != 0) positiveResId else R.string.text_general_ok) { _, _ ->
                setFragmentResult(FIRMWARE_ERROR_MESSAGE_KEY, bundleOf(REQUEST_CODE_KEY to requestCode))
            }
        args.getString(ARG_TITLE)?.let { builder.setTitle(it) }
        if (positiveResId != 0) {
            // A null listener only dismisses the dialog, so cancel posts no fragment result.
            builder.setNegativeButton(R.string.text_general_cancel, null)
        }
        // Set on the fragment, so back and outside taps do not close the dialog; only a button
        // does.
        isCancelable = false
        return builder.create()
    }

    fun show(manager: FragmentManager) {
        super.show(manager, TAG)
    }
}

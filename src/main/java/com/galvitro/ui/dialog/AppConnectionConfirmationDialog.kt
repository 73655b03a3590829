/*
 * Shows a confirmation message that cannot be dismissed by back press or outside tap and whose
 * only button, Cancel, reports false to the caller through the Fragment Result API. A caller
 * builds it with newInstance, shows it with show, and listens on
 * APP_CONNECTION_CONFIRMATION_POSITIVE_KEY, reading the boolean stored under REQUEST_CODE_KEY.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.galvitro.R

/**
 * Dialog for app connection.
 */
class AppConnectionConfirmationDialog : AppCompatDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // With cancelation off, the dialog closes only through its Cancel button, so a listener is
        // not left without an answer after an accidental back press.
        isCancelable = false
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return MaterialAlertDialogBuilder(requireContext())
            .setMessage(getString(R.string.text_app_connection_confirmation))
            .setNegativeButton(requireContext().getString(R.string.text_general_cancel)) { _: DialogInterface, _: Int ->
                setFragmentResult(
                    APP_CONNECTION_CONFIRMATION_POSITIVE_KEY,
                    bundleOf(
                        REQUEST_CODE_KEY to false,
                    ),
                )
            }
            .create()
    }

    /**
     * The fixed TAG lets callers look this dialog up in the FragmentManager.
     */
    fun show(manager: FragmentManager): Unit = show(manager, TAG)

    companion object {
        private const val TAG = "AppConnectionConfirmationDialog"

        const val APP_CONNECTION_CONFIRMATION_POSITIVE_KEY =
            "appConnectionConfirmationPositiveKey"

        const val REQUEST_CODE_KEY = "requestCodeKey"

        fun newInstance() = AppConnectionConfirmationDialog()
    }
}

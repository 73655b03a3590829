/*
 * Asks the user to confirm cancelling a transfer and reports the answer as a boolean through the
 * Fragment Result API. Both buttons post to the same CANCEL_TRANSFER_POSITIVE_KEY request key with
 * the answer under REQUEST_CODE_KEY. A caller registers a listener for that key, creates the
 * dialog with newInstance, and shows it with show.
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
 * Dialog for cancel transfer.
 */
class CancelTransferDialog : AppCompatDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Back press and outside taps do not close the dialog, so it is closed only by OK or
        // Cancel, each of which posts a result.
        isCancelable = false
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // OK sends true and Cancel sends false under the same key, so a single listener reads the
        // boolean to tell the two answers apart.
        return MaterialAlertDialogBuilder(requireContext())
            .setMessage(getString(R.string.text_cancel_transfer_confirm))
            .setPositiveButton(requireContext().getString(R.string.text_general_ok)) { _: DialogInterface, _: Int ->
                setFragmentResult(
                    CANCEL_TRANSFER_POSITIVE_KEY,
                    bundleOf(
                        REQUEST_CODE_KEY to true,
                    ),
                )
            }
            .setNegativeButton(requireContext().getString(R.string.text_general_cancel)) { _: DialogInterface, _: Int ->
                setFragmentResult(
                    CANCEL_TRANSFER_POSITIVE_KEY,
                    bundleOf(
                        REQUEST_CODE_KEY to false,
                    ),
                )
            }
            .create()
    }

    fun show(manager: FragmentManager): Unit = show(manager, TAG)

    companion object {
        private const val TAG = "CancelTransferDialog"

        const val CANCEL_TRANSFER_POSITIVE_KEY = "cancelTransferPositiveKey"

        // This value is the same as the key in AppConnectionConfirmationDialog, but each dialog
        // uses its own request key, so the results do not mix.
        const val REQUEST_CODE_KEY = "requestCodeKey"

        fun newInstance() = CancelTransferDialog()
    }
}

/*
 * Asks the user to confirm a file deletion with a fixed message and reports the answer through the
 * fragment result API under DELETE_FILE_POSITIVE_KEY. The OK button posts true on its own. Cancel,
 * a back press or a touch outside the dialog each post false together with the position, so a
 * listener can count on a position only when the answer is false.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.skydoves.bundler.Bundler
import com.skydoves.bundler.bundle
import com.galvitro.R
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class DeleteFileDialog : Hilt_DeleteFileDialog() {
    /**
     * Defaults to -1 when the no-argument newInstance is used, so a negative value marks that no
     * position was given.
     */
    private val position: Int by bundle(ARG_POSITION, -1)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return MaterialAlertDialogBuilder(requireContext())
            .setMessage(getString(R.string.text_delete_confirm))
            .setPositiveButton(requireContext().getString(R.string.text_general_ok)) { _, _ ->
                setFragmentResult(
                    DELETE_FILE_POSITIVE_KEY, bundleOf(
                        REQUEST_CODE_KEY to true
                    )
                )
            }
            .setNegativeButton(requireContext().getString(R.string.text_general_cancel)) { _, _ ->
                setFragmentResult(
                    DELETE_FILE_POSITIVE_KEY, bundleOf(
                        REQUEST_CODE_KEY to false, DELETE_POSITION_KEY to position
                    )
                )
            }.create()
    }

    /**
     * Button clicks dismiss the dialog rather than cancel it, so this runs only for a back press
     * or a touch outside, and those paths report false just as Cancel does.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        setFragmentResult(
            DELETE_FILE_POSITIVE_KEY, bundleOf(
                REQUEST_CODE_KEY to false, DELETE_POSITION_KEY to position
            )
        )
    }

    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    companion object {
        const val DELETE_FILE_POSITIVE_KEY = "deleteFilePositiveKey"
        const val REQUEST_CODE_KEY = "requestCodeKey"
        const val DELETE_POSITION_KEY = "deletePositionKey"
        private const val ARG_POSITION = "position"
        private const val TAG = "DeleteFileDialog"

        fun newInstance() = DeleteFileDialog()

        /**
         * The position goes into the arguments through Bundler's intent extras, where the position
         * delegate reads it back, and -1 is used if it is absent.
         */
        fun newInstance(position: Int) = DeleteFileDialog().apply {
            arguments = Bundler().apply {
                +(ARG_POSITION to position)
            }.intent.extras
        }
    }
}

/*
 * Shows a confirmation dialog with a message supplied by the caller and reports the user's choice
 * back through the fragment result API. newInstance packs the position and message into the
 * arguments, and the delegated properties read them back when the dialog is built. Each button
 * posts a result under DELETE_REQUEST_KEY that carries the boolean answer and the same position,
 * so a listener registered on that key can tell which item the answer is about.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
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
class DeleteDialog : Hilt_DeleteDialog() {
    /**
     * Read from the arguments, falling back to 0 when the dialog was not built through
     * newInstance, so that case looks the same as a real position 0.
     */
    private val position: Int by bundle(ARG_POSITION, 0)
    private val message: String by bundle(ARG_MESSAGE, "")

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return MaterialAlertDialogBuilder(requireContext())
            .setMessage(message)
            .setPositiveButton(R.string.text_general_ok) { _, _ ->
                setFragmentResult(
                    DELETE_REQUEST_KEY, bundleOf(
                        DELETE_RESPONSE_KEY to true,
                        DELETE_POSITION_KEY to position,
                    )
                )
            }
            .setNegativeButton(R.string.text_general_cancel) { _, _ ->
                setFragmentResult(
                    DELETE_REQUEST_KEY, bundleOf(
                        DELETE_RESPONSE_KEY to false,
                        DELETE_POSITION_KEY to position,
                    )
                )
            }.create()
    }

    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    companion object {
        const val DELETE_REQUEST_KEY = "deleteRequestKey"
        const val DELETE_RESPONSE_KEY = "deleteRequestKey"
        const val DELETE_POSITION_KEY = "deletePositionKey"
        private const val TAG = "DeleteDialog"

        private const val ARG_POSITION = "position"
        private const val ARG_MESSAGE = "message"

        /**
         * The arguments are taken from the Bundler's intent extras, so the bundle delegates above
         * find them under the same keys.
         */
        fun newInstance(position: Int, message: String) = DeleteDialog().apply {
            arguments = Bundler().apply {
                +(ARG_POSITION to position)
                +(ARG_MESSAGE to message)
            }.intent.extras
        }
    }
}

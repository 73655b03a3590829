/*
 * Offers a titled two-row chooser, image or video, and passes the pick back to whichever listener
 * is registered for REQUEST_CODE_KEY on the fragment manager that hosts the dialog. No listener
 * object is held, so a result set while no one listens for the key waits on that manager until a
 * listener is registered. The result bundle carries one string under MIME_TYPE_KEY, built by
 * PhotoUtil.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.galvitro.R
import com.galvitro.common.utils.PhotoUtil
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ShowAlbumDialog : DialogFragment() {
    companion object {
        private const val TAG = "ShowAlbumDialog"

        /**
         * Key inside the result bundle under which the MIME type string is stored.
         */
        const val MIME_TYPE_KEY = "mimeTypeKey"

        /**
         * Request key the caller must use in setFragmentResultListener to receive the chosen MIME
         * type.
         */
        const val REQUEST_CODE_KEY = "showAlbumRequestCodeKey"

        fun newInstance(): ShowAlbumDialog = ShowAlbumDialog()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog =
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(requireContext().getString(R.string.dialog_title_photo))
                .setItems(
                    arrayOf(
                        requireContext().getString(R.string.text_select_image),
                        requireContext().getString(R.string.text_select_video),
                    ),
                ) { _: DialogInterface, which: Int ->
                    if (which == 0) {
                        // The image row is index 0 and gets getMimeTypeString(true), while any
                        // other index, here only the video row, falls to the else branch with
                        // false.
                        setFragmentResult(
                            REQUEST_CODE_KEY,
                            bundleOf(MIME_TYPE_KEY to PhotoUtil.getMimeTypeString(true)),
                        )
                    } else {
                        setFragmentResult(
                            REQUEST_CODE_KEY,
                            bundleOf(MIME_TYPE_KEY to PhotoUtil.getMimeTypeString(false)),
                        )
                    }
                }.create()

        return dialog
    }

    fun show(manager: FragmentManager) {
        // Uses the fixed TAG, so findFragmentByTag can find this dialog on the same manager.
        show(manager, TAG)
    }
}

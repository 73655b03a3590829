/*
 * Shows an app update prompt with the description from an UpdateInfo passed in the arguments.
 * Choosing the update button posts that UpdateInfo back under UPDATE_REQUEST_KEY. The other button
 * just closes the dialog and posts nothing.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.galvitro.R
import com.galvitro.thetalibrary.objects.UpdateInfo
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class UpdateAppDialog : DialogFragment() {

    /**
     * Set in onCreate from the arguments, so the dialog must be created with newInstance before
     * onCreateDialog reads it.
     */
    private lateinit var updateInfo: UpdateInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            updateInfo = it.getParcelable<UpdateInfo>(ARG_UPDATE_INFO)!!
        }
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle(requireContext().getString(R.string.update_app_dialog_title))
            .setMessage(updateInfo.description)
            .setPositiveButton(requireContext().getString(R.string.update_app_immediately)) { _, _ ->
                setFragmentResult(UPDATE_REQUEST_KEY, bundleOf(ARG_UPDATE_INFO to updateInfo))
            }
            .setNegativeButton(requireContext().getString(R.string.updata_not_temporarily), null)
            .create()
        return dialog
    }

    override fun onPause() {
        super.onPause()
        // Back presses and outside taps are disabled, so leaving the screen is the other way this
        // dialog closes, again without posting a result.
        dismiss()
    }

    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    companion object {
        private const val TAG = "UpdateAppDialog"
        const val UPDATE_REQUEST_KEY = "updateRequestKey"
        const val ARG_UPDATE_INFO = "updateInfo"
        /**
         * The result bundle uses the same ARG_UPDATE_INFO key as these arguments, so the receiver
         * reads the UpdateInfo back under that key.
         */
        fun newInstance(updateInfo: UpdateInfo): UpdateAppDialog {
            return UpdateAppDialog().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_UPDATE_INFO, updateInfo)
                }
            }
        }
    }
}

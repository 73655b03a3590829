/*
 * Asks the user to confirm logout in a Material alert dialog. The positive button posts an empty
 * fragment result under LOGOUT_KEY, so the parent treats the arrival of that result alone as
 * confirmation. The negative button closes the dialog without posting anything.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.galvitro.R
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class LogoutDialog : Hilt_LogoutDialog() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        return MaterialAlertDialogBuilder(requireContext())
            .setMessage(getString(R.string.text_logout_confirm_dialog))
            .setPositiveButton(getString(R.string.text_logout)) { _, _ ->
                setFragmentResult(LOGOUT_KEY, bundleOf())
            }
            .setNegativeButton(requireContext().getString(R.string.text_general_cancel)) { _, _ ->
                // Nothing to do.
            }
            .create()
    }

    /**
     * Uses the private TAG, so callers need no tag of their own.
     */
    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    companion object {
        /**
         * A parent must register a listener for this key; the bundle it receives carries no data.
         */
        const val LOGOUT_KEY = "logoutKey"
        private val TAG: String = "LogoutDialog"

        fun newInstance() = LogoutDialog()
    }
}

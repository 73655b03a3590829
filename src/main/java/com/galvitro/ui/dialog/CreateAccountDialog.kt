/*
 * Asks the user to confirm creating an account. Tapping Continue posts an empty fragment result
 * under CREATE_ACCOUNT_REQUEST_KEY. Taps outside are ignored, but the back key is not, and leaving
 * that way posts nothing.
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
class CreateAccountDialog : HiltAppCompatDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(requireContext().getString(R.string.text_create_account_confirm))
            .setPositiveButton(requireContext().getString(R.string.text_continue)) { _, _ ->
                setFragmentResult(CREATE_ACCOUNT_REQUEST_KEY, bundleOf())
            }.create()
            .apply {
                setCanceledOnTouchOutside(false)
            }

    /**
     * The fixed TAG lets the fragment manager find this dialog by name.
     */
    fun show(manager: FragmentManager) {
        super.show(manager, TAG)
    }

    companion object {
        const val CREATE_ACCOUNT_REQUEST_KEY = "createAccountRequestKey"
        private const val TAG = "CreateAccountDialog"

        fun newInstance(): CreateAccountDialog = CreateAccountDialog()
    }
}

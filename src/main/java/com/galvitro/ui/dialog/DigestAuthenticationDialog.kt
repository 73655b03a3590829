/*
 * Shows a modal password prompt for a network service found through NSD and returns the service
 * name as username, plus the typed password, to the caller through the fragment result API.
 * Callers create it with newInstance, which puts the NsdServiceInfo into the arguments, and then
 * call show. The OK button starts disabled in onStart, and a text watcher enables it only while
 * the password length is in range.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.net.nsd.NsdServiceInfo
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.skydoves.bundler.bundleNonNull
import com.skydoves.bundler.intentOf
import com.galvitro.R
import com.galvitro.databinding.DialogAuthenticationBinding

class DigestAuthenticationDialog : AppCompatDialogFragment() {
    /**
     * Set in onCreateDialog and cleared in onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding: DialogAuthenticationBinding? = null
    private val binding
        get() = _binding!!

    private val serviceInfo by bundleNonNull<NsdServiceInfo>(ARG_SERVICE_INFO)

    private val passwordWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            val password = s.toString()
            // The lower bound is inclusive and the upper bound exclusive: 7 characters disables
            // the button, 8 enables it, 63 enables it and 64 disables it.
            val enable = (PASSWORD_MIN <= password.length && password.length < PASSWORD_MAX)
            // The cast holds because onCreateDialog returns the AlertDialog built by
            // MaterialAlertDialogBuilder.
            val dialog = dialog as AlertDialog
            val positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positive.isEnabled = enable
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        _binding = DialogAuthenticationBinding.inflate(requireActivity().layoutInflater)
        with (binding) {
            thetaNameText.text = serviceInfo.serviceName
            passwordEdit.addTextChangedListener(passwordWatcher)
        }
        val builder = MaterialAlertDialogBuilder(requireContext()).apply {
            setView(binding.root)
            setNegativeButton(requireContext().getString(R.string.text_general_cancel)) { _: DialogInterface, _: Int ->}
            setPositiveButton(requireContext().getString(R.string.text_general_ok)) { _: DialogInterface, _: Int ->
                val username = serviceInfo.serviceName.toString()
                val password = binding.passwordEdit.text.toString()
                // Listeners registered under DIGEST_AUTHENTICATION_RESULT get both values; Cancel
                // sends no result.
                setFragmentResult(
                    DIGEST_AUTHENTICATION_RESULT,
                    bundleOf(DIGEST_AUTHENTICATION_USERNAME to username,
                    DIGEST_AUTHENTICATION_PASSWORD to password)
                )
                dismiss()
            }
        }
        return builder.create().apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog as AlertDialog
        // Dialog buttons exist only once the dialog is shown, so they are disabled here rather
        // than in onCreateDialog, matching the empty field, which is below PASSWORD_MIN.
        val positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positive.isEnabled = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference so the binding does not outlive the view.
        _binding = null
    }

    fun show(manager: FragmentManager) = show(manager, TAG)

    companion object {
        private val TAG = DigestAuthenticationDialog::class.java.simpleName
        private const val ARG_SERVICE_INFO = "serviceInfo"

        // Accepted password length: at least PASSWORD_MIN, less than PASSWORD_MAX
        private const val PASSWORD_MIN = 8
        private const val PASSWORD_MAX = 64

        const val DIGEST_AUTHENTICATION_RESULT = "digestAuthenticationResult"
        const val DIGEST_AUTHENTICATION_USERNAME = "digestAuthenticationUserName"
        const val DIGEST_AUTHENTICATION_PASSWORD = "digestAuthenticationPassword"

        // Use this rather than the constructor, since serviceInfo is read from arguments and must
        // be present when the dialog is created.
        fun newInstance(serviceInfo: NsdServiceInfo): DigestAuthenticationDialog {
            return DigestAuthenticationDialog().apply {
                arguments = intentOf {
                    +(ARG_SERVICE_INFO to serviceInfo)
                }.extras
            }
        }
    }
}

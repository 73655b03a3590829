/*
 * Lets the user type a new digest password and send it through SettingsViewModel. A text watcher
 * checks each edit with isValidPassword and enables the send button only for a valid value.
 * Sending hides the keyboard and calls sendDigestPassword. Three LiveData streams then report back
 * as a completion dialog or a failure, busy or invalid-password toast.
 */
package com.galvitro.ui.settings.camera

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.databinding.FragmentCameraDigestBinding
import com.galvitro.di.repository.ToastRepository
import com.galvitro.ui.dialog.MessageDialog
import com.galvitro.ui.settings.SettingsViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Changes the password of the camera's digest authentication (client mode). The password is 8 to
 * 63 ASCII characters.
 */
@AndroidEntryPoint
class CameraDigestFragment : Fragment() {
    private var _binding: FragmentCameraDigestBinding? = null
    private val binding get() = checkNotNull(_binding)

    private val viewModel: SettingsViewModel by viewModels()

    @Inject
    lateinit var toastRepository: ToastRepository

    @Inject
    lateinit var inputMethodManager: InputMethodManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCameraDigestBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.textView.text = getString(R.string.text_digest_pass_keep)
        // Starts disabled because the watcher runs only on edits, so an untouched empty field
        // would otherwise allow sending.
        binding.changePasswordButton.isEnabled = false
        binding.passwordEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val valid = isValidPassword(s.toString())
                // The error appears only for characters outside printable ASCII; a length problem
                // just keeps the button disabled. For example, "abc" shows no error and a disabled
                // button, while a ten-character text containing "é" shows the error.
                binding.passwordTextInput.error =
                    if (valid || s.isNullOrEmpty() || isAscii(s.toString())) null
                    else getString(R.string.text_invalid_password)
                binding.changePasswordButton.isEnabled = valid
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
        binding.changePasswordButton.setOnClickListener {
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
            // Reads the field again on click rather than reusing the watcher's result; an enabled
            // button means the last edit passed isValidPassword.
            viewModel.sendDigestPassword(binding.passwordEdit.text.toString())
        }

        // Observing with viewLifecycleOwner stops delivery once the view is destroyed and
        // registers again when a new view is created.
        viewModel.digestPasswordLiveData.observe(viewLifecycleOwner, EventObserver { success ->
            if (success) {
                MessageDialog.newInstance(
                    getString(R.string.text_change_digest_password_complete), CODE_RESULT_DIALOG, false
                ).show(parentFragmentManager)
            } else {
                toastRepository.showFailedToConnect()
            }
        })
        viewModel.errorDeviceBusyLiveData.observe(viewLifecycleOwner, EventObserver {
            toastRepository.showDeviceBusy()
        })
        viewModel.errorInvalidPasswordLiveData.observe(viewLifecycleOwner, EventObserver {
            toastRepository.showInvalidPassword()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    companion object {
        private const val MIN_PASSWORD_LENGTH = 8
        private const val MAX_PASSWORD_LENGTH = 63
        private const val CODE_RESULT_DIALOG = 0

        /**
         * Accepts only codes 0x20 (space) to 0x7E (tilde), so tabs, newlines, DEL and any
         * non-ASCII letter fail.
         */
        private fun isAscii(text: String) = text.all { it.code in 0x20..0x7E }

        /**
         * Length counts UTF-16 chars, but every accepted char is ASCII, so this equals the byte
         * count. For example, 8 chars pass, while 7 or 64 fail.
         */
        internal fun isValidPassword(text: String) =
            text.length in MIN_PASSWORD_LENGTH..MAX_PASSWORD_LENGTH && isAscii(text)
    }
}

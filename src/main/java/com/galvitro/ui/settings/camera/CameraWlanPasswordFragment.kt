/*
 * Lets the user change the camera's Wi‑Fi password. The screen shows the current SSID and a
 * model-specific help link. The change button is enabled only for passwords of 8 to 63 characters.
 * Tapping it asks for confirmation in a MessageDialog, and a positive answer passes the typed text
 * to SettingsViewModel.sendWifiPassword. The outcome comes back through the view model's LiveData,
 * read with EventObserver, and is shown as a success or failure dialog or a toast.
 */
package com.galvitro.ui.settings.camera

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.common.utils.setSafeClickListener
import com.galvitro.databinding.FragmentCameraWlanPasswordBinding
import com.galvitro.di.repository.ToastRepository
import com.galvitro.di.repository.UrlRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.ui.dialog.MessageDialog
import com.galvitro.ui.settings.SettingsViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Camera's hotspot password change
 */
@AndroidEntryPoint
class CameraWlanPasswordFragment : Hilt_CameraWlanPasswordFragment() {

    private var _binding: FragmentCameraWlanPasswordBinding? = null

    /**
     * Throws if read before onCreateView or after onDestroyView, so view code must run only while
     * the view exists.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to this fragment, so the observers below see only requests sent from this screen.
     */
    private val viewModel: SettingsViewModel by viewModels()

    @Inject
    lateinit var inputMethodManager: InputMethodManager

    @Inject
    lateinit var urlRepository: UrlRepository

    @Inject
    lateinit var toastRepository: ToastRepository

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCameraWlanPasswordBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.ssidText.text = ThetaObject.getSsid()

        // The URL depends on the camera model and is passed as a format argument into the string
        // resource, which is then parsed as HTML.
        val wlanPasswordUrl =
            urlRepository.getWlanPasswordUrl(requireContext(), ThetaObject.getModel())
        binding.descriptionHeadText.run {
            text = HtmlCompat
                .fromHtml(
                    getString(R.string.text_wlan_password_description_head, wlanPasswordUrl),
                    HtmlCompat.FROM_HTML_MODE_COMPACT or HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH
                )
            setLinkTextColor(ResourcesCompat.getColor(resources, R.color.colorPrimary, null))
            // Without LinkMovementMethod the anchor in the HTML would show in the link colour but
            // not respond to taps.
            movementMethod = LinkMovementMethod.getInstance()
        }

        // Starts disabled because the field is empty; only the text watcher enables it.
        binding.changePasswordButton.isEnabled = false
        binding.passwordEdit.addTextChangedListener(textWatcher)

        binding.changePasswordButton.setSafeClickListener {
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
            // The confirm request code lets the shared result listener tell this dialog apart from
            // the result dialogs, which report through the same result keys.
            val messageDialog = MessageDialog.newInstance(
                getString(R.string.text_change_wifi_password_confirm),
                CODE_CONFIRM_CHANGE_PASSWORD_DIALOG,
                true
            )
            messageDialog.show(parentFragmentManager)
        }

        viewModel.wifiPasswordLiveData.observe(
            viewLifecycleOwner,
            EventObserver { result ->
                if (result) {
                    // Uses the result code, so pressing OK here does not match the confirm branch
                    // and does not resend the password.
                    val messageDialog = MessageDialog.newInstance(
                        getString(R.string.text_change_wifi_password_success),
                        CODE_RESULT_CHANGE_PASSWORD_DIALOG,
                        false
                    )
                    messageDialog.show(parentFragmentManager)
                } else {
                    val messageDialog = MessageDialog.newInstance(
                        getString(R.string.text_change_wifi_password_failure),
                        CODE_RESULT_CHANGE_PASSWORD_DIALOG,
                        false
                    )
                    messageDialog.show(parentFragmentManager)
                }
            }
        )

        viewModel.errorDeviceBusyLiveData.observe(
            viewLifecycleOwner,
            EventObserver {
                toastRepository.showDeviceBusy()
            }
        )

        viewModel.errorInvalidPasswordLiveData.observe(
            viewLifecycleOwner,
            EventObserver {
                toastRepository.showInvalidPassword()
            }
        )

        // Only the confirm dialog's code triggers a send. The password is read from the field at
        // that moment, so edits made while the dialog was open are included.
        setFragmentResultListener("messagePositiveKey") { _, bundle ->
            if (bundle.getInt("requestCodeKey") == CODE_CONFIRM_CHANGE_PASSWORD_DIALOG) {
                viewModel.sendWifiPassword(binding.passwordEdit.text.toString())

                requireActivity().currentFocus?.let {
                    inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
                }
            }
        }
        // Registered so the negative answer is consumed with no effect on the field or the button.
        setFragmentResultListener("messageNegativeKey") { _, _ -> /* Do nothing */ }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the old views be freed while the fragment instance itself
        // stays alive.
        _binding = null
    }

    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val wifiPassword = s.toString()
            // The range is inclusive: 7 characters leaves the button disabled, 8 or 63 enables it,
            // and 64 disables it again.
            binding.changePasswordButton.isEnabled =
                wifiPassword.length in 8..63
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    }

    companion object {
        /**
         * Must differ from the result code, or closing a result dialog would count as a fresh
         * confirmation.
         */
        private const val CODE_CONFIRM_CHANGE_PASSWORD_DIALOG = 0
        private const val CODE_RESULT_CHANGE_PASSWORD_DIALOG = 1

        fun newInstance() = CameraWlanPasswordFragment()
    }
}

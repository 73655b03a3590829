/*
 * Fragment where the user enters a camera serial number and a Wi-Fi password, then registers the
 * camera and connects to it. Two text watchers and the checkbox listener decide whether the
 * register button is enabled. The click handler turns the serial into an SSID and chooses either a
 * typed password or one derived from the serial. It saves both through SharedRepository and then
 * asks the shared view model either to check the current connection or to enable the network.
 * Whether the serial came prefilled from the arguments or was typed is recorded as a
 * RegisterCameraType.
 */
package com.galvitro.ui.connection

import android.net.wifi.WifiManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.activityViewModels
import com.skydoves.bundler.Bundler
import com.skydoves.bundler.bundle
import com.galvitro.databinding.FragmentSelectConnectionRegisterBinding
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.WifiRepository
import com.galvitro.thetalibrary.values.theta.ThetaModel
import com.galvitro.ui.SelectConnectionActivity
import com.galvitro.values.ConnectionType
import com.galvitro.values.RegisterCameraType
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class SelectConnectionRegisterFragment : Hilt_SelectConnectionRegisterFragment() {

    @Inject
    lateinit var inputMethodManager: InputMethodManager

    @Inject
    lateinit var wifiManager: WifiManager

    @Inject
    lateinit var sharedRepository: SharedRepository

    @Inject
    lateinit var wifiRepository: WifiRepository

    private val viewModel by activityViewModels<SelectConnectionViewModel>()

    private var _binding: FragmentSelectConnectionRegisterBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Reading it outside that window throws,
     * because _binding is null.
     */
    private val binding get() = _binding!!

    private val ssid by bundle<String>(ARG_SSID, "")

    /**
     * matches() needs the whole string to fit: two uppercase letters, then exactly eight digits.
     * For example, "AB12345678" passes, while "ab12345678" and "AB1234567" fail.
     */
    private val serialRegex = """[A-Z]{2}[0-9]{8}""".toRegex()

    private val ssidWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            s.toString().let {
                binding.registerButton.isEnabled =
                    serialRegex.matches(it)
            }
            // Runs on every edit, including setText calls made by code. Any change to the field
            // therefore records keyboard input.
            sharedRepository.saveRegisterCameraType(RegisterCameraType.INPUT_KEYBOARD)
        }
    }
    private val passwordWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            s.toString().let {
                // Allows 8 to 63 characters, the WPA passphrase length range. For example, a
                // 7-character entry disables the button and an 8-character entry enables it.
                binding.registerButton.isEnabled = it.length in 8..63
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSelectConnectionRegisterBinding.inflate(
            inflater,
            container,
            false
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.ssidEdit.apply {
            addTextChangedListener(ssidWatcher)
            // setText fires ssidWatcher, which saves INPUT_KEYBOARD. The save that follows must
            // come after it so that CONNECT_IN_ADVANCE is the value that stays.
            if (ssid.isNotEmpty()) {
                setText(ThetaModel.makeSerialNumber(ssid))
                sharedRepository.saveRegisterCameraType(RegisterCameraType.CONNECT_IN_ADVANCE)
            }
        }

        binding.passwordEdit.addTextChangedListener(passwordWatcher)
        binding.passwordCheckBox.setOnCheckedChangeListener { _, isChecked ->
            binding.passwordTextInput.visibility = if (isChecked) View.GONE else View.VISIBLE
            // Re-checks the serial, and the password length unless derived, because toggling
            // fires neither watcher; a null password text gives false.
            binding.registerButton.isEnabled =
                serialRegex.matches(binding.ssidEdit.text.toString()) &&
                    (isChecked || binding.passwordEdit.text?.length in 8..63)
        }
        binding.registerButton.setOnClickListener {
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)

            val text = binding.ssidEdit.text!!
            // Builds the SSID from the typed serial in one of three ways, depending on its prefix.
            // If neither prefix matches, "XY12345678" becomes "THETAXY12345678.OSC".
            val ssid = if (text.startsWith(ThetaModel.THETA.shortName)) {
                "THETA" + text.removePrefix(ThetaModel.THETA.shortName)
            } else if (text.startsWith(ThetaModel.THETA_M15.shortName)) {
                "THETA$text"
            } else {
                "THETA" + text + ".OSC"
            }

            // With the checkbox set, the password is derived from the digits of the serial number
            val password = if (binding.passwordCheckBox.isChecked) {
                // parserPassword keeps only digits. THETA-prefixed input is parsed from the typed
                // text, and any other input from the built SSID. For example,
                // "THETAXY12345678.OSC" gives "12345678".
                if (text.startsWith(ThetaModel.THETA.shortName)) {
                    parserPassword(text.toString())
                } else {
                    parserPassword(ssid)
                }
            } else {
                binding.passwordEdit.text.toString()
            }

            // The SSID and password are stored before any connection attempt, so they persist
            // whichever branch runs next.
            sharedRepository.saveConnectedTheta(ssid, password)

            // If the phone is already on this camera's network, only the connection is checked,
            // using the host activity's connectionType. Otherwise the view model is asked to
            // enable that network. The cast throws if the host is not a SelectConnectionActivity.
            if (wifiRepository.isConnectingTheta() && wifiRepository.getSsid() == ssid) {
                val activity = requireActivity() as SelectConnectionActivity
                viewModel.isConnection(activity.connectionType)
            } else {
                viewModel.enableNetwork(ssid)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding so that the destroyed view hierarchy is not held past the view's
        // lifetime.
        _binding = null
    }

    private fun parserPassword(ssid: String): String = ssid.replace("""\D+""".toRegex(), "")

    companion object {
        const val ARG_SSID = "ssid"
        const val ARG_TYPE = "type"

        // Uses Bundler's intent extras as the fragment arguments, with the ssid stored under
        // ARG_SSID, which is the key the ssid delegate reads.
        fun newInstance(type: ConnectionType, ssid: String? = null): SelectConnectionRegisterFragment {
            return SelectConnectionRegisterFragment().apply {
                arguments = Bundler().apply { +(ARG_SSID to ssid) }.intent.extras
            }
        }
    }
}

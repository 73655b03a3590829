/*
 * Shows a dialog for entering a Wi-Fi access point's SSID, security type and password, and keeps
 * its OK button enabled only while the input is valid. The caller supplies the SSID and security
 * type as fragment arguments. onCreateDialog inflates the binding, attaches the text watchers and
 * spinner listener, and preselects the security type. Each watcher and the spinner listener
 * recompute the OK button's state, mostly through checkPassword. Pressing OK posts an
 * AccessPointsObject as a fragment result under ADD_ACCESS_POINT_POSITIVE_KEY.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.skydoves.bundler.bundle
import com.skydoves.bundler.bundleNonNull
import com.galvitro.R
import com.galvitro.databinding.DialogAccessPointBinding
import com.galvitro.thetalibrary.objects.AccessPointsObject
import com.galvitro.thetalibrary.values.Security
import com.galvitro.ui.settings.SettingsViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class AccessPointDialog : Hilt_AccessPointDialog() {

    private val viewModel: SettingsViewModel by activityViewModels()

    private val requestCode by bundle(ARG_REQUEST_CODE, 0)

    /**
     * An empty default means no SSID was given, so the SSID field stays editable.
     */
    private val ssid by bundle(ARG_SSID, "")

    /**
     * Decides which spinner entry is selected when the dialog opens.
     */
    private val security by bundleNonNull<Security>(ARG_SECURITY)

    private var _binding: DialogAccessPointBinding? = null
    /**
     * Valid only between onCreateDialog and onDestroyView; reading it outside that window throws
     * because of the non-null assertion.
     */
    private val binding get() = _binding!!

    /**
     * With NONE, the password field is hidden and OK is enabled once the SSID is non-empty; an
     * empty SSID leaves the button as it was. Other types show the password field, set its length
     * limit and revalidate it.
     */
    private val onSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
            val value = (parent as AppCompatSpinner).selectedItem as String
            // Maps the spinner's display label back to a Security value; the assertion throws if
            // the label is not recognised.
            when (val selected = Security.getFromValue(requireContext(), value)!!) {
                Security.NONE -> {
                    binding.passwordTextInput.visibility = View.GONE
                    if (binding.ssidEdit.text.toString().isNotEmpty()) {
                        (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = true
                    }
                }
                else -> {
                    // WPA allows up to 64 characters, which is room for a 64-digit hex key; every
                    // other type allows 26, the length of the longer WEP hex key.
                    binding.passwordEdit.filters = when (selected) {
                        Security.WPA -> arrayOf<InputFilter>(InputFilter.LengthFilter(WPA_MAX_PASSWORD_LENGTH))
                        else -> arrayOf<InputFilter>(InputFilter.LengthFilter(WEP_MAX_PASSWORD_LENGTH))
                    }

                    binding.passwordTextInput.visibility = View.VISIBLE
                    (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = if (binding.passwordEdit.text.toString().isNotEmpty()) {
                        checkPassword(binding.passwordEdit.text.toString())
                    } else {
                        false
                    }
                }
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    /**
     * Attached only when the SSID is editable, because a preset SSID never changes.
     */
    private val ssidWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            val selected = Security.getFromValue(requireContext(), binding.securitySpinner.selectedItem as String)!!
            (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = if (selected == Security.NONE) {
                s.toString().isNotEmpty()
            } else {
                checkPassword(binding.passwordEdit.text.toString())
            }
        }
    }

    private val passwordWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = checkPassword(s.toString())
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated without a parent, because the view is handed to the dialog builder and not to a
        // fragment container.
        _binding = DialogAccessPointBinding.inflate(requireActivity().layoutInflater)
        binding.passwordEdit.addTextChangedListener(passwordWatcher)
        // A preset SSID is shown read-only with its hint cleared, and focus moves to the password
        // field.
        if (ssid.isNotBlank()) {
            binding.ssidTextInput.hint = ""
            binding.ssidEdit.setText(ssid, TextView.BufferType.NORMAL)
            binding.ssidEdit.isEnabled = false
            binding.passwordEdit.requestFocus()
        } else {
            binding.ssidEdit.addTextChangedListener(ssidWatcher)
        }

        val list = Security.getEntries(requireContext())
        val arrayAdapter: ArrayAdapter<String> = ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_item, list)
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        with(binding.securitySpinner) {
            adapter = arrayAdapter
            onItemSelectedListener = onSelectedListener
            // Selects the entry whose label equals security.value, so onItemSelected applies the
            // matching visibility and length filter.
            setSelection(list.indexOf(security.value))
        }

        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(requireContext().getString(R.string.dialog_title_access_point_setting))
            .setView(binding.root)
            // Set positive button and the callback
            .setPositiveButton(R.string.text_general_ok) { _, _ ->
                val sec = Security.getFromValue(requireContext(), binding.securitySpinner.selectedItem as String)!!
                // The password text is included even when NONE is selected and the field is
                // hidden.
                val result = AccessPointsObject(
                    binding.ssidEdit.text.toString(),
                    security = sec.value,
                    password = binding.passwordEdit.text.toString()
                )
                // Listeners registered for ADD_ACCESS_POINT_POSITIVE_KEY read the
                // AccessPointsObject from REQUEST_CODE_KEY.
                setFragmentResult(ADD_ACCESS_POINT_POSITIVE_KEY, bundleOf(REQUEST_CODE_KEY to result))
            }

            // Set negative button and the callback
            .setNegativeButton(R.string.text_general_cancel, null)
            .create()
    }

    override fun onStart() {
        // DialogFragment shows the dialog inside super.onStart(), so getButton only returns the
        // button after this call. OK then starts disabled until a watcher or the spinner
        // re-enables it.
        super.onStart()
        (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the dialog's views are not held after destruction.
        _binding = null
    }

    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    /**
     * Accepts only printable ASCII without space (0x21–0x7E), and at least one character; an empty
     * string fails.
     */
    private fun checkAscii(ascii: String) = """^[\x21-\x7e]+$""".toRegex().containsMatchIn(ascii)

    /**
     * Validates the password for the selected type and fails whenever the SSID is empty. For WPA,
     * "abcd1234" passes (length 8, printable ASCII), 64 hex digits pass, 64 non-hex characters
     * fail, and "pass word1" fails because of the space. For other types, 10 or 26 hex digits
     * pass, and printable ASCII passes only at length 5 or 13. So "abc12" passes and "abcdef"
     * fails.
     */
    private fun checkPassword(password: String): Boolean {
        val propertySecurity = Security.getFromValue(requireContext(), binding.securitySpinner.selectedItem as String)!!
        if (binding.ssidEdit.text.toString().isEmpty()) return false
        if (propertySecurity == Security.WPA) {
            return if (password.length < WPA_MIN_PASSWORD_LENGTH) {
                false
            } else if (password.matches("""[a-fA-F0-9]{64}""".toRegex())) {
                true
            } else if (password.length > 63 || checkAscii(password).not()) {
                false
            } else {
                true
            }
        } else {
            return if (password.matches("""[a-fA-F0-9]{10}""".toRegex())) {
                true
            } else if (password.matches("""[a-fA-F0-9]{26}""".toRegex())) {
                true
            } else if (checkAscii(password)) {
                password.length == 5 || password.length == 13
            } else {
                false
            }
        }
    }

    companion object {
        // the fragment initialization parameters
        private const val ARG_REQUEST_CODE = "requestCode"
        private const val ARG_SSID = "ssid"
        private const val ARG_SECURITY = "security"

        private const val TAG = "AccessPointDialog"

        private const val WPA_MIN_PASSWORD_LENGTH = 8
        private const val WPA_MAX_PASSWORD_LENGTH = 64
        private const val WEP_MAX_PASSWORD_LENGTH = 26

        /**
         * Public keys that callers use to receive the dialog's result.
         */
        const val ADD_ACCESS_POINT_POSITIVE_KEY = "accessPointPositiveKey"
        const val REQUEST_CODE_KEY = "requestCodeKey"

        /**
         * Use this factory method to create a new instance
         * of this fragment using the provided parameters.
         *
         * @param requestCode Request Code.
         * @return A new instance of fragment AccessPointDialog.
         */
        fun newInstance(ssid: String, security: Security, requestCode: Int) = AccessPointDialog().apply {
            // The argument keys match the bundle delegates above; the security value must be
            // present, because its delegate is non-null.
            arguments = bundleOf(
                ARG_SSID to ssid,
                ARG_SECURITY to security,
                ARG_REQUEST_CODE to requestCode
            )
        }
    }
}

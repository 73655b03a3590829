/*
 * Edits the auto white balance strength with two buttons. newInstance stores the preference key
 * and current value as arguments, onBindDialogView checks the button matching that value, and
 * onDialogClosed maps the checked button back to a value and saves it if the change listener
 * accepts.
 */
package com.galvitro.ui.settings.dialog

import android.view.View

import androidx.preference.PreferenceDialogFragmentCompat

import com.skydoves.bundler.Bundler
import com.skydoves.bundler.bundleNonNull
import com.galvitro.databinding.PreferenceWhiteBalanceAutoStrengthBinding
import com.galvitro.thetalibrary.values.WhiteBalanceAutoStrength

class WhiteBalanceAutoStrengthPreferenceDialogFragment : PreferenceDialogFragmentCompat() {
    companion object {
        /**
         * Argument name for the current strength, kept separate from "key", which the base class
         * reads to find its preference.
         */
        private const val ARG_WHITE_BALANCE_AUTO_STRENGTH = "WhiteBalanceAutoStrength"

        fun newInstance(
            key: String,
            whiteBalanceAutoStrength: WhiteBalanceAutoStrength
        ): WhiteBalanceAutoStrengthPreferenceDialogFragment {
            val fragment = WhiteBalanceAutoStrengthPreferenceDialogFragment()
            val bundler = Bundler()
            with(bundler) {
                +("key" to key)
                +(ARG_WHITE_BALANCE_AUTO_STRENGTH to whiteBalanceAutoStrength)
            }
            fragment.arguments = bundler.intent.extras
            return fragment
        }
    }

    /**
     * Read from the fragment arguments, so it is only available on instances built by newInstance.
     */
    private val whiteBalanceAutoStrength: WhiteBalanceAutoStrength by bundleNonNull(ARG_WHITE_BALANCE_AUTO_STRENGTH)

    private lateinit var binding: PreferenceWhiteBalanceAutoStrengthBinding

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)

        binding = PreferenceWhiteBalanceAutoStrengthBinding.bind(view)

        // Buttons are matched by value, so a value that is neither WEAK nor STRONG leaves both
        // unchecked.
        binding.whiteBalanceAutoStrengthOff.isChecked =
            WhiteBalanceAutoStrength.WEAK.value == whiteBalanceAutoStrength.value
        binding.whiteBalanceAutoStrengthOn.isChecked =
            WhiteBalanceAutoStrength.STRONG.value == whiteBalanceAutoStrength.value
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (!positiveResult) return

        // Any state other than the off button being checked, including neither button checked,
        // maps to STRONG.
        val whiteBalanceAutoStrength = if (binding.whiteBalanceAutoStrengthOff.isChecked)
            WhiteBalanceAutoStrength.WEAK
        else
            WhiteBalanceAutoStrength.STRONG


        val whiteBalanceAutoStrengthPreference = getWhiteBalanceAutoStrengthPreference()
        if (whiteBalanceAutoStrengthPreference.callChangeListener(whiteBalanceAutoStrength))
            whiteBalanceAutoStrengthPreference.save(whiteBalanceAutoStrength)
    }

    /**
     * Throws ClassCastException if the dialog is bound to another preference type.
     */
    private fun getWhiteBalanceAutoStrengthPreference() =
        preference as WhiteBalanceAutoStrengthDialogPreference
}

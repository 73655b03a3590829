/*
 * Shows the standard list dialog for a WLAN frequency preference. newInstance only needs the key,
 * because the base class uses it to look up the preference and read its entries and current value.
 */
package com.galvitro.ui.settings.dialog

import androidx.preference.ListPreferenceDialogFragmentCompat

import com.skydoves.bundler.Bundler

class WlanFrequencyPreferenceDialogFragment : ListPreferenceDialogFragmentCompat() {
    companion object {
        fun newInstance(
            key: String
        ): WlanFrequencyPreferenceDialogFragment {
            val fragment = WlanFrequencyPreferenceDialogFragment()
            val bundler = Bundler()
            with(bundler) {
                +("key" to key)
            }
            fragment.arguments = bundler.intent.extras
            return fragment
        }
    }
}

/*
 * Builds the list dialog for a transfer setting; the base fragment reads "key" from the arguments
 * to find the preference it edits, so the key must match that preference.
 */
package com.galvitro.ui.settings.dialog

import androidx.preference.ListPreferenceDialogFragmentCompat
import com.skydoves.bundler.intentOf

class TransferSettingPreferenceDialogFragment : ListPreferenceDialogFragmentCompat() {

    companion object {
        fun newInstance(key: String): TransferSettingPreferenceDialogFragment =
            TransferSettingPreferenceDialogFragment().apply {
                arguments = intentOf {
                    +("key" to key)
                }.extras
            }
    }
}

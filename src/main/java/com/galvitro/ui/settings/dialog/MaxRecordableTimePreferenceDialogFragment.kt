/*
 * Adds only a factory to the stock list preference dialog, which shows the entries and saves the
 * choice itself.
 */
package com.galvitro.ui.settings.dialog

import androidx.preference.ListPreferenceDialogFragmentCompat
import com.skydoves.bundler.Bundler

class MaxRecordableTimePreferenceDialogFragment : ListPreferenceDialogFragmentCompat() {

    companion object {
        /**
         * The "key" argument lets the base class find its preference.
         */
        fun newInstance(key: String): MaxRecordableTimePreferenceDialogFragment =
            MaxRecordableTimePreferenceDialogFragment().apply {
                arguments = Bundler().apply {
                    +("key" to key)
                }.intent.extras
            }
    }
}

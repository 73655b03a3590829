/*
 * Binds the external gain dialog to a seek bar whose progress is a GainExternal index. On open,
 * the stored string is mapped to an index. On confirm, the index is mapped back to a string, which
 * is saved unless the change listener vetoes it.
 */
package com.galvitro.ui.settings.dialog

import android.view.View
import androidx.preference.PreferenceDialogFragmentCompat
import com.skydoves.bundler.Bundler
import com.galvitro.databinding.DialogGainExternalBinding
import com.galvitro.thetalibrary.values.GainExternal

class GainExternalPreferenceDialogFragment : PreferenceDialogFragmentCompat() {

    private lateinit var binding: DialogGainExternalBinding

    private val gainExternalDialog: GainExternalDialogPreference
        get() = preference as GainExternalDialogPreference

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)

        binding = DialogGainExternalBinding.bind(view)
        val value = gainExternalDialog.getGainExternal()
        // The !! throws if the stored string matches no GainExternal value, so only GainExternal
        // values may be persisted.
        binding.seekBar.progress = GainExternal.getFromValue(value)!!.index
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            val index = binding.seekBar.progress
            // Every progress the seek bar allows must be an index that GainExternal knows, or the
            // !! throws here.
            val value = GainExternal.getFromIndex(index)!!.value
            if (gainExternalDialog.callChangeListener(value)) {
                gainExternalDialog.save(value)
            }
        }
    }

    companion object {
        /**
         * The "key" argument is how the base class finds its preference.
         */
        fun newInstance(key: String): GainExternalPreferenceDialogFragment =
            GainExternalPreferenceDialogFragment().apply {
                arguments = Bundler().apply {
                    +("key" to key)
                }.intent.extras
            }
    }
}

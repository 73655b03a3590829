/*
 * Persists the external gain as a string, shows it as the summary and names the layout that the
 * gain dialog inflates.
 */
package com.galvitro.ui.settings.dialog

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.preference.DialogPreference
import com.galvitro.R
import com.galvitro.thetalibrary.values.GainExternal

class GainExternalDialogPreference(context: Context, attrs: AttributeSet?) :
    DialogPreference(context, attrs) {

    override fun getDialogLayoutResource(): Int = R.layout.dialog_gain_external

    /**
     * Falls back to GainExternal.defaultValue when nothing is stored yet.
     */
    fun getGainExternal(): String {
        return getPersistedString(GainExternal.defaultValue)
    }

    override fun onSetInitialValue(defaultValue: Any?) {
        super.onSetInitialValue(defaultValue)
        // A stored value wins over the XML default for the summary; if neither exists, the summary
        // is left unchanged.
        getPersistedString(defaultValue as String?)?.let {
            summary = it
        }
    }

    override fun onGetDefaultValue(a: TypedArray, index: Int): Any? =
        a.getString(index) as String

    /**
     * Stores the value, tells listeners it changed, then shows it as the summary.
     */
    fun save(gainExternal: String) {
        persistString(gainExternal)
        notifyChanged()
        summary = gainExternal
    }
}

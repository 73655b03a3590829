/*
 * Persists the burst bracket step as a float and shows it in the preference summary. The companion
 * dialog fragment reads it through getBurstBracketStep and writes the user's choice back through
 * save.
 */
package com.galvitro.ui.settings.dialog

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.preference.DialogPreference
import com.galvitro.R
import com.galvitro.thetalibrary.values.BurstBracketStep

class BurstBracketStepDialogPreference(
    context: Context,
    attrs: AttributeSet?,
) : DialogPreference(context, attrs) {
    override fun getDialogLayoutResource(): Int {
        return R.layout.dialog_number_picker
    }

    override fun onGetDefaultValue(
        a: TypedArray,
        index: Int,
    ): Any {
        return a.getString(index) as String
    }

    override fun onSetInitialValue(defaultValue: Any?) {
        super.onSetInitialValue(defaultValue)
        defaultValue?.let {
            // The summary starts as the raw default string from XML, and save later replaces it
            // with the text of the chosen float.
            summary = it as String
        }
    }

    fun getBurstBracketStep(): Float {
        // Falls back to BurstBracketStep.default.value when nothing is stored.
        return getPersistedFloat(BurstBracketStep.default.value)
    }

    fun save(burstBracketStep: Float) {
        persistFloat(burstBracketStep)
        notifyChanged()
        summary = burstBracketStep.toString()
    }
}

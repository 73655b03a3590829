/*
 * Dialog preference for white balance auto strength that supplies the dialog layout and shows the
 * chosen value as its summary.
 */
package com.galvitro.ui.settings.dialog

import android.content.Context
import android.util.AttributeSet
import androidx.preference.DialogPreference
import com.galvitro.R
import com.galvitro.thetalibrary.values.WhiteBalanceAutoStrength

class WhiteBalanceAutoStrengthDialogPreference(
    context: Context,
    attrs: AttributeSet?
) : DialogPreference(context, attrs) {

    /**
     * Doesn't store the value itself; it notifies listeners, then shows the value's string
     * resource as the summary.
     */
    fun save(whiteBalanceAutoStrength: WhiteBalanceAutoStrength) {
        notifyChanged()
        summary = context.getString(whiteBalanceAutoStrength.stringId)
    }

    override fun getDialogLayoutResource(): Int = R.layout.preference_white_balance_auto_strength
}

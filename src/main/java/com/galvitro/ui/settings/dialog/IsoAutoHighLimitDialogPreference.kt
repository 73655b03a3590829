/*
 * Persists the ISO auto high limit as an int and reuses the number picker layout. The fallback
 * used when nothing is stored differs between image and video.
 */
package com.galvitro.ui.settings.dialog

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.preference.DialogPreference
import com.galvitro.R
import com.galvitro.thetalibrary.values.IsoAutoHighLimit

class IsoAutoHighLimitDialogPreference(context: Context, attrs: AttributeSet?) :
    DialogPreference(context, attrs) {

    override fun getDialogLayoutResource(): Int = R.layout.dialog_number_picker

    /**
     * With nothing stored, images use the image default, which depends on is11k, and video uses
     * the single video default.
     */
    fun getIsoAutoHighLimit(isImage: Boolean, is11k: Boolean): Int {
        return getPersistedInt(
            if (isImage) {
                IsoAutoHighLimit.getImageDefaultValue(is11k).value
            } else {
                IsoAutoHighLimit.getVideoDefaultValue().value
            }
        )
    }

    override fun onSetInitialValue(defaultValue: Any?) {
        super.onSetInitialValue(defaultValue)
        (defaultValue as String?)?.let {
            summary = it
        }
    }

    /**
     * Reads the default as a string, which matches the cast in onSetInitialValue.
     */
    override fun onGetDefaultValue(a: TypedArray, index: Int): Any? =
        a.getString(index) as String

    fun save(isoAutoHighLimit: Int) {
        persistInt(isoAutoHighLimit)
        notifyChanged()
        summary = isoAutoHighLimit.toString()
    }
}

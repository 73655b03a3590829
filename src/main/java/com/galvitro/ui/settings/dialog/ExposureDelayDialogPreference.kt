/*
 * Keeps the exposure delay in preferences as the text form of an integer. When nothing is stored
 * it falls back to the string form of ExposureDelay.EXPOSURE_DELAY_1. save stores the value,
 * notifies listeners and sets the summary from ExposureDelay.getSummary; start-up sets no summary.
 */
package com.galvitro.ui.settings.dialog

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.preference.DialogPreference
import com.galvitro.R
import com.galvitro.thetalibrary.values.ExposureDelay

class ExposureDelayDialogPreference(context: Context, attrs: AttributeSet) :
    DialogPreference(context, attrs) {

    override fun onGetDefaultValue(a: TypedArray, index: Int): Any? {
        return a.getString(index) as String
    }

    override fun onSetInitialValue(defaultValue: Any?) {
        super.onSetInitialValue(defaultValue)
        if (defaultValue != null) {
            // A default that is not a String throws ClassCastException here.
            defaultValue as String
        }
    }

    override fun getDialogLayoutResource(): Int {
        return R.layout.preference_exposure_delay
    }

    fun getExposureDelay(): String =
        getPersistedString(ExposureDelay.EXPOSURE_DELAY_1.toString())

    fun save(value: Int) {
        // The value is stored as text, so getExposureDelay returns a String that callers must
        // parse.
        persistString(value.toString())
        notifyChanged()
        setSummary(ExposureDelay.getSummary(context, value))
    }
}

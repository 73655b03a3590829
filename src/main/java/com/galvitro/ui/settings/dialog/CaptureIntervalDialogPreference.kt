/*
 * Persists the capture interval as whole seconds and renders it in the summary through
 * CaptureInterval.getDisplay. CaptureIntervalPreferenceDialogFragment reads the value through
 * getCaptureInterval and writes it through save.
 */
package com.galvitro.ui.settings.dialog

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.preference.DialogPreference
import com.galvitro.R
import com.galvitro.thetalibrary.values.CaptureInterval

class CaptureIntervalDialogPreference(
    context: Context,
    attrs: AttributeSet?,
) : DialogPreference(context, attrs) {
    override fun getDialogLayoutResource(): Int {
        return R.layout.preference_capture_interval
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
            // The XML default must be an integer string, because toInt throws
            // NumberFormatException otherwise.
            summary = CaptureInterval.getDisplay(context, (it as String).toInt())
        }
    }

    fun getCaptureInterval(): Int {
        // Returns 8 seconds while nothing has been persisted.
        return getPersistedInt(8)
    }

    fun save(captureInterval: Int) {
        persistInt(captureInterval)
        notifyChanged()
        summary = CaptureInterval.getDisplay(context, captureInterval)
    }
}

/*
 * Persists an integer capture number and shows it in the summary. Both 0 and 1 read as not
 * selected, and larger numbers use a formatted string. The dialog fragment reads the value through
 * getCaptureNumber and writes it through save.
 */
package com.galvitro.ui.settings.dialog

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.preference.DialogPreference
import com.galvitro.R

class CaptureNumberDialogPreference(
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
            // The XML default must be an integer string, because it is parsed with toInt.
            summary = getDisplay((it as String).toInt())
        }
    }

    fun getCaptureNumber(): Int {
        // Returns 1, which displays as not selected, while nothing has been persisted.
        return getPersistedInt(1)
    }

    fun save(captureNumber: Int) {
        persistInt(captureNumber)
        notifyChanged()
        summary = getDisplay(captureNumber)
    }

    private fun getDisplay(captureNumber: Int) =
        when (captureNumber) {
            0 -> context.getString(R.string.text_not_selected)
            1 -> context.getString(R.string.text_not_selected)
            else -> context.getString(R.string.text_summary_capture_number, captureNumber)
        }
}

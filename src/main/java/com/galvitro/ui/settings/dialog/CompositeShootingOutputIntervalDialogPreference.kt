/*
 * Keeps the composite shooting output interval in preferences as a whole number of seconds and
 * keeps the summary text in step with it. At start-up the XML default is read as a string and
 * shown as the summary. The paired dialog fragment reads getOutputInterval and writes back through
 * save, which stores the value, notifies listeners and refreshes the summary.
 */
package com.galvitro.ui.settings.dialog

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.preference.DialogPreference
import com.galvitro.R
import com.galvitro.thetalibrary.values.CompositeShootingOutputInterval

class CompositeShootingOutputIntervalDialogPreference(context: Context, attrs: AttributeSet) :
    DialogPreference(context, attrs) {
    override fun onGetDefaultValue(a: TypedArray, index: Int): Any? {
        return a.getString(index) as String
    }

    override fun onSetInitialValue(defaultValue: Any?) {
        super.onSetInitialValue(defaultValue)
        defaultValue?.let {
            // The default must be a numeric string, or toInt throws.
            setSummary(getDisplay((defaultValue as String).toInt()))
        }
    }

    // The interval is stored in seconds and shown in minutes; 0 means off
    private fun getDisplay(compositeShootingOutputInterval: Int): String {
        return if (compositeShootingOutputInterval == 0) {
            CompositeShootingOutputInterval.getOff(context)
        } else {
            context.getString(
                R.string.text_summary_composite_shooting_output_interval,
                compositeShootingOutputInterval / 60
            )
        }
    }

    /**
     * With nothing stored this returns 1, and the picker's 1 / 60 = 0 then selects the off entry.
     */
    fun getOutputInterval(): Int = getPersistedInt(1)

    override fun getDialogLayoutResource(): Int {
        return R.layout.dialog_number_picker
    }

    fun save(outputInterval: Int) {
        persistInt(outputInterval)
        notifyChanged()
        setSummary(getDisplay(outputInterval))
    }
}

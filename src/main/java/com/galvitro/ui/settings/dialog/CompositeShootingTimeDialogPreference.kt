/*
 * Keeps the composite shooting time in preferences as seconds and shows it in the summary as hours
 * and minutes. At start-up the summary uses the XML default if there is one, otherwise the stored
 * value or CompositeShootingTime.getDefaultValue(). The dialog fragment reads
 * getCompositeShootingTime and calls save, which stores the value, notifies listeners and updates
 * the summary.
 */
package com.galvitro.ui.settings.dialog

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.preference.DialogPreference
import com.galvitro.R
import com.galvitro.thetalibrary.values.CompositeShootingTime

class CompositeShootingTimeDialogPreference(context: Context, attrs: AttributeSet) :
    DialogPreference(context, attrs) {
    override fun onGetDefaultValue(a: TypedArray, index: Int): Any? {
        return a.getString(index) as String
    }

    override fun onSetInitialValue(defaultValue: Any?) {
        super.onSetInitialValue(defaultValue)
        // A default that is not numeric makes toInt throw.
        setSummary(getDisplay((defaultValue as String?)?.toInt() ?: getCompositeShootingTime()))
    }

    private fun getDisplay(second: Int): String {
        val hour: Int
        val minute: Int
        // A full day is shown as 24 hours
        if (second == (24 * 60 * 60)) {
            hour = 24
            minute = 0
        } else {
            // For example, 5400 seconds gives hour 1 and minute 30.
            hour = second / 3600
            minute = second % 3600 / 60
        }
        // Values under an hour show only minutes, and whole hours such as 7200 seconds show only
        // "2" with the hour text.
        return if (hour == 0) {
            String.format("%d%s", minute, context.getString(R.string.text_minute))
        } else if (minute == 0) {
            String.format("%d%s", hour, context.getString(R.string.text_hour))
        } else {
            String.format(
                "%d%s%d%s",
                hour, context.getString(R.string.text_hour), minute,
                context.getString(R.string.text_minute)
            )
        }
    }

    override fun getDialogLayoutResource(): Int {
        return R.layout.preference_capture_interval
    }

    fun getCompositeShootingTime(): Int = getPersistedInt(
        CompositeShootingTime.getDefaultValue()
    )

    fun save(value: Int) {
        persistInt(value)
        notifyChanged()
        setSummary(getDisplay(value))
    }
}

/*
 * Shows a time-shift interval setting as a dialog preference, whose dialog uses the time-shift
 * interval layout; save turns the chosen object's two intervals into the summary text.
 */
package com.galvitro.ui.settings.dialog

import android.content.Context
import android.util.AttributeSet
import androidx.preference.DialogPreference
import com.galvitro.R
import com.galvitro.thetalibrary.objects.TimeShiftObject

class TimeShiftIntervalDialogPreference(context: Context, attrs: AttributeSet?) : DialogPreference(context, attrs) {

    /**
     * Only refreshes the displayed summary; firstInterval and secondInterval fill the summary
     * string's two arguments in that order.
     */
    fun save(timeShiftObject: TimeShiftObject) {
        notifyChanged()
        summary = getDisplay(timeShiftObject)
    }

    private fun getDisplay(timeShiftObject: TimeShiftObject): String {
        return context.getString(
            R.string.text_summary_time_shift_shooting_interval,
            timeShiftObject.firstInterval,
            timeShiftObject.secondInterval
        )
    }
    override fun getDialogLayoutResource(): Int {
        return R.layout.preference_time_shift_interval
    }
}

/*
 * A list preference with its own dialog layout, whose initial value is always based on
 * RECORDABLE_TIME_5.
 */
package com.galvitro.ui.settings.dialog

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference
import com.galvitro.R
import com.galvitro.thetalibrary.values.MaxRecordableTime

class MaxRecordableTimeDialogPreference(context: Context, attrs: AttributeSet?) :
    ListPreference(context, attrs) {

    override fun getDialogLayoutResource(): Int = R.layout.preference_max_recordable_time

    override fun onSetInitialValue(defaultValue: Any?) {
        // The XML default is ignored, but ListPreference still prefers a stored value over this
        // one.
        super.onSetInitialValue(MaxRecordableTime.RECORDABLE_TIME_5.value.toString())
    }
}

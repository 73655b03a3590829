/*
 * A list preference for WLAN frequency that uses its own dialog layout.
 */
package com.galvitro.ui.settings.dialog

import android.content.Context
import android.util.AttributeSet

import androidx.preference.ListPreference

import com.galvitro.R
import com.galvitro.thetalibrary.values.WlanFrequency

class WlanFrequencyDialogPreference(context: Context, attrs: AttributeSet?) :
    ListPreference(context, attrs) {
    override fun onSetInitialValue(defaultValue: Any?) {
        // Any XML default is ignored, and this 2.4 value applies only while nothing is persisted.
        super.onSetInitialValue(WlanFrequency.FREQ_2_4.value.toString())
    }

    override fun getDialogLayoutResource() = R.layout.preference_wlan_frequency
}

/*
 * A transfer-setting list preference with its own dialog layout, which always falls back to
 * Transfer.COPY as its default.
 */
package com.galvitro.ui.settings.dialog

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference
import com.galvitro.R
import com.galvitro.thetalibrary.values.Transfer

class TransferSettingDialogPreference(context: Context, attrs: AttributeSet?) :
    ListPreference(context, attrs) {

    /**
     * Any default given in XML is ignored; a persisted value still takes precedence over COPY.
     */
    override fun onSetInitialValue(defaultValue: Any?) {
        super.onSetInitialValue(Transfer.COPY.value)
    }

    override fun getDialogLayoutResource(): Int {
        return R.layout.preference_transfer_setting
    }
}

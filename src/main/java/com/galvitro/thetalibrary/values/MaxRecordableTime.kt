/*
 * Offers the maximum recording lengths, each held in seconds along with a label and an image
 * resource, and builds the entries and values of a choice list plus a per-model default.
 * getEntries and getEntryValues apply the same filter in the same order, so their arrays line up
 * index by index. A change to one of them must be mirrored in the other.
 */
package com.galvitro.thetalibrary.values

import android.content.Context
import com.galvitro.thetalibrary.R
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.values.theta.ThetaModel

enum class MaxRecordableTime constructor(val value: Int, val stringId: Int, val imageResourceId: Int) {
    RECORDABLE_TIME_3(180, R.string.preference_max_recordable_time_3min, R.drawable.time_3_min),  //3分
    RECORDABLE_TIME_5( 300, R.string.preference_max_recordable_time_5min, R.drawable.time_5_min),  //5分
    RECORDABLE_TIME_25(1500, R.string.preference_max_recordable_time_25min, R.drawable.time_25_min),//25分
    ;

    companion object {
        fun getFromValue(value: Int?): MaxRecordableTime? {
            return values().find { maxRecordableTime -> value != null && maxRecordableTime.value == value}
        }

        fun getEntries(context: Context): Array<String> {
            val list: MutableList<String> = mutableListOf()

            values().forEach { maxRecordableTime ->
                val title = context.getString(maxRecordableTime.stringId) + context.getString(R.string.text_minute_unit)
                // The 3-minute option is offered only to SC2 and SC2B models, which gives three
                // entries there and two elsewhere.
                if(maxRecordableTime == RECORDABLE_TIME_3){
                    if (ThetaObject.isSC2() || ThetaObject.isSC2B()) list.add(title)
                }else{
                    list.add(title)
                }
            }

            return list.toTypedArray()
        }

        fun getEntryValues(): Array<String> {
            val list: MutableList<String> = mutableListOf()
            values().forEach { maxRecordableTime ->
                if(maxRecordableTime == RECORDABLE_TIME_3){
                    // Values are seconds written as text, so 5 minutes is stored as "300".
                    if (ThetaObject.isSC2() || ThetaObject.isSC2B()) list.add(maxRecordableTime.value.toString())
                }else{
                    list.add(maxRecordableTime.value.toString())
                }
            }
            return list.toTypedArray()
        }

        fun getDefaultValue(): MaxRecordableTime? {
            // SC2 models default to the 3-minute option, which only they are offered; any model
            // not named here gets null, so callers must handle a missing default.
            return when (ThetaObject.getModel()) {
                ThetaModel.THETA, ThetaModel.THETA_M15 -> {
                    RECORDABLE_TIME_5
                }
                ThetaModel.THETA_S -> {
                    RECORDABLE_TIME_25
                }
                ThetaModel.THETA_SC, ThetaModel.THETA_V, ThetaModel.THETA_Z1 -> {
                    RECORDABLE_TIME_5
                }
                ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> {
                    RECORDABLE_TIME_3
                }

                ThetaModel.THETA_X -> {
                    RECORDABLE_TIME_25
                }
                else -> {
                    null
                }
            }
        }
    }
}

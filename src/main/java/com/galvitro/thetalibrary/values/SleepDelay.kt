/*
 * Sleep-delay options, each with a preference value, a ble value and a label. The two lookups fall
 * back to SLEEP_DELAY_OFF on a miss. getEntries and getEntryValues apply the same V1 rule, so
 * their arrays stay aligned.
 */
package com.galvitro.thetalibrary.values

import android.content.Context
import com.galvitro.thetalibrary.R
import com.galvitro.thetalibrary.ThetaObject

/**
 * Value and ble are equal except for SLEEP_DELAY_OFF, which is 65535 as a value and 0 as ble.
 */
enum class SleepDelay(val value: Int, val stringId: Int, val ble: Int) {
    SLEEP_DELAY_3(180, R.string.preference_sleep_delay_3, 180),
    SLEEP_DELAY_5(300, R.string.preference_sleep_delay_5, 300),
    SLEEP_DELAY_7(420, R.string.preference_sleep_delay_7, 420),
    SLEEP_DELAY_600(600, R.string.preference_sleep_delay_10, 600),
    SLEEP_DELAY_OFF(65535, R.string.text_off, 0),
    ;

    companion object {
        /**
         * Null or any unmatched value gives SLEEP_DELAY_OFF.
         */
        fun getFromValue(value: Int?): SleepDelay = SleepDelay.values().find {
            it.value == value
        } ?: SLEEP_DELAY_OFF

        /**
         * Both 0 and any unmatched number give SLEEP_DELAY_OFF.
         */
        fun getFromBle(ble: Int): SleepDelay = SleepDelay.values().find {
            it.ble == ble
        } ?: SLEEP_DELAY_OFF

        /**
         * Every label except OFF gets the minute unit appended. On V1 the list holds four labels,
         * otherwise five.
         */
        fun getEntries(context: Context): Array<String> {
            val list = mutableListOf<String>()
            SleepDelay.values().forEach {
                if (it == SLEEP_DELAY_OFF) {
                    list.add(context.getString(it.stringId))
                } else  if (it == SLEEP_DELAY_600) {
                    // 10分設定はV1以外のみ
                    if (!ThetaObject.isV1()) {
                        list.add(context.getString(it.stringId) + context.getString(R.string.text_minute_unit))
                    }
                } else {
                    list.add(context.getString(it.stringId) + context.getString(R.string.text_minute_unit))
                }
            }
            return list.toTypedArray()
        }

        /**
         * Skips SLEEP_DELAY_600 under the same isV1 check as getEntries, so index i here belongs
         * to label i there.
         */
        fun getEntryValues(): Array<String> {
            val list = mutableListOf<String>()
            SleepDelay.values().forEach {
                if (it == SLEEP_DELAY_600) {
                    // 10分設定はV1以外のみ
                    if (!ThetaObject.isV1()) {
                        list.add(it.value.toString())
                    }
                } else {
                    list.add(it.value.toString())
                }
            }
            return list.toTypedArray()
        }
    }
}

/*
 * Maps each auto-off delay choice to a numeric value and a label resource, and converts back from
 * a stored value. The numeric value is 3600 times the hour count in the constant name. The two
 * list builders return arrays whose indexes line up with each other and with declaration order, so
 * a label and its value share a position. Any value that is null or not listed resolves to the
 * "off" choice.
 */
package com.galvitro.thetalibrary.values

import android.content.Context
import androidx.annotation.StringRes
import com.galvitro.thetalibrary.R

enum class OffDelay(val value: Int, @StringRes val stringId: Int) {
    OFF_DELAY_1(3600, R.string.preference_off_delay_1),
    OFF_DELAY_2(7200, R.string.preference_off_delay_2),
    OFF_DELAY_4(14400, R.string.preference_off_delay_4),
    OFF_DELAY_8(28800, R.string.preference_off_delay_8),
    OFF_DELAY_12(43200, R.string.preference_off_delay_12),
    OFF_DELAY_18(64800, R.string.preference_off_delay_18),
    OFF_DELAY_24(86400, R.string.preference_off_delay_24),
    OFF_DELAY_48(172800, R.string.preference_off_delay_48),
    OFF_DELAY_OFF(0, R.string.text_off);

    companion object {
        /**
         * Returns the constant whose value matches exactly. Null, 0 and any unlisted number such
         * as 5000 all return OFF_DELAY_OFF.
         */
        fun getFromValue(value: Int?): OffDelay {
            for (offDelay in values()) {
                if (value != null && offDelay.value == value) {
                    return offDelay
                }
            }
            return OFF_DELAY_OFF
        }

        fun getEntries(context: Context): Array<String> {
            val list = ArrayList<String>()
            for (offDelay in values()) {
                // The "off" label is used as it is; every other label gets the hour unit string
                // appended, e.g. the OFF_DELAY_2 label plus the unit text.
                list.add(if (offDelay == OFF_DELAY_OFF) {
                    context.getString(offDelay.stringId)
                } else {
                    context.getString(offDelay.stringId) + context.getString(R.string.text_hour_unit)
                })
            }
            return list.toTypedArray()
        }

        /**
         * Builds decimal strings in the same order as getEntries, so index 2 holds "14400" next to
         * the four-hour label.
         */
        fun getEntryValues(): Array<String> {
            val list = ArrayList<String>()
            for (offDelay in values()) {
                list.add(offDelay.value.toString())
            }
            return list.toTypedArray()
        }
    }

}

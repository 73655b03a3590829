/*
 * Pairs each interval zenith mode with a string value and a display string resource, and builds
 * parallel label and value arrays in declaration order for a choice list.
 */
package com.galvitro.thetalibrary.values

import android.content.Context
import androidx.annotation.StringRes
import com.galvitro.thetalibrary.R

enum class IntervalZenith(val value: String, @StringRes val stringId: Int) {
    FIXED("fixedInterval", R.string.text_interval_zenith_fixed),
    NORMAL("moveInterval", R.string.text_interval_zenith_move);

    companion object {
        /**
         * NORMAL, whose value is "moveInterval".
         */
        val defaultValue: IntervalZenith
            get() = NORMAL

        /**
         * A null or unknown value yields null, not the default.
         */
        fun getFromValue(value: String?) = values().find { it.value == value }

        /**
         * Same order as getEntryValues, so the label at index i belongs to the value at index i.
         */
        fun getEntries(context: Context): Array<String> {
            val list = mutableListOf<String>()
            values().forEach {
                list.add(context.getString(it.stringId))
            }
            return list.toTypedArray()
        }

        fun getEntryValues(): Array<String> {
            val list = mutableListOf<String>()
            values().forEach {
                list.add(it.value)
            }
            return list.toTypedArray()
        }
    }
}

/*
 * Maps each gain setting to a string value, a display string resource and a byte code, with
 * lookups by string or byte and parallel lists for a preference choice list. The MUTE entry
 * appears in those lists only when ThetaObject.canUseGainMute() returns true.
 */
package com.galvitro.thetalibrary.values

import android.content.Context
import androidx.annotation.StringRes
import com.galvitro.thetalibrary.R
import com.galvitro.thetalibrary.ThetaObject

enum class Gain(val value: String, @StringRes val stringId: Int, val ble: Byte) {
    NORMAL("normal", R.string.preference_gain_normal, 1),
    MEGAVOLUME("megavolume", R.string.preference_gain_low, 2),
    MUTE("mute", R.string.preference_gain_off, 3);

    companion object {
        val defaultValue: Gain
            get() = NORMAL

        /**
         * Returns null when value is null or matches no entry.
         */
        fun getFromValue(value: String?) = values().find { it.value == value }

        fun getFromBle(ble: Byte) = values().find { it.ble == ble }

        /**
         * Uses the same order and MUTE filter as getEntryValues, so index i in both arrays is the
         * same gain; without mute support both hold just NORMAL and MEGAVOLUME.
         */
        fun getEntries(context: Context): Array<String> {
            val list = mutableListOf<String>()
            values().forEach {
                if (it == MUTE) {
                    if (ThetaObject.canUseGainMute()) {
                        list.add(context.getString(it.stringId))
                    }
                } else {
                    list.add(context.getString(it.stringId))
                }
            }
            return list.toTypedArray()
        }

        fun getEntryValues(): Array<String> {
            val list = mutableListOf<String>()
            values().forEach {
                if (it == MUTE) {
                    if (ThetaObject.canUseGainMute()) {
                        list.add(it.value)
                    }
                } else {
                    list.add(it.value)
                }
            }
            return list.toTypedArray()
        }
    }
}

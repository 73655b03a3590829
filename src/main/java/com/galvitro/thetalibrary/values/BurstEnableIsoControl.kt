/*
 * Maps a two-state off/on setting between an integer value, a display string resource and a byte
 * code. Lookups turn an integer or byte back into a constant, and two builders return labels and
 * values as string arrays in the same order.
 */
package com.galvitro.thetalibrary.values

import android.content.Context
import com.galvitro.thetalibrary.R

enum class BurstEnableIsoControl(val value: Int, val stringId: Int, val ble: Byte) {
    OFF(0, R.string.text_off, 0),
    ON(1, cn.galvitro.R.string.text_on, 1);

    companion object {

        fun getDefault(): BurstEnableIsoControl {
            return BurstEnableIsoControl.OFF
        }

        /**
         * Returns null when the argument is null or matches no integer value; otherwise 0 gives
         * OFF and 1 gives ON.
         */
        fun getFromValue(value: Int?): BurstEnableIsoControl? {
            for (item in BurstEnableIsoControl.values()) {
                if (value != null && item.value == value) {
                    return item
                }
            }
            return null
        }

        /**
         * Byte 0 gives OFF and byte 1 gives ON; any other byte gives null.
         */
        fun getFromBle(ble: Byte): BurstEnableIsoControl? {
            for (item in BurstEnableIsoControl.values()) {
                if (item.ble == ble) {
                    return item
                }
            }

            return null
        }

        /**
         * Labels follow values() order, as getEntryValues does, so index i of both arrays refers
         * to the same constant.
         */
        fun getEntries(context: Context): Array<String> {
            return BurstEnableIsoControl.values().map {
                context.getString(it.stringId)
            }.toTypedArray()
        }

        fun getEntryValues(): Array<String> {
            return BurstEnableIsoControl.values().map {
                it.value.toString()
            }.toTypedArray()
        }
    }
}

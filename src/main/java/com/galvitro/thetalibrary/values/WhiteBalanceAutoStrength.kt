/*
 * Maps the two automatic white balance strengths between setting strings, localized labels and BLE
 * bytes, with WEAK as the default.
 */
package com.galvitro.thetalibrary.values

import android.content.Context

import com.galvitro.thetalibrary.R

/**
 * WEAK is stored as "OFF" and STRONG as "ON", so the setting string is a switch state, not the
 * constant name.
 */
enum class WhiteBalanceAutoStrength(val value: String, val stringId: Int, val ble: Byte) {
    WEAK("OFF", R.string.preference_white_balance_auto_strength_weak, 0),
    STRONG("ON", R.string.preference__white_balance_auto_strength_strong, 1),
    ;

    companion object {

        fun getDefaultValue(): WhiteBalanceAutoStrength {
            return WEAK
        }

        /**
         * getEntries and getEntryValues both walk values() in the same order, so position i in
         * each array describes the same constant.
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

        fun getFromValue(whiteBalanceAutoStrength: String): WhiteBalanceAutoStrength? {
            for (i in values())
                if (i.value == whiteBalanceAutoStrength) {
                    return i
                }
            return null
        }

        /**
         * Any byte other than 0 or 1 returns null.
         */
        fun getFromBle(ble: Byte): WhiteBalanceAutoStrength? {
            for (i in values())
                if (i.ble == ble) {
                    return i
                }
            return null
        }
    }
}

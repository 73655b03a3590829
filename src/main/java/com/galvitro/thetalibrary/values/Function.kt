/*
 * Maps each function mode to a string value and a ble byte, with lookups by either key that return
 * null when nothing matches.
 */
package com.galvitro.thetalibrary.values

enum class Function(val value: String, val ble: Byte) {
    NORMAL("normal", 0x00),
    SELF_TIMER("selfTimer", 0x01),
    MY_SETTING("mySetting", 0x02);

    companion object {
        /**
         * A null argument returns null because every entry has a non-null value.
         */
        fun getFromValue(value: String?): Function? {
            for (function in values()) {
                if (function.value == value) return function
            }
            return null
        }

        fun getFromBle(ble: Byte): Function? {
            for (function in values()) {
                if (function.ble == ble) return function
            }
            return null
        }

    }
}

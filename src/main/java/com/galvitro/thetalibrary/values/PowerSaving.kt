/*
 * Converts power saving state between "OFF"/"ON" strings, booleans and constants.
 */
package com.galvitro.thetalibrary.values

enum class PowerSaving(val value: String) {
    OFF("OFF"),
    ON("ON");

    companion object {
        /**
         * Only the exact strings "OFF" and "ON" match; anything else returns null.
         */
        fun getFromValue(powerSaving: String): PowerSaving? {
            for (power in values()) {
                if (power.value == powerSaving) {
                    return power
                }
            }
            return null
        }

        /**
         * Unlike the string overload, this one never returns null.
         */
        fun getFromValue(powerSaving: Boolean): PowerSaving {
            return if (powerSaving) ON else OFF
        }
    }
}

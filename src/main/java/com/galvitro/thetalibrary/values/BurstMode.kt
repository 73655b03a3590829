/*
 * Converts an off/on setting in either direction between the strings "OFF" and "ON" and the byte
 * codes 0 and 1.
 */
package com.galvitro.thetalibrary.values

enum class BurstMode(val value: String, val ble: Byte) {
    OFF("OFF", 0x00),
    ON("ON", 0x01);

    companion object {

        /**
         * The match is exact and case-sensitive, so "on", null or any other string gives null.
         */
        fun getFromValue(value: String?): BurstMode? {
            for (item in BurstMode.values()) {
                if (item.value == value) {
                    return item
                }
            }
            return null
        }

        fun getFromBle(ble: Byte): BurstMode? {
            for (item in BurstMode.values()) {
                if (item.ble == ble) {
                    return item
                }
            }

            return null
        }
    }
}

/*
 * Maps continuous shooting modes between their string names and one-byte BLE codes.
 */
package com.galvitro.thetalibrary.values

enum class ContinuousShooting(val value: String, val ble: Byte) {
    IDLE("idle", 0x00),
    VIDEO("video", 0x01),
    INTERVAL("interval", 0x02),
    BRACKET("bracket", 0x03),
    CONVERSION("conversion", 0x04),
    COMPOSITE("composite", 0x05),
    TIMESHIFT("timeShift", 0x06),
    MOVE_INTERVAL("moveInterval", 0x07),
    FIXED_INTERVAL("fixedInterval", 0x08),
    BURST("burst", 0x09);

    companion object {
        /**
         * Both lookups return null for a null or unmatched input, because there is no fallback
         * entry.
         */
        fun getFromValue(value: String?) = values().firstOrNull { it.value == value }

        fun getFromBle(ble: Byte) = values().firstOrNull { it.ble == ble }
    }
}

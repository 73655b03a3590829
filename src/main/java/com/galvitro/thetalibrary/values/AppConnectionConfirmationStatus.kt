/*
 * Pairs each confirmation result with its string form and BLE byte, from 0x00 to 0x02; lookups
 * return null for an unknown or null string, or for any other byte.
 */
package com.galvitro.thetalibrary.values

enum class AppConnectionConfirmationStatus(val value : String, val ble: Byte) {

    IDLE("idle", 0x00),
    NOT_ACCEPT("notAccept", 0x01),
    ACCEPT("accept", 0x02),
    ;

    companion object {

        fun getFromValue(value : String?): AppConnectionConfirmationStatus? {
            return values().find { it.value == value }
        }

        fun getFromBle(ble: Byte): AppConnectionConfirmationStatus? {
            return values().find { it.ble == ble }
        }
    }
}

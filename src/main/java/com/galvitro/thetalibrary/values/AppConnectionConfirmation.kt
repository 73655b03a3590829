/*
 * Pairs each confirmation state with its string form and BLE byte; both lookups return null when
 * nothing matches, such as byte 0x02.
 */
package com.galvitro.thetalibrary.values

enum class AppConnectionConfirmation(val value : String, val ble: Byte) {

    IDLE("idle", 0x00),
    DISPLAYING("displaying", 0x01),
    ;

    companion object {

        fun getFromValue(value : String?): AppConnectionConfirmation? {
            return values().find { it.value == value }
        }

        fun getFromBle(ble: Byte): AppConnectionConfirmation? {
            return values().find { it.ble == ble }
        }
    }
}

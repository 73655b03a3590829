/*
 * Pairs each battery state with its string form and BLE byte; getFromByte returns null for bytes
 * other than 0x00 to 0x02.
 */
package com.galvitro.thetalibrary.values

enum class BatteryState(val value : String, val ble: Byte) {

    CHARGING("charging", 0x00),
    CHARGED("charged", 0x01),
    DISCONNECT("disconnect", 0x02),
    ;

    companion object {

        fun getFromValue(value : String?): BatteryState? {
            return values().find { it.value == value }
        }
        fun getFromByte(ble: Byte): BatteryState? {
            return values().find { it.ble == ble }
        }
    }
}

/*
 * Maps countdown states between capitalised string names and one-byte BLE codes; either lookup
 * returns null when nothing matches.
 */
package com.galvitro.thetalibrary.values

enum class CountDownStatus(val value: String, val ble: Byte) {
    DONE("Done", 0x00),
    COUNTDOWN("Countdown", 0x01),
    CANCELED_SHOOTING("CanceledShooting", 0x02);

    companion object {
        fun getFromValue(value: String?) = values().firstOrNull { it.value == value }

        fun getFromBle(ble: Byte) = values().firstOrNull { it.ble == ble }
    }
}

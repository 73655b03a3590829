/*
 * Pairs the network states OFF, AP_MODE and CL_MODE with a text label and a one-byte code; both
 * lookups return null when nothing matches.
 */
package com.galvitro.thetalibrary.values

enum class NetworkType constructor(val value: String, val ble: Byte) {
    OFF("OFF", 0x00),
    AP_MODE("APモード", 0x01),
    CL_MODE("CLモード", 0x02),
    ;

    companion object {
        fun getFromValue(value: String?): NetworkType? {
            return values().find { network -> network.value == value }
        }

        fun getFromBle(ble: Byte): NetworkType? {
            return values().find { network -> network.ble == ble }
        }
    }
}

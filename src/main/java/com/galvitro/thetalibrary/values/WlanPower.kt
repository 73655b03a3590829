/*
 * Maps WLAN power states between setting strings and BLE bytes.
 */
package com.galvitro.thetalibrary.values

enum class WlanPower(val value: String, val ble: Byte) {
    OFF("off", 0),
    AP_ON("appOn", 1),
    CL_ON("clOn", 1),

    ;

    companion object {

        fun getFromValue(value: String?): WlanPower? {
            for (i in values()) {
                if (i.value == value) return i
            }
            return null
        }

        /**
         * AP_ON and CL_ON share byte 1, so byte 1 always returns AP_ON, the first match.
         */
        fun getFromBle(ble: Byte): WlanPower? {
            for (i in values()) {
                if (i.ble == ble) return i
            }
            return null
        }
    }
}

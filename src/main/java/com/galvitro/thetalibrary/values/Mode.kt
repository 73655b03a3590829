/*
 * Gives each camera mode a text value and a one-byte code, with lookups that return the first
 * match or null.
 */
package com.galvitro.thetalibrary.values

enum class Mode constructor(val value: String, val ble: Byte) {
    IDLE("idle", 0x00),
    VIDEO("video", 0x01),
    INTERVAL("interval", 0x02),
    BRACKET("bracket", 0x03),
    CONVERSION("conversion", 0x04),
    COMPOSITE("composite", 0x05),
    TIME_SHIFT("timeShift", 0x06),
    MOVE_INTERVAL("moveInterval", 0x07),
    FIXED_INTERVAL("fixedInterval", 0x08),
    /**
     * The text value of this entry is "burst", so getFromValue("burst") returns AE_BRACKET.
     */
    AE_BRACKET("burst", 0x09),
    CONTINUOUS("continuous", 0x63),

    ;

    companion object {
        fun getFromValue(value: String): Mode? {
            return values().find { mode -> mode.value == value }
        }

        fun getFromBle(ble: Byte): Mode? {
            return values().find { mode -> mode.ble == ble }
        }
    }
}

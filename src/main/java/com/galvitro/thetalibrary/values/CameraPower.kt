/*
 * Converts power state in both directions between its string form and its byte code.
 */
package com.galvitro.thetalibrary.values

enum class CameraPower(val value: String, val ble: Byte) {
    OFF("Off", 0x00),
    ON("On", 0x01),
    SLEEP("Sleep", 0x02),
    /**
     * This string is lowercase, unlike the others, so a lookup needs exactly "failed"; its byte -1
     * matches a raw 0xFF.
     */
    FAILED("failed", (-1));

    companion object {

        fun getFromValue(value: String?): CameraPower? {
            for (item in CameraPower.values()) {
                if (item.value == value) {
                    return item
                }
            }
            return null
        }

        /**
         * Bytes 0, 1 and 2 give OFF, ON and SLEEP, and -1 gives FAILED; any other byte gives null.
         */
        fun getFromBle(ble: Byte): CameraPower? {
            for (item in CameraPower.values()) {
                if (item.ble == ble) {
                    return item
                }
            }
            return null
        }
    }
}

/*
 * Shooting state as a string value or a ble byte, where 0 is idle and 1 is shooting.
 */
package com.galvitro.thetalibrary.values

enum class TakePicture(val value: String, val ble: Byte) {
    IDLE("idle", 0),
    SHOOTING("shooting", 1),
    ;

    companion object {
        /**
         * Returns null when nothing matches, including when value is null.
         */
        fun getFromValue(value: String?): TakePicture? {
            for (takePicture in TakePicture.values()) {
                if (takePicture.value == value) {
                    return takePicture
                }
            }
            return null
        }

        /**
         * Any byte other than 0 or 1 gives null.
         */
        fun getFromBle(ble: Byte): TakePicture? {
            for (takePicture in TakePicture.values()) {
                if (takePicture.ble == ble) {
                    return takePicture
                }
            }
            return null
        }
    }
}

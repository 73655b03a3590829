/*
 * Stitching mode as a string value or a ble byte, where 0 is none and 1 is ondevice.
 */
package com.galvitro.thetalibrary.values

enum class VideoStitching(val value: String, val ble: Byte) {
    NONE("none", 0),
    ONDEVICE("ondevice", 1),
    ;

    companion object {
        /**
         * Null or unknown strings give null.
         */
        fun getFromValue(value: String?): VideoStitching? {
            for (videoStitching in VideoStitching.values()) {
                if (videoStitching.value == value) {
                    return videoStitching
                }
            }
            return null
        }

        /**
         * Any byte other than 0 or 1 gives null.
         */
        fun getFromBle(ble: Byte): VideoStitching? {
            for (videoStitching in VideoStitching.values()) {
                if (videoStitching.ble == ble) {
                    return videoStitching
                }
            }
            return null
        }
    }
}

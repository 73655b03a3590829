/*
 * Maps capture modes among four encodings: the strings valueOSC2 and valueOSC1, a byte code and a
 * short code. The string lookup chooses which string field to compare by calling
 * ThetaObject.isOSC2() each time it runs. The byte and short lookups compare fixed fields.
 */
package com.galvitro.thetalibrary.values

import com.galvitro.thetalibrary.ThetaObject
import timber.log.Timber

enum class CaptureMode(val valueOSC2: String, val valueOSC1: String, val ble: Byte, val v1: Short) {
    IMAGE("image", "image", 0x00, 0x01),
    INTERVAL("interval", "", 0x01, 0x03),
    VIDEO("video", "_video", 0x02, 0x00),
    /**
     * PRESET has no short code and uses -1. PRESET and INTERVAL have an empty valueOSC1, so the
     * string lookup can never return them when ThetaObject.isOSC2() is false.
     */
    PRESET("_preset", "", 0x04,(-1));

    /**
     * INTERVAL also counts as an image mode.
     */
    fun isImage(): Boolean = this == IMAGE || this == INTERVAL

    companion object {
        fun getFromValue(value: String?): CaptureMode? {
            // Returning early for null or empty input also stops it from matching the empty
            // valueOSC1 entries.
            if (value.isNullOrEmpty()) {
                return null
            }
            return try {
                // The string set used depends on ThetaObject.isOSC2() at call time.
                if (ThetaObject.isOSC2()) {
                    CaptureMode.values().first { item ->
                        item.valueOSC2 == value
                    }
                } else {
                    CaptureMode.values().first { item ->
                        item.valueOSC1 == value
                    }
                }
            }catch (e:Exception){
                // first throws when no constant matches, so an unknown string ends here, is logged
                // and gives null.
                Timber.e("CaptureMode Error")
                null
            }
        }

        /**
         * Short 1 gives IMAGE, 3 gives INTERVAL, 0 gives VIDEO and -1 gives PRESET; anything else
         * gives null.
         */
        fun getFromValue(v1: Short): CaptureMode? {
            for (item in CaptureMode.values()) {
                if (item.v1 == v1) {
                    return item
                }
            }
            return null
        }

        fun getFromBle(ble: Byte): CaptureMode? {
            for (item in CaptureMode.values()) {
                if (item.ble == ble) {
                    return item
                }
            }
            return null
        }
    }
}

/*
 * Lists error conditions, each with a string form equal to the constant's name and a byte code.
 * Lookups go from either form back to the constant and return null when nothing matches.
 */
package com.galvitro.thetalibrary.values

enum class CameraError(val value: String, val ble: Byte) {
    NO_MEMORY("NO_MEMORY", 0),
    FILE_NUMBER_OVER("FILE_NUMBER_OVER", 2),
    NO_DATE_SETTING("NO_DATE_SETTING", 3),
    COMPASS_CALIBRATION("COMPASS_CALIBRATION", 4),
    CAPTURE_HW_FAILED("CAPTURE_HW_FAILED", 9),
    INTERNAL_MEM_ACCESS_FAIL("INTERNAL_MEM_ACCESS_FAIL", 14),
    UNEXPECTED_ERROR("UNEXPECTED_ERROR", 16),
    BATTERY_CHARGE_FAIL("BATTERY_CHARGE_FAIL", 17),
    HIGH_TEMPERATURE("HIGH_TEMPERATURE", 18),
    BATTERY_HIGH_TEMPERATURE("BATTERY_HIGH_TEMPERATURE", 19),
    /**
     * The byte -1 has the bit pattern 0xFF, so a raw 0xFF byte passed to getFromBle resolves to
     * this constant.
     */
    CANNOT_RECORD_LOWBAT("CANNOT_RECORD_LOWBAT", (-1));

    companion object {
        fun getFromValue(value: String?): CameraError? {
            for (item in CameraError.values()) {
                if (item.value == value) {
                    return item
                }
            }
            return null
        }

        /**
         * The codes are sparse, so bytes such as 1, 5 through 8 or 15 match no constant and give
         * null.
         */
        fun getFromBle(ble: Byte): CameraError? {
            for (item in CameraError.values()) {
                if (item.ble == ble) {
                    return item
                }
            }
            return null
        }
    }
}

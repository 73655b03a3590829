/*
 * Lists the device property codes the library can set or read, each with its numeric code.
 * getFromValue maps a raw code back to a constant and returns null when no constant matches, so
 * callers must handle unknown codes.
 */
package com.galvitro.ptpiplibrary.values

enum class PropCode(val value: Int) {
    DEVICE_PROP_CODE_SET_TIME(0x5011),
    DEVICE_PROP_CODE_SET_GPS(0xD801),
    DEVICE_PROP_CODE_SET_EXPOSURE_BIAS_COMPENSATION(0x5010),
    DEVICE_PROP_CODE_SET_SLEEP_DELAY(0xD803),
    DEVICE_PROP_CODE_SET_AUTO_POWER_OFF_DELAY(0xD802),
    DEVICE_PROP_CODE_SET_ISO(0x500F),
    DEVICE_PROP_CODE_WHITE_BALANCE(0x5005),
    DEVICE_PROP_CODE_SHUTTER_SPEED(0xD00F),
    DEVICE_PROP_CODE_SET_TIMELAPSE_NUMBER(0x501A),
    DEVICE_PROP_CODE_SET_TIMELAPSE_INTERVAL(0x501B),
    DEVICE_PROP_CODE_GET_CAPTURE_STATUS(0xD808),
    DEVICE_PROP_CODE_GET_BATTERY_LEVEL(0x5001),
    DEVICE_PROP_CODE_STILL_CAPTURE_MODE(0x5013),
    DEVICE_PROP_CODE_PASSPHRASE(0xD806),
    DEVICE_PROP_CODE_RECORDING_TIME(0xD809),
    DEVICE_PROP_CODE_REMAINING_RECORDING_TIME(0xD80A),
    DEVICE_PROP_CODE_SET_SHUTTER_VOLUME(0x502C);

    companion object {
        /**
         * Scans the constants in declaration order and returns the first match. values() builds a
         * new array on each call.
         */
        fun getFromValue(value: Int): PropCode? {
            for (v in values()) if (v.value == value) return v
            return null
        }
    }
}

/*
 * Pairs each allowed maximum exposure time, 15 or 60, with its byte code; the default is 15.
 */
package com.galvitro.thetalibrary.values

enum class BurstMaxExposureTime(val value: Int, val ble: Byte)  {
    MAX_EXPOSURE_TIME_15(15, 0x38),
    MAX_EXPOSURE_TIME_60(60, 0x3E);

    companion object {
        fun getDefault(): BurstMaxExposureTime {
            return BurstMaxExposureTime.MAX_EXPOSURE_TIME_15
        }

        /**
         * Returns null when the value is null or is neither 15 nor 60; there is no lookup from
         * byte here.
         */
        fun getFromValue(value: Int?): BurstMaxExposureTime? {
            for (item in BurstMaxExposureTime.values()) {
                if (value != null && item.value == value) {
                    return item
                }
            }
            return null
        }
    }
}

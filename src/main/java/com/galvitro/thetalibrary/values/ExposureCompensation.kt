/*
 * Models thirteen exposure compensation steps from -2.0 to +2.0, shown to one decimal. Each step
 * carries a list index from 0 to 12, a signed BLE byte from -6 to 6, and v1, which holds the value
 * times 1000 (for example -1.7 gives -1700).
 */
package com.galvitro.thetalibrary.values

enum class ExposureCompensation(
    val value: Float,
    val index: Int,
    val ble: Byte,
    val v1: Short
) {
    EXPOSURE_COMPENSATION_DOWN_2_0(-2.0f, 0, -6, -2000),
    EXPOSURE_COMPENSATION_DOWN_1_7(-1.7f, 1, -5, -1700),
    EXPOSURE_COMPENSATION_DOWN_1_3(-1.3f, 2, -4, -1300),
    EXPOSURE_COMPENSATION_DOWN_1_0(-1.0f, 3, -3, -1000),
    EXPOSURE_COMPENSATION_DOWN_0_7(-0.7f, 4, -2, -700),
    EXPOSURE_COMPENSATION_DOWN_0_3(-0.3f, 5, -1, -300),
    EXPOSURE_COMPENSATION_0_0(0.0f, 6, 0x00, 0),
    EXPOSURE_COMPENSATION_UP_0_3(0.3f, 7, 1, 300),
    EXPOSURE_COMPENSATION_UP_0_7(0.7f, 8, 2, 700),
    EXPOSURE_COMPENSATION_UP_1_0(1.0f, 9, 3, 1000),
    EXPOSURE_COMPENSATION_UP_1_3(1.3f, 10, 4, 1300),
    EXPOSURE_COMPENSATION_UP_1_7(1.7f, 11, 5, 1700),
    EXPOSURE_COMPENSATION_UP_2_0(2.0f, 12, 6, 2000);

    /**
     * String.format without a locale uses the default locale, so -0.7 may print as "-0.7" or
     * "-0,7" depending on the device.
     */
    fun getDisplayString(): String = String.format("%.1f", value)

    companion object {
        // Uses exact float equality, so only the exact constants such as -0.3f match; null or any
        // other value gives null.
        fun getFromValue(value: Float?) = values().firstOrNull { it.value == value }

        fun getFromValue(v1: Short?) = values().firstOrNull {
            if (v1 == null) return@firstOrNull false
            it.v1 == v1
        }

        fun getFromBle(ble: Byte) = values().firstOrNull { it.ble == ble }

        fun getFromIndex(index: Int?) = values().firstOrNull {
            if (index == null) return@firstOrNull false
            it.index == index
        }

        fun getDefaultValue() = EXPOSURE_COMPENSATION_0_0
    }
}

/*
 * Holds exposure delay settings 0 to 10 with BLE byte codes and converts between stored values,
 * display positions and text; the setting 1 is left out of both the display list and the value
 * lookup.
 */
package com.galvitro.thetalibrary.values

import android.content.Context
import com.galvitro.thetalibrary.R

enum class ExposureDelay(val value: Int, val ble: Byte) {
    EXPOSURE_DELAY_OFF(0, 0x00),
    EXPOSURE_DELAY_1(1, 0x01),
    EXPOSURE_DELAY_2(2, 0x02),
    EXPOSURE_DELAY_3(3, 0x03),
    EXPOSURE_DELAY_4(4, 0x04),
    EXPOSURE_DELAY_5(5, 0x05),
    EXPOSURE_DELAY_6(6, 0x06),
    EXPOSURE_DELAY_7(7, 0x07),
    EXPOSURE_DELAY_8(8, 0x08),
    EXPOSURE_DELAY_9(9, 0x09),
    EXPOSURE_DELAY_10(10, 0x0A);

    companion object {
        fun getFromValue(value: Int?): ExposureDelay {
            return values().firstOrNull {
                if (value == null) return@firstOrNull false
                // Null, values outside 0..10, and 1 all match nothing, so the elvis operator falls
                // back to EXPOSURE_DELAY_OFF. For example, 1 or 15 gives OFF, while 4 gives
                // EXPOSURE_DELAY_4.
                if (value < EXPOSURE_DELAY_OFF.value || value > EXPOSURE_DELAY_10.value) return@firstOrNull false

                if (value == EXPOSURE_DELAY_1.value) {
                    return@firstOrNull false
                }

                it.value == value
            } ?: getDefaultValue()
        }

        fun getFromBle(ble: Byte) = values().firstOrNull { it.ble == ble }

        /**
         * Produces ten labels: the off string, then "2" through "10", so the positions line up
         * with getFromSelectedValue.
         */
        fun getDisplays(context: Context): MutableList<String> {
            val text = mutableListOf<String>()
            for (item in values()) {
                when (item) {
                    EXPOSURE_DELAY_OFF -> text.add(context.getString(R.string.text_off))
                    EXPOSURE_DELAY_1 -> Unit
                    else -> text.add(item.value.toString())
                }
            }
            return text
        }

        fun getDefaultValue() = EXPOSURE_DELAY_OFF

        fun getSummary(context: Context, value: Int): String {
            return if (value == 0) {
                context.getString(R.string.text_off)
            } else {
                val text = StringBuilder()
                text.append(value.toString())
                    .append(context.getString(R.string.text_second))
                text.toString()
            }
        }

        /**
         * Turns a list position into a delay. Positions 1..9 return value+1, so position 1 gives 2
         * and position 9 gives 10; position 0 or anything out of range gives 0.
         */
        fun getFromSelectedValue(value: Int): Int {
            if (value in 1..9) {
                return value + 1
            }
            return 0
        }
    }
}

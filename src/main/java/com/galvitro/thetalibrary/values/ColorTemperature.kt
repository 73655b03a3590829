/*
 * Wraps a colour temperature in kelvin and converts between integers and strings with a trailing
 * "K". The companion fixes the range at 2500 to 10000 in steps of 100, with a default of 5000.
 */
package com.galvitro.thetalibrary.values

import timber.log.Timber

class ColorTemperature(val value: Int) {
    val displayString: String
        get() {
            // The label is rebuilt and logged each time this property is read.
            val ret = "${value}K"
            Timber.d("ret = ${ret}")
            return ret
        }

    companion object {
        private const val DEFAULT = 5_000
        private const val MIN = 2_500
        private const val MAX = 10_000
        private const val STEP = 100

        /**
         * Removes every "K" and parses the rest, so "5000K" gives 5000; text that is not an
         * integer after stripping throws NumberFormatException.
         */
        fun getFromValue(value: String): Int {
            return value.replace("K", "").toInt()
        }

        fun getFromBle(ble: Short): Int? {
            // MIN until MAX + 1 covers 2500 through 10000 inclusive. The step is not checked, so
            // 2550 passes while 2400 gives null.
            return if (ble in MIN until MAX + 1) {
                ble.toInt()
            } else {
                null
            }
        }

        fun getDisplay(value: Int): String {
            return "${value}K"
        }

        fun getDisplays(): List<String> {
            // Yields 76 labels from 2500K to 10000K; getValues gives the matching integers in the
            // same order.
            return (MIN..MAX step STEP).map {
                "${it}K"
            }
        }

        fun getValues(): List<Int> {
            return (MIN..MAX step STEP).toList()
        }

        fun getDefault(): String {
            return "${DEFAULT}K"
        }

        fun getDefaultValue(): Int {
            return DEFAULT
        }
    }
}

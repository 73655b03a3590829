/*
 * Lists eleven external gain steps, each pairing a string value with a zero-based index that is
 * one less than the number in the value.
 */
package com.galvitro.thetalibrary.values

enum class GainExternal(val value: String, val index: Int) {
    GAIN_EXTERNAL_1("1", 0),
    GAIN_EXTERNAL_2("2", 1),
    GAIN_EXTERNAL_3("3", 2),
    GAIN_EXTERNAL_4("4", 3),
    GAIN_EXTERNAL_5("5", 4),
    GAIN_EXTERNAL_6("6", 5),
    GAIN_EXTERNAL_7("7", 6),
    GAIN_EXTERNAL_8("8", 7),
    GAIN_EXTERNAL_9("9", 8),
    GAIN_EXTERNAL_10("10", 9),
    GAIN_EXTERNAL_11("11", 10);

    companion object {
        /**
         * Kept as a plain string rather than an entry; "6" resolves to GAIN_EXTERNAL_6, index 5.
         */
        private const val DEFAULT_VALUE = "6"

        val defaultValue: String
            get() = DEFAULT_VALUE

        fun getFromValue(value: String) = values().find { it.value == value }

        fun getFromIndex(index: Int) = values().find { it.index == index }
    }
}

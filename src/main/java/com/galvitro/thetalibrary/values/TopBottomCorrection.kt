/*
 * Top/bottom correction modes, each with a capitalized string value and a ble short from 0 to 4.
 * Both lookups return null on a miss.
 */
package com.galvitro.thetalibrary.values

enum class TopBottomCorrection(val value: String, val ble: Short) {
    APPLY("Apply", 0),
    APPLY_AUTO("ApplyAuto", 1),
    APPLY_SAVE("ApplySave", 2),
    APPLY_LOAD("ApplyLoad", 3),
    DISAPPLY("Disapply", 4),
    ;

    companion object {
        /**
         * The default is APPLY_AUTO, with ble 1.
         */
        fun getDefaultValue(): TopBottomCorrection {
            return TopBottomCorrection.APPLY_AUTO
        }

        /**
         * Matching is case-sensitive, so "apply" gives null while "Apply" gives APPLY.
         */
        fun getFromValue(value: String?): TopBottomCorrection? {
            for (topBottomCorrection in TopBottomCorrection.values()) {
                if (topBottomCorrection.value == value) {
                    return topBottomCorrection
                }
            }
            return null
        }

        /**
         * Values outside 0 to 4 give null.
         */
        fun getFromBle(ble: Short): TopBottomCorrection? {
            for (topBottomCorrection in TopBottomCorrection.values()) {
                if (topBottomCorrection.ble == ble) {
                    return topBottomCorrection
                }
            }
            return null
        }
    }
}

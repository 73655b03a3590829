/*
 * Six firmware version strings. getFromValue returns the exactly matching entry, or null, with no
 * ordering or prefix matching.
 */
package com.galvitro.thetalibrary.values.theta

enum class ThetaX(val value: String) {
    VERSION_1_00_0("1.00.0"),
    VERSION_1_10_0("1.10.0"),
    VERSION_1_20_0("1.20.0"),
    VERSION_1_21_0("1.21.0"),
    VERSION_1_30_0("1.30.0"),
    VERSION_1_40_0("1.40.0");

    companion object {
        fun getFromValue(value: String): ThetaX? {
            for (thetaX in values()) {
                if (thetaX.value == value) {
                    return thetaX
                }
            }
            return null
        }
    }
}

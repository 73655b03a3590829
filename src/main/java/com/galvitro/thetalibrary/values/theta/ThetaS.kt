/*
 * Firmware version strings in two formats, "01.20" style and "1.12.1" style. getFromValue needs an
 * exact match and returns null otherwise.
 */
package com.galvitro.thetalibrary.values.theta

enum class ThetaS(val value: String) {
    VERSION_01_20("01.20"),
    VERSION_01_41("01.41"),
    VERSION_01_60("01.60"),
    VERSION_01_82("01.82"),
    VERSION_1_12_1("1.12.1"),
    VERSION_1_22_1("1.22.1");

    companion object {
        fun getFromValue(value: String): ThetaS? {
            for (thetaS in values()) {
                if (thetaS.value == value) {
                    return thetaS
                }
            }
            return null
        }
    }
}

/*
 * A single firmware version string. getFromValue returns it only on an exact match, and null for
 * anything else.
 */
package com.galvitro.thetalibrary.values.theta

enum class ThetaSC(val value: String) {
    VERSION_01_20("01.20");

    companion object {
        fun getFromValue(value: String): ThetaSC? {
            for (thetaSC in values()) {
                if (thetaSC.value == value) {
                    return thetaSC
                }
            }
            return null
        }
    }
}

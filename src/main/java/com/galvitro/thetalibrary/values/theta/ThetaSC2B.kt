/*
 * Two firmware version strings. getFromValue compares each exactly and returns null when no entry
 * matches.
 */
package com.galvitro.thetalibrary.values.theta

enum class ThetaSC2B(val value: String) {
    VERSION_06_41("06.41"),
    VERSION_06_52("06.52");

    companion object {
        fun getFromValue(value: String): ThetaSC2B? {
            for (thetaSC2B in values()) {
                if (thetaSC2B.value == value) {
                    return thetaSC2B
                }
            }
            return null
        }
    }
}

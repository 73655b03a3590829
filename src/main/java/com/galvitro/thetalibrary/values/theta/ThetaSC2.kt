/*
 * Two firmware version strings. getFromValue compares each exactly and returns null when no entry
 * matches.
 */
package com.galvitro.thetalibrary.values.theta

enum class ThetaSC2(val value: String) {
    VERSION_01_20("01.20"),
    VERSION_01_82("01.82");

    companion object {
        fun getFromValue(value: String): ThetaSC2? {
            for (thetaSC2 in values()) {
                if (thetaSC2.value == value) {
                    return thetaSC2
                }
            }
            return null
        }
    }
}

/*
 * Two firmware version strings. getFromValue returns the entry whose string matches exactly, or
 * null.
 */
package com.galvitro.thetalibrary.values.theta

enum class Theta(val value: String) {
    VERSION_01_21("01.21"), VERSION_01_31("01.31");

    companion object {
        fun getFromValue(value: String): Theta? {
            for (theta in values()) {
                if (theta.value == value) {
                    return theta
                }
            }
            return null
        }
    }
}

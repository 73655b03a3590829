/*
 * Parses projection names, and only one projection kind exists.
 */
package com.galvitro.convertlibrary.tween.values

enum class ProjectionType(val value: String) {
    MIRROR_BALL("mirror_ball");

    companion object {
        /**
         * Unknown strings fall back to MIRROR_BALL rather than null.
         */
        fun getFromValue(value: String) = values().find { it.value == value } ?: MIRROR_BALL
    }
}

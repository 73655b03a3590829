/*
 * Maps projection type strings to constants.
 */
package com.galvitro.thetalibrary.values

enum class ProjectionType(val value: String) {
    EQUIRECTANGULAR("Equirectangular"),
    DUAL_FISHEYE("Dual-Fisheye");

    companion object {
        /**
         * Matching is exact, so "Dual-Fisheye" gives DUAL_FISHEYE while "dual-fisheye" gives null.
         */
        fun getFromValue(value: String): ProjectionType? {
            for (projectionType in values()) {
                if (projectionType.value == value) {
                    return projectionType
                }
            }
            return null
        }
    }
}

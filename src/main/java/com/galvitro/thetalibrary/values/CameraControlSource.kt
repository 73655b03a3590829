/*
 * Maps the strings "app" and "camera" to constants.
 */
package com.galvitro.thetalibrary.values

enum class CameraControlSource(val value: String) {
    APP("app"),
    CAMERA("camera");

    companion object {
        /**
         * The match is exact and case-sensitive, so null or any other string gives null.
         */
        fun getFromValue(value: String?): CameraControlSource? {
            for (item in CameraControlSource.values()) {
                if (item.value == value) {
                    return item
                }
            }
            return null
        }
    }
}

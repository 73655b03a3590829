/*
 * Maps face detection on and off to string values; getFromValue needs an exact, case-sensitive
 * match and otherwise returns null, and the default is ON.
 */
package com.galvitro.thetalibrary.values

enum class FaceDetect(val value: String) {
    OFF("OFF"),
    ON("ON");

    companion object {
        fun getDefaultValue(): FaceDetect {
            return ON
        }

        fun getFromValue(faceDetect: String): FaceDetect? {
            for (detect in values()) {
                if (detect.value == faceDetect) return detect
            }
            return null
        }
    }
}

/*
 * Names microphone sources by their text value; the lookup returns AUTO for any unmatched string,
 * so it never returns null.
 */
package com.galvitro.thetalibrary.values

enum class Microphone constructor(val value: String) {
    AUTO("AUTO"),
    INTERNAL("Internal"),
    EXTERNAL("External")
    ;

    companion object {
        fun getFromValue(value: String): Microphone {
            return values().find { microphone -> microphone.value == value } ?: AUTO
        }
    }
}

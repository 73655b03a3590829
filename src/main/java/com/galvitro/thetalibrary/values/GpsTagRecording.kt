/*
 * Converts GPS tag recording between its on/off strings and a Boolean.
 */
package com.galvitro.thetalibrary.values

enum class GpsTagRecording(val value: String) {
    ON("on"),
    OFF("off");

    companion object {
        fun getFromValue(value: String) = values().find { it.value == value }

        /**
         * Never null, unlike the string overload.
         */
        fun getFromValue(value: Boolean) = if (value) ON else OFF
    }
}

/*
 * Maps error name strings to constants; getFromValue compares exactly and returns null for any
 * string not listed, such as "deviceBusy".
 */
package com.galvitro.thetalibrary.values

enum class Errors(val value: String) {
    UNKNOWN_COMMAND("unknownCommand"),
    DISABLE_COMMAND("disabledCommand"),
    SERVICE_UNAVAILABLE("serviceUnavailable"),
    UNEXPECTED("unexpected"),
    INVALID_PARAMETER_VALUE("invalidParameterValue"),
    NO_FREE_SPACE("noFreeSpace");

    companion object {
        fun getFromValue(value: String) =
            values().firstOrNull { it.value == value }
    }
}

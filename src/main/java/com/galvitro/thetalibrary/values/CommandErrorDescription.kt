/*
 * Translates command error codes between their string names and single BLE bytes, in both
 * directions.
 */
package com.galvitro.thetalibrary.values

enum class CommandErrorDescription(val value: String, val ble: Byte) {
    DISABLED_COMMAND("disabledCommand", 0x00),
    MISSING_PARAMETER("missingParameter", 0x01),
    INVALID_PARAMETER_VALUE("invalidParameterValue", 0x02),
    POWER_OFF_SEQUENCE_RUNNING("powerOffSequenceRunning", 0x03),
    INVALID_FILE_FORMAT("invalidFileFormat", 0x04),
    SERVICE_UNAVAILABLE("serviceUnavailable", 0x05),
    DEVICE_BUSY("deviceBusy", 0x06),
    UNEXPECTED("unexpected", 0x07),
    BLE_CAMERA_ERROR("bleCameraError", 0x63);

    companion object {
        /**
         * Null or unmatched strings fall back to BLE_CAMERA_ERROR, so the result is never null;
         * getFromBle does the same, so an unlisted byte such as 0x10 also gives BLE_CAMERA_ERROR.
         */
        fun getFromValue(value: String?) =
            values().firstOrNull { it.value == value } ?: BLE_CAMERA_ERROR

        fun getFromBle(ble: Byte) =
            values().firstOrNull { it.ble == ble } ?: BLE_CAMERA_ERROR
    }
}

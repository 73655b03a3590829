/*
 * Holds two lookup enums that turn raw error codes into constants. CameraError maps a byte key to
 * a constant carrying a name string, and CommandError maps an int value to a constant carrying an
 * int status. Both lookups scan values() and fall back to a catch-all constant instead of
 * returning null.
 */
package com.galvitro.thetalibrary.ble.entity;

public class ErrorTable {

    public enum CameraError {
        /**
         * Keys are not contiguous. 0x01 has no constant, so keyOf((byte) 0x01) falls through to
         * UNEXPECTED_ERROR, the same result as a real 0x10.
         */
        NO_MEMORY((byte) 0x00, "NO_MEMORY"),
        FILE_NUMBER_OVER((byte) 0x02, "FILE_NUMBER_OVER"),
        NO_DATE_SETTING((byte) 0x03, "NO_DATE_SETTING"),
        COMPASS_CALIBRATION((byte) 0x04, "COMPASS_CALIBRATION"),
        CAPTURE_HW_FAILED((byte) 0x09, "CAPTURE_HW_FAILED"),
        INTERNAL_MEM_ACCESS_FAIL((byte) 0x0E, "INTERNAL_MEM_ACCESS_FAIL"),
        UNEXPECTED_ERROR((byte) 0x10, "UNEXPECTED_ERROR"),
        BATTERY_CHARGE_FAIL((byte) 0x11, "BATTERY_CHARGE_FAIL"),
        HIGH_TEMPERATURE((byte) 0x12, "HIGH_TEMPERATURE");

        private byte key;
        private String value;

        public byte getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        /**
         * Compares bytes with ==, and bytes are signed. (byte) 0xFF is -1, which matches no key
         * here, so it also yields UNEXPECTED_ERROR.
         */
        public static CameraError keyOf(byte key) {
            for (CameraError e : CameraError.values()) {
                if (e.key == key) {
                    return e;
                }
            }
            return UNEXPECTED_ERROR;
        }

        CameraError(byte key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public enum CommandError {
        /**
         * Status codes are not unique: INVALID_PARAMETER_VALUE and UNEXPECTED both carry 1006, so
         * a status cannot be mapped back to one constant.
         */
        DISABLED_COMMAND(0, 1002),
        MISSING_PARAMETER(1, 1004),
        INVALID_PARAMETER_VALUE(2, 1006),
        POWER_OFF_SEQUENCE_RUNNING(3, 1017),
        INVALID_FILE_FORMAT(4, 1014),
        SERVICE_UNAVAILABLE(5, 1007),
        DEVICE_BUSY(6, 1018),
        UNEXPECTED(7, 1006),
        BLE_CAMERA_ERROR(99, 9999);

        private int value;
        private int status;

        public int getValue() {
            return value;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Overloads the implicit valueOf(String) that every enum has and matches on the numeric
         * value instead. valueOf(7) gives UNEXPECTED, while valueOf(8) falls back to
         * BLE_CAMERA_ERROR, whose own value is 99.
         */
        public static CommandError valueOf(int value) {
            for (CommandError e : CommandError.values()) {
                if (e.value == value) {
                    return e;
                }
            }
            return BLE_CAMERA_ERROR;
        }

        CommandError(int value, int status) {
            this.value = value;
            this.status = status;
        }
    }
}

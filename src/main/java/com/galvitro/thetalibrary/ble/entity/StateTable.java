/*
 * Maps state bytes and strings to enums for capture status, battery state, camera power, camera
 * errors and command error descriptions, plus a battery-level wrapper. Most enums repeat the same
 * pattern: valueOf(byte) and nameOf(String) scan the constants in order and return null when
 * nothing matches. CaptureStatus.getStatus links the name strings of ExecuteTable's TakePicture,
 * ContinuousShooting and CountdownStatus constants to a single CaptureStatus. BatteryLevel wraps a
 * raw percentage rather than an enum, and CameraPower looks values up by int instead of byte.
 */
package com.galvitro.thetalibrary.ble.entity;

public class StateTable {

    public enum CaptureStatus {
        IDLE((byte) 0x00, "idle"),
        // takePicture , continuous shooting
        SHOOTING((byte) 0x01, "shooting"),
        SELFTIMER_COUNTDOWN((byte) 0x02, "self-timer countdown"),
        BRACKET_SHOOTING((byte) 0x03, "bracket shooting"),
        CONVERTING((byte) 0x04, "converting"),
        COMPOSITE((byte) 0x05, "composite"),
        TIMESHIFT_SHOOTING((byte) 0x06, "timeShift shooting");

        CaptureStatus(byte value, String name) {
            this.value = value;
            this.name = name;
        }

        private byte value;
        private String name;

        public byte getValue() {
            return value;
        }

        public String getName() {
            return name;
        }


        public static CaptureStatus valueOf(byte value) {
            for (CaptureStatus status : CaptureStatus.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }
            return null;
        }

        /**
         * Names contain spaces and hyphens, as in "self-timer countdown", so the exact phrase is
         * needed for a match.
         */
        public static CaptureStatus nameOf(String name) {
            for (CaptureStatus status : CaptureStatus.values()) {
                if (status.getName().equals(name)) {
                    return status;
                }
            }
            return null;
        }


        /**
         * Compares the argument against ExecuteTable constant names one by one, and the first
         * match wins. Five names give SHOOTING: "shooting", "video", "interval", "fixedInterval"
         * and "moveInterval". "Countdown" gives SELFTIMER_COUNTDOWN, and "bracket", "conversion"
         * and "timeShift" give their own statuses. Any other string, such as "idle" or
         * "composite", falls through to IDLE. A null argument throws NullPointerException because
         * equals is called on it.
         */
        public static CaptureStatus getStatus(String status) {
            if (status.equals(ExecuteTable.TakePicture.SHOOTING.getName())) {
                return CaptureStatus.SHOOTING;
            } else if (status.equals(ExecuteTable.ContinuousShooting.VIDEO.getName())) {
                return CaptureStatus.SHOOTING;
            } else if (status.equals(ExecuteTable.ContinuousShooting.INTERVAL.getName())) {
                return CaptureStatus.SHOOTING;
            } else if (status.equals(ExecuteTable.ContinuousShooting.FIXED_INTERVAL.getName())) {
                return CaptureStatus.SHOOTING;
            } else if (status.equals(ExecuteTable.ContinuousShooting.MOVE_INTERVAL.getName())) {
                return CaptureStatus.SHOOTING;
            } else if (status.equals(ExecuteTable.CountdownStatus.DONE.getName())) {
                // "Done" and "CanceledShooting" both give IDLE, so the result does not tell a
                // finished countdown from a canceled one.
                return IDLE;
            } else if (status.equals(ExecuteTable.CountdownStatus.COUNTDOWN.getName())) {
                return SELFTIMER_COUNTDOWN;
            } else if (status.equals(ExecuteTable.CountdownStatus.CANCELED_SHOOTING.getName())) {
                return IDLE;
            } else if (status.equals(ExecuteTable.ContinuousShooting.BRACKET.getName())) {
                return BRACKET_SHOOTING;
            } else if (status.equals(ExecuteTable.ContinuousShooting.CONVERSION.getName())) {
                return CONVERTING;
            } else if (status.equals(ExecuteTable.ContinuousShooting.TIMESHIFT.getName())) {
                return TIMESHIFT_SHOOTING;
            }
            return IDLE;
        }
    }

    /**
     * commands_status battery characteristic values
     */
    public enum BatteryState {
        CHARGING((byte) 0x00, "charging"),
        CHARGED((byte) 0x01, "charged"),
        DISCONNECT((byte) 0x02, "disconnect");


        BatteryState(byte value, String name) {
            this.value = value;
            this.name = name;
        }

        private byte value;
        private String name;

        public byte getValue() {
            return value;
        }

        public String getName() {
            return name;
        }


        /**
         * A byte with no constant, such as 0x03, gives null.
         */
        public static BatteryState valueOf(byte value) {
            for (BatteryState type : BatteryState.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }

        public static BatteryState nameOf(String name) {
            for (BatteryState type : BatteryState.values()) {
                if (type.getName().equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }


    /**
     * commands_status battery characteristic values:
     * 0-100, prohibited when charging or charging is complete When it is 34 or less, there is no battery for firmware update.
     */
    public static class BatteryLevel {
        /**
         * Sits on the same 0-1 scale that getFloat produces, where a level of 34 becomes 0.34f.
         */
        public static final float HALF = 0.34f;

        private int value;

        /**
         * Levels from 0 to 100 fit a signed byte and are stored unchanged. A byte such as 0xC8
         * widens with its sign and is stored as -56.
         */
        public BatteryLevel(byte value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Divides by 100f to scale the level to 0-1, so 50 gives 0.5f and 100 gives 1.0f.
         */
        public float getFloat() {
            return value / 100f;
        }
    }

    /**
     * commands_status camera_power characteristic values
     */
    public enum CameraPower {
        OFF((byte) 0x00),
        ON((byte) 0x01),
        SLEEP((byte) 0x02),
        /**
         * Casting 0xff to byte stores -1.
         */
        FAILED((byte) 0xff);

        CameraPower(byte value) {
            this.value = value;
        }

        private byte value;

        public byte getValue() {
            return value;
        }

        /**
         * Compares the int argument with the sign-extended stored byte, so FAILED is found with
         * -1, not 255. The values 0, 1 and 2 give OFF, ON and SLEEP, and anything else gives null.
         */
        public static CameraPower valueOf(int value) {
            for (CameraPower type : CameraPower.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }
    }


    /**
     * commands_status camera_error characteristic array values
     */
    public enum CameraError {
        /**
         * Byte values run from 0x00 to 0x12 with no gaps in declaration order, so each value
         * equals the constant's ordinal.
         */
        NO_MEMORY((byte) 0x00, "NO_MEMORY"),
        WRITING_DATA((byte) 0x01, "WRITING_DATA"),
        FILE_NUMBER_OVER((byte) 0x02, "FILE_NUMBER_OVER"),
        NO_DATE_SETTING((byte) 0x03, "NO_DATE_SETTING"),
        COMPASS_CALIBRATION((byte) 0x04, "COMPASS_CALIBRATION"),
        NO_BATTERY_FOR_FW_UPDATE((byte) 0x05, "NO_BATTERY_FOR_FW_UPDATE"),
        NO_FW_FILE((byte) 0x06, "NO_FW_FILE"),
        INCORRECT_FW_FILE((byte) 0x07, "INCORRECT_FW_FILE"),
        CARD_DETECT_FAIL((byte) 0x08, "CARD_DETECT_FAIL"),
        CAPTURE_HW_FAILED((byte) 0x09, "CAPTURE_HW_FAILED"),
        FW_UPDATE_FAIL(((byte) 0x0a), "FW_UPDATE_FAIL"),
        CANT_USE_THIS_CARD(((byte) 0x0b), "CANT_USE_THIS_CARD"),
        FORMAT_INTERNAL_MEM(((byte) 0x0c), "FORMAT_INTERNAL_MEM"),
        FORMAT_CARD(((byte) 0x0d), "FORMAT_CARD"),
        INTERNAL_MEM_ACCESS_FAIL(((byte) 0x0e), "INTERNAL_MEM_ACCESS_FAIL"),
        CARD_ACCESS_FAIL(((byte) 0x0f), "CARD_ACCESS_FAIL"),
        UNEXPECTED_ERROR(((byte) 0x10), "UNEXPECTED_ERROR"),
        BATTERY_CHARGE_FAIL(((byte) 0x11), "BATTERY_CHARGE_FAIL"),
        HIGH_TEMPERATURE(((byte) 0x12), "HIGH_TEMPERATURE");

        CameraError(byte value, String name) {
            this.value = value;
            this.name = name;
        }

        private byte value;
        private String name;

        public byte getValue() {
            return value;
        }

        public String getName() {
            return name;
        }


        public static CameraError valueOf(byte value) {
            for (CameraError type : CameraError.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Each name equals its constant's identifier, so nameOf("HIGH_TEMPERATURE") finds the same
         * constant as the built-in valueOf(String). It returns null instead of throwing when
         * nothing matches.
         */
        public static CameraError nameOf(String name) {
            for (CameraError type : CameraError.values()) {
                if (type.getName().equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }


    /**
     * commands_status command_error_description characteristic values
     */
    public enum CommandErrorDescription {
        /**
         * Bytes run from 0x00 to 0x07 in order. Names are capitalized camel case, such as
         * "DeviceBusy", and nameOf matches them case-sensitively.
         */
        DISABLED_COMMAND((byte) 0x00, "DisabledCommand"),
        MISSING_PARAMETER((byte) 0x01, "MissingParameter"),
        INVALID_PARAMETER_VALUE((byte) 0x02, "InvalidParameterValue"),
        POWER_OFF_SEQUENCE_RUNNING((byte) 0x03, "PowerOffSequenceRunning"),
        INVALID_FILE_FORMAT((byte) 0x04, "InvalidFileFormat"),
        SERVICE_UNAVAILABLE((byte) 0x05, "ServiceUnavailable"),
        DEVICE_BUSY((byte) 0x06, "DeviceBusy"),
        UNEXPECTED((byte) 0x07, "Unexpected");

        CommandErrorDescription(byte value, String name) {
            this.value = value;
            this.name = name;
        }

        private byte value;
        private String name;

        public byte getValue() {
            return value;
        }

        public String getName() {
            return name;
        }


        /**
         * Any byte from 0x08 upward gives null.
         */
        public static CommandErrorDescription valueOf(byte value) {
            for (CommandErrorDescription type : CommandErrorDescription.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }

        public static CommandErrorDescription nameOf(String name) {
            for (CommandErrorDescription type : CommandErrorDescription.values()) {
                if (type.getName().equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }

}

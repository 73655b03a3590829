/*
 * Maps single-byte countdown, continuous-shooting and take-picture values to enum constants that
 * carry a display name. Each nested enum has the same two lookups. valueOf(byte) scans the
 * constants for a matching byte, and nameOf(String) scans for an exact, case-sensitive name. Both
 * return the first match, or null when nothing matches. isShooting reduces each set of states to a
 * yes/no answer, and the constants hold only fixed data, so the lookups can be called in any
 * order.
 */
package com.galvitro.thetalibrary.ble.entity;

/**
 * Execute commands operation values for BLE
 */
public class ExecuteTable {

    /**
     * Has no fields, and the nested enums are reached statically, so an instance carries nothing.
     */
    public ExecuteTable() {
    }

    /**
     * commands_execute countdown characteristic values
     */
    public enum CountdownStatus {
        // countdown values
        DONE((byte) 0x00, "Done"),
        COUNTDOWN((byte) 0x01, "Countdown"),
        CANCELED_SHOOTING((byte) 0x02, "CanceledShooting");

        CountdownStatus(byte value, String name) {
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
         * Only COUNTDOWN counts as shooting, so DONE and CANCELED_SHOOTING both report false.
         */
        public boolean isShooting() {
            return this == COUNTDOWN;
        }

        /**
         * Overloads the built-in enum valueOf(String) by parameter type. Unlike that method, an
         * unknown byte such as 0x05 gives null rather than an exception, so callers must
         * null-check.
         */
        public static CountdownStatus valueOf(byte value) {
            for (CountdownStatus type : CountdownStatus.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Names here are capitalized, such as "Done", and equals is case-sensitive, so "done"
         * gives null. A null argument also gives null because equals(null) is false.
         */
        public static CountdownStatus nameOf(String name) {
            for (CountdownStatus type : CountdownStatus.values()) {
                if (type.getName().equals(name)) {
                    return type;
                }
            }
            return null;
        }


    }


    public enum ContinuousShooting {
        IDLE((byte) 0x00, "idle"),
        VIDEO((byte) 0x01, "video"),
        INTERVAL((byte) 0x02, "interval"),
        BRACKET((byte) 0x03, "bracket"),
        CONVERSION((byte) 0x04, "conversion"),
        COMPOSITE((byte) 0x05, "composite"),
        TIMESHIFT((byte) 0x06, "timeShift"),
        MOVE_INTERVAL((byte) 0x07, "moveInterval"),
        FIXED_INTERVAL((byte) 0x08, "fixedInterval");


        ContinuousShooting(byte value, String name) {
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
         * Returns true for every mode except IDLE and CONVERSION, so COMPOSITE and TIMESHIFT, for
         * example, count as shooting.
         */
        public boolean isShooting() {
            return this != IDLE && this != CONVERSION;
        }

        /**
         * Scans the nine constants in declaration order, and values() returns a fresh array copy
         * on each call. Any byte from 0x09 upward gives null.
         */
        public static ContinuousShooting valueOf(byte value) {
            for (ContinuousShooting type : ContinuousShooting.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }
        /**
         * Matching is exact: "timeShift" finds TIMESHIFT, but "timeshift" gives null.
         */
        public static ContinuousShooting nameOf(String name) {
            for (ContinuousShooting type : ContinuousShooting.values()) {
                if (type.getName().equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * commands_execute take picture characteristic values
     */
    public enum TakePicture {
        IDLE((byte) 0x00, "idle"),
        SHOOTING((byte) 0x01, "shooting");

        TakePicture(byte value, String name) {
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

        public boolean isShooting() {
            return this == SHOOTING;
        }

        /**
         * There are only two constants, so isIdle is always the opposite of isShooting.
         */
        public boolean isIdle() {
            return this == IDLE;
        }

        public static TakePicture valueOf(byte value) {
            for (TakePicture shoot : TakePicture.values()) {
                if (shoot.getValue() == value) {
                    return shoot;
                }
            }
            return null;
        }

        public static TakePicture nameOf(String name) {
            for (TakePicture shoot : TakePicture.values()) {
                if (shoot.getName().equals(name)) {
                    return shoot;
                }
            }
            return null;
        }
    }

}

/*
 * Maps single-byte values to named constants for three enums: MySetting, DeleteMySetting and
 * CaptureMode. Each has valueOf(byte) and nameOf(String), which scan the constants in declaration
 * order. The byte lookups, and the name lookups of DeleteMySetting and CaptureMode, return null
 * when nothing matches. MySetting.nameOf instead falls back to NORMAL, so its callers always get a
 * constant.
 */
package com.galvitro.thetalibrary.ble.entity;

/**
 * MySetting operation values for BLE
 */
public class MySettingTable {


    /**
     * commands_status my_settings characteristic values
     */
    public enum MySetting {
        NORMAL((byte) 0x00, "normal"),
        INTERVAL((byte) 0x01, "interval"),
        BRACKET((byte) 0x02, "bracket"),
        COMPOSITE((byte) 0x03, "composite");

        MySetting(byte type, String name) {
            this.value = type;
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
         * Reads the field directly rather than through getValue, with the same result. Any byte
         * from 0x04 upward gives null.
         */
        public static MySetting valueOf(byte value) {
            for (MySetting cmd : values()) {
                if (cmd.value == value) {
                    return cmd;
                }
            }
            return null;
        }

        /**
         * Any unmatched name gives NORMAL, including case variants such as "Interval". A null name
         * gives NORMAL too, since cmd.name.equals(null) is false.
         */
        public static MySetting nameOf(String name) {
            for (MySetting cmd : values()) {
                if (cmd.name.equals(name)) {
                    return cmd;
                }
            }
            return MySetting.NORMAL;
        }
    }


    /**
     * commands_options my_settings_delete characteristic values
     */
    public enum DeleteMySetting {
        IMAGE((byte) 0x00, "image"),
        VIDEO((byte) 0x01, "video");

        DeleteMySetting(byte type, String name) {
            this.value = type;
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

        public static DeleteMySetting valueOf(byte value) {
            for (DeleteMySetting cmd : values()) {
                if (cmd.getValue() == value) {
                    return cmd;
                }
            }
            return null;
        }

        public static DeleteMySetting nameOf(String name) {
            for (DeleteMySetting cmd : values()) {
                if (cmd.getName().equals(name)) {
                    return cmd;
                }
            }
            return null;
        }

    }

    /**
     * Shares the names "image" and "video" with DeleteMySetting but not the bytes. IMAGE is 0x00
     * there and 0x01 here, so a byte must be decoded with the enum it came from.
     */
    public enum CaptureMode {
        IMAGE((byte) 0x01, "image"),
        VIDEO((byte) 0x02, "video");

        CaptureMode(byte value, String name) {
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
         * Byte 0x00 matches no constant here and gives null.
         */
        public static CaptureMode valueOf(byte value) {
            for (CaptureMode shoot : CaptureMode.values()) {
                if (shoot.getValue() == value) {
                    return shoot;
                }
            }
            return null;
        }

        public static CaptureMode nameOf(String name) {
            for (CaptureMode shoot : CaptureMode.values()) {
                if (shoot.getName().equals(name)) {
                    return shoot;
                }
            }
            return null;
        }
    }


}

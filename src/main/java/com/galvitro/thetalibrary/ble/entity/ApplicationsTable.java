/*
 * Translates between an application type byte and its API name through a small enum lookup.
 */
package com.galvitro.thetalibrary.ble.entity;

/**
 * Maps the application type byte read over BLE to the type name the HTTP API uses.
 */
public class ApplicationsTable {

    public enum Type {
        BASIC((byte) 0x00, "basic"),
        EXTENDED((byte) 0x01, "extended");

        /**
         * key is the byte matched by keyOf; value is the name returned by getValue.
         */
        private byte key;
        private String value;

        Type(byte key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Returns null for a byte that is not listed.
         */
        public static Type keyOf(byte key) {
            // This is a linear scan over the constants. Their keys are distinct, so at most one
            // matches.
            for (Type t : Type.values()) {
                if (t.key == key) {
                    return t;
                }
            }
            return null;
        }
    }
}

/*
 * Pairs each plugin control action with a text value and a byte code, with lookups from either
 * back to the constant that return null when nothing matches.
 */
package com.galvitro.thetalibrary.values

enum class PluginControl(val value: String, val ble: Byte) {
    BOOTING("起動", 0),
    FINISH("終了", 1);

    companion object {
        /**
         * Null never equals a constant's value, so null input returns null.
         */
        fun getFromValue(value: String?): PluginControl? {
            for (pluginControl in values()) {
                if (pluginControl.value == value) {
                    return pluginControl
                }
            }
            return null
        }

        /**
         * Byte 0 gives BOOTING, 1 gives FINISH, and any other byte gives null.
         */
        fun getFromBle(ble: Byte): PluginControl? {
            for (pluginControl in values()) {
                if (pluginControl.ble == ble) {
                    return pluginControl
                }
            }
            return null
        }
    }
}

/*
 * Picks the battery icon, white or gray, for the disconnected state, either from a fractional
 * level or from a Short v1 value. Both lookups scan the entries in declaration order and return
 * the first one at or above the input.
 */
package com.galvitro.thetalibrary.values

import com.galvitro.thetalibrary.R

/**
 * batteryLevel must stay in ascending order for getFromValue(Float) to round up correctly; v1 is a
 * Short and is compared numerically.
 */
enum class BatteryDisconnect(val batteryLevel: Float, val whiteId: Int, val grayId: Int, val v1: Short) {

    DISCONNECT_EMPTY(0.00f, R.drawable.ic_icon_battery_white_empty, R.drawable.ic_icon_battery_empty, 0),
    DISCONNECT_2(0.07f, R.drawable.ic_icon_battery_white_02_15, R.drawable.ic_icon_battery_02_15, -1),
    DISCONNECT_3(0.13f, R.drawable.ic_icon_battery_white_03_15, R.drawable.ic_icon_battery_03_15, -1),
    DISCONNECT_4(0.20f, R.drawable.ic_icon_battery_white_04_15, R.drawable.ic_icon_battery_04_15, -1),
    DISCONNECT_5(0.27f, R.drawable.ic_icon_battery_white_05_15, R.drawable.ic_icon_battery_05_15, -1),
    DISCONNECT_6(0.33f, R.drawable.ic_icon_battery_white_06_15, R.drawable.ic_icon_battery_06_15, 33),
    DISCONNECT_7(0.40f, R.drawable.ic_icon_battery_white_07_15, R.drawable.ic_icon_battery_07_15, -1),
    DISCONNECT_8(0.47f, R.drawable.ic_icon_battery_white_08_15, R.drawable.ic_icon_battery_08_15, -1),
    DISCONNECT_9(0.53f, R.drawable.ic_icon_battery_white_09_15, R.drawable.ic_icon_battery_09_15, -1),
    DISCONNECT_10(0.60f, R.drawable.ic_icon_battery_white_10_15, R.drawable.ic_icon_battery_10_15, -1),
    DISCONNECT_11(0.67f, R.drawable.ic_icon_battery_white_11_15, R.drawable.ic_icon_battery_11_15, 67),
    DISCONNECT_12(0.73f, R.drawable.ic_icon_battery_white_12_15, R.drawable.ic_icon_battery_12_15, -1),
    DISCONNECT_13(0.80f, R.drawable.ic_icon_battery_white_13_15, R.drawable.ic_icon_battery_13_15, -1),
    DISCONNECT_14(0.87f, R.drawable.ic_icon_battery_white_14_15, R.drawable.ic_icon_battery_14_15, -1),
    DISCONNECT_15(0.93f, R.drawable.ic_icon_battery_white_15_15, R.drawable.ic_icon_battery_15_15, -1),
    DISCONNECT_FULL(1.00f, R.drawable.ic_icon_battery_white_full, R.drawable.ic_icon_battery_full, 100),
    ;

    companion object {

        fun getFromValue(batteryLevel :Float): BatteryDisconnect? {
            return values().find { it.batteryLevel >= batteryLevel }
        }

        /**
         * Entries with a v1 of -1 can only match inputs of -1 or below, so a non-negative input
         * lands on 0, 33, 67 or 100. For example, 20 gives DISCONNECT_6, 50 gives DISCONNECT_11,
         * -1 gives DISCONNECT_EMPTY, and 101 returns null.
         */
        fun getFromValue(v1 :Short): BatteryDisconnect? {
            return values().find { it.v1 >= v1 }
        }
    }
}

/*
 * Picks the charging battery icon, in white and gray variants, for a fractional level. It uses
 * sixteen steps from 0.00 to 1.00, spaced in roughly fifteenths.
 */
package com.galvitro.thetalibrary.values

import com.galvitro.thetalibrary.R

/**
 * Entries must stay in ascending batteryLevel order, because getFromValue returns the first entry
 * at or above the given level.
 */
enum class BatteryCharging(val batteryLevel: Float, val whiteId: Int, val grayId: Int) {

    /**
     * Only a level of 0.0 or below selects this entry; 0.01 already rounds up to CHARGING_2.
     */
    CHARGING_EMPTY(0.00f, R.drawable.ic_icon_battery_white_charging_empty, R.drawable.ic_icon_battery_charging_empty),
    CHARGING_2(0.07f, R.drawable.ic_icon_battery_white_charging_02_15, R.drawable.ic_icon_battery_charging_02_15),
    CHARGING_3(0.13f, R.drawable.ic_icon_battery_white_charging_03_15, R.drawable.ic_icon_battery_charging_03_15),
    CHARGING_4(0.20f, R.drawable.ic_icon_battery_white_charging_04_15, R.drawable.ic_icon_battery_charging_04_15),
    CHARGING_5(0.27f, R.drawable.ic_icon_battery_white_charging_05_15, R.drawable.ic_icon_battery_charging_05_15),
    CHARGING_6(0.33f, R.drawable.ic_icon_battery_white_charging_06_15, R.drawable.ic_icon_battery_charging_06_15),
    CHARGING_7(0.40f, R.drawable.ic_icon_battery_white_charging_07_15, R.drawable.ic_icon_battery_charging_07_15),
    CHARGING_8(0.47f, R.drawable.ic_icon_battery_white_charging_08_15, R.drawable.ic_icon_battery_charging_08_15),
    CHARGING_9(0.53f, R.drawable.ic_icon_battery_white_charging_09_15, R.drawable.ic_icon_battery_charging_09_15),
    CHARGING_10(0.60f, R.drawable.ic_icon_battery_white_charging_10_15, R.drawable.ic_icon_battery_charging_10_15),
    CHARGING_11(0.67f, R.drawable.ic_icon_battery_white_charging_11_15, R.drawable.ic_icon_battery_charging_11_15),
    CHARGING_12(0.73f, R.drawable.ic_icon_battery_white_charging_12_15, R.drawable.ic_icon_battery_charging_12_15),
    CHARGING_13(0.80f, R.drawable.ic_icon_battery_white_charging_13_15, R.drawable.ic_icon_battery_charging_13_15),
    CHARGING_14(0.87f, R.drawable.ic_icon_battery_white_charging_14_15, R.drawable.ic_icon_battery_charging_14_15),
    CHARGING_15(0.93f, R.drawable.ic_icon_battery_white_charging_15_15, R.drawable.ic_icon_battery_charging_15_15),
    CHARGING_FULL(1.00f, R.drawable.ic_icon_battery_white_charging_full, R.drawable.ic_icon_battery_charging_full),
    ;

    companion object {
        /**
         * Rounds the level up to the next step: 0.5 gives CHARGING_9 at 0.53, 0.94 gives
         * CHARGING_FULL, and anything above 1.0 matches nothing and returns null.
         */
        fun getFromValue(batteryLevel :Float): BatteryCharging? {
            return values().find { it.batteryLevel >= batteryLevel }
        }
    }
}

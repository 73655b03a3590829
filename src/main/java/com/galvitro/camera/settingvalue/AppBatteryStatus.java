/*
 * Chooses white and gray battery icon resources from the camera's battery state string and a level
 * given as a fraction. "charging" always gives CHARGING whatever the level. Otherwise the first
 * constant in declaration order whose threshold is at or above the level wins.
 */
package com.galvitro.camera.settingvalue;

import cn.galvitro.R;

import java.util.Arrays;
import java.util.List;

public enum AppBatteryStatus {
    LOW(0.33f, Arrays.asList("disconnect", "charged"), R.drawable.icon_battery_low_white, R.drawable.battery1),
    HALF(0.67f, Arrays.asList("disconnect", "charged"), R.drawable.icon_battery_half_white, R.drawable.battery2),
    FULL(1f, Arrays.asList("disconnect", "charged"), R.drawable.icon_battery_full_white, R.drawable.battery3),
    CHARGING(0f, Arrays.asList("charging"), R.drawable.icon_battery_charge_white, R.drawable.battery_charging);

    private float batteryLevel;
    private List<String> batteryState;
    private int imageWhiteResourceId;
    private int imageGrayResourceId;


    AppBatteryStatus(float batteryLevel, List<String> batteryState, int imageWhiteResourceId, int imageGrayResourceId) {
        this.batteryLevel = batteryLevel;
        this.batteryState = batteryState;
        this.imageWhiteResourceId = imageWhiteResourceId;
        this.imageGrayResourceId = imageGrayResourceId;
    }

    public static AppBatteryStatus get(String batteryState, float batteryLevel) {
        // Only the exact string "charging" is checked here; the batteryState lists on the
        // constants are not consulted.
        if (batteryState != null && batteryState.equals("charging")) {
            return CHARGING;
        }

        for (AppBatteryStatus anEnum : AppBatteryStatus.values()) {
            // The scan runs LOW, HALF, FULL, CHARGING. A level of 0.5 gives HALF, and 0.33 gives
            // LOW. A level above 1.0 matches nothing, so the method returns null.
            if (anEnum.batteryLevel >= batteryLevel) {
                return anEnum;
            }
        }
        return null;
    }

    public int getImageWhiteResourceId() {
        return imageWhiteResourceId;
    }

    public int getImageGrayResourceId() {
        return imageGrayResourceId;
    }
}

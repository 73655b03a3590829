/*
 * Picks one of sixteen battery icon pairs (white and gray) from a level given as a fraction. The
 * "disconnect" state uses one table, and every other state, including null, uses a table of
 * charging icons. The constructor scans the chosen table in declaration order and stores the icons
 * of the first entry whose threshold is at or above the level. getBatteryLevel formats the stored
 * level as a percentage.
 */
package com.galvitro.camera.settingvalue;

import cn.galvitro.R;

import java.text.DecimalFormat;

public class AppBatteryStatusOsc2 {
    /**
     * Compared exactly. Any other state string selects the connect table.
     */
    static final String BATTERY_STATE_DISCONNECT = "disconnect";

    float batteryLevel;
    /**
     * Stays 0, like grayIconResourceId, when no threshold matches, as with a level above 1.0.
     */
    int whiteIconResourceId;
    int grayIconResourceId;

    private AppBatteryStatusOsc2(String batteryState, float batteryLevel) {
        this.batteryLevel = batteryLevel;
        if (BATTERY_STATE_DISCONNECT.equals(batteryState)) {
            for (disconnect enumObject : disconnect.values()) {
                // Example: for 0.5, LV_8 at 0.47 is too low and LV_9 at 0.53 is the first at or
                // above, so the 09_15 icons are used. A level of 0 picks LV_1; break keeps the
                // first match.
                if (enumObject.batteryLevel >= batteryLevel) {
                    setIconResourceId(enumObject);
                    break;
                }
            }
        } else {
            for (connect enumObject : connect.values()) {
                if (enumObject.batteryLevel >= batteryLevel) {
                    setIconResourceId(enumObject);
                    break;
                }
            }
        }
    }

    public static AppBatteryStatusOsc2 get(String batteryState, float batteryLevel) {
        return new AppBatteryStatusOsc2(batteryState, batteryLevel);
    }

    public String getBatteryLevel() {
        // The "#%" pattern multiplies by 100 and shows no decimals: 0.5 becomes "50%" and 0.876
        // becomes "88%".
        DecimalFormat decimalFormat = new DecimalFormat("#%");
        return decimalFormat.format(batteryLevel);
    }

    public int getWhiteIconResourceId() {
        return whiteIconResourceId;
    }

    public int getGrayIconResourceId() {
        return grayIconResourceId;
    }

    /**
     * Thresholds rise in steps of about 1/15, and the constructor relies on this ascending
     * declaration order.
     */
    enum disconnect {
        LV_1(0f, R.drawable.icon_battery_white_empty, R.drawable.icon_battery_empty),
        LV_2(0.07f, R.drawable.icon_battery_white_02_15, R.drawable.icon_battery_02_15),
        LV_3(0.13f, R.drawable.icon_battery_white_03_15, R.drawable.icon_battery_03_15),
        LV_4(0.2f, R.drawable.icon_battery_white_04_15, R.drawable.icon_battery_04_15),
        LV_5(0.27f, R.drawable.icon_battery_white_05_15, R.drawable.icon_battery_05_15),
        LV_6(0.33f, R.drawable.icon_battery_white_06_15, R.drawable.icon_battery_06_15),
        LV_7(0.4f, R.drawable.icon_battery_white_07_15, R.drawable.icon_battery_07_15),
        LV_8(0.47f, R.drawable.icon_battery_white_08_15, R.drawable.icon_battery_08_15),
        LV_9(0.53f, R.drawable.icon_battery_white_09_15, R.drawable.icon_battery_09_15),
        LV_10(0.6f, R.drawable.icon_battery_white_10_15, R.drawable.icon_battery_10_15),
        LV_11(0.67f, R.drawable.icon_battery_white_11_15, R.drawable.icon_battery_11_15),
        LV_12(0.73f, R.drawable.icon_battery_white_12_15, R.drawable.icon_battery_12_15),
        LV_13(0.8f, R.drawable.icon_battery_white_13_15, R.drawable.icon_battery_13_15),
        LV_14(0.87f, R.drawable.icon_battery_white_14_15, R.drawable.icon_battery_14_15),
        LV_15(0.93f, R.drawable.icon_battery_white_15_15, R.drawable.icon_battery_15_15),
        LV_FULL(1f, R.drawable.icon_battery_white_full, R.drawable.icon_battery_full);

        float batteryLevel;
        int whiteIconResId;
        int grayIconResId;

        disconnect(float batteryLevel, int whiteIconResId, int grayIconResId) {
            this.batteryLevel = batteryLevel;
            this.whiteIconResId = whiteIconResId;
            this.grayIconResId = grayIconResId;
        }
    }

    /**
     * Same thresholds as disconnect, mapped to the charging icon set.
     */
    enum connect {
        LV_1(0f, R.drawable.icon_battery_white_charging_empty, R.drawable.icon_battery_charging_empty),
        LV_2(0.07f, R.drawable.icon_battery_white_charging_02_15, R.drawable.icon_battery_charging_02_15),
        LV_3(0.13f, R.drawable.icon_battery_white_charging_03_15, R.drawable.icon_battery_charging_03_15),
        LV_4(0.2f, R.drawable.icon_battery_white_charging_04_15, R.drawable.icon_battery_charging_04_15),
        LV_5(0.27f, R.drawable.icon_battery_white_charging_05_15, R.drawable.icon_battery_charging_05_15),
        LV_6(0.33f, R.drawable.icon_battery_white_charging_06_15, R.drawable.icon_battery_charging_06_15),
        LV_7(0.4f, R.drawable.icon_battery_white_charging_07_15, R.drawable.icon_battery_charging_07_15),
        LV_8(0.47f, R.drawable.icon_battery_white_charging_08_15, R.drawable.icon_battery_charging_08_15),
        LV_9(0.53f, R.drawable.icon_battery_white_charging_09_15, R.drawable.icon_battery_charging_09_15),
        LV_10(0.6f, R.drawable.icon_battery_white_charging_10_15, R.drawable.icon_battery_charging_10_15),
        LV_11(0.67f, R.drawable.icon_battery_white_charging_11_15, R.drawable.icon_battery_charging_11_15),
        LV_12(0.73f, R.drawable.icon_battery_white_charging_12_15, R.drawable.icon_battery_charging_12_15),
        LV_13(0.8f, R.drawable.icon_battery_white_charging_13_15, R.drawable.icon_battery_charging_13_15),
        LV_14(0.87f, R.drawable.icon_battery_white_charging_14_15, R.drawable.icon_battery_charging_14_15),
        LV_15(0.93f, R.drawable.icon_battery_white_charging_15_15, R.drawable.icon_battery_charging_15_15),
        LV_FULL(1f, R.drawable.icon_battery_white_charging_full, R.drawable.icon_battery_charging_full);

        float batteryLevel;
        int whiteIconResId;
        int grayIconResId;

        connect(float batteryLevel, int whiteIconResId, int grayIconResId) {
            this.batteryLevel = batteryLevel;
            this.whiteIconResId = whiteIconResId;
            this.grayIconResId = grayIconResId;
        }
    }

    /**
     * Takes a raw Enum so both tables can share one setter; an enum of any other type leaves the
     * icon ids unchanged.
     */
    private void setIconResourceId(Enum enumObject) {
        if (enumObject instanceof disconnect) {
            disconnect disconnectEnum = (disconnect) enumObject;
            whiteIconResourceId = disconnectEnum.whiteIconResId;
            grayIconResourceId = disconnectEnum.grayIconResId;
        } else if (enumObject instanceof connect) {
            connect connectEnum = (connect) enumObject;
            whiteIconResourceId = connectEnum.whiteIconResId;
            grayIconResourceId = connectEnum.grayIconResId;
        }
    }
}

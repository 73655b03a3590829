/*
 * Turns a battery state string and a charge fraction into a percentage label and a pair of
 * drawable ids, white and gray, for a battery icon. The static get builds an instance, and its
 * constructor picks one of two threshold tables. The disconnect table is used when the state
 * equals "disconnect", and the connect table is used for any other state, including null. The
 * chosen ids and the raw level are fixed at construction. The getters only read them back or
 * format the level as a percentage.
 */
package cn.galvitro.camera.settingvalue;

import cn.galvitro.R;

import java.text.DecimalFormat;

public class AppBatteryStatusOsc2 {
    /**
     * Compared with equals against the incoming state, so the match is exact and case-sensitive;
     * "Disconnect" would select the connect table.
     */
    static final String BATTERY_STATE_DISCONNECT = "disconnect";
    int whiteIconResourceId;
    int grayIconResourceId;

    /**
     * Charge as a fraction on the same 0.00 to 1.00 scale as the table thresholds, kept unchanged
     * for getBatteryLevel.
     */
    float batteryLevel;

    /**
     * Scans the chosen table in declaration order and stops at the first entry whose threshold is
     * at least the level. Because the thresholds ascend, this yields the smallest threshold not
     * below the level. For example, 0.50 skips LV_8 at 0.47 and lands on LV_9 at 0.53, while
     * exactly 0.07 stops at LV_2. A level above 1.00 matches no entry, so both ids stay at their
     * default of 0.
     */
    private AppBatteryStatusOsc2(String batteryState, float batteryLevel) {
        this.batteryLevel = batteryLevel;
        if (BATTERY_STATE_DISCONNECT.equals(batteryState)) {
            for (disconnect disc : disconnect.values()) {
                if (disc.batteryLevel >= batteryLevel) {
                    whiteIconResourceId = disc.whiteIconResId;
                    grayIconResourceId = disc.grayIconResId;
                    return;
                }
            }
        } else {
            for (connect conn : connect.values()) {
                if (conn.batteryLevel >= batteryLevel) {
                    whiteIconResourceId = conn.whiteIconResId;
                    grayIconResourceId = conn.grayIconResId;
                    return;
                }
            }
        }
    }

    public static AppBatteryStatusOsc2 get(String batteryState, float batteryLevel) {
        return new AppBatteryStatusOsc2(batteryState, batteryLevel);
    }

    public String getBatteryLevel() {
        // The percent pattern multiplies by 100 and rounds to a whole number, so 0.5 becomes "50%"
        // and 0.07 becomes "7%".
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
     * Thresholds have to stay in ascending order, because the constructor returns on the first
     * entry at or above the level. A higher threshold placed earlier would catch levels meant for
     * the entries after it.
     */
    enum disconnect {
        LV_1(0.00f, R.drawable.icon_battery_white_empty,
                R.drawable.icon_battery_empty),
        LV_2(0.07f, R.drawable.icon_battery_white_02_15,
                R.drawable.icon_battery_02_15),
        LV_3(0.13f, R.drawable.icon_battery_white_03_15,
                R.drawable.icon_battery_03_15),
        LV_4(0.20f, R.drawable.icon_battery_white_04_15,
                R.drawable.icon_battery_04_15),
        LV_5(0.27f, R.drawable.icon_battery_white_05_15,
                R.drawable.icon_battery_05_15),
        LV_6(0.33f, R.drawable.icon_battery_white_06_15,
                R.drawable.icon_battery_06_15),
        LV_7(0.40f, R.drawable.icon_battery_white_07_15,
                R.drawable.icon_battery_07_15),
        LV_8(0.47f, R.drawable.icon_battery_white_08_15,
                R.drawable.icon_battery_08_15),
        LV_9(0.53f, R.drawable.icon_battery_white_09_15,
                R.drawable.icon_battery_09_15),
        LV_10(0.60f, R.drawable.icon_battery_white_10_15,
                R.drawable.icon_battery_10_15),
        LV_11(0.67f, R.drawable.icon_battery_white_11_15,
                R.drawable.icon_battery_11_15),
        LV_12(0.73f, R.drawable.icon_battery_white_12_15,
                R.drawable.icon_battery_12_15),
        LV_13(0.80f, R.drawable.icon_battery_white_13_15,
                R.drawable.icon_battery_13_15),
        LV_14(0.87f, R.drawable.icon_battery_white_14_15,
                R.drawable.icon_battery_14_15),
        LV_15(0.93f, R.drawable.icon_battery_white_15_15,
                R.drawable.icon_battery_15_15),
        LV_FULL(1.00f, R.drawable.icon_battery_white_full,
                R.drawable.icon_battery_full);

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
     * Charging counterpart of the disconnect table, with the same thresholds, serving every state
     * other than "disconnect". Keeping both tables on the same thresholds means a change of state
     * swaps only the drawable set, not the step chosen.
     */
    enum connect {
        LV_1(0.00f, R.drawable.icon_battery_white_charging_empty,
                R.drawable.icon_battery_charging_empty),
        LV_2(0.07f, R.drawable.icon_battery_white_charging_02_15,
                R.drawable.icon_battery_charging_02_15),
        LV_3(0.13f, R.drawable.icon_battery_white_charging_03_15,
                R.drawable.icon_battery_charging_03_15),
        LV_4(0.20f, R.drawable.icon_battery_white_charging_04_15,
                R.drawable.icon_battery_charging_04_15),
        LV_5(0.27f, R.drawable.icon_battery_white_charging_05_15,
                R.drawable.icon_battery_charging_05_15),
        LV_6(0.33f, R.drawable.icon_battery_white_charging_06_15,
                R.drawable.icon_battery_charging_06_15),
        LV_7(0.40f, R.drawable.icon_battery_white_charging_07_15,
                R.drawable.icon_battery_charging_07_15),
        LV_8(0.47f, R.drawable.icon_battery_white_charging_08_15,
                R.drawable.icon_battery_charging_08_15),
        LV_9(0.53f, R.drawable.icon_battery_white_charging_09_15,
                R.drawable.icon_battery_charging_09_15),
        LV_10(0.60f, R.drawable.icon_battery_white_charging_10_15,
                R.drawable.icon_battery_charging_10_15),
        LV_11(0.67f, R.drawable.icon_battery_white_charging_11_15,
                R.drawable.icon_battery_charging_11_15),
        LV_12(0.73f, R.drawable.icon_battery_white_charging_12_15,
                R.drawable.icon_battery_charging_12_15),
        LV_13(0.80f, R.drawable.icon_battery_white_charging_13_15,
                R.drawable.icon_battery_charging_13_15),
        LV_14(0.87f, R.drawable.icon_battery_white_charging_14_15,
                R.drawable.icon_battery_charging_14_15),
        LV_15(0.93f, R.drawable.icon_battery_white_charging_15_15,
                R.drawable.icon_battery_charging_15_15),
        LV_FULL(1.00f, R.drawable.icon_battery_white_charging_full,
                R.drawable.icon_battery_charging_full);

        float batteryLevel;
        int whiteIconResId;
        int grayIconResId;

        connect(float batteryLevel, int whiteIconResId, int grayIconResId) {
            this.batteryLevel = batteryLevel;
            this.whiteIconResId = whiteIconResId;
            this.grayIconResId = grayIconResId;
        }
    }
}

/*
 * Pairs each interval-shooting zenith correction choice with the int value stored for it and its
 * display string, and getFromValue turns a stored value back into a constant.
 */
package com.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

public enum  AppIntervalZenith {

    FIXED(0, R.string.interval_zenith_on),  // インターバル連写中に天頂補正を有効にする
    MOVE(1, R.string.interval_zenith_off);  // インターバル連写中に天頂補正を無効にする

    public static final AppIntervalZenith DEFAULT = FIXED;

    private int value;
    private int nameStringResourceId;

    AppIntervalZenith(int value, int nameStringResourceId) {
        this.value = value;
        this.nameStringResourceId = nameStringResourceId;
    }

    /**
     * Only 0 (FIXED) and 1 (MOVE) are declared; any other value gives null rather than DEFAULT.
     */
    public static AppIntervalZenith getFromValue(int value) {
        AppIntervalZenith[] values = AppIntervalZenith.values();
        for (AppIntervalZenith zenith : values) {
            if (zenith.getValue() == value) {
                return zenith;
            }
        }
        return null;
    }

    public int getValue() {
        return value;
    }

    public int getNameStringResourceId() {
        return nameStringResourceId;
    }

    public String toString(Context context) {
        return context.getString(nameStringResourceId);
    }

}

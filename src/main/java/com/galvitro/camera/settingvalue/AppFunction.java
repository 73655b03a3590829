/*
 * Names the function the app is running in, keyed by a command string, and offers checks for the
 * my-setting and self-timer functions.
 */
package com.galvitro.camera.settingvalue;

public enum AppFunction {

    NORMAL("normal"),
    SELF_TIMER("selfTimer"),
    MY_SETTING("mySetting");

    private String value;

    AppFunction(String value) {
        this.value = value;
    }

    /**
     * Null gives NORMAL, but a non-null string that matches no value case-sensitively gives null.
     */
    public static AppFunction getFromValue(String appFunctionCommand) {
        if (appFunctionCommand == null) {
            return NORMAL;
        }
        AppFunction[] values = AppFunction.values();
        for(AppFunction appFunction : values) {
            if(appFunction.value.equals(appFunctionCommand)) {
                return appFunction;
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }

    public boolean isMySettingMode() {
        if (this == MY_SETTING) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSelfTimerMode() {
        if (this == SELF_TIMER) {
            return true;
        } else {
            return false;
        }
    }
}

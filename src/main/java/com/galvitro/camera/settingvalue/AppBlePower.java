/*
 * Maps the Bluetooth power setting to and from the strings "ON" and "OFF".
 */
package com.galvitro.camera.settingvalue;

public enum AppBlePower {
    ON("ON"),
    OFF("OFF");

    private String value;

    AppBlePower(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public boolean isPowerOn() {
        if (this == ON) {
            return true;
        }
        return false;
    }

    public static AppBlePower getFromValue(String value) {
        for (AppBlePower anEnum : AppBlePower.values()) {
            // Exact, case-sensitive match; null or any other string yields null.
            if (anEnum.value.equals(value)) {
                return anEnum;
            }
        }
        return null;
    }
}

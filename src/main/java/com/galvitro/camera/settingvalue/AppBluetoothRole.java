/*
 * Maps Bluetooth roles to and from the strings "Central", "Peripheral" and "Central_Peripheral".
 */
package com.galvitro.camera.settingvalue;

public enum AppBluetoothRole {
    CENTRAL("Central"),
    PERIPHERAL("Peripheral"),
    CENTRAL_PERIPHERAL("Central_Peripheral");

    private String value;

    AppBluetoothRole(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static AppBluetoothRole getFromValue(String value) {
        for (AppBluetoothRole anEnum : AppBluetoothRole.values()) {
            // Case-sensitive match; unknown or null input returns null rather than throwing.
            if (anEnum.value.equals(value)) {
                return anEnum;
            }
        }
        return null;
    }
}

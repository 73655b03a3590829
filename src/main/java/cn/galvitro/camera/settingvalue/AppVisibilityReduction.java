/*
 * Binds ON and OFF to their protocol strings and label resources. getFromValue reads a string back
 * into a constant and returns null for anything other than an exact, case-sensitive "ON" or "OFF",
 * including null.
 */
package cn.galvitro.camera.settingvalue;

import cn.galvitro.R;

public enum AppVisibilityReduction {

    ON("ON", R.string.camera_visibility_reduction_valid),
    OFF("OFF", R.string.camera_visibility_reduction_invalid),
    ;

    private String value;
    private int nameStringResourceId;

    AppVisibilityReduction(String value, int nameStringResourceId) {
        this.value = value;
        this.nameStringResourceId = nameStringResourceId;
    }

    public static AppVisibilityReduction getFromValue(String value) {

        for (AppVisibilityReduction appSetting : AppVisibilityReduction.values()) {
            if (appSetting.getValue().equals(value)) {
                return appSetting;
            }
        }

        return null;
    }

    public String getValue() {
        return value;
    }

    public int getNameStringResourceId() {
        return nameStringResourceId;
    }

    public boolean isOn() {
        return ON.equals(this);
    }
}

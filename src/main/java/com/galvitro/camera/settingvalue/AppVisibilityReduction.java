/*
 * Converts between the ON/OFF strings used for visibility reduction and a typed constant carrying
 * a label resource.
 */
package com.galvitro.camera.settingvalue;

import cn.galvitro.R;

public enum AppVisibilityReduction {
    ON("ON", R.string.camera_visibility_reduction_valid),
    OFF("OFF", R.string.camera_visibility_reduction_invalid);

    private String value;
    private int nameStringResourceId;

    AppVisibilityReduction(String value, int nameStringResourceId) {
        this.value = value;
        this.nameStringResourceId = nameStringResourceId;
    }

    /**
     * The match is exact and case-sensitive. "on" or null return null, so isOn can only be called
     * after a non-null result.
     */
    public static AppVisibilityReduction getFromValue(String value) {
        for (AppVisibilityReduction e : values()) {
            if (e.value.equals(value)) {
                return e;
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

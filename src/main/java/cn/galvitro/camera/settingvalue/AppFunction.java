/*
 * Maps the camera's function strings to three modes, and isMySettingMode singles out MY_SETTING.
 */
package cn.galvitro.camera.settingvalue;

public enum AppFunction {
    NORMAL("normal"),
    SELF_TIMER("selfTimer"),
    MY_SETTING("mySetting");

    private String value;

    private AppFunction(String value) {
        this.value = value;
    }

    /**
     * A null value falls back to NORMAL, but a non-null value that matches none of the strings
     * returns null, so callers must handle both outcomes.
     */
    public static AppFunction getFromValue(String value) {
        if (value == null) {
            return NORMAL;
        } else {
            for (AppFunction appFunction : AppFunction.values()) {
                if (appFunction.value.equals(value)) {
                    return appFunction;
                }
            }
            return null;
        }
    }

    public String getValue() {
        return this.value;
    }

    public boolean isMySettingMode() {
        return this == MY_SETTING;
    }
}

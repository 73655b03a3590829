/*
 * Maps the top-bottom correction option strings to constants: getFromValue does an exact,
 * case-sensitive match and returns null when nothing matches, and DEFAULT is APPLY.
 */
package cn.galvitro.camera.settingvalue;

public enum AppTopBottomCorrection {

    APPLY("Apply"),
    APPLYAUTO("ApplyAuto"),
    APPLYSAVE("ApplySave"),
    APPLYLOAD("ApplyLoad"),
    DISAPPLY("Disapply");

    private String value;

    AppTopBottomCorrection(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static AppTopBottomCorrection getFromValue(String value) {
        for (AppTopBottomCorrection appTopBottomCorrection : AppTopBottomCorrection.values()) {
            if (appTopBottomCorrection.value.equals(value)) {
                return appTopBottomCorrection;
            }
        }
        return null;
    }

    public static final AppTopBottomCorrection DEFAULT = APPLY;

}

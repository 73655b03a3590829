/*
 * Holds the top/bottom correction settings as their camera value strings, with a lookup back from
 * the string and a short code for some of them.
 */
package com.galvitro.camera.settingvalue;

public enum AppTopBottomCorrection {
    APPLY("Apply"),
    APPLYAUTO("ApplyAuto"),
    APPLYSAVE("ApplySave"),
    APPLYLOAD("ApplyLoad"),
    DISAPPLY("Disapply");

    private String value;

    public static final AppTopBottomCorrection DEFAULT = AppTopBottomCorrection.APPLY;

    AppTopBottomCorrection(String s) {
        this.value = s;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Case-sensitive match on the value string, e.g. "ApplyAuto" gives APPLYAUTO but "applyauto"
     * gives null.
     */
    public static AppTopBottomCorrection getFromValue(String value) {
        for (AppTopBottomCorrection appTopBottomCorrection : values()) {
            if (appTopBottomCorrection.getValue().equals(value)) {
                return appTopBottomCorrection;
            }
        }
        return null;
    }

    /**
     * AppTopBottomCorrection時のカメラ Mode に対応した文字を返す
     */
    public String getShortString() {
        // Only APPLY and APPLYAUTO have codes; the other three constants fall through to null.
        switch (this) {
            case APPLY:
                return "ap";
            case APPLYAUTO:
                return "aa";//ApplyAuto
            case DISAPPLY:
            case APPLYSAVE:
            case APPLYLOAD:
            default:
                return null;
        }
    }

}

/*
 * Maps the stitching mode strings to constants and gives a short marker for two of them.
 */
package com.galvitro.camera.settingvalue;

public enum AppImageStitching {

    AUTO("auto"),
    NONE("none"),
    STATIC("static"),
    DYNAMIC_AUTO("dynamicAuto"),
    DYNAMIC_SAVE("dynamicSave"),
    DYNAMIC_LOAD("dynamicLoad");

    public static final AppImageStitching DEFAULT = AUTO;

    private String value;

    AppImageStitching(String value) {
        this.value = value;
    }

    /**
     * Unlike most lookups here, null is not mapped to DEFAULT: equals(null) is false for every
     * value, so null and unknown strings both return null.
     */
    public static AppImageStitching getFromValue(String imageStitchingValue) {
        AppImageStitching[] values = AppImageStitching.values();
        for (AppImageStitching imageStitching : values) {
            if (imageStitching.getValue().equals(imageStitchingValue)) {
                return imageStitching;
            }
        }
        return null;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Only STATIC and DYNAMIC_SAVE have a marker; every other mode returns null, so callers must
     * allow for no text.
     */
    public String getShortString() {
        switch (this) {
            case STATIC:
                return "st";
            case DYNAMIC_SAVE:
                return "ds";
            case AUTO:
            case NONE:
            case DYNAMIC_AUTO:
            case DYNAMIC_LOAD:
            default:
                return null;
        }
    }
}

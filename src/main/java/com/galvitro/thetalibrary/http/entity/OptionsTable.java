/*
 * Enums that translate option codes, strings or integers, into typed constants. Each enum keeps
 * its code in a private field, and a static getFromValue scans values() for a match, returning
 * null when nothing matches, except where Function treats null specially. Four of the five enums
 * also expose getValue to turn a constant back into its code. CaptureMode holds a list of accepted
 * strings and maps only from code to constant.
 */
package com.galvitro.thetalibrary.http.entity;

import java.util.Arrays;
import java.util.List;

/**
 * All enum options table
 */
public class OptionsTable {
    public enum Function {
        NORMAL("normal"),
        SELF_TIMER("selfTimer"),
        MY_SETTING("mySetting");

        private String value;

        Function(String value) {
            this.value = value;
        }

        /**
         * A null value maps to NORMAL, but an unknown non-null string returns null. For example,
         * "mySetting" gives MY_SETTING and "timer" gives null.
         */
        public static Function getFromValue(String value) {
            if (value == null) {
                return NORMAL;
            }

            for (Function v : Function.values()) {
                if (v.value.equals(value)) {
                    return v;
                }
            }
            return null;
        }

        public String getValue() {
            return value;
        }

        public boolean isSelfTimerMode() {
            return this == SELF_TIMER;
        }

        public boolean isMySettingMode() {
            return this == MY_SETTING;
        }
    }

    public enum ShootingMethod {
        NORMAL("normal"),
        INTERVAL("interval"),
        FIXED_INTERVAL("fixedInterval"),
        MOVE_INTERVAL("moveInterval"),
        COMPOSITE("composite"),
        SELF_TIMER("selfTimer"),
        BRACKET("bracket");

        private String value;

        ShootingMethod(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * A match on "selfTimer" is returned as NORMAL, so this method never yields SELF_TIMER. A
         * null or unknown string returns null.
         */
        public static ShootingMethod getFromValue(String value) {
            for (ShootingMethod v : ShootingMethod.values()) {
                if (v.value.equals(value)) {
                    return v != SELF_TIMER ? v : NORMAL;
                }
            }
            return null;
        }
    }

    public enum CaptureMode {
        /**
         * Several codes can map to one constant: "image" and "interval" both give IMAGE, and
         * "_video" and "video" both give VIDEO. With no getValue, a constant cannot be turned back
         * into a single code.
         */
        IMAGE(Arrays.asList("image", "interval")),
        VIDEO(Arrays.asList("_video", "video")),
        LIVE_STREAMING(Arrays.asList("_liveStreaming"));

        private List<String> values;

        CaptureMode(List<String> values) {
            this.values = values;
        }

        public static CaptureMode getFromValue(String value) {
            for (CaptureMode v : CaptureMode.values()) {
                if (v.values.contains(value)) {
                    return v;
                }
            }
            return null;
        }

        public boolean isImage() {
            return this == IMAGE;
        }

        public boolean isVideo() {
            return this == VIDEO;
        }

        public boolean isLiveStreaming() {
            return this == LIVE_STREAMING;
        }
    }

    public enum ExposureProgram {
        MANUAL(1),
        AUTO(2),
        PRIORITY_APERTURE(3),
        PRIORITY_SHUTTER(4),
        PRIORITY_ISO(9);

        private Integer value;

        ExposureProgram(int value) {
            this.value = value;
        }

        /**
         * Returns null for a code that is not in the table, such as 5. getValue unboxes the stored
         * Integer.
         */
        public static ExposureProgram getFromValue(Integer value) {
            for (ExposureProgram v : ExposureProgram.values()) {
                if (v.value == value) {
                    return v;
                }
            }
            return null;
        }

        public int getValue() {
            return value;
        }
    }

    public enum WhiteBalance {
        AUTO("auto"),
        DAYLIGHT("daylight"),
        SHADE("shade"),
        CLOUDINESS("cloudy-daylight"),
        INCANDESCENT_LAMP1("incandescent"),
        INCANDESCENT_LAMP2("_warmWhiteFluorescent"),
        FLUORESCENT_LAMP1("_dayLightFluorescent"),
        FLUORESCENT_LAMP2("_dayWhiteFluorescent"),
        FLUORESCENT_LAMP3("fluorescent"),
        FLUORESCENT_LAMP4("_bulbFluorescent"),
        COLOR_TEMPERATURE("_colorTemperature");

        private String value;

        WhiteBalance(String value) {
            this.value = value;
        }

        /**
         * Exact, case-sensitive match on the code string; a null or unknown value returns null.
         * For example, "cloudy-daylight" gives CLOUDINESS.
         */
        public static WhiteBalance getFromValue(String value) {
            for (WhiteBalance v : WhiteBalance.values()) {
                if (v.getValue().equals(value)) {
                    return v;
                }
            }
            return null;
        }

        public String getValue() {
            return value;
        }
    }
}

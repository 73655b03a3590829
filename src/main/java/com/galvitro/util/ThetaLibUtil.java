/*
 * Groups the string values the app compares against camera state, such as capture mode, capture
 * status and battery state, along with battery level thresholds and a preview-mode enum.
 */
package com.galvitro.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ThetaLibUtil {

    /**
     * Battery levels are fractions from 0 to 1, so 0.67 and 0.33 split the range into three bands.
     */
    public static final float BATTERY_LEVEL_FULL = 1.0f;
    public static final float BATTERY_LEVEL_MIDDLE = 0.67f;
    public static final float BATTERY_LEVEL_LOW = 0.33f;

    public static final String CAPTURE_MODE_IMAGE = "image";
    public static final String CAPTURE_MODE_PRESET = "_preset";
    public static final String CAPTURE_MODE_LIVESTREAMING = "_liveStreaming";
    /**
     * Both spellings count as video mode, so a check should use contains on this list rather than
     * equality with one string.
     */
    public static final List<String> CAPTURE_MODE_VIDEO = Collections.unmodifiableList(Arrays.asList("_video", "video"));

    public static final String CAPTURE_STATUS_IDLE = "idle";
    public static final String CAPTURE_STATUS_SHOOTING = "shooting";
    public static final String CAPTURE_STATUS_SELF_TIMER_COUNTDOWN = "self-timer countdown";
    public static final String CAPTURE_STATUS_CONVERTING = "converting";
    public static final String CAPTURE_STATUS_BRACKET_SHOOTING = "bracket shooting";

    public static final String BATTERY_STATE_CHARGING = "charging";
    public static final String BATTERY_STATE_CHARGED = "charged";
    public static final String BATTERY_STATE_DISCONNECT = "disconnect";

    /**
     * Each mode pairs a numeric id, 0 to 2, with a display name. The name field hides the enum's
     * built-in name(), so getName returns these labels, not the constant names.
     */
    public enum PreviewMode {
        OFF(0, "OFF"),
        EQUI(1, "Panorama"),
        FULLSCREEN(2, "FullScreen");

        private int id;
        private String name;

        PreviewMode(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }
    }
}

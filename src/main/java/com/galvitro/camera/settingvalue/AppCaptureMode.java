/*
 * Maps capture-mode strings from the camera to four modes and back, and getValue picks which
 * string to send depending on whether the firmware is OSC2.
 */
package com.galvitro.camera.settingvalue;

import com.galvitro.entity.CameraFirmVersion;

import java.util.Arrays;
import java.util.List;

public enum AppCaptureMode {
    IMAGE(Arrays.asList("image", "interval")),
    VIDEO(Arrays.asList("_video", "video")),
    LIVE_STREAMING(Arrays.asList("_liveStreaming")),
    PRESET(Arrays.asList("_preset"));

    private List<String> values;
    AppCaptureMode(List<String> values) {
        this.values = values;
    }

    /**
     * Matches any string in a mode's list, so both "image" and "interval" give IMAGE; an unknown
     * or null string gives null.
     */
    public static AppCaptureMode getFromValue(String value) {
        for (AppCaptureMode captureMode : AppCaptureMode.values()) {
            if(captureMode.values.contains(value))
                return captureMode;
        }

        return null;
    }

    /**
     * VIDEO on OSC2 firmware sends "video". Every other case sends the first list entry, such as
     * "_video" or "image".
     */
    public String getValue(CameraFirmVersion cameraFirmVersion) {
        if (this == AppCaptureMode.VIDEO) {
            if (cameraFirmVersion.isOsc2())
                return this.values.get(1);
        }

        return this.values.get(0);
    }

    /**
     * PRESET counts as an image mode as well.
     */
    public boolean isImage() {
        return this == IMAGE || this == PRESET;
    }

    public boolean isVideo() {
        return this == VIDEO;
    }

    public boolean isPreset() {
        return this == PRESET;
    }

    public boolean isLiveStreaming() {
        return this == LIVE_STREAMING;
    }
}

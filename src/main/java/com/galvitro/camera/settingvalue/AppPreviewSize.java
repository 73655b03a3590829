/*
 * Looks up the preview frame size for a camera model string: each constant pairs a width and
 * height with the model strings that use it.
 */
package com.galvitro.camera.settingvalue;

import android.graphics.Rect;

import java.util.Arrays;
import java.util.List;

public enum AppPreviewSize {
    PREVIEW_SIZE_640(640,  320, Arrays.asList("RICOH THETA S", "RICOH THETA SC")),
    PREVIEW_SIZE_1024(1024, 512, Arrays.asList("RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2"));

    private int width;
    private int height;
    private List<String> enabledDevices;

    AppPreviewSize(int width, int height, List<String> enabledDevices) {
        this.width = width;
        this.height = height;
        this.enabledDevices = enabledDevices;
    }

    /**
     * Returns a Rect(0, 0, width, height) for the first constant whose list contains the model,
     * e.g. a model in the second list gives Rect(0, 0, 1024, 512); an unlisted model gives null.
     */
    public static Rect getPreviewSize(String deviceName) {
        for (AppPreviewSize appSize : values()) {
            if (appSize.enabledDevices.contains(deviceName)) {
                return new Rect(0, 0, appSize.width, appSize.height);
            }
        }
        return null;
    }
}

/*
 * Picks the live preview frame size, 640x320 or 1024x512, by model-name string and returns it as
 * an android.graphics.Rect.
 */
package cn.galvitro.camera.settingvalue;

import android.graphics.Rect;

import java.util.Arrays;
import java.util.List;

public enum AppPreviewSize {
    PREVIEW_SIZE_640(640, 320, Arrays.asList("RICOH THETA S","RICOH THETA SC")),
    PREVIEW_SIZE_1024(1024, 512, Arrays.asList("RICOH THETA V", "RICOH THETA Z1")),
    ;

    private int width;
    private int height;
    private List<String> enabledDevices;

    AppPreviewSize(int width,int height,List<String> enabledDevices) {
        this.width = width;
        this.height = height;
        this.enabledDevices = enabledDevices;
    }

    /**
     * Returns a new Rect anchored at (0,0), sized from the first entry whose list holds the exact
     * model name, or null for an unlisted model.
     */
    public static Rect getPreviewSize(String deviceName) {
        for (AppPreviewSize appPreviewSize : AppPreviewSize.values()) {
            if (appPreviewSize.enabledDevices.contains(deviceName)) {
                return  new Rect(0,0,appPreviewSize.width,appPreviewSize.height);
            }
        }
        return null;
    }
}

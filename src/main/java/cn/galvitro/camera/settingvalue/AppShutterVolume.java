/*
 * Splits a 0–100 shutter volume into four bands, each with a label and a level at the top of its
 * band. getFromValue finds the band that holds a raw volume; getShutterVolume gives the band's
 * level.
 */
package cn.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

public enum AppShutterVolume {

    /**
     * The bands run MAX 67–100, MID 34–66, MIN 1–33 and OFF 0 only; they cover 0–100 with no gaps
     * or overlaps.
     */
    MAX(100, 67, R.string.text_volume_max),
    MID(66, 34, R.string.text_volume_mid),
    MIN(33, 1, R.string.text_volume_min),
    OFF(0, 0, R.string.text_choice_off);

    private int shutterVolume;
    private int lowerRange;
    private int nameStringResourceId;

    AppShutterVolume(int shutterVolume, int lowerRange, int nameStringResourceId) {
        this.shutterVolume = shutterVolume;
        this.lowerRange = lowerRange;
        this.nameStringResourceId = nameStringResourceId;
    }

    /**
     * Checks lowerRange ≤ input ≤ shutterVolume: 50 falls in MID, since 34 ≤ 50 ≤ 66. Any input
     * below 0 or above 100 throws IllegalArgumentException.
     */
    public static AppShutterVolume getFromValue(int shutterVolume) {
        for (AppShutterVolume appShutterVolume : AppShutterVolume.values()) {
            if (appShutterVolume.getShutterVolume() >= shutterVolume && appShutterVolume.getLowerRange() <= shutterVolume) {
                return appShutterVolume;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * The top of the band, so 50 maps to MID and reads back as 66.
     */
    public int getShutterVolume() {
        return shutterVolume;
    }

    private int getLowerRange() {
        return lowerRange;
    }

    public int getNameStringResourceId() {
        return nameStringResourceId;
    }

    public String toString(Context context) {
        return context.getString(nameStringResourceId);
    }

    public static AppShutterVolume DEFAULT = MAX;

}

/*
 * Groups a 0 to 100 shutter volume into four levels, each holding the volume it stands for and a
 * label resource; getFromValue rounds a raw volume up to the nearest level.
 */
package com.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public enum AppShutterVolume {
    /**
     * lowerRange marks the bottom of each level's band as getFromValue assigns it: MAX covers 67
     * to 100, MID 34 to 66, MIN 1 to 33.
     */
    MAX(100, 67, R.string.text_volume_max),
    MID(66, 34, R.string.text_volume_mid),
    MIN(33, 1, R.string.text_volume_min),
    OFF(0, 0, R.string.text_choice_off);

    private int shutterVolume;
    private int lowerRange;
    private int nameStringResourceId;

    public static AppShutterVolume DEFAULT = AppShutterVolume.MAX;

    AppShutterVolume(int shutterVoiceVolume, int lowerRange, int nameStringResourceId) {
        this.shutterVolume = shutterVoiceVolume;
        this.lowerRange = lowerRange;
        this.nameStringResourceId = nameStringResourceId;
    }

    /**
     * 0 returns OFF at once. Otherwise the level volumes are sorted to 0, 33, 66, 100 and the
     * first one not below the input wins, so 50 gives MID. Inputs above 100 log a warning and
     * return OFF, and negative inputs match 0 and also return OFF.
     */
    public static AppShutterVolume getFromValue(int shutterVoiceVolume) {
        if (shutterVoiceVolume == AppShutterVolume.OFF.shutterVolume) {
            return AppShutterVolume.OFF;
        }

        Map<Integer, AppShutterVolume> map = new HashMap<>();
        for (AppShutterVolume appShutterVolume : values()) {
            map.put(appShutterVolume.shutterVolume, appShutterVolume);
        }

        List<Integer> keyList = new ArrayList<>(map.keySet());
        Collections.sort(keyList);
        for (Integer i : keyList) {
            if (shutterVoiceVolume <= i) {
                return map.get(i);
            }
        }
        Timber.w("Illegal parameter appeared. : %d", shutterVoiceVolume);
        return AppShutterVolume.OFF;
    }

    public int getShutterVolume() {
        return this.shutterVolume;
    }

    private int getLowerRange() {
        return this.lowerRange;
    }

    public int getNameStringResourceId() {
        return this.nameStringResourceId;
    }

    public String toString(Context context) {
        return context.getString(nameStringResourceId);
    }
}

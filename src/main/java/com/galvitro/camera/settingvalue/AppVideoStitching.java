/*
 * Maps each stitching option between the string exchanged with the camera and a label resource.
 * getNameStringList returns labels in declaration order, so ON_DEVICE is index 0 and NONE index 1,
 * matching values().
 */
package com.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

import java.util.ArrayList;
import java.util.List;

public enum AppVideoStitching {
    ON_DEVICE("ondevice", R.string.text_movie_type_equirectanguler),
    NONE("none", R.string.text_movie_type_dual_fish);

    private String value;
    private int nameStringResourceId;

    public static final AppVideoStitching DEFAULT = NONE;

    AppVideoStitching(String value, int nameStringResourceId) {
        this.value = value;
        this.nameStringResourceId = nameStringResourceId;
    }

    /**
     * The match is case-sensitive. Any other string, including null, returns null rather than
     * DEFAULT, so the caller receives the null.
     */
    public static AppVideoStitching getFromValue(String value) {
        for (AppVideoStitching e : values()) {
            if (e.getValue().equals(value)) {
                return e;
            }
        }
        return null;
    }

    public static String[] getNameStringList(Context context) {
        List<String> nameStringList = new ArrayList<>();
        AppVideoStitching[] values = AppVideoStitching.values();
        for (AppVideoStitching e : values) {
            nameStringList.add(context.getString(e.nameStringResourceId));
        }

        return nameStringList.toArray(new String[nameStringList.size()]);
    }

    public String getValue() {
        return value;
    }

    public int getNameStringResourceId() {
        return nameStringResourceId;
    }

    public String toString(Context context) {
        return context.getString(nameStringResourceId);
    }
}

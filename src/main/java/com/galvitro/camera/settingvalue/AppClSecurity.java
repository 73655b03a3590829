/*
 * Lists the wireless security modes with their camera strings, list positions and label resources.
 * getNameStringList returns labels in declaration order, and the indexIds 0, 1 and 2 follow that
 * same order, so each indexId equals the position of its label.
 */
package com.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

import java.util.ArrayList;
import java.util.List;

public enum AppClSecurity {
    NONE(0, "none", R.string.value_cl_none),
    WEP(1, "WEP", R.string.value_cl_wep),
    WPA(2, "WPA/WPA2 PSK", R.string.value_cl_wpa),
    ;

    public static final AppClSecurity DEFAULT = NONE;

    private int indexId;
    private String value;
    private int nameStringResourceId;

    AppClSecurity(int indexId, String value, int nameStringResourceId) {
        this.indexId = indexId;
        this.value = value;
        this.nameStringResourceId = nameStringResourceId;
    }

    /**
     * Uses an exact, case-sensitive match on the camera string, so "WPA/WPA2 PSK" gives WPA; a
     * null or unknown string gives null.
     */
    public static AppClSecurity getFromValue(String value) {
        for (AppClSecurity clMode : AppClSecurity.values()) {
            if (clMode.getValue().equals(value)) {
                return clMode;
            }
        }
        return null;
    }

    public static String[] getNameStringList(Context context) {
        List<String> nameStringList = new ArrayList<>();
        for (AppClSecurity clMode : AppClSecurity.values()) {
            nameStringList.add(context.getString(clMode.nameStringResourceId));
        }
        return nameStringList.toArray(new String[nameStringList.size()]);
    }

    public String getValue() {
        return value;
    }

    public int getNameStringResourceId() {
        return nameStringResourceId;
    }

    /**
     * Returns the localized label, not the camera string from getValue.
     */
    public String toString(Context context) {
        return context.getString(nameStringResourceId);
    }

    public int getIndexId() {
        return indexId;
    }
}

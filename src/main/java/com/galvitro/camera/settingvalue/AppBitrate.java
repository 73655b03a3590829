/*
 * Lists the bitrate choices, each pairing the string exchanged with the camera with a label
 * resource. getFromValue maps a received string back to a constant, and the label array follows
 * declaration order.
 */
package com.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

import java.util.ArrayList;
import java.util.List;

public enum AppBitrate {
    FINE("Fine", R.string.text_bitrate_fine),
    NORMAL("Normal", R.string.text_bitrate_normal);

    public static final AppBitrate DEFAULT = AppBitrate.FINE;

    private String value;
    private int nameStringResourceId;


    AppBitrate(String value, int nameStringResourceId) {
        this.value = value;
        this.nameStringResourceId = nameStringResourceId;
    }

    public static AppBitrate getFromValue(String value) {
        for (AppBitrate anEnum : AppBitrate.values()) {
            // Case-sensitive match: "fine" or null returns null.
            if (anEnum.getValue().equals(value)) {
                return anEnum;
            }
        }
        return null;
    }

    public static String[] getNameStringList(Context context) {
        List<String> nameStringResourceIdList = new ArrayList<>();
        for (AppBitrate anEnum : AppBitrate.values()) {
            nameStringResourceIdList.add(context.getString(anEnum.getNameStringResourceId()));
        }
        // The array order FINE, NORMAL matches values(), so a picked index maps back through
        // values()[index].
        return nameStringResourceIdList.toArray(new String[nameStringResourceIdList.size()]);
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

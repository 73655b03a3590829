/*
 * Maps camera preset modes between the strings kept in settings and their UI label resources.
 * getFromValue turns a stored value string back into a constant. getNameStringResourceIdList
 * builds a label list in declaration order for choosers, and getShortString gives a one-letter
 * code for each constant.
 */
package com.galvitro.camera.settingvalue;

import cn.galvitro.R;

import java.util.ArrayList;
import java.util.List;

public enum AppPreset {
    FACE("face", R.string.preset_face
    ),
    NIGHT_VIEW("nightView", R.string.preset_night_view
    ),
    DUAL("lensbylensExposure", R.string.preset_dual
    ),
    ROOM("room", R.string.preset_room
    );

    private String value;
    private int nameStringResourceId;

    public static final AppPreset DEFAULT = AppPreset.FACE;

    AppPreset(String value, int nameStringResourceId) {
        this.value = value;
        this.nameStringResourceId = nameStringResourceId;
    }

    public String getValue() {
        return this.value;
    }

    public int getNameStringResourceId() {
        return this.nameStringResourceId;
    }

    /**
     * Ids come out in values() order, so position i in the list is the label of values()[i] and a
     * chooser position maps back by ordinal.
     */
    public static List<Integer> getNameStringResourceIdList() {
        List<Integer> list = new ArrayList<>();
        for (AppPreset app : values()) {
            list.add(app.nameStringResourceId);
        }
        return list;
    }

    /**
     * Matches on the value string, not the constant name, so "lensbylensExposure" yields DUAL; an
     * unknown or null argument falls through to null.
     */
    public static AppPreset getFromValue(String value) {
        for (AppPreset appPreset : values()) {
            if (appPreset.value.equals(value)) {
                return appPreset;
            }
        }
        return null;
    }

    /**
     * Preset 時のカメラ Mode に対応した文字を返す
     */
    public String getShortString() {
        switch (this) {
            case FACE:
                return "f";
            case NIGHT_VIEW:
                return "n";//Night View
            case DUAL:
                return "l";//mono Lens, Dual, ultra wide angle
            case ROOM:
                return "r";
            default:
                return null;
        }
    }

}

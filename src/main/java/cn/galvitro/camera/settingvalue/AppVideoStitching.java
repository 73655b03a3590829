/*
 * Pairs each stitching choice with its protocol string and label resource. getFromValue turns a
 * string back into a constant. getNameStringList lists the labels of every constant in declaration
 * order, so a label's position equals its constant's ordinal, with ON_DEVICE at 0 and NONE at 1.
 */
package cn.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

import java.util.ArrayList;
import java.util.List;

public enum AppVideoStitching {

    ON_DEVICE("ondevice", R.string.text_movie_type_equirectanguler),
    NONE("none", R.string.text_movie_type_dual_fish),
    ;

    public static final AppVideoStitching DEFAULT = AppVideoStitching.NONE;

    private String value;
    private int nameStringResourceId;

    AppVideoStitching(String value, int nameStringResourceId) {
        this.value = value;
        this.nameStringResourceId = nameStringResourceId;
    }

    /**
     * Uses an exact, case-sensitive match. Unknown or null input returns null rather than DEFAULT,
     * so callers that need a choice must apply DEFAULT themselves.
     */
    public static AppVideoStitching getFromValue(String value) {

        for (AppVideoStitching appSetting : AppVideoStitching.values()) {
            if (appSetting.getValue().equals(value)) {
                return appSetting;
            }
        }

        return null;
    }

    public static String[] getNameStringList(Context context) {
        List<String> entryList = new ArrayList<>();
        for(AppVideoStitching appSetting : AppVideoStitching.values()) {
            entryList.add(context.getString(appSetting.nameStringResourceId));
        }
        return entryList.toArray(new String[entryList.size()]);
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

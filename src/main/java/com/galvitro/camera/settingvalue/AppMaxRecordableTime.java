/*
 * Maps the maximum recordable video length, held in seconds, to labels and icons, and decides
 * which length applies for a given model. Only MIN and MAX are shown as user choices. The other
 * three are fixed limits that getDefaultValue and getValidValue pick for models whose length is
 * not selectable.
 */
package com.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;
import com.galvitro.entity.CameraFirmVersion;

import java.util.ArrayList;
import java.util.List;

public enum AppMaxRecordableTime {

    /**
     * MIN and SC_MAX share 300 seconds, and MAX and S_MAX share 1500, so a lookup by seconds can
     * only find the first of each pair.
     */
    MIN(300, R.string.max_recordable_time_5, R.drawable.time_5_min, true),
    MAX(1500, R.string.max_recordable_time_25, R.drawable.time_25_min, true),
    SC2_MAX(180, R.string.max_recordable_time_3, R.drawable.time_3_min, false),
    SC_MAX(300, R.string.max_recordable_time_5, R.drawable.time_5_min, false),
    S_MAX(1500, R.string.max_recordable_time_25, R.drawable.time_25_min, false);

    private int seconds;
    private int nameStringResourceId;
    private int imageResourceId;
    private boolean doesShow;

    AppMaxRecordableTime(int seconds, int nameStringResourceId, int imageResourceId, boolean doesShow) {
        this.seconds = seconds;
        this.nameStringResourceId = nameStringResourceId;
        this.imageResourceId = imageResourceId;
        this.doesShow = doesShow;
    }

    /**
     * Returns the first constant in declaration order with those seconds: 300 gives MIN, 1500
     * gives MAX, 180 gives SC2_MAX, and any other number gives null.
     */
    public static AppMaxRecordableTime getFromValue(Integer value) {
        for (AppMaxRecordableTime enumItem : values()) {
            if (enumItem.getSeconds() == value) {
                return enumItem;
            }
        }
        return null;
    }

    /**
     * Only MIN and MAX pass the doesShow check, so the array has two entries, each label followed
     * by the minute text.
     */
    public static String[] getRecordList(Context context) {
        List<String> recordableList = new ArrayList<>();
        for (AppMaxRecordableTime recordableTime :
                AppMaxRecordableTime.values()) {
            if (recordableTime.doesShow) {
                recordableList.add(context.getString(recordableTime.nameStringResourceId)
                        + context.getString(R.string.text_minute));
            }
        }
        return recordableList.toArray(new String[recordableList.size()]);
    }

    public int getSeconds() {
        return seconds;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public String toString(Context context) {
        return context.getString(nameStringResourceId);
    }

    public static AppMaxRecordableTime getDefaultValue(CameraFirmVersion cameraFirmVersion) {
        switch (cameraFirmVersion.getModelName()) {
            case "RICOH THETA S":
                return S_MAX;

            case "RICOH THETA SC":
                return SC_MAX;

            case "RICOH THETA SC2":
                return SC2_MAX;

            case "RICOH THETA V":
            case "RICOH THETA Z1":
                return MIN;

            default:
                return null;
        }
    }

    /**
     * The first three models get their fixed constant whatever value is passed. For the two
     * selectable models, a stored value is kept only if it maps to MIN or MAX. So 1500 stays MAX,
     * while 180 (SC2_MAX) or 600 (no match) falls back to MIN.
     */
    public static AppMaxRecordableTime getValidValue(CameraFirmVersion cameraFirmVersion,
                                                     int value) {
        switch (cameraFirmVersion.getModelName()) {
            case "RICOH THETA S":
                return S_MAX;

            case "RICOH THETA SC":
                return SC_MAX;

            case "RICOH THETA SC2":
                return SC2_MAX;

            case "RICOH THETA V":
            case "RICOH THETA Z1":
                AppMaxRecordableTime appMaxRecordableTime =
                        AppMaxRecordableTime.getFromValue(value);
                if (appMaxRecordableTime == null || appMaxRecordableTime.equals(SC2_MAX)) {
                    return getDefaultValue(cameraFirmVersion);
                } else {
                    return appMaxRecordableTime;
                }

            default:
                return null;
        }
    }
}

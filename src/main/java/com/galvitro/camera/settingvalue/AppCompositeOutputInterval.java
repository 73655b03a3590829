/*
 * Holds the composite output interval in seconds, where 0 means off, and builds its picker entries
 * and a label in whole minutes.
 */
package com.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class AppCompositeOutputInterval implements Serializable {
    private static final long serialVersionUID = -2639109697646760464L;

    public static final int LIST_SIZE = 11;
    public static final int MAX_VALUE = 10;
    public static final Integer OFF_VALUE = 0;
    public static final Integer DEFAULT_VALUE = OFF_VALUE;
    /**
     * 180 seconds, which getLabel shows as 3 minutes.
     */
    public static final Integer DEFAULT_VALUE_Z1 = 180;

    private Integer compositeOutputInterval = DEFAULT_VALUE;

    /**
     * Stores null as given, replacing the field default; getLabel then returns an empty string and
     * isOutputOff returns false.
     */
    AppCompositeOutputInterval(Integer compositeOutputInterval) {
        this.compositeOutputInterval = compositeOutputInterval;
    }

    public static AppCompositeOutputInterval getFromValue(Integer compositeOutputInterval) {
        return new AppCompositeOutputInterval(compositeOutputInterval);
    }

    /**
     * Returns 11 entries: the off label at 0, then "1" to "10".
     */
    public static String[] getNameStringList(Context context) {
        String[] nameStringList = new String[LIST_SIZE];
        nameStringList[0] = context.getString(R.string.text_choice_off);
        for (int i = 1; i < LIST_SIZE; i++) {
            nameStringList[i] = String.valueOf(i);
        }

        return nameStringList;
    }

    public Integer getValue() {
        return compositeOutputInterval;
    }

    public String getLabel(Context context) {
        if (this.compositeOutputInterval == null)
            return "";

        if (OFF_VALUE.equals(this.compositeOutputInterval))
            return context.getString(R.string.text_choice_off);

        String string = "";

        // Truncates to whole minutes, so 180 gives 3 and 90 gives 1.
        int compositeOutputIntervalMinute = (int) TimeUnit.SECONDS.toMinutes(this.compositeOutputInterval);

        string += String.valueOf(compositeOutputIntervalMinute)
                + context.getString(R.string.timelapse_interval_minutes_unit);

        return string;
    }

    /**
     * Returns false for a null value as well as for any non-zero one.
     */
    public boolean isOutputOff() {
        return OFF_VALUE.equals(this.compositeOutputInterval);
    }
}

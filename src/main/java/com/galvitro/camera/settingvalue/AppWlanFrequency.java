/*
 * Maps the two Wi-Fi band choices to a picker index, a band value in GHz and a display name.
 * Lookups go from a band value or from an index back to the entry. getNameStringList and
 * getIndexList both follow declaration order, so the name at position i belongs to the entry whose
 * index is at position i.
 */
package com.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

import java.util.ArrayList;
import java.util.List;

public enum AppWlanFrequency {
    FREQUENCY_LOW(0, 2.4, R.string.text_frequency_low),
    FREQUENCY_HIGH(1, 5.0, R.string.text_frequency_high),
    ;

    private int index;
    /**
     * Stored boxed but returned unboxed by getValue, so callers compare plain doubles.
     */
    private Double value;
    private int nameStringResourceId;

    /**
     * Not used by getFromValue or getFromIndex, which return null rather than this default when
     * nothing matches.
     */
    public static final AppWlanFrequency DEFAULT = FREQUENCY_LOW;

    /**
     * The == compares a double with an unboxed Double, so the test is numeric: 5.0 gives
     * FREQUENCY_HIGH and 2.4 gives FREQUENCY_LOW. A null argument or any other number gives null.
     */
    public static AppWlanFrequency getFromValue(Double value) {
        if (value == null) {
            return null;
        }

        for (AppWlanFrequency appWlanFrequency : AppWlanFrequency.values()) {
            if (appWlanFrequency.getValue() == value) {
                return appWlanFrequency;
            }
        }

        return null;
    }

    AppWlanFrequency(int index, Double value, int nameStringResourceId) {
        this.index = index;
        this.value = value;
        this.nameStringResourceId = nameStringResourceId;
    }

    public double getValue() {
        return value;
    }

    public int getNameStringResourceId() {
        return nameStringResourceId;
    }

    public String toString(Context context) {
        return context.getString(nameStringResourceId);
    }

    /**
     * Index 0 gives FREQUENCY_LOW and 1 gives FREQUENCY_HIGH; any other index gives null.
     */
    public static AppWlanFrequency getFromIndex(int index) {
        for (AppWlanFrequency appWlanFrequency : AppWlanFrequency.values()) {
            if (appWlanFrequency.getIndexId() == index) {
                return appWlanFrequency;
            }
        }

        return null;
    }

    public static String[] getNameStringList(Context context) {
        List<String> returnList = new ArrayList<>();
        for (AppWlanFrequency appWlanFrequency : AppWlanFrequency.values()) {
            returnList.add(context.getString(appWlanFrequency.nameStringResourceId));
        }
        return returnList.toArray(new String[returnList.size()]);
    }

    public static List<Integer> getIndexList() {
        List<Integer> returnList = new ArrayList<>();
        for (AppWlanFrequency appWlanFrequency : AppWlanFrequency.values()) {
            returnList.add(appWlanFrequency.index);
        }
        return returnList;
    }

    public int getIndexId() {
        return index;
    }
}

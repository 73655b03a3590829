/*
 * Wraps the number of time-lapse shots, where 0 (INFINITY) means no count is set and is shown with
 * the not-selected label, and builds the picker labels and display text.
 */
package com.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

import java.io.Serializable;

public class AppCaptureNumber implements Serializable {
    private static final long serialVersionUID = 7537685874105314436L;

    public static final int INFINITY = 0;
    public static final int MAX_VALUE = 200;
    public static final int MIN_VALUE = 2;
    public static final int DEFAULT_VALUE = INFINITY;

    private int timeLapseNumber = DEFAULT_VALUE;

    /**
     * Null falls back to INFINITY.
     */
    AppCaptureNumber(Integer timeLapseNumber) {
        if (timeLapseNumber == null) {
            this.timeLapseNumber = INFINITY;
        } else {
            this.timeLapseNumber = timeLapseNumber;
        }
    }

    public static AppCaptureNumber getFormValue(Integer timeLapseNumber) {
        return new AppCaptureNumber(timeLapseNumber);
    }

    /**
     * Returns 200 entries. Entry 0 is the not-selected label and entry i reads i + 1, so entry 1
     * reads "2" and entry 199 reads "200".
     */
    public static String[] getNameStringList(Context context) {
        String[] nameStringList = new String[MAX_VALUE];
        nameStringList[INFINITY] = context.getString(R.string.not_selected);
        for (int i = INFINITY + 1; i < MAX_VALUE; i++) {
            nameStringList[i] = String.valueOf(i + 1);
        }

        return nameStringList;
    }

    public int getValue() {
        return timeLapseNumber;
    }

    /**
     * INFINITY maps to index 1; any other count is returned unchanged as the index.
     */
    public int getListIndex() {
        return timeLapseNumber == INFINITY ? 1 : timeLapseNumber;
    }

    /**
     * A count of 50 gives "50" followed by the number unit.
     */
    public String getLabel(Context context) {
        if (timeLapseNumber == INFINITY) {
            return context.getString(R.string.not_selected);
        }

        String string = "";
        string += String.valueOf(timeLapseNumber) + context.getString(R.string.timelapse_number_unit);

        return string;
    }

    public boolean isInfinity() {
        return this.timeLapseNumber == INFINITY;
    }
}

/*
 * Holds the number of shots in a time-lapse, where 0 stands for no limit, and builds the picker
 * labels and display text for it.
 */
package cn.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

import java.io.Serializable;

public class AppCaptureNumber implements Serializable {
    public static final int MIN_VALUE = 2;
    public static final int MAX_VALUE = 200;
    public static final int INFINITY = 0;
    public static final int DEFAULT_VALUE = 0;
    private static final long serialVersionUID = 7537685874105314436L;
    private int timeLapseNumber;

    /**
     * A null count becomes INFINITY, which equals DEFAULT_VALUE, so a missing setting means an
     * unlimited run.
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
     * Builds MAX_VALUE entries. Index 0 is the not-selected label and each later index i holds i +
     * 1, so the last index, 199, reads "200".
     */
    public static String[] getNameStringList(Context context) {
        String[] list = new String[MAX_VALUE];
        list[0] = context.getString(R.string.not_selected);

        for (int i = 1; i < list.length; i++) {
            list[i] =  String.valueOf(i + 1);
        }
        return list;
    }

    public int getValue() {
        return timeLapseNumber;
    }

    /**
     * A count of zero returns 1; any other count is returned as is.
     */
    public int getListIndex() {
        return timeLapseNumber == 0 ? 1 : timeLapseNumber;
    }


    /**
     * Zero shows the not-selected text rather than a count; 5 shows "5" followed by the unit
     * string.
     */
    public String getLabel(Context context) {
        if (timeLapseNumber == 0) {
            return context.getString(R.string.not_selected);
        }
        return String.valueOf(timeLapseNumber) + context.getString(R.string.timelapse_number_unit);
    }

	public boolean isInfinity() {
		if (this.timeLapseNumber == INFINITY) {
			return true;
		} else {
			return false;
		}
	}

}

/*
 * Offers two maximum recording lengths, 300 and 1500 seconds, each with a label. getRecordList
 * builds picker labels in declaration order, so position 0 is MIN and position 1 is MAX.
 * getFromValue maps a seconds value back to an entry.
 */
package cn.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

import java.util.ArrayList;
import java.util.List;

public enum AppMaxRecordableTime {
    MIN(300, R.string.max_recordable_time_5),
    MAX(1500, R.string.max_recordable_time_25);

    /**
     * Not final, so any code can reassign this shared default.
     */
    public static AppMaxRecordableTime DEFAULT = MIN;

    private int seconds;
    private int nameStringResourceId;

    AppMaxRecordableTime(int seconds, int nameStringResourceId) {
        this.seconds = seconds;
        this.nameStringResourceId = nameStringResourceId;
    }

    /**
     * Only exactly 300 or 1500 match; any other number returns null.
     */
    public static AppMaxRecordableTime getFromValue(Integer maxRecordableTime) {
       for (AppMaxRecordableTime appMaxRecordableTime : AppMaxRecordableTime.values()) {
            if (appMaxRecordableTime.getSeconds() == maxRecordableTime) {
                return appMaxRecordableTime;
            }
        }
        return null;

    }

    public static String[] getRecordList(Context context){
        List<String> recordableList = new ArrayList<>();
        AppMaxRecordableTime [] appMaxRecordableTimes =
                AppMaxRecordableTime.values();
        for (AppMaxRecordableTime appMaxRecordableTime: appMaxRecordableTimes) {
            // Each label is the duration string followed directly by the minute unit string, with
            // nothing between them.
            recordableList.add(
                    context.getString(appMaxRecordableTime.nameStringResourceId)+context.getString(R.string.text_minute));
        }
        return recordableList.toArray(new String[recordableList.size()]);
    }

    public int getSeconds() {
        return this.seconds;
      }

    public String toString(Context context){
        return context.getString(nameStringResourceId);
    }
}

/*
 * Holds the composite shooting duration in seconds and splits it into whole hours and minutes for
 * display.
 */
package com.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;

import java.io.Serializable;

public class AppCompositeShootingTime implements Serializable {
    private static final long serialVersionUID = 2534389782598695042L;

    public static final int DEFAULT_VALUE = 600;
    public static final int MIN_VALUE = 600;
    public static final int MIN_SHOOTING_NUMBER = 1;
    public static final int MAX_VALUE_IN_HOURS = 24;

    /**
     * Seconds. The constructor always overwrites this 0 initial value.
     */
    private int compositeShootingTime = 0;

    /**
     * Null falls back to MIN_VALUE, 600 seconds.
     */
    AppCompositeShootingTime(Integer compositeShootingTime) {
        if (compositeShootingTime == null) {
            this.compositeShootingTime = MIN_VALUE;
        } else {
            this.compositeShootingTime = compositeShootingTime;
        }
    }

    public static AppCompositeShootingTime getFromValue(Integer compositeShootingTime) {
        return new AppCompositeShootingTime(compositeShootingTime);
    }

    public int getValue() {
        return compositeShootingTime;
    }

    /**
     * Whole hours with the remainder dropped, so 5430 gives 1.
     */
    public int getHour() {
        return compositeShootingTime / 3600;
    }

    /**
     * Minutes left after the whole hours, with leftover seconds dropped, so 5430 gives 30.
     */
    public int getMinute() {
        return (compositeShootingTime % 3600) / 60;
    }

    /**
     * 600 gives "10" with the minutes unit, 7200 gives "2" with the hour unit, and 5400 gives 1
     * hour followed by 30 minutes. Any value under 60 seconds reads as 0 minutes.
     */
    public String getLabel(Context context) {
        int compositeShootingTimeHour = getHour();
        int compositeShootingTimeMinute = getMinute();

        String string = "";

        if (compositeShootingTimeHour == 0) {
            string += String.valueOf(compositeShootingTimeMinute) + context.getString(R.string.timelapse_interval_minutes_unit);
        } else if (compositeShootingTimeMinute == 0) {
            string += String.valueOf(compositeShootingTimeHour) + context.getString(R.string.recording_time_remaining_capacity_hour);
        } else {
            string += String.valueOf(compositeShootingTimeHour) +
                    context.getString(R.string.recording_time_remaining_capacity_hour) +
                    String.valueOf(compositeShootingTimeMinute) +
                    context.getString(R.string.timelapse_interval_minutes_unit);
        }

        return string;
    }
}

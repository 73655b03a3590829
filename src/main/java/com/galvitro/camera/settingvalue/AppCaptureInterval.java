/*
 * Holds a time-lapse interval in seconds and raises it to a per-model floor when asked. The public
 * getMinIntervalTime turns raw camera option strings into the setting enums and passes them to the
 * private overload. That overload picks a base minimum from the camera model name and file format,
 * then, outside preset mode, lifts it above the rounded-up shutter time. The correct overloads
 * only ever raise the stored value and never lower it, and getLabel splits the value into minutes
 * and seconds for display.
 */
package com.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.thetalibrary.http.entity.Options;

import java.io.Serializable;

import javax.annotation.Nonnull;

public class AppCaptureInterval implements Serializable {
    private static final long serialVersionUID = 6154793122528517919L;

    /**
     * All minimums are in seconds and are picked per camera model in getMinIntervalTime;
     * MIN_VALUE_IN_FILE_FORMAT_RAW is also the result for any model not matched there.
     */
    public static final int MIN_VALUE_IN_SECONDS_WITH_NORMAL = 5;
    public static final int MIN_VALUE_IN_FILE_FORMAT_RAW = 10;
    public static final int MIN_VALUE_IN_FILE_FORMAT_JPEG = 6;
    public static final int MIN_VALUE_IN_SECONDS_WITH_FINE = 8;
    public static final int MIN_VALUE_IN_THETA_SC2_SECONDS_WITH_FINE = 8;
    public static final int MIN_VALUE_IN_THETA_V_SECONDS_WITH_FINE = 4;
    public static final int MAX_VALUE_IN_MINUTES = 60;

    /**
     * Seconds. The constructor overwrites this initial value in every case.
     */
    private int timeLapseInterval = MIN_VALUE_IN_FILE_FORMAT_RAW;

    /**
     * A null interval falls back to 10 seconds, the same value as the field default.
     */
    AppCaptureInterval(Integer timeLapseInterval) {
        if (timeLapseInterval == null) {
            this.timeLapseInterval = MIN_VALUE_IN_FILE_FORMAT_RAW;
        } else {
            this.timeLapseInterval = timeLapseInterval;
        }
    }

    public static AppCaptureInterval getFromValue(@Nonnull Integer timeLapseInterval) {
        return new AppCaptureInterval(timeLapseInterval);
    }
    /**
     * Resolves file format, shutter speed and capture mode from the option strings. An
     * unrecognised capture mode comes back as null, and the overload treats null as non-preset.
     */
    public static int getMinIntervalTime(@Nonnull Options options,@Nonnull CameraFirmVersion firmVersion){
        return getMinIntervalTime(
                AppJPEGFileFormat.getByFileFormat(options.getFileFormat(),firmVersion.getModelName()),
                AppShutterSpeed.getFromValue(options.getShutterSpeed()),
                firmVersion, AppCaptureMode.getFromValue(options.getCaptureMode()));
    }
    private static int getMinIntervalTime(AppJPEGFileFormat jpegFileFormat, AppShutterSpeed shutterSpeed, CameraFirmVersion firmVersion, AppCaptureMode timelapseMode) {
        // This 10-second start stays for models not named below, and for a Z1 whose format is not
        // JPEG.
        int minIntervalTime = MIN_VALUE_IN_FILE_FORMAT_RAW;
        if (firmVersion.getModelName().equals("RICOH THETA SC2")) {
            minIntervalTime = MIN_VALUE_IN_THETA_SC2_SECONDS_WITH_FINE;
        } else if (firmVersion.getModelName().equals("RICOH THETA S")) {
            // For the S and SC, the fine size gives 8 seconds and any other size gives 5.
            if (jpegFileFormat.isFineSize()) {
                minIntervalTime = MIN_VALUE_IN_SECONDS_WITH_FINE;
            } else {
                minIntervalTime = MIN_VALUE_IN_SECONDS_WITH_NORMAL;
            }
        } else if (firmVersion.getModelName().equals("RICOH THETA SC")) {
            if (jpegFileFormat.isFineSize()) {
                minIntervalTime = MIN_VALUE_IN_SECONDS_WITH_FINE;
            } else {
                minIntervalTime = MIN_VALUE_IN_SECONDS_WITH_NORMAL;
            }
        } else if (firmVersion.getModelName().equals("RICOH THETA V")) {
            minIntervalTime = MIN_VALUE_IN_THETA_V_SECONDS_WITH_FINE;
        } else if (firmVersion.getModelName().equals("RICOH THETA Z1") && jpegFileFormat.isJpegFormat()) {
            minIntervalTime = MIN_VALUE_IN_FILE_FORMAT_JPEG;
        }
        // Outside preset mode the interval must exceed the shutter time
        if (timelapseMode == null || !timelapseMode.isPreset()) {
            // Rounds the shutter time up, so 2.5 s gives 3. With a Z1 JPEG base of 6 and a 60 s
            // shutter, the result is 61; a check equal to the base leaves the base unchanged
            // because the test is strictly less-than.
            int minIntervalCheck = (int) Math.ceil(shutterSpeed.getValue());
            if (minIntervalTime < minIntervalCheck) {
                minIntervalTime = minIntervalCheck + 1;
            }
        }
        return minIntervalTime;
    }

    public void correct(AppJPEGFileFormat jpegFileFormat, AppShutterSpeed shutterSpeed, CameraFirmVersion firmVersion, AppCaptureMode timelapseMode) {
        // Replaces the stored interval only when the computed minimum is larger; a longer stored
        // interval is kept.
        int minIntervalTime = getMinIntervalTime(jpegFileFormat, shutterSpeed, firmVersion, timelapseMode);
        if (minIntervalTime > timeLapseInterval) {
            this.timeLapseInterval = minIntervalTime;
        }
    }

    /**
     * Uses <=, so an interval equal to the rounded-up shutter time is still raised: 8 with an 8 s
     * shutter becomes 9, while 4 with a 2.5 s shutter stays 4.
     */
    public void correct(AppShutterSpeed shutterSpeed) {
        int minIntervalCheck = (int) Math.ceil(shutterSpeed.getValue());
        if (timeLapseInterval <= minIntervalCheck) {
            this.timeLapseInterval = minIntervalCheck + 1;
        }
    }

    /**
     * Clamps from below only; a minimum at or under the current value changes nothing.
     */
    public void correct(int minimumIntervalTime) {
        if (this.timeLapseInterval < minimumIntervalTime) {
            this.timeLapseInterval = minimumIntervalTime;
        }
    }

    /**
     * Applies the fixed 8-second floor with no model, format or shutter check.
     */
    public void correct() {
        if (this.timeLapseInterval < MIN_VALUE_IN_SECONDS_WITH_FINE) {
            this.timeLapseInterval = MIN_VALUE_IN_SECONDS_WITH_FINE;
        }
    }

    public int getValue() {
        return timeLapseInterval;
    }

    /**
     * 45 gives seconds only, 120 gives "2" with the minutes unit, and 125 gives 2 minutes followed
     * by 5 seconds.
     */
    public String getLabel(Context context) {
        int timeLapseIntervalMinute = timeLapseInterval / 60;
        int timeLapseIntervalSecond = timeLapseInterval % 60;

        String string = "";

        if (timeLapseIntervalMinute == 0) {
            string += String.valueOf(timeLapseIntervalSecond) + context.getString(R.string.timelapse_interval_seconds_unit);
        } else if (timeLapseIntervalSecond == 0) {
            string += String.valueOf(timeLapseIntervalMinute) + context.getString(R.string.timelapse_interval_minutes_unit);
        } else {
            string += String.valueOf(timeLapseIntervalMinute) +
                    context.getString(R.string.timelapse_interval_minutes_unit) +
                    String.valueOf(timeLapseIntervalSecond) +
                    context.getString(R.string.timelapse_interval_seconds_unit);
        }

        return string;
    }

}

/*
 * Holds a time-lapse interval in seconds and raises it to the lowest value the camera can shoot.
 * The static getMinIntervalTime derives that floor from the model name, the JPEG format and the
 * shutter speed. The three correct overloads each lift the stored interval to a floor and never
 * lower it, and getLabel renders the result in minutes and seconds. Instances come from
 * getFromValue, which turns a null interval into DEFAULT_VALUE.
 */
package cn.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;
import cn.galvitro.entity.CameraFirmVersion;

import java.io.Serializable;

public class AppCaptureInterval implements Serializable {

    public static final int MIN_VALUE_IN_SECONDS_WITH_FINE = 8;
    public static final int MIN_VALUE_IN_SECONDS_WITH_NORMAL = 5;
    public static final int MIN_VALUE_IN_THETA_V_SECONDS_WITH_FINE = 4;
    public static final int MIN_VALUE_IN_FILE_FORMAT_JPEG = 6;
    public static final int MIN_VALUE_IN_FILE_FORMAT_RAW = 10;
    public static final int MAX_VALUE_IN_MINUTES = 60;
    public static final int DEFAULT_VALUE = 10;
    private static final long serialVersionUID = 6154793122528517919L;
    private int timeLapseInterval;

    AppCaptureInterval(Integer timeLapseInterval) {
        if (timeLapseInterval == null) {
            this.timeLapseInterval = DEFAULT_VALUE;
        } else {
            this.timeLapseInterval = timeLapseInterval;
        }
    }

    public static AppCaptureInterval getFromValue(Integer timeLapseInterval) {
        return new AppCaptureInterval(timeLapseInterval);
    }

    /**
     * Returns the minimum interval in seconds for the camera model and JPEG file format.
     * When the shutter speed is longer than that, returns ceil(shutter speed) + 1 instead.
     */
    public static int getMinIntervalTime(AppJPEGFileFormat appJPEGFileFormat, AppShutterSpeed appShutterSpeed, CameraFirmVersion targetModel) {

        // Starting floor for any model name not matched below; it is also kept for a THETA Z1
        // whose format is not JPEG.
        int minIntervalTime = MIN_VALUE_IN_FILE_FORMAT_RAW;

        // Model names are compared exactly, and the four names differ, so at most one of these
        // blocks changes the floor.
        if (targetModel.getModelName().equals("RICOH THETA S")) {
            if (appJPEGFileFormat.isFineSize()) {
                minIntervalTime = MIN_VALUE_IN_SECONDS_WITH_FINE;
            } else {
                minIntervalTime = MIN_VALUE_IN_SECONDS_WITH_NORMAL;
            }
        }

        if (targetModel.getModelName().equals("RICOH THETA SC")) {
            if (appJPEGFileFormat.isFineSize()) {
                minIntervalTime = MIN_VALUE_IN_SECONDS_WITH_FINE;
            } else {
                minIntervalTime = MIN_VALUE_IN_SECONDS_WITH_NORMAL;
            }
        }

        if (targetModel.getModelName().equals("RICOH THETA V")) {
            minIntervalTime = MIN_VALUE_IN_THETA_V_SECONDS_WITH_FINE;
        }

        if (targetModel.getModelName().equals("RICOH THETA Z1")) {
            if (appJPEGFileFormat.isJpegFormat()) {
                minIntervalTime = MIN_VALUE_IN_FILE_FORMAT_JPEG;
            }
        }

        // Rounds a fractional shutter speed up, so 2.5 becomes 3.
        int shutterSpeed = (int) Math.ceil(appShutterSpeed.getValue());

        // If shutterSpeed > minIntervalTime, return ceil( shutterSpeed )+1
        if (minIntervalTime < shutterSpeed) {
            // For a THETA S in fine size with a 15.2 second shutter, the floor 8 is below 16,
            // giving 17. A shutter of exactly 8 leaves the floor at 8.
            minIntervalTime = shutterSpeed + 1;
        }
        return minIntervalTime;
    }

    /**
     * Raises the interval to the floor from getMinIntervalTime but keeps it when it is already
     * longer. So 30 stays 30, while 3 on a THETA V with a short shutter becomes 4.
     */
    public void correct(AppJPEGFileFormat appJPEGFileFormat, AppShutterSpeed appShutterSpeed, CameraFirmVersion targetModel) {
        int minValue = getMinIntervalTime(appJPEGFileFormat, appShutterSpeed, targetModel);
        if (minValue > timeLapseInterval) {
            timeLapseInterval = minValue;
        }
    }

    /**
     * Unlike getMinIntervalTime, this uses a non-strict test, so an interval equal to the rounded
     * shutter speed is still bumped: 10 with a 9.4 second shutter becomes 11.
     */
    public void correct(AppShutterSpeed appShutterSpeed) {

        int shutterSpeed = (int) Math.ceil(appShutterSpeed.getValue());

        if (timeLapseInterval <= shutterSpeed) {
            timeLapseInterval = shutterSpeed + 1;
        }

    }

    /**
     * Only raises the interval; a value already at or above the given minimum is left alone.
     */
    public void correct(int minIntervalShootingTime) {
        if (this.timeLapseInterval < minIntervalShootingTime) {
            this.timeLapseInterval = minIntervalShootingTime;
        }
    }

    public int getValue() {
        return timeLapseInterval;
    }

    /**
     * Splits the seconds into whole minutes and a remainder. 45 gives "45" plus the seconds unit,
     * 120 gives "2" plus the minutes unit, and 125 gives "2", the minutes unit, "5", then the
     * seconds unit.
     */
    public String getLabel(Context context) {
        int minutes = timeLapseInterval / 60;
        int seconds = timeLapseInterval % 60;

        if (minutes == 0) {
            return String.valueOf(seconds) + context.getString(R.string.timelapse_interval_seconds_unit);
        }

        if (seconds == 0) {
            return String.valueOf(minutes) + context.getString(R.string.timelapse_interval_minutes_unit);
        }

        return String.valueOf(minutes) + context.getString(R.string.timelapse_interval_minutes_unit) +
                String.valueOf(seconds) + context.getString(R.string.timelapse_interval_seconds_unit);
    }

}

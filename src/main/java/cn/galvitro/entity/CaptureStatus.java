/*
 * Converts a camera's status and capture-mode strings into an integer running mode plus a running
 * flag, and declares limits for interval shot counts and intervals in seconds.
 */
package cn.galvitro.entity;

public class CaptureStatus {
    public static final int SINGLE_PHOTO = 0;
    public static final int INTERVAL = 1;
    public static final int MOVIE = 2;
    public static final int LIVE_STREAMING = 3;

    /**
     * Zero is a sentinel for unlimited shots and lies outside the MIN..MAX range.
     */
    public static final int TIMELAPSE_NUMBER_INFINITY = 0;                                                 // Number of shots is unlimited.
    public static final int TIMELAPSE_NUMBER_MIN = 2;                                                      // Interval shooting for consecutive two or more.
    public static final int TIMELAPSE_NUMBER_MAX = 9999;

    public static final int TIMELAPSE_INTERVAL_MIN_WITH_NORMAL = 5;                                        // Selftimer or interval : 5 sec
    public static final int TIMELAPSE_INTERVAL_MIN_WITH_FINE = 8;                                          // Selftimer or interval : 8 sec
    public static final int TIMELAPSE_INTERVAL_MAX = 3600;                                                 // Maximum it will be 3600 sec

    private int runningMode;
    private boolean running;

    /**
     * Both arguments must be non-null, because equals is called on them; an unrecognised
     * captureMode leaves runningMode at its default 0, which equals SINGLE_PHOTO.
     */
    public CaptureStatus(String status, String captureMode) {
        if (captureMode.equals("_video")) {
            runningMode = MOVIE;
        } else if (captureMode.equals("image")) {
            // For example, status "shooting" with mode "image" gives INTERVAL, and any other
            // status with "image" gives SINGLE_PHOTO.
            if (status.equals("shooting")) {
                runningMode = INTERVAL;
            } else {
                runningMode = SINGLE_PHOTO;
            }
        } else if (captureMode.equals("_liveStreaming")) {
            runningMode = LIVE_STREAMING;
        }
        // Set from status alone, whatever the mode, so a recording video has MOVIE and true.
        running = status.equals("shooting");
    }

    public int getRunningMode() {
        return runningMode;
    }

    public void setRunningMode(int runningMode) {
        this.runningMode = runningMode;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
}

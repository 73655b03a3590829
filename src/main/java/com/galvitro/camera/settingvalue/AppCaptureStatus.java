/*
 * Maps capture-status strings reported by the camera to enum constants and tells whether a status
 * counts as shooting in progress. getFromValue folds the two BLE strings "bracket" and "timeShift"
 * into their general counterparts, so callers only see the general constants for those two.
 */
package com.galvitro.camera.settingvalue;

public enum AppCaptureStatus {
    CAPTURE_STATUS_IDLE("idle"),
    CAPTURE_STATUS_REMOTE_SHOOTING("remote shooting"),
    CAPTURE_STATUS_SHOOTING("shooting"),
    CAPTURE_STATUS_VIDEO_SHOOTING("video"),
    CAPTURE_STATUS_SELF_TIMER_REMOTE("remote selfTimer"),
    CAPTURE_STATUS_SELF_TIMER_COUNTDOWN("self-timer countdown"),
    CAPTURE_STATUS_INTERVAL("interval"),
    CAPTURE_STATUS_COMPOSITE("composite"),
    /**
     * getFromValue never returns this constant, nor CAPTURE_STATUS_TIMESHIFT_SHOOTING_BLE; their
     * strings resolve to the plain bracket and time-shift constants.
     */
    CAPTURE_STATUS_BRACKET_SHOOTING_BLE("bracket"),
    CAPTURE_STATUS_BRACKET_SHOOTING("bracket shooting"),
    CAPTURE_STATUS_CONVERTING("converting"),
    CAPTURE_STATUS_BLE_SELF_TIMER_DONE("Done"),
    CAPTURE_STATUS_BLE_SELF_TIMER_COUNTDOWN("Countdown"),
    CAPTURE_STATUS_BLE_SELF_TIMER_CANCELED("CanceledShooting"),
    CAPTURE_STATUS_TEST_CAPTURING("test_capturing"),
    CAPTURE_STATUS_TIMESHIFT_SHOOTING("timeShift shooting"),
    CAPTURE_STATUS_TIMESHIFT_SHOOTING_BLE("timeShift"),
    ;

    private String captureStatus;
    AppCaptureStatus(String captureStatus) {
        this.captureStatus = captureStatus;
    }
    /**
     * Matching is exact and case-sensitive: "bracket" returns CAPTURE_STATUS_BRACKET_SHOOTING and
     * "timeShift" returns CAPTURE_STATUS_TIMESHIFT_SHOOTING. A null or unknown string returns
     * null.
     */
    public static AppCaptureStatus getFromValue(String captureStatus) {
        for (AppCaptureStatus appCaptureStatus : AppCaptureStatus.values()) {
            if (appCaptureStatus.captureStatus.equals(captureStatus)) {
                if (captureStatus.equals(CAPTURE_STATUS_BRACKET_SHOOTING_BLE.captureStatus))
                    return CAPTURE_STATUS_BRACKET_SHOOTING;
                if (captureStatus.equals(CAPTURE_STATUS_TIMESHIFT_SHOOTING_BLE.captureStatus))
                    return CAPTURE_STATUS_TIMESHIFT_SHOOTING;
                return appCaptureStatus;
            }
        }

        return null;
    }

    public String getCaptureStatus() {
        return captureStatus;
    }

    /**
     * Returns false for exactly five constants: idle, converting, the BLE self-timer done and
     * canceled states, and CAPTURE_STATUS_TIMESHIFT_SHOOTING_BLE.
     */
    public boolean isShooting(){
        switch (this){
            case CAPTURE_STATUS_SHOOTING:
            case CAPTURE_STATUS_REMOTE_SHOOTING:
            case CAPTURE_STATUS_SELF_TIMER_COUNTDOWN:
            case CAPTURE_STATUS_SELF_TIMER_REMOTE:
            case CAPTURE_STATUS_BRACKET_SHOOTING:
            case CAPTURE_STATUS_BRACKET_SHOOTING_BLE:
            case CAPTURE_STATUS_INTERVAL:
            case CAPTURE_STATUS_COMPOSITE:
            case CAPTURE_STATUS_VIDEO_SHOOTING:
            case CAPTURE_STATUS_TEST_CAPTURING:
            case CAPTURE_STATUS_BLE_SELF_TIMER_COUNTDOWN:
            case CAPTURE_STATUS_TIMESHIFT_SHOOTING:
                return true;
            default:
                return false;
        }

    }
}

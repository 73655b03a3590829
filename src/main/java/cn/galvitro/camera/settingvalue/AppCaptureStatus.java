/*
 * Maps the capture status strings reported by the camera to constants and groups the ones that
 * count as active shooting.
 */
package cn.galvitro.camera.settingvalue;

public enum AppCaptureStatus {

	CAPTURE_STATUS_IDLE("idle"),
	CAPTURE_STATUS_REMOTE_SHOOTING("remote shooting"),
	CAPTURE_STATUS_SHOOTING("shooting"),
	CAPTURE_STATUS_VIDEO_SHOOTING("video"),
	CAPTURE_STATUS_SELF_TIMER_REMOTE("remote selfTimer"),
	CAPTURE_STATUS_SELF_TIMER_COUNTDOWN("self-timer countdown"),
	CAPTURE_STATUS_INTERVAL("interval"),
	CAPTURE_STATUS_COMPOSITE("composite"),
	CAPTURE_STATUS_BRACKET_SHOOTING_BLE("bracket"),
	CAPTURE_STATUS_BRACKET_SHOOTING("bracket shooting"),
	CAPTURE_STATUS_CONVERTING("converting"),
	CAPTURE_STATUS_BLE_SELF_TIMER_DONE("Done"),
	CAPTURE_STATUS_BLE_SELF_TIMER_COUNTDOWN("Countdown"),
	CAPTURE_STATUS_BLE_SELF_TIMER_CANCELED("CanceledShooting"),
	CAPTURE_STATUS_TEST_CAPTURING("test_capturing");

	private String captureStatus;
	
	AppCaptureStatus(String captureStatus) {
        this.captureStatus = captureStatus;
	}
	
	/**
	 * Exact match. Null or an unknown string returns null, because equals fails before value is
	 * ever dereferenced. The BLE form "bracket" is folded into CAPTURE_STATUS_BRACKET_SHOOTING, so
	 * this lookup never returns CAPTURE_STATUS_BRACKET_SHOOTING_BLE.
	 */
	public static AppCaptureStatus getFromValue(String value) {
        for (AppCaptureStatus data : values()) {
            if (data.captureStatus.equals(value)) {
                if (value.equals(AppCaptureStatus.CAPTURE_STATUS_BRACKET_SHOOTING_BLE.captureStatus))
                    return CAPTURE_STATUS_BRACKET_SHOOTING;
                else
                    return data;
            }
        }
        return null;
    }
	
	public String getCaptureStatus() {
		return captureStatus;
	}
	
	/**
	 * Eleven of the fifteen constants count as shooting. Idle, converting, and the BLE self-timer
	 * done and canceled states fall to the default and return false. A newly added constant also
	 * returns false unless it is listed in this switch.
	 */
	public boolean isShooting() {
		
		switch (this) {
		case CAPTURE_STATUS_SHOOTING:
		case CAPTURE_STATUS_REMOTE_SHOOTING:
		case CAPTURE_STATUS_SELF_TIMER_COUNTDOWN:
		case CAPTURE_STATUS_SELF_TIMER_REMOTE:
		case CAPTURE_STATUS_BRACKET_SHOOTING_BLE:
		case CAPTURE_STATUS_BRACKET_SHOOTING:
		case CAPTURE_STATUS_TEST_CAPTURING:
		case CAPTURE_STATUS_INTERVAL:
		case CAPTURE_STATUS_COMPOSITE:
		case CAPTURE_STATUS_VIDEO_SHOOTING:
		case CAPTURE_STATUS_BLE_SELF_TIMER_COUNTDOWN:
			return true;
		default:
			break;
		}
		return false;
	}
}

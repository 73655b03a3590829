/*
 * Holds camera status values (battery, shooting progress, errors, recording times) and converts
 * them into the StateResponseBody shape from the HTTP entity package. getCaptureStatus folds the
 * three shooting-related fields into a single status name, and getStateResponseBody reuses it when
 * building the response.
 */
package com.galvitro.thetalibrary.ble.entity;

import com.galvitro.thetalibrary.http.entity.State;
import com.galvitro.thetalibrary.http.entity.StateResponseBody;

import java.util.List;

public class BleState {

    private StateTable.BatteryLevel batteryLevel;
    private StateTable.BatteryState batteryState;
    private ExecuteTable.TakePicture takePicture;
    private ExecuteTable.ContinuousShooting continuousShooting;
    private ExecuteTable.CountdownStatus countdownStatus;
    private List<ErrorTable.CameraError> cameraError;
    private int _recordedTime;
    private int _recordableTime;
    private boolean _mySettingChanged;
    private String captureStatus;

    public StateTable.BatteryLevel getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(StateTable.BatteryLevel batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public StateTable.BatteryState getBatteryState() {
        return batteryState;
    }

    public void setBatteryState(StateTable.BatteryState batteryState) {
        this.batteryState = batteryState;
    }

    public ExecuteTable.TakePicture getTakePicture() {
        return takePicture;
    }

    public void setTakePicture(ExecuteTable.TakePicture takePicture) {
        this.takePicture = takePicture;
    }

    public ExecuteTable.ContinuousShooting getContinuousShooting() {
        return continuousShooting;
    }

    public void setContinuousShooting(ExecuteTable.ContinuousShooting continuousShooting) {
        this.continuousShooting = continuousShooting;
    }

    public ExecuteTable.CountdownStatus getCountdownStatus() {
        return countdownStatus;
    }

    public void setCountdownStatus(ExecuteTable.CountdownStatus countdownStatus) {
        this.countdownStatus = countdownStatus;
    }

    public List<ErrorTable.CameraError> getCameraError() {
        return cameraError;
    }

    public void setCameraError(List<ErrorTable.CameraError> cameraError) {
        this.cameraError = cameraError;
    }

    public int getRecordedTime() {
        return _recordedTime;
    }

    public void setRecordedTime(int recordedTime) {
        this._recordedTime = recordedTime;
    }

    public int getRecordableTime() {
        return _recordableTime;
    }

    public void setRecordableTime(int recordableTime) {
        this._recordableTime = recordableTime;
    }

    public boolean getMySettingChanged() {
        return _mySettingChanged;
    }

    /**
     * Takes the raw flag byte: 0x00 means false, and any other value, such as 0x01 or 0xFF, means
     * true.
     */
    public void setMySettingChanged(byte mySettingChanged) {
        if (mySettingChanged == (byte) 0x00) {
            this._mySettingChanged = false;
        } else {
            this._mySettingChanged = true;
        }

    }

    /**
     * Priority order: a running self-timer countdown wins first. Next comes whichever of
     * takePicture and continuousShooting is set on its own. If both are set, a continuous burst
     * that is shooting wins over a single picture that is shooting.
     */
    public String getCaptureStatus() {
        if (countdownStatus != null && countdownStatus.isShooting()) {
            return StateTable.CaptureStatus.SELFTIMER_COUNTDOWN.getName();
        }

        // A lone single-shot status is returned by its name even when it is not shooting.
        if(takePicture!=null && continuousShooting ==null){
            return takePicture.getName();
        }

        if (takePicture == null && continuousShooting != null) {
            return continuousShooting.getName();
        }

        // Example: both are set and neither isShooting() returns true, so neither branch returns
        // and the result falls through to IDLE.
        if(takePicture != null && continuousShooting != null) {
            if (continuousShooting.isShooting()) {
                return continuousShooting.getName();
            }
            if (takePicture.isShooting()) {
                return takePicture.getName();
            }
        }

        // Also reached when all three shooting fields are null, or when only a non-shooting
        // countdown is set.
        return StateTable.CaptureStatus.IDLE.getName();
    }

    /**
     * batteryState and batteryLevel must be set first, because their getters are called without
     * null checks. cameraError is not carried into the result.
     */
    public StateResponseBody getStateResponseBody() {
        StateResponseBody stateResponseBody = new StateResponseBody();
        State state = new State();
        state.setBatteryState(this.batteryState.getName());
        state.setBatteryLevel(this.batteryLevel.getFloat());
        state.setCaptureStatus(StateTable.CaptureStatus.IDLE.getName());

        if( this.countdownStatus!=null && this.countdownStatus.isShooting()){
            state.setCaptureStatus(StateTable.CaptureStatus.SELFTIMER_COUNTDOWN.getName());
        } else {
            state.setCaptureStatus(getCaptureStatus());
        }
        // Recorded and recordable times are copied as the stored ints, with no unit conversion.
        state.setRecordedTime(this._recordedTime);
        state.setRecordableTime(this._recordableTime);
        state.setMySettingChanged(this._mySettingChanged);
        stateResponseBody.setState(state);
        return stateResponseBody;
    }
}

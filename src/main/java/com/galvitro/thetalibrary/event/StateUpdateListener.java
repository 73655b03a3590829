/*
 * Base listener for camera state events; every method is an empty default, so subclasses override
 * only the events they need.
 */
package com.galvitro.thetalibrary.event;

import com.galvitro.thetalibrary.ble.entity.ExecuteTable;
import com.galvitro.thetalibrary.http.entity.CameraState;

import java.util.EventListener;

public class StateUpdateListener implements EventListener {

    /**
     * Raised when a previously held session id differs from the new one.
     */
    public void onSessionIdChange(String sessionId){}
    public void onCapturedPicturesChange(int capturedPictures){}
    public void onRecordableTimeChange(int recordableTime){};
    public void onRecordedTimeChange(int recordedTime){}
    public void onCaptureStatusChange(CameraState cameraState){}
    /**
     * Called every poll cycle with the state held before that cycle's comparison.
     */
    public void onCurrentState(CameraState cameraState){}
    public void onStateChange(CameraState cameraState){}
    /**
     * Receives the new battery state together with the new level.
     */
    public void onBatteryLevelChange(String batteryState, float batteryLevel){}
    public void onException(Exception e) {}

    // capture
    public void onCaptureModeChange(CameraState cameraState) {}
    /**
     * Raised only in cycles where the capture mode did not also change.
     */
    public void onFunctionChange(String function){}

    // file
    public void onLatestFileUriChange(String fileUri) {}

    // battery
    public void onBatteryStateChange(String batteryState, float batteryLevel) {}

    // mode
    public void onCompositeShootingElapsedTimeChanged(int shootingElapsedTime) {}

    // ble
    public void onBleSelfTimerStateChange(ExecuteTable.CountdownStatus status) {}

    // power
    public void onCameraPowerChanged(int power) {}

    // error
    public void onCameraErrorChange(String lastCameraError) {}
}

/*
 * Base class for state polling callbacks in which every method does nothing, so subclasses
 * override only the events they need. StateUpdateChecker calls these from its executor thread, not
 * from the thread that called start.
 */
package cn.galvitro.lib.event;

import cn.galvitro.lib.http.entity.StateResponseBody;

import java.util.EventListener;

public class StateUpdateListener implements EventListener {

    public void onStateChange(StateResponseBody state) {
    }

    public void onSessionIdChange(String sessionId) {
    }

    public void onBatteryLevelChange(String newBatteryState, float newBatteryLevel) {
    }

    public void onCaptureStatusChange(String captureStatus) {
    }

    public void onRecordedTimeChange(int recordedTime) {
    }

    public void onRecordableTimeChange(int recordableTime) {
    }

    public void onLatestFileUriChange(String latestFileUri) {
    }

    public void onBatteryStateChange(String state, float batteryLevel) {
    }

    public void onCameraErrorChange(String cameraError) {
    }

    /**
     * StateUpdateChecker passes interruptions and request failures here, and polling has already
     * ended when they arrive.
     */
    public void onException(Exception exception) {
    }
}

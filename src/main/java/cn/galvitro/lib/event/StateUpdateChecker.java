/*
 * Polls the camera for state changes on one background thread and reports each changed field to a
 * listener. start saves the listener, fetches the current state synchronously, then submits a
 * loop. The loop posts the last known fingerprint to /osc/checkForUpdates, waits the throttle
 * interval the camera returned, and fetches and compares the full state only when the fingerprint
 * has changed. The listener and controller live in static fields shared by all calls, and stop
 * clears the listener so the loop ends after its current step.
 */
package cn.galvitro.lib.event;

import android.content.Context;

import cn.galvitro.lib.ThetaController;
import cn.galvitro.lib.ThetaException;
import cn.galvitro.lib.ThetaIOException;
import cn.galvitro.lib.http.entity.CheckForUpdateRequestBody;
import cn.galvitro.lib.http.entity.CheckForUpdateResponseBody;
import cn.galvitro.lib.http.entity.StateResponseBody;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StateUpdateChecker {

    /**
     * One thread serves every caller, so a second start queues its loop behind the first, and that
     * loop only begins once the first one has ended.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Static, so a later start replaces the listener seen by a loop that is already running; null
     * means stopped.
     */
    private static StateUpdateListener listener;
    private static ThetaController theta;

    /**
     * Errors from fetching the initial state are thrown to the caller before any polling is
     * submitted; with a null listener nothing is fetched or started.
     */
    public static void start(final Context context, StateUpdateListener stateUpdateListener) throws ThetaException, ThetaIOException {
        StateUpdateChecker.listener = stateUpdateListener;
        if (StateUpdateChecker.listener != null) {
            theta = ThetaController.getInstance(context);
            final StateResponseBody state = theta.getState();
            EXECUTOR.submit(new Runnable() {
                // Per-loop state: the last state reported and the seconds to wait before the next
                // check, starting at 0 so the first check runs at once.
                StateResponseBody oldState = state;
                int throttleTimeout = 0;

                @Override
                public void run() {
                    // Ends when stop nulls the listener or when checkForUpdate returns null after
                    // an interruption or a failed request, so a single error ends polling until
                    // start is called again.
                    while (listener != null && oldState != null) {
                        oldState = checkForUpdate(oldState, throttleTimeout);
                    }
                }

                private StateResponseBody checkForUpdate(StateResponseBody state, int throttleTimeout) {
                    StateResponseBody response = null;
                    if (listener != null
                            && state != null) {
                        // The throttle is in seconds; for example a returned throttleTimeout of 5
                        // gives a 5000 ms sleep.
                        long timeout = 1000 * throttleTimeout;
                        try {
                            Thread.sleep(timeout);
                        } catch (InterruptedException e) {
                            listener.onException(e);
                            return null;
                        }
                        try {
                            CheckForUpdateRequestBody requestBody = new CheckForUpdateRequestBody(state.getFingerprint());
                            CheckForUpdateResponseBody responseBody = ThetaController.post(context, "/osc/checkForUpdates", requestBody, CheckForUpdateResponseBody.class);
                            // oldState here is the Runnable's field, which run passed in as state,
                            // so this compares the last known fingerprint with the camera's
                            // current one.
                            if (oldState.getFingerprint().equals(responseBody.getStateFingerprint())) {
                                // Writes the Runnable's field rather than the parameter of the
                                // same name, so the next iteration waits the new interval.
                                this.throttleTimeout = responseBody.getThrottleTimeout();
                                response = oldState;
                            } else {
                                // A full state request is made only when the fingerprint has
                                // changed; the returned state becomes oldState for the next round.
                                response = theta.getState();
                                // This local State hides the Runnable's oldState field for the
                                // rest of the branch.
                                StateResponseBody.State oldState = state.getState();
                                StateResponseBody.State newState = response.getState();

                                String oldSessionId = oldState.getSessionId();
                                String newSessionId = newState.getSessionId();
                                float oldBatteryLevel = oldState.getBatteryLevel();
                                float newBatteryLevel = newState.getBatteryLevel();
                                String oldCaptureStatus = oldState.getCaptureStatus();
                                String newCaptureStatus = newState.getCaptureStatus();
                                int oldRecordedTime = oldState.getRecordedTime();
                                int newRecordedTime = newState.getRecordedTime();
                                int oldRecordableTime = oldState.getRecordableTime();
                                int newRecordableTime = newState.getRecordableTime();
                                String oldLatestFileUri = oldState.getLatestFileUri();
                                String newLatestFileUri = newState.getLatestFileUri();
                                String oldBatteryState = oldState.getBatteryState();
                                String newBatteryState = newState.getBatteryState();

                                // Checked again because stop may have run during the requests; in
                                // that case no callbacks fire and the loop exits at its next test.
                                if (listener != null) {
                                    // Fires first on every fingerprint change, even when none of
                                    // the fields compared below differ.
                                    listener.onStateChange(response);

                                    // A null old value suppresses the callback even when the new
                                    // one is set; capture status and latest file URI follow the
                                    // same rule.
                                    if (oldSessionId != null
                                            && !oldSessionId.equals(newSessionId)) {
                                        listener.onSessionIdChange(newSessionId);
                                    }
                                    // Exact float comparison, so any change in level fires; the
                                    // callback also receives the current battery state.
                                    if (oldBatteryLevel != newBatteryLevel) {
                                        listener.onBatteryLevelChange(newBatteryState, newBatteryLevel);
                                    }
                                    if (oldCaptureStatus != null
                                            && !oldCaptureStatus.equals(newCaptureStatus)) {
                                        listener.onCaptureStatusChange(newCaptureStatus);
                                    }
                                    if (oldRecordedTime != newRecordedTime) {
                                        listener.onRecordedTimeChange(newRecordedTime);
                                    }
                                    if (oldRecordableTime != newRecordableTime) {
                                        listener.onRecordableTimeChange(newRecordableTime);
                                    }
                                    if (oldLatestFileUri != null
                                            && !oldLatestFileUri.equals(newLatestFileUri)) {
                                        listener.onLatestFileUriChange(newLatestFileUri);
                                    }
                                    if (!oldBatteryState.equals(newBatteryState)) {
                                        listener.onBatteryStateChange(newBatteryState, newBatteryLevel);
                                    }
                                }

                                this.throttleTimeout = responseBody.getThrottleTimeout();
                            }
                        } catch (Exception e) {
                            if (listener != null) {
                                listener.onException(e);
                            }
                            response = null;
                        }
                    }
                    return response;
                }
            });
        }
    }

    /**
     * Does not interrupt the executor, so a loop that is sleeping or waiting on a request finishes
     * that step before it sees the null listener.
     */
    public static void stop() {
        listener = null;
    }
}

/*
 * Polls the camera about once a second on a background thread and reports each difference from the
 * last-known state to a listener. startTask reads state, options and device info on the caller's
 * thread, so those failures reach the caller, and then submits a loop to a shared single-thread
 * executor. Each cycle fetches fresh state and options and compares them field by field with the
 * held CameraState. It fires the matching callbacks and merges the new values into that held
 * state. The listener reference is the stop signal: setting it to null ends the loop at its next
 * check.
 */
package com.galvitro.thetalibrary.event;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.CameraState;
import com.galvitro.thetalibrary.http.entity.InfoResponseBody;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.StateResponseBody;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import timber.log.Timber;

class StateUpdateCheckerInternal {

    /**
     * Static and single-threaded, so every instance's loops share one thread, and a task submitted
     * while a loop runs waits until that loop ends.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Written by the caller's thread and read by the poll thread; null both stops the loop and
     * suppresses callbacks.
     */
    private final AtomicReference<StateUpdateListener> listenerRef = new AtomicReference<>();

    private final ThetaController theta;

    /**
     * Last-known state that each cycle compares against and then updates in place.
     */
    private CameraState currentCameraState;

    /**
     * OptionNamesの指定でgetOptions対象項目を変更
     */
    private final OptionNames optionNames = new OptionNames().captureMode()
            .exposureDelay()
            .remainingVideos()
            .fileFormat()
            .shutterVolume()
            .captureNumber();

    StateUpdateCheckerInternal(ThetaController theta,
                               CameraState currentCameraState,
                               StateUpdateListener listener) {
        this.theta = theta;
        this.listenerRef.set(listener);
        this.currentCameraState = currentCameraState;
    }

    StateUpdateCheckerInternal(ThetaController theta,
                               OptionNames optionNames,
                               CameraState currentCameraState,
                               StateUpdateListener listener) {
        this.theta = theta;
        this.listenerRef.set(listener);
        this.currentCameraState = currentCameraState;
        if (optionNames != null) {
            // The caller's names are added to the default six, not used in their place.
            this.optionNames.add(optionNames);
        }
    }

    void setListenerRef(StateUpdateListener listener) {
        this.listenerRef.set(listener);
    }

    void startTask() throws ThetaException, ThetaIOException {
        // Fetched before submitting so a camera error throws to the start caller; the model info
        // is fetched once and kept for the whole loop.
        final StateResponseBody state = theta.getState();
        final Options options = theta.getOptions(optionNames);
        final InfoResponseBody info = theta.getInfo();
        EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                int interval = 1000;
                if (currentCameraState==null) {
                    // Built from the startup snapshot only when no state was given; a supplied
                    // state object is used and mutated directly.
                    currentCameraState = new CameraState(state, options);
                }
                // Sentinel battery values so the first cycle sees a battery change and reports
                // both level and state, unless the camera reports exactly these values.
                currentCameraState.getState().setBatteryState("init");
                currentCameraState.getState().setBatteryLevel(-1f);

                while (listenerRef.get() != null && currentCameraState != null) {
                    checkForUpdate(interval);
                }
            }

            private void checkForUpdate(int intervalMillis) {
                try {
                    CameraState newCameraState = new CameraState(theta.getState(), theta.getOptions(optionNames));
                    StateUpdateListener listener = listenerRef.get();
                    if (listener != null) {
                        // Receives the held state from before this cycle's comparison, on every
                        // cycle.
                        listener.onCurrentState(currentCameraState);
                        String oldSessionId = currentCameraState.getState().getSessionId();
                        // No event while the held id is null.
                        if (oldSessionId != null && !oldSessionId.equals(newCameraState.getState().getSessionId())) {
                            listener.onSessionIdChange(newCameraState.getState().getSessionId());
                        }
                        if (currentCameraState.getState().getBatteryLevel() != newCameraState.getState().getBatteryLevel()) {
                            listener.onBatteryLevelChange(newCameraState.getState().getBatteryState(), newCameraState.getState().getBatteryLevel());
                        }
                        if (!currentCameraState.getState().getCaptureStatus().equals(newCameraState.getState().getCaptureStatus())) {
                            listener.onCaptureStatusChange(newCameraState);
                        }
                        if (currentCameraState.getState().getRecordedTime() != newCameraState.getState().getRecordedTime()) {
                            listener.onRecordedTimeChange(newCameraState.getState().getRecordedTime());
                        }
                        if (currentCameraState.getState().getRecordableTime() != newCameraState.getState().getRecordableTime()) {
                            listener.onRecordableTimeChange(newCameraState.getState().getRecordableTime());
                        }
                        if (currentCameraState.getState().getCapturedPictures() != newCameraState.getState().getCapturedPictures()) {
                            listener.onCapturedPicturesChange(newCameraState.getState().getCapturedPictures());
                        }

                        String oldFileUri = currentCameraState.getState().getLatestFileUri();
                        String newFileUri = newCameraState.getState().getLatestFileUri();
                        // With no held URI the new one is stored silently, so the first URI seen
                        // raises no event and only later differences do.
                        if (oldFileUri == null) {
                            currentCameraState.getState().setLatestFileUri(newFileUri);
                        } else if(!oldFileUri.equals(newFileUri)){
                            listener.onLatestFileUriChange(newFileUri);
                        }

                        if (!currentCameraState.getState().getBatteryState().equals(newCameraState.getState().getBatteryState())) {
                            listener.onBatteryStateChange(newCameraState.getState().getBatteryState(), newCameraState.getState().getBatteryLevel());
                        }
                        if (currentCameraState.getState().getCompositeShootingElapsedTime() != newCameraState.getState().getCompositeShootingElapsedTime()) {
                            listener.onCompositeShootingElapsedTimeChanged(newCameraState.getState().getCompositeShootingElapsedTime());
                        }

                        String oldCaptureMode = currentCameraState.getOptions().getCaptureMode();
                        String newCaptureMode = newCameraState.getOptions().getCaptureMode();

                        String oldFunction;
                        String newFunction;
                        // For this model the function is read from state; for all other models it
                        // is read from options.
                        if ("RICOH THETA SC2".equals(info.getModel())) {
                            oldFunction = currentCameraState.getState().getFunction();
                            newFunction = newCameraState.getState().getFunction();
                        } else {
                            oldFunction = currentCameraState.getOptions().getFunction();
                            newFunction = newCameraState.getOptions().getFunction();
                        }

                        // Capture mode is checked first, so a function change is only reported in
                        // a cycle where the capture mode did not change.
                        if(oldCaptureMode != null && newCaptureMode != null && !oldCaptureMode.equals(newCaptureMode)){
                            listener.onCaptureModeChange(newCameraState);
                        }else if(oldFunction != null && newFunction != null && !oldFunction.equals(newFunction)){
                            listener.onFunctionChange(newFunction);
                        }
                    }
                    // Runs even with no listener, so the held state stays current.
                    currentCameraState.update(newCameraState);
                    long startTime = System.currentTimeMillis();
                    // Sleeps in 10 ms steps until more than intervalMillis has passed, ignoring
                    // interrupts, so with 1000 the wait lasts just over one second.
                    do {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            // ignore
                        }
                    } while (System.currentTimeMillis() - startTime <= intervalMillis);
                } catch (ThetaException | ThetaIOException e) {
                    // No wait follows a failure, so the loop polls again immediately while the
                    // listener is set.
                    Timber.e(e, "Exception:");
                    // The listener may have been cleared by stop since this poll began.
                    StateUpdateListener listener = listenerRef.get();
                    if (listener != null) {
                        listener.onException(e);
                    } else {
                        Timber.e(e, "Uncaught exception");
                    }
                }
            }
        });
    }

    void stopTask() {
        // Only clears the listener; the running loop finishes its current cycle, including its
        // sleep, before exiting.
        listenerRef.set(null);
    }
}

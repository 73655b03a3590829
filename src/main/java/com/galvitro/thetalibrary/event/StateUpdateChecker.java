/*
 * Keeps one shared state poller for the process and starts or stops it. The first start builds the
 * poller from the context's controller. Later starts only swap in the new listener and submit
 * another poll task, so the optionNames and currentCameraState passed then are not used. stop
 * clears the listener, which ends the poll loop after its current cycle.
 */
package com.galvitro.thetalibrary.event;

import android.content.Context;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.CameraState;
import com.galvitro.thetalibrary.http.entity.OptionNames;

public class StateUpdateChecker {

    /**
     * Created on the first start and kept after stop, so a later start reuses its held camera
     * state and option names.
     */
    private static StateUpdateCheckerInternal instance;

    public static synchronized void start(Context context, CameraState currentCameraState,
                                          StateUpdateListener listener) throws ThetaException, ThetaIOException {
        // Rejected up front because a null listener would end the poll loop at once.
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        if (instance != null) {
            instance.setListenerRef(listener);
            instance.startTask();
        } else {
            instance = new StateUpdateCheckerInternal(ThetaController.getInstance(context),
                    currentCameraState,
                    listener);
            instance.startTask();
        }
    }

    public static synchronized void start(Context context,
                                          OptionNames optionNames,
                                          CameraState currentCameraState,
                                          StateUpdateListener listener) throws ThetaException, ThetaIOException {
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        if (instance != null) {
            instance.setListenerRef(listener);
            instance.startTask();
        } else {
            instance = new StateUpdateCheckerInternal(ThetaController.getInstance(context),
                    optionNames,
                    currentCameraState,
                    listener);
            instance.startTask();
        }
    }

    public static synchronized void stop() {
        if (instance == null) {
            return;
        }
        instance.stopTask();
    }
}

/*
 * Starts interval shooting in the mode chosen by the caller, with no options applied before
 * capture.
 */
package com.galvitro.connectiontask;

import android.content.Context;

/**
 * Start interval shooting.
 */

public class StartIntervalCaptureTask extends StartCaptureTask {

    public StartIntervalCaptureTask(Context context, CaptureMode captureMode,
            ResultCallback callback) {
        super(context, callback, captureMode);
    }
}

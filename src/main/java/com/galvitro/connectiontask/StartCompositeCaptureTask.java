/*
 * Starts composite shooting through the shared capture task, with no options applied before
 * capture.
 */
package com.galvitro.connectiontask;

import android.content.Context;

/**
 * Start composite shooting.
 */

public class StartCompositeCaptureTask extends StartCaptureTask {

    public StartCompositeCaptureTask(Context context, ResultCallback callback) {
        super(context, callback, CaptureMode.COMPOSITE);
    }
}

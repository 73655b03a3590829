/*
 * Starts movie recording through the shared capture task in MOVIE mode.
 */
package com.galvitro.connectiontask;

import android.content.Context;

/**
 * Start movie shooting.
 */

public class StartMovieCaptureTask extends StartCaptureTask {

    public StartMovieCaptureTask(Context context, ResultCallback callback) {
        super(context, callback, CaptureMode.MOVIE);
    }
}

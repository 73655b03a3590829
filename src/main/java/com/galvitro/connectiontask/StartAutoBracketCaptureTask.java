/*
 * Starts auto bracket shooting by fixing the shared capture task to AUTO_BRACKET and applying the
 * given options before capture.
 */
package com.galvitro.connectiontask;

import android.content.Context;

import com.galvitro.thetalibrary.http.entity.Options;

/**
 * Start auto bracket shooting.
 */

public class StartAutoBracketCaptureTask extends StartCaptureTask {

    public StartAutoBracketCaptureTask(Context context, ResultCallback callback, Options setOptions) {
        super(context, callback, CaptureMode.AUTO_BRACKET, setOptions);
    }
}

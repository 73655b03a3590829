package cn.galvitro.connectiontask;

import android.content.Context;

/**
 * Starts movie recording on the camera.
 */
public class StartMovieCaptureTask extends StartCaptureTask {

    /**
     * Constructor
     * @param context application context
     * @param callback result callback
     */
    public StartMovieCaptureTask(Context context, ResultCallback callback) {
        // Over WiFi the MOVIE mode passes a null mode name to startCapture.
        super(context, callback, CaptureMode.MOVIE);
    }

}

package cn.galvitro.connectiontask;

import android.content.Context;

/**
 * Starts composite capture on the camera.
 */
public class StartCompositeCaptureTask extends StartCaptureTask {

    /**
     * Constructor
     * @param context application context
     * @param callback result callback
     */
    public StartCompositeCaptureTask(Context context, ResultCallback callback) {
        // The three-argument constructor is used, so no options are applied before the start.
        super(context, callback, CaptureMode.COMPOSITE);
    }

}

package cn.galvitro.connectiontask;

import android.content.Context;

/**
 * Starts interval capture on the camera.
 */
public class StartIntervalCaptureTask extends StartCaptureTask {

    /**
     * Constructor
     * @param context application context
     * @param callback result callback
     */
    public StartIntervalCaptureTask(Context context, ResultCallback callback) {
        // The interval capture number and interval settings are read back before starting.
        super(context, callback, CaptureMode.INTERVAL);
    }

}

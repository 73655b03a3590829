/*
 * Sends a plugin-control request carrying an action, either for a named package or with no
 * package, then maps the outcome to a ThetaCommandResult delivered on the UI thread. The
 * controller is obtained in doInBackground and the request is only sent after a Wi-Fi connection
 * check. Request errors with the disabled-command or service-unavailable status count as busy,
 * every other error as disconnected, and a plugin that is not seen running before the timeout
 * gives FAIL_ILLEGAL_STATE. The progress dialog is dismissed before the callback runs.
 */
package com.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.view.dialog.SimpleProgressDialog;

/**
 * Starts a camera plugin and blocks until the camera reports it running or the request timeout
 * passes, showing a progress dialog meanwhile.
 */
public class PluginsStartAsyncTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    private Context applicationContext;
    /**
     * Assigned in doInBackground; stays null if getInstance throws.
     */
    private ThetaController theta = null;
    private SimpleProgressDialog simpleProgressDialog = null;
    /**
     * When null, the one-argument pluginControl overload is used, with the action only.
     */
    private String packageName;
    private String action;

    private PluginsControlCallback callback;

    public PluginsStartAsyncTask(Context context, FragmentManager fragmentManager, String packageName, String action, PluginsControlCallback callback) {
        applicationContext = context;
        this.action = action;
        this.packageName = packageName;
        this.callback = callback;
        simpleProgressDialog = new SimpleProgressDialog();
        // Shown as soon as the task is constructed, before execute.
        simpleProgressDialog.showAllowingStateLoss(fragmentManager);
    }
    @Override
    protected ThetaCommandResult doInBackground(Void... voids) {

        try {
            // If no controller can be obtained, the task ends here without sending any request.
            theta = ThetaController.getInstance(applicationContext);
        } catch (ThetaException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        } catch (ThetaIOException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }

        try {
            if (theta != null && ThetaController.isConnectedWiFi()) {
                if (packageName == null) {
                    theta.pluginControl(action);
                }else{
                    theta.pluginControl(packageName, action);
                }
                // Poll until the camera reports the plugin as running
                boolean isPluginRunning = theta.getState().getState().isPluginRunning();
                // Polls at 500 ms intervals for at most the camera request timeout; any request
                // error ends it through the catch blocks below.
                long startTime = System.currentTimeMillis();
                while (!isPluginRunning){
                    // Elapsed time covers the requests as well as the sleeps, so with a 10000 ms
                    // timeout there are at most about 20 sleeps before FAIL_ILLEGAL_STATE.
                    if (System.currentTimeMillis() - startTime >= theta.getTimeout()) {
                        return ThetaCommandResult.FAIL_ILLEGAL_STATE;
                    }
                    try {
                        // An interrupt is ignored and polling continues until the plugin runs or
                        // the time runs out.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {

                    }
                    isPluginRunning = theta.getState().getState().isPluginRunning();
                }
                return ThetaCommandResult.SUCCESS;
            } else {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }

        } catch (ThetaException e) {
            // Only these two statuses are reported as busy; any other status, including
            // STATUS_DEVICE_BUSY, reports a disconnected camera.
            if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus() || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                return ThetaCommandResult.FAIL_DEVICE_BUSY;
            } else {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
        } catch (ThetaIOException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }
    }


    @Override
    protected void onPostExecute(ThetaCommandResult result) {
        if (simpleProgressDialog != null) {
            simpleProgressDialog.dismissAllowingStateLoss();
        }
        // The enum is compared by identity; every other value, including FAIL_ILLEGAL_STATE, goes
        // to onError.
        if (result == ThetaCommandResult.SUCCESS) {
            callback.onComplete();
        } else {
            callback.onError(result);
        }
    }

    public interface PluginsControlCallback{
        void onError(ThetaCommandResult result);

        void onComplete();
    }
}

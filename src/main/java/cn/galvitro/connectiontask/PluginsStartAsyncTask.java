/*
 * Runs a camera plugin control command on a background thread and reports the outcome through
 * PluginsControlCallback. doInBackground gets the controller from ThetaController.getInstance and
 * requires a Wi-Fi connection. It sends the action, with or without a package name, and then polls
 * the plugin state. onPostExecute runs on the main thread, closes the dialog and calls exactly one
 * callback method: onComplete for SUCCESS, onError for every other result.
 */
package cn.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import cn.galvitro.view.dialog.SimpleProgressDialog;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;

/**
 * Sends a plugin control command over Wi-Fi and waits until the camera reports a plugin running
 * or the request timeout passes; the progress dialog is shown on construction and dismissed when
 * the result is delivered.
 */
public class PluginsStartAsyncTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    private Context applicationContext;
    private SimpleProgressDialog simpleProgressDialog = null;

    private String packageName=null;
    private String action=null;

    private ThetaController theta = null;

    private PluginsControlCallback callback;

    public PluginsStartAsyncTask(Context context, FragmentManager fragmentManager,String packageName,String action,
            PluginsControlCallback callback) {

        this.applicationContext = context;
        this.action = action;
        this.packageName = packageName;
        this.callback = callback;

        simpleProgressDialog = new SimpleProgressDialog();
        // The dialog appears when the task is constructed, not when execute starts it.
        // onPostExecute is the only place in this class that dismisses it.
        simpleProgressDialog.showAllowingStateLoss(fragmentManager);
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... voids) {

        try {
            // Both exception types from getInstance are reported as a disconnected camera, before
            // any connection check.
            theta = ThetaController.getInstance(applicationContext);
        } catch (ThetaException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        } catch (ThetaIOException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }

        try {
            if (theta == null || !ThetaController.isConnectedWiFi()) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            } else {
                // A null packageName selects the one-argument overload, so only the action is
                // sent.
                if(packageName==null) {
                    theta.pluginControl(action);
                }else{
                    theta.pluginControl(packageName,action);
                }

                // wait until the camera reports the plugin as running
                boolean isPluginRunning = theta.getState().getState().isPluginRunning();
                // The loop ends once the camera reports a running plugin, a call throws, or the
                // camera request timeout passes. An interrupt does not stop it.
                long startTime = System.currentTimeMillis();
                while(!isPluginRunning){
                    // The elapsed time is measured in milliseconds, so getTimeout is treated as
                    // milliseconds. For example, a timeout of 10000 gives about 20 polls, at 500
                    // ms each, before FAIL_ILLEGAL_STATE.
                    if (System.currentTimeMillis() - startTime >= theta.getTimeout()) {
                        return ThetaCommandResult.FAIL_ILLEGAL_STATE;
                    }
                    try {
                        Thread.sleep(500);
                    } catch ( InterruptedException e ){
                        // keep polling
                    }
                    isPluginRunning = theta.getState().getState().isPluginRunning();
                }
                return ThetaCommandResult.SUCCESS;
            }
        } catch (ThetaException e) {
            // Only the disabled-command and service-unavailable statuses count as busy. Any other
            // status falls through to a disconnected result.
            if((ThetaException.STATUS_DISABLED_COMMAND == e.getStatus()) || (ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus())) {
                return ThetaCommandResult.FAIL_DEVICE_BUSY;
            }
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        } catch (ThetaIOException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }

    }

    @Override
    protected void onPostExecute(ThetaCommandResult result) {
        if (simpleProgressDialog != null) {
            simpleProgressDialog.dismissAllowingStateLoss();
        }

        if (result == ThetaCommandResult.SUCCESS) {
            callback.onComplete();
        } else {
            callback.onError(result);
        }
    }

    /**
     * Only onPostExecute calls this interface, once per run, on the main thread. A cancelled task
     * skips onPostExecute, so neither method is called.
     */
    public interface PluginsControlCallback {

        void onComplete();

        void onError(ThetaCommandResult error);
    }

}

/*
 * Sends a plugin configuration to the camera on a background thread, with a progress dialog shown
 * from construction until the result arrives. doInBackground obtains the shared controller,
 * requires Wi-Fi, rejects null plugins and maps each exception to a ThetaCommandResult.
 * onPostExecute dismisses the dialog and passes either the plugins that were sent or the failure
 * code to the callback.
 */
package com.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.Plugins;
import com.galvitro.view.dialog.SimpleProgressDialog;

/**
 * Set the plugins on the camera.
 */
public class SetPluginsAsyncTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    private ThetaController theta = null;
    private Context applicationContext;
    /**
     * This field is static, so every new task overwrites the value seen by all instances.
     */
    private static String className;
    private SimpleProgressDialog simpleProgressDialog = null;

    private Plugins plugins;
    private SetPluginsCallback callback;

    public SetPluginsAsyncTask(String className, Context context, Plugins plugins,
            FragmentManager fragmentManager,
            SetPluginsCallback callback) {
        SetPluginsAsyncTask.className = className;
        applicationContext = context;
        this.plugins = plugins;
        this.callback = callback;

        simpleProgressDialog = new SimpleProgressDialog();
        // Showing the dialog in the constructor keeps it up from creation until onPostExecute
        // dismisses it.
        simpleProgressDialog.showAllowingStateLoss(fragmentManager);
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... params) {

        try {
            // Either exception while obtaining the controller is reported as a disconnected
            // camera.
            theta = ThetaController.getInstance(applicationContext);
        } catch (ThetaException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        } catch (ThetaIOException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }

        try {
            // A null controller or a non-Wi-Fi connection ends the task with
            // FAIL_CAMERA_DISCONNECTED before plugins are checked.
            if (null != theta &&
                    ThetaController.isConnectedWiFi()) {

                if (null == plugins) {
                    return ThetaCommandResult.FAIL_INVALID_PARAMETER;
                } else {
                    theta.setPlugin(plugins);
                }
            } else {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
        } catch (ThetaException e) {
            // Disabled-command and service-unavailable statuses give FAIL_DEVICE_BUSY; every other
            // camera error is reported as disconnection.
            if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus() || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                return ThetaCommandResult.FAIL_DEVICE_BUSY;
            } else {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
        } catch (ThetaIOException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }

        return ThetaCommandResult.SUCCESS;
    }

    @Override
    protected void onPostExecute(ThetaCommandResult result) {

        if (null != simpleProgressDialog) {
            simpleProgressDialog.dismissAllowingStateLoss();
        }

        if (result == ThetaCommandResult.SUCCESS) {
            // The callback gets back the same Plugins object that was sent.
            callback.onComplete(plugins);
        } else {
            callback.onError(result);
        }
    }

    public interface SetPluginsCallback {

        void onComplete(Plugins plugins);

        void onError(ThetaCommandResult result);
    }
}

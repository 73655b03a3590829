/*
 * Sends a Plugins configuration to the camera over Wi-Fi in the background, showing a progress
 * dialog from construction until onPostExecute. A null Plugins value is rejected with
 * FAIL_INVALID_PARAMETER before the camera is contacted. Camera busy statuses map to
 * FAIL_DEVICE_BUSY, and all other errors map to a disconnected camera. On success the same Plugins
 * reference is passed to SetPluginsCallback.onComplete.
 */
package cn.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import cn.galvitro.view.dialog.SimpleProgressDialog;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.Plugins;

public class SetPluginsAsyncTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    /**
     * This field is static, so each constructor call replaces the value for every instance of the
     * class, including tasks already running.
     */
    private static String className;
    private Context applicationContext;
    private SimpleProgressDialog simpleProgressDialog = null;
    private Plugins plugins;

    private ThetaController theta = null;

    private SetPluginsCallback callback;

    public SetPluginsAsyncTask(String className, Context context, Plugins plugins, FragmentManager fragmentManager,
                               SetPluginsCallback callback) {

        SetPluginsAsyncTask.className = className;
        this.applicationContext = context;
        this.plugins = plugins;
        this.callback = callback;

        simpleProgressDialog = new SimpleProgressDialog();
        simpleProgressDialog.showAllowingStateLoss(fragmentManager);
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... voids) {

        try {
            theta = ThetaController.getInstance(applicationContext);
        } catch (ThetaException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        } catch (ThetaIOException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }

        try {
            // A Wi-Fi connection is required; a controller without Wi-Fi gives
            // FAIL_CAMERA_DISCONNECTED.
            if (theta == null || !ThetaController.isConnectedWiFi()) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            } else {
                if (plugins == null) {
                    return ThetaCommandResult.FAIL_INVALID_PARAMETER;
                }
                theta.setPlugin(plugins);
                return ThetaCommandResult.SUCCESS;
            }
        } catch (ThetaException e) {
            // Disabled-command and service-unavailable statuses are reported as busy; every other
            // ThetaException status is reported as disconnected.
            if ((ThetaException.STATUS_DISABLED_COMMAND == e.getStatus()) || (ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus())) {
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

        // callback is used without a null check, so the caller must supply one. onComplete gets
        // the Plugins object passed to the constructor.
        if (result == ThetaCommandResult.SUCCESS) {
            callback.onComplete(plugins);
        } else {
            callback.onError(result);
        }
    }

    public interface SetPluginsCallback {

        void onComplete(Plugins plugins);

        void onError(ThetaCommandResult error);
    }
}

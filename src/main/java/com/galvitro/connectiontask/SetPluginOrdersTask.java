/*
 * Sends a new plugin order list to the camera on a background thread, with a progress dialog
 * visible from construction until the result comes back. doInBackground obtains the shared
 * controller, requires a Wi-Fi connection, rejects a null list and turns every exception into a
 * ThetaCommandResult. onPostExecute then dismisses the dialog and gives the callback either the
 * list that was sent or the failure code.
 */
package com.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.view.dialog.SimpleProgressDialog;

import java.util.ArrayList;

/**
 * Change the plugin order on the camera.
 */
public class SetPluginOrdersTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    private ThetaController theta = null;
    private Context applicationContext;
    private SimpleProgressDialog simpleProgressDialog = null;
    private ArrayList<String> ordersList;
    private CallBack callBack;

    public SetPluginOrdersTask(Context context, FragmentManager fragmentManager, ArrayList<String> ordersList,
            CallBack callBack) {
        applicationContext = context;
        this.ordersList = ordersList;
        this.callBack = callBack;

        simpleProgressDialog = new SimpleProgressDialog();
        // The dialog is shown here rather than in onPreExecute, so it appears as soon as the task
        // object is built.
        simpleProgressDialog.showAllowingStateLoss(fragmentManager);
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... params) {

        try {
            // A failure to obtain the controller, of either exception type, is reported as a
            // disconnected camera before any connection check runs.
            theta = ThetaController.getInstance(applicationContext);
        } catch (ThetaException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        } catch (ThetaIOException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }

        try {
            // Only Wi-Fi is accepted, so a null controller or a camera reached another way gives
            // FAIL_CAMERA_DISCONNECTED.
            if (null != theta &&
                    ThetaController.isConnectedWiFi()) {

                if (null == ordersList) {
                    return ThetaCommandResult.FAIL_INVALID_PARAMETER;
                } else {
                    theta.setPluginOrders(ordersList);
                }
            } else {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
        } catch (ThetaException e) {
            // Disabled-command or service-unavailable means the camera refused the request for now
            // and gives FAIL_DEVICE_BUSY; any other status counts as a lost connection.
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
            // On success the callback receives the same list object that was passed to the
            // constructor.
            callBack.onComplete(ordersList);
        } else {
            callBack.onError(result);
        }
    }

    public interface CallBack {

        void onComplete(ArrayList<String> ordersList);

        void onError(ThetaCommandResult result);
    }
}

/*
 * Cancels a running self-timer on the camera from a background thread and reports through
 * CallBackTask on the main thread. The second constructor shows a progress dialog at construction,
 * and onPostExecute dismisses it before calling back. A missing controller or no camera connection
 * gives FAIL_CAMERA_DISCONNECTED without sending the stop command.
 */
package com.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.view.dialog.SimpleProgressDialog;

public class StopSelfTimerTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    private CallBackTask callbacktask;
    private Context applicationContext;
    private SimpleProgressDialog simpleProgressDialog = null;

    public StopSelfTimerTask(Context applicationContext, CallBackTask callbacktask) {
        this.applicationContext = applicationContext;
        this.callbacktask = callbacktask;
    }

    public StopSelfTimerTask(Context applicationContext, FragmentManager fragmentManager, CallBackTask callbacktask) {
        this.applicationContext = applicationContext;
        this.callbacktask = callbacktask;
        simpleProgressDialog = new SimpleProgressDialog();
        simpleProgressDialog.showAllowingStateLoss(fragmentManager);
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... params) {

        try {
            ThetaController theta = ThetaController.getInstance(applicationContext);
            if (theta == null || !ThetaController.isConnectTheta()) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            } else {
                theta.stopSelfTimer();
            }
            return ThetaCommandResult.SUCCESS;
        } catch (ThetaException e) {
            // Disabled command and service unavailable keep their own results. Any other status is
            // reported as FAIL_DEVICE_BUSY.
            if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus()) {
                return ThetaCommandResult.FAIL_DISABLED_COMMAND;
            } else if (ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()){
                return ThetaCommandResult.FAIL_SERVICE_UNAVAILABLE;
            } else {
                return ThetaCommandResult.FAIL_DEVICE_BUSY;
            }
        } catch (ThetaIOException e) {
            // An I/O failure is reported as a lost camera connection.
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }

    }

    @Override
    protected void onPostExecute(ThetaCommandResult result) {
        if (simpleProgressDialog != null) {
            simpleProgressDialog.dismissAllowingStateLoss();
        }

        if(ThetaCommandResult.SUCCESS.equals(result)) {
            callbacktask.onComplete();
        } else {
            callbacktask.onError(result);
        }
    }

    /**
     * Called from onPostExecute on the main thread, with exactly one method per run.
     */
    public interface CallBackTask{
        void onComplete();
        void onError(ThetaCommandResult result);
    }
}

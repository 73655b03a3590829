/*
 * Stops an ongoing capture on the camera from a background thread and reports the outcome through
 * CallBackTask on the main thread. The constructors choose an optional request timeout and an
 * optional progress dialog, which is shown at construction and dismissed in onPostExecute.
 * doInBackground maps errors to ThetaCommandResult values. Disabled command and service
 * unavailable keep their own values, other ThetaException statuses become FAIL_DEVICE_BUSY, and
 * I/O failures become FAIL_CAMERA_DISCONNECTED.
 */
package com.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.view.dialog.SimpleProgressDialog;

import timber.log.Timber;

public class StopCaptureTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    private CallBackTask callbacktask;
    private Context applicationContext;
    private SimpleProgressDialog simpleProgressDialog = null;
    /**
     * Zero means the controller's default timeout is used. A positive value is applied for the
     * stopCapture call.
     */
    private int timeout = 0;

    public StopCaptureTask(Context applicationContext, CallBackTask callbacktask) {
        this.applicationContext = applicationContext;
        this.callbacktask = callbacktask;
    }

    public StopCaptureTask(Context applicationContext, int value, CallBackTask callbacktask) {
        this.applicationContext = applicationContext;
        this.callbacktask = callbacktask;
        this.timeout = value;
    }

    public StopCaptureTask(Context applicationContext, FragmentManager fragmentManager, int value, CallBackTask callbacktask) {
        this.applicationContext = applicationContext;
        this.callbacktask = callbacktask;
        this.timeout = value;
        // The dialog appears at construction, before the task is executed.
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
                // A timeout of 0 or less falls back to the default.
                if(timeout > 0){
                    theta.setTimeout(timeout);
                }else{
                    theta.setDefaultTimeout();
                }

                theta.stopCapture();
            }
            // Restores the default after a successful stop, so later commands on this controller
            // do not keep the custom timeout.
            theta.setDefaultTimeout();
            return ThetaCommandResult.SUCCESS;
        } catch (ThetaException e) {
            Timber.e(e,"StopCaptureAsyncTask:doInBackground:ThetaException");
            if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus()) {
                return ThetaCommandResult.FAIL_DISABLED_COMMAND;
            } else if (ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                return ThetaCommandResult.FAIL_SERVICE_UNAVAILABLE;
            } else {
                // Every other ThetaException status is reported as busy.
                return ThetaCommandResult.FAIL_DEVICE_BUSY;
            }
        } catch (ThetaIOException e) {
            Timber.e(e,"StopCaptureAsyncTask:doInBackground:ThetaIOException");
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }
    }

    @Override
    protected void onPostExecute(ThetaCommandResult result) {
        // The dialog is dismissed before the callback, whatever the outcome.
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

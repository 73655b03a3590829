/*
 * Sends one AccessPoint configuration to the camera on a background thread and reports through
 * CallBackTask on the UI thread: onComplete for SUCCESS, onError with the failure code otherwise.
 * No progress dialog is shown.
 */
package com.galvitro.connectiontask;

import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.AccessPoint;

public class SetAccessPointAsyncTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    /**
     * Required: onPostExecute calls it without a null check.
     */
    private CallBackTask callbacktask;
    private Context applicationContext;
    private AccessPoint accessPoint;
    private ThetaController theta = null;

    public SetAccessPointAsyncTask(Context applicationContext, AccessPoint accessPoint, CallBackTask callback) {
        this.applicationContext = applicationContext;
        this.accessPoint = accessPoint;
        this.callbacktask = callback;
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... params) {
        try {
            theta = ThetaController.getInstance(applicationContext);
            // No controller or no active camera connection ends the task before anything is sent.
            if (theta == null || !ThetaController.isConnectTheta()) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
            theta.setAccessPoint(accessPoint);
        } catch (ThetaException e) {
            // A disabled-command status is reported as a mode mismatch and missing-parameter keeps
            // its own code; any other camera status becomes FAIL_INVALID_PARAMETER, while I/O
            // failures count as a disconnect.
            if (e.getStatus() == ThetaException.STATUS_DISABLED_COMMAND) {
                return ThetaCommandResult.FAIL_MODE_MISMATCH;
            } else if (e.getStatus() == ThetaException.STATUS_MISSING_PARAMETER) {
                return ThetaCommandResult.FAIL_MISSING_PARAMETER;
            } else {
                return ThetaCommandResult.FAIL_INVALID_PARAMETER;
            }
        } catch (ThetaIOException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }
        return ThetaCommandResult.SUCCESS;
    }

    @Override
    protected void onPostExecute(ThetaCommandResult result) {
        if (ThetaCommandResult.SUCCESS.equals(result)) {
            callbacktask.onComplete();
        } else {
            callbacktask.onError(result);
        }
    }


    public interface CallBackTask {
        public void onComplete();

        public void onError(ThetaCommandResult result);
    }
}

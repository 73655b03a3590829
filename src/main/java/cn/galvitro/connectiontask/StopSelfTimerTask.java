/*
 * Sends the camera's stop-self-timer command off the UI thread and hands the outcome to a
 * caller-supplied callback. doInBackground returns SUCCESS only when a connected controller
 * accepts the command, and a failure code otherwise. onPostExecute closes the optional progress
 * dialog, then routes SUCCESS to onComplete and every other code to onError.
 */
package cn.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import cn.galvitro.view.dialog.SimpleProgressDialog;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;

public class StopSelfTimerTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    private Context applicationContext = null;
    /**
     * Stays null when the task is built with the two-argument constructor, so onPostExecute has no
     * dialog to dismiss.
     */
    private SimpleProgressDialog simpleProgressDialog = null;
    private CallBackTask callbacktask = null;

    public StopSelfTimerTask(Context applicationContext, FragmentManager fragmentManager, CallBackTask callbacktask) {
        this.applicationContext = applicationContext;
        this.callbacktask = callbacktask;
        // Shown immediately on construction, so the dialog is already visible before execute is
        // called.
        simpleProgressDialog = new SimpleProgressDialog();
        simpleProgressDialog.showAllowingStateLoss(fragmentManager);
    }

    public StopSelfTimerTask(Context applicationContext, CallBackTask callbacktask) {
        this.applicationContext = applicationContext;
        this.callbacktask = callbacktask;
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... params) {
        try {
            ThetaController theta = ThetaController.getInstance(applicationContext);
            // A null controller and a controller with no camera connection both give
            // FAIL_CAMERA_DISCONNECTED without sending anything.
            if (theta != null&&ThetaController.isConnectTheta()) {
                theta.stopSelfTimer();
                return ThetaCommandResult.SUCCESS;
            } else {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
        } catch (ThetaException e) {
            if (e.getStatus() == ThetaException.STATUS_DISABLED_COMMAND) {
                return ThetaCommandResult.FAIL_DISABLED_COMMAND;
            } else if (e.getStatus() == ThetaException.STATUS_SERVICE_UNAVAILABLE) {
                return ThetaCommandResult.FAIL_SERVICE_UNAVAILABLE;
            } else {
                // Statuses other than the two named ones map to FAIL_DEVICE_BUSY; unlike
                // StopCaptureTask, nothing is logged.
                return ThetaCommandResult.FAIL_DEVICE_BUSY;
            }
        } catch (ThetaIOException e) {
            // An I/O failure during the command is treated the same as having no camera
            // connection.
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }
    }

    protected void onPostExecute(ThetaCommandResult result){
        if (simpleProgressDialog != null) {
            simpleProgressDialog.dismissAllowingStateLoss();
        }
        if(ThetaCommandResult.SUCCESS.equals(result)){
            callbacktask.onComplete();
        }else{
            callbacktask.onError(result);
        }
    }

    public interface CallBackTask {
        void onComplete();
        void onError(ThetaCommandResult result);
    }
}

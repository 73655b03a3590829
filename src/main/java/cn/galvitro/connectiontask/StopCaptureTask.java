/*
 * Runs the camera's stop-capture command on a background thread and reports the outcome on the UI
 * thread. doInBackground checks for a connected controller and applies the requested timeout for
 * this one command before restoring the default. It folds every camera exception into a
 * ThetaCommandResult. onPostExecute closes the optional progress dialog, then calls onComplete for
 * SUCCESS or onError with the failure code.
 */
package cn.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import cn.galvitro.view.dialog.SimpleProgressDialog;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;

import timber.log.Timber;

public class StopCaptureTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    private Context applicationContext = null;
    private SimpleProgressDialog simpleProgressDialog = null;
    private CallBackTask callbacktask = null;
    /**
     * A positive value is passed to the controller as its timeout; 0, which the two-argument
     * constructor leaves, or any negative value keeps the controller default.
     */
    private int timeout = 0;

    public StopCaptureTask(Context applicationContext, int timeout, CallBackTask callbacktask) {
        this.applicationContext = applicationContext;
        this.callbacktask = callbacktask;
        this.timeout = timeout;
    }

    public StopCaptureTask(Context applicationContext, FragmentManager fragmentManager, int timeout, CallBackTask callbacktask) {
        this.applicationContext = applicationContext;
        this.callbacktask = callbacktask;
        this.timeout = timeout;
        // The dialog appears as soon as the task is built, before execute, and stays up until
        // onPostExecute dismisses it.
        simpleProgressDialog = new SimpleProgressDialog();
        simpleProgressDialog.showAllowingStateLoss(fragmentManager);
    }

    public StopCaptureTask(Context applicationContext, CallBackTask callbacktask) {
        this.applicationContext = applicationContext;
        this.callbacktask = callbacktask;
    }



    @Override
    protected ThetaCommandResult doInBackground(Void... params) {
        try {
            ThetaController theta = ThetaController.getInstance(applicationContext);
            if (theta != null&&ThetaController.isConnectTheta()) {
                if (0 < timeout) {
                    theta.setTimeout(timeout);
                } else {
                    theta.setDefaultTimeout();
                }
                // The override covers only this command: with timeout 5000, setTimeout(5000)
                // applies to stopCapture, and setDefaultTimeout then puts the default back for
                // later commands.
                theta.stopCapture();
                theta.setDefaultTimeout();
                return ThetaCommandResult.SUCCESS;
            } else {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
        } catch (ThetaException e) {
            Timber.e(e, "StopCaptureAsyncTask:doInBackground:ThetaException");
            if (e.getStatus() == ThetaException.STATUS_DISABLED_COMMAND) {
                return ThetaCommandResult.FAIL_DISABLED_COMMAND;
            } else if (e.getStatus() == ThetaException.STATUS_SERVICE_UNAVAILABLE) {
                return ThetaCommandResult.FAIL_SERVICE_UNAVAILABLE;
            } else {
                // Any status other than disabled-command or service-unavailable is reported as the
                // device being busy.
                return ThetaCommandResult.FAIL_DEVICE_BUSY;
            }
        } catch (ThetaIOException e) {
            Timber.e(e, "StopCaptureAsyncTask:doInBackground:ThetaIOException");
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }
    }

    protected void onPostExecute(ThetaCommandResult result){
        if (simpleProgressDialog != null) {
            simpleProgressDialog.dismissAllowingStateLoss();
        }
        // SUCCESS is the only code sent to onComplete; every other value goes to onError.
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

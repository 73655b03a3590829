/*
 * Fetches the camera's current state on a background thread and hands it, or a failure category,
 * to a CallBackTask on the UI thread. doInBackground stores the fetched State in a field that
 * onPostExecute later reads and passes to onComplete; any other result goes to onError. Exceptions
 * from the state request are turned into ThetaCommandResult values by detectThetaExceptionDetail,
 * which may send a second request for options to tell a full store from other failures. The
 * three-argument constructor shows a progress dialog right away, and onPostExecute dismisses it
 * before calling back.
 */
package com.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.State;
import com.galvitro.view.dialog.SimpleProgressDialog;

import java.util.Arrays;

import timber.log.Timber;

public class GetStateAsyncTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    private Context applicationContext;
    /**
     * Set only on the success path of doInBackground; stays null for every failure result, which
     * never reaches onComplete.
     */
    private State state = null;
    private CallBackTask callbacktask;
    /**
     * Stays null when the two-argument constructor is used, so onPostExecute skips the dismissal.
     */
    private SimpleProgressDialog simpleProgressDialog = null;

    public GetStateAsyncTask(Context context, CallBackTask callBackTask) {
        applicationContext = context;
        callbacktask = callBackTask;
    }

    public GetStateAsyncTask(Context context, FragmentManager fragmentManager,CallBackTask callBackTask) {
        applicationContext = context;
        callbacktask = callBackTask;
        simpleProgressDialog = new SimpleProgressDialog();
        // The dialog appears as soon as the task is built, before execute is called.
        simpleProgressDialog.showAllowingStateLoss(fragmentManager);
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... voids) {
        ThetaController theta = null;
        try {
            theta = ThetaController.getInstance(applicationContext);
            // The connection check is static and does not depend on the instance; getInstance may
            // also return null, and both cases report a disconnected camera.
            if (theta != null &&ThetaController.isConnectTheta()) {
                state = theta.getState().getState();
                return ThetaCommandResult.SUCCESS;
            } else {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
        } catch (ThetaException e) {
            Timber.e(e, "GetStateAsyncTask:doInBackground:ThetaException");
            // theta is still null here if getInstance itself threw, which the mapper handles.
            return detectThetaExceptionDetail(theta,e);
        } catch (ThetaIOException e) {
            Timber.e(e, "GetStateAsyncTask:doInBackground:ThetaIOException");
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }
    }

    /**
     * Maps a failed request to a result category. Example: status 1006 with errors containing
     * "NO_MEMORY" gives FAIL_STORE_FULL; status 1006 with no errors but 0 remaining pictures also
     * gives FAIL_STORE_FULL; status 1006 otherwise gives FAIL_CAMERA_DISCONNECTED.
     */
    private ThetaCommandResult detectThetaExceptionDetail(ThetaController theta,ThetaException e) {
        try {
            // The BLE status is tested before the null check, so it is reported even when no
            // controller was obtained.
            if (ThetaException.STATUS_BLE_CAMERA_ERROR == e.getStatus()) {
                return ThetaCommandResult.FAIL_BLE_CAMERA_ERROR;
            }
            else if(null == theta) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
            else {
                // The options request runs before the status is examined, so any non-BLE status
                // triggers it; if it throws, the catches below report disconnected even for
                // statuses that would otherwise mean busy.
                Options option = theta.getOptions(new OptionNames().captureMode().remainingPictures());
                if (e.getStatus() == 1006) {
                    // Either condition is enough; each side is null-guarded because errors and the
                    // remaining-pictures count may be absent.
                    if ( (null != e.getErrors() && Arrays.asList(e.getErrors()).contains(
                            "NO_MEMORY")) ||
                            (null != option.getRemainingPictures() && 0 == option.getRemainingPictures()) ){
                        return ThetaCommandResult.FAIL_STORE_FULL;
                    } else {
                        return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                    }
                } else if (e.getStatus() == ThetaException.STATUS_DISABLED_COMMAND || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus() || ThetaException.STATUS_DEVICE_BUSY == e.getStatus()) {
                    return ThetaCommandResult.FAIL_DEVICE_BUSY;
                } else {
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }
            }
        } catch (ThetaIOException e1) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        } catch (ThetaException e1) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }
    }

    @Override
    protected void onPostExecute(ThetaCommandResult result) {
        if (simpleProgressDialog != null) {
            simpleProgressDialog.dismissAllowingStateLoss();
        }
        if (ThetaCommandResult.SUCCESS.equals(result)) {
            callbacktask.onComplete(state);
        } else {
            callbacktask.onError(result);
        }
    }

    public interface CallBackTask {
        void onError(ThetaCommandResult result);

        void onComplete(State state);
    }
}

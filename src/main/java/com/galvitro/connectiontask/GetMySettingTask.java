/*
 * Fetches the stored camera options for one setting mode on a background thread and passes them to
 * CallBack on the UI thread. doInBackground checks the connection, calls getMySetting and keeps
 * the returned Options, which onPostExecute hands over on SUCCESS. Camera errors are mapped to
 * ThetaCommandResult values instead. An optional progress dialog is shown from the constructor and
 * dismissed once the result arrives.
 */
package com.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.camera.settingvalue.AppMySettingMode;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.view.dialog.SimpleProgressDialog;

public class GetMySettingTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    public interface CallBack {
        void onComplete(final Options options);
        void onError(final ThetaCommandResult error);
    }

    private CallBack callBack;
    private Context applicationContext;
    private ThetaController theta = null;
    private SimpleProgressDialog simpleProgressDialog = null;

    private AppMySettingMode mode;

    private Options options;


    /**
     * The dialog appears as soon as the task is constructed, before execute is called.
     */
    public GetMySettingTask(Context context, FragmentManager fm, AppMySettingMode mode, CallBack callBack) {
        this.applicationContext = context;

        this.mode = mode;
        this.callBack = callBack;

        simpleProgressDialog = new SimpleProgressDialog();
        simpleProgressDialog.showAllowingStateLoss(fm);
    }

    /**
     * With this constructor no dialog exists, so onPostExecute's null check skips the dismiss.
     */
    public GetMySettingTask(Context context, AppMySettingMode mode, CallBack callBack) {
        this.applicationContext = context;

        this.mode = mode;
        this.callBack = callBack;
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... params) {
        try {
            theta = ThetaController.getInstance(applicationContext);

            // A null controller or a missing camera connection ends the task early without
            // contacting the camera.
            if (theta == null || !ThetaController.isConnectTheta()) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }

            options = theta.getMySetting(mode.getMode());
            return ThetaCommandResult.SUCCESS;
        } catch (ThetaException thetaException) {
            // Missing-parameter and invalid-session statuses keep their own results; every other
            // camera status becomes FAIL_INVALID_PARAMETER.
            if (thetaException.getStatus() == ThetaException.STATUS_MISSING_PARAMETER) {
                return ThetaCommandResult.FAIL_MISSING_PARAMETER;
            } else if (thetaException.getStatus() == ThetaException.STATUS_INVALID_SESSION_ID) {
                return ThetaCommandResult.FAIL_INVALID_SESSION_ID;
            }
            return ThetaCommandResult.FAIL_INVALID_PARAMETER;
        } catch (ThetaIOException i) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }
    }

    @Override
    protected void onPostExecute(final ThetaCommandResult result) {
        if (simpleProgressDialog != null) {
            simpleProgressDialog.dismissAllowingStateLoss();
        }
        // options is passed only after a successful getMySetting call; on failure the callback
        // receives the error result alone.
        if (ThetaCommandResult.SUCCESS.equals(result)) {
            callBack.onComplete(options);
        } else {
            callBack.onError(result);
        }
    }
}

/*
 * Checks on a background thread whether the camera holds a stored setting for the given mode and
 * whether that setting has changed, then reports both flags through CallBack on the UI thread. A
 * getMySetting call that throws nothing is taken as proof the setting is registered, and
 * getMySettingState supplies the changed flag. Camera errors are mapped to ThetaCommandResult
 * values. The constructor that takes a FragmentManager shows a progress dialog immediately, and
 * onPostExecute dismisses it.
 */
package com.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.camera.settingvalue.AppMySettingMode;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.view.dialog.SimpleProgressDialog;

public class GetMySettingStatusTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    public interface CallBack {
        void onComplete(boolean isRegistered, boolean isChanged);
        void onError(final ThetaCommandResult error);
    }

    private CallBack callBack;
    private Context applicationContext;
    private ThetaController theta = null;
    private SimpleProgressDialog simpleProgressDialog = null;

    private AppMySettingMode mode;

    private boolean isRegistered = false;
    private boolean isChanged = false;

    public GetMySettingStatusTask(Context context, FragmentManager fm, AppMySettingMode mode, CallBack callBack) {
        this.applicationContext = context;

        this.mode = mode;
        this.callBack = callBack;

        simpleProgressDialog = new SimpleProgressDialog();
        simpleProgressDialog.showAllowingStateLoss(fm);
    }

    /**
     * No dialog is shown here, and onPostExecute skips the dismiss because the field stays null.
     */
    public GetMySettingStatusTask(Context context, AppMySettingMode mode, CallBack callBack) {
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

            // The returned options are not kept; reaching the next line without an exception is
            // what marks the setting as registered.
            theta.getMySetting(mode.getMode());
            isRegistered = true;
            isChanged = theta.getMySettingState();
            return ThetaCommandResult.SUCCESS;
        } catch (ThetaException thetaException) {
            // Missing-parameter and invalid-session statuses map to their own results; every other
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
        // onComplete runs only on SUCCESS, so the isRegistered it passes is always true.
        if (ThetaCommandResult.SUCCESS.equals(result)) {
            callBack.onComplete(isRegistered, isChanged);
        } else {
            callBack.onError(result);
        }
    }
}

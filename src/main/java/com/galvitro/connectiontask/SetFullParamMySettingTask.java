/*
 * Writes a full set of options as the saved setting for one mode on a background thread, with a
 * progress dialog up from construction until onPostExecute. The value from
 * AppMySettingMode.getMode() and the options go to the controller in a single call. onPostExecute
 * dismisses the dialog, then reports SUCCESS to onComplete and any other result to onError.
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

public class SetFullParamMySettingTask extends AsyncTask<Void, Void, ThetaCommandResult> {
    /**
     * Required: onPostExecute invokes it without a null check.
     */
    private CallBack callBack;
    private Context applicationContext;
    private AppMySettingMode mode;
    private SimpleProgressDialog simpleProgressDialog = null;
    private Options options;
    private ThetaController theta = null;

    public SetFullParamMySettingTask(Context applicationContext, FragmentManager fragmentManager,
                                     AppMySettingMode mode, Options options, CallBack callBack) {
        this.applicationContext = applicationContext;
        this.mode = mode;
        this.options = options;
        this.callBack = callBack;
        // Shown at construction, so the dialog appears even before execute is called.
        simpleProgressDialog = new SimpleProgressDialog();
        simpleProgressDialog.showAllowingStateLoss(fragmentManager);
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... voids) {
        try {
            theta = ThetaController.getInstance(applicationContext);
            // No controller or no active connection ends the task before the request is made.
            if (theta == null || !ThetaController.isConnectTheta()) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
            theta.setFullParamMySetting(mode.getMode(), options);
        } catch (ThetaException e) {
            // Missing-parameter and invalid-session statuses keep their own codes; every other
            // camera status is reported as FAIL_INVALID_PARAMETER, and I/O errors as a disconnect.
            if (e.getStatus() == ThetaException.STATUS_MISSING_PARAMETER) {
                return ThetaCommandResult.FAIL_MISSING_PARAMETER;
            } else if (e.getStatus() == ThetaException.STATUS_INVALID_SESSION_ID) {
                return ThetaCommandResult.FAIL_INVALID_SESSION_ID;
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
        if (simpleProgressDialog != null) {
            simpleProgressDialog.dismissAllowingStateLoss();
        }
        if (ThetaCommandResult.SUCCESS.equals(result)) {
            callBack.onComplete();
        } else {
            callBack.onError(result);
        }
    }

    public interface CallBack {
        public void onComplete();

        public void onError(ThetaCommandResult result);
    }
}

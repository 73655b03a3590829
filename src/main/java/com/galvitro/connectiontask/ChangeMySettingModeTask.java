/*
 * Switches the connected camera into its "my setting" function and then reads the stored options
 * for one mode in the background. A progress dialog is shown as soon as the task is built and is
 * dismissed in onPostExecute. onPostExecute then reports either the fetched Options or a
 * ThetaCommandResult describing the failure.
 */
package com.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.camera.settingvalue.AppFunction;
import com.galvitro.camera.settingvalue.AppMySettingMode;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.view.dialog.SimpleProgressDialog;

public class ChangeMySettingModeTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    private ThetaController theta = null;

    private Context applicationContext;
    private SimpleProgressDialog simpleProgressDialog = null;
    private AppMySettingMode mode;
    /**
     * Written in doInBackground and read in onPostExecute; it stays null unless both camera calls
     * succeed.
     */
    private Options options;
    private CallBack callBack;

    public interface CallBack {
        void onComplete(Options options);

        void onError(ThetaCommandResult result);
    }

    /**
     * The dialog appears at construction, before execute() runs, so a task that is built but never
     * executed leaves it on screen.
     */
    public ChangeMySettingModeTask(Context applicationContext, FragmentManager fragmentManager
            , AppMySettingMode mode, CallBack callback) {
        this.applicationContext = applicationContext;
        this.mode = mode;
        this.callBack = callback;
        this.simpleProgressDialog = new SimpleProgressDialog();
        this.simpleProgressDialog.showAllowingStateLoss(fragmentManager);
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... params) {
        try {
            this.theta = ThetaController.getInstance(this.applicationContext);

            if (this.theta != null && ThetaController.isConnectTheta()) {
                // The function option is set first, so the read below runs with the camera already
                // switched to MY_SETTING. If the first call throws, the read is skipped.
                this.theta.setOptions(new Options().setFunction(AppFunction.MY_SETTING.getValue()));
                options = theta.getMySetting(mode.getMode());
            } else {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }

        } catch (ThetaException e) {
            // Missing-parameter and invalid-session statuses get their own results. Every other
            // ThetaException status is reported as an invalid parameter.
            if (e.getStatus() == ThetaException.STATUS_MISSING_PARAMETER) {
                return ThetaCommandResult.FAIL_MISSING_PARAMETER;
            }

            if (e.getStatus() == ThetaException.STATUS_INVALID_SESSION_ID) {
                return ThetaCommandResult.FAIL_INVALID_SESSION_ID;
            }

            return ThetaCommandResult.FAIL_INVALID_PARAMETER;

        } catch (ThetaIOException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }
        return ThetaCommandResult.SUCCESS;
    }

    @Override
    protected void onPostExecute(ThetaCommandResult result) {

        // The dialog is dismissed before either callback runs, so a callback that opens its own
        // dialog is not covered by the progress one.
        if (simpleProgressDialog != null) {
            simpleProgressDialog.dismissAllowingStateLoss();
        }

        if (ThetaCommandResult.SUCCESS.equals(result)) {
            callBack.onComplete(options);

        } else {
            callBack.onError(result);
        }

    }
}

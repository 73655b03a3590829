/*
 * Asks the camera for the MySetting of one mode and reports whether one is registered and whether
 * it has changed. doInBackground checks the connection, calls getMySetting, then
 * getMySettingState, and maps Theta exceptions to ThetaCommandResult values. onPostExecute
 * dismisses the optional progress dialog and calls CallBack.
 */
package cn.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import cn.galvitro.camera.settingvalue.AppMySettingMode;
import cn.galvitro.view.dialog.SimpleProgressDialog;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;

public class GetMySettingStatusTask extends AsyncTask<Void, Void, ThetaCommandResult> {
    private Context applicationContext;
    private CallBack callBack;
    private ThetaController theta = null;
    private SimpleProgressDialog simpleProgressDialog = null;
    /**
     * Set to true only when getMySetting returns without throwing; a failing call leaves it false
     * and the task ends in onError.
     */
    private boolean isRegistered = false;
    private boolean isChanged = false;
    private AppMySettingMode mode;

    /**
     * Shows a progress dialog at construction, and onPostExecute dismisses it.
     */
    public GetMySettingStatusTask(Context applicationContext, FragmentManager fragmentManager, AppMySettingMode mode, CallBack callback){
        this.applicationContext = applicationContext;
        this.mode = mode;
        this.callBack = callback;

        simpleProgressDialog = new SimpleProgressDialog();
        simpleProgressDialog.showAllowingStateLoss(fragmentManager);
    }

    /**
     * Variant without a dialog; simpleProgressDialog stays null, which onPostExecute checks for.
     */
    public GetMySettingStatusTask(Context applicationContext, AppMySettingMode mode, CallBack callback){
        this.applicationContext = applicationContext;
        this.mode = mode;
        this.callBack = callback;
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... params) {
        try {
            theta = ThetaController.getInstance(applicationContext);
            // A null instance or a missing camera connection ends the task before any command is
            // sent.
            if (null == theta || !ThetaController.isConnectTheta()) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
            theta.getMySetting(mode.getMode());
            isRegistered = true;
            // Read only after getMySetting has succeeded, so isChanged has a value only when
            // isRegistered is true.
            isChanged = theta.getMySettingState();
        } catch (ThetaException e) {
            // Missing parameter and invalid session ID get their own results; every other status
            // is reported as FAIL_INVALID_PARAMETER.
            if (e.getStatus() == ThetaException.STATUS_MISSING_PARAMETER) {
                return ThetaCommandResult.FAIL_MISSING_PARAMETER;
            } else if (e.getStatus() == ThetaException.STATUS_INVALID_SESSION_ID) {
                return ThetaCommandResult.FAIL_INVALID_SESSION_ID;
            }
            return ThetaCommandResult.FAIL_INVALID_PARAMETER;
        } catch (ThetaIOException e) {
            // An I/O failure while talking to the camera is treated as a lost connection.
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }
        return ThetaCommandResult.SUCCESS;
    }

    @Override
    protected void onPostExecute(ThetaCommandResult result) {
        if (null != simpleProgressDialog) {
            simpleProgressDialog.dismissAllowingStateLoss();
        }
        if (ThetaCommandResult.SUCCESS.equals(result)) {
            callBack.onComplete(isRegistered, isChanged);
        } else {
            callBack.onError(result);
        }
    }

    public interface CallBack {
        void onComplete(boolean isRegistered, boolean isChanged);
        void onError(ThetaCommandResult commandResult);
    }
}

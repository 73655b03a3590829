/*
 * Reads the camera's MySetting options for one mode and hands them to CallBack. doInBackground
 * checks the connection and stores the Options returned by getMySetting. onPostExecute dismisses
 * the optional progress dialog and calls onComplete with those options or onError with the failure
 * code.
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
import com.galvitro.thetalibrary.http.entity.Options;

public class GetMySettingTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    private Context applicationContext;

    private CallBack callBack;

    /**
     * Filled only when getMySetting returns; it stays null on every error path.
     */
    private Options options;

    private ThetaController theta = null;

    private SimpleProgressDialog simpleProgressDialog = null;

    private AppMySettingMode mode;

    /**
     * Shows a progress dialog at once; the constructor without a FragmentManager shows none and
     * leaves simpleProgressDialog null.
     */
    public GetMySettingTask(Context applicationContext, FragmentManager fragmentManager, AppMySettingMode mode, CallBack callback){
        this.applicationContext = applicationContext;
        this.mode = mode;
        this.callBack = callback;

        simpleProgressDialog = new SimpleProgressDialog();
        simpleProgressDialog.showAllowingStateLoss(fragmentManager);
    }

    public GetMySettingTask(Context applicationContext, AppMySettingMode mode, CallBack callback){
        this.applicationContext = applicationContext;
        this.mode = mode;
        this.callBack = callback;
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... params) {
        try {
            theta = ThetaController.getInstance(applicationContext);
            // A null controller or a lost connection returns FAIL_CAMERA_DISCONNECTED without
            // calling the camera.
            if (null == theta || !ThetaController.isConnectTheta()) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }

            options = theta.getMySetting(mode.getMode());

        } catch (ThetaException e) {
            // Missing parameter and invalid session ID are kept apart, any other ThetaException
            // becomes FAIL_INVALID_PARAMETER, and an I/O failure means the camera is disconnected.
            if (e.getStatus() == ThetaException.STATUS_MISSING_PARAMETER) {
                return ThetaCommandResult.FAIL_MISSING_PARAMETER;
            } else if (e.getStatus() == ThetaException.STATUS_INVALID_SESSION_ID) {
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
        // The dialog is closed before the callback runs, on success and on failure alike.
        if (null != simpleProgressDialog) {
            simpleProgressDialog.dismissAllowingStateLoss();
        }
        if (ThetaCommandResult.SUCCESS.equals(result)) {
            callBack.onComplete(options);
        } else {
            callBack.onError(result);
        }
    }

    public interface CallBack {
        void onComplete(Options options);
        void onError(ThetaCommandResult commandResult);
    }
}

/*
 * Deletes the camera's stored "my setting" for one mode, then switches the camera's function
 * option back to NORMAL. The constructor shows a progress dialog at once, so the task is meant to
 * be executed right after it is built. onPostExecute dismisses that dialog before calling
 * CallBack. Camera status codes are translated into ThetaCommandResult values, and
 * ThetaIOException is treated as a lost connection.
 */
package cn.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import cn.galvitro.camera.settingvalue.AppFunction;
import cn.galvitro.camera.settingvalue.AppMySettingMode;
import cn.galvitro.view.dialog.SimpleProgressDialog;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.Options;

public class DeleteMySettingTask extends AsyncTask<Void, Void, ThetaCommandResult> {
    private ThetaController theta = null;
    private SimpleProgressDialog simpleProgressDialog = null;
    private Context applicationContext;
    private AppMySettingMode mode;
    private CallBack callBack;

    public interface CallBack {
        void onComplete();

        void onError(ThetaCommandResult error);
    }

    public DeleteMySettingTask(Context con, FragmentManager fm, AppMySettingMode mode,
                               CallBack callback) {
        this.applicationContext = con;
        this.mode = mode;
        this.callBack = callback;
        // The dialog is created and shown here on the caller's thread, not in onPreExecute, so it
        // appears even before execute is called.
        simpleProgressDialog = new SimpleProgressDialog();
        simpleProgressDialog.showAllowingStateLoss(fm);
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... params) {

        try {
            theta = ThetaController.getInstance(applicationContext);
            if (theta == null || !ThetaController.isConnectTheta()) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
            theta.deleteMySetting(this.mode.getMode());
            // The reset runs only after the delete succeeds; if setOptions throws, the setting is
            // already gone yet the callback receives an error.
            theta.setOptions(new Options().setFunction(AppFunction.NORMAL.getValue()));
            return ThetaCommandResult.SUCCESS;

        } catch (ThetaException e) {
            // 1004: missing parameter, 1012: invalid session id
            if (e.getStatus() == ThetaException.STATUS_MISSING_PARAMETER) {
                return ThetaCommandResult.FAIL_MISSING_PARAMETER;
            } else if (e.getStatus() == ThetaException.STATUS_INVALID_SESSION_ID) {
                return ThetaCommandResult.FAIL_INVALID_SESSION_ID;
            } else {
                // Every status other than the two named ones falls into FAIL_INVALID_PARAMETER.
                return ThetaCommandResult.FAIL_INVALID_PARAMETER;
            }
        } catch (ThetaIOException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }
    }

    @Override
    protected void onPostExecute(ThetaCommandResult result) {

        // The dialog is dismissed on both outcomes before the callback runs.
        if (simpleProgressDialog != null)
            simpleProgressDialog.dismissAllowingStateLoss();

        if (ThetaCommandResult.SUCCESS.equals(result)) {
            callBack.onComplete();
        } else {
            callBack.onError(result);
        }
    }
}

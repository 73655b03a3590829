/*
 * Reads the camera's stored settings for one my-setting mode on a background thread while a
 * progress dialog covers the screen. The constructor shows the dialog at once, so the task should
 * be executed right after it is built. doInBackground switches the camera function and fetches the
 * options into a field. onPostExecute then dismisses the dialog on the main thread and hands the
 * CallBack either those options or the failure code.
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

public class ChangeMySettingModeTask extends AsyncTask<Void, Void, ThetaCommandResult> {
    private ThetaController theta = null;
    private Context applicationContext;
    private SimpleProgressDialog simpleProgressDialog = null;
    private CallBack callBack;
    private AppMySettingMode mode;
    /**
     * Set only on the success path of doInBackground and read by onPostExecute; it is never
     * assigned when a failure code is returned.
     */
    private Options options;

    public ChangeMySettingModeTask(Context applicationContext, FragmentManager fragmentManager,
        AppMySettingMode mode, CallBack callBack) {
        this.applicationContext = applicationContext;
        this.mode = mode;
        this.callBack = callBack;
        simpleProgressDialog = new SimpleProgressDialog();
        simpleProgressDialog.showAllowingStateLoss(fragmentManager);
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... params) {
        try {
            theta = ThetaController.getInstance(applicationContext);
            // A missing controller or no camera connection is reported as a disconnect without
            // sending any request.
            if (theta != null && ThetaController.isConnectTheta()) {
                // Switch the camera to the my-setting function before reading the setting
                theta.setOptions(new Options().setFunction(AppFunction.MY_SETTING.getValue()));
                options = theta.getMySetting(mode.getMode());
                return ThetaCommandResult.SUCCESS;
            }
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        } catch (ThetaException e) {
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
    }

    @Override
    protected void onPostExecute(ThetaCommandResult result) {
        if (simpleProgressDialog != null) {
            simpleProgressDialog.dismissAllowingStateLoss();
        }

        if (ThetaCommandResult.SUCCESS.equals(result)) {
            // The options passed here are the ones getMySetting stored just before SUCCESS was
            // returned.
            callBack.onComplete(options);
        } else {
            callBack.onError(result);
        }
    }

    public interface CallBack {
        void onComplete(Options options);

        void onError(ThetaCommandResult result);
    }
}

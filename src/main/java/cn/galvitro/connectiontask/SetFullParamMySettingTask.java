/*
 * Stores a complete Options set on the camera as the my-setting for one AppMySettingMode, under a
 * progress dialog shown from construction. doInBackground passes mode.getMode() and the options to
 * setFullParamMySetting in a single call and reports only success or a mapped failure. Success and
 * failure reach CallBack from onPostExecute on the main thread.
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

public class SetFullParamMySettingTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    private Context applicationContext;

    private SimpleProgressDialog simpleProgressDialog = null;
    private ThetaController theta = null;
    private AppMySettingMode mode;
    private Options options;
    private CallBack callBack;

    public SetFullParamMySettingTask(Context context, FragmentManager fragmentManager, AppMySettingMode mode,
                                     Options options, CallBack callBack) {
        this.applicationContext = context;
        this.mode = mode;
        this.options = options;
        this.callBack = callBack;

        simpleProgressDialog = new SimpleProgressDialog();
        simpleProgressDialog.showAllowingStateLoss(fragmentManager);
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... voids) {

        try {
            theta = ThetaController.getInstance(applicationContext);
            // Any connection that passes isConnectTheta is accepted; Wi-Fi is not required
            // specifically.
            if (theta == null || !ThetaController.isConnectTheta()) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            } else {
                // mode must not be null, because getMode is called on it without a check.
                theta.setFullParamMySetting(mode.getMode(), options);
                return ThetaCommandResult.SUCCESS;
            }
        } catch (ThetaException e) {
            // getInstance is inside this try, so its ThetaException is also mapped here. Missing
            // parameter and invalid session id keep their own results; any other status becomes
            // FAIL_INVALID_PARAMETER.
            if (ThetaException.STATUS_MISSING_PARAMETER == e.getStatus()) {
                return ThetaCommandResult.FAIL_MISSING_PARAMETER;
            }else if(ThetaException.STATUS_INVALID_SESSION_ID == e.getStatus()){
                return ThetaCommandResult.FAIL_INVALID_SESSION_ID;
            }else {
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

        // callBack is used without a null check, so the caller must always supply one.
        if (ThetaCommandResult.SUCCESS.equals(result)) {
            callBack.onComplete();
        } else {
            callBack.onError(result);
        }
    }

    public interface CallBack {

        void onComplete();

        void onError(ThetaCommandResult error);
    }
}

/*
 * Reads the requested camera options and returns them to CallBackTask, converting raw auto-bracket
 * data on the way. doInBackground checks the connection, calls getOptions with the given
 * OptionNames, rebuilds the auto-bracket setting from its byte list, and maps failures to
 * ThetaCommandResult. onPostExecute dismisses the optional dialog and calls onComplete or onError.
 */
package cn.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import cn.galvitro.camera.settingvalue.AppAutoBracket;
import cn.galvitro.entity.CameraFirmVersion;
import cn.galvitro.view.dialog.SimpleProgressDialog;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;

import java.util.List;

import timber.log.Timber;

public class GetOptionsAsyncTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    private Context applicationContext;

    private CallBackTask callbacktask;

    /**
     * Result of getOptions, possibly with its auto-bracket value replaced; passed to onComplete on
     * success.
     */
    private Options options;

    private OptionNames optionNames;

    private ThetaController theta = null;

    private SimpleProgressDialog simpleProgressDialog = null;

    /**
     * Shows a progress dialog at once; the other constructor shows none and leaves
     * simpleProgressDialog null.
     */
    public GetOptionsAsyncTask(Context applicationContext, FragmentManager fragmentManager, OptionNames optionNames, CallBackTask callbacktask){
        this.applicationContext = applicationContext;
        this.optionNames = optionNames;
        this.callbacktask = callbacktask;

        simpleProgressDialog = new SimpleProgressDialog();
        simpleProgressDialog.showAllowingStateLoss(fragmentManager);
    }

    public GetOptionsAsyncTask(Context applicationContext, OptionNames optionNames, CallBackTask callbacktask){
        this.applicationContext = applicationContext;
        this.optionNames = optionNames;
        this.callbacktask = callbacktask;
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... params) {
        try {
            theta = ThetaController.getInstance(applicationContext);
            if (null == theta || !ThetaController.isConnectTheta()) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }

            options = theta.getOptions(optionNames);
            // A null Options result is treated the same as a lost connection.
            if (null == options) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }

            List<Byte> data = options.getAutoBracketDataArray();
            // Only non-empty bracket data is converted; with no data the options are returned as
            // the camera sent them.
            if (null != data && !data.isEmpty()) {
                // The AppAutoBracket is built from the bytes and a CameraFirmVersion taken from
                // getInfo, so this makes a further camera call whose failures land in the same
                // catch blocks.
                AppAutoBracket appAutoBracket = new AppAutoBracket(new CameraFirmVersion(theta.getInfo()), data);
                options.setAutoBracket(appAutoBracket.getAutoBracket());
            }
        } catch (ThetaException e) {
            Timber.e(e,"GetOptionsAsyncTask:doInBackground:ThetaException:");
            // Missing parameter and invalid session ID map to their own results; every other
            // status becomes FAIL_INVALID_PARAMETER.
            if (ThetaException.STATUS_MISSING_PARAMETER == e.getStatus()) {
                return ThetaCommandResult.FAIL_MISSING_PARAMETER;
            } else if (ThetaException.STATUS_INVALID_SESSION_ID == e.getStatus()) {
                return ThetaCommandResult.FAIL_INVALID_SESSION_ID;
            }
            return ThetaCommandResult.FAIL_INVALID_PARAMETER;
        } catch (ThetaIOException e) {
            // I/O failures are logged and reported as a disconnected camera.
            Timber.e(e,"GetOptionsAsyncTask:doInBackground:ThetaIOException:");
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }

        return ThetaCommandResult.SUCCESS;
    }

    @Override
    protected void onPostExecute(ThetaCommandResult result) {
        // The dialog is dismissed before either callback runs.
        if (null != simpleProgressDialog) {
            simpleProgressDialog.dismissAllowingStateLoss();
        }
        if (ThetaCommandResult.SUCCESS.equals(result)) {
            callbacktask.onComplete(options);
        } else {
            callbacktask.onError(result);
        }
    }

    public interface CallBackTask {
        void onComplete(Options options);
        void onError(ThetaCommandResult commandResult);
    }
}

/*
 * Reads the requested camera options on a background thread and returns them through CallBackTask
 * on the UI thread. After getOptions, any raw auto-bracket bytes are converted through
 * AppAutoBracket, using the camera's firmware version, and the result is stored back on the same
 * Options. Camera exceptions are logged and mapped to ThetaCommandResult values. A progress dialog
 * shown by the FragmentManager constructor is dismissed once a result arrives.
 */
package com.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.camera.settingvalue.AppAutoBracket;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.view.dialog.SimpleProgressDialog;

import java.util.List;

import timber.log.Timber;

public class GetOptionsAsyncTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    public interface CallBackTask {
        void onComplete(final Options options);

        void onError(final ThetaCommandResult error);
    }

    private CallBackTask callbacktask;
    private Context applicationContext;
    private ThetaController theta = null;
    private SimpleProgressDialog simpleProgressDialog = null;

    private OptionNames optionNames;

    private Options options;

    public GetOptionsAsyncTask(Context context, FragmentManager fm, OptionNames optionNames, CallBackTask callbacktask) {
        this.applicationContext = context;

        this.optionNames = optionNames;
        this.callbacktask = callbacktask;

        simpleProgressDialog = new SimpleProgressDialog();
        simpleProgressDialog.showAllowingStateLoss(fm);
    }

    /**
     * With this constructor no dialog exists, so onPostExecute's null check skips the dismiss.
     */
    public GetOptionsAsyncTask(Context context, OptionNames optionNames, CallBackTask callbacktask) {
        this.applicationContext = context;

        this.optionNames = optionNames;
        this.callbacktask = callbacktask;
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

            options = theta.getOptions(optionNames);
            // A null reply is treated like a lost connection, so onComplete never receives null
            // options.
            if (options == null) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }

            final List<Byte> autoBracketDateArray = options.getAutoBracketDataArray();
            // Conversion is skipped when the camera sent no auto-bracket bytes or an empty list,
            // which leaves the options as received.
            if(autoBracketDateArray != null && !autoBracketDateArray.isEmpty()) {
                // Fetches the camera info to build the firmware version passed to AppAutoBracket
                // along with the bytes. A failure of that call lands in the catch blocks below.
                final AppAutoBracket appAutoBracket = new AppAutoBracket(new CameraFirmVersion(theta.getInfo()), autoBracketDateArray);
                options.setAutoBracket(appAutoBracket.getAutoBracket());
            }
            return ThetaCommandResult.SUCCESS;
        } catch (ThetaException thetaException) {
            Timber.e(thetaException,"GetOptionsAsyncTask:doInBackground:ThetaException:");
            // Missing-parameter and invalid-session statuses keep their own results; every other
            // camera status becomes FAIL_INVALID_PARAMETER.
            if (thetaException.getStatus() == ThetaException.STATUS_MISSING_PARAMETER) {
                return ThetaCommandResult.FAIL_MISSING_PARAMETER;
            } else if (thetaException.getStatus() == ThetaException.STATUS_INVALID_SESSION_ID) {
                return ThetaCommandResult.FAIL_INVALID_SESSION_ID;
            }
            return ThetaCommandResult.FAIL_INVALID_PARAMETER;
        } catch (ThetaIOException i) {
            Timber.e(i,"GetOptionsAsyncTask:doInBackground:ThetaIOException:");
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }
    }

    @Override
    protected void onPostExecute(final ThetaCommandResult result) {
        if (simpleProgressDialog != null) {
            simpleProgressDialog.dismissAllowingStateLoss();
        }
        // The dialog is dismissed before either callback, so the callback runs with the progress
        // indicator already gone.
        if (ThetaCommandResult.SUCCESS.equals(result)) {
            callbacktask.onComplete(options);
        } else {
            callbacktask.onError(result);
        }
    }
}

/*
 * Sends an AccessPoint configuration to the camera on a background thread and reports the result
 * through CallBackTask. This task shows no progress dialog. It accepts any connection that passes
 * isConnectTheta rather than requiring Wi-Fi. On success the AccessPoint is not passed back to the
 * caller.
 */
package cn.galvitro.connectiontask;

import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.AccessPoint;

public class SetAccessPointAsyncTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    private Context applicationContext;

    private ThetaController theta = null;

    private CallBackTask callbacktask;
    private AccessPoint accessPoint;

    public SetAccessPointAsyncTask(Context context, AccessPoint accessPoint, CallBackTask callbacktask) {
        this.applicationContext = context;
        this.accessPoint = accessPoint;
        this.callbacktask = callbacktask;
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... voids) {

        // getInstance shares this try with setAccessPoint, so a ThetaException from getInstance is
        // also classified by the status mapping below.
        try {
            theta = ThetaController.getInstance(applicationContext);
            if (theta == null || !ThetaController.isConnectTheta()) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            } else {
                theta.setAccessPoint(accessPoint);
                return ThetaCommandResult.SUCCESS;
            }
        } catch (ThetaException e) {
            // Disabled command maps to FAIL_MODE_MISMATCH and missing parameter maps to
            // FAIL_MISSING_PARAMETER. Every other status becomes FAIL_INVALID_PARAMETER, including
            // failures that are not about parameters.
            if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus()) {
                return ThetaCommandResult.FAIL_MODE_MISMATCH;
            } else if (ThetaException.STATUS_MISSING_PARAMETER == e.getStatus()) {
                return ThetaCommandResult.FAIL_MISSING_PARAMETER;
            } else {
                return ThetaCommandResult.FAIL_INVALID_PARAMETER;
            }
        } catch (ThetaIOException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }
    }


    @Override
    protected void onPostExecute(ThetaCommandResult result) {
        // Every path in doInBackground returns a constant, so result is never null here.
        // callbacktask is called without a null check, so it must be supplied.
        if (ThetaCommandResult.SUCCESS.equals(result)) {
            callbacktask.onComplete();
        } else {
            callbacktask.onError(result);
        }
    }

    public interface CallBackTask {

        void onComplete();

        void onError(ThetaCommandResult error);
    }
}

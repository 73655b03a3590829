/*
 * Deletes one saved access point from the camera by SSID in the background and reports back
 * through CallBackTask on the main thread. After the camera accepts the deletion, the stored
 * digest-auth data held by ClModeAuthManager is cleared as well; if the camera call throws, that
 * stored data stays. Camera errors map to ThetaCommandResult values, and only SUCCESS reaches
 * onComplete.
 */
package cn.galvitro.connectiontask;

import android.content.Context;
import android.os.AsyncTask;

import cn.galvitro.util.ClModeAuthManager;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;

public class DeleteAccessPointAsyncTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    private ThetaController theta = null;
    private String ssid = null;
    private Context applicationContext;
    private CallBackTask callbacktask;

    public interface CallBackTask {
        void onComplete();

        void onError(ThetaCommandResult error);
    }

    public DeleteAccessPointAsyncTask(Context con, String ssid, CallBackTask callbacktask) {
        applicationContext = con;
        this.ssid = ssid;
        this.callbacktask = callbacktask;
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... params) {

        try {
            theta = ThetaController.getInstance(applicationContext);
            if (theta == null || !ThetaController.isConnectTheta()) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
            theta.deleteAccessPoint(ssid);
            // Runs only after deleteAccessPoint returns, so a failed delete leaves the saved
            // password and authenticate header in place.
            ClModeAuthManager clModeAuthManager = new ClModeAuthManager(applicationContext);
            clModeAuthManager.deleteDigestAuthPass();
            clModeAuthManager.deleteAuthenticateHeader();
            return ThetaCommandResult.SUCCESS;

        } catch (ThetaException e) {
            // 1004: missing parameter
            if (e.getStatus() == ThetaException.STATUS_MISSING_PARAMETER) {
                return ThetaCommandResult.FAIL_MISSING_PARAMETER;
            } else {
                return ThetaCommandResult.FAIL_INVALID_PARAMETER;
            }
        } catch (ThetaIOException e) {
            // I/O failures are reported as a lost camera connection rather than a parameter
            // problem.
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }
    }

    @Override
    protected void onPostExecute(ThetaCommandResult result) {
        if (ThetaCommandResult.SUCCESS.equals(result)) {
            callbacktask.onComplete();
        } else {
            callbacktask.onError(result);
        }
    }
}

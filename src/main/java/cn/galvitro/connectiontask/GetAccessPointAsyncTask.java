/*
 * Reads the list of access points saved on the camera in the background and hands it to
 * CallBackTask on the main thread. The list passed to the constructor is kept only until
 * doInBackground replaces it with the camera's answer, so onComplete receives the fresh list. On
 * failure onError gets FAIL_CAMERA_DISCONNECTED and the list is not passed on.
 */
package cn.galvitro.connectiontask;

import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.AccessPoint;
import com.galvitro.thetalibrary.http.entity.ListAccessPointResponseBody;

public class GetAccessPointAsyncTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    private ThetaController theta = null;
    private ListAccessPointResponseBody lacrb = null;
    private AccessPoint accessPoint;
    private Context applicationContext;
    private CallBackTask callbacktask;

    public interface CallBackTask {
        void onComplete(ListAccessPointResponseBody listAccessPointResponseBody);

        void onError(ThetaCommandResult error);
    }

    public GetAccessPointAsyncTask(Context con, ListAccessPointResponseBody lacrb, CallBackTask callbacktask) {
        applicationContext = con;
        this.lacrb = lacrb;
        this.callbacktask = callbacktask;
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... params) {
        try {
            theta = ThetaController.getInstance(applicationContext);
            if (theta == null || !ThetaController.isConnectTheta()) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
            lacrb = theta.listAccessPoints();
            return ThetaCommandResult.SUCCESS;

        } catch (ThetaException | ThetaIOException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }
    }

    @Override
    protected void onPostExecute(ThetaCommandResult result) {
        if (ThetaCommandResult.SUCCESS.equals(result)) {
            callbacktask.onComplete(lacrb);
        } else {
            callbacktask.onError(result);
        }
    }
}

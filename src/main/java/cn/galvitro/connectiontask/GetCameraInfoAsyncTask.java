/*
 * Fetches the camera's info record in the background, wraps it in CameraFirmVersion and passes it
 * to CallBackTask. A null result stands for every failure: no Wi-Fi link to the camera, or a
 * camera or I/O exception. The progress dialog opened by the constructor is dismissed after the
 * callback runs, on both outcomes.
 */
package cn.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import cn.galvitro.entity.CameraFirmVersion;
import cn.galvitro.view.dialog.SimpleProgressDialog;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;

public class GetCameraInfoAsyncTask extends AsyncTask<Void, Void, CameraFirmVersion> {
    private ThetaController theta = null;
    /**
     * Also set as a side effect in doInBackground; onPostExecute uses its parameter, not this
     * field.
     */
    private CameraFirmVersion cameraFirmVersion = null;
    private SimpleProgressDialog progress;
    private Context applicationContext;
    private CallBackTask callbacktask;

    public interface CallBackTask {
        void onComplete(CameraFirmVersion cameraFirmVersion);

        void onError();
    }

    public GetCameraInfoAsyncTask(Context con, FragmentManager fm, CallBackTask callbacktask) {
        applicationContext = con;
        this.callbacktask = callbacktask;
        progress = new SimpleProgressDialog();
        progress.showAllowingStateLoss(fm);
    }

    @Override
    protected CameraFirmVersion doInBackground(Void... params) {

        // Only Wi-Fi is checked, so getInfo is not attempted when the camera is reachable over
        // Bluetooth alone.
        if (!ThetaController.isConnectedWiFi()) {
            return null;
        }

        try {
            theta = ThetaController.getInstance(applicationContext);
            cameraFirmVersion = new CameraFirmVersion(theta.getInfo());
            return cameraFirmVersion;
        } catch (ThetaException | ThetaIOException e1) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(CameraFirmVersion cameraFirmVersion) {
        if (cameraFirmVersion != null) {
            callbacktask.onComplete(cameraFirmVersion);
        } else {
            callbacktask.onError();
        }
        progress.dismissAllowingStateLoss();
    }

}

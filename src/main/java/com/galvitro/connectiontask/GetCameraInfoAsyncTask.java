/*
 * Reads the connected camera's info on a background thread and reports it, wrapped in a
 * CameraFirmVersion, through CallBackTask. A progress dialog is shown from the constructor and
 * dismissed in onPostExecute after the callback runs.
 */
package com.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.view.dialog.SimpleProgressDialog;

public class GetCameraInfoAsyncTask extends AsyncTask<Void, Void, CameraFirmVersion> {

    private SimpleProgressDialog progress;

    private ThetaController theta;
    private Context applicationContext;
    private CameraFirmVersion cameraFirmVersion;
    private CallBackTask callbacktask;

    public GetCameraInfoAsyncTask(
        Context applicationContext,
        FragmentManager fragmentManager,
        CallBackTask callbacktask) {
        theta = null;
        cameraFirmVersion = null;

        this.applicationContext = applicationContext;
        this.callbacktask = callbacktask;

        progress = new SimpleProgressDialog();
        progress.showAllowingStateLoss(fragmentManager);
    }

    @Override
    protected CameraFirmVersion doInBackground(Void... params) {

        // Without a Wi-Fi connection to the camera, or when getInfo throws, the task yields null,
        // and onPostExecute turns any null into onError.
        if (!ThetaController.isConnectedWiFi()) {
            return null;
        }

        try {
            theta = ThetaController.getInstance(applicationContext);
            return new CameraFirmVersion(theta.getInfo());

        } catch (ThetaException | ThetaIOException  e) {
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



    /**
     * One of these methods is called per completed run, on the UI thread, before the progress
     * dialog is dismissed.
     */
    public interface CallBackTask {
        void onComplete(CameraFirmVersion cameraFirmVersion);

        void onError();
    }
}

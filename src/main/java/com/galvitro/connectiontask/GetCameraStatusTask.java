/*
 * Collects the camera's installed plugins and its current state in the background and delivers
 * both through GetCameraStatusCallback. doInBackground picks the plugin source from the firmware
 * capabilities, then reads the state. Any camera exception turns the run into
 * FAIL_CAMERA_DISCONNECTED. onPostExecute dismisses the progress dialog shown by the constructor
 * before calling the callback.
 */
package com.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.Applications;
import com.galvitro.thetalibrary.http.entity.Plugins;
import com.galvitro.thetalibrary.http.entity.State;
import com.galvitro.view.dialog.SimpleProgressDialog;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class GetCameraStatusTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    /**
     * Display name that replaces the camera-reported USB_STORAGE_STRING in the plugin list handed
     * to the callback.
     */
    public static final String USB_DATA_TRANSFER_STRING = "USB Data Transfer";
    public static final String USB_STORAGE_STRING = "USB Storage";

    private Context applicationContext;

    private ThetaController theta = null;
    private ArrayList<Plugins> pluginsList;
    private SimpleProgressDialog simpleProgressDialog = null;
    private GetCameraStatusCallback callback;
    private State state = null;
    private CameraFirmVersion cameraFirmVersion;

    public GetCameraStatusTask(Context applicationContext,
                               FragmentManager fragmentManager,
                               GetCameraStatusCallback getCameraStatusCallback) {
        this.applicationContext = applicationContext;
        this.callback = getCameraStatusCallback;

        simpleProgressDialog = new SimpleProgressDialog();
        simpleProgressDialog.showAllowingStateLoss(fragmentManager);
    }


    @Override
    protected ThetaCommandResult doInBackground(Void... params) {
        try {
            theta = ThetaController.getInstance(applicationContext);
            // Reads the static ThetaController.info rather than querying the camera, so the
            // capability check uses whatever info that field holds.
            cameraFirmVersion = new CameraFirmVersion(ThetaController.info);
            // Firmware that can use plugins lists them directly; other firmware falls back to
            // getApplications, which converts extended applications into Plugins.
            if (cameraFirmVersion.canUsePlugin()) {
                List<Plugins> list = theta.listPlugins();
                pluginsList = new ArrayList<>();
                for (Plugins plugins : list) {
                    // A plugin named USB_STORAGE_STRING is renamed in place, so "USB Storage"
                    // becomes "USB Data Transfer"; all other names pass through unchanged.
                    if (plugins.getPluginName().equals(USB_STORAGE_STRING)) {
                        plugins.setPluginName(USB_DATA_TRANSFER_STRING);
                    }
                    pluginsList.add(plugins);
                }
            } else {
                getApplications(theta);
            }
            // State is read after the plugin list, so a failure here still discards the list: the
            // callback gets onError, not partial data.
            state = theta.getState().getState();

        } catch (ThetaException | ThetaIOException e) {
            Timber.e(e, "An error occurred while getting camera status");
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }
        return ThetaCommandResult.SUCCESS;
    }

    @Override
    protected void onPostExecute(ThetaCommandResult result) {
        if (simpleProgressDialog != null) {
            simpleProgressDialog.dismissAllowingStateLoss();
        }
        if (result == ThetaCommandResult.SUCCESS) {
            callback.onComplete(pluginsList, state);
        } else {
            callback.onError(result);
        }
    }

    /**
     * Builds pluginsList from listApplications and keeps only entries whose isExtended() is true;
     * when none match, the list is empty but not null.
     */
    private void getApplications(ThetaController theta)
            throws ThetaException, ThetaIOException {
        List<Applications> list = theta.listApplications();
        pluginsList = new ArrayList<>();
        for (Applications app : list) {
            if (app.isExtended()) {
                pluginsList.add(new Plugins(app));
            }
        }
    }

    public interface GetCameraStatusCallback {
        void onComplete(ArrayList<Plugins> pluginsList, State state);

        void onError(ThetaCommandResult result);
    }
}

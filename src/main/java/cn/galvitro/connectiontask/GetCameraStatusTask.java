/*
 * Collects the camera's plugin list and current state for display, using a progress dialog opened
 * in the constructor and closed in onPostExecute. Cameras whose firmware supports plugins are
 * asked for plugins directly; others are asked for applications, of which only extended ones are
 * kept and wrapped as Plugins. The list and the state are both filled on the worker thread and
 * read in onPostExecute. Any camera or I/O failure reports FAIL_CAMERA_DISCONNECTED.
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
import com.galvitro.thetalibrary.http.entity.Applications;
import com.galvitro.thetalibrary.http.entity.Plugins;
import com.galvitro.thetalibrary.http.entity.State;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class GetCameraStatusTask extends AsyncTask<Void, Void, ThetaCommandResult> {
    /**
     * A plugin reported with exactly this name is shown under USB_DATA_TRANSFER_STRING instead;
     * the match is case-sensitive.
     */
    public static final String USB_STORAGE_STRING        = "USB Storage";
    public static final String USB_DATA_TRANSFER_STRING  = "USB Data Transfer";

    private ThetaController theta = null;
    private State state = null;
    private ArrayList<Plugins> pluginsList;
    private SimpleProgressDialog simpleProgressDialog = null;
    private Context applicationContext;
    private GetCameraStatusCallback callback;
    private CameraFirmVersion cameraFirmVersion;

    public interface GetCameraStatusCallback {
        void onComplete(ArrayList<Plugins> pluginsList, State state);

        void onError(ThetaCommandResult error);
    }

    public GetCameraStatusTask(Context con, FragmentManager fm, GetCameraStatusCallback callback) {
        this.applicationContext = con;
        this.callback = callback;
        simpleProgressDialog = new SimpleProgressDialog();
        simpleProgressDialog.showAllowingStateLoss(fm);
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... params) {

        try {
            theta = ThetaController.getInstance(applicationContext);
            // Built from the static ThetaController.info rather than a new getInfo call, so the
            // plugin decision uses whatever info the controller already holds.
            cameraFirmVersion = new CameraFirmVersion(ThetaController.info);
            if (cameraFirmVersion.canUsePlugin()) {
                List<Plugins> plugins = theta.listPlugins();
                pluginsList = new ArrayList<>();
                for (Plugins plugins1 : plugins) {
                    if (plugins1.getPluginName().equals(USB_STORAGE_STRING)) {
                        plugins1.setPluginName(USB_DATA_TRANSFER_STRING);
                    }
                    // Every plugin is kept, renamed or not, in the order the camera returned.
                    pluginsList.add(plugins1);
                }
            } else {
                getApplications(theta);
            }

            // State is read after the plugin list, so a failure in either branch skips it and no
            // partial result reaches the callback.
            state = theta.getState().getState();

        } catch (ThetaException | ThetaIOException e1) {
            Timber.e(e1,"An error occurred while getting camera status");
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
     * Replaces pluginsList with a new list: three applications of which one is extended yield a
     * one-element list, and none extended yield an empty list rather than null.
     */
    private void getApplications(ThetaController theta) throws ThetaException, ThetaIOException {
        List<Applications> applications = theta.listApplications();
        pluginsList = new ArrayList<>();
        for (Applications applications1 : applications) {
            if (applications1.isExtended()) {
                pluginsList.add(new Plugins(applications1));
            }
        }
    }

}

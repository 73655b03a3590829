/*
 * Collects the camera's plugin state and the list of installed plugins on a background thread and
 * reports them through CallBack on the UI thread. doInBackground reads the camera state first. The
 * list is filled only when the firmware supports plugins and no plugin is running: through
 * listPlugins on firmware that can change plugins, through listApplications otherwise. Plugin
 * orders are read only on multi-plugin firmware. Camera errors are sorted by
 * detectThetaExceptionDetail, which may query the camera again. The dialog shown by the
 * constructor is dismissed in onPostExecute before the callback runs.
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
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.Plugins;
import com.galvitro.thetalibrary.http.entity.State;
import com.galvitro.view.dialog.SimpleProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetPluginStatusTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    private final String USB_STORAGE_STRING = "USB Storage"; //旧プラグイン名
    private final String USB_DATA_TRANSFER_STRING = "USB Data Transfer"; //旧プラグイン名のため、新プラグイン名に変更する

    public interface CallBack {
        void onComplete(boolean isPluginRunning, boolean isPluginWebServer, ArrayList<Plugins> pluginsList, ArrayList<String> pluginOrders);

        void onError(final ThetaCommandResult error);
    }

    private CallBack callback;
    private Context applicationContext;
    /**
     * Stays null unless the firmware supports multiple plugins, and is passed to onComplete as it
     * is.
     */
    private ArrayList<String> pluginOrders;

    /**
     * Set at the start of doInBackground. onPostExecute reads its flags only on SUCCESS, which can
     * only be returned after it is set.
     */
    private State state = null;

    /**
     * Handed to onComplete as filled. It stays empty when a plugin is running or the firmware has
     * no plugin support.
     */
    private ArrayList<Plugins> pluginsList = new ArrayList<Plugins>();
    private SimpleProgressDialog simpleProgressDialog = null;

    public GetPluginStatusTask(Context context, FragmentManager fm, CallBack callback) {
        this.applicationContext = context;
        this.callback = callback;

        simpleProgressDialog = new SimpleProgressDialog();
        simpleProgressDialog.showAllowingStateLoss(fm);
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... params) {
        ThetaController theta = null;
        try {
            theta = ThetaController.getInstance(applicationContext);
            state = theta.getState().getState();

            final CameraFirmVersion firm = new CameraFirmVersion();

            // プラグイン実装モデルの場合
            if (firm.canUsePlugin() && !state.isPluginRunning()) {

                // プラグイン複数実装モデルの場合
                if (firm.canUseMultiPlugins()) {
                    // Orders are read before the list so that they are available in both branches
                    // below.
                    pluginOrders = theta.getPluginOrders();

                    // プラグイン複数実装モデルの場合
                    if (firm.canChangePlugin()) {
                        // Entries named by USB_STORAGE_STRING are renamed to
                        // USB_DATA_TRANSFER_STRING before they are added; a null list adds
                        // nothing.
                        ArrayList<Plugins> tempList = theta.listPlugins();
                        if (tempList != null) {
                            for (Plugins p : tempList) {
                                if (p.getPluginName().equals(USB_STORAGE_STRING)) {
                                    p.setPluginName(USB_DATA_TRANSFER_STRING);
                                }
                                pluginsList.add(p);
                            }
                        }

                    } else {
                        // プラグイン複数実装モデルの場合
                        getApplications(theta);
                    }

                } else {
                    // This branch fills the list the same way as the multi-plugin one but leaves
                    // pluginOrders null.
                    if (firm.canChangePlugin()) {
                        // プラグイン単数実装モデルの場合
                        ArrayList<Plugins> tempList = theta.listPlugins();
                        if (tempList != null) {
                            for (Plugins p : tempList) {

                                if (p.getPluginName().equals(USB_STORAGE_STRING)) {
                                    p.setPluginName(USB_DATA_TRANSFER_STRING);
                                }
                                pluginsList.add(p);
                            }
                        }
                    } else {
                        // プラグイン単数実装モデルの場合
                        getApplications(theta);
                    }
                }
            }

            return ThetaCommandResult.SUCCESS;

        } catch (ThetaException thetaException) {
            return detectThetaExceptionDetail(theta, thetaException);
        } catch (ThetaIOException thetaIOException) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }
    }

    /**
     * 旧プラグイン(サービス)リストを取得し、pluginsList に追加する
     * @throws ThetaException
     * @throws ThetaIOException
     */
    private void getApplications(ThetaController theta) throws ThetaException, ThetaIOException{
        // get plugin status
        List<Applications> tempList = theta.listApplications();
        // Only applications flagged as extended are wrapped as Plugins; all others are left out.
        for (Applications t : tempList) {
            if (t.isExtended()) {
                pluginsList.add(new Plugins(t));
            }
        }
    }

    private ThetaCommandResult detectThetaExceptionDetail(ThetaController theta, ThetaException thetaException) {
        Options options = null;
        try {
            // A BLE camera error is answered before the null check, so it is reported even when no
            // controller was obtained.
            if (ThetaException.STATUS_BLE_CAMERA_ERROR == thetaException.getStatus()) {
                return ThetaCommandResult.FAIL_BLE_CAMERA_ERROR;
            }
            if (theta == null) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
            // Capture mode and remaining pictures are read first. If this query fails, every
            // status, the busy ones included, ends as FAIL_CAMERA_DISCONNECTED.
            options = theta.getOptions((new OptionNames()).captureMode().remainingPictures());
            if (thetaException.getStatus() == 1006) {
                // For status 1006 the result is FAIL_STORE_FULL when the errors include NO_MEMORY
                // or remaining pictures is 0; otherwise the code falls through to disconnection.
                if ((thetaException.getErrors() != null && Arrays.asList(thetaException.getErrors()).contains("NO_MEMORY"))
                        || (options.getRemainingPictures() != null && options.getRemainingPictures() == 0)) {
                    return ThetaCommandResult.FAIL_STORE_FULL;
                }
            } else if (thetaException.getStatus() == ThetaException.STATUS_DISABLED_COMMAND || ThetaException.STATUS_SERVICE_UNAVAILABLE == thetaException.getStatus() || ThetaException.STATUS_DEVICE_BUSY == thetaException.getStatus()) {
                // Disabled-command, service-unavailable and device-busy statuses map to
                // FAIL_DEVICE_BUSY.
                return ThetaCommandResult.FAIL_DEVICE_BUSY;
            }
        } catch (ThetaIOException | ThetaException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }
        // Any status not matched above is reported as a lost connection.
        return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
    }

    @Override
    protected void onPostExecute(final ThetaCommandResult result) {
        if (simpleProgressDialog != null) {
            simpleProgressDialog.dismissAllowingStateLoss();
        }
        if (ThetaCommandResult.SUCCESS.equals(result)) {
            // pluginOrders may be null here, and pluginsList may be empty, depending on the
            // firmware branch taken.
            callback.onComplete(state.isPluginRunning(), state.isPluginWebServer(), pluginsList, pluginOrders);
        } else {
            callback.onError(result);
        }
    }
}

/*
 * Sends options to the camera in the background. On firmware that supports it, the task then waits
 * briefly and asks whether the saved setting state changed, passing the options and that flag to
 * CallBackTask.onComplete on success. One constructor shows a progress dialog and the other runs
 * without one; onPostExecute dismisses the dialog when present. When the camera rejects the
 * options, the current capture mode is read back and compared with the requested one, so a request
 * for the mode already active ends as CANCEL and a different mode as FAIL_MODE_MISMATCH.
 * Connection losses are reported as Bluetooth or Wi-Fi failures, depending on whether a BLE link
 * exists.
 */
package com.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.util.ThetaLibUtil;
import com.galvitro.view.dialog.SimpleProgressDialog;

public class SetOptionsAsyncTask extends AsyncTask<Void, Void, ThetaCommandResult> {
    /**
     * Delays in milliseconds before reading the setting state: the long one applies over a
     * BLE-only link when a filter is set, the short one otherwise.
     */
    private static int WAIT_TIME_LONG = 800;
    private static int WAIT_TIME_SHORT = 50;
    private CallBackTask callbacktask;
    private Context applicationContext;
    private Options options;
    /**
     * Stays false unless the firmware supports the state query and that query succeeds.
     */
    private boolean isMySettingChanged = false;
    private SimpleProgressDialog simpleProgressDialog = null;
    private ThetaController theta = null;

    public SetOptionsAsyncTask(Context applicationContext, FragmentManager fragmentManager,
                               Options options, CallBackTask callback) {
        this.applicationContext = applicationContext;
        this.options = options;
        this.callbacktask = callback;

        simpleProgressDialog = new SimpleProgressDialog();
        simpleProgressDialog.showAllowingStateLoss(fragmentManager);
    }

    /**
     * Variant without a progress dialog: simpleProgressDialog stays null and onPostExecute skips
     * dismissal.
     */
    public SetOptionsAsyncTask(Context applicationContext, Options options, CallBackTask callback) {
        this.applicationContext = applicationContext;
        this.options = options;
        this.callbacktask = callback;
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... params) {
        try {
            theta = ThetaController.getInstance(applicationContext);
        } catch (ThetaException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        } catch (ThetaIOException e) {
            return !ThetaController.isConnectedBle() ?
                    ThetaCommandResult.FAIL_BLUETOOTH_DISCONNECTED :
                    ThetaCommandResult.FAIL_WIFI_DISCONNECTED;
        }
        try {
            if (theta == null || !ThetaController.isConnectTheta()) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
            // A null options object is treated as a cancelled request, so nothing is sent.
            if (options == null) {
                return ThetaCommandResult.CANCEL;
            }
            theta.setOptions(options);
            CameraFirmVersion firmVersion = new CameraFirmVersion(theta.getInfo());
            if (firmVersion.canUseFunction()) {
                int waitTime;
                // A BLE-only link with a filter set waits at least 800 ms, any other case at least
                // 50 ms; the loop sleeps in 10 ms steps until the elapsed wall-clock time reaches
                // the wait.
                if (ThetaController.isConnectedOnlyBle() && options.getFilter() != null) {
                    waitTime = WAIT_TIME_LONG;
                } else {
                    waitTime = WAIT_TIME_SHORT;
                }
                long startTime = System.currentTimeMillis();
                do {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                } while (System.currentTimeMillis() - startTime < waitTime);
                // Read only after setOptions and the wait, so it reflects the state after the
                // change.
                isMySettingChanged = theta.getMySettingState();
            }
        } catch (ThetaException e) {
            // Busy statuses, the BLE camera error and status 1006 return directly; for any other
            // status the current capture mode is fetched, and a failure of that lookup counts as a
            // disconnect.
            String value;
            try {
                if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus() || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                    return ThetaCommandResult.FAIL_DEVICE_BUSY;
                } else if (ThetaException.STATUS_BLE_CAMERA_ERROR == e.getStatus()) {
                    return ThetaCommandResult.FAIL_BLE_CAMERA_ERROR;
                } else if (1006 == e.getStatus()) {
                    return ThetaCommandResult.CANCEL;
                }
                value = theta.getOptions(new OptionNames().captureMode()).getCaptureMode();
            } catch (ThetaException | ThetaIOException ex) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
            // A video mode on the camera with a video mode requested gives CANCEL, and any other
            // request gives FAIL_MODE_MISMATCH; image mode follows the same rule, live streaming
            // always mismatches, and any other mode is reported as a disconnect.
            if (ThetaLibUtil.CAPTURE_MODE_VIDEO.contains(value)) {
                if (ThetaLibUtil.CAPTURE_MODE_VIDEO.contains(options.getCaptureMode())) {
                    return ThetaCommandResult.CANCEL;
                } else {
                    return ThetaCommandResult.FAIL_MODE_MISMATCH;
                }
            } else if ("image".equals(value)) {
                if ("image".equals(options.getCaptureMode())) {
                    return ThetaCommandResult.CANCEL;
                } else {
                    return ThetaCommandResult.FAIL_MODE_MISMATCH;
                }
            } else if ("_liveStreaming".equals(value)) {
                return ThetaCommandResult.FAIL_MODE_MISMATCH;
            } else {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
        } catch (ThetaIOException e) {
            // Same link test as the controller lookup: no BLE connection means Bluetooth loss,
            // otherwise Wi-Fi loss.
            return !ThetaController.isConnectedBle() ?
                    ThetaCommandResult.FAIL_BLUETOOTH_DISCONNECTED :
                    ThetaCommandResult.FAIL_WIFI_DISCONNECTED;
        }
        return ThetaCommandResult.SUCCESS;
    }

    @Override
    protected void onPostExecute(ThetaCommandResult result) {
        if (simpleProgressDialog != null) {
            simpleProgressDialog.dismissAllowingStateLoss();
        }
        if (callbacktask != null) {
            if (ThetaCommandResult.SUCCESS.equals(result)) {
                callbacktask.onComplete(options, isMySettingChanged);
            } else {
                callbacktask.onError(result);
            }
        }
    }

    public interface CallBackTask {
        public void onComplete(Options options, boolean isMySettingChanged);

        public void onError(ThetaCommandResult result);
    }

}

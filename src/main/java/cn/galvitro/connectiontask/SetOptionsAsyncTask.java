/*
 * Applies an Options set to the camera in the background. When CameraFirmVersion.canUseFunction
 * holds, it waits briefly and then reads whether the my-setting state changed. On success
 * onComplete receives the options and that flag. On a ThetaException it may ask the camera for its
 * current capture mode to tell a mode mismatch from a request that was already in effect. The
 * dialog-free constructor leaves simpleProgressDialog null, so onPostExecute skips dismissal.
 */
package cn.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import cn.galvitro.entity.CameraFirmVersion;
import cn.galvitro.util.ThetaLibUtil;
import cn.galvitro.view.dialog.SimpleProgressDialog;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;

public class SetOptionsAsyncTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    /**
     * Delays in milliseconds before the my-setting state is read. The long delay applies only when
     * the camera is connected over BLE alone and the options carry a filter.
     */
    private static int WAIT_TIME_SHORT = 50;
    private static int WAIT_TIME_LONG = 800;

    private Context applicationContext;

    private SimpleProgressDialog simpleProgressDialog = null;
    private ThetaController theta = null;
    private Options options;
    /**
     * Written in doInBackground and read in onPostExecute. It stays false unless the firmware
     * check passes and getMySettingState returns true.
     */
    private boolean isMySettingChanged = false;
    private CallBackTask callbacktask;

    public SetOptionsAsyncTask(Context context, FragmentManager fragmentManager, Options options,
                               CallBackTask callbacktask) {
        this.applicationContext = context;
        this.options = options;
        this.callbacktask = callbacktask;

        simpleProgressDialog = new SimpleProgressDialog();
        simpleProgressDialog.showAllowingStateLoss(fragmentManager);
    }

    /**
     * Creates the task without showing a progress dialog
     *
     * @param context
     * @param options
     * @param callbacktask
     */
    public SetOptionsAsyncTask(Context context, Options options, CallBackTask callbacktask) {
        this.applicationContext = context;
        this.options = options;
        this.callbacktask = callbacktask;
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... voids) {

        try {
            theta = ThetaController.getInstance(applicationContext);
        } catch (ThetaException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        } catch (ThetaIOException e) {
            if(!ThetaController.isConnectedBle()){
                return ThetaCommandResult.FAIL_BLUETOOTH_DISCONNECTED;
            }
            return ThetaCommandResult.FAIL_WIFI_DISCONNECTED;
        }

        try {
            if (theta == null || !ThetaController.isConnectTheta()) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            } else {
                // Null options send nothing and report CANCEL rather than an error.
                if (options == null) {
                    return ThetaCommandResult.CANCEL;
                }
                theta.setOptions(options);

                CameraFirmVersion cameraFirmVersion = new CameraFirmVersion(theta.getInfo());
                if(cameraFirmVersion.canUseFunction()){
                    int waitTime = WAIT_TIME_SHORT;

                    // For example, a BLE-only connection with a filter set waits 800 ms. Any other
                    // connection, or no filter, waits 50 ms.
                    if (ThetaController.isConnectedOnlyBle()) {
                        if (options.getFilter() != null) {
                            waitTime = WAIT_TIME_LONG;
                        }
                    }

                    // give the camera time to apply the options before reading the my-setting state
                    long currentTime = System.currentTimeMillis();
                    // Sleeps in 10 ms steps until the whole wait has elapsed, so a 50 ms wait
                    // takes about five passes. An interrupt does not shorten it.
                    do {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            // keep waiting
                        }
                    } while ((System.currentTimeMillis() - currentTime) < waitTime);

                    this.isMySettingChanged = theta.getMySettingState();
                }
                return ThetaCommandResult.SUCCESS;
            }
        } catch (ThetaException e) {
            try {
                // Specific statuses are checked before the camera is queried; only the remaining
                // statuses lead to the capture-mode lookup.
                if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus() || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                    return ThetaCommandResult.FAIL_DEVICE_BUSY;
                } else if (9999 == e.getStatus()) {
                    return ThetaCommandResult.FAIL_BLE_CAMERA_ERROR;
                } else if (1006 == e.getStatus()) {
                    return ThetaCommandResult.CANCEL;
                }
                String currentCaptureMode = theta.getOptions(
                        new OptionNames().captureMode()).getCaptureMode();
                // If the camera is already in a video mode and the request also names a video
                // mode, the result is CANCEL; a non-video request is a mode mismatch. The "image"
                // branch follows the same rule. Live streaming is always a mismatch, and an
                // unrecognised mode is reported as disconnected.
                if (ThetaLibUtil.CAPTURE_MODE_VIDEO.contains(currentCaptureMode)) {
                    if (ThetaLibUtil.CAPTURE_MODE_VIDEO.contains(options.getCaptureMode())) {
                        return ThetaCommandResult.CANCEL;
                    } else {
                        return ThetaCommandResult.FAIL_MODE_MISMATCH;
                    }
                } else if ("image".equals(currentCaptureMode)) {
                    if ("image".equals(options.getCaptureMode())) {
                        return ThetaCommandResult.CANCEL;
                    } else {
                        return ThetaCommandResult.FAIL_MODE_MISMATCH;
                    }
                } else if ("_liveStreaming".equals(currentCaptureMode)) {
                    return ThetaCommandResult.FAIL_MODE_MISMATCH;
                }
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            } catch (ThetaException e1) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            } catch (ThetaIOException e1) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
        } catch (ThetaIOException e) {
            // IO failures are split by link state: BLE not connected gives
            // FAIL_BLUETOOTH_DISCONNECTED, otherwise FAIL_WIFI_DISCONNECTED.
            if(!ThetaController.isConnectedBle()){
                return ThetaCommandResult.FAIL_BLUETOOTH_DISCONNECTED;
            }
            return ThetaCommandResult.FAIL_WIFI_DISCONNECTED;
        }
    }

    @Override
    protected void onPostExecute(ThetaCommandResult result) {

        if (simpleProgressDialog != null) {
            simpleProgressDialog.dismissAllowingStateLoss();
        }

        // callbacktask may be null; the dialog is still dismissed before the result is dropped.
        if (callbacktask != null) {
            if (ThetaCommandResult.SUCCESS.equals(result)) {
                callbacktask.onComplete(options, isMySettingChanged);
            } else {
                callbacktask.onError(result);
            }
        }
    }

    /**
     * onComplete receives the same Options reference the task was built with, plus the my-setting
     * flag read after the options were applied.
     */
    public interface CallBackTask {

        void onComplete(Options options, boolean isMySettingChanged);

        void onError(ThetaCommandResult error);
    }
}

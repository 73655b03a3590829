/*
 * Opens a session with the camera, reads its info, state and options, sends it the options saved
 * in the app preferences and broadcasts the resulting connection status. doInBackground first
 * takes the path where Wi-Fi is connected, or BLE is connected with the camera powered on. A
 * running plugin makes it return success without touching the options. Otherwise it builds
 * newOptions from saved shooting or movie settings according to the camera's capture mode, sets
 * them, cancels a running conversion and records connectStatus. A ThetaException or
 * ThetaIOException on that path leads to a second attempt over BLE, and onPostExecute broadcasts
 * the result, saves newOptions back and notifies the callback.
 */
package cn.galvitro.connectiontask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import cn.galvitro.camera.settingvalue.AppFunction;
import cn.galvitro.entity.CameraFirmVersion;
import cn.galvitro.entity.ThetaConnectStatus;
import cn.galvitro.receiver.ThetaEventReceiver;
import cn.galvitro.util.PrefSettingOptionsUtil;
import cn.galvitro.util.SettingOptionsUtil;
import cn.galvitro.util.ThetaLibUtil;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.ble.BleConnector;
import com.galvitro.thetalibrary.ble.entity.BleConnectStatus;
import com.galvitro.thetalibrary.ble.entity.StateTable;
import com.galvitro.thetalibrary.http.entity.CameraState;
import com.galvitro.thetalibrary.http.entity.InfoResponseBody;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.StateResponseBody;

import timber.log.Timber;

/**
 * Starts a session with the camera and applies the saved options.
 */
public class StartSessionTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    private Context applicationContext;
    /**
     * Assigned on the first path and assigned again in the BLE fallback.
     */
    private ThetaController theta = null;
    private CallBack callback;
    /**
     * Built on each success path and handed to the broadcast and onComplete.
     */
    private ThetaConnectStatus connectStatus;
    private CameraFirmVersion firmVersion;
    /**
     * Combines the state with newOptions; only its capture status is read afterwards.
     */
    private CameraState currentCameraState = null;
    private SharedPreferences pref;
    private boolean toForceWifi = false;
    /**
     * Options sent to the camera. onPostExecute saves them to preferences, using their capture
     * mode to choose the store; they stay null on the plugin path.
     */
    private Options newOptions;


    public StartSessionTask(Context context, boolean toForceWifi, CallBack callback) {
        this.applicationContext = context;
        this.toForceWifi = toForceWifi;
        this.callback = callback;

        // Saved options are read from this private preferences file and written back to it.
        pref = context.getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
    }
    @Override
    protected ThetaCommandResult doInBackground(Void... params) {
        try {
            //Get theta here
            theta = ThetaController.getInstance(applicationContext, toForceWifi);


            // Over BLE the camera's power must report ON before anything is read; over Wi-Fi there
            // is no power check. In any other case the result is FAIL_CAMERA_DISCONNECTED.
            if (ThetaController.isConnectedWiFi() || (ThetaController.isConnectedBle()
                    && theta.getCameraPower() == StateTable.CameraPower.ON.getValue())) {

                // get info
                InfoResponseBody info = theta.getInfo();
                StateResponseBody state = theta.getState();

                // get REAL firmware
                firmVersion = new CameraFirmVersion(info);

                // The option list depends on the firmware: wlanFrequency, function and
                // isoAutoHighLimit are requested only when supported, and function and the ISO
                // limit are later read under the same checks.
                OptionNames optionNames = new OptionNames().captureMode().exposureDelay();

                if (firmVersion.canSupportWlanFrequency()) {
                    optionNames.wlanFrequency().wlanFrequencySupport();
                }

                if (firmVersion.canUseFunction()) {
                    optionNames.function();
                }

                if (firmVersion.isIsoAutoLimitNonVolatile()) {
                    optionNames.isoAutoHighLimit();
                }

                // While a plugin runs, options are neither read nor set, connectStatus gets null
                // options and newOptions stays null, so nothing is saved.
                if (state.getState().isPluginRunning()) {
                    // PluginServer Running.

                    connectStatus = new ThetaConnectStatus(firmVersion, ThetaController.getConnectionStatus(), state.getState()
                            , null, ThetaController.isConnectedBle(), StateTable.CameraPower.valueOf(theta.getCameraPower()));

                    return ThetaCommandResult.SUCCESS;
                } else {
                    // PluginServer NOT Running.
                    // get Options
                    Options currentOptions = theta.getOptions(optionNames);

                    // "image" loads the saved shooting options adjusted for the firmware, a mode
                    // in CAPTURE_MODE_VIDEO loads the saved movie options, and any other mode only
                    // carries its capture mode over.
                    if ("image".equals(currentOptions.getCaptureMode())) {
                        newOptions = SettingOptionsUtil.adjustSetOptions(PrefSettingOptionsUtil.loadShootingOptions(pref, firmVersion), firmVersion);
                        // Exposure Delay
                        if (currentOptions.getExposureDelay() > 0 && newOptions.getExposureDelay() == 0) {
                            // A delay already set on the camera is kept when the saved one is 0:
                            // camera 5 and saved 0 sends 5; if the camera has 0 or the saved value
                            // is nonzero, the saved value is sent.
                            newOptions.setExposureDelay(currentOptions.getExposureDelay());
                        }
                    } else if (ThetaLibUtil.CAPTURE_MODE_VIDEO.contains(currentOptions.getCaptureMode())) {
                        newOptions = PrefSettingOptionsUtil.loadMovieOptions(pref, firmVersion);
                        // Exposure Delay
                        if (currentOptions.getExposureDelay() > 0 && newOptions.getExposureDelay() == 0) {
                            // Same exposure-delay rule as for image mode.
                            newOptions.setExposureDelay(currentOptions.getExposureDelay());
                        }
                    } else {
                        // Only the capture mode is sent back for other modes.
                        newOptions = new Options();
                        newOptions.setCaptureMode(currentOptions.getCaptureMode());
                    }

                    if (firmVersion.isIsoAutoLimitNonVolatile()) {
                        // The camera's current ISO auto high limit replaces whatever newOptions
                        // held.
                        newOptions.setIsoAutoHighLimit(currentOptions.getIsoAutoHighLimit());
                    }

                    // Stays NORMAL when the firmware has no function option, so setOptions is then
                    // always called.
                    AppFunction appFunction = AppFunction.NORMAL;
                    if (firmVersion.canUseFunction()) {
                        newOptions.setFunction(currentOptions.getFunction());
                        appFunction = AppFunction.getFromValue(currentOptions.getFunction());
                    }

                    currentCameraState = new CameraState(state, newOptions);

                    // New options(DATA for APP) setting on THETA. Skip when current mode is MySetting mode.
                    try {
                        if (appFunction != AppFunction.MY_SETTING) {
                            // In MY_SETTING the camera's options are left unchanged, but
                            // newOptions is still saved to preferences after success.
                            theta.setOptions(newOptions);
                        }

                        // check on converting , and call cancel
                        if (currentCameraState.getState().getCaptureStatus().equals("converting")) {
                            // A conversion in progress on the camera is cancelled before the
                            // session is reported as connected.
                            theta.cancelConvert();
                        }
                    } catch (ThetaException e) {
                        // A busy camera is tolerated: the exception is dropped and success is
                        // still returned, skipping cancelConvert if setOptions threw. Any other
                        // status is rethrown into the outer catch and the BLE fallback.
                        if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus()
                                || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                            // Camera busy: continue without applying the options.
                        } else {
                            throw e;
                        }
                    }

                    // connectStatus carries the options as read from the camera, not newOptions.
                    connectStatus = new ThetaConnectStatus(firmVersion, ThetaController.getConnectionStatus(), state.getState()
                            , currentOptions, ThetaController.isConnectedBle(), StateTable.CameraPower.valueOf(theta.getCameraPower()));

                    return ThetaCommandResult.SUCCESS;
                }
            } else {
                // NOT THETA CONNECTED.
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
        } catch (ThetaException | ThetaIOException e) {
            // Connect by BLE
            if (BleConnector.getBleConnectStatus() == BleConnectStatus.CONNECTED) {
                // The fallback runs only while the BLE connector reports CONNECTED.
                try {
                    theta = ThetaController.getInstance(applicationContext, toForceWifi);
                    // If the power is not ON, the try block ends without returning and the method
                    // returns FAIL_CAMERA_DISCONNECTED.
                    if (theta.getCameraPower() == StateTable.CameraPower.ON.getValue()) {
                        // get info
                        InfoResponseBody info = theta.getInfo();

                        // get REAL firmware
                        firmVersion = new CameraFirmVersion(info);

                        StateResponseBody state = theta.getState();

                        // Remaining videos and pictures are read as well, but not wlanFrequency or
                        // function, so no MY_SETTING check happens and the options are always set.
                        OptionNames optionNames = new OptionNames().captureMode().exposureDelay()
                                .remainingVideos().remainingPictures();

                        if (firmVersion.isIsoAutoLimitNonVolatile()) {
                            optionNames.isoAutoHighLimit();
                        }

                        // get Options
                        Options currentOptions = theta.getOptions(optionNames);


                        if ("image".equals(currentOptions.getCaptureMode())) {
                            newOptions = SettingOptionsUtil.adjustSetOptions(PrefSettingOptionsUtil.loadShootingOptions(pref, firmVersion), firmVersion);
                            // Unlike the first path, capture mode, exposure delay and remaining
                            // pictures are copied from the camera unconditionally.
                            newOptions.setCaptureMode(currentOptions.getCaptureMode());
                            newOptions.setExposureDelay(currentOptions.getExposureDelay());
                            newOptions.setRemainingPictures(currentOptions.getRemainingPictures());
                        } else if (ThetaLibUtil.CAPTURE_MODE_VIDEO.contains(currentOptions.getCaptureMode())) {
                            // Capture mode and remaining videos come from the camera; the exposure
                            // delay keeps the saved value.
                            newOptions = PrefSettingOptionsUtil.loadMovieOptions(pref, firmVersion);
                            newOptions.setCaptureMode(currentOptions.getCaptureMode());
                            newOptions.setRemainingVideos(currentOptions.getRemainingVideos());
                        } else {
                            newOptions = new Options();
                            newOptions.setCaptureMode(currentOptions.getCaptureMode());
                        }

                        if (firmVersion.isIsoAutoLimitNonVolatile()) {
                            newOptions.setIsoAutoHighLimit(currentOptions.getIsoAutoHighLimit());
                        }

                        // Here setOptions and cancelConvert have no busy handling: any
                        // ThetaException from them yields FAIL_CAMERA_DISCONNECTED.
                        currentCameraState = new CameraState(state, newOptions);

                        // New options(DATA for APP) setting on THETA
                        theta.setOptions(newOptions);

                        // check on converting , and call cancel
                        if (currentCameraState.getState().getCaptureStatus().equals("converting")) {
                            theta.cancelConvert();
                        }

                        connectStatus = new ThetaConnectStatus(firmVersion, ThetaController.getConnectionStatus(), state.getState()
                                , currentOptions, ThetaController.isConnectedBle(), StateTable.CameraPower.valueOf(theta.getCameraPower()));

                        return ThetaCommandResult.SUCCESS;
                    }
                } catch (ThetaException e1) {
                    // Both exception types give the same result; only the log records the failure.
                    Timber.e("Failed to connect by BLE");
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                } catch (ThetaIOException e1) {
                    Timber.e("Failed to connect by BLE");
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }
            }

            // Reached when BLE is not connected or, in the fallback, the camera power is not ON.
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }
    }

    /**
     * Broadcasts the connection result and notifies the callback.
     *
     * @param result result
     */
    @Override
    protected void onPostExecute(final ThetaCommandResult result) {
        if (result == ThetaCommandResult.SUCCESS) {
            // The connection status is broadcast before preferences are updated and the callback
            // runs.
            ThetaEventReceiver.sendWifiConnectBroadcast(applicationContext, connectStatus);

            // It is saved as existing options
            if (newOptions != null) {
                // Image options go to the shooting store and video modes to the movie store; any
                // other mode, or null newOptions, saves nothing.
                if ("image".equals(newOptions.getCaptureMode())) {
                    PrefSettingOptionsUtil.updateShootingOptions(pref, newOptions, firmVersion);
                } else if (ThetaLibUtil.CAPTURE_MODE_VIDEO.contains(newOptions.getCaptureMode())) {
                    PrefSettingOptionsUtil.updateMovieOptions(pref, newOptions, firmVersion);
                }
            }

            callback.onComplete(connectStatus);
        } else {
            // Without BLE a Wi-Fi disconnect broadcast is sent; with BLE the general disconnect is
            // broadcast only while the connector still reports CONNECTED. onError is called in
            // every case.
            if (!ThetaController.isConnectedBle()) {
                ThetaEventReceiver.sendWifiDisConnectBroadcast(applicationContext);
            } else {
                if (BleConnector.getBleConnectStatus() == BleConnectStatus.CONNECTED) {
                    ThetaEventReceiver.sendDisConnectBroadcast(applicationContext);
                }
            }
            callback.onError(result);
        }
    }

    /**
     * Both methods are called from onPostExecute, on the UI thread.
     */
    public interface CallBack {
        void onComplete(ThetaConnectStatus connectStatus);
        void onError(ThetaCommandResult result);
    }

}

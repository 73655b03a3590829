/*
 * Opens a session with the camera in the background, reads its info, state and a
 * firmware-dependent set of options, then writes the app's saved shooting or movie settings back
 * to the camera and reports the resulting connection status. doInBackground fills firmVersion,
 * newOptions, currentCameraState and connectStatus. onPostExecute then runs on the main thread and
 * reads them to broadcast the connection, save newOptions to preferences and call the CallBack.
 * The main path needs Wi-Fi, or BLE with the camera powered on. If that path throws, a second
 * attempt is made over a connected BLE link, and any path that does not finish yields
 * FAIL_CAMERA_DISCONNECTED.
 */
package com.galvitro.connectiontask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.galvitro.camera.settingvalue.AppFunction;
import com.galvitro.camera.settingvalue.AppPreset;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.receiver.ThetaEventReceiver;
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
import com.galvitro.util.PrefSettingOptionsUtil;
import com.galvitro.util.SettingOptionsUtil;
import com.galvitro.util.ThetaLibUtil;

import timber.log.Timber;

public class StartSessionTask extends AsyncTask<Void, Void, ThetaCommandResult> {
    private CallBack callback;
    private SharedPreferences pref;
    private Context applicationContext;
    /**
     * Set in doInBackground and read in onPostExecute. It stays null if the task fails before
     * camera info is read, and onPostExecute only reads it on SUCCESS.
     */
    private CameraFirmVersion firmVersion;
    /**
     * Built just before each SUCCESS return, then passed to the connect broadcast and to
     * onComplete.
     */
    private ThetaConnectStatus connectStatus;
    private ThetaController theta = null;
    private CameraState currentCameraState = null;
    private boolean toForceWifi = false;
    /**
     * Options written to the camera and later saved to preferences. It stays null when a plugin is
     * running, so onPostExecute saves nothing in that case.
     */
    private Options newOptions;

    /**
     * Both methods are called from onPostExecute, on the main thread, and exactly one of them per
     * run. onComplete gets the status built in doInBackground and onError gets the failing result.
     */
    public interface CallBack {
        void onComplete(ThetaConnectStatus connectStatus);

        void onError(ThetaCommandResult result);
    }

    public StartSessionTask(Context applicationContext, boolean toForceWifi, CallBack callback) {
        this.applicationContext = applicationContext;
        this.toForceWifi = toForceWifi;
        this.callback = callback;
        // Opened in the constructor so doInBackground, which loads saved settings, and
        // onPostExecute, which stores them, use the same preferences.
        pref = applicationContext.getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... params) {
        try {
            theta = ThetaController.getInstance(applicationContext, toForceWifi);

            // The session is set up here only over Wi-Fi, or over BLE with camera power reported
            // ON. Otherwise control skips to the final FAIL_CAMERA_DISCONNECTED return.
            if(ThetaController.isConnectedWiFi() ||
                    (ThetaController.isConnectedBle() && theta.getCameraPower() == StateTable.CameraPower.ON.getValue())){
                InfoResponseBody info = theta.getInfo();
                StateResponseBody state = theta.getState();
                firmVersion = new CameraFirmVersion(info);

                // The request list grows with firmware capabilities, so only options this firmware
                // version can report are asked for.
                OptionNames optionNames = new OptionNames()
                        .captureMode()
                        .exposureDelay();

                if (firmVersion.canSupportWlanFrequency()) {
                    optionNames.wlanFrequency()
                            .wlanFrequencySupport();
                }

                if (firmVersion.canUseFunction()) {
                    optionNames.function();
                }

                if (firmVersion.isIsoAutoLimitNonVolatile()) {
                    optionNames.isoAutoHighLimit();
                }

                // With a plugin running, the task stops after reading state. No options are
                // fetched or set, connectStatus carries null options and newOptions stays null.
                if (state.getState().isPluginRunning()) {
                    connectStatus = new ThetaConnectStatus(firmVersion, ThetaController.getConnectionStatus(), state.getState(), null, ThetaController.isConnectedBle(), StateTable.CameraPower.valueOf(theta.getCameraPower()));
                    return ThetaCommandResult.SUCCESS;
                }

                if (firmVersion.canUsePresetMode()) {
                    optionNames.preset();
                }
                Options currentOptions = theta.getOptions(optionNames);

                // For this one model, the function value is taken from the state response and
                // overrides what getOptions returned.
                if("RICOH THETA SC2".equals(firmVersion.getModelName())){
                    currentOptions.setFunction(state.getState().getFunction());
                }

                String captureMode = currentOptions.getCaptureMode();
                // Still-image and preset modes both load the saved shooting options but keep the
                // camera's current capture mode, so applying them does not switch mode.
                if ("image".equals(captureMode)
                        || "_preset".equals(captureMode)) {
                    Options newShootingOptions = PrefSettingOptionsUtil.loadShootingOptions(pref, firmVersion);
                    newShootingOptions.setCaptureMode(captureMode);
                    newOptions = SettingOptionsUtil.adjustSetOptions(newShootingOptions, firmVersion);

                    // A nonzero delay on the camera survives a saved delay of 0. For example,
                    // camera 5 and saved 0 keeps 5, while camera 5 and saved 10 sends 10.
                    if (currentOptions.getExposureDelay() > 0 && newOptions.getExposureDelay() == 0) {
                        newOptions.setExposureDelay(currentOptions.getExposureDelay());
                    }
                } else if (ThetaLibUtil.CAPTURE_MODE_VIDEO.contains(captureMode)) {
                    newOptions = PrefSettingOptionsUtil.loadMovieOptions(pref, firmVersion);
                    if (currentOptions.getExposureDelay() > 0 && newOptions.getExposureDelay() == 0) {
                        newOptions.setExposureDelay(currentOptions.getExposureDelay());
                    }
                } else {
                    // Any other capture mode gets an options object carrying only that mode, so no
                    // saved settings are pushed.
                    newOptions = new Options();
                    newOptions.setCaptureMode(currentOptions.getCaptureMode());
                }

                // For the same model the camera's delay always wins, replacing whichever delay was
                // chosen above.
                if("RICOH THETA SC2".equals(firmVersion.getModelName())){
                    newOptions.setExposureDelay(currentOptions.getExposureDelay());
                }
                // When the firmware keeps this limit non-volatile, the camera's value is copied
                // over, not the one from preferences.
                if (firmVersion.isIsoAutoLimitNonVolatile()) {
                    newOptions.setIsoAutoHighLimit(currentOptions.getIsoAutoHighLimit());
                }

                // Defaults to NORMAL when the firmware has no function option, so setOptions below
                // runs in that case.
                AppFunction function = AppFunction.NORMAL;
                if (firmVersion.canUseFunction()) {
                    newOptions.setFunction(currentOptions.getFunction());
                    function = AppFunction.getFromValue(currentOptions.getFunction());
                }

                if (firmVersion.canUsePresetMode()) {
                    newOptions.setPreset(currentOptions.getPreset());
                }

                // Pairs the camera state with the options about to be written. It is used here
                // only to check the capture status.
                currentCameraState = new CameraState(state, newOptions);

                try {
                    // With MY_SETTING active, the camera's options are left untouched. newOptions
                    // is still built and is saved to preferences in onPostExecute.
                    if (function != AppFunction.MY_SETTING) {
                        theta.setOptions(newOptions);
                    }
                    // When the camera reports it is converting, the conversion is cancelled as
                    // part of starting the session.
                    if (currentCameraState.getState().getCaptureStatus().equals("converting")) {
                        theta.cancelConvert();
                    }
                } catch (ThetaException e) {
                    // Disabled-command and service-unavailable errors from these two calls are
                    // swallowed and the session still succeeds. Any other ThetaException is
                    // rethrown to the outer handler, which tries the BLE path.
                    if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus() ||
                            ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                        // disabled command / service unavailable: continue with the current settings
                    } else {
                        throw e;
                    }
                }
                // connectStatus carries the options read from the camera, not newOptions.
                connectStatus = new ThetaConnectStatus(firmVersion, ThetaController.getConnectionStatus(), state.getState(), currentOptions, ThetaController.isConnectedBle(), StateTable.CameraPower.valueOf(theta.getCameraPower()));
                return ThetaCommandResult.SUCCESS;
            }
        } catch (ThetaException | ThetaIOException e1) {
            if(BleConnector.getBleConnectStatus() == BleConnectStatus.CONNECTED) {
                try {
                    theta = ThetaController.getInstance(applicationContext, toForceWifi);

                    // If power is not ON, the retry does nothing and the method returns
                    // FAIL_CAMERA_DISCONNECTED below.
                    if(theta.getCameraPower() == StateTable.CameraPower.ON.getValue()) {
                        firmVersion = new CameraFirmVersion(theta.getInfo());
                        StateResponseBody state = theta.getState();

                        // Unlike the main path, remaining picture and video counts are requested,
                        // while WLAN frequency and function are not.
                        OptionNames optionNames = new OptionNames().captureMode().exposureDelay().remainingVideos().remainingPictures();

                        if (firmVersion.isIsoAutoLimitNonVolatile()) {
                            optionNames.isoAutoHighLimit();
                        }
                        if (firmVersion.canUsePresetMode()) {
                            optionNames.preset();
                        }
                        Options currentOptions = theta.getOptions(optionNames);
                        String captureMode = currentOptions.getCaptureMode();
                        // On this path the camera's delay always replaces the saved one, and the
                        // remaining picture count is carried along.
                        if ("image".equals(captureMode) || "_preset".equals(captureMode)) {
                            newOptions = PrefSettingOptionsUtil.loadShootingOptions(pref, firmVersion);
                            newOptions = SettingOptionsUtil.adjustSetOptions(newOptions, firmVersion);
                            newOptions.setCaptureMode(currentOptions.getCaptureMode());
                            newOptions.setExposureDelay(currentOptions.getExposureDelay());
                            newOptions.setRemainingPictures(currentOptions.getRemainingPictures());
                        } else if (ThetaLibUtil.CAPTURE_MODE_VIDEO.contains(captureMode)) {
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
                        if (firmVersion.canUsePresetMode()) {
                            newOptions.setPreset(currentOptions.getPreset());
                        }
                        // The function comes from the state response and is written back with
                        // newOptions. This path has no MY_SETTING check.
                        if("RICOH THETA SC2".equals(firmVersion.getModelName())){
                            currentOptions.setFunction(state.getState().getFunction());
                            newOptions.setFunction(currentOptions.getFunction());
                        }
                        currentCameraState = new CameraState(state, newOptions);
                        // Errors are not tolerated here. Any ThetaException or ThetaIOException
                        // ends the retry as FAIL_CAMERA_DISCONNECTED.
                        theta.setOptions(newOptions);
                        if (currentCameraState.getState().getCaptureStatus().equals("converting")) {
                            theta.cancelConvert();
                        }

                        connectStatus = new ThetaConnectStatus(firmVersion, ThetaController.getConnectionStatus(), state.getState(), currentOptions, ThetaController.isConnectedBle(), StateTable.CameraPower.valueOf(theta.getCameraPower()));
                        return ThetaCommandResult.SUCCESS;
                    }
                } catch (ThetaException e) {
                    Timber.e("Failed to connect by BLE");
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                } catch (ThetaIOException e) {
                    Timber.e("Failed to connect by BLE");
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }
            }
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }
            // Reached when neither Wi-Fi nor a powered-on BLE camera was available.
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;

    }

    @Override
    protected void onPostExecute(ThetaCommandResult result) {

        if (ThetaCommandResult.SUCCESS == result) {
            // The connect broadcast goes out before preferences are saved and before onComplete is
            // called.
            ThetaEventReceiver.sendWifiConnectBroadcast(applicationContext, connectStatus);

            if (newOptions != null) {//Save configuration
                String captureMode = newOptions.getCaptureMode();
                // The capture mode in newOptions is the camera's own mode, so settings are saved
                // to the shooting or movie preferences matching it. Any other mode saves nothing.
                if (captureMode.equals("image")) {
                    PrefSettingOptionsUtil.updateShootingOptions(pref, newOptions, firmVersion);
                    // On these model variants, when the saved preset preference is ROOM, it is
                    // replaced with the preset just read from the camera. That preset is only set
                    // when the firmware supports preset mode.
                    if(firmVersion.isSc2() && !firmVersion.isSC2B()) {
                        Options roomPresetOptions = PrefSettingOptionsUtil.getPresetModePrefOptions(pref);
                        if (null != roomPresetOptions && roomPresetOptions.getPreset().equals(AppPreset.ROOM.getValue())) {
                            PrefSettingOptionsUtil.updatePresetOptions(pref, new Options().setPreset(newOptions.getPreset()), firmVersion);
                        }
                    }
                } else if (captureMode.equals("_preset")) {
                    PrefSettingOptionsUtil.updateShootingOptions(pref, newOptions, firmVersion);
                } else if (ThetaLibUtil.CAPTURE_MODE_VIDEO.contains(captureMode)) {
                    PrefSettingOptionsUtil.updateMovieOptions(pref, newOptions, firmVersion);
                }
            }
            callback.onComplete(connectStatus);
        } else {
            // Without BLE, a Wi-Fi disconnect is broadcast. With BLE connected, a general
            // disconnect is broadcast. A BLE link in any other state broadcasts nothing, and
            // onError runs in every case.
            if (!ThetaController.isConnectedBle()){
                ThetaEventReceiver.sendWifiDisConnectBroadcast(applicationContext);
            }else if(BleConnector.getBleConnectStatus() == BleConnectStatus.CONNECTED){
                ThetaEventReceiver.sendDisConnectBroadcast(applicationContext);
            }
            callback.onError(result);
        }
    }
}

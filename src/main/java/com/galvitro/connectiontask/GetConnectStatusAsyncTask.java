/*
 * Probes the camera connection in the background and condenses the outcome into one
 * ThetaConnectStatus, which onPostExecute always passes to CallBack.onComplete. Failures are
 * encoded as an UNCONNECTED status rather than through a separate error callback. doInBackground
 * works in stages: connection check, controller instance, firmware info, BLE link and power state,
 * then camera state and, when no plugin runs, options chosen by firmware capability. Each stage
 * that cannot go on returns early with what it has so far and null for the rest. One constructor
 * shows a progress dialog; the other runs without one.
 */
package com.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.camera.settingvalue.AppFunction;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.ble.BleConnector;
import com.galvitro.thetalibrary.ble.entity.BleConnectStatus;
import com.galvitro.thetalibrary.ble.entity.StateTable;
import com.galvitro.thetalibrary.http.entity.ConnectOscApiStatus;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.State;
import com.galvitro.view.dialog.SimpleProgressDialog;

public class GetConnectStatusAsyncTask extends AsyncTask<Void, Void, ThetaConnectStatus> {

    private SimpleProgressDialog simpleProgressDialog;

    private ThetaController theta;
    private Context applicationContext;
    private CallBack callback;
    private boolean isConnectBle = false;
    private StateTable.CameraPower cameraPower = null;
    private boolean toForceWiFi = false;

    public GetConnectStatusAsyncTask(
            Context applicationContext,
            FragmentManager fragmentManager,
            CallBack callback) {
        theta = null;
        simpleProgressDialog = null;

        this.applicationContext = applicationContext;
        this.callback = callback;

        simpleProgressDialog = new SimpleProgressDialog();
        simpleProgressDialog.showAllowingStateLoss(fragmentManager);
    }

    /**
     * Variant without a dialog: simpleProgressDialog stays null, and onPostExecute checks for that
     * before dismissing.
     */
    public GetConnectStatusAsyncTask(
        Context applicationContext,
        CallBack callback) {
        theta = null;
        simpleProgressDialog = null;

        this.applicationContext = applicationContext;
        this.callback = callback;
    }


    @Override
    protected ThetaConnectStatus doInBackground(Void... params) {
        try {
            // When no camera is connected, the shared controller status is also set to
            // UNCONNECTED, so other readers of ThetaController see the same result the callback
            // gets.
            if (!ThetaController.isConnectTheta()) {
                ThetaController.setConnectStatus(ConnectOscApiStatus.UNCONNECTED);
                return new ThetaConnectStatus(null, ConnectOscApiStatus.UNCONNECTED,
                        null, null, false, null);
            }

            theta = ThetaController.getInstance(applicationContext, toForceWiFi);
            if (theta == null) {
                ThetaController.setConnectStatus(ConnectOscApiStatus.UNCONNECTED);
                return new ThetaConnectStatus(null, ConnectOscApiStatus.UNCONNECTED,
                        null, null, false, null);
            }
            CameraFirmVersion cameraFirmVersion = new CameraFirmVersion(theta.getInfo());
            ConnectOscApiStatus connectOscApiStatus = ThetaController.getConnectionStatus();
            // Recorded before the power query so the early returns below can report the BLE link
            // state.
            isConnectBle = (BleConnector.getBleConnectStatus() == BleConnectStatus.CONNECTED);
            try {
                // A ThetaException here is caught locally: the result keeps the firmware info and
                // connection status but reports CameraPower.FAILED and has no state or options.
                cameraPower = StateTable.CameraPower.valueOf(theta.getCameraPower());
                // A sleeping camera reached only over BLE, with no Wi-Fi link, gets no state or
                // option queries; the result carries just the firmware, status, BLE flag and
                // SLEEP.
                if (isConnectBle && cameraPower == StateTable.CameraPower.SLEEP
                    && !ThetaController.isConnectedWiFi()) {
                    return new ThetaConnectStatus(cameraFirmVersion, connectOscApiStatus,
                            null, null, isConnectBle, cameraPower);
                }
            } catch (ThetaException e) {
                return new ThetaConnectStatus(cameraFirmVersion, connectOscApiStatus,
                        null, null, isConnectBle, StateTable.CameraPower.FAILED);
            }
            State state = theta.getState().getState();
            // Options are fetched only when no plugin is running; otherwise the status carries the
            // state with null options.
            if (!state.isPluginRunning()) {
                // captureMode and exposureDelay are always requested, and each capability check
                // adds one more option. For example, firmware that can use BLE and presets, in a
                // self-timer function, requests captureMode, exposureDelay, bluetoothPower, preset
                // and latestEnabledExposureDelayTime.
                OptionNames optionNames = new OptionNames().captureMode().exposureDelay();
                if (cameraFirmVersion.canSupportWlanFrequency()) {
                    optionNames.wlanFrequency()
                            .wlanFrequencySupport();
                }
                if (cameraFirmVersion.canUseFunction()) {
                    optionNames.function();
                }
                if (cameraFirmVersion.canUseBle()) {
                    optionNames.bluetoothPower();
                }
                if (cameraFirmVersion.canUseBleRemoteController()) {
                    optionNames.bluetoothRole();
                }
                if (cameraFirmVersion.canUsePresetMode()) {
                    optionNames.preset();
                }
                if (AppFunction.getFromValue(state.getFunction()).isSelfTimerMode()) {
                    optionNames.latestEnabledExposureDelayTime();
                }

                Options status = theta.getOptions(optionNames);
                return new ThetaConnectStatus(cameraFirmVersion, connectOscApiStatus,
                        state, status, isConnectBle, cameraPower);
            } else {
                return new ThetaConnectStatus(cameraFirmVersion, connectOscApiStatus,
                        state, null, isConnectBle, cameraPower);
            }
        } catch (ThetaException | ThetaIOException e) {
            // Any camera exception outside the power query resets the shared status to UNCONNECTED
            // and drops everything gathered so far.
            ThetaController.setConnectStatus(ConnectOscApiStatus.UNCONNECTED);
            return new ThetaConnectStatus(null, ConnectOscApiStatus.UNCONNECTED,
                    null, null, false, null);
        }
    }

    @Override
    protected void onPostExecute(ThetaConnectStatus thetaConnectStatus) {
        if (simpleProgressDialog != null) {
            simpleProgressDialog.dismissAllowingStateLoss();
        }
        callback.onComplete(thetaConnectStatus);
    }

    public interface CallBack {
        void onComplete(ThetaConnectStatus thetaConnectStatus);
    }
}

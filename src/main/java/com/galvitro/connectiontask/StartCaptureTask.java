/*
 * Starts a camera capture in a mode chosen by a subclass, running the camera calls on a background
 * thread. doInBackground stops the preview event service, applies any options, reads back
 * mode-specific options, then calls startCapture with the Wi-Fi or BLE mode string and times only
 * that call. On a camera error, detectThetaExceptionDetail queries the camera to decide whether
 * the cause is full storage, a mode mismatch, a busy device or a lost connection. onPostExecute
 * passes the final result to the callback.
 */
package com.galvitro.connectiontask;

import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.service.PreviewEventListeningService;
import com.galvitro.util.ThetaLibUtil;

import java.util.Arrays;

/**
 * Start shooting.
 */

public abstract class StartCaptureTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    private Context applicationContext;
    private ResultCallback callback;
    private CaptureMode captureMode;
    private Options setOptions;
    private Options getOptions;

    public StartCaptureTask(Context context, ResultCallback callback, CaptureMode captureMode,
            Options setOptions) {
        applicationContext = context;
        this.callback = callback;
        this.captureMode = captureMode;
        this.setOptions = setOptions;
    }

    public StartCaptureTask(Context context, ResultCallback callback, CaptureMode captureMode) {
        applicationContext = context;
        this.callback = callback;
        this.captureMode = captureMode;
        // Without options, doInBackground skips setOptions and goes straight to reading options
        // back.
        this.setOptions = null;
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... params) {

        ThetaController theta = null;
        try {
            theta = ThetaController.getInstance(applicationContext);

            if (null != theta &&
                    ThetaController.isConnectTheta()) {

                // Preview event listening is stopped before any option or capture command is sent.
                PreviewEventListeningService.stop();

                if (null != setOptions) {
                    theta.setOptions(setOptions);
                }

                // Read back the options relevant to the selected capture mode.
                getOptions = theta.getOptions(makeGetOptionsParams());

                // The measured time covers startCapture alone and is reported from the background
                // thread, before onPostExecute runs.
                long startTime = System.currentTimeMillis();
                if (ThetaController.isConnectedWiFi()) {
                    // For MOVIE the Wi-Fi mode is null, so null is what startCapture receives over
                    // Wi-Fi.
                    theta.startCapture(captureMode.getWifiMode());
                } else {
                    theta.startCapture(captureMode.getBleMode());
                }
                long communicationTime = System.currentTimeMillis() - startTime;

                callback.onReceiveCommunicationTime(communicationTime);
            } else {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
        } catch (ThetaException e) {
            return detectThetaExceptionDetail(theta, captureMode, e);
        } catch (ThetaIOException e) {
            // After an I/O failure, a missing BLE link gives FAIL_BLUETOOTH_DISCONNECTED; if BLE
            // is still up, the Wi-Fi link is taken as the one lost.
            if (!ThetaController.isConnectedBle()) {
                return ThetaCommandResult.FAIL_BLUETOOTH_DISCONNECTED;
            } else {
                return ThetaCommandResult.FAIL_WIFI_DISCONNECTED;
            }
        }

        return ThetaCommandResult.SUCCESS;
    }

    @Override
    protected void onPostExecute(ThetaCommandResult result) {

        if (ThetaCommandResult.SUCCESS.equals(result)) {
            callback.onComplete();
        } else {
            callback.onError(result);
        }
    }

    /**
     * The checks run in a fixed order, and the first match wins: BLE camera error, missing
     * controller, a NO_MEMORY error entry, zero remaining pictures, mode mismatch, busy statuses,
     * and finally disconnection. Any exception while querying options gives
     * FAIL_CAMERA_DISCONNECTED.
     */
    private ThetaCommandResult detectThetaExceptionDetail(ThetaController theta,
            CaptureMode captureMode, ThetaException e) {
        try {
            if (ThetaException.STATUS_BLE_CAMERA_ERROR == e.getStatus()) {
                return ThetaCommandResult.FAIL_BLE_CAMERA_ERROR;
            } else if (null == theta) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            } else if ((1006 == e.getStatus() || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus())
                    && null != e.getErrors()
                    && Arrays.asList(e.getErrors()).contains("NO_MEMORY")) {
                return ThetaCommandResult.FAIL_STORE_FULL;
            } else {
                // A fresh options query is made because the exception alone cannot tell a full
                // card or a wrong mode from other failures.
                Options options = theta.getOptions(new OptionNames()
                        .captureMode()
                        .remainingPictures());

                // For example, remainingPictures 0 gives FAIL_STORE_FULL even if the camera is
                // also in video mode.
                if (null != options.getRemainingPictures() &&
                        options.getRemainingPictures().intValue() == 0) {
                    return ThetaCommandResult.FAIL_STORE_FULL;
                } else if (null != captureMode &&
                        ThetaLibUtil.CAPTURE_MODE_VIDEO.contains(options.getCaptureMode())) {
                    return ThetaCommandResult.FAIL_MODE_MISMATCH;
                } else if (null == captureMode && "image".contains(
                        options.getCaptureMode())) {
                    return ThetaCommandResult.FAIL_MODE_MISMATCH;
                } else if (e.getStatus() == ThetaException.STATUS_DISABLED_COMMAND || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus() || ThetaException.STATUS_DEVICE_BUSY
                        == e.getStatus()) {
                    return ThetaCommandResult.FAIL_DEVICE_BUSY;
                } else {
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }
            }
        } catch (ThetaIOException thetaIOException) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        } catch (ThetaException thetaException) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }
    }

    /**
     * File format is always requested; composite adds its shooting time and output interval, the
     * three interval modes add interval and count, and other modes request nothing more.
     */
    private OptionNames makeGetOptionsParams() {
        OptionNames optionNames = new OptionNames()
                .fileFormat();

        switch (captureMode) {
            case COMPOSITE:
                optionNames.compositeShootingTime()
                        .compositeShootingOutputInterval();
                break;
            case INTERVAL:
            case FIXED_INTERVAL:
            case MOVE_INTERVAL:
                optionNames.captureInterval()
                        .captureNumber();
                break;
            default:
                break;
        }

        return optionNames;
    }

    public interface ResultCallback {

        void onComplete();

        void onReceiveCommunicationTime(long communicationTime);

        void onError(ThetaCommandResult result);
    }

    /**
     * Each mode has a Wi-Fi mode string and a BLE mode string, and startCapture receives one of
     * them depending on the connection.
     */
    public enum CaptureMode {
        MOVIE(null, "video", "start_recording"),
        INTERVAL("interval", "interval", "start_interval"),
        FIXED_INTERVAL("fixedInterval", "fixedInterval",
                "start_fixed_interval"),
        MOVE_INTERVAL("moveInterval", "moveInterval",
                "start_move_interval"),
        COMPOSITE("composite", "composite", "start_composite"),
        AUTO_BRACKET("bracket", "bracket", "start_bracket"),
        TIME_SHIFT("timeShift", "timeShift",
                "start_timeshift"),;

        private String wifiMode;
        private String bleMode;
        private String action;

        CaptureMode(String wifiMode, String bleMode, String action) {
            this.wifiMode = wifiMode;
            this.bleMode = bleMode;
            this.action = action;
        }

        public String getWifiMode() {
            return wifiMode;
        }

        public String getBleMode() {
            return bleMode;
        }
    }
}

package cn.galvitro.connectiontask;

import android.content.Context;
import android.os.AsyncTask;

import cn.galvitro.util.ThetaLibUtil;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.service.PreviewEventListeningService;

import java.util.Arrays;

/**
 * Starts capture on the camera.
 */
public abstract class StartCaptureTask extends AsyncTask<Void, Void, ThetaCommandResult> {
    /**
     * Each constant holds the mode name sent over WiFi, the one sent over BLE, and an action name;
     * doInBackground picks the name by the current link.
     */
    public enum CaptureMode {
        /**
         * The WiFi name is null here, so over WiFi startCapture receives null for a movie.
         */
        MOVIE(
                // WiFi mode name
                null,
                // BLE mode name
                "video",
                // Action
                "start_recording"
        ),
        INTERVAL(
                // WiFi mode name
                "interval",
                // BLE mode name
                "interval",
                // Action
                "start_interval"
        ),
        COMPOSITE(
                // WiFi mode name
                "composite",
                // BLE mode name
                "composite",
                // Action
                "start_composite"
        ),
        AUTO_BRACKET(
                // WiFi mode name
                "bracket",
                // BLE mode name
                "bracket",
                // Action
                "start_bracket"
        );
        private String wifiMode;
        private String bleMode;
        private String action;


        /**
         * The action value is stored, but no getter exposes it.
         */
        CaptureMode(String wifiModeName, String bleModeName, String action) {
            wifiMode = wifiModeName;
            bleMode = bleModeName;
            this.action = action;
        }
        public String getWifiMode() {
            return wifiMode;
        }
        public String getBleMode() {
            return bleMode;
        }
    }

    private ResultCallback callback;
    private Context applicationContext;
    private CaptureMode captureMode;
    /**
     * These are optional options applied before capture; they stay null when the three-argument
     * constructor is used.
     */
    private Options setOptions;
    /**
     * This holds the options read back just before capture, so it is filled only if doInBackground
     * gets that far.
     */
    private Options getOptions;

    /**
     * Constructor
     * @param context application context
     * @param callback result callback
     * @param captureMode capture mode
     */
    public StartCaptureTask(Context context, ResultCallback callback, CaptureMode captureMode){
        this.applicationContext = context;
        this.callback           = callback;
        this.captureMode = captureMode;
        // With no options to apply, doInBackground skips the setOptions call.
        this.setOptions = null;
    }


    /**
     * Constructor
     * @param context application context
     * @param callback result callback
     * @param captureMode capture mode
     * @param setOptions options for exec setOptions api.
     */
    public StartCaptureTask(Context context, ResultCallback callback, CaptureMode captureMode, Options setOptions) {
        this.applicationContext = context;
        this.callback = callback;
        this.captureMode = captureMode;
        this.setOptions = setOptions;
    }

    /**
     * Commands are executed in the background to start shooting
     * @param params No parameters.
     * @return Result of the start capture command.
     */
    @Override
    protected ThetaCommandResult doInBackground(Void... params) {
        // This is declared outside the try so that detectThetaExceptionDetail still receives it,
        // or null if getInstance failed.
        ThetaController theta = null;

        try {
            theta = ThetaController.getInstance(applicationContext);

            if (theta != null && ThetaController.isConnectTheta()) {
                // The preview event service is stopped before any command is sent to the camera.
                PreviewEventListeningService.stop();

                // The options are applied before they are read back, so getOptions sees the values
                // just written.
                if (setOptions != null) {
                    theta.setOptions(setOptions);
                }

                getOptions = theta.getOptions(makeGetOptionsParams());

                // Only the startCapture round trip is timed. For example, a start at 1000 ms and a
                // return at 1400 ms report 400 ms, which StartSelfTimerTask can use to shorten its
                // first tick.
                long startTime = System.currentTimeMillis();
                if(ThetaController.isConnectedWiFi()) {
                    theta.startCapture(captureMode.getWifiMode());
                } else {
                    theta.startCapture(captureMode.getBleMode());
                }
                long communicationTime = System.currentTimeMillis() - startTime;
                // This callback runs on the background thread, not the UI thread, unlike
                // onComplete and onError.
                callback.onReceiveCommunicationTime(communicationTime);

                return ThetaCommandResult.SUCCESS;

            } else {
                // NOT THETA CONNECTED.
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
        } catch (ThetaException e) {
            // A camera-side error is mapped to a finer result by asking the camera for its state
            // again.
            return detectThetaExceptionDetail(theta, captureMode, e);
        } catch (ThetaIOException e) {
            // When the BLE link is gone, the transport failure is reported as Bluetooth; otherwise
            // it is blamed on WiFi.
            if (!ThetaController.isConnectedBle()) {
                return ThetaCommandResult.FAIL_BLUETOOTH_DISCONNECTED;
            } else {
                return ThetaCommandResult.FAIL_WIFI_DISCONNECTED;
            }
        }
    }

    /**
     * Notifies the callback of the result.
     * @param result Result information
     */
    @Override
    protected void onPostExecute(ThetaCommandResult result) {
        // The equals call is made on the constant, so a null result falls through to onError.
        if (ThetaCommandResult.SUCCESS.equals(result)) {
            callback.onComplete();
        } else {
            callback.onError(result);
        }
    }

    /**
     * Gets the camera state again after a failure and determines the cause:
     * camera error, mode mismatch, store full (NO_MEMORY or remainingPictures 0)
     * or device busy.
     * @param theta Controller object
     * @param captureMode capture mode
     * @param e exception when startCapture api is fail.
     * @return Return value
     */
    private ThetaCommandResult detectThetaExceptionDetail(ThetaController theta, CaptureMode captureMode,
                                                          ThetaException e) {
        try {
            // Status 9999 is checked before the null controller test, so it is reported even when
            // no controller was obtained.
            if (9999 == e.getStatus()) {
                // BLE_CAMERA_ERROR
                return ThetaCommandResult.FAIL_BLE_CAMERA_ERROR;
            } else if (theta == null) {
                // NOT THETA CONNECTED.
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }

            // This is a second round trip to the camera; if it fails, the catch below reports a
            // disconnect.
            Options option = theta.getOptions(new OptionNames().captureMode().remainingPictures());

            // Every mode here is a start of a non-video capture, so a video capture mode on the
            // camera is a mismatch. The null branch below applies only when a null mode is passed.
            if (captureMode != null && ThetaLibUtil.CAPTURE_MODE_VIDEO.contains(option.getCaptureMode())) {
                // mismatch Mode and CaptureMode
                return ThetaCommandResult.FAIL_MODE_MISMATCH;
            } else if(captureMode == null && option.getCaptureMode().equals("image")) {
                // mismatch Mode and CaptureMode
                return ThetaCommandResult.FAIL_MODE_MISMATCH;
            }

            // Status 1006 is reported as store full only when the errors list contains NO_MEMORY
            // or zero pictures remain; otherwise it falls through to a disconnect.
            if (e.getStatus() == 1006) {
                // NO_MEMORY
                if ((e.getErrors() != null && Arrays.asList(e.getErrors()).contains("NO_MEMORY"))
                        || (option.getRemainingPictures() != null && option.getRemainingPictures() == 0)) {
                    // store full
                    return ThetaCommandResult.FAIL_STORE_FULL;
                }
            } else if (e.getStatus() == ThetaException.STATUS_DISABLED_COMMAND
                    || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()
                    || ThetaException.STATUS_DEVICE_BUSY == e.getStatus()) {
                // device_busy
                return ThetaCommandResult.FAIL_DEVICE_BUSY;
            }
        } catch (ThetaIOException | ThetaException e1) {
            // A failure while diagnosing is also reported as a disconnect.
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }

        // Any status not matched above ends here as a disconnect.
        return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
    }

    /**
     * To make the parameters required for get options
     * @return get options params
     */
    private OptionNames makeGetOptionsParams() {
        OptionNames names = new OptionNames();
        // The file format is always requested; interval and composite modes add their own
        // settings, and the other modes add nothing.
        names.fileFormat();

        // There is no default case, so MOVIE and AUTO_BRACKET request only the file format.
        switch(captureMode) {
            case INTERVAL:
                names.captureInterval().captureNumber();
                break;
            case COMPOSITE:
                names.compositeShootingTime().compositeShootingOutputInterval();
                break;
        }

        return names;
    }

    public interface ResultCallback {
        void onError(ThetaCommandResult result);
        void onComplete();
        void onReceiveCommunicationTime(long communicationTime);
    }

}

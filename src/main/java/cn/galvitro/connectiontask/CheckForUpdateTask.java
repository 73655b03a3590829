/*
 * Keeps the app informed of the camera's state and, on request, streams its live preview.
 * doInBackground builds an initial CameraState, either by querying the camera or from the cached
 * ThetaConnectStatus, and passes it with the option names to ThetaController.checkForUpdates; the
 * listener forwards each change to the ThetaStateCallBack. stop() ends that checking through the
 * controller. Separately, startPreview and stopPreview start and signal a preview thread that
 * opens the live MJPEG stream, forwards frames to onReceivePreviewData and reopens the stream when
 * reads keep failing. The two preview flags, the thread reference and the open stream are shared
 * between those callers and that thread, with thread start and stop serialized on a static lock.
 */
package cn.galvitro.connectiontask;

import android.content.Context;
import android.os.AsyncTask;

import cn.galvitro.camera.settingvalue.AppPreviewSize;
import cn.galvitro.entity.CameraFirmVersion;
import cn.galvitro.entity.ThetaConnectStatus;
import cn.galvitro.receiver.ChangeCapturingScreenReceiver;
import cn.galvitro.receiver.ThetaEventReceiver;
import cn.galvitro.view.EquiPreviewSurfaceView;
import cn.galvitro.view.shooting.ShootingModeStatus;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.ble.entity.ExecuteTable;
import com.galvitro.thetalibrary.event.StateUpdateListener;
import com.galvitro.thetalibrary.http.entity.CameraState;
import com.galvitro.thetalibrary.http.entity.ConnectOscApiStatus;
import com.galvitro.thetalibrary.http.entity.InfoResponseBody;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.State;
import com.galvitro.thetalibrary.http.entity.StateResponseBody;
import com.galvitro.thetalibrary.http.util.MjpegInputStream;

import java.io.IOException;
import java.net.HttpURLConnection;

import timber.log.Timber;

public class CheckForUpdateTask extends AsyncTask<Void, Void, Void> {

    /**
     * Preview frames reach onReceivePreviewData on the preview thread built by this task, not on
     * the main thread.
     */
    public interface ThetaStateCallBack {
        void onBleSelfTimerStateChange(ExecuteTable.CountdownStatus one_shot_timer_status);
        void onCurrentState(State state, Options options);

        void onChangeFunction(String functionStr);

        void onReceiveCommunicationTime(long time);

        void onChangeRecordedTime(int recordedTime);

        void onLatestFileUriChange(String fileUri);

        void onChangeCaptureState(CameraState cameraState);

        void onChangeCaptureMode(CameraState cameraState);

        void onReceivePreviewData(byte[] preview);

        void onReceiveFileUri(String fileUri);

        void onReceivePostviewProgress(int progress);

        void onReceiveBatteryStatus(String batteryState, float batteryLevel);

        void onReceiveCapturedPictureNum(int capturedPicNum);

        void onReceiveError(String msg);
    }

    private ThetaController theta = null;
    private Context applicationContext;

    /**
     * Static, so startPreview and stopPreview calls on every instance of the task serialize on the
     * same monitor.
     */
    private static final Object lock = new Object();
    /**
     * Cleared by stopPreview to end the frame-reading loop, while previewRetryFlag ends the
     * reconnect loop; startPreview sets both to true together.
     */
    private boolean readMjpegFrameFlag;

    private static final int WAIT_FOR_PREVIEW_OPEN_SLEEP_TIME_1000 = 1000;
    private static final int RETRY_TIMES_TO_START_PREVIEW_THREAD = 3;
    private static final int WAIT_FOR_PREVIEW_OPEN_SLEEP_TIME_2000 = 2000;
    /**
     * Number of null frames within one second at which the stream is dropped and reopened.
     */
    private static final int MAX_COUNT_MJPEG_FALSE = 5;

    /**
     * Stream of the current preview connection; it is replaced on each reconnect, and
     * closeInputStream closes it and sets it to null.
     */
    private MjpegInputStream mjpegInputStream;
    private ThetaStateCallBack stateCallBack;

    private boolean previewRetryFlag;
    /**
     * Checked by startPreview to tell whether a preview thread is still running; the thread sets
     * it back to null when it exits.
     */
    private Thread previewListeningThread;
    private ThetaConnectStatus connectStatus;
    /**
     * Option names passed to checkForUpdates; the first constructor starts with an empty set, and
     * doInBackground may add function to it.
     */
    private OptionNames optionNames;

    public CheckForUpdateTask(Context applicationContext, ThetaConnectStatus connectStatus, ThetaStateCallBack stateCallBack) {
        this.applicationContext = applicationContext;
        this.stateCallBack = stateCallBack;
        this.connectStatus = connectStatus;
        optionNames = new OptionNames();
    }

    public CheckForUpdateTask(Context applicationContext, ThetaConnectStatus connectStatus, OptionNames optionNames, ThetaStateCallBack stateCallBack) {
        this.applicationContext = applicationContext;
        this.optionNames = optionNames;
        this.stateCallBack = stateCallBack;
        this.connectStatus = connectStatus;
    }

    /**
     * Marks the OSC API connection as unconnected. If Bluetooth is still connected, it also clears
     * the cached camera info and tells the capture screen that the camera disconnected.
     */
    private void doDisconnectHandling(Context context) {
        ThetaController.setConnectStatus(ConnectOscApiStatus.UNCONNECTED);
        if (ThetaController.isConnectedBle()) {
            ThetaController.info = null;
            ChangeCapturingScreenReceiver.sendBroadcast(context, ShootingModeStatus.CAMERA_DISCONNECT);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            theta = ThetaController.getInstance(applicationContext);
            if (theta != null && ThetaController.isConnectTheta()) {
                // Cancellation is checked only here, before the first camera request.
                if (isCancelled()) return null;

                CameraState cameraState = null;
                CameraFirmVersion cameraFirmVersion = new CameraFirmVersion();
                // Without cached status, state and capture mode are fetched from the camera. When
                // the firmware supports it, function is added both to this request and to
                // this.optionNames, so checkForUpdates also tracks it.
                if(connectStatus==null) {
                    OptionNames optionNames = new OptionNames().captureMode();
                    if (cameraFirmVersion.canUseFunction()) {
                        optionNames.function();
                        this.optionNames.function();
                    }
                    cameraState = new CameraState(theta.getState(), theta.getOptions(optionNames));
                }else{
                    // With cached status no request is made: the stored state and options are
                    // wrapped so they look like a fresh state response.
                    StateResponseBody cashStateResponseBody = new StateResponseBody();
                    cashStateResponseBody.setState(connectStatus.getState());
                    cameraState = new CameraState(cashStateResponseBody,
                            connectStatus.getOptions());
                }

                theta.checkForUpdates(optionNames,
                        cameraState,
                        new StateUpdateListener() {

                            @Override
                            public void onBleSelfTimerStateChange(ExecuteTable.CountdownStatus one_shot_timer_status) {
                                stateCallBack.onBleSelfTimerStateChange(one_shot_timer_status);
                            }

                            @Override
                            public void onCurrentState(CameraState cameraState) {
                                stateCallBack.onCurrentState(cameraState.getState(),cameraState.getOptions());
                            }

                            @Override
                            public void onRecordableTimeChange(int recordableTime) {

                            }

                            @Override
                            public void onRecordedTimeChange(int recordedTime) {
                                stateCallBack.onChangeRecordedTime(recordedTime);
                            }

                            @Override
                            public void onLatestFileUriChange(String latestFileUri) {
                                stateCallBack.onLatestFileUriChange(latestFileUri);
                            }

                            @Override
                            public void onCaptureStatusChange(CameraState cameraState) {
                                stateCallBack.onChangeCaptureState(cameraState);
                            }

                            @Override
                            public void onCaptureModeChange(CameraState cameraState) {
                                stateCallBack.onChangeCaptureMode(cameraState);
                            }

                            @Override
                            public void onFunctionChange(String function) {
                                stateCallBack.onChangeFunction(function);
                            }

                            @Override
                            public void onBatteryLevelChange(String batteryState, float batteryLevel) {
                                stateCallBack.onReceiveBatteryStatus(batteryState, batteryLevel);
                            }

                            // Changes to battery level and to battery state both end in
                            // onReceiveBatteryStatus, so the callback gets the pair whichever one
                            // changed.
                            @Override
                            public void onBatteryStateChange(String s, float v) {
                                stateCallBack.onReceiveBatteryStatus(s, v);
                            }

                            @Override
                            public void onCapturedPicturesChange(int storageDir) {
                                stateCallBack.onReceiveCapturedPictureNum(storageDir);
                            }

                            @Override
                            public void onException(Exception e) {
                                stateCallBack.onReceiveError(e.getMessage());
                            }
                        });
            } else {
                // With no controller or no connection, a full disconnect is broadcast without
                // closing any session.
                ThetaEventReceiver.sendDisConnectBroadcast(applicationContext);
            }
        } catch (ThetaException e) {
            if (theta != null) {
                theta.closeSession();
            }
            if (!ThetaController.isConnectedBle()) {
                ThetaEventReceiver.sendDisConnectBroadcast(applicationContext);
            } else {
                ThetaEventReceiver.sendWifiDisConnectBroadcast(applicationContext);
            }
        } catch (ThetaIOException e) {
            if (theta != null) {
                theta.closeSession();
            }
            if (!ThetaController.isConnectedBle()) {
                ThetaEventReceiver.sendDisConnectBroadcast(applicationContext);
            } else {
                ThetaEventReceiver.sendWifiDisConnectBroadcast(applicationContext);
            }
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Stops only the controller's state checking; the preview thread is ended separately by
     * stopPreview.
     */
    public void stop() {
        ThetaController.stopCheckingForUpdates();
    }

    /**
     * Builds the preview thread but does not start it. The outer loop opens one live preview
     * connection per pass while previewRetryFlag holds, and the inner loop reads frames while
     * readMjpegFrameFlag holds. Leaving the inner loop closes the stream and waits one second
     * before the next pass. Every exit from the outer loop closes the stream and clears the thread
     * reference.
     */
    private Thread previewListeningThread() {

        return new Thread(new Runnable() {
            @Override
            public void run() {
                InfoResponseBody infoResponseBody = ThetaController.info;
                // Without cached camera info the preview size cannot be chosen, so the thread ends
                // at once.
                if (infoResponseBody == null) {
                    closeInputStream();
                    previewListeningThread = null;
                    return;
                }

                EquiPreviewSurfaceView.setPreviewSize(
                        AppPreviewSize.getPreviewSize(infoResponseBody.getModel()));
                HttpURLConnection connection = null;
                while (previewRetryFlag) {
                    long time = System.currentTimeMillis();
                    // The failure count and the one-second window start over with every new
                    // connection.
                    int countMjpegReadFalse = 0;
                    try {
                        connection = theta.getLivePreview();
                    } catch (ThetaException e) {
                        // Every library error waits two seconds before its status decides between
                        // retrying and giving up; I/O and other errors end the thread without
                        // waiting.
                        try {
                            Thread.sleep(WAIT_FOR_PREVIEW_OPEN_SLEEP_TIME_2000);
                        } catch (InterruptedException e1) {
                            Timber.e(e1, "Thread.sleep error");
                        }
                        if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus() || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                            // Retry opening the preview for these error statuses
                            continue;
                        }
                        break;
                    } catch (ThetaIOException e) {
                        Timber.e(e, "ThetaIOException");
                        break;
                    } catch (Exception e) {
                        break;
                    }
                    try {
                        mjpegInputStream = new MjpegInputStream(connection);
                    } catch (IOException e) {
                        break;
                    }
                    while (true) {
                        try {
                            if (!readMjpegFrameFlag) {
                                break;
                            }
                            byte[] jpeg = mjpegInputStream.readMjpegFrame();
                            if (null == jpeg) {
                                countMjpegReadFalse += 1;
                            } else {
                                if (stateCallBack != null) {
                                    stateCallBack.onReceivePreviewData(jpeg);
                                }
                            }
                            // During the first second of a window, each read only adds to the
                            // failure count.
                            if ((System.currentTimeMillis() - time) < 1000) {
                                continue;
                            }
                            // Reopen the stream when too many frames failed within one second
                            if (countMjpegReadFalse < MAX_COUNT_MJPEG_FALSE) {
                                // Worked case: 3 null frames in the elapsed window is below 5, so
                                // the window and count restart here. With 5 or more, control
                                // reaches the break and the stream is reopened after the
                                // one-second pause.
                                time = System.currentTimeMillis();
                                countMjpegReadFalse = 0;
                                continue;
                            }
                            break;
                        } catch (Exception e) {
                            break;
                        }
                    }
                    closeInputStream();
                    try {
                        Thread.sleep(WAIT_FOR_PREVIEW_OPEN_SLEEP_TIME_1000);
                    } catch (InterruptedException e) {
                        Timber.e(e, "Failed Thread.sleep");
                    }
                }
                closeInputStream();
                previewListeningThread = null;
            }
        });
    }

    /**
     * Starts a new preview thread when none is alive. If one is alive but both flags are false, it
     * is still winding down after stopPreview, so the method sleeps one second and checks again,
     * up to three times. If the live thread still has a flag set, it is left running and nothing
     * new starts. If the old thread is still alive after three waits, no thread is started.
     */
    public void startPreview() {
        synchronized (lock) {
            for (int i = 0; i < RETRY_TIMES_TO_START_PREVIEW_THREAD; i++) {
                if (previewListeningThread == null || !previewListeningThread.isAlive()) {
                    previewListeningThread = previewListeningThread();
                    // Both flags are set before start so the new thread's loops do not exit on
                    // their first check.
                    previewRetryFlag = true;
                    readMjpegFrameFlag = true;
                    previewListeningThread.start();
                    break;
                } else {
                    if (!previewRetryFlag && !readMjpegFrameFlag) {
                        try {
                            Thread.sleep(WAIT_FOR_PREVIEW_OPEN_SLEEP_TIME_1000);
                        } catch (InterruptedException e) {
                            Timber.e(e, "Thread.sleep error");
                        }
                    } else {
                        break;
                    }
                }
            }
        }
    }

    public void stopPreview() {
        synchronized (lock) {
            if (previewListeningThread != null) {
                // Only signals the thread. It stops once its current read or sleep returns, then
                // clears its own reference.
                readMjpegFrameFlag = false;
                previewRetryFlag = false;
            }
        }
    }

    /**
     * Synchronized on the task instance rather than the static lock; errors while closing are only
     * logged, and the field is set to null either way.
     */
    private synchronized void closeInputStream() {
        if (mjpegInputStream != null) {
            try {
                mjpegInputStream.close();
            } catch (IOException | ArrayIndexOutOfBoundsException | NullPointerException e) {
                Timber.e(e, "Exception: ");
            }
            mjpegInputStream = null;
        }
    }
}

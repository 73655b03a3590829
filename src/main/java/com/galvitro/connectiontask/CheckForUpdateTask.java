/*
 * Runs on an AsyncTask background thread to build the camera's starting state and pass it, with a
 * listener, to ThetaController.checkForUpdates. The listener forwards each reported state,
 * capture, battery and file change to a ThetaStateCallBack. Separately, startPreview spawns a
 * thread that opens the camera's live preview as an MJPEG stream and pushes each frame to the same
 * callback, reopening the stream when too many reads return no frame. The two preview flags, the
 * thread field and the stream field are the state shared by startPreview, stopPreview and that
 * thread, while stop ends update checking through the controller.
 */
package com.galvitro.connectiontask;

import android.content.Context;
import android.os.AsyncTask;

import com.galvitro.camera.settingvalue.AppPreviewSize;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.receiver.ChangeCapturingScreenReceiver;
import com.galvitro.receiver.ThetaEventReceiver;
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
import com.galvitro.view.EquiPreviewSurfaceView;
import com.galvitro.view.shooting.ShootingModeStatus;

import java.io.IOException;
import java.net.HttpURLConnection;

import timber.log.Timber;

public class CheckForUpdateTask extends AsyncTask<Void, Void, Void> {

  /**
   * Number of passes startPreview makes while an old preview thread is still winding down, before
   * it gives up.
   */
  private static final int RETRY_TIMES_TO_START_PREVIEW_THREAD = 3;

  /**
   * In milliseconds: the length of one frame-counting window in the read loop, the pause before
   * reopening the stream, and startPreview's wait between passes.
   */
  private static final int WAIT_FOR_PREVIEW_OPEN_SLEEP_TIME_1000 = 1000;

  /**
   * Pause after a failed live-preview request, before the thread retries or quits.
   */
  private static final int WAIT_FOR_PREVIEW_OPEN_SLEEP_TIME_2000 = 2000;

  /**
   * A window with this many or more empty reads makes the thread drop the stream and reopen it.
   */
  private static final int MAX_COUNT_MJPEG_FALSE = 5;

  /**
   * Static, so startPreview and stopPreview serialize on one monitor across every instance of this
   * class.
   */
  private static final Object lock = new Object();

  private ThetaController theta = null;

  private Context applicationContext;

  private ThetaStateCallBack stateCallBack;

  private OptionNames optionNames;

  private ThetaConnectStatus connectStatus;

  /**
   * Set by startPreview and cleared by the thread itself on exit, so null or a dead thread means a
   * new one may be started.
   */
  private Thread previewListeningThread = null;

  /**
   * Keeps the outer reopen loop going; only stopPreview clears it.
   */
  private boolean previewRetryFlag;

  /**
   * Keeps the inner frame-reading loop going; stopPreview clears it together with the retry flag.
   */
  private boolean readMjpegFrameFlag;

  /**
   * Current stream, closed and nulled through closeInputStream by the preview thread.
   */
  private MjpegInputStream mjpegInputStream;

  public interface ThetaStateCallBack {

    void onCurrentState(final State state, final Options compatibleOptions);

    void onChangeRecordedTime(int second);

    void onChangeCaptureState(CameraState cameraState);

    void onChangeCaptureMode(CameraState cameraState);

    void onChangeFunction(String function);

    void onReceivePreviewData(byte[] bytes);

    void onReceiveFileUri(String fileUrl);

    void onReceivePostviewProgress(int progress);

    void onReceiveBatteryStatus(String  batteryState,float batteryLevel);

    void onReceiveCapturedPictureNum(int num);

    void onReceiveCommunicationTime(long communicationTime);

    void onLatestFileUriChange(String  latestFileUri);

    void onReceiveError(String message);

    void onBleSelfTimerStateChange(ExecuteTable.CountdownStatus status);
  }

  /**
   * Watches a fresh OptionNames; with a null status the starting state is read from the camera.
   */
  public CheckForUpdateTask(Context context, ThetaConnectStatus status, ThetaStateCallBack callBack) {
    applicationContext = context;
    stateCallBack = callBack;
    connectStatus = status;
    optionNames = new OptionNames();
  }

  /**
   * Caller supplies the options to watch, and doInBackground may add the function option to this
   * same object.
   */
  public CheckForUpdateTask(Context context, ThetaConnectStatus status, OptionNames names, ThetaStateCallBack callBack) {
    applicationContext = context;
    optionNames = names;
    stateCallBack = callBack;
    connectStatus = status;
  }

  private void doDisconnectHandling(Context applicationContext) {
    ThetaController.setConnectStatus(ConnectOscApiStatus.UNCONNECTED);
    if (ThetaController.isConnectedBle()) {
      ThetaController.info = null;
      ChangeCapturingScreenReceiver.sendBroadcast(applicationContext, ShootingModeStatus.CAMERA_DISCONNECT);
    }
  }

  @Override
  protected Void doInBackground(Void... params) {
    try {
      theta = ThetaController.getInstance(applicationContext);
      // Without a controller or a connection nothing can be polled, so listeners are told the
      // camera is gone.
      if (theta == null || !ThetaController.isConnectTheta()) {
        ThetaEventReceiver.sendDisConnectBroadcast(applicationContext);
        return null;
      }
      if (CheckForUpdateTask.this.isCancelled()) {
        return null;
      }

      CameraState cameraState = null;
      CameraFirmVersion cameraFirmVersion = new CameraFirmVersion();
      // With no known status, the camera is asked for its state and capture mode option, plus
      // function when the firmware supports it. Function is then also added to the watched names
      // so that its changes are reported.
      if (connectStatus == null) {
        OptionNames compatibleOptionNames = (new OptionNames()).captureMode();
        if (cameraFirmVersion.canUseFunction()) {
          compatibleOptionNames.function();
          optionNames.function();
        }

        cameraState = new CameraState(theta.getState(), theta.getOptions(compatibleOptionNames));
      } else {
        // Reuses the caller's state and options as the starting point instead of querying the
        // camera.
        StateResponseBody baseState = new StateResponseBody();
        baseState.setState(connectStatus.getState());
        cameraState = new CameraState(baseState, connectStatus.getOptions());
      }

      // The starting state gives checkForUpdates a baseline; each listener method relays one kind
      // of change to the callback.
      theta.checkForUpdates(optionNames, cameraState, new StateUpdateListener() {
        @Override
        public void onCurrentState(CameraState currentState) {
          stateCallBack.onCurrentState(currentState.getState(), currentState.getOptions());
        }

        @Override
        public void onRecordedTimeChange(int second) {
          stateCallBack.onChangeRecordedTime(second);
        }

        // Recordable time changes are dropped because the callback has no matching method.
        @Override
        public void onRecordableTimeChange(int second) {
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
        public void onBleSelfTimerStateChange(ExecuteTable.CountdownStatus countDownStatus) {
          stateCallBack.onBleSelfTimerStateChange(countDownStatus);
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
        public void onBatteryLevelChange(String batteryState, float f) {
          stateCallBack.onReceiveBatteryStatus(batteryState, f);
        }

        // Level changes and state changes both go to the same battery callback with the same
        // arguments.
        @Override
        public void onBatteryStateChange(String batteryState, float f) {
          stateCallBack.onReceiveBatteryStatus(batteryState, f);
        }

        @Override
        public void onCapturedPicturesChange(int picture) {
          stateCallBack.onReceiveCapturedPictureNum(picture);
        }

        @Override
        public void onException(Exception e) {
          stateCallBack.onReceiveError(e.getMessage());
        }
      });
    } catch (ThetaException | ThetaIOException e) {
      // On a camera error the session is closed. If BLE is still linked only Wi-Fi loss is
      // broadcast; otherwise the whole camera is reported gone.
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
   * Uses only the static controller call and no state of this instance.
   */
  public void stop() {
    ThetaController.stopCheckingForUpdates();
  }

  /**
   * Builds the preview thread without starting it; startPreview raises both flags before start so
   * the loops see them true.
   */
  private Thread previewListeningThread() {
    return new Thread(new Runnable() {
      @Override
      public void run() {

        HttpURLConnection urlConnection;
        // Without camera info the model, and so the preview size, is unknown, so the thread clears
        // the stream and its own field and ends.
        InfoResponseBody info = ThetaController.info;
        if (info == null) {
          closeInputStream();
          previewListeningThread = null;
          return;
        }

        EquiPreviewSurfaceView.setPreviewSize(AppPreviewSize.getPreviewSize(info.getModel()));

        outer:
        while (previewRetryFlag) {
          long startTime = System.currentTimeMillis();
          int falseCount = 0;

          // Each outer pass opens a new live-preview connection and resets the frame-count window.
          try {
            urlConnection = theta.getLivePreview();
          } catch (ThetaException e) {
            try {
              Thread.sleep(WAIT_FOR_PREVIEW_OPEN_SLEEP_TIME_2000);  // 2s待つ
            } catch (InterruptedException ex) {
              Timber.e(ex, "Thread.sleep error");
            }
            // Disabled-command and service-unavailable statuses send the loop round again after
            // the 2 s pause; any other status, an I/O error or another exception ends the thread.
            if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus()
                || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
              continue outer;
            }
            break outer;
          } catch (ThetaIOException e) {
            Timber.e(e, "ThetaIOException");
            break outer;
          } catch (Exception e) {
            break outer;
          }

          try {
            mjpegInputStream = new MjpegInputStream(urlConnection);
          } catch (IOException e) {
            break outer;
          }

          // Reads one frame per pass; a null frame counts against the current window, and a
          // non-null one goes to the callback if one is set.
          while (readMjpegFrameFlag) {
            try {

              byte[] jpegData = mjpegInputStream.readMjpegFrame();
              if (jpegData == null) {
                falseCount += 1;
              } else {
                if (stateCallBack != null) {
                  stateCallBack.onReceivePreviewData(jpegData);
                }
              }
              // TODO: Check the following time.
              if (System.currentTimeMillis() - startTime < WAIT_FOR_PREVIEW_OPEN_SLEEP_TIME_1000) {
                continue;
              } else {
                // After a 1000 ms window, fewer than 5 empty reads starts a new window. For
                // example, 2 nulls in the first second keep the stream, while 5 fall through to
                // the break and reopen it. A read exception, such as one from the stream being
                // closed underneath it, also breaks out.
                if (falseCount < MAX_COUNT_MJPEG_FALSE) {
                  startTime = System.currentTimeMillis();
                  falseCount = 0;
                  continue;
                }
              }
            } catch (Exception e) {
              // case close input stream
              // will occurred NullPointerException
              break;
            }
            break;
          }
          // Drops the stream and waits 1 s before the outer loop reopens it, unless stopPreview
          // has cleared the retry flag.
          closeInputStream();
          try {
            Thread.sleep(WAIT_FOR_PREVIEW_OPEN_SLEEP_TIME_1000);
          } catch (InterruptedException e) {
            Timber.e(e, "Failed Thread.sleep");
          }
        }
        // Clearing the field on exit lets startPreview create a new thread.
        closeInputStream();
        previewListeningThread = null;
      }
    });
  }

  /**
   * Under the static lock, starts a preview thread unless one is alive and still flagged to run.
   */
  public void startPreview() {
    synchronized (lock) {
      for (int i = 0; i < RETRY_TIMES_TO_START_PREVIEW_THREAD; i++) {
        // With no thread or a finished one, creates a thread, raises both flags, starts it and
        // stops trying.
        if (previewListeningThread == null || !previewListeningThread.isAlive()) {
          //start preview
          previewListeningThread = previewListeningThread();
          previewRetryFlag = true;
          readMjpegFrameFlag = true;
          previewListeningThread.start();
          break;
        }

        // success to preview
        if (previewRetryFlag) {
          // An alive thread with either flag set is still previewing, so nothing more is done.
          break;
        }

        if (readMjpegFrameFlag) {
          break;
        }

        // retry open thread
        try {
          // An alive thread with both flags cleared is winding down after stopPreview. The loop
          // waits 1 s and checks again, at most 3 passes (about 3 s), and then returns without
          // starting a thread.
          Thread.sleep(WAIT_FOR_PREVIEW_OPEN_SLEEP_TIME_1000);
        } catch (InterruptedException e) {
          Timber.e(e, "Thread.sleep error");
        }
      }
    }
  }

  /**
   * Clears both flags so the thread leaves its loops at its next check; it does not wait for the
   * thread or close the stream itself.
   */
  public void stopPreview() {
    synchronized (lock) {
      if (previewListeningThread != null) {
        readMjpegFrameFlag = false;
        previewRetryFlag = false;
      }
    }
  }

  /**
   * Synchronized on this instance, not on the static lock. Close errors are logged and the field
   * is still nulled.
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

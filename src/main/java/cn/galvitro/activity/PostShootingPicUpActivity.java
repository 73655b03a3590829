/*
 * Shows a waiting animation after a shot, then either waits for the capture to end or fetches the
 * captured image and opens it in CameraSphereViewActivity. onCreate installs
 * FlashSynthesizingFragment and chooses one of two tasks from
 * ThetaController.getConnectionStatus(). It also starts a timer that closes the screen and
 * registers a receiver that closes it when the connection drops. On the download path the capture
 * callback may block its thread on a CountDownLatch until onRequestPermissionsResult counts it
 * down. When the app is in the background, screen changes are stored in the inherited
 * onActivityStartListener instead of being run at once.
 */
package cn.galvitro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.galvitro.R;
import cn.galvitro.camera.settingvalue.AppExposureProgram;
import cn.galvitro.camera.settingvalue.AppFilterOption;
import cn.galvitro.camera.settingvalue.AppShutterSpeed;
import cn.galvitro.connectiontask.CheckForUpdateTask;
import cn.galvitro.connectiontask.CheckTakePictureResponse;
import cn.galvitro.connectiontask.CloseSessionAsyncTask;
import cn.galvitro.connectiontask.GetImageAsyncTask;
import cn.galvitro.connectiontask.ThetaCommandResult;
import cn.galvitro.entity.CameraFirmVersion;
import cn.galvitro.entity.ThetaConnectStatus;
import cn.galvitro.eventlistener.OnActivityStartListener;
import cn.galvitro.receiver.ThetaEventReceiver;
import cn.galvitro.util.PrefSettingOptionsUtil;
import cn.galvitro.view.FlashSynthesizingFragment;
import cn.galvitro.view.TransferPostViewFragment;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ble.entity.ExecuteTable;
import com.galvitro.thetalibrary.http.entity.CameraState;
import com.galvitro.thetalibrary.http.entity.ConnectOscApiStatus;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.State;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

/**
 * Display synthetic animation.
 *
 */
public class PostShootingPicUpActivity extends ThetaBaseActivity {

    /**
     * Intent extra key, written by startViewShoFlashSynthesizing and read in onCreate to give
     * CheckTakePictureResponse the id of the capture to follow.
     */
    private static final String KEY_RESPONSE_ID = "responseId";
    /**
     * Base wait before the screen gives up; getWaitCaptureCompleteTimeout adds the PLUS or HDR
     * amounts to it depending on the saved shooting options.
     */
    private static final int WAIT_CAPTURE_COMPLETE_TIMEOUT_DEFAULT = 15000; // milliseconds
    private static final int WAIT_CAPTURE_COMPLETE_TIMEOUT_PLUS = 10000;// milliseconds
    private static final int WAIT_CAPTURE_COMPLETE_TIMEOUT_HDR = 15000;// milliseconds
    /**
     * Turns whole seconds of shutter time into milliseconds for the timeout sum.
     */
    private static final int MILLISECOND_CONVERT_PARAMETER = 1000;

    /**
     * Read by the deferred start listener: null means show the transfer progress fragment,
     * otherwise open the viewer with this URI directly.
     */
    private String receiveFileUri = null;

    /**
     * Scheduled once in onCreate on a java.util.Timer, so run() executes on the timer's own
     * thread; cancelled in the capture onComplete once a file URI is known, so a slow download is
     * not cut off.
     */
    private final TimerTask WAIT_CAPTURE_COMPLETE_TIMEOUT_TASK = new TimerTask() {

        @Override
        public void run() {
            finish();
        }
    };

    /**
     * Answers the storage request made in the capture onComplete; both branches count the latch
     * down so the blocked callback thread always resumes and checks the permission again itself.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // request code of the write storage permission request
        if (requestCode == PERMISSION_REQUEST_SAVE_SPHERE_IMAGE) {

            // An empty grantResults array, as on an interrupted request, is handled like a denial.
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                countDownLatch.countDown();

            } else {
                // On denial the latch is also counted down, so the waiting callback thread is
                // released while the activity finishes.
                countDownLatch.countDown();
                checkPermission.show();
                finish();
            }
        }
    }

    /**
     * Creates the screen, starts the capture-tracking task, the timeout and the disconnect
     * receiver, in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_shooting_picup);
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The synthesizing animation shows first; the container is switched to
        // TransferPostViewFragment once the download is started.
        transaction.replace(R.id.postview_container, FlashSynthesizingFragment.newInstance());
        transaction.commit();

        // Follows the capture identified by the response id; its callbacks decide whether to close
        // the screen or download the image.
        CheckTakePictureResponse checkTakePictureResponse = new CheckTakePictureResponse(
                getApplicationContext(),
                getIntent().getStringExtra(KEY_RESPONSE_ID),
                new CheckTakePictureResponse.CallBack() {

                    @Override
                    public void onError(ThetaCommandResult fail) {
                        // Each known failure gets its own message and a lost camera also closes
                        // the session; any failure, listed or not, then ends the activity at the
                        // finish() below.
                        if (fail == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                            // Disconnect Camera
                            new CloseSessionAsyncTask(getApplicationContext())
                                    .execute();
                        } else if (fail == ThetaCommandResult.FAIL_DEVICE_BUSY) {
                            // busy
                            deviceBusyToast.show();
                        } else if (fail == ThetaCommandResult.FAIL_STORE_FULL) {
                            // store full
                            Toast.makeText(getApplicationContext(), R.string.text_fail_to_transfer_size_over, Toast.LENGTH_LONG).show();
                        } else if (fail == ThetaCommandResult.FAIL_SAVE_IMAGE) {
                            // failed save image
                            Toast.makeText(getApplicationContext(), R.string.err_failed_save_image, Toast.LENGTH_LONG).show();
                        }
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }

                    @Override
                    public void onComplete(String fileUri) {

                        SharedPreferences sharedPref = getSharedPreferences(
                                "RICOH_THETA", Context.MODE_PRIVATE);

                        // Stops the timeout as soon as the capture has produced a file, before the
                        // postview setting is read.
                        WAIT_CAPTURE_COMPLETE_TIMEOUT_TASK.cancel();

                        // Postview is on when the key is absent; when it is off the screen just
                        // closes without fetching the image.
                        boolean postviewAfterShooting = sharedPref.getBoolean(
                                "SHARED_PREFERENCE_KEY_POSTVIEW", true);

                        if (!postviewAfterShooting) {
                            finish();
                            return;
                        }

                        // Without storage permission the request is sent and this thread waits for
                        // the answer before downloading.
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            // The latch is created before the request is sent, so an answer
                            // that arrives at once still counts down this latch.
                            countDownLatch = new CountDownLatch(1);
                            requestPermissions(
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    PERMISSION_REQUEST_SAVE_SPHERE_IMAGE);

                            try {
                                // Blocks this callback thread until onRequestPermissionsResult
                                // answers.
                                countDownLatch.await();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Checked again after release: on denial this returns, leaving the
                            // finish() called in onRequestPermissionsResult to close the screen.
                            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                        }

                        // Passed to the download task; the default false keeps the photo on the
                        // camera.
                        boolean deleteCameraPhoto = sharedPref.getBoolean(
                                "SHARED_PREFERENCE_KEY_SETTING_DELETE_CAMERA_PHOTO", false
                        );

                        // Downloads the file at fileUri; progress and completion update whichever
                        // fragment is currently in the container.
                        new GetImageAsyncTask(
                                getApplicationContext(),
                                fileUri,
                                deleteCameraPhoto,
                                new GetImageAsyncTask.CallBack() {

                                    @Override
                                    public void onCancelled() {
                                    }

                                    @Override
                                    public void onProgress(int progress) {
                                        // Progress is dropped while the container still holds the
                                        // synthesizing fragment, for example before the replace
                                        // posted below has been applied.
                                        FragmentManager manager = getFragmentManager();
                                        Fragment fragment = manager.findFragmentById(R.id.postview_container);

                                        if (fragment instanceof TransferPostViewFragment) {
                                            TransferPostViewFragment transferPostViewFragment = (TransferPostViewFragment) fragment;
                                            transferPostViewFragment.setProgress(progress);
                                        }
                                    }

                                    @Override
                                    public void onError(ThetaCommandResult fail) {
                                        // Same failure handling as the capture callback: message
                                        // by kind, session closed on disconnect, then finish().
                                        if (fail == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                                            // Disconnect Camera
                                            new CloseSessionAsyncTask(getApplicationContext())
                                                    .execute();
                                        } else if (fail == ThetaCommandResult.FAIL_DEVICE_BUSY) {
                                            // busy
                                            deviceBusyToast.show();
                                        } else if (fail == ThetaCommandResult.FAIL_STORE_FULL) {
                                            // store full
                                            Toast.makeText(getApplicationContext(), R.string.text_fail_to_transfer_size_over, Toast.LENGTH_LONG).show();
                                        } else if (fail == ThetaCommandResult.FAIL_SAVE_IMAGE) {
                                            // failed save image
                                            Toast.makeText(getApplicationContext(), R.string.err_failed_save_image, Toast.LENGTH_LONG).show();
                                        }
                                        finish();
                                    }

                                    @Override
                                    public void onStart(long size) {
                                    }

                                    // Opens the downloaded file in the viewer, now or on the next
                                    // activity start.
                                    @Override
                                    public void onComplete(final String filePath) {
                                        FragmentManager manager = getFragmentManager();
                                        Fragment fragment = manager.findFragmentById(R.id.postview_container);
                                        if (fragment instanceof TransferPostViewFragment) {
                                            TransferPostViewFragment transferPostViewFragment = (TransferPostViewFragment) fragment;
                                            // Sets the bar to 100 because the last progress
                                            // callback may have reported less.
                                            transferPostViewFragment.setProgress(100);
                                        }

                                        boolean application_foreground_flag = isApplicationForeground(getApplicationContext());
                                        if (application_foreground_flag) {

                                            CameraSphereViewActivity.startView(PostShootingPicUpActivity.this, filePath);
                                            finish();

                                        } else {

                                            // Only one listener is kept: this assignment replaces
                                            // the one set after execute() below if the download
                                            // ends while still in the background.
                                            onActivityStartListener = new OnActivityStartListener() {
                                                @Override
                                                public void onStartActivity() {
                                                    CameraSphereViewActivity.startView(PostShootingPicUpActivity.this, filePath);
                                                    finish();
                                                }
                                            };
                                        }
                                    }
                                }).execute();

                        // Runs right after execute() without waiting for the download, swapping
                        // the animation for the progress fragment.
                        boolean application_foreground_flag = isApplicationForeground(getApplicationContext());
                        if (application_foreground_flag) {

                            // The fragment change is posted with runOnUiThread rather than made on
                            // the thread that runs this callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FragmentManager manager = getFragmentManager();
                                    FragmentTransaction transaction = manager.beginTransaction();
                                    transaction.replace(R.id.postview_container, TransferPostViewFragment.newInstance());
                                    // commitAllowingStateLoss keeps the change from throwing if it
                                    // arrives after the activity state was saved.
                                    transaction.commitAllowingStateLoss();
                                }
                            });

                        } else {

                            // In the background the swap is deferred; when it finally runs, a
                            // known receiveFileUri skips the progress screen and opens the viewer
                            // at once.
                            onActivityStartListener = new OnActivityStartListener() {
                                @Override
                                public void onStartActivity() {
                                    if (receiveFileUri == null) {

                                        FragmentManager manager = getFragmentManager();
                                        FragmentTransaction transaction = manager.beginTransaction();
                                        transaction.replace(R.id.postview_container, TransferPostViewFragment.newInstance());
                                        transaction.commitAllowingStateLoss();

                                    } else {

                                        CameraSphereViewActivity.startView(PostShootingPicUpActivity.this, receiveFileUri);
                                        finish();
                                    }
                                }
                            };

                        }
                    }

                }
        );

        // Used when no OSC API connection exists; only the capture-state callback acts, every
        // other camera event is ignored.
        CheckForUpdateTask checkForUpdateTask = new CheckForUpdateTask(
                getApplicationContext(), null, new CheckForUpdateTask.ThetaStateCallBack() {
            @Override
            public void onReceiveBatteryStatus(String status, float level) {

            }

            @Override
            public void onReceiveCapturedPictureNum(int num) {

            }

            @Override
            public void onReceiveCommunicationTime(long date) {

            }

            @Override
            public void onChangeCaptureMode(CameraState state) {

            }

            @Override
            public void onChangeRecordedTime(int second) {
            }

            @Override
            public void onReceiveFileUri(String fileUri) {
            }

            @Override
            public void onReceivePostviewProgress(int progress) {

            }

            @Override
            public void onChangeCaptureState(CameraState state) {
                // An "idle" capture status means the shot is done: result code 3 goes back to the
                // caller, which started this screen with startActivityForResult.
                if (state.getState().getCaptureStatus().equals("idle")) {
                    Intent intent = new Intent();
                    // result code: capture completed
                    setResult(3, intent);
                    finish();
                    return;
                }
            }

            @Override
            public void onReceivePreviewData(byte[] data) {

            }

            @Override
            public void onChangeFunction(String function) {
            }

            @Override
            public void onReceiveError(String message) {
            }

            @Override
            public void onCurrentState(State state, Options options) {

            }

            @Override
            public void onLatestFileUriChange(String latestFileUri) {
            }

            @Override
            public void onBleSelfTimerStateChange(ExecuteTable.CountdownStatus countdownStatus) {
            }
        });

        // Unconnected means watch camera state through polling; otherwise follow the capture
        // response and download the image.
        if (ThetaController.getConnectionStatus() == ConnectOscApiStatus.UNCONNECTED) {
            checkForUpdateTask.execute();
        } else {
            checkTakePictureResponse.execute();
        }

        // The timeout length depends on the saved exposure program, shutter speed and filter.
        new Timer().schedule(WAIT_CAPTURE_COMPLETE_TIMEOUT_TASK, getWaitCaptureCompleteTimeout());

        // A Wi-Fi drop shows the firmware update notice before closing, any disconnect closes the
        // screen, and the other connection events are ignored.
        ThetaEventReceiver.getInstance(getApplicationContext(), new ThetaEventReceiver.ThetaEventCallback() {
            @Override
            public void onBleConnect() {

            }

            @Override
            public void onBleDisconnect() {

            }

            @Override
            public void onWifiConnect(ThetaConnectStatus status) {

            }

            @Override
            public void onWifiDisconnect() {
                showFirmupNotification();
                finish();
            }

            @Override
            public void onDisconnect() {
                finish();
            }
        });

    }

    /**
     * Example: full manual at a 30 s shutter gives ceil(30) = 30, which is at least 8, so 10000 +
     * 30 * 1000 = 40000 ms; a 1/250 s shutter gives ceil = 1, so 15000 ms; auto with an HDR filter
     * gives 15000 + 15000 = 30000 ms; every other case gives 15000 ms.
     */
    private int getWaitCaptureCompleteTimeout() {
        SharedPreferences sharedPreferences = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
        Options options = PrefSettingOptionsUtil.loadShootingOptions(sharedPreferences, new CameraFirmVersion(ThetaController.info));
        if (options.getExposureProgram() == AppExposureProgram.FULL_MANUAL.getExposureProgram()) {
            Double shutterSpeed = options.getShutterSpeed();
            // With no saved shutter speed the app default enum value is used, so the calculation
            // always has a number to work from.
            if (shutterSpeed == null) {
                shutterSpeed = AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue();
            }
            AppShutterSpeed appShutterSpeed = AppShutterSpeed.getFromValue(shutterSpeed);
            int waitSec = (int) Math.ceil(appShutterSpeed.getValue());
            // Exposures of 8 s or more get the full exposure time added to the 10 s margin;
            // shorter ones fit within the default wait.
            if (waitSec >= 8) {
                return WAIT_CAPTURE_COMPLETE_TIMEOUT_PLUS
                        + (waitSec * MILLISECOND_CONVERT_PARAMETER);
            } else {
                return WAIT_CAPTURE_COMPLETE_TIMEOUT_DEFAULT;
            }
        } else if (options.getExposureProgram() == AppExposureProgram.AUTO.getExposureProgram()) {
            // The constant is on the left of equals, so a null filter just fails the test.
            if (AppFilterOption.FILTER_HDR.getValue().equals(options.getFilter()) ||
                    AppFilterOption.FILTER_HH_HDR.getValue().equals(options.getFilter())) {
                return WAIT_CAPTURE_COMPLETE_TIMEOUT_DEFAULT + WAIT_CAPTURE_COMPLETE_TIMEOUT_HDR;
            }
        }
        return WAIT_CAPTURE_COMPLETE_TIMEOUT_DEFAULT;
    }

    /**
     * Swallows the back key so the user cannot leave while the capture or transfer runs; other
     * keys behave as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Launches the screen at once when the app is in front; otherwise the launch waits in
     * onActivityStartListener, replacing any listener stored there.
     */
    public static void startView(final Activity activity, final String responseId) {

        boolean application_foreground_flag = isApplicationForeground(activity);

        if (application_foreground_flag) {

            startViewShoFlashSynthesizing(activity, responseId);

        } else {

            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startViewShoFlashSynthesizing(activity, responseId);
                }
            };
        }
    }

    /**
     * Start PostShootingPicUpActivity by Intent.
     *
     * @param activity Parent Activity
     */
    private static void startViewShoFlashSynthesizing(Activity activity, String responseId) {
        Intent it = new Intent(activity, PostShootingPicUpActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses an existing instance at the top of the task and clears
        // activities above it instead of stacking a second copy.
        it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.putExtra(KEY_RESPONSE_ID, responseId);
        // Started for a result under REQUEST_CODE_POSTVIEW, so the caller receives the code 3 set
        // when capture goes idle.
        activity.startActivityForResult(it, REQUEST_CODE_POSTVIEW);
    }

}

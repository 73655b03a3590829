/*
 * Shows a waiting screen after a shot, waits for the camera to report the finished file, then
 * copies it to the phone and opens it in CameraSphereViewActivity. onCreate builds a
 * CheckTakePictureResponse whose completion starts a GetImageAsyncTask, and transfer progress goes
 * to whichever fragment currently fills the postview container. A timer ends the screen if capture
 * does not finish in a time worked out from the saved shooting options, and camera state,
 * disconnect and error callbacks can also end it. While the app is in the background, screen
 * changes are parked in the shared onActivityStartListener and run when it returns. Both static
 * starters put the response id into the intent and launch with REQUEST_CODE_POSTVIEW.
 */
package com.galvitro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppExposureProgram;
import com.galvitro.camera.settingvalue.AppFilterOption;
import com.galvitro.camera.settingvalue.AppShutterSpeed;
import com.galvitro.connectiontask.CheckForUpdateTask;
import com.galvitro.connectiontask.CheckTakePictureResponse;
import com.galvitro.connectiontask.CloseSessionAsyncTask;
import com.galvitro.connectiontask.GetImageAsyncTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.entity.ShootIntentDefine;
import com.galvitro.entity.StorageLocation;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.receiver.ThetaEventReceiver;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ble.entity.ExecuteTable;
import com.galvitro.thetalibrary.http.entity.CameraState;
import com.galvitro.thetalibrary.http.entity.ConnectOscApiStatus;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.State;
import com.galvitro.util.FileUtil;
import com.galvitro.util.PrefSettingOptionsUtil;
import com.galvitro.view.FlashSynthesizingFragment;
import com.galvitro.view.TransferPostViewFragment;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public class PostShootingPicUpActivity extends ThetaBaseActivity {

    /**
     * Intent extra key for the response id; in time-shift mode its value is also used directly as
     * the file URI to transfer.
     */
    private static final String KEY_RESPONSE_ID = "responseId";
    /**
     * Milliseconds per second, used to turn a whole-second shutter speed into a timeout.
     */
    private static final int MILLISECOND_CONVERT_PARAMETER = 1000;
    /**
     * Timeout values in milliseconds, combined by getWaitCaptureCompleteTimeout.
     */
    private static final int WAIT_CAPTURE_COMPLETE_TIMEOUT_DEFAULT = 15000;
    private static final int WAIT_CAPTURE_COMPLETE_TIMEOUT_PLUS = 10000;
    private static final int WAIT_CAPTURE_COMPLETE_TIMEOUT_HDR = 15000;
    /**
     * Read only by the deferred start listener: while null it shows the transfer fragment,
     * otherwise it opens the viewer with this URI.
     */
    private String receiveFileUri = null;
    /**
     * Animation photo path from the intent; null for ordinary shots. It keeps the transfer going
     * even when postview is turned off, and it is passed on to the viewer.
     */
    private String pictureFilePath;
    private boolean timeShift = false;
    /**
     * One-shot timeout that closes the screen; onComplete cancels it once the camera reports the
     * file.
     */
    private final TimerTask WAIT_CAPTURE_COMPLETE_TIMEOUT_TASK = new TimerTask() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Answers the permission request made in the completion callback, which is waiting on
        // countDownLatch.
        switch (requestCode) {
            case PERMISSION_REQUEST_SAVE_SPHERE_IMAGE:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On a grant the waiting callback wakes, finds the permission held and goes on
                    // to the transfer.
                    countDownLatch.countDown();
                } else {
                    // On a denial the latch is still released so the waiter does not hang; the
                    // local photo is then moved to the gallery if it is an animation temp file, or
                    // deleted otherwise.
                    countDownLatch.countDown();
                    checkPermission.show();
                    if (this.pictureFilePath != null) {
                        if (isAnimationPhotoPicture(pictureFilePath)) {
                            FileUtil.saveAnimationImageToGallery(getApplicationContext(),pictureFilePath,StorageLocation.getInstance(this.getApplicationContext()));
                        } else {
                            FileUtil.deleteFile(this.pictureFilePath);
                        }
                    }
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_post_shooting_picup);

        // FlashSynthesizingFragment fills the container until the transfer starts and swaps in
        // TransferPostViewFragment.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.postview_container, FlashSynthesizingFragment.newInstance());
        fragmentTransaction.commit();

        // startView sets only the time-shift flag and startAnimationView sets only the photo path,
        // so the missing extra falls back to false or null.
        timeShift = getIntent().getBooleanExtra("SHARED_PREFERENCE_KEY_STILL_TIME_SHIFT", false);
        pictureFilePath = getIntent().getStringExtra("SHARED_PREFERENCE_KEY_ANIMATION_PHOTO_PATH");
        CheckTakePictureResponse checkTakePictureResponse = new CheckTakePictureResponse(getApplicationContext(), getIntent().getStringExtra(KEY_RESPONSE_ID), timeShift, new CheckTakePictureResponse.CallBack() {
            @Override
            public void onComplete(String latestFileUri) {
                // In time-shift mode the URI reported by the camera is ignored and the intent's
                // response id is transferred instead.
                if (timeShift) {
                    latestFileUri = getIntent().getStringExtra(KEY_RESPONSE_ID);
                }
                SharedPreferences preferences = getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
                // The timeout is cancelled before any permission wait or transfer, so a slow
                // download does not close the screen.
                WAIT_CAPTURE_COMPLETE_TIMEOUT_TASK.cancel();

                // Postview defaults to on. It is skipped only when it is turned off and no
                // animation photo is pending; for example postview off with pictureFilePath null
                // finishes here with no transfer.
                if (!preferences.getBoolean("SHARED_PREFERENCE_KEY_POSTVIEW", true) && pictureFilePath == null) {
                    finish();
                } else {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        countDownLatch = new CountDownLatch(1);
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_SAVE_SPHERE_IMAGE);
                        // Block until onRequestPermissionsResult releases the latch
                        try {
                            // This await blocks the callback's thread until request code 2 is
                            // answered. A denial also releases the latch and finishes the
                            // activity, so no transfer follows it.
                            countDownLatch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Checked again after the latch because a denial also releases it; in that
                        // case the handler has already finished the activity.
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }

                    // Whether the camera's copy is deleted after the transfer; off unless the
                    // setting is saved as true.
                    boolean isDeleteOriginalImage = preferences.getBoolean("SHARED_PREFERENCE_KEY_SETTING_DELETE_CAMERA_PHOTO", false);
                    GetImageAsyncTask getImageAsyncTask = new GetImageAsyncTask(getApplicationContext(), latestFileUri, isDeleteOriginalImage, new GetImageAsyncTask.CallBack() {
                        @Override
                        public void onStart(final long totalSize) {
                        }

                        @Override
                        public void onProgress(int progress) {
                            // Progress is applied only once TransferPostViewFragment is showing;
                            // updates that arrive while the flash fragment is still shown are
                            // dropped.
                            Fragment currentFragment = getFragmentManager().findFragmentById(R.id.postview_container);
                            if (currentFragment instanceof TransferPostViewFragment) {
                                ((TransferPostViewFragment) currentFragment).setProgress(progress);
                            }
                        }

                        @Override
                        public void onComplete(final String filePath) {
                            Fragment currentFragment = getFragmentManager().findFragmentById(R.id.postview_container);
                            if (currentFragment instanceof TransferPostViewFragment) {
                                ((TransferPostViewFragment) currentFragment).setProgress(100);
                            }

                            // In the foreground the viewer opens at once. Otherwise the launch is
                            // parked in the shared listener, replacing any earlier parked action
                            // such as the fragment swap set below.
                            if (isApplicationForeground(getApplicationContext())) {
                                CameraSphereViewActivity.startView(PostShootingPicUpActivity.this, filePath, pictureFilePath);
                                finish();
                            } else {
                                onActivityStartListener = new OnActivityStartListener() {
                                    @Override
                                    public void onStartActivity() {
                                        CameraSphereViewActivity.startView(PostShootingPicUpActivity.this, filePath, pictureFilePath);
                                        finish();
                                    }
                                };
                            }
                        }

                        @Override
                        public void onCancelled() {
                        }

                        @Override
                        public void onError(ThetaCommandResult errorCode) {
                            // Camera disconnects close the session, the other known codes show a
                            // message, and every error path then finishes the screen.
                            if (errorCode == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                                CloseSessionAsyncTask closeSessionAsyncTask = new CloseSessionAsyncTask(getApplicationContext());
                                closeSessionAsyncTask.execute();
                            } else if (errorCode == ThetaCommandResult.FAIL_DEVICE_BUSY) {
                                deviceBusyToast.show();
                            } else if (errorCode == ThetaCommandResult.FAIL_STORE_FULL) {
                                Toast.makeText(getApplicationContext(), R.string.text_fail_to_transfer_size_over, Toast.LENGTH_LONG).show();
                            } else if (errorCode == ThetaCommandResult.FAIL_SAVE_IMAGE) {
                                Toast.makeText(getApplicationContext(), R.string.err_failed_save_image, Toast.LENGTH_LONG).show();
                            }

                            finish();
                        }
                    });
                    // The transfer is started before the fragment swap, so early progress can
                    // arrive before TransferPostViewFragment exists.
                    getImageAsyncTask.execute();

                    if (isApplicationForeground(getApplicationContext())) {
                        // The swap is posted to the UI thread, and commitAllowingStateLoss lets it
                        // go through even if the activity state was already saved.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.postview_container, TransferPostViewFragment.newInstance());
                                fragmentTransaction.commitAllowingStateLoss();
                            }
                        });
                    } else {
                        // In the background the fragment swap waits for the app to return, unless
                        // a file URI is already set, in which case the viewer opens instead.
                        onActivityStartListener = new OnActivityStartListener() {
                            @Override
                            public void onStartActivity() {
                                if (receiveFileUri == null) {
                                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                    fragmentTransaction.replace(R.id.postview_container, TransferPostViewFragment.newInstance());
                                    fragmentTransaction.commitAllowingStateLoss();
                                } else {
                                    CameraSphereViewActivity.startView(PostShootingPicUpActivity.this, receiveFileUri, pictureFilePath);
                                    finish();
                                }
                            }
                        };
                    }
                }
            }

            @Override
            public void onCancel() {
                // Cancellation ends the screen with no message.
                finish();
            }

            @Override
            public void onError(ThetaCommandResult errorCode) {
                // Same error handling as the transfer errors, applied while still waiting for the
                // capture to finish.
                if (errorCode == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                    CloseSessionAsyncTask closeSessionAsyncTask = new CloseSessionAsyncTask(getApplicationContext());
                    closeSessionAsyncTask.execute();
                } else if (errorCode == ThetaCommandResult.FAIL_DEVICE_BUSY) {
                    deviceBusyToast.show();
                } else if (errorCode == ThetaCommandResult.FAIL_STORE_FULL) {
                    Toast.makeText(getApplicationContext(), R.string.text_fail_to_transfer_size_over, Toast.LENGTH_LONG).show();
                } else if (errorCode == ThetaCommandResult.FAIL_SAVE_IMAGE) {
                    Toast.makeText(getApplicationContext(), R.string.err_failed_save_image, Toast.LENGTH_LONG).show();
                }
                finish();
            }
        });

        // State monitor used only when the OSC connection is not made; only onChangeCaptureState
        // acts, and the other callbacks are empty.
        CheckForUpdateTask checkForUpdateTask = new CheckForUpdateTask(getApplicationContext(), null, new CheckForUpdateTask.ThetaStateCallBack() {
            @Override
            public void onChangeCaptureMode(CameraState cameraState) {
            }

            @Override
            public void onChangeCaptureState(CameraState cameraState) {
                // When the camera goes back to idle, the caller gets RESULT_CHANGE_STATE_IDLE and
                // the screen closes.
                if (cameraState.getState().getCaptureStatus().equals("idle")) {
                    Intent intent = new Intent();
                    setResult(ShootIntentDefine.RESULT_CHANGE_STATE_IDLE, intent);
                    finish();
                }
            }

            @Override
            public void onChangeFunction(String function) {
            }

            @Override
            public void onLatestFileUriChange(String fileUri) {
            }

            @Override
            public void onChangeRecordedTime(int minutes) {
            }

            @Override
            public void onReceiveError(String errorInfo) {
            }

            @Override
            public void onReceivePreviewData(byte[] jpegData) {
            }

            @Override
            public void onReceivePostviewProgress(int percent) {
            }

            @Override
            public void onReceiveBatteryStatus(String batteryLevel, float charging) {
            }

            @Override
            public void onReceiveCapturedPictureNum(int imageCount) {
            }

            @Override
            public void onCurrentState(State state, Options option) {
            }

            @Override
            public void onBleSelfTimerStateChange(ExecuteTable.CountdownStatus countdownStatus) {
            }

            @Override
            public void onReceiveFileUri(String fileUri) {
            }

            @Override
            public void onReceiveCommunicationTime(long elapsedTime) {
            }
        });

        // Without time-shift, the state monitor runs if the connection is not made and the
        // response check runs otherwise, and the timeout is armed in both cases. With time-shift
        // and no connection the screen closes at once, and no timeout is ever armed.
        if (!timeShift) {
            if (ThetaController.getConnectionStatus() == ConnectOscApiStatus.UNCONNECTED) {
                checkForUpdateTask.execute();
            } else {
                checkTakePictureResponse.execute();
            }
            // A new Timer is created on each onCreate to run the one-shot timeout task.
            new Timer().schedule(WAIT_CAPTURE_COMPLETE_TIMEOUT_TASK, getWaitCaptureCompleteTimeout());
        } else {
            if (ThetaController.getConnectionStatus() == ConnectOscApiStatus.UNCONNECTED) {
                finish();
            } else {
                checkTakePictureResponse.execute();
            }
        }

        // A Wi-Fi loss shows the firmware-update notification before closing; a general disconnect
        // just closes, and the BLE and connect events are ignored.
        ThetaEventReceiver.getInstance(getApplicationContext(), new ThetaEventReceiver.ThetaEventCallback() {
            @Override
            public void onWifiDisconnect() {
                showFirmupNotification();
                finish();
            }

            @Override
            public void onDisconnect() {
                finish();
            }

            @Override
            public void onBleConnect() {

            }

            @Override
            public void onBleDisconnect() {

            }

            @Override
            public void onWifiConnect(ThetaConnectStatus status) {

            }
        });
    }

    /**
     * Works out the capture timeout in ms. Full manual with a 30 s shutter gives ceil(30) = 30, so
     * 10000 + 30*1000 = 40000. A 1/4 s shutter gives ceil(0.25) = 1, which is under 8, so the
     * result is 15000. Auto with the HDR or hand-held HDR filter gives 15000 + 15000 = 30000, and
     * anything else gives 15000.
     */
    private int getWaitCaptureCompleteTimeout() {
        SharedPreferences preferences = getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
        Options option = PrefSettingOptionsUtil.loadShootingOptions(preferences, new CameraFirmVersion(ThetaController.info));
        if (option.getExposureProgram() == AppExposureProgram.FULL_MANUAL.getExposureProgram()) {
            // A missing shutter speed falls back to the app's default value before the lookup.
            Double shutterSpeedValue = Double.valueOf(option.getShutterSpeed() == null ? AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue() : option.getShutterSpeed());
            // The timeout uses the value of the matched AppShutterSpeed entry rather than the raw
            // saved number.
            AppShutterSpeed appShutterSpeed = AppShutterSpeed.getFromValue(shutterSpeedValue);
            int shutterSpeed = (int) Math.ceil(appShutterSpeed.getValue());
            if (shutterSpeed < 8) {
                return WAIT_CAPTURE_COMPLETE_TIMEOUT_DEFAULT;
            }
            return WAIT_CAPTURE_COMPLETE_TIMEOUT_PLUS + shutterSpeed * MILLISECOND_CONVERT_PARAMETER;
        }

        if (option.getExposureProgram() == AppExposureProgram.AUTO.getExposureProgram()) {
            if (AppFilterOption.FILTER_HDR.getValue().equals(option.getFilter()) || AppFilterOption.FILTER_HH_HDR.getValue().equals(option.getFilter())) {
                return WAIT_CAPTURE_COMPLETE_TIMEOUT_DEFAULT + WAIT_CAPTURE_COMPLETE_TIMEOUT_HDR;
            }
        }

        return WAIT_CAPTURE_COMPLETE_TIMEOUT_DEFAULT;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed so the user cannot leave while waiting or transferring; the
        // screen closes only through the callbacks.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts the screen for an ordinary or time-shift shot, or defers the start through the shared
     * static listener while the app is in the background.
     */
    public static void startView(final Activity activity, final String latestFileUri, boolean timeShift) {
        if (isApplicationForeground(activity)) {
            startViewShoFlashSynthesizing(activity, latestFileUri, timeShift);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startViewShoFlashSynthesizing(activity, latestFileUri, timeShift);
                }
            };
        }
    }

    private static void startViewShoFlashSynthesizing(Activity activity, String latestFileUri, boolean timeShift) {
        Intent intent = new Intent(activity, PostShootingPicUpActivity.class);
        // Together these flags reuse a running PostShootingPicUpActivity instead of stacking a
        // second one, clearing any activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(KEY_RESPONSE_ID, latestFileUri);
        intent.putExtra("SHARED_PREFERENCE_KEY_STILL_TIME_SHIFT",timeShift);
        activity.startActivityForResult(intent, REQUEST_CODE_POSTVIEW);
    }

    /**
     * Animation temp files are recognised only by the ANIMATION_PHOTO_TEMP prefix on the file
     * name.
     */
    private boolean isAnimationPhotoPicture(String filePath) {
        return  FileUtil.getFileNameForPath(filePath).startsWith("ANIMATION_PHOTO_TEMP");
    }

    /**
     * Animation variant of startView: it carries the local photo path instead of the time-shift
     * flag, so onCreate reads timeShift as false.
     */
    public static void startAnimationView(Activity activity, String latestFileUri,String currentPhotoPath) {
        if (isApplicationForeground(activity)) {
            startAnimationViewShoFlashSynthesizing(activity, latestFileUri,currentPhotoPath);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startAnimationViewShoFlashSynthesizing(activity, latestFileUri,currentPhotoPath);
                }
            };
        }
    }

    /**
     * Builds the same intent as startViewShoFlashSynthesizing but adds the animation photo path,
     * which onCreate reads into pictureFilePath.
     */
    private static void startAnimationViewShoFlashSynthesizing(Activity activity, String responseId,String photoPath) {
        Intent intent = new Intent(activity, PostShootingPicUpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(KEY_RESPONSE_ID, responseId);
        intent.putExtra("SHARED_PREFERENCE_KEY_ANIMATION_PHOTO_PATH",photoPath);
        activity.startActivityForResult(intent, REQUEST_CODE_POSTVIEW);
    }
}

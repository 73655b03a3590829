/*
 * Runs the still-capture screen for a spherical camera reached over Wi-Fi: it shows one of three
 * preview modes, sends exposure settings, takes single shots or interval captures, and can
 * download the newest image for a postview screen. Each camera call runs in an AsyncTask whose
 * doInBackground maps library exceptions to a ThetaCommandResult, and whose onPostExecute turns
 * that result into a phase change, a toast, a switch to RecordActivity, or finish(). Only
 * changePhaseTo moves the Phase field, which picks the visible overlays. Settings live in shared
 * preferences through PrefImageOptionsUtil, and checkForUpdates polling tells listeners when a
 * capture ends.
 */
package cn.galvitro;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvitro.camera.settingvalue.AppExposureCompensation;
import com.galvitro.camera.settingvalue.AppExposureProgram;
import com.galvitro.camera.settingvalue.AppFilterOption;
import cn.galvitro.camera.settingvalue.AppIsoSpeed;
import com.galvitro.camera.settingvalue.AppJPEGFileFormat;
import com.galvitro.camera.settingvalue.AppShutterSpeed;
import com.galvitro.camera.settingvalue.AppWhiteBalance;
import com.galvitro.db.DBAdapter;
import cn.galvitro.entity.CaptureStatus;
import com.galvitro.entity.Photo;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.eventlistener.OnPreviewErrorListener;
import cn.galvitro.eventlistener.OnScrollStoppedListener;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.event.StateUpdateListener;
import com.galvitro.thetalibrary.eventlistener.DataReceivingListener;
import com.galvitro.thetalibrary.http.entity.FileFormat;
import com.galvitro.thetalibrary.http.entity.InfoResponseBody;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.CameraState;
import com.galvitro.thetalibrary.http.entity.State;
import com.galvitro.thetalibrary.http.entity.StateResponseBody;
import com.galvitro.thetalibrary.service.PreviewEventListeningService;
import com.galvitro.opengl.FullScreenPreviewRenderer;
import com.galvitro.opengl.SightPosition;
import com.galvitro.util.FileUtil;
import cn.galvitro.util.GoogleAnalyticsTracking;
import cn.galvitro.util.PrefImageOptionsUtil;
import com.galvitro.util.ThetaLibUtil;
import com.galvitro.util.WifiController;
import cn.galvitro.view.CaptureModeSettingView;
import com.galvitro.view.EquiPreviewSurfaceView;
import cn.galvitro.view.ShutterButton;
import com.galvitro.view.dialog.SimpleProgressDialog;
import cn.galvitro.view.TimelapseIntervalView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import com.galvitro.activity.CameraSphereViewActivity;
import com.galvitro.activity.SphereScaleGestureListener;
import com.galvitro.activity.SphereGestureListener;

/**
 * Extends CameraBaseActivity and uses its untouchable and rejectTransition input gates,
 * countDownLatch, request codes and shared toasts. None of these are declared in this class.
 */
@SuppressLint("ClickableViewAccessibility")
public class CameraActivity extends CameraBaseActivity {

    /**
     * Multiplier from seconds to milliseconds. Every timer delay and timeout computed in this
     * class goes through it.
     */
    private final static int MILLISECOND_CONVERT_PARAMETER = 1000;
    private TextView capturingTimelapseViewISOStatus;
    private TextView capturingTimelapseViewShutterSpeedStatus;
    private TextView capturingTimelapseViewWBStatus;
    private TextView capturingTimelapseViewExposureStatus;
    private TextView capturingTimelapseViewCaptureModeStatus;

    /**
     * Custom interval label in the timelapse overlay. updateCapturingTimelapseView passes it the
     * interval in seconds through setValue.
     */
    private TimelapseIntervalView capturingTimelapseViewIntervalStatus;
    private TextView capturingTimelapseViewNumberStatus;

    /**
     * Rows of the timelapse status overlay. updateCaptureringTimelapseView shows only the rows
     * that the active exposure program uses and sets the others to GONE.
     */
    private LinearLayout capturingTimelapseViewISOLayout;
    private LinearLayout capturingTimelapseViewShutterSpeedLayout;
    private LinearLayout capturingTimelapseViewWBLayout;
    private LinearLayout capturingTimelapseViewExposureLayout;

    /**
     * Null until onCreate's first changePhaseTo call. InitiatePreviewTask reads it to decide
     * whether to send settings, and passes it back to changePhaseTo to redraw the current phase.
     */
    private Phase currentPhase;
    private ViewGroup cameraUIView;
    private View capturingTimelapseView;
    private View flashView;
    private View synthesizingView;
    private View transferringView;
    private View equiPreviewUI;
    private View captureModeTitleBar;
    private ImageView modeVideo;
    private ImageView modeVideoFullscreen;
    private ProgressBar progressBar;
    private ImageView otherCaptureSettingButton;
    private ImageView otherCaptureSettingButton2;
    /**
     * Two setting views over the same options. The one built with true goes into the equi layout
     * below the flat preview; the one built with false goes into the full-screen sphere overlay.
     */
    private CaptureModeSettingView equiCaptureModeSettingView;
    private CaptureModeSettingView omniCaptureModeSettingView;
    private LinearLayout equiCaptureModeSettingLayout;
    private LinearLayout omniCaptureModeSettingLayout;
    /**
     * Set when the other-settings screen is opened so that FinalizePreviewTask leaves the preview
     * service running during that trip. onStart clears it once the preview is started again.
     */
    private boolean toSettingActivity = false;
    /**
     * Built once in makeToast and kept here, so every task reuses the same Toast instance instead
     * of building a new one for each result.
     */
    private Toast insufficientCapacityToast;
    private Toast failedToCameraSettingToast;
    private Toast startTimeLapseToast;
    private Toast endTimeLapseToast;
    private Toast captureStatusMismatchToast;
    /**
     * Private preferences holding the current options, the preview mode id, the still-capture mode
     * and the postview switch. Every task and label reads its settings through this object.
     */
    private SharedPreferences pref;

    /**
     * GL view used only in the FULLSCREEN preview mode. Its renderer draws the sphere as seen from
     * sight, and the gesture detectors change sight.
     */
    private GLSurfaceView glSurfaceView;
    private FullScreenPreviewRenderer renderer = null;
    /**
     * Written by updateDisplaySize. Only their diagonal is used, to scale the drag gesture.
     */
    private int displayWidth;
    private int displayHeight;
    private SightPosition sight;
    private SphereGestureListener simpleGestureListener;
    private ScaleGestureDetector scaleGesDetector;
    private GestureDetector simpleGesDetector;
    private FrameLayout sphereShutterView;
    private ImageView omniBtnShutter;

    /**
     * Flat preview surface for the EQUI mode. It also receives preview events directly when
     * InitiatePreviewTask registers it as the listener.
     */
    private EquiPreviewSurfaceView equiPreviewSurfaceView;
    private ShutterButton equiBtnShutter;
    /**
     * Log tag shared by the tasks and listeners of this activity.
     */
    private String TAG = CameraActivity.class.getSimpleName();


    /**
     * Enum for phase you are in.
     */
    private enum Phase {
        /** nothing is progressed */
        WAITING,
        /** capturing timelapse */
        CAPTURING_TIMELAPSE,
        /** capturing */
        SYNTHESIZING,
        /** saving */
        TRANSFERRING;
    }

    /**
     * Wires every view and listener before the first changePhaseTo call, because each phase change
     * touches the GL view, both setting views and the overlays. Starting the preview itself is
     * left to onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera);

        Intent intent = getIntent();

        pref = getSharedPreferences("RICOH_THETA",
                Context.MODE_PRIVATE);
        // Loaded here only to seed the two setting views. Later steps reload from pref so they see
        // any values saved since.
        Options currentOptions = PrefImageOptionsUtil.loadCurrentOptions(pref);

        cameraUIView = (ViewGroup) findViewById(R.id.camera_ui_view);
        capturingTimelapseView = findViewById(R.id.capturing_timelapse_view);
        flashView = findViewById(R.id.flash_view);
        synthesizingView = findViewById(R.id.synthesizing_view);
        transferringView = findViewById(R.id.transferring_view);
        progressBar = (ProgressBar) findViewById(R.id.transfer_progress_postview);

        equiPreviewSurfaceView = (EquiPreviewSurfaceView) findViewById(R.id.equi_preview_surface_view);
        // Any preview failure closes the screen and shows the connection toast. The GL renderer
        // gets the same reaction in setGLSurfaceView, so the failure path is the same in every
        // preview mode.
        equiPreviewSurfaceView.setPreviewErrorListener(new OnPreviewErrorListener() {
            @Override
            public void onError() {
                finish();
                showFailedToConnectToast();
            }

            @Override
            public void onCaptureModeChange(String captureMode) {
                // This screen reads the capture mode itself when it starts.
            }
        });
        sphereShutterView = (FrameLayout) findViewById(R.id.sphere_shutter_view);
        equiPreviewUI = findViewById(R.id.equi_preview_ui);
        equiCaptureModeSettingLayout = (LinearLayout) findViewById(R.id.equi_capture_mode_setting);
        omniCaptureModeSettingLayout = (LinearLayout) findViewById(R.id.omni_capture_mode_setting);
        equiCaptureModeSettingView = new CaptureModeSettingView(this, currentOptions, true);
        omniCaptureModeSettingView = new CaptureModeSettingView(this, currentOptions, false);
        equiCaptureModeSettingLayout.addView(equiCaptureModeSettingView);
        omniCaptureModeSettingLayout.addView(omniCaptureModeSettingView);
        // Each setting change goes straight to the camera. SetOptionTask saves it to pref only on
        // success; on a busy device or an invalid parameter it rolls this view back to the saved
        // values.
        equiCaptureModeSettingView.setSettingFixedListener(new OnScrollStoppedListener() {
            @Override
            public void onScrollStop(Options options) {
                new SetOptionTask(options, equiCaptureModeSettingView).execute();
            }

            // Changing the exposure program first redraws the view with the controls for the new
            // program, then sends it. The user sees the new controls before the camera answers.
            @Override
            public void onNextExposureProgram(Options newExposureProgramOptions) {
                equiCaptureModeSettingView.loadCaptureModeSettingsToUi(newExposureProgramOptions);
                new SetOptionTask(newExposureProgramOptions, equiCaptureModeSettingView).execute();
            }

            @Override
            public void onPrevExposureProgram(Options newExposureProgramOptions) {
                equiCaptureModeSettingView.loadCaptureModeSettingsToUi(newExposureProgramOptions);
                new SetOptionTask(newExposureProgramOptions, equiCaptureModeSettingView).execute();
            }
        });
        // Same wiring for the full-screen setting view. Each task receives the view that raised
        // the change, so a rollback resets the controls the user actually touched.
        omniCaptureModeSettingView.setSettingFixedListener(new OnScrollStoppedListener() {
            @Override
            public void onScrollStop(Options options) {
                new SetOptionTask(options, omniCaptureModeSettingView).execute();
            }

            @Override
            public void onNextExposureProgram(Options newExposureProgramOptions) {
                omniCaptureModeSettingView.loadCaptureModeSettingsToUi(newExposureProgramOptions);
                new SetOptionTask(newExposureProgramOptions, omniCaptureModeSettingView).execute();
            }

            @Override
            public void onPrevExposureProgram(Options newExposureProgramOptions) {
                omniCaptureModeSettingView.loadCaptureModeSettingsToUi(newExposureProgramOptions);
                new SetOptionTask(newExposureProgramOptions, omniCaptureModeSettingView).execute();
            }
        });
        capturingTimelapseViewISOLayout = (LinearLayout) findViewById(R.id.capturing_timelapse_view_iso_layout);
        capturingTimelapseViewShutterSpeedLayout = (LinearLayout) findViewById(R.id.capturing_timelapse_view_shutter_speed_layout);
        capturingTimelapseViewWBLayout = (LinearLayout) findViewById(R.id.capturing_timelapse_view_white_balance_layout);
        capturingTimelapseViewExposureLayout = (LinearLayout) findViewById(R.id.capturing_timelapse_view_exposure_layout);
        captureModeTitleBar = findViewById(R.id.capture_mode_title_bar);
        capturingTimelapseViewIntervalStatus = (TimelapseIntervalView) findViewById(R.id.capturing_timelapse_view_interval_status);
        capturingTimelapseViewNumberStatus = (TextView) findViewById(R.id.capturing_timelapse_view_number_status);
        capturingTimelapseViewCaptureModeStatus = (TextView) findViewById(R.id.capturing_timelapse_view_capture_mode_status);
        capturingTimelapseViewISOStatus = (TextView) findViewById(R.id.capturing_timelapse_view_iso_status);
        capturingTimelapseViewShutterSpeedStatus = (TextView) findViewById(R.id.capturing_timelapse_view_shutter_speed_status);
        capturingTimelapseViewWBStatus = (TextView) findViewById(R.id.capturing_timelapse_view_white_balance_status);
        capturingTimelapseViewExposureStatus = (TextView) findViewById(R.id.capturing_timelapse_view_exposure_status);

        // setGLSurfaceView has to run before the changePhaseTo call below, since every phase
        // change reads glSurfaceView.
        setGLSurfaceView();
        setFullScreenSettingView();

        // Listener shared by both shutter buttons. With still-capture mode 0 it takes one picture;
        // with any other value it starts an interval capture. Without a camera Wi-Fi link it only
        // records the error and shows the disconnection dialog. In every case, connected or not,
        // the current settings are sent to analytics.
        OnClickListener shutterButtonListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WifiController.isConnectedToOsc(CameraActivity.this)) {
                    int stillCaptureMode = getSharedPreferences("RICOH_THETA",
                            Context.MODE_PRIVATE)
                            .getInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE",
                                    0);
                    if (stillCaptureMode == 0) {
                        new InitiateCaptureTask().execute();
                    } else {
                        new InitiateIntervalCaptureTask().execute();
                    }
                } else {
                    GoogleAnalyticsTracking.track(getApplicationContext()
                                    , "uiAction"
                                    , "take_photo"
                                    , "error with camera disconnected");
                    showShootFailByDisconnectionDialog();
                }

                Options options = PrefImageOptionsUtil.loadCurrentOptions(pref);
                trackCaptureSetting(options);
                trackCameraSetting(options);
            }
        };
        equiBtnShutter = (ShutterButton) findViewById(R.id.equi_btn_shutter);
        equiBtnShutter.setOnClickListener(shutterButtonListener);
        // The shutter is marked as waiting from the start; only the timelapse overlay's stop
        // button is switched out of that state, in updateCapturingTimelapseView.
        equiBtnShutter.setWaiting(true);

        omniBtnShutter = (ImageView) findViewById(R.id.omni_btn_shutter);
        omniBtnShutter.setOnClickListener(shutterButtonListener);

        // In the timelapse overlay the shutter stops the running interval capture through
        // TerminateOpenCaptureTask instead of starting a new one. Settings are tracked here as
        // well.
        ShutterButton capturingTimelapseViewBtnShutter = (ShutterButton) findViewById(R.id.capturing_timelapse_view_btn_shutter);
        capturingTimelapseViewBtnShutter.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WifiController.isConnectedToOsc(CameraActivity.this)) {
                    new TerminateOpenCaptureTask().execute();
                } else {
                    GoogleAnalyticsTracking.track(getApplicationContext()
                            , "uiAction"
                            , "take_photo"
                            , "error with camera disconnected");
                    showShootFailByDisconnectionDialog();
                }

                Options options = PrefImageOptionsUtil.loadCurrentOptions(pref);
                trackCaptureSetting(options);
                trackCameraSetting(options);
            }
        });

        // Both video icons ask the camera to switch to video mode. StartRecordTask then opens
        // RecordActivity and closes this screen whatever the outcome.
        OnClickListener modeVideoOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                new StartRecordTask().execute();
            }
        };
        modeVideo = (ImageView) findViewById(R.id.mode_video);
        modeVideo.setOnClickListener(modeVideoOnClickListener);
        modeVideoFullscreen = (ImageView) findViewById(R.id.mode_video_fullscreen);
        modeVideoFullscreen.setOnClickListener(modeVideoOnClickListener);

        // Marks the trip to the settings screen before leaving, so the onStop that follows keeps
        // the preview service alive.
        OnClickListener otherCaptureSettingOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                toSettingActivity = true;
                OtherCaptureSettingActivity.startView(CameraActivity.this);
            }
        };
        otherCaptureSettingButton = (ImageView) findViewById(R.id.other_capture_setting_button);
        otherCaptureSettingButton.setOnClickListener(otherCaptureSettingOnClickListener);
        otherCaptureSettingButton2 = (ImageView) findViewById(R.id.other_capture_setting_button_2);
        otherCaptureSettingButton2.setOnClickListener(otherCaptureSettingOnClickListener);

        // The launcher passes the camera's capture status. Only SINGLE_PHOTO, which is also the
        // default when the extra is absent, opens in WAITING; any other value opens straight into
        // the timelapse overlay.
        int captureStatus = intent.getIntExtra("EXTRA_NAME_CAPTURE_STATUS"
                , CaptureStatus.SINGLE_PHOTO);
        if (captureStatus == CaptureStatus.SINGLE_PHOTO) {
            changePhaseTo(Phase.WAITING);
        } else {
            changePhaseTo(Phase.CAPTURING_TIMELAPSE);
        }

        // Hides the action bar for the full-screen camera layout, then sends the preview mode the
        // screen opened with to analytics.
        ActionBar ab = getActionBar();
        ab.hide();
        trackPreviewMode();
    }

    /**
     * Starts the preview only when checkCameraIsConnected returns true. Returning to this screen
     * ends any trip to the settings screen, so toSettingActivity is cleared here.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (checkCameraIsConnected()) {
            new InitiatePreviewTask().execute();
            toSettingActivity = false;
        }
    }

    /**
     * The GL view is resumed only after CheckCaptureModeTask confirms image mode, so a camera in
     * video mode is handed to RecordActivity without starting rendering. makeCameraView refreshes
     * the interval labels from pref, because the settings screen can change them while this screen
     * is paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        new CheckCaptureModeTask().execute();
        makeCameraView();
    }

    /**
     * Pairs with the glSurfaceView.onResume call in CheckCaptureModeTask. GLSurfaceView needs to
     * be told about activity pause and resume so it can stop and restart its rendering thread.
     */
    @Override
    protected void onPause() {
        super.onPause();
        glSurfaceView.onPause();
    }

    /**
     * Stops the preview on every stop. finish() starts the same task, so either path ends
     * streaming.
     */
    @Override
    public void onStop() {
        super.onStop();
        new FinalizePreviewTask().execute();
    }

    /**
     * Task for finalize equiPreviewView when this app finish
     */
    private class FinalizePreviewTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the UI thread, so the equi view is stopped here rather than in doInBackground.
         * Only the EQUI preview mode uses that view.
         */
        @Override
        protected void onPreExecute() {
            int previewModeID = pref.getInt("SHARED_PREFERENCE_KEY_PREVIEW_MODE_ID", ThetaLibUtil.PreviewMode.EQUI.getId());
            if (previewModeID == ThetaLibUtil.PreviewMode.EQUI.getId()) {
                equiPreviewSurfaceView.stop();
            }
        }

        /**
         * The service is stopped only when the screen is not moving to the settings screen. Any
         * exception is logged and dropped, because the screen is going away.
         */
        @Override
        protected Void doInBackground(Void... v) {
            try {
                if (!toSettingActivity) {
                    PreviewEventListeningService.stop();
                }
            } catch (Exception e) {
                Log.d(TAG, "preview exception");
            }
            return null;
        }
    }

    /**
     * Forwards every touch to both detectors, so drags and pinches steer the sphere through the
     * shared SightPosition. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        simpleGesDetector.onTouchEvent(e);
        scaleGesDetector.onTouchEvent(e);
        return false;
    }

    /**
     * Callback when a started screen returns
     *
     * @param requestCode request code
     * @param resultCode result code
     * @param data result data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Besides resetting the phase after the postview screen, every return from a started
        // screen sends the current preview mode to analytics again.
        super.onActivityResult(requestCode, resultCode, data);

        // 6: returned from the postview screen
        if (REQUEST_CODE_POSTVIEW == requestCode) {
            changePhaseTo(Phase.WAITING);
        }
        trackPreviewMode();
    }

    /**
     * Finish the screen
     */
    @Override
    public void finish() {
        // Ends preview streaming and camera state polling before the activity closes, so no
        // listener keeps calling into a finished screen.
        new FinalizePreviewTask().execute();
        ThetaController.stopCheckingForUpdates();
        super.finish();
    }

    /**
     * Create a Toast
     */
    @Override
    @SuppressLint("ShowToast")
    protected void makeToast() {

        // The base class builds its own toasts in super.makeToast. The five built below are the
        // ones only this screen shows.
        super.makeToast();

        insufficientCapacityToast = Toast.makeText(getApplicationContext(),
                R.string.text_insufficient_capacity, Toast.LENGTH_LONG);
        failedToCameraSettingToast = Toast.makeText(getApplicationContext(),
                getString(R.string.text_capture_mode_setting_fail_by_device_busy),
                Toast.LENGTH_LONG);
        startTimeLapseToast = Toast.makeText(getApplicationContext(), R.string.timelapse_start,
                Toast.LENGTH_SHORT);
        endTimeLapseToast = Toast.makeText(getApplicationContext(), R.string.timelapse_end,
                Toast.LENGTH_SHORT);
        captureStatusMismatchToast = Toast.makeText(getApplicationContext(),
                R.string.mismatch_capture_status, Toast.LENGTH_LONG);
    }

    /**
     * Sends shooting conditions to the camera.
     *
     * @param thetaController controller for camera object
     * @throws ThetaException error of the Theta
     * @throws ThetaIOException error of communication
     * @throws IOException normal IO error
     */
    private void setCaptureModeToCamera(ThetaController thetaController)
            throws ThetaException, ThetaIOException, IOException {

        // Fails fast with an IOException when the camera link is down. Each caller maps that to
        // FAIL_CAMERA_DISCONNECTED.
        boolean connectedToCameraByWifi = checkCameraIsConnected();
        if (!connectedToCameraByWifi) {
            throw new IOException("Camera not connected");
        }

        // Every missing option falls back to a default, so the request never carries a null.
        // Interval defaults to 8 and count to 0, the same fallbacks used by makeCameraView and
        // trackCameraSetting.
        Options currentOptions = PrefImageOptionsUtil.loadCurrentOptions(pref);
        Double currentExposureCompensation = currentOptions.getExposureCompensation();
        if (currentExposureCompensation == null) {
            currentExposureCompensation = AppExposureCompensation.DEFAULT_EXPOSURE.getValue();
        }
        String currentWhiteBalance = currentOptions.getWhiteBalance();
        if (currentWhiteBalance == null) {
            currentWhiteBalance = AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue();
        }
        Double currentShutterSpeed = currentOptions.getShutterSpeed();
        if (currentShutterSpeed == null) {
            currentShutterSpeed = AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue();
        }
        Integer currentIsoSpeed = currentOptions.getIso();
        if (currentIsoSpeed == null) {
            currentIsoSpeed = AppIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed();
        }
        Integer timelapseNumber = currentOptions.getCaptureNumber();
        if (timelapseNumber == null) {
            timelapseNumber = 0;
        }
        Integer timelapseInterval = currentOptions.getCaptureInterval();
        if (timelapseInterval == null) {
            timelapseInterval = 8;
        }
        FileFormat fileFormat = currentOptions.getFileFormat();
        if (fileFormat == null){
            fileFormat = AppJPEGFileFormat.getDefault(getCameraModel());
        }
        Integer exposureProgram = currentOptions.getExposureProgram();
        if (exposureProgram == null) {
            exposureProgram = AppExposureProgram.DEFAULT_EXPOSURE_PROGRAM.getExposureProgram();
        }
        // The saved exposure program decides which fields join the request. A field the program
        // does not use is left out instead of being sent.
        AppExposureProgram newExposureProgram = AppExposureProgram.getFromValue(exposureProgram);

        Options setOptions = new Options().setExposureProgram(newExposureProgram.getExposureProgram());

        // Example: FULL_MANUAL sends ISO, shutter speed, white balance and filter off, with no
        // exposure compensation, while AUTO sends only the compensation and the saved filter.
        // Every program other than AUTO forces the filter off. An unmatched program sends only the
        // program number.
        switch (newExposureProgram) {
            //Auto
            case AUTO:
                String newFilter = currentOptions.getFilter();
                if (newFilter == null) {
                    newFilter = AppFilterOption.DEFAULT_FILTER_OPTION.getValue();
                }
                setOptions.setExposureCompensation(currentExposureCompensation);
                setOptions.setFilter(newFilter);
                break;
            // Shutter Priority
            case PRIORITY_SHUTTER:
                setOptions.setExposureCompensation(currentExposureCompensation);
                setOptions.setShutterSpeed(currentShutterSpeed);
                setOptions.setWhiteBalance(currentWhiteBalance);
                setOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
                break;
            // ISO Priority
            case PRIORITY_ISO:
                setOptions.setExposureCompensation(currentExposureCompensation);
                setOptions.setIso(currentIsoSpeed);
                setOptions.setWhiteBalance(currentWhiteBalance);
                setOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
                break;
            // Manual
            case FULL_MANUAL:
                setOptions.setIso(currentIsoSpeed);
                setOptions.setShutterSpeed(currentShutterSpeed);
                setOptions.setWhiteBalance(currentWhiteBalance);
                setOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
                break;
            default:
                break;
        }
        // Interval, count and file format go out with every program, so one setOptions call
        // carries the whole still-capture setup.
        setOptions.setCaptureInterval(timelapseInterval).setCaptureNumber(timelapseNumber).setFileFormat(fileFormat);
        thetaController.setOptions(setOptions);
    }

    /**
     * make a state transition
     *
     * @param newPhase phase state
     */
    private void changePhaseTo(Phase newPhase) {

        // The work is skipped only when the call asks for CAPTURING_TIMELAPSE while already in it.
        // Every other call reruns the layout, including WAITING to WAITING, and
        // InitiatePreviewTask relies on that when it passes currentPhase back in to redraw.
        // Example: WAITING to WAITING redraws the views, while CAPTURING_TIMELAPSE to
        // CAPTURING_TIMELAPSE leaves everything as it was.
        if (currentPhase == null || Phase.CAPTURING_TIMELAPSE != newPhase
                || currentPhase != newPhase) {
            currentPhase = newPhase;

            // switch image dependin on the standby state
            if (Phase.WAITING == newPhase) {
                // WAITING and CAPTURING_TIMELAPSE clear both input gates; SYNTHESIZING and
                // TRANSFERRING set them.
                rejectTransition = false;
                untouchable = false;
                flashView.setVisibility(View.GONE);
                synthesizingView.setVisibility(View.GONE);
                transferringView.setVisibility(View.GONE);
                cameraUIView.setVisibility(View.VISIBLE);
                capturingTimelapseView.setVisibility(View.GONE);

                // The preview mode id picks the layout. FULLSCREEN shows the GL sphere with the
                // omni setting view, OFF shows the equi controls without a preview surface, and
                // EQUI shows the equi controls over the preview surface. An id that matches none
                // of these leaves those views as they were.
                Options currentOptions = PrefImageOptionsUtil.loadCurrentOptions(pref);
                int previewModeID = pref.getInt("SHARED_PREFERENCE_KEY_PREVIEW_MODE_ID"
                        , ThetaLibUtil.PreviewMode.EQUI.getId());
                if (previewModeID == ThetaLibUtil.PreviewMode.FULLSCREEN.getId()) {
                    equiPreviewUI.setVisibility(View.GONE);
                    equiPreviewSurfaceView.setVisibility(View.GONE);
                    sphereShutterView.setVisibility(View.VISIBLE);
                    glSurfaceView.setVisibility(View.VISIBLE);
                    omniCaptureModeSettingView.loadCaptureModeSettingsToUi(currentOptions);
                    // The title bar gets a darker background over the sphere; both flat modes use
                    // R.color.alpha_all instead.
                    captureModeTitleBar.setBackgroundColor(getResources().getColor(R.color.alpha_dark));
                } else if (previewModeID == ThetaLibUtil.PreviewMode.OFF.getId()) {
                    equiPreviewUI.setVisibility(View.VISIBLE);
                    sphereShutterView.setVisibility(View.GONE);
                    glSurfaceView.setVisibility(View.GONE);
                    equiPreviewSurfaceView.setVisibility(View.GONE);
                    equiCaptureModeSettingView.setCaptureSettingViewVisible(true);
                    equiCaptureModeSettingView.loadCaptureModeSettingsToUi(currentOptions);
                    captureModeTitleBar.setBackgroundColor(getResources().getColor(R.color.alpha_all));
                } else if (previewModeID == ThetaLibUtil.PreviewMode.EQUI.getId()) {
                    equiPreviewUI.setVisibility(View.VISIBLE);
                    equiPreviewSurfaceView.setVisibility(View.VISIBLE);
                    sphereShutterView.setVisibility(View.GONE);
                    glSurfaceView.setVisibility(View.GONE);
                    equiCaptureModeSettingView.setCaptureSettingViewVisible(true);
                    equiCaptureModeSettingView.loadCaptureModeSettingsToUi(currentOptions);
                    captureModeTitleBar.setBackgroundColor(getResources().getColor(R.color.alpha_all));
                }

            } else if (Phase.CAPTURING_TIMELAPSE == newPhase) {
                // The labels are filled from pref before the overlay becomes visible.
                updateCapturingTimelapseView();
                rejectTransition = false;
                untouchable = false;
                flashView.setVisibility(View.GONE);
                synthesizingView.setVisibility(View.GONE);
                transferringView.setVisibility(View.GONE);
                cameraUIView.setVisibility(View.GONE);
                capturingTimelapseView.setVisibility(View.VISIBLE);
            } else if (Phase.SYNTHESIZING == newPhase) {
                // The flash view starts opaque and fades out while the synthesizing view fades in
                // over the same medium animation time. When the fade ends, the end listener hides
                // the flash view and resets its alpha to 1, so the next capture flashes again.
                rejectTransition = true;
                untouchable = true;
                flashView.setVisibility(View.VISIBLE);
                cameraUIView.setVisibility(View.GONE);
                transferringView.setVisibility(View.GONE);
                capturingTimelapseView.setVisibility(View.GONE);
                int flashDuration = getResources().getInteger(
                        android.R.integer.config_mediumAnimTime);
                // Alpha starts at 0 so the fade-in shows even though the view was left at alpha 1
                // by an earlier capture.
                synthesizingView.setAlpha(0f);
                synthesizingView.setVisibility(View.VISIBLE);
                synthesizingView
                    .animate()
                    .alpha(1f)
                    .setDuration(flashDuration)
                    .setListener(null);
                flashView.animate().alpha(0f).setDuration(flashDuration)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                flashView.setVisibility(View.GONE);
                                flashView.setAlpha(1f);
                            }
                        });
                // The GL view is hidden during capture and transfer. The WAITING layout shows it
                // again only in FULLSCREEN mode.
                glSurfaceView.setVisibility(View.GONE);
            } else if (Phase.TRANSFERRING == newPhase) {
                rejectTransition = true;
                // Progress restarts at 0 for each transfer. TransferPostviewTask raises it through
                // onProgressUpdate.
                progressBar.setProgress(0);
                untouchable = true;
                transferringView.setVisibility(View.VISIBLE);
                cameraUIView.setVisibility(View.GONE);
                flashView.setVisibility(View.GONE);
                synthesizingView.setVisibility(View.GONE);
                capturingTimelapseView.setVisibility(View.GONE);
                glSurfaceView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Start the screen
     *
     * @param activity active view
     * @param captureStatus capture status
     */
    public static void startView(final Activity activity, final int captureStatus) {

        // When the application is not in the foreground, the launch is kept in
        // onActivityStartListener instead of starting the activity now.
        if (isApplicationForeground(activity)) {
            startViewCamera(activity, captureStatus);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startViewCamera(activity, captureStatus);
                }
            };
        }
    }

    private static void startViewCamera(Activity activity, int captureStatus) {
        // SINGLE_TOP together with CLEAR_TOP reuses a running instance of this screen and closes
        // the screens stacked above it, rather than opening a second copy.
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_NAME_CAPTURE_STATUS", captureStatus);
        activity.startActivity(intent);
    }

    /**
     * Callback due to the acquisition results of authorization
     *
     * @param requestCode request code
     * @param permissions permission information
     * @param grantResults result of grant/reject
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {

        // Only the storage request made by TransferPostviewTask is handled here. The latch release
        // wakes that task's background wait whether or not the permission was granted, and a
        // denial also shows checkPermission.
        if (requestCode == PERMISSION_REQUEST_SAVE_SPHERE_IMAGE) {
            // Only the first entry is read, because the request asks for exactly one permission.
            // An interrupted request has empty arrays and counts as a denial.
            if (permissions.length == 0
                    || "android.permission.WRITE_EXTERNAL_STORAGE".equals(permissions[0])) {
                if (grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    checkPermission.show();
                }
                countDownLatch.countDown();
            }
        }

        // The base class sees every result, including the storage result already handled above.
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }

    /**
     * Update the button selected as alpha
     *
     * @param layout Layout container
     * @param selectedElementIndex selected button indexes
     */
    public void updateSettingValueAlpha(LinearLayout layout, int selectedElementIndex) {

        // Colors the child at selectedElementIndex as selected and every other child as plain; an
        // index outside 0 to childCount-1 leaves all of them plain. Each child must contain
        // responsive_size_change_linearlayout with an element_text inside it.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            LinearLayout arrowSizeChangeLayout = (LinearLayout) view.findViewById(R.id.responsive_size_change_linearlayout);
            TextView textView = (TextView) arrowSizeChangeLayout.findViewById(R.id.element_text);
            if (selectedElementIndex == i){
                textView.setTextColor(getResources().getColor(R.color.element_text_selected));
            } else {
                textView.setTextColor(getResources().getColor(R.color.element_text));
            }
        }
    }

    /**
     * Update the white balance icon button
     *
     * @param layout Layout container
     * @param selectedElementIndex selected button indexes
     */
    public void updateSettingValueWhiteBalance(LinearLayout layout, int selectedElementIndex) {

        // Child i takes the icon of the i-th AppWhiteBalance value, so the layout's children must
        // follow the enum order and be at least as many as its values. Only the matching index is
        // marked selected.
        AppWhiteBalance[] appWhiteBalance = AppWhiteBalance.values();

        for (int i = 0; i < appWhiteBalance.length; i++) {
            View view = layout.getChildAt(i);
            LinearLayout arrowSizeChangeLayout = (LinearLayout) view.findViewById(R.id.responsive_size_change_linearlayout);
            ImageView imageView = (ImageView) arrowSizeChangeLayout.findViewById(R.id.element_icon);
            imageView.setImageResource(appWhiteBalance[i].getIconSelectorResourceId());
            imageView.setSelected(selectedElementIndex == i);
        }
    }

    /**
     * Refreshes the interval and count labels on both preview layouts from pref. They are shown
     * only in interval mode, meaning any still-capture mode other than 0, and both setting views
     * are told which mode applies.
     */
    private void makeCameraView() {
        int stillCaptureMode = getSharedPreferences("RICOH_THETA"
                , Context.MODE_PRIVATE)
                .getInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE"
                        , 0);

        Options options = PrefImageOptionsUtil.loadCurrentOptions(pref);

        Integer timelapseNumber = options.getCaptureNumber();
        if (timelapseNumber == null) {
            timelapseNumber = 0;
        }
        Integer timelapseInterval = options.getCaptureInterval();
        if (timelapseInterval == null) {
            timelapseInterval = 8;
        }
        TextView timelapseTitle = (TextView) findViewById(R.id.fullscreen_timelapse_title);
        TextView equiTimelapseTitle = (TextView) findViewById(R.id.equi_timelapse_title);
        TimelapseIntervalView timelapseIntervalStatus = (TimelapseIntervalView) findViewById(R.id.timelapse_interval_status);
        timelapseIntervalStatus.setValue(timelapseInterval);
        TextView timelapseNumberStatus = (TextView) findViewById(R.id.timelapse_number_status);
        // A count of 0 shows the not-selected text. Otherwise the number is followed by the unit
        // string, so 20 shows as 20 plus R.string.timelapse_number_unit.
        if (timelapseNumber == 0) {
            timelapseNumberStatus.setText(getString(R.string.not_selected));
        } else {
            timelapseNumberStatus.setText(timelapseNumber + getString(R.string.timelapse_number_unit));
        }

        TimelapseIntervalView equiTimelapseIntervalStatus = (TimelapseIntervalView) findViewById(R.id.equi_timelapse_interval_status);
        equiTimelapseIntervalStatus.setValue(timelapseInterval);
        TextView equiTimelapseNumberStatus = (TextView) findViewById(R.id.equi_timelapse_number_status);
        if (timelapseNumber == 0) {
            equiTimelapseNumberStatus.setText(getString(R.string.not_selected));
        } else {
            equiTimelapseNumberStatus.setText(timelapseNumber + getString(R.string.timelapse_number_unit));
        }


        if (stillCaptureMode == 0) {
            timelapseIntervalStatus.setVisibility(View.INVISIBLE);
            timelapseNumberStatus.setVisibility(View.INVISIBLE);
            equiTimelapseIntervalStatus.setVisibility(View.INVISIBLE);
            equiTimelapseNumberStatus.setVisibility(View.INVISIBLE);
            timelapseTitle.setVisibility(View.INVISIBLE);
            equiTimelapseTitle.setVisibility(View.INVISIBLE);
            equiCaptureModeSettingView.setIsIntervalMode(false);
            omniCaptureModeSettingView.setIsIntervalMode(false);
        } else {
            timelapseIntervalStatus.setVisibility(View.VISIBLE);
            timelapseNumberStatus.setVisibility(View.VISIBLE);
            equiTimelapseIntervalStatus.setVisibility(View.VISIBLE);
            equiTimelapseNumberStatus.setVisibility(View.VISIBLE);
            timelapseTitle.setVisibility(View.VISIBLE);
            equiTimelapseTitle.setVisibility(View.VISIBLE);
            equiCaptureModeSettingView.setIsIntervalMode(true);
            omniCaptureModeSettingView.setIsIntervalMode(true);

            // In interval mode with AUTO, the filter is forced off and saved, so the next
            // setCaptureModeToCamera call sends it off.
            if (options.getExposureProgram() == AppExposureProgram.AUTO.getExposureProgram()) {
                options.setFilter(AppFilterOption.FILTER_OFF.getValue());
                PrefImageOptionsUtil.updateCurrentOptions(pref, options);
            }
        }
    }

    /**
     * Task to check the shooting mode
     */
    protected class CheckCaptureModeTask
            extends AsyncTask<Void, Void, ThetaCommandResult> {

        /**
         * Only "image" counts as success and "_video" becomes a mode mismatch. "_liveStreaming", a
         * null or unknown mode, a library error or a lost link all end in
         * FAIL_CAMERA_DISCONNECTED.
         */
        @Override
        protected ThetaCommandResult doInBackground(Void... param) {
            if (checkCameraIsConnected()) {
                try {
                    ThetaController thetaController = ThetaController.getInstance(getApplicationContext());
                    Options options = thetaController.getOptions(new OptionNames().captureMode());
                    String captureMode = options.getCaptureMode();
                    if (captureMode != null) {
                        if (captureMode.equals("image")) {
                            return ThetaCommandResult.SUCCESS;
                        } else if (captureMode.equals("_video")) {
                            return ThetaCommandResult.FAIL_MODE_MISMATCH;
                        } else if (captureMode.equals("_liveStreaming")) {
                            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                        }
                    }
                } catch (ThetaException e) {
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                } catch (ThetaIOException e) {
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }
            }
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        }

        @Override
        protected void onPostExecute(ThetaCommandResult result) {
            // Success resumes GL rendering. A mismatch hands over to RecordActivity and a
            // disconnect closes the screen, both after a toast.
            switch (result) {
                case SUCCESS:
                    glSurfaceView.onResume();
                    break;
                case FAIL_CAMERA_DISCONNECTED:
                    failedToConnectToast.show();
                    finish();
                    break;
                case FAIL_MODE_MISMATCH:
                    captureStatusMismatchToast.show();
                    RecordActivity.startView(CameraActivity.this);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Task to transfer the image data
     */
    private class TransferPostviewTask
            extends AsyncTask<Void, Integer, ThetaCommandResult> {

        /**
         * totalLength comes from DataReceivingListener.onStart, and recieveLength grows by each
         * chunk's length. Together they give the progress percent.
         */
        private long totalLength = 0L;
        private long recieveLength = 0L;
        /**
         * Set when onStart finds too little free space, so the cancel that follows is reported as
         * FAIL_STORE_FULL rather than as a disconnect.
         */
        private boolean isFailedByStoreFull = false;
        private String latestFileUri;
        private Photo photo = null;

        /**
         * latestFileUri is the camera-side path taken from the newest file reported by
         * PostviewListener.
         */
        private TransferPostviewTask(String latestFileUri) {
            this.latestFileUri = latestFileUri;
        }

        @Override
        protected void onPreExecute() {
            // The latch is created before the request goes out, so onRequestPermissionsResult
            // always finds one to count down.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                countDownLatch = new CountDownLatch(1);
                requestPermissions(
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        PERMISSION_REQUEST_SAVE_SPHERE_IMAGE);

            }
            // The transfer overlay appears at once, even while the permission dialog is still
            // open.
            changePhaseTo(Phase.TRANSFERRING);
        }

        @Override
        protected ThetaCommandResult doInBackground(Void... params) {
            ThetaCommandResult result;
            try {
                // Wait for the permission dialog result
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The latch is created in onPreExecute before the request is sent, so a
                    // result that arrives before this line runs still releases the wait.
                    countDownLatch.await();
                }
                // Checked again after the wait. A permission still denied ends as CANCEL, which
                // simply returns to WAITING.
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    result = ThetaCommandResult.CANCEL;
                } else {
                    // Try to get a file
                    ThetaController thetaController = ThetaController
                            .getInstance(getApplicationContext());
                    // latestFileUri yields both the local file name and the URI used for metadata,
                    // download and the optional delete on the camera.
                    String fileName = FileUtil.getFileNameForPath(latestFileUri);
                    String fileUri = FileUtil.getFileUriForPath(latestFileUri);
                    Date captureDate = thetaController.getMetadata(fileUri).getResults()
                            .getExif().getDateTime();

                    // Formatting and parsing again with whole seconds drops any milliseconds from
                    // the EXIF date, so 12:00:05.250 becomes 12:00:05.000. Both steps use the same
                    // default locale and time zone.
                    SimpleDateFormat simpleDateFormat =
                            new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
                    captureDate = simpleDateFormat.parse(simpleDateFormat.format(captureDate));
                    // The photo record also stores the camera's serial number and model from
                    // getInfo.
                    InfoResponseBody info = thetaController.getInfo();

                    photo = new Photo(
                            0,
                            null,
                            null,
                            null,
                            "JPG",
                            totalLength,
                            captureDate,
                            fileName,
                            null,
                            0,
                            fileUri,
                            info.getSerialNumber(),
                            false,
                            info.getModel());

                    // The local output stream is opened before the download starts, and every
                    // chunk the listener below receives is written into it.
                    final FileOutputStream output = prepareToSavePhoto(photo);
                    // One-element arrays let the anonymous listener set flags that this method
                    // reads after getImage returns. A captured local variable must be effectively
                    // final, so a plain boolean could not be changed from inside the listener.
                    final boolean[] canceled = {false};
                    final boolean[] writeFailed = {false};
                    DataReceivingListener dataReceivedListener = new DataReceivingListener() {

                        @Override
                        public void onCancelled() {
                            canceled[0] = true;
                        }

                        // Compares the size announced by the camera with the free space on
                        // external storage. Too little space marks the store as full and cancels;
                        // for example, 12,000,000 bytes against 8,000,000 free.
                        @Override
                        public void onStart(long length) {
                            totalLength = length;
                            File f = new File(Environment.getExternalStorageDirectory().getPath());
                            if (totalLength > f.getFreeSpace()) {
                                isFailedByStoreFull = true;
                                onCancelled();
                            }
                        }

                        @Override
                        public void onDataReceive(byte[] dataBytes) {
                            try {
                                output.write(dataBytes);
                                recieveLength += dataBytes.length;
                                publishProgress((int) (recieveLength * 100 / totalLength));
                            } catch (IOException e) {
                                writeFailed[0] = true;
                                try {
                                    output.close();
                                } catch (IOException e1) {
                                }
                            }

                        }

                        @Override
                        public void onComplete() {
                            if (writeFailed[0]) {
                                new File(photo.getImageFilePath()).delete();
                                return;
                            }
                            try {
                                output.flush();
                                output.close();
                                FileUtil.updateExternalMedia(getApplicationContext(),
                                        photo.getImageFilePath());
                                DBAdapter dbAdapter = new DBAdapter(CameraActivity.this);
                                dbAdapter.save(photo);

                                boolean deleteCameraPhoto = getSharedPreferences("RICOH_THETA"
                                        , Context.MODE_PRIVATE)
                                        .getBoolean("SHARED_PREFERENCE_KEY_SETTING_DELETE_CAMERA_PHOTO", false);
                                if (deleteCameraPhoto) {
                                    thetaController.delete(fileUri);
                                }

                                reStartLittlePlanetService();

                            } catch (IOException e) {
                            } catch (ThetaException e) {
                            } catch (ThetaIOException e) {
                            }
                        }

                        @Override
                        public void onException(Exception e) {
                            Log.d(TAG, "TransferImageTask: onException", e);
                            try {
                                if (output != null) {
                                    output.close();
                                    File deleteFile = new File(photo.getImageFilePath());
                                    if (deleteFile.exists()) {
                                        deleteFile.delete();
                                    }
                                }
                            } catch (IOException e1) {
                            }
                        }
                    };

                    // getImage streams the file through the listener above. Once it returns, the
                    // flags that listener set decide the result.
                    thetaController.getImage(fileUri, dataReceivedListener);

                    // A write failure takes precedence over a cancel. A cancel counts as
                    // store-full only when onStart set that flag; otherwise it counts as a
                    // disconnect.
                    if (writeFailed[0]) {
                        result = ThetaCommandResult.FAIL_SAVE_IMAGE;
                    } else if (canceled[0]) {
                        if (isFailedByStoreFull) {
                            result = ThetaCommandResult.FAIL_STORE_FULL;
                        } else {
                            result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                        }
                    } else {
                        result = ThetaCommandResult.SUCCESS;
                    }
                }
            } catch (ThetaException e) {
                Log.d(TAG, "transferPostviewTask: failed to get image object",
                        e);
                // Disabled-command and service-unavailable statuses mean the camera is busy. Any
                // other library error closes the connection.
                if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus()
                        || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                    result = ThetaCommandResult.FAIL_DEVICE_BUSY;
                } else {
                    closeIllegalConnection();
                    result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }
            } catch (FileNotFoundException e) {
                Log.d("transferPostviewTask", "failed to get image object",
                        e);
                result = ThetaCommandResult.FAIL_SAVE_IMAGE;
            } catch (ThetaIOException e) {
                Log.d("transferPostviewTask", "failed to get image object",
                        e);
                result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            } catch (ParseException e) {
                Log.d("transferPostviewTask", "failed to get image object",
                        e);
                result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            } catch (InterruptedException e) {
                result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread with the percent published from onDataReceive.
            progressBar.setProgress(values[0]);
            progressBar.invalidate();
        }

        @Override
        protected void onPostExecute(ThetaCommandResult result) {
            // Every failure except FAIL_SAVE_IMAGE returns to WAITING, while a save failure closes
            // the screen.
            if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                changePhaseTo(Phase.WAITING);
                showShootFailByDisconnectionDialog();
            } else if (result == ThetaCommandResult.FAIL_DEVICE_BUSY) {
                changePhaseTo(Phase.WAITING);
                deviceBusyToast.show();
            } else if (result == ThetaCommandResult.FAIL_STORE_FULL) {
                changePhaseTo(Phase.WAITING);
                showNoFreeSpaceDialog();
            } else if (result == ThetaCommandResult.FAIL_SAVE_IMAGE) {
                failSaveImage.show();
                finish();
            } else if (result == ThetaCommandResult.CANCEL) {
                changePhaseTo(Phase.WAITING);
            } else {
                // On success the sphere viewer opens for REQUEST_CODE_POSTVIEW, and its return
                // brings onActivityResult back to WAITING.
                GoogleAnalyticsTracking.track(getApplicationContext()
                        , "uiAction"
                        , "view_photo_from_postview"
                        , "success");
                // Show the image
                CameraSphereViewActivity.startViewForResult(CameraActivity.this
                        , photo.getImageFilePath(), REQUEST_CODE_POSTVIEW);

            }
            // Cleared for every result once the transfer has ended.
            rejectTransition = false;
        }
    }

    /**
     * Task to set the shooting conditions to the camera
     */
    public class SetOptionTask
            extends AsyncTask<Void, Void, ThetaCommandResult> {

        /**
         * Null options mean the full saved setup is sent through setCaptureModeToCamera. Otherwise
         * only these options are sent, and they are saved to pref on success.
         */
        private Options options;
        private CaptureModeSettingView settingView;

        public SetOptionTask(Options options, CaptureModeSettingView settingView) {
            this.options = options;
            this.settingView = settingView;
        }

        @Override
        protected ThetaCommandResult doInBackground(Void... params) {
            ThetaCommandResult result;
            ThetaController thetaController = null;
            try {
                thetaController = ThetaController.getInstance(getApplicationContext());

                if (options == null) {
                    setCaptureModeToCamera(thetaController);
                } else {
                    thetaController.setOptions(options);
                }
                result = ThetaCommandResult.SUCCESS;

            } catch (ThetaException e) {
                // After a library error the capture mode is read again to tell a camera that left
                // image mode apart from a busy camera or a rejected value. A second failure at
                // this point counts as a disconnect.
                String captureMode = null;
                try {
                    captureMode = thetaController.getOptions(new OptionNames().captureMode()).getCaptureMode();
                } catch (ThetaException e1) {
                    closeIllegalConnection();
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                } catch (ThetaIOException e1) {
                    closeIllegalConnection();
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }
                if ("_video".equals(captureMode)) {
                    result = ThetaCommandResult.FAIL_MODE_MISMATCH;
                } else if ("_liveStreaming".equals(captureMode)) {
                    closeIllegalConnection();
                    result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                } else if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus()
                        || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                    result = ThetaCommandResult.FAIL_DEVICE_BUSY;
                } else if (1006 == e.getStatus()) {
                    result = ThetaCommandResult.FAIL_INVALID_PARAMETER;
                } else {
                    closeIllegalConnection();
                    result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }
            } catch (ThetaIOException e) {
                result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            } catch (IOException e) {
                result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ThetaCommandResult setCameraSettingResult) {
            // The equi view is restarted for every result whenever EQUI is the chosen preview
            // mode.
            int previewModeID = pref.getInt("SHARED_PREFERENCE_KEY_PREVIEW_MODE_ID", ThetaLibUtil.PreviewMode.EQUI.getId());
            if (previewModeID == ThetaLibUtil.PreviewMode.EQUI.getId()) {
                equiPreviewSurfaceView.start();
            }

            switch (setCameraSettingResult) {
                case SUCCESS:
                    // Only a successful send updates pref, so pref always holds the last values
                    // the camera accepted.
                    PrefImageOptionsUtil.updateCurrentOptions(pref, options);
                    break;
                case FAIL_CAMERA_DISCONNECTED:
                    failedToConnectToast.show();
                    finish();
                    break;
                case FAIL_DEVICE_BUSY:
                    failedToCameraSettingToast.show();
                    // Rolls the setting view back to the values in pref. pref still holds the old
                    // values, because a failed send never saved the new ones.
                    settingView.returnToPreviousValue(PrefImageOptionsUtil.loadCurrentOptions(pref));
                    break;
                case FAIL_MODE_MISMATCH:
                    CameraActivity.this.captureStatusMismatchToast.show();
                    RecordActivity.startView(CameraActivity.this);
                    finish();
                    break;
                case SUCCESS_INTERVAL:
                    changePhaseTo(Phase.CAPTURING_TIMELAPSE);
                    break;
                case FAIL_INVALID_PARAMETER:
                    failedToCameraSettingToast.show();
                    settingView.returnToPreviousValue(PrefImageOptionsUtil.loadCurrentOptions(pref));
                default:
                    break;
            }
        }
    }

    /**
     * Class to end the shooting of timelapse
     */
    private class TerminateOpenCaptureTask
            extends AsyncTask<Void, Void, ThetaCommandResult> {
        /**
         * Spare milliseconds added on top of the computed stop-capture timeout.
         */
        private final int STOPCAPTURE_TIMEOUT_TO_SPARE = 10000;

        SimpleProgressDialog simpleProgressDialog;

        @Override
        protected void onPreExecute() {
            // A progress dialog covers the overlay while stopCapture runs.
            simpleProgressDialog = new SimpleProgressDialog();
            simpleProgressDialog.show(getFragmentManager(), "SimpleProgressDialog");
        }

        @Override
        protected ThetaCommandResult doInBackground(Void... params) {

            ThetaCommandResult result;
            ThetaController thetaController = null;

            // The timeout is the longer of the image processing time and the whole seconds of
            // shutter speed. Example: JPEG_5376_2688 at 2.5 s gives max(8, 2) * 1000 = 8000 ms,
            // plus 10000 spare = 18000 ms. Another format at 15 s gives 15000 + 10000 = 25000 ms.
            Options currentOptions = PrefImageOptionsUtil.loadCurrentOptions(pref);
            Double shutterSpeed = currentOptions.getShutterSpeed();
            if (shutterSpeed == null) {
                shutterSpeed = AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue();
            }
            FileFormat fileFormat = currentOptions.getFileFormat();
            if (fileFormat == null){
                fileFormat = AppJPEGFileFormat.getDefault(getCameraModel());
            }
            AppJPEGFileFormat appJPEGFileFormat = AppJPEGFileFormat.getByFileFormat(fileFormat, getCameraModel());
            int imageProcessingTime = 0;
            if (appJPEGFileFormat == AppJPEGFileFormat.JPEG_5376_2688) {
                imageProcessingTime = 8;
            } else {
                imageProcessingTime = 5;
            }
            int timeout = Math.max(imageProcessingTime, (int) Math.floor(shutterSpeed)) * MILLISECOND_CONVERT_PARAMETER;

            // Polling stops first so that OnTimeLapseFinishListener does not also react to the
            // capture ending.
            ThetaController.stopCheckingForUpdates();

            try {
                thetaController = ThetaController.getInstance(getApplicationContext());
                // The longer timeout applies only to stopCapture. The finally block restores the
                // default even when the stop fails.
                thetaController.setTimeout(timeout + STOPCAPTURE_TIMEOUT_TO_SPARE);
                thetaController.stopCapture();
                result = ThetaCommandResult.SUCCESS;
            } catch (ThetaException e) {
                if (e.getStatus() == ThetaException.STATUS_DISABLED_COMMAND
                        || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                    result = ThetaCommandResult.FAIL_DEVICE_BUSY;
                } else {
                    closeIllegalConnection();
                    result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }
            } catch (ThetaIOException e) {
                closeIllegalConnection();
                result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            } finally {
                if (thetaController != null) {
                    thetaController.setDefaultTimeout();
                }
            }


            return result;
        }

        @Override
        protected void onPostExecute(ThetaCommandResult result) {

            // The dialog is dismissed only when it holds a dialog. dismissAllowingStateLoss avoids
            // the exception a plain dismiss throws after the activity has saved its state.
            if (simpleProgressDialog != null &&
                    simpleProgressDialog.getDialog() != null) {
                simpleProgressDialog.dismissAllowingStateLoss();
            }

            // Success returns to WAITING, restarts the preview and shows the end toast. On failure
            // the phase is left unchanged, so the timelapse overlay and its stop button stay on
            // screen.
            if (result == ThetaCommandResult.SUCCESS) {
                changePhaseTo(Phase.WAITING);
                new InitiatePreviewTask().execute();
                endTimeLapseToast.show();

            } else {
                if (result == ThetaCommandResult.FAIL_DEVICE_BUSY) {
                    deviceBusyToast.show();
                } else {
                    showShootFailByDisconnectionDialog();
                }
            }
        }
    }

    /**
     * Listener that detects the end of timelapse capturing
     */
    private class OnTimeLapseFinishListener extends StateUpdateListener {

        /**
         * Set once the capture status moves to "idle". After that, a change of the latest file URI
         * ends the timelapse.
         */
        boolean newCaptureStatusFlag;
        /**
         * The previous camera state, replaced on every update so that each call compares two
         * consecutive states.
         */
        StateResponseBody oldStateResponseBody;

        OnTimeLapseFinishListener(StateResponseBody stateResponseBody) {
            oldStateResponseBody = stateResponseBody;
            newCaptureStatusFlag = false;
        }

        /**
         * Fallback for the case where no new file URI arrives after the status goes idle. It
         * resets the timelapse unless the activity is finishing. Being a field, it belongs to one
         * listener instance.
         */
        private final TimerTask WAIT_TIMELAPSE_FINISH_TIMEOUT_TASK = new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG,"new WaitTimelapseFinishTimerTask() - run()");
                if (!isFinishing()){
                    resetTimelapse();
                }
            }
        };

        @Override
        public void onStateChange(CameraState cameraState) {
            // Wraps the new state in a fresh response body, which becomes the baseline for the
            // next call.
            StateResponseBody newStateResponseBody = new StateResponseBody();
            newStateResponseBody.setState(cameraState.getState());
            State oldState = oldStateResponseBody.getState();
            State newState = newStateResponseBody.getState();
            oldStateResponseBody = newStateResponseBody;
            String oldCaptureStatus = oldState.getCaptureStatus();
            String newCaptureStatus = newState.getCaptureStatus();
            String oldLatestFileUri = oldState.getLatestFileUri();
            String newLatestFileUri = newState.getLatestFileUri();
            // Capture flag
            if (oldCaptureStatus != null && !oldCaptureStatus.equals(newCaptureStatus)) {
                if (newCaptureStatus.equals("idle")) {
                    Options currentOptions = PrefImageOptionsUtil.loadCurrentOptions(pref);
                    FileFormat fileFormat = currentOptions.getFileFormat();
                    if (fileFormat == null) {
                        fileFormat = AppJPEGFileFormat.getDefault(getCameraModel());
                    }
                    AppJPEGFileFormat appJPEGFileFormat = AppJPEGFileFormat.getByFileFormat(fileFormat, getCameraModel());
                    int imageProcessingTime = 0;
                    if (appJPEGFileFormat == AppJPEGFileFormat.JPEG_5376_2688) {
                        imageProcessingTime = 8;
                    } else {
                        imageProcessingTime = 5;
                    }
                    Timer time = new Timer();
                    // Time from timeLapse change to idle
                    time.schedule(WAIT_TIMELAPSE_FINISH_TIMEOUT_TASK, (imageProcessingTime + 1) * MILLISECOND_CONVERT_PARAMETER);
                    newCaptureStatusFlag = true;
                }
            }

            // ShutterFlag
            if (oldLatestFileUri != null && !oldLatestFileUri.equals(newLatestFileUri) && newCaptureStatusFlag) {
                WAIT_TIMELAPSE_FINISH_TIMEOUT_TASK.cancel();
                resetTimelapse();
            }
        }

        @Override
        public void onBatteryLevelChange(final String newLevel, final float differenceRatioFromBatteryLevelThetaFetched) {
            // The battery views are updated through runOnUiThread, because view changes have to
            // happen on the UI thread.
            CameraActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    CameraActivity.this.setBatteryStateOrLevel(newLevel, differenceRatioFromBatteryLevelThetaFetched);
                }
            });
        }

        @Override
        public void onBatteryStateChange(final String newState, final float differenceRatioFromBatteryLevelThetaFetched) {
            CameraActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    CameraActivity.this.setBatteryStateOrLevel(newState, differenceRatioFromBatteryLevelThetaFetched);
                }
            });
        }

        @Override
        public void onException(Exception e) {
            WAIT_TIMELAPSE_FINISH_TIMEOUT_TASK.cancel();
            failedToConnectToast.show();
            finish();
        }

        /**
         * Stops polling, then starts the preview and returns to WAITING on the UI thread. That hop
         * is needed because this can run on the Timer thread, and AsyncTask.execute and view
         * changes belong on the main thread.
         */
        private void resetTimelapse() {
            ThetaController.stopCheckingForUpdates();
            endTimeLapseToast.show();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new InitiatePreviewTask().execute();
                    changePhaseTo(Phase.WAITING);
                }
            });
        }
    }

    /**
     * Task to use recording
     */
    public class StartRecordTask extends AsyncTask<Void, Void, ThetaCommandResult> {

        @Override
        protected void onPreExecute() {
            // Blocks input while the mode switch runs; onPostExecute clears it.
            untouchable = true;
        }

        @Override
        protected ThetaCommandResult doInBackground(Void... params) {

            ThetaCommandResult result;
            try {
                // Only the camera's capture mode is changed, to "_video". Any library error, or a
                // missing Wi-Fi link, closes the connection.
                if (WifiController.isConnectedToOsc(CameraActivity.this)) {
                    ThetaController camera = ThetaController.getInstance(getApplicationContext());
                    Options options = new Options().setCaptureMode("_video");
                    camera.setOptions(options);
                    result = ThetaCommandResult.SUCCESS;
                } else {
                    closeIllegalConnection();
                    result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }
            } catch (ThetaException e) {
                closeIllegalConnection();
                result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            } catch (ThetaIOException e) {
                closeIllegalConnection();
                result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ThetaCommandResult result) {
            // The screen finishes on success and on failure alike. Success first opens
            // RecordActivity.
            if (result == ThetaCommandResult.SUCCESS) {
                RecordActivity.startView(CameraActivity.this);
            } else {
                showShootFailByDisconnectionDialog();
            }
            untouchable = false;
            finish();
        }
    }

    /**
     * Task to start the image preview
     */
    private class InitiatePreviewTask extends AsyncTask<String, Void, ThetaCommandResult> {

        @Override
        protected ThetaCommandResult doInBackground(String... url) {
            // Set here on the background thread and cleared in onPostExecute.
            untouchable = true;
            ThetaController thetaController = null;
            try {
                thetaController = ThetaController.getInstance(getApplicationContext());
                // The state is read first so that a running timelapse can be detected and handed
                // to OnTimeLapseFinishListener as its starting point.
                StateResponseBody stateResponseBody = thetaController.getState();
                String cStatus = stateResponseBody.getState().getCaptureStatus();

                String captureMode = thetaController.getOptions(new OptionNames().captureMode()).getCaptureMode();
                if ("_video".equals(captureMode)) {
                    return ThetaCommandResult.FAIL_MODE_MISMATCH;

                } else if ("_liveStreaming".equals(captureMode)) {
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                } else {
                    CaptureStatus captureStatus = new CaptureStatus(cStatus, captureMode);

                    // A running capture on the camera means a timelapse is in progress
                    if (captureStatus.getRunningMode() != CaptureStatus.SINGLE_PHOTO) {
                        // The camera's own interval and count replace the saved ones, so the
                        // timelapse overlay shows what the camera is actually running.
                        Options tOptions = thetaController.getOptions(new OptionNames()
                                .captureInterval().captureNumber());
                        thetaController
                                .checkForUpdates(new OnTimeLapseFinishListener(stateResponseBody));
                        PrefImageOptionsUtil.updateCurrentOptions(pref, tOptions);
                        return ThetaCommandResult.SUCCESS_INTERVAL;
                    }

                    // Preview frames go to the GL renderer for FULLSCREEN or to the equi view for
                    // EQUI, and the service is stopped for OFF. An unknown id leaves the service
                    // alone.
                    int previewModeID = pref.getInt("SHARED_PREFERENCE_KEY_PREVIEW_MODE_ID", ThetaLibUtil.PreviewMode.EQUI.getId());
                    if (previewModeID == ThetaLibUtil.PreviewMode.FULLSCREEN.getId()) {
                        thetaController.setPreviewEventListener(renderer);
                        PreviewEventListeningService.setTheta(thetaController);
                        PreviewEventListeningService.start();
                    } else if (previewModeID == ThetaLibUtil.PreviewMode.OFF.getId()) {
                        PreviewEventListeningService.stop();
                    } else if (previewModeID == ThetaLibUtil.PreviewMode.EQUI.getId()) {
                        thetaController.setPreviewEventListener(equiPreviewSurfaceView);
                        PreviewEventListeningService.setTheta(thetaController);
                        PreviewEventListeningService.start();
                    }

                    // Settings are pushed only in WAITING; in any other phase the camera keeps the
                    // options it already has.
                    if (currentPhase != null && currentPhase == Phase.WAITING) {
                        setCaptureModeToCamera(thetaController);
                    }

                    return ThetaCommandResult.SUCCESS;
                }

            } catch (ThetaException e) {
                // As in the other tasks, a library error is classified by reading the capture mode
                // again. A second failure counts as a disconnect.
                String captureMode = null;
                try {
                    captureMode = thetaController.getOptions(new OptionNames().captureMode()).getCaptureMode();
                } catch (ThetaException e1) {
                    closeIllegalConnection();
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                } catch (ThetaIOException e1) {
                    closeIllegalConnection();
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }
                if ("_video".equals(captureMode)) {
                    return ThetaCommandResult.FAIL_MODE_MISMATCH;
                } else if ("_liveStreaming".equals(captureMode)) {
                    closeIllegalConnection();
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                } else {
                    if ( ThetaException.STATUS_DISABLED_COMMAND == e.getStatus()
                            || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus() ) {
                        return ThetaCommandResult.FAIL_DEVICE_BUSY;
                    } else {
                        closeIllegalConnection();
                        return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                    }
                }
            } catch (IOException e) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            } catch (ThetaIOException e) {
                closeIllegalConnection();
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
        }

        @Override
        protected void onPostExecute(ThetaCommandResult setCameraSettingResult) {
            // Input is released, and for EQUI the equi view is restarted, before the result is
            // handled.
            untouchable = false;
            int previewModeID = pref.getInt("SHARED_PREFERENCE_KEY_PREVIEW_MODE_ID", ThetaLibUtil.PreviewMode.EQUI.getId());
            if (previewModeID == ThetaLibUtil.PreviewMode.EQUI.getId()) {
                equiPreviewSurfaceView.start();
            }

            switch (setCameraSettingResult) {
                case SUCCESS:
                    // Redraws the current phase. In WAITING this reruns the layout for the preview
                    // mode just started; in CAPTURING_TIMELAPSE it changes nothing.
                    changePhaseTo(currentPhase);
                    break;
                case FAIL_CAMERA_DISCONNECTED:
                    failedToConnectToast.show();
                    finish();
                    break;
                case FAIL_DEVICE_BUSY:
                    failedToCameraSettingToast.show();
                    changePhaseTo(currentPhase);
                    break;
                case FAIL_MODE_MISMATCH:
                    captureStatusMismatchToast.show();
                    RecordActivity.startView(CameraActivity.this);
                    finish();
                    break;
                case SUCCESS_INTERVAL:
                    // Enters the timelapse overlay, whose labels come from the options just saved
                    // to pref.
                    changePhaseTo(Phase.CAPTURING_TIMELAPSE);
                default:
                    break;
            }
        }
    }

    /**
     * Task to use interval Capture
     */
    private class InitiateIntervalCaptureTask
            extends AsyncTask<Void, Integer, ThetaCommandResult> {

        @Override
        protected void onPreExecute() {
            // The overlay switches before the camera answers. Every failure below switches back to
            // WAITING, except a mode mismatch, which leaves the screen.
            changePhaseTo(Phase.CAPTURING_TIMELAPSE);
        }

        @Override
        protected ThetaCommandResult doInBackground(Void... params) {
            ThetaCommandResult result;
            ThetaController thetaController = null;
            try {
                thetaController = ThetaController
                        .getInstance(getApplicationContext());
                // Preview streaming is stopped before the capture starts.
                PreviewEventListeningService.stop();

                Options options = thetaController.getOptions(new OptionNames().captureMode());
                // A missing mode is treated like image mode, as in the other tasks.
                if ("_video".equals(options.getCaptureMode())) {
                    result = ThetaCommandResult.FAIL_MODE_MISMATCH;
                } else if ("_liveStreaming".equals(options.getCaptureMode())) {
                    result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                } else {
                    // No mode: the camera starts what its capture mode option names.
                    thetaController.startCapture(null);
                    // The state is read after the start, so the listener's first comparison begins
                    // from the capturing state.
                    StateResponseBody oldStateResponseBody = thetaController.getState();
                    thetaController.checkForUpdates(new OnTimeLapseFinishListener(oldStateResponseBody));
                    result = ThetaCommandResult.SUCCESS;
                }
            } catch (ThetaException e) {
                Log.d("InitiateIntervalCapture", "capture error:", e);

                String captureMode = null;
                try {
                    captureMode = thetaController.getOptions(new OptionNames().captureMode()).getCaptureMode();
                } catch (ThetaException e1) {
                    closeIllegalConnection();
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                } catch (ThetaIOException e1) {
                    closeIllegalConnection();
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }
                if ("_video".equals(captureMode)) {
                    return ThetaCommandResult.FAIL_MODE_MISMATCH;
                } else if ("_liveStreaming".equals(captureMode)) {
                    closeIllegalConnection();
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                } else if (1006 == e.getStatus()) {
                    if (e.getErrors() != null) {
                        List<String> errorList = Arrays.asList(e.getErrors());
                        if (errorList.contains("NO_MEMORY")) {
                            result = ThetaCommandResult.FAIL_STORE_FULL;
                        } else {
                            try {
                                thetaController = ThetaController.getInstance(getApplicationContext());
                                Integer remainingPictures = thetaController.getOptions(new OptionNames().remainingPictures()).getRemainingPictures();
                                if (remainingPictures != null && remainingPictures == 0) {
                                    result = ThetaCommandResult.FAIL_STORE_FULL;
                                } else {
                                    result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                                }
                            } catch (ThetaException e2) {
                                closeIllegalConnection();
                                result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                            } catch (ThetaIOException e2) {
                                closeIllegalConnection();
                                result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                            }
                        }
                    } else {
                        try {
                            thetaController = ThetaController.getInstance(getApplicationContext());
                            Integer remainingPictures = thetaController.getOptions(new OptionNames().remainingPictures()).getRemainingPictures();
                            if (remainingPictures != null && remainingPictures == 0) {
                                result = ThetaCommandResult.FAIL_STORE_FULL;
                            } else {
                                result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                            }
                        } catch (ThetaException e3) {
                            closeIllegalConnection();
                            result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                        } catch (ThetaIOException e3) {
                            closeIllegalConnection();
                            result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                        }
                    }
                } else if ( ThetaException.STATUS_DISABLED_COMMAND == e.getStatus()
                        || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus() ) {
                    result = ThetaCommandResult.FAIL_DEVICE_BUSY;
                } else {
                    closeIllegalConnection();
                    result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }

            } catch (ThetaIOException e) {
                Log.d("InitiateIntervalCapture", "capture error:", e);
                closeIllegalConnection();
                result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }

            return result;
        }

        @Override
        protected void onPostExecute(ThetaCommandResult result) {
            if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                GoogleAnalyticsTracking.track(getApplicationContext()
                        , "uiAction"
                        , "take_photo_timelapse"
                        , "error with camera disconnected");
                changePhaseTo(Phase.WAITING);
                showShootFailByDisconnectionDialog();
            } else if (result == ThetaCommandResult.FAIL_STORE_FULL) {
                GoogleAnalyticsTracking.track(getApplicationContext()
                        , "uiAction"
                        , "take_photo_timelapse"
                        , "error with store full");
                changePhaseTo(Phase.WAITING);
                insufficientCapacityToast.show();
            } else if (result == ThetaCommandResult.FAIL_DEVICE_BUSY) {
                GoogleAnalyticsTracking.track(getApplicationContext()
                        , "uiAction"
                        , "take_photo_timelapse"
                        , "error with device busy");
                // After a busy error the preview is started again, because doInBackground stopped
                // it before trying to capture.
                changePhaseTo(Phase.WAITING);
                new InitiatePreviewTask().execute();
                deviceBusyToast.show();
            } else if (result == ThetaCommandResult.SUCCESS) {
                GoogleAnalyticsTracking.track(getApplicationContext()
                        , "uiAction"
                        , "take_photo_timelapse"
                        , "success");
                // On success the phase stays CAPTURING_TIMELAPSE until OnTimeLapseFinishListener
                // or the stop button ends it.
                startTimeLapseToast.show();
            } else if (result == ThetaCommandResult.FAIL_MODE_MISMATCH) {
                captureStatusMismatchToast.show();
                RecordActivity.startView(CameraActivity.this);
                finish();
            }
        }
    }

    /**
     * Task to shutter
     */
    private class InitiateCaptureTask
            extends AsyncTask<Void, Void, ThetaCommandResult> {

        private ThetaController thetaController;
        /**
         * Millisecond margins for the wait on a new file. Their use is traced in
         * getWaitCaptureCompleteTimeout.
         */
        private static final int WAIT_CAPTURE_COMPLETE_TIMEOUT_PLUS = 10000;
        private static final int WAIT_CAPTURE_COMPLETE_TIMEOUT_DEFAULT = 15000;

        @Override
        protected void onPreExecute() {
            // The flash animation starts at once, before the shutter command is sent.
            changePhaseTo(Phase.SYNTHESIZING);
        }

        @Override
        protected ThetaCommandResult doInBackground(Void... params) {
            ThetaCommandResult result;

            PostviewListener postviewListener = new PostviewListener();

            try {
                thetaController = ThetaController
                        .getInstance(getApplicationContext());
                // Preview streaming stops before the shot, so a failure path below has to start
                // the preview again.
                PreviewEventListeningService.stop();

                // Set timer for timeout of WaitImageFinish
                Timer timer = new Timer();
                // The timeout is armed before takePicture. It fires only if PostviewListener has
                // not cancelled it by then.
                timer.schedule(WAIT_CAPTURE_COMPLETE_TIMEOUT_TASK
                        , getWaitCaptureCompleteTimeout());

                thetaController.takePicture();
                // Polling delivers the new latest file URI to PostviewListener once the picture is
                // saved.
                thetaController.checkForUpdates(postviewListener);

                result = ThetaCommandResult.SUCCESS;
            } catch (ThetaException e) {

                Log.d("InitiateCaptureTask", "failed to takePicture", e);

                // A failed shot cancels the timeout so it cannot later report a second failure.
                WAIT_CAPTURE_COMPLETE_TIMEOUT_TASK.cancel();

                String captureMode = null;
                try {
                    captureMode = thetaController.getOptions(new OptionNames().captureMode()).getCaptureMode();
                } catch (ThetaException e1) {
                    closeIllegalConnection();
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                } catch (ThetaIOException e1) {
                    closeIllegalConnection();
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }


                // captureMode can be null when the camera omits the option, so the null-tolerant
                // "_video".equals(...) form used in the other tasks is used here too.
                if ("_video".equals(captureMode)) {
                    result = ThetaCommandResult.FAIL_MODE_MISMATCH;
                } else if ("_liveStreaming".equals(captureMode)) {
                    closeIllegalConnection();
                    result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                } else if ((1006 == e.getStatus()
                        || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus())
                && (e.getErrors() != null && Arrays.asList(e.getErrors()).contains("NO_MEMORY"))) {
                    result = ThetaCommandResult.FAIL_STORE_FULL;
                } else if ( ThetaException.STATUS_DISABLED_COMMAND == e.getStatus()
                        || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                    result = ThetaCommandResult.FAIL_DEVICE_BUSY;
                } else {
                    closeIllegalConnection();
                    result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }
            } catch (ThetaIOException e) {
                WAIT_CAPTURE_COMPLETE_TIMEOUT_TASK.cancel();
                closeIllegalConnection();
                result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }

            return result;
        }

        @Override
        protected void onPostExecute(ThetaCommandResult result) {
            if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                GoogleAnalyticsTracking.track(getApplicationContext()
                        , "uiAction"
                        , "take_photo"
                        , "error with camera disconnected");
                changePhaseTo(Phase.WAITING);
                showShootFailByDisconnectionDialog();
            } else if (result == ThetaCommandResult.FAIL_STORE_FULL) {
                GoogleAnalyticsTracking.track(getApplicationContext()
                        , "uiAction"
                        , "take_photo"
                        , "error with store full");
                changePhaseTo(Phase.WAITING);
                // After store-full and busy errors the preview is started again, because
                // doInBackground stopped it before the shot.
                new InitiatePreviewTask().execute();
                insufficientCapacityToast.show();
            } else if (result == ThetaCommandResult.FAIL_DEVICE_BUSY) {
                GoogleAnalyticsTracking.track(getApplicationContext()
                        , "uiAction"
                        , "take_photo"
                        , "error with device busy");
                changePhaseTo(Phase.WAITING);
                new InitiatePreviewTask().execute();
                deviceBusyToast.show();
            } else if (result == ThetaCommandResult.SUCCESS) {
                // On success the phase stays SYNTHESIZING until PostviewListener or the timeout
                // moves it on.
                GoogleAnalyticsTracking.track(getApplicationContext()
                        , "uiAction"
                        , "take_photo"
                        , "success");
            } else if (result == ThetaCommandResult.FAIL_MODE_MISMATCH) {
                captureStatusMismatchToast.show();
                RecordActivity.startView(CameraActivity.this);
                finish();
            }
        }

        private class PostviewListener extends StateUpdateListener {

            private String latestFileUri;

            /**
             * The first new file ends the wait. The timeout is cancelled and polling stopped
             * before the UI thread chooses between downloading for postview and returning to
             * WAITING.
             */
            @Override
            public void onLatestFileUriChange(final String newLatestFileUri) {
                latestFileUri = newLatestFileUri;
                WAIT_CAPTURE_COMPLETE_TIMEOUT_TASK.cancel();
                ThetaController.stopCheckingForUpdates();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Postview defaults to on when the preference has never been set.
                        boolean isPostviewEnabled = getSharedPreferences("RICOH_THETA"
                                , Context.MODE_PRIVATE)
                                .getBoolean("SHARED_PREFERENCE_KEY_POSTVIEW", true);

                        if (isPostviewEnabled) {
                            new TransferPostviewTask(latestFileUri).execute();
                        } else {
                            changePhaseTo(Phase.WAITING);
                            new InitiatePreviewTask().execute();
                        }
                    }
                });

            }
        }

        /**
         * The default is 15000 ms. Shutter speeds of 8 s or more, after rounding up, get that many
         * seconds plus 10000 ms: 10 s gives 20000 ms, while 4 s keeps 15000 ms. The saved speed
         * goes through AppShutterSpeed.getFromValue, so the enum's value is the one rounded.
         */
        private int getWaitCaptureCompleteTimeout() {
            int timeout = WAIT_CAPTURE_COMPLETE_TIMEOUT_DEFAULT;
            Options currentOptions = PrefImageOptionsUtil.loadCurrentOptions(pref);
            Double currentShutterSpeed = currentOptions.getShutterSpeed();
            if (currentShutterSpeed == null) {
                currentShutterSpeed = AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue();
            }
            AppShutterSpeed shutterSpeed = AppShutterSpeed.getFromValue(currentShutterSpeed);
            int shutterSpeedTime = (int) Math.ceil(shutterSpeed.getValue());
            if (shutterSpeedTime >= 8) {
                timeout = shutterSpeedTime * MILLISECOND_CONVERT_PARAMETER + WAIT_CAPTURE_COMPLETE_TIMEOUT_PLUS;
            }
            return timeout;
        }

        /**
         * Though declared after the methods, this field is initialized when the task is
         * constructed, before doInBackground schedules it. When it fires it stops polling and,
         * unless the activity is finishing, returns to WAITING with the disconnection dialog.
         */
        private final TimerTask WAIT_CAPTURE_COMPLETE_TIMEOUT_TASK = new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "new TimerTask() - run()");

                ThetaController.stopCheckingForUpdates();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            changePhaseTo(Phase.WAITING);
                            showShootFailByDisconnectionDialog();
                        }
                    }
                });
            }
        };


    }

    /**
     * Show the Toast of connection failure
     */
    public void showFailedToConnectToast() {
        // Public access to this screen's toasts, connection closing, control enabling and the
        // untouchable flag.
        failedToConnectToast.show();
    }

    /**
     * Show the Toast of failure to set the camera
     */
    public void showFailedToCameraSettingToast() {
        failedToCameraSettingToast.show();
    }

    /**
     * Show Toast of error due to capture mode
     */
    public void showStatusMismatchToast() {
        captureStatusMismatchToast.show();
    }

    /**
     * Close the connection
     */
    public void closeConnectionForCamera() {
        closeIllegalConnection();
    }

    /**
     * Set the buttons in the set state
     *
     * @param flag buuton available
     */
    public void setButtonEnabled(boolean flag) {
        // Toggles all six capture controls across both preview layouts together.
        modeVideo.setEnabled(flag);
        modeVideoFullscreen.setEnabled(flag);
        otherCaptureSettingButton.setEnabled(flag);
        otherCaptureSettingButton2.setEnabled(flag);
        equiBtnShutter.setEnabled(flag);
        omniBtnShutter.setEnabled(flag);
    }

    /**
     * Get the manipulation state of the possibility
     *
     * @return unmanipulation flag
     */
    public boolean getUntouchable() {
        return untouchable;
    }

    /**
     * Fills each missing option with its default, maps it to its App enum, and sends one analytics
     * event named after the exposure program, labelled with the values that program uses. A
     * program that matches none of the four cases sends nothing.
     */
    public void trackCaptureSetting(Options options) {
        Integer appExposureProgramId = options.getExposureProgram();
        if (appExposureProgramId == null) {
            appExposureProgramId = AppExposureProgram.DEFAULT_EXPOSURE_PROGRAM.getExposureProgram();
        }
        AppExposureProgram appExposureProgramMode = AppExposureProgram.getFromValue(appExposureProgramId);
        String currentWhiteBalance = options.getWhiteBalance();
        if (currentWhiteBalance == null) {
            currentWhiteBalance = AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue();
        }
        AppWhiteBalance appWhiteBalance = AppWhiteBalance.getFromValue(currentWhiteBalance);
        Double currentShutterSpeed = options.getShutterSpeed();
        if (currentShutterSpeed == null) {
            currentShutterSpeed = AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue();
        }
        AppShutterSpeed appShutterSpeed = AppShutterSpeed.getFromValue(currentShutterSpeed);
        Integer currentIsoSpeed = options.getIso();
        if (currentIsoSpeed == null) {
            currentIsoSpeed = AppIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed();
        }
        AppIsoSpeed appIsoSpeed = AppIsoSpeed.getFromValue(currentIsoSpeed);
        Double currentExposureCompensation = options.getExposureCompensation();
        if (currentExposureCompensation == null) {
            currentExposureCompensation = AppExposureCompensation.DEFAULT_EXPOSURE.getValue();
        }
        AppExposureCompensation appExposureCompensation = AppExposureCompensation.getFromValue(currentExposureCompensation);
        String currentFilter = options.getFilter();
        if (currentFilter == null) {
            currentFilter = AppFilterOption.DEFAULT_FILTER_OPTION.getValue();
        }
        AppFilterOption appFilterOption = AppFilterOption.getFromValue(currentFilter);
        switch (appExposureProgramMode) {
            case AUTO:
                GoogleAnalyticsTracking.track(getApplicationContext()
                        , "uiAction"
                        , "camera_setting_auto"
                        , makeAutoModeLabel(appExposureCompensation, appFilterOption));
                break;
            case PRIORITY_SHUTTER:
                GoogleAnalyticsTracking.track(getApplicationContext()
                        , "uiAction"
                        , "camera_setting_shutterspeed"
                        , makeShutterSpeedModeLabel(appExposureCompensation, appWhiteBalance, appShutterSpeed));
                break;
            case PRIORITY_ISO:
                GoogleAnalyticsTracking.track(getApplicationContext()
                        , "uiAction"
                        , "camera_setting_isospeed"
                        , makeIsoSpeedModeLabel(appExposureCompensation, appWhiteBalance, appIsoSpeed));
                break;
            case FULL_MANUAL:
                GoogleAnalyticsTracking.track(getApplicationContext()
                        , "uiAction"
                        , "camera_setting_manual"
                        , makeManualModeLabel(appShutterSpeed, appIsoSpeed, appWhiteBalance));
                break;
            default:
                // no action
                break;
        }
    }

    /**
     * Labels list their values in a fixed order, here the exposure label followed by the filter
     * label, joined by makeTrackLabel.
     */
    private String makeAutoModeLabel(AppExposureCompensation appExposureCompensation, AppFilterOption appFilterOption) {
        List<String> labelList = new ArrayList<>();
        labelList.add(getExposureLabel(appExposureCompensation));
        labelList.add(getFilterLabel(appFilterOption));
        return GoogleAnalyticsTracking.makeTrackLabel(labelList);
    }

    private String makeShutterSpeedModeLabel(AppExposureCompensation appExposureCompensation, AppWhiteBalance appWhiteBalance, AppShutterSpeed appShutterSpeed) {
        List<String> labelList = new ArrayList<>();
        labelList.add(getExposureLabel(appExposureCompensation));
        labelList.add(getWhiteBalanceLabel(appWhiteBalance));
        labelList.add(getShutterSpeedLabel(appShutterSpeed));
        return GoogleAnalyticsTracking.makeTrackLabel(labelList);

    }

    private String makeIsoSpeedModeLabel(AppExposureCompensation appExposureCompensation, AppWhiteBalance appWhiteBalance, AppIsoSpeed appIsoSpeed) {
        List<String> labelList = new ArrayList<>();
        labelList.add(getExposureLabel(appExposureCompensation));
        labelList.add(getWhiteBalanceLabel(appWhiteBalance));
        labelList.add(getIsoSpeedLabel(appIsoSpeed));
        return GoogleAnalyticsTracking.makeTrackLabel(labelList);
    }

    private String makeManualModeLabel(AppShutterSpeed appShutterSpeed, AppIsoSpeed appIsoSpeed, AppWhiteBalance appWhiteBalance) {
        List<String> labelList = new ArrayList<>();
        labelList.add(getShutterSpeedLabel(appShutterSpeed));
        labelList.add(getIsoSpeedLabel(appIsoSpeed));
        labelList.add(getWhiteBalanceLabel(appWhiteBalance));
        return GoogleAnalyticsTracking.makeTrackLabel(labelList);
    }


    private String getExposureLabel(AppExposureCompensation appExposureCompensation) {
        return GoogleAnalyticsTracking.makeLabel("exposure", appExposureCompensation.getValue());
    }

    private String getFilterLabel(AppFilterOption appFilterOption) {
        return GoogleAnalyticsTracking.makeLabel("optionsetting", appFilterOption.getValue());
    }

    private String getWhiteBalanceLabel(AppWhiteBalance appWhiteBalance) {
        return GoogleAnalyticsTracking.makeLabel("whitebalance", appWhiteBalance.getValue());
    }

    /**
     * Shutter speed is labelled with its display string from toString(Context), not with the raw
     * number.
     */
    private String getShutterSpeedLabel(AppShutterSpeed appShutterSpeed) {
        return GoogleAnalyticsTracking.makeLabel("shutterspeed", appShutterSpeed.toString(getApplicationContext()));
    }

    private String getIsoSpeedLabel(AppIsoSpeed appIsoSpeed) {
        return GoogleAnalyticsTracking.makeLabel("isospeed", appIsoSpeed.getIsoSpeed());
    }

    /**
     * Sends still_capture with size and postview state for mode 0, interval_capture with size,
     * interval and shot count for mode 1, and nothing for other modes. Missing interval and count
     * default to 8 and 0.
     */
    private void trackCameraSetting(Options options) {
        FileFormat fileFormat = options.getFileFormat();
        if (fileFormat == null){
            fileFormat = AppJPEGFileFormat.getDefault(getCameraModel());
        }
        AppJPEGFileFormat appJPEGFileFormat = AppJPEGFileFormat.getByFileFormat(fileFormat, getCameraModel());
        String captureSize = appJPEGFileFormat.getImageSizeName(getApplicationContext());

        Integer captureInterval = options.getCaptureInterval();
        if (captureInterval == null) {
            captureInterval = 8;
        }
        Integer captureNumver = options.getCaptureNumber();
        if (captureNumver == null) {
            captureNumver = 0;
        }

        boolean isPostView = pref.getBoolean("SHARED_PREFERENCE_KEY_POSTVIEW", true);
        int stillCaptureMode = pref.getInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE",
                0);
        switch (stillCaptureMode) {
            case 0:
                GoogleAnalyticsTracking.track(getApplicationContext()
                        , "uiAction"
                        , "still_capture"
                        , makeStillCaptureModeLabel(captureSize, isPostView));
                break;
            case 1:
                GoogleAnalyticsTracking.track(getApplicationContext()
                        , "uiAction"
                        , "interval_capture"
                        , makeIntervalCaptureModeLabel(captureSize, captureInterval, captureNumver));
                break;
            default:
                // no action
                break;
        }
    }

    private String makeStillCaptureModeLabel(String size, boolean isPostView) {
        List<String> labelList = new ArrayList<>();
        labelList.add(GoogleAnalyticsTracking.makeLabel("size", size));
        labelList.add(GoogleAnalyticsTracking.makeLabel("postview", isPostView ? "PostView" : "No PostView"));
        return GoogleAnalyticsTracking.makeTrackLabel(labelList);
    }

    private String makeIntervalCaptureModeLabel(String size, int captureInterval, int captureNumver) {
        List<String> labelList = new ArrayList<>();
        labelList.add(GoogleAnalyticsTracking.makeLabel("size", size));
        // Example: an interval of 8 gives "8sec", and a count of 0 gives "0".
        labelList.add(GoogleAnalyticsTracking.makeLabel("interval", String.valueOf(captureInterval) + "sec"));
        labelList.add(GoogleAnalyticsTracking.makeLabel("shots", String.valueOf(captureNumver)));
        return GoogleAnalyticsTracking.makeTrackLabel(labelList);
    }

    /**
     * previewMode stays null when the saved id matches none of the three modes, and it is sent
     * that way.
     */
    private void trackPreviewMode() {
        int previewModeID = pref.getInt("SHARED_PREFERENCE_KEY_PREVIEW_MODE_ID", ThetaLibUtil.PreviewMode.EQUI.getId());

        String previewMode = null;
        if (previewModeID == ThetaLibUtil.PreviewMode.OFF.getId()) {
            previewMode = ThetaLibUtil.PreviewMode.OFF.getName();
        } else if (previewModeID == ThetaLibUtil.PreviewMode.EQUI.getId()) {
            previewMode = ThetaLibUtil.PreviewMode.EQUI.getName();
        } else if (previewModeID == ThetaLibUtil.PreviewMode.FULLSCREEN.getId()) {
            previewMode = ThetaLibUtil.PreviewMode.FULLSCREEN.getName();
        }
        GoogleAnalyticsTracking.track(getApplicationContext()
                , "uiAction"
                , "preview_select"
                , previewMode);
    }

    /**
     * One SightPosition is shared by the scale listener, the drag listener and the renderer, so
     * gestures change the view direction the renderer draws.
     */
    private void setGLSurfaceView() {
        sight = new SightPosition();
        scaleGesDetector = new ScaleGestureDetector(getApplicationContext(), new SphereScaleGestureListener(sight));
        simpleGestureListener = new SphereGestureListener(sight);
        simpleGesDetector = new GestureDetector(getApplicationContext(), simpleGestureListener);
        renderer = new FullScreenPreviewRenderer(sight);
        renderer.setPreviewErrorListener(new OnPreviewErrorListener() {
            @Override
            public void onError() {
                finish();
                showFailedToConnectToast();
            }

            @Override
            public void onCaptureModeChange(String captureMode) {
                // This screen reads the capture mode itself when it starts.
            }
        });
        glSurfaceView = (GLSurfaceView) findViewById(R.id.glSurfaceView);
        // Runs after simpleGestureListener exists, so the diagonal modifier is applied to it.
        updateDisplaySize();
        // The GLES 2 context version has to be set before setRenderer, as GLSurfaceView requires.
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(renderer);
    }

    private void updateDisplaySize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;
        // The modifier is the screen diagonal in pixels. For example, 1080 x 1920 gives
        // sqrt(1080*1080 + 1920*1920), about 2203.
        if (simpleGestureListener != null) {
            simpleGestureListener.setGestureModifier((float) Math.sqrt(displayHeight * displayHeight + displayWidth * displayWidth));
        }
    }

    /**
     * The open and close buttons swap visibility and show or hide the full-screen setting layout.
     * Opening also loads the saved options into the omni view. Each handler checks the layout's
     * current visibility, so a repeated tap changes nothing.
     */
    private void setFullScreenSettingView() {
        ImageView camOpenSettingBtn = (ImageView) findViewById(R.id.camera_open_setting_button);
        ImageView camCloseSettingBtn = (ImageView) findViewById(R.id.camera_close_setting_button);
        camOpenSettingBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout captureModeLayout = (LinearLayout) findViewById(R.id.omni_capture_mode_setting);
                ImageView camOpenSettingBtn = (ImageView) findViewById(R.id.camera_open_setting_button);
                ImageView camCloseSettingBtn = (ImageView) findViewById(R.id.camera_close_setting_button);
                if (captureModeLayout.getVisibility() == View.GONE) {
                    camOpenSettingBtn.setVisibility(View.GONE);
                    camCloseSettingBtn.setVisibility(View.VISIBLE);
                    omniCaptureModeSettingLayout.setVisibility(View.VISIBLE);
                    omniCaptureModeSettingView.setVisibility(View.VISIBLE);
                    omniCaptureModeSettingView.setCaptureSettingViewVisible(true);
                    omniCaptureModeSettingView.loadCaptureModeSettingsToUi(PrefImageOptionsUtil.loadCurrentOptions(pref));
                }
            }
        });
        camCloseSettingBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout captureModeLayout = (LinearLayout) findViewById(R.id.omni_capture_mode_setting);
                ImageView camOpenSettingBtn = (ImageView) findViewById(R.id.camera_open_setting_button);
                ImageView camCloseSettingBtn = (ImageView) findViewById(R.id.camera_close_setting_button);
                if (captureModeLayout.getVisibility() == View.VISIBLE) {
                    camOpenSettingBtn.setVisibility(View.VISIBLE);
                    camCloseSettingBtn.setVisibility(View.GONE);
                    omniCaptureModeSettingLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reads every option with its default and writes the interval, count and program name. It then
     * fills only the labels the program uses; for PRIORITY_ISO that means the ISO, white balance
     * and exposure rows, with shutter speed hidden.
     */
    private void updateCapturingTimelapseView() {

        Options options = PrefImageOptionsUtil.loadCurrentOptions(pref);

        Double currentShutterSpeed = options.getShutterSpeed();
        if (currentShutterSpeed == null) {
            currentShutterSpeed = AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue();
        }
        AppShutterSpeed appShutterSpeed = AppShutterSpeed.getFromValue(currentShutterSpeed);

        String currentWhiteBalance = options.getWhiteBalance();
        if (currentWhiteBalance == null) {
            currentWhiteBalance = AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue();
        }
        AppWhiteBalance appWhiteBalance = AppWhiteBalance.getFromValue(currentWhiteBalance);

        String currentFilterOption = options.getFilter();
        if (currentFilterOption == null) {
            currentFilterOption = AppFilterOption.DEFAULT_FILTER_OPTION.getValue();
        }
        AppFilterOption.getFromValue(currentFilterOption);

        Integer currentIsoSpeed = options.getIso();
        if (currentIsoSpeed == null) {
            currentIsoSpeed = AppIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed();
        }
        AppIsoSpeed appIsoSpeed = AppIsoSpeed.getFromValue(currentIsoSpeed);

        Integer currentExposureProgram = options.getExposureProgram();
        if (currentExposureProgram == null) {
            currentExposureProgram = AppExposureProgram.DEFAULT_EXPOSURE_PROGRAM.getExposureProgram();
        }
        AppExposureProgram appExposureProgram = AppExposureProgram.getFromValue(currentExposureProgram);

        Double currentExposureCompensation = options.getExposureCompensation();
        if (currentExposureCompensation == null) {
            currentExposureCompensation = AppExposureCompensation.DEFAULT_EXPOSURE.getValue();
        }
        AppExposureCompensation appExposureCompensation = AppExposureCompensation.getFromValue(currentExposureCompensation);

        Integer timelapseNumber = options.getCaptureNumber();
        if (timelapseNumber == null) {
            timelapseNumber = 0;
        }
        Integer timelapseInterval = options.getCaptureInterval();
        if (timelapseInterval == null) {
            timelapseInterval = 8;
        }

        capturingTimelapseViewIntervalStatus.setValue(timelapseInterval);

        if (timelapseNumber == 0) {
            capturingTimelapseViewNumberStatus.setText(getString(R.string.not_selected));
        } else {
            capturingTimelapseViewNumberStatus.setText(timelapseNumber + getString(R.string.timelapse_number_unit));
        }

        // The program name is shown for every program; the value rows below depend on it.
        capturingTimelapseViewCaptureModeStatus.setText(appExposureProgram.toString(getApplicationContext()));

        switch (appExposureProgram) {
            //Auto
            case AUTO:
                updateCaptureringTimelapseViewToAuto();
                capturingTimelapseViewExposureStatus.setText(appExposureCompensation.toString(getApplicationContext()));
                break;
            // Shutter Priority
            case PRIORITY_SHUTTER:
                updateCaptureringTimelapseViewToPrioRityShutter();
                capturingTimelapseViewShutterSpeedStatus.setText(appShutterSpeed.toString(getApplicationContext()));
                capturingTimelapseViewWBStatus.setText(appWhiteBalance.toString(getApplicationContext()));
                capturingTimelapseViewExposureStatus.setText(appExposureCompensation.toString(getApplicationContext()));
                break;
            // ISO Priority
            case PRIORITY_ISO:
                updateCaptureringTimelapseViewToPriorityISO();
                capturingTimelapseViewISOStatus.setText(appIsoSpeed.toString(getApplicationContext()));
                capturingTimelapseViewWBStatus.setText(appWhiteBalance.toString(getApplicationContext()));
                capturingTimelapseViewExposureStatus.setText(appExposureCompensation.toString(getApplicationContext()));
                break;
            // Manual
            case FULL_MANUAL:
                updateCaptureringTimelapseViewToFullManual();
                capturingTimelapseViewISOStatus.setText(appIsoSpeed.toString(getApplicationContext()));
                capturingTimelapseViewShutterSpeedStatus.setText(appShutterSpeed.toString(getApplicationContext()));
                capturingTimelapseViewWBStatus.setText(appWhiteBalance.toString(getApplicationContext()));
                break;
            default:
            break;
        }
        // The overlay's stop button is taken out of its waiting state, and the battery display is
        // refreshed.
        ShutterButton capturingTimelapseViewBtnShutter = (ShutterButton) findViewById(R.id.capturing_timelapse_view_btn_shutter);
        capturingTimelapseViewBtnShutter.setWaiting(false);
        new ThetaBaseActivity.LoadBatteryStateOrLevelTask().execute();
    }

    private void updateCaptureringTimelapseViewToAuto() {
        updateCaptureringTimelapseView(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE);
    }

    private void updateCaptureringTimelapseViewToPrioRityShutter() {
        updateCaptureringTimelapseView(View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
    }

    private void updateCaptureringTimelapseViewToPriorityISO() {
        updateCaptureringTimelapseView(View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
    }

    private void updateCaptureringTimelapseViewToFullManual() {
        updateCaptureringTimelapseView(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
    }

    /**
     * Sets the visibility of the four status rows from the first four arguments, in the order ISO,
     * shutter speed, white balance, exposure.
     */
    private void updateCaptureringTimelapseView(int isoView, int shutterSpeedView, int wbView, int exposureView, int hdrView, int multishotView) {
        capturingTimelapseViewISOLayout.setVisibility(isoView);
        capturingTimelapseViewShutterSpeedLayout.setVisibility(shutterSpeedView);
        capturingTimelapseViewWBLayout.setVisibility(wbView);
        capturingTimelapseViewExposureLayout.setVisibility(exposureView);
    }

    /**
     * Public entry that sends the full saved setup to the camera again.
     */
    public void executeSetCaptureSettingTask() {
        new SetCaptureSettingTask().execute();
    }

    private class SetCaptureSettingTask extends
            AsyncTask<Void, Void, ThetaCommandResult> {

        @Override
        protected void onPreExecute() {
            // Input stays blocked until onPostExecute runs.
            untouchable = true;
        }

        @Override
        protected ThetaCommandResult doInBackground(Void... param) {
            ThetaCommandResult result;
            ThetaController thetaController = null;
            try {
                thetaController = ThetaController.getInstance(getApplicationContext());
                // Sends the whole saved setup. Library errors are classified by reading the
                // capture mode again, as in the other tasks.
                setCaptureModeToCamera(thetaController);
                result = ThetaCommandResult.SUCCESS;
            } catch (ThetaException e) {
                String captureMode = null;
                try {
                    captureMode = thetaController.getOptions(new OptionNames().captureMode()).getCaptureMode();
                } catch (ThetaException e1) {
                    closeIllegalConnection();
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                } catch (ThetaIOException e1) {
                    closeIllegalConnection();
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }
                if ("_video".equals(captureMode)) {
                    return ThetaCommandResult.FAIL_MODE_MISMATCH;
                } else if ("_liveStreaming".equals(captureMode)) {
                    closeIllegalConnection();
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                } else if ( ThetaException.STATUS_DISABLED_COMMAND == e.getStatus()
                        || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus() ) {
                    result = ThetaCommandResult.FAIL_DEVICE_BUSY;
                } else if ( ThetaException.STATUS_INVALID_FILE_FORMAT == e.getStatus() ) {
                    result = ThetaCommandResult.FAIL_MODE_MISMATCH;
                } else {
                    closeIllegalConnection();
                    result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }
            } catch (IOException e) {
                result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            } catch (ThetaIOException e) {
                closeIllegalConnection();
                result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ThetaCommandResult setCameraSettingResult) {
            untouchable = false;
            // Success redraws WAITING, while a busy camera only shows a toast and leaves the UI
            // unchanged.
            switch (setCameraSettingResult) {
                case SUCCESS:
                    changePhaseTo(Phase.WAITING);
                    break;
                case FAIL_CAMERA_DISCONNECTED:
                    failedToConnectToast.show();
                    finish();
                    break;
                case FAIL_DEVICE_BUSY:
                    failedToCameraSettingToast.show();
                    break;
                case FAIL_MODE_MISMATCH:
                    captureStatusMismatchToast.show();
                    RecordActivity.startView(CameraActivity.this);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}

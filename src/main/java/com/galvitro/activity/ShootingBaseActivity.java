/*
 * Base screen for the shooting activities. onCreate reads the connection status and current
 * options from the launching intent, wires the header buttons, setting items, preview views and
 * gesture detectors. onResume attaches an event receiver and starts a CheckForUpdateTask whose
 * callbacks report capture-status, capture-mode, function and preview-frame changes. Those
 * callbacks update the shared fields currentOptions, currentFunction, currentExposureProgram,
 * currentExposureDelay and currentCaptureStatus, then redraw this screen or pass the options
 * through changeView to ShootingActivityHandler, which opens the matching activity. Subclasses do
 * the screen-specific work through the abstract methods and must supply every view looked up by id
 * here. onPause stops the update task and the preview, and finish also releases the receivers and
 * any running self-timer.
 */
package com.galvitro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppCaptureMode;
import com.galvitro.camera.settingvalue.AppCaptureStatus;
import com.galvitro.camera.settingvalue.AppExposureDelay;
import com.galvitro.camera.settingvalue.AppExposureProgram;
import com.galvitro.camera.settingvalue.AppFilterOption;
import com.galvitro.camera.settingvalue.AppFunction;
import com.galvitro.camera.settingvalue.AppMySettingMode;
import com.galvitro.camera.settingvalue.AppPreset;
import com.galvitro.camera.settingvalue.AppShootingMethod;
import com.galvitro.camera.settingvalue.AppWhiteBalance;
import com.galvitro.connectiontask.CheckForUpdateTask;
import com.galvitro.connectiontask.GetConnectStatusAsyncTask;
import com.galvitro.connectiontask.GetMySettingStatusTask;
import com.galvitro.connectiontask.GetOptionsAsyncTask;
import com.galvitro.connectiontask.GetStateAsyncTask;
import com.galvitro.connectiontask.SetOptionsAsyncTask;
import com.galvitro.connectiontask.StartSelfTimerTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.entity.ShootIntentDefine;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.opengl.FullScreenPreviewRenderer;
import com.galvitro.opengl.SightPosition;
import com.galvitro.receiver.ChangeCapturingScreenReceiver;
import com.galvitro.receiver.ThetaEventReceiver;
import cn.galvitro.service.LocationService;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ble.entity.ExecuteTable;
import com.galvitro.thetalibrary.ble.entity.OptionsTable;
import com.galvitro.thetalibrary.ble.entity.StateTable;
import com.galvitro.thetalibrary.http.entity.CameraState;
import com.galvitro.thetalibrary.http.entity.ConnectOscApiStatus;
import com.galvitro.thetalibrary.http.entity.GpsInfo;
import com.galvitro.thetalibrary.http.entity.InfoResponseBody;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.State;
import com.galvitro.thetalibrary.http.entity.TimeShift;
import com.galvitro.util.FirebaseTracking;
import com.galvitro.util.PrefSettingOptionsUtil;
import com.galvitro.util.SettingOptionsUtil;
import com.galvitro.util.ThetaLibUtil;
import com.galvitro.view.EquiPreviewSurfaceView;
import com.galvitro.view.dialog.SimpleProgressDialog;
import com.galvitro.view.dialog.ThetaDialogFragment;
import com.galvitro.view.shooting.CaptureMethodView;
import com.galvitro.view.shooting.CaptureParameterView;
import com.galvitro.view.shooting.CaptureProgressView;
import com.galvitro.view.shooting.parts.CaptureSettingItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * ShootingBaseActivity is the common Activity for shoot.
 */
abstract public class ShootingBaseActivity extends AppCompatActivity {

    /***
     * SHARED_PREFERENCE_PREVIEW_MODE
     */
    private static final String SHARED_PREFERENCE_PREVIEW_MODE = "SHARED_PREFERENCE_PREVIEW_MODE";

    /**
     * CAPTURING_COUNT_MAX
     */
    private static final int CAPTURING_COUNT_MAX = 2;

    /**
     * toast "Can't connect to the camera."
     */
    protected static Toast failedToConnectToast = null;

    /**
     * toast Auto Mode.
     */
    protected static Toast toastAutoMode = null;
    /**
     * toast Shutter speed Mode.
     */
    protected static Toast toastShutterMode = null;
    /**
     * toast iso Mode.
     */
    protected static Toast toastIsoMode = null;
    /**
     * toast Manual Mode.
     */
    protected static Toast toastManualMode = null;

    /**
     * currentCaptureStatus
     */
    protected AppCaptureStatus currentCaptureStatus = AppCaptureStatus.CAPTURE_STATUS_IDLE;


    /**
     * eventReceiver
     */
    protected ThetaEventReceiver eventReceiver = null;

    /**
     * changeScreenReceiver
     */
    private ChangeCapturingScreenReceiver changeScreenReceiver = null;

    /**
     * CheckForUpdateTask
     */
    protected CheckForUpdateTask checkForUpdateTask;

    /**
     * currentOptions
     */
    protected Options currentOptions;

    /**
     * loadCameraSettingOptions
     */
    protected OptionNames loadCameraSettingOptions = new OptionNames();

    /**
     * pref
     */
    protected SharedPreferences pref;

    /**
     * capture_parameter_view
     */
    protected CaptureParameterView captureParameterView;

    /**
     * capture_progress_view
     */
    protected CaptureProgressView captureProgressView;

    /**
     * capture_method_view
     */
    protected CaptureMethodView captureMethodView;

    /**
     * self_time_capture_progress_view
     */
    protected CaptureProgressView selfTimerProgressView;

    /**
     * evSettingItem
     */
    protected CaptureSettingItem evSettingItem;

    /**
     * filterSettingItem
     */
    protected CaptureSettingItem filterSettingItem;

    /**
     * shutterSpeedSettingItem
     */
    protected CaptureSettingItem shutterSpeedSettingItem;

    /**
     * IsoSettingItem
     */
    protected CaptureSettingItem isoSettingItem;

    /**
     * ApertureSettingItem
     */
    protected CaptureSettingItem apertureSettingItem;

    /**
     * whiteBalanceSettingItem
     */
    protected CaptureSettingItem whiteBalanceSettingItem;

    /**
     * colorTemperatureSettingItem
     */
    protected CaptureSettingItem colorTemperatureSettingItem;

    /**
     * presetSettingItem
     */
    protected CaptureSettingItem presetSettingItem;
    /**
     * info
     */
    protected InfoResponseBody info;

    /**
     * firmVersion
     */
    protected CameraFirmVersion firmVersion;

    /**
     * startSelfTimerTask
     */
    protected StartSelfTimerTask startSelfTimerTask = null;

    /**
     * isChangeShootingMethod
     */
    protected boolean isChangeShootingMethod = false;

    /**
     * capturingMonitorCounter
     */
    protected int capturingMonitorCounter = 0;

    /**
     * connectStatus
     */
    protected ThetaConnectStatus connectStatus;

    /**
     * currentFunction
     */
    protected AppFunction currentFunction;

    /**
     * currentExposureProgram
     */
    protected AppExposureProgram currentExposureProgram;

    /**
     * currentExposureDelay
     */
    protected AppExposureDelay currentExposureDelay;

    /**
     * isMySettingChanged
     */
    protected boolean isMySettingChanged;

    /**
     * isMySettingRegistered
     */
    protected boolean isMySettingRegistered;

    /**
     * simpleProgressDialog
     */
    protected SimpleProgressDialog simpleProgressDialog;

    /**
     * defaultSetOptionsCallBack
     */
    protected SetOptionsAsyncTask.CallBackTask defaultSetOptionsCallBack = null;

    /***
     * takePictureResponseId
     */
    protected String takePictureResponseId;

    /**
     * currentPreviewMode
     */
    protected PreviewModeValue currentPreviewMode;

    /**
     * fullScreenPreviewGLSurfaceView
     */
    protected GLSurfaceView fullScreenPreviewGLSurfaceView;

    /**
     * fullScreenPreviewRenderer
     */
    protected FullScreenPreviewRenderer fullScreenPreviewRenderer;

    /**
     * start equi rectangler preview
     */
    protected EquiPreviewSurfaceView equiPreviewSurfaceView;

    /**
     * equiPreviewContainer
     */
    protected FrameLayout equiPreviewContainer;

    /**
     * offPreviewContainer
     */
    protected FrameLayout offPreviewContainer;

    /**
     * offPreviewImage
     */
    protected ImageView offPreviewImage;

    /**
     * simpleGesDetector
     */
    private GestureDetector simpleGesDetector;

    /**
     * scaleGesDetector
     */
    private ScaleGestureDetector scaleGesDetector;

    /**
     * enum PreviewModeValue
     */
    protected enum PreviewModeValue {

        /**
         * PANORAMA
         */
        PANORAMA,
        /**
         * FULL Mode
         */
        FULL,
        /**
         * OFF
         */
        OFF;

        /**
         * DEFAULT_MODE
         */
        public static final PreviewModeValue DEFAULT_MODE = PANORAMA;
        /**
         * id
         */
        private int id;

        /**
         * viewResourceId
         */
        private int resourceId;

        /**
         * nextMode
         */
        private PreviewModeValue nextMode;

        static {
            // Successors are wired in a static block because each constant needs a reference to a
            // later one, and a constructor argument cannot name a constant declared after it. The
            // result is the cycle PANORAMA (id 1) to FULL (id 2) to OFF (id 3) and back to
            // PANORAMA, which the preview switch button walks one step per tap.
            PANORAMA.init(1, R.drawable.selector_btn_preview_pano, FULL);
            FULL.init(2, R.drawable.selector_btn_preview_360, OFF);
            OFF.init(3, R.drawable.selector_btn_preview_none, PANORAMA);
        }

        /**
         * Initialize the value of PreviewMode.
         *
         * @param id      id of enum
         * @param resourceId viewResourceId of enum
         * @param nextMode   next mode
         */
        private void init(int id, int resourceId,
                          PreviewModeValue nextMode) {
            // Called once per constant from the static block above. The ids are the values stored
            // under SHARED_PREFERENCE_PREVIEW_MODE, so changing them would remap modes already
            // saved in preferences.
            this.id = id;
            this.resourceId = resourceId;
            this.nextMode = nextMode;
        }

        /**
         * getFromId
         *
         * @param id value to be initialized
         * @return enum
         */
        public static PreviewModeValue getFromId(final int id) {
            // Linear scan over the three constants. An id that matches none of them, for example 0
            // or a value stored under a different numbering, returns null rather than
            // DEFAULT_MODE, so this method gives callers no fallback.
            for (PreviewModeValue value : PreviewModeValue.values()) {
                if (value.getId() == id) {
                    return value;
                }
            }
            return null;
        }

        /**
         * Get id of enum.
         *
         * @return id of enum
         */
        public int getId() {
            return id;
        }

        /**
         * Get viewResourceId of enum.
         *
         * @return viewResourceId of enum
         */
        public int getResourceId() {
            // Drawable shown on the preview switch button while this mode is active;
            // initPreviewButton and its click handler apply it.
            return resourceId;
        }
    }

    /**
     * Requires the launching intent to carry KEY_THETA_STATUS and KEY_CURRENT_OPTIONS, and
     * requires the subclass layout to already hold every view looked up below. A missing extra
     * fails with a NullPointerException as soon as one of its getters is called, and a missing
     * view leaves its field null until it is used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toasts are static and are rebuilt with the application context whenever a shooting
        // screen is created, so every instance and every callback shows the most recently built
        // set.
        makeToast();

        // Every preference read and write in this class uses this same private file name,
        // including the direct getSharedPreferences lookups in onResume,
        // onRequestPermissionsResult, makeFilterOff and changePresetMode.
        pref = this.getSharedPreferences("RICOH_THETA",
                Context.MODE_PRIVATE);

        Intent intent = getIntent();
        connectStatus = (ThetaConnectStatus) intent.getParcelableExtra(
                "KEY_THETA_STATUS");
        // NOTE get root options
        currentOptions = intent.getParcelableExtra(
                "KEY_CURRENT_OPTIONS");
        // Function, exposure program and self-timer delay are derived once here from the intent
        // data. Later they are replaced by onActivityResult,
        // changeParameterViewFromExposureProgram, the function and capture-mode callbacks and
        // updateSelfTimerNumber.
        currentFunction = AppFunction.getFromValue(connectStatus.getFunction());
        currentExposureProgram = AppExposureProgram.getFromValue(currentOptions.getExposureProgram());
        currentExposureDelay = AppExposureDelay.getFromValue(currentOptions.getExposureDelay());
        // NOTE reset "KEY_CURRENT_OPTIONS" on Intent
        intent.removeExtra("KEY_CURRENT_OPTIONS");
        // Only the options extra is removed before the intent is passed to onNewIntent.
        // KEY_THETA_STATUS stays in place so that the first onResume can still read the capture
        // status from it.
        onNewIntent(intent);

        // The firmware object decides most branches in this class: which setting items and header
        // buttons exist, whether preview, aperture, functions and My Setting apply, and which
        // model-specific time-shift handling runs.
        firmVersion = connectStatus.getCameraFirmVersion();

        captureParameterView = (CaptureParameterView) findViewById(R.id.capture_parameter);
        captureProgressView = (CaptureProgressView) findViewById(R.id.capture_progress_view);
        captureMethodView = (CaptureMethodView) findViewById(R.id.capture_method_view);
        selfTimerProgressView = (CaptureProgressView) findViewById(
                R.id.self_timer_capture_progress_view);

        // The setting items are built once and reused. changeParameterViewFromExposureProgram
        // picks a subset of them for the parameter bar each time the exposure program or capture
        // mode changes, so items keep their identity across rebuilds.
        evSettingItem = new CaptureSettingItem(getApplicationContext(),
                R.string.capture_exposure_compensation_title
        );
        filterSettingItem = new CaptureSettingItem(getApplicationContext(),
                R.string.capture_filter_option_setting_title
        );
        shutterSpeedSettingItem = new CaptureSettingItem(getApplicationContext(),
                R.string.capture_shutter_speed_title
        );
        isoSettingItem = new CaptureSettingItem(getApplicationContext(),
                R.string.capture_iso_title
        );
        apertureSettingItem = new CaptureSettingItem(getApplicationContext(),
                R.string.capture_aperture_title
        );
        whiteBalanceSettingItem = new CaptureSettingItem(getApplicationContext(),
                R.string.capture_white_balance_title
        );
        colorTemperatureSettingItem = new CaptureSettingItem(getApplicationContext(),
                R.string.capture_white_balance_title
        );
        // presetSettingItem stays null on firmware without preset mode. The only code that adds it
        // to the parameter bar also requires canUsePresetMode, so it is never added while null.
        if (firmVersion.canUsePresetMode()) {
            presetSettingItem = new CaptureSettingItem(getApplicationContext(),
                    R.string.preset
            );
        }

        final ImageView captureSettingView = (ImageView) findViewById(R.id.capture_setting);
        ImageButton btnChangeExposureProgram = (ImageButton) findViewById(
                R.id.btn_change_exposure_program);
        ImageButton modeCamera = (ImageButton) findViewById(R.id.mode_camera);
        ImageButton modeVideo = (ImageButton) findViewById(R.id.mode_video);
        final ImageButton btnMoveToAlbum = (ImageButton) findViewById(R.id.btn_move_to_album);
        ImageButton modePreset = (ImageButton) findViewById(R.id.mode_preset);

        // The settings button asks the camera for its live connection status instead of using the
        // cached one. It then opens the still settings screen for image or preset capture mode and
        // the movie settings screen for any other mode, passing the current options.
        captureSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureParameterView.closeSelectorArea();
                new GetConnectStatusAsyncTask(
                        ShootingBaseActivity.this.getApplicationContext(),
                        ShootingBaseActivity.this.getFragmentManager(),
                        new GetConnectStatusAsyncTask.CallBack() {
                            @Override
                            public void onComplete(ThetaConnectStatus connectStatus) {
                                // The screen closes only when the camera is both not connected and
                                // not reporting power on; either condition alone keeps the screen
                                // open and lets the settings screen open.
                                if ((!connectStatus.isConnectedTheta()) && (connectStatus.getCameraPower() != StateTable.CameraPower.ON)) {
                                    failedToConnectToast.show();
                                    finish();
                                } else if (connectStatus.getCaptureMode().equals(OptionsTable.CaptureMode.IMAGE.getName()) || connectStatus.getCaptureMode().equals(OptionsTable.CaptureMode.PRESET.getName())) {
                                    ShootSettingActivity.startView(ShootingBaseActivity.this, currentOptions);
                                } else {
                                    MovieSettingActivity.startView(ShootingBaseActivity.this, currentOptions);
                                }
                            }
                        }
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // The dialog receives a snapshot of the exposure program and My Setting flags taken at the
        // moment of the tap; it does not see later changes, and it calls back into this activity
        // through the reference set in its onAttach.
        btnChangeExposureProgram.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        captureParameterView.closeSelectorArea();
                        ChangeExposureProgramDialog
                                .newInstance(currentExposureProgram, firmVersion, currentFunction.isMySettingMode(), isMySettingRegistered)
                                .showAllowingStateLoss(ShootingBaseActivity.this.getFragmentManager());
                    }
                }
        );

        // The mode buttons send only the capture mode to the camera; this handler changes no views
        // for the new mode, and the default callback only refreshes the exposure icon. The
        // callback field is read when the button is tapped, after onCreate has assigned it further
        // down.
        modeCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureParameterView.closeSelectorArea();
                new SetOptionsAsyncTask(
                        getApplicationContext(),
                        getFragmentManager(),
                        new Options().setCaptureMode("image"),
                        defaultSetOptionsCallBack
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // Same request as the camera button, sending the video capture mode value taken from
        // ThetaLibUtil.
        modeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                captureParameterView.closeSelectorArea();
                new SetOptionsAsyncTask(
                        getApplicationContext(),
                        getFragmentManager(),
                        new Options().setCaptureMode(ThetaLibUtil.CAPTURE_MODE_VIDEO),
                        defaultSetOptionsCallBack
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });


        // Preset button; its listener is attached in every case, but the button is hidden just
        // below on firmware without preset mode.
        modePreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                captureParameterView.closeSelectorArea();
                new SetOptionsAsyncTask(
                        getApplicationContext(),
                        getFragmentManager(),
                        new Options().setCaptureMode("_preset"),
                        defaultSetOptionsCallBack
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        // When preset mode exists, the header icons are set once here from the saved preset;
        // changePresetMode refreshes them after later switches.
        if (firmVersion.canUsePresetMode()) {
            modePreset.setVisibility(View.VISIBLE);
            changeHeaderIcon4PresetMode();
        } else {
            modePreset.setVisibility(View.GONE);
        }

        // The album button is disabled at once so repeated taps cannot start several state
        // requests. It is re-enabled only when a plugin is running, because the other success path
        // finishes this activity; on an error it stays disabled and only a log line is written.
        btnMoveToAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureParameterView.closeSelectorArea();
                // change Screen
                btnMoveToAlbum.setEnabled(false);
                new GetStateAsyncTask(getApplicationContext(), new GetStateAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(State state) {
                        if (!state.isPluginRunning()) {
                            CameraAlbumActivity.startView(ShootingBaseActivity.this);
                            finish();
                        } else {
                            ThetaBaseActivity.isRunningPluginToast.show();
                            btnMoveToAlbum.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(ThetaCommandResult result) {
                        Timber.d("failedToGetState");
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // initPreview must come after the view lookups above, since it attaches a layout listener
        // to captureParameterView and sizes the previews against it.
        initPreview();

        // Shared callback for most option writes in this class. Success refreshes the exposure
        // icon with the My Setting flag reported by the write; a busy camera only shows a toast,
        // and any other failure is treated as a lost connection and closes the screen.
        defaultSetOptionsCallBack = new SetOptionsAsyncTask.CallBackTask() {
            @Override
            public void onComplete(Options currentOptions, boolean isMySettingChangedFromSetOption) {
                setExposureIcon(isMySettingChangedFromSetOption);
            }

            @Override
            public void onError(ThetaCommandResult result) {
                if (result.equals(ThetaCommandResult.FAIL_DEVICE_BUSY)) {
                    ThetaBaseActivity.deviceBusyToast.show();
                } else {
                    failedToConnectToast.show();
                    finish();
                }
            }
        };
    }

    /**
     * Each resume rebuilds the event receiver and, unless a shooting-method switch is pending, a
     * new update task, because onPause stopped and dropped the previous one. It also replays any
     * deferred screen change and refreshes the My Setting flags.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The receiver from an earlier resume is destroyed before a new instance is requested with
        // this resume's callbacks.
        if (eventReceiver != null) {
            eventReceiver.destroy();
        }
        eventReceiver = ThetaEventReceiver.getInstance(
                getApplicationContext(),
                new ThetaEventReceiver.ThetaEventCallback() {
                    @Override
                    public void onWifiDisconnect() {
                        // Before closing on Wi-Fi loss in room time-shift mode on isSC2B firmware,
                        // the pending-postview flag is cleared, so onLatestFileUriChange in a
                        // later session will not open a postview because of it.
                        if (firmVersion.isSC2B()) {
                            if (firmVersion.isRoom(currentOptions) && currentOptions.getShootingMethod().equals(AppShootingMethod.TIME_SHIFT.getValue())) {
                                SharedPreferences sp = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
                                sp.edit().putBoolean("SHARED_PREFERENCE_KEY_APP_TIME_SHIFT_ENABLE_POSTVIEW", false).apply();
                            }
                        }
                        failedToConnectToast.show();
                        finish();
                    }

                    // BLE connect and Wi-Fi connect need no action here; BLE loss, Wi-Fi loss and
                    // a general disconnect all close the screen with the same toast.
                    @Override
                    public void onBleConnect() {

                    }

                    @Override
                    public void onBleDisconnect() {
                        failedToConnectToast.show();
                        finish();
                    }

                    @Override
                    public void onDisconnect() {
                        failedToConnectToast.show();
                        finish();
                    }

                    @Override
                    public void onWifiConnect(ThetaConnectStatus connectStatus) {

                    }
                });

        // Runs a screen change that changeView deferred while the app was in the background, then
        // clears the static listener so that the change fires only once.
        if(ThetaBaseActivity.onActivityStartListener != null) {
            ThetaBaseActivity.onActivityStartListener.onStartActivity();
            ThetaBaseActivity.onActivityStartListener = null;
        }

        // Get connection status.
        Intent intent = getIntent();

        //Set connectStatus when changing the application status.
        ThetaConnectStatus connectStatus = intent.getParcelableExtra(
                "KEY_THETA_STATUS"
        );
        // Only a resume that still finds KEY_THETA_STATUS reads the capture status from it, and
        // the extra is removed right away, so later resumes keep the status tracked by the
        // callbacks. This local shadows the field and is the value handed to CheckForUpdateTask
        // below, so it is null on those later resumes.
        if (null != connectStatus) {
            currentCaptureStatus = AppCaptureStatus.getFromValue(
                    connectStatus.getCaptureStatus());
            // Remove the acquired connection status.
            intent.removeExtra("KEY_THETA_STATUS");
            onNewIntent(intent);
        }

        // The callbacks below share the fields of this activity and forward the screen work to the
        // subclass through the abstract callback methods.
        CheckForUpdateTask.ThetaStateCallBack thetaStateCallBack = new CheckForUpdateTask.ThetaStateCallBack() {
            @Override
            public void onReceiveBatteryStatus(String status, float level) {
                ShootingBaseActivity.this.callbackBatteryState(status, level);
            }

            @Override
            public void onReceiveCapturedPictureNum(int capturedPictureCount) {
                // The captured-picture count is forwarded only when the firmware reports isOsc2;
                // on other models the count is ignored here.
                if (firmVersion.isOsc2()) {
                    ShootingBaseActivity.this.callbackCapturedPictureNum(capturedPictureCount);
                }
            }

            @Override
            public void onChangeRecordedTime(int currentRecordedTime) {
                ShootingBaseActivity.this.callbackRecordedTime(currentRecordedTime);
            }

            @Override
            public void onCurrentState(State state, Options options) {
                // Fallback for a missed idle event. While this screen counts as shooting, each
                // idle report increments the counter, and the third one (values 0 and 1 fail the
                // test, 2 passes) switches to the waiting screen. The counter is reset only when
                // the screen is not shooting, so non-idle reports in between do not restart the
                // count.
                if (currentCaptureStatus.isShooting()) {
                    AppCaptureStatus captureStatus = AppCaptureStatus.getFromValue(state.getCaptureStatus());
                    if (captureStatus == AppCaptureStatus.CAPTURE_STATUS_IDLE) {
                        if (capturingMonitorCounter++ >= CAPTURING_COUNT_MAX) {
                            changeToWaitingScreen(false);
                        }
                    }
                } else {
                    capturingMonitorCounter = 0;
                }
            }

            @Override
            public void onReceivePreviewData(byte[] data) {
                // Each frame goes only to the surface of the current preview mode; in OFF mode, or
                // for any other value, the frame is dropped. currentPreviewMode is assigned only
                // by initPreviewButton and its click handler.
                switch (currentPreviewMode) {
                    case PANORAMA:
                        equiPreviewSurfaceView.setFrameData(data);
                        break;
                    case FULL:
                        fullScreenPreviewRenderer.setFrameData(data);
                        break;
                    case OFF:
                    default:
                        break;
                }
            }

            @Override
            public void onReceiveFileUri(String fileUri) {

            }

            @Override
            public void onReceivePostviewProgress(int progress) {

            }

            @Override
            public void onReceiveCommunicationTime(long communicationTime) {

            }

            @Override
            public void onReceiveError(String state) {
                // An error report ends the session: the current Wi-Fi network is disabled, the
                // library's connection status is set to unconnected, and the screen closes with
                // the connection-failure toast.
                WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                int networkId = wifi.getConnectionInfo().getNetworkId();
                wifi.disableNetwork(networkId);
                ThetaController.setConnectStatus(ConnectOscApiStatus.UNCONNECTED);
                failedToConnectToast.show();
                finish();
            }

            @Override
            public void onLatestFileUriChange(String captureFileUrl) {
                // Notify the photo was shot

                if (ShootingBaseActivity.this instanceof ShootingActivity) {
                    // Only the single-shot screen, on isSC2B firmware in time-shift mode, opens
                    // the postview, and only once per armed flag, since the flag is cleared before
                    // the postview starts. The subclass callback below still runs for every file
                    // change.
                    if (firmVersion.isSC2B()) {
                        if (firmVersion.isTimeShift(currentOptions)) {
                           if(pref.getBoolean("SHARED_PREFERENCE_KEY_APP_TIME_SHIFT_ENABLE_POSTVIEW",false)) {
                                pref.edit().putBoolean("SHARED_PREFERENCE_KEY_APP_TIME_SHIFT_ENABLE_POSTVIEW", false).apply();
                                PostShootingPicUpActivity.startView(ShootingBaseActivity.this, captureFileUrl, true);
                            }
                        }
                    }
                }
                ShootingBaseActivity.this.callbackLastFileUrlChanged();
            }

            @Override
            public void onChangeFunction(String function) {

                // The function is written into currentOptions first, so every check below that
                // reads currentOptions already sees the new value.
                currentOptions.setFunction(function);
                // Animation photo is dropped when the function changes over Wi-Fi: the animation
                // shutter flag and saved still capture mode are reset to normal, but in room mode
                // the shooting method in currentOptions is left as it is. Over BLE only, nothing
                // is reset.
                if (AppShootingMethod.ANIMATION_PHOTO.getValue().equals(currentOptions.getShootingMethod())) {
                    if (!ThetaController.isConnectedOnlyBle()) {
                        pref.edit().putBoolean("SHARED_PREFERENCE_KEY_ANIMATION_SHUTTER", false).apply();
                        if(!firmVersion.isRoom(currentOptions)) {
                            currentOptions.setShootingMethod(AppShootingMethod.NORMAL.getValue());
                        }
                        pref.edit().putInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE", AppShootingMethod.NORMAL.getStillCaptureMode()).apply();
                        captureMethodView.hideCaptureMethodTitle();
                    }
                }
                // An exact match on the model name selects the SC2 variant, which reloads saved
                // options per capture mode; every other model uses setOptionsByFunction.
                if ("RICOH THETA SC2".equals(firmVersion.getModelName())) {
                    setOptionsByFunctionForSC2(AppFunction.getFromValue(function));
                } else {
                    setOptionsByFunction(AppFunction.getFromValue(function));
                }
            }

            @Override
            public void onChangeCaptureState(CameraState cameraState) {
                // Unknown status values, for which getFromValue gives null, and repeats of the
                // current status are ignored, so each screen change happens at most once per
                // reported transition.
                AppCaptureStatus newCaptureStatus = AppCaptureStatus.getFromValue(
                        cameraState.getState().getCaptureStatus());
                if ((null != newCaptureStatus) && (currentCaptureStatus != newCaptureStatus)) {

                    switch (newCaptureStatus) {
                        case CAPTURE_STATUS_IDLE:
                            // The status is updated before the early break, so on isSC2B firmware
                            // in time-shift mode with a pending postview the screen counts as idle
                            // internally while the waiting screen is not shown.
                            currentCaptureStatus = newCaptureStatus;

                            if (firmVersion.isSC2B()) {
                                if (firmVersion.isTimeShift(currentOptions)) {
                                    if (pref.getBoolean("SHARED_PREFERENCE_KEY_APP_TIME_SHIFT_ENABLE_POSTVIEW", false)) {
                                        break;
                                    }
                                }
                            }
                            // change screen
                            ShootingBaseActivity.this.changeToWaitingScreen(true);
                            break;
                        // All shooting-type statuses share one path. currentCaptureStatus is not
                        // assigned in this branch; only the subclass screen change runs.
                        case CAPTURE_STATUS_SHOOTING:
                        case CAPTURE_STATUS_INTERVAL:
                        case CAPTURE_STATUS_COMPOSITE:
                        case CAPTURE_STATUS_BRACKET_SHOOTING:
                        case CAPTURE_STATUS_SELF_TIMER_COUNTDOWN:
                        case CAPTURE_STATUS_VIDEO_SHOOTING:
                        case CAPTURE_STATUS_TIMESHIFT_SHOOTING:
                            // change screen
                            ShootingBaseActivity.this.changeToShootingScreen(newCaptureStatus, false);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onChangeCaptureMode(CameraState cameraState) {
                // A progress dialog is shown unless one is already open; it is dismissed at the
                // end of changeParameterViewFromExposureProgram or in onStop.
                if (simpleProgressDialog == null) {
                    simpleProgressDialog = new SimpleProgressDialog();
                    simpleProgressDialog.showAllowingStateLoss(
                            getFragmentManager()
                    );
                }

                // The new mode is saved to preferences and mirrored into currentOptions, both in
                // the firmware-specific form returned by getValue(firmVersion).
                AppCaptureMode mode = AppCaptureMode.getFromValue(cameraState.getOptions().getCaptureMode());

                Options options = new Options();
                options.setCaptureMode(mode.getValue(firmVersion));
                PrefSettingOptionsUtil.updateOptions(getApplicationContext(),
                        options, firmVersion);

                currentOptions.setCaptureMode(mode.getValue(firmVersion));
                // Animation photo is kept only in video mode; any other mode resets it and the
                // saved still capture mode to normal shooting, except over BLE only, where the
                // options are left as they are.
                if ((!currentOptions.getCaptureMode().equals(AppCaptureMode.VIDEO.getValue(firmVersion)))) {
                    // Disable animation photo when the capture mode is not video
                    if (AppShootingMethod.ANIMATION_PHOTO.getValue().equals(currentOptions.getShootingMethod())) {
                        if (!ThetaController.isConnectedOnlyBle()) {
                            pref.edit().putBoolean("SHARED_PREFERENCE_KEY_ANIMATION_SHUTTER", false).apply();
                            pref.edit().putInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE", AppShootingMethod.NORMAL.getStillCaptureMode()).apply();
                            currentOptions.setShootingMethod(AppShootingMethod.NORMAL.getValue());
                        }
                    }
                }

                // With function support the camera is first asked whether My Setting is active
                // before choosing where to load options from; without function support the saved
                // preferences are always used.
                if (firmVersion.canUseFunction()) {
                    changeViewByCaptureModeChangedWithFunction(
                            cameraState.getState(),
                            AppCaptureMode.getFromValue(cameraState.getOptions().getCaptureMode()));
                } else {
                    changeViewByCaptureModeChangedFromPref(
                            cameraState.getState(),
                            AppCaptureMode.getFromValue(cameraState.getOptions().getCaptureMode()));
                }

                // An interval screen in room mode on isSC2B firmware re-reads time shift from the
                // camera. With time shift on, a positive delay is sent as a TimeShift built from
                // that delay and the method becomes TIME_SHIFT, otherwise a TimeShift of 0 is sent
                // and the method becomes NORMAL; with time shift off the delay alone picks
                // SELF_TIMER or NORMAL. Then the handler switches screens. Other interval screens
                // only refresh their interval.
                if (ShootingBaseActivity.this instanceof IntervalActivity) {
                    if (firmVersion.isSC2B() && firmVersion.isRoom(currentOptions)) {
                        final IntervalActivity activity = (IntervalActivity) ShootingBaseActivity.this;
                        new GetOptionsAsyncTask(
                                ShootingBaseActivity.this.getApplicationContext(),
                                new OptionNames().timeShift().function().captureMode(),
                                new GetOptionsAsyncTask.CallBackTask() {
                                    @Override
                                    public void onComplete(Options options) {
                                        if (firmVersion.isTimeShift(options)) {
                                            if (currentOptions.getExposureDelay() > 0) {
                                                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(),
                                                        currentOptions,
                                                        new Options().setTimeShift(new TimeShift(currentOptions.getExposureDelay())),
                                                        firmVersion,
                                                        defaultSetOptionsCallBack);
                                                currentOptions.setShootingMethod(AppShootingMethod.TIME_SHIFT.getValue());
                                            } else {
                                                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(),
                                                        currentOptions,
                                                        new Options().setTimeShift(new TimeShift(0)),
                                                        firmVersion,
                                                        defaultSetOptionsCallBack);
                                                currentOptions.setShootingMethod(AppShootingMethod.NORMAL.getValue());
                                            }
                                        } else {
                                            currentOptions.setShootingMethod(currentOptions.getExposureDelay() > 0 ? AppShootingMethod.SELF_TIMER.getValue() : AppShootingMethod.NORMAL.getValue());
                                        }
                                        ShootingActivityHandler.changeShootingActivity(activity, currentOptions, firmVersion);

                                    }

                                    @Override
                                    public void onError(ThetaCommandResult result) {
                                        Timber.w("GetOptionsAsyncTask:onError:%s", result);
                                        ThetaBaseActivity.failMessageToast.show();
                                    }
                                }
                        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        ((IntervalActivity) ShootingBaseActivity.this).updateInterval();
                    }
                }
            }

            @Override
            public void onBleSelfTimerStateChange(ExecuteTable.CountdownStatus countdownStatus) {
                switch (countdownStatus) {
                    case COUNTDOWN:
                        if (currentOptions.getShootingMethod() == null) {
                            currentOptions.setShootingMethod(AppShootingMethod.SELF_TIMER.getValue());
                        }
                        if (currentOptions.getShootingMethod().equals(AppShootingMethod.TIME_SHIFT.getValue()) && firmVersion.isRoom(currentOptions)) {

                        } else {
                            changeToShootingScreen(AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_COUNTDOWN, false);
                        }
                        break;
                    case DONE:
                        if (currentOptions.getShootingMethod().equals(AppShootingMethod.TIME_SHIFT.getValue()) && firmVersion.isRoom(currentOptions)) {

                        } else {
                            changeToShootingScreen(AppCaptureStatus.CAPTURE_STATUS_SHOOTING, false);
                        }
                        break;
                    case CANCELED_SHOOTING:
                        // A cancelled countdown returns to the waiting screen in every mode.
                        changeToWaitingScreen(false);
                        break;
                    default:
                        break;
                }
            }

        };

        // No update task is started while isChangeShootingMethod is set, because onActivityResult
        // has already asked for another shooting screen. Firmware with functions also passes the
        // function option name to the task.
        if (!isChangeShootingMethod) {
            if (firmVersion.canUseFunction()) {
                checkForUpdateTask = new CheckForUpdateTask(
                        this.getApplicationContext(),
                        connectStatus,
                        new OptionNames().function(),
                        thetaStateCallBack);
            } else {
                checkForUpdateTask = new CheckForUpdateTask(
                        this.getApplicationContext(),
                        connectStatus,
                        thetaStateCallBack);
            }
            checkForUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Location is on unless the preference was turned off. Without the fine-location
        // permission a request is made instead, and onRequestPermissionsResult then starts the
        // service or turns the preference off.
        if (pref.getBoolean("SHARED_PREFERENCE_KEY_GPS", true)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                // The permission can be withdrawn between the check and the start, so a
                // SecurityException is logged instead of ending the resume with a crash.
                try {
                    LocationService.startService(this);
                } catch (SecurityException se) {
                    Timber.e(se, "Permission is not granted.");
                }
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        ThetaBaseActivity.PERMISSION_REQUEST_FINE_LOCATION);
            }
        }

        // My Setting status decides the exposure icon and whether the program dialog lists My
        // Setting. Every failure path, including firmware without the feature and a capture mode
        // with no My Setting counterpart, sets both flags to false and redraws the icon.
        try {
            if (firmVersion.canChangeExposureMySetting()) {
                AppMySettingMode appMySettingMode =
                        AppMySettingMode.getFormCaptureMode(AppCaptureMode.getFromValue(currentOptions.getCaptureMode()));
                new GetMySettingStatusTask(
                        getApplicationContext(),
                        getFragmentManager(),
                        appMySettingMode,
                        new GetMySettingStatusTask.CallBack() {
                            @Override
                            public void onComplete(boolean isRegister, boolean isChanged) {
                                isMySettingRegistered = isRegister;
                                isMySettingChanged = isChanged;
                                setExposureIcon();
                            }

                            @Override
                            public void onError(ThetaCommandResult result) {
                                isMySettingRegistered = false;
                                isMySettingChanged = false;
                                setExposureIcon();
                            }
                        }
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                isMySettingRegistered = false;
                isMySettingChanged = false;
                setExposureIcon();
            }
        } catch (AppMySettingMode.InvalidCaptureModeException e) {
            isMySettingRegistered = false;
            isMySettingChanged = false;
            setExposureIcon();
        }
    }

    /**
     * The update task is stopped and dropped, so switchPreview shows no preview until onResume
     * creates a new task; location updates and both preview surfaces stop as well.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (null != checkForUpdateTask) {
            checkForUpdateTask.stopPreview();
            checkForUpdateTask.stop();
        }
        checkForUpdateTask = null;

        LocationService.stopService(this);
        stopPreview();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any open progress dialog is dismissed without state loss checks, since state may already
        // be saved by now, and the field is cleared so the next request opens a fresh dialog.
        if (simpleProgressDialog != null) {
            simpleProgressDialog.dismissAllowingStateLoss();
            simpleProgressDialog = null;
        }
    }

    @Override
    public void finish() {
        // Teardown runs inside finish as well, so each failure path that calls finish also
        // releases the receivers, stops the preview and cancels a running self-timer.
        // cancel(false) lets a running task body end on its own instead of interrupting its
        // thread.
        if (eventReceiver != null) {
            eventReceiver.destroy();
        }

        if (changeScreenReceiver != null) {
            changeScreenReceiver.destroy();
        }

        if (checkForUpdateTask != null) {
            checkForUpdateTask.stopPreview();
            checkForUpdateTask.cancel(false);
        }

        if (startSelfTimerTask != null) {
            startSelfTimerTask.cancelSelfTimer();
            startSelfTimerTask = null;
        }

        super.finish();
    }

    /**
     * Make a toast object for display.
     */
    private void makeToast() {
        // The four exposure-mode toasts are centred on screen; the connection-failure toast keeps
        // the default position and uses the long duration.
        failedToConnectToast =
                Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.text_failed_to_connect),
                        Toast.LENGTH_LONG
                );
        toastAutoMode = Toast.makeText(getApplicationContext(),
                R.string.shooting_mode_auto,
                Toast.LENGTH_SHORT
        );
        toastAutoMode.setGravity(Gravity.CENTER, 0, 0);
        toastShutterMode = Toast.makeText(getApplicationContext(),
                R.string.shooting_mode_shutter,
                Toast.LENGTH_SHORT
        );
        toastShutterMode.setGravity(Gravity.CENTER, 0, 0);
        toastIsoMode = Toast.makeText(getApplicationContext(),
                R.string.shooting_mode_ISO,
                Toast.LENGTH_SHORT
        );
        toastIsoMode.setGravity(Gravity.CENTER, 0, 0);
        toastManualMode = Toast.makeText(getApplicationContext(),
                R.string.shooting_mode_full_manual,
                Toast.LENGTH_SHORT
        );
        toastManualMode.setGravity(Gravity.CENTER, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Touches that arrive before the views are set up are ignored. Otherwise every touch
        // closes the parameter selector and goes to both the drag and the pinch detector, whose
        // listeners share the SightPosition used by the full-screen renderer; false is returned so
        // the event is never marked consumed.
        if (captureParameterView == null) {
            return false;
        } else {
            captureParameterView.closeSelectorArea();
        }

        simpleGesDetector.onTouchEvent(e);
        scaleGesDetector.onTouchEvent(e);

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returning from the still or movie settings screen replaces currentOptions with the
        // edited set from the result intent, which must therefore be non-null. Function and delay
        // are re-derived and the delay shown; the exposure program is not updated here.
        if (requestCode == ThetaBaseActivity.REQUEST_CODE_OPEN_SHOOT_SETTING || requestCode == ThetaBaseActivity.REQUEST_CODE_OPEN_MOVIE_SETTING) {
            currentOptions = data.getParcelableExtra("KEY_CURRENT_OPTIONS");
            currentFunction = AppFunction.getFromValue(currentOptions.getFunction());
            currentExposureDelay = AppExposureDelay.getFromValue(currentOptions.getExposureDelay());
            captureMethodView.setSelfTimerNumber(currentExposureDelay.getExposureDelay());
            AppShootingMethod appShootingMethod = AppShootingMethod.getFromValue(currentOptions.getShootingMethod());

            // Single-shot screens host normal, self-timer, time-shift and animation photo;
            // interval screens host interval and, with interval zenith support, moving and fixed
            // interval; composite screens host composite; any other non-movie screen hosts
            // bracket. For any other method the flag is set, which keeps onResume from starting an
            // update task, and changeView moves to the fitting screen.
            if (this instanceof ShootingActivity) {
                if (appShootingMethod == AppShootingMethod.NORMAL ||
                        appShootingMethod == AppShootingMethod.SELF_TIMER ||
                        appShootingMethod == AppShootingMethod.TIME_SHIFT ||
                        appShootingMethod == AppShootingMethod.ANIMATION_PHOTO) {

                } else {

                    isChangeShootingMethod = true;
                    changeView(this, currentOptions, firmVersion);
                }
            } else if (this instanceof IntervalActivity) {
                if (appShootingMethod == AppShootingMethod.INTERVAL) {
                } else if (firmVersion.canUseIntervalZenith() && (appShootingMethod.equals(AppShootingMethod.MOVE_INTERVAL) || appShootingMethod.equals(AppShootingMethod.FIXED_INTERVAL))) {
                } else {
                    isChangeShootingMethod = true;
                    changeView(this, currentOptions, firmVersion);
                }
            } else if (this instanceof CompositeActivity) {
                if (appShootingMethod == AppShootingMethod.COMPOSITE) {
                } else {
                    isChangeShootingMethod = true;
                    changeView(this, currentOptions, firmVersion);
                }
            } else if (!(this instanceof MovieActivity)) {
                if (appShootingMethod == AppShootingMethod.BRACKET) {
                } else {
                    isChangeShootingMethod = true;
                    changeView(this, currentOptions, firmVersion);
                }
            }
        }

        // Returning from the postview with the idle result resets the status, so the next volume
        // key press is handled as a start of capture.
        if (requestCode == ThetaBaseActivity.REQUEST_CODE_POSTVIEW && resultCode == ShootIntentDefine.RESULT_CHANGE_STATE_IDLE) {
            currentCaptureStatus = AppCaptureStatus.CAPTURE_STATUS_IDLE;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        // Only the location request is handled. A grant starts the service; a denial turns the GPS
        // preference off, written synchronously with commit, and sets the camera's GPS info option
        // to the disabled value.
        switch (requestCode) {
            case ThetaBaseActivity.PERMISSION_REQUEST_FINE_LOCATION: {
                // Only the first permission and result are checked, matching the single permission
                // requested in onResume; empty arrays, as delivered for a cancelled request,
                // change nothing.
                if (permissions.length > 0 && grantResults.length > 0
                        && android.Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        LocationService.startService(this);
                    } else {
                        SharedPreferences sp = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("SHARED_PREFERENCE_KEY_GPS", false);
                        editor.commit();
                        SettingOptionsUtil.setAndSyncOptions(
                                getApplicationContext(),
                                currentOptions,
                                new Options().setGpsInfo(GpsInfo.DISABLED_GPS),
                                firmVersion,
                                defaultSetOptionsCallBack
                        );
                    }
                }
            }
            break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys act as a shutter: idle starts a capture, any shooting status stops it, and
        // other statuses do nothing. The key is consumed in every case, so the volume never
        // changes on this screen.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            //start to shooting. if shooting is process, stop to shoot.
            if (currentCaptureStatus == AppCaptureStatus.CAPTURE_STATUS_IDLE) {
                startCapture();
            } else if (currentCaptureStatus.isShooting()) {
                stopCapture(findViewById(R.id.btn_shutter));
            }
            FirebaseTracking.track(getApplicationContext(), "volume_shutter", null);
            return true;
        }
        // Back destroys the event receiver before the default handling, so no connection callback
        // acts on a screen that is being left.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (eventReceiver != null) {
                eventReceiver.destroy();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onChangeMySetting() {
        // Switches the camera to My Setting, then reloads options for that function. Only a
        // disconnect closes the screen; other failures leave the previous function in place with
        // no message.
        new SetOptionsAsyncTask(
                getApplicationContext(),
                getFragmentManager(),
                new Options().setFunction(AppFunction.MY_SETTING.getValue()),
                new SetOptionsAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(Options options, boolean isMySettingChanged) {
                        setOptionsByFunction(AppFunction.MY_SETTING);
                    }

                    @Override
                    public void onError(ThetaCommandResult result) {
                        if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                            failedToConnectToast.show();
                            finish();
                        }
                    }
                }
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void changeParameterViewFromExposureProgram(
            Options options
    ) {
        // The subclass container is set up first. Aperture priority falls back to auto on firmware
        // without aperture control, and the stored program is updated before the list is built.
        initSettingContainer(options);

        List<CaptureSettingItem> settingList = new ArrayList<>();

        currentExposureProgram = AppExposureProgram.getFromValue(options.getExposureProgram());
        if (currentExposureProgram == AppExposureProgram.PRIORITY_APERTURE) {
            if (!firmVersion.canUseAperture()) {
                currentExposureProgram = AppExposureProgram.AUTO;
            }
        }
        AppWhiteBalance appWhiteBalance = AppWhiteBalance.getFromValue(options.getWhiteBalance());
        if (captureParameterView != null) {
            captureParameterView.closeSelectorArea();
        }

        // Preset capture mode overrides the program: the bar shows compensation plus white
        // balance, or colour temperature when that balance is chosen, on firmware with still time
        // shift, and compensation plus the preset item otherwise.
        if (firmVersion.canUsePresetMode()
                && options.getCaptureMode().equals(AppCaptureMode.PRESET.getValue(firmVersion))) {
            settingList.add(evSettingItem);
            if (firmVersion.canDoStillTimeShift()) {
                if (appWhiteBalance == AppWhiteBalance.COLOR_TEMPERATURE) {
                    settingList.add(colorTemperatureSettingItem);
                } else {
                    settingList.add(whiteBalanceSettingItem);
                }
            } else {
                settingList.add(presetSettingItem);
            }
            captureParameterView.setCaptureItems(settingList);
        } else {
            // Each priority program shows its own control first, then white balance or colour
            // temperature, then compensation. Auto leads with compensation and adds the filter
            // only when currentOptions, not the passed options, is in image mode. Full manual
            // shows aperture only where supported and has no compensation item. An unlisted
            // program leaves the previous items in the bar.
            switch (currentExposureProgram) {
                case PRIORITY_APERTURE:
                    settingList.add(apertureSettingItem);
                    if (appWhiteBalance == AppWhiteBalance.COLOR_TEMPERATURE) {
                        settingList.add(colorTemperatureSettingItem);
                    } else {
                        settingList.add(whiteBalanceSettingItem);
                    }
                    settingList.add(evSettingItem);
                    captureParameterView.setCaptureItems(settingList);
                    break;
                case PRIORITY_ISO:
                    settingList.add(isoSettingItem);
                    if (appWhiteBalance == AppWhiteBalance.COLOR_TEMPERATURE) {
                        settingList.add(colorTemperatureSettingItem);
                    } else {
                        settingList.add(whiteBalanceSettingItem);
                    }
                    settingList.add(evSettingItem);
                    captureParameterView.setCaptureItems(settingList);
                    break;
                case PRIORITY_SHUTTER:
                    settingList.add(shutterSpeedSettingItem);
                    if (appWhiteBalance == AppWhiteBalance.COLOR_TEMPERATURE) {
                        settingList.add(colorTemperatureSettingItem);
                    } else {
                        settingList.add(whiteBalanceSettingItem);
                    }
                    settingList.add(evSettingItem);
                    captureParameterView.setCaptureItems(settingList);
                    break;
                case AUTO:
                    settingList.add(evSettingItem);

                    if (appWhiteBalance == AppWhiteBalance.COLOR_TEMPERATURE) {
                        settingList.add(colorTemperatureSettingItem);
                    } else {
                        settingList.add(whiteBalanceSettingItem);
                    }
                    if (currentOptions.getCaptureMode().equals(AppCaptureMode.IMAGE.getValue(firmVersion))) {
                        settingList.add(filterSettingItem);
                    }
                    captureParameterView.setCaptureItems(settingList);
                    break;
                case FULL_MANUAL:
                    if (firmVersion.canUseAperture()) {
                        settingList.add(apertureSettingItem);
                    }
                    settingList.add(shutterSpeedSettingItem);
                    settingList.add(isoSettingItem);
                    if (appWhiteBalance == AppWhiteBalance.COLOR_TEMPERATURE) {
                        settingList.add(colorTemperatureSettingItem);
                    } else {
                        settingList.add(whiteBalanceSettingItem);
                    }
                    captureParameterView.setCaptureItems(settingList);
                    break;
                default:
                    // no action
                    break;
            }
        }
        // The icon refresh and dialog dismissal run on every path; this is where the progress
        // dialog opened by onChangeCaptureMode or setOptionsByFunction is dismissed.
        setExposureIcon();
        //close as no need to show
        if (simpleProgressDialog != null) {
            simpleProgressDialog.dismissAllowingStateLoss();
            simpleProgressDialog = null;
        }
    }

    protected void setExposureIcon() {
        // Skipped in preset capture mode. The icon is derived from the program, the function and
        // whether My Setting was changed.
        if (!AppCaptureMode.getFromValue(currentOptions.getCaptureMode()).isPreset()) {
            ImageButton btnChangeExposureProgram = (ImageButton) findViewById(
                    R.id.btn_change_exposure_program);
            int icon = currentExposureProgram.getResourceId(currentFunction, isMySettingChanged);
            btnChangeExposureProgram.setImageResource(icon);
        }
    }

    protected void setExposureIcon(boolean isMySettingChanged_) {
        // Same as setExposureIcon(), but first stores the My Setting flag reported by an option
        // write; in preset mode the flag is not stored.
        if (!AppCaptureMode.getFromValue(currentOptions.getCaptureMode()).isPreset()) {
            isMySettingChanged = isMySettingChanged_;
            ImageButton btnChangeExposureProgram = (ImageButton) findViewById(
                    R.id.btn_change_exposure_program);
            int icon = currentExposureProgram.getResourceId(currentFunction, isMySettingChanged);
            btnChangeExposureProgram.setImageResource(icon);
        }
    }

    protected void setIconEnabled(boolean setEnabled) {

        // Enables or disables all header controls and the parameter bar together. The album button
        // stays disabled over a BLE-only connection whatever is passed.
        ImageButton modeCamera = (ImageButton) findViewById(R.id.mode_camera);
        modeCamera.setEnabled(setEnabled);

        ImageButton modeVideo = (ImageButton) findViewById(R.id.mode_video);
        modeVideo.setEnabled(setEnabled);

        ImageButton modePreset = (ImageButton) findViewById(R.id.mode_preset);
        modePreset.setEnabled(setEnabled);

        ImageView captureSetting = (ImageView) findViewById(R.id.capture_setting);
        captureSetting.setEnabled(setEnabled);

        ImageButton pre_btn = (ImageButton) findViewById(R.id.preview_switch);
        pre_btn.setEnabled(setEnabled);
        ImageButton btnMoveToAlbum = (ImageButton) findViewById(R.id.btn_move_to_album);
        if (ThetaController.isConnectedOnlyBle()) {
            btnMoveToAlbum.setEnabled(false);
        } else {
            btnMoveToAlbum.setEnabled(setEnabled);
        }
        ImageButton btnChangeExposureProgram = (ImageButton) findViewById(
                R.id.btn_change_exposure_program);
        btnChangeExposureProgram.setEnabled(setEnabled);

        captureParameterView.setEnabled(setEnabled);
    }

    protected void setShutterButton(int iconId, boolean setEnabled, View.OnClickListener listener) {

        // Icon, listener and enabled state are replaced in one call, so a caller switching between
        // start and stop handlers replaces all three at once.
        ImageButton shutterBtn = (ImageButton) findViewById(R.id.btn_shutter);
        shutterBtn.setImageResource(iconId);
        shutterBtn.setOnClickListener(listener);
        shutterBtn.setEnabled(setEnabled);
    }

    /**
     * Reload the options from the camera when My Setting is active, otherwise from preferences.
     *
     * @param state       state
     * @param captureMode new capture mode
     */
    private void changeViewByCaptureModeChangedWithFunction(final State state, final AppCaptureMode captureMode) {
        // First reads only the function. With My Setting active the full still or movie option
        // list is read and passed to changeView, and a tracking event is recorded; otherwise the
        // saved preferences for the new mode are used. On either read only a disconnect closes the
        // screen.
        new GetOptionsAsyncTask(
                getApplicationContext(),
                new OptionNames().function(),
                new GetOptionsAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(Options options) {
                        if (AppFunction.getFromValue(options.getFunction()).isMySettingMode()) {
                            OptionNames optionNames = captureMode.isImage()
                                    ? new OptionNames().allStillOptions(firmVersion.canUseFunction())
                                    : new OptionNames().allMovieOptions(firmVersion.canUseFunction());
                            new GetOptionsAsyncTask(
                                    getApplicationContext(),
                                    optionNames,
                                    new GetOptionsAsyncTask.CallBackTask() {
                                        @Override
                                        public void onComplete(Options options) {
                                            changeView(ShootingBaseActivity.this, options, firmVersion);
                                            FirebaseTracking.track(getApplicationContext(), "mysetting_loaded", null);
                                        }

                                        @Override
                                        public void onError(ThetaCommandResult result) {
                                            if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                                                failedToConnectToast.show();
                                                finish();
                                            }
                                        }
                                    }
                            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            changeViewByCaptureModeChangedFromPref(state, captureMode);
                        }
                    }

                    @Override
                    public void onError(ThetaCommandResult result) {
                        if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                            failedToConnectToast.show();
                            finish();
                        }
                    }
                }
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Change the screen with the options saved in preferences for the capture mode.
     *
     * @param state state
     * @param mode  new capture mode
     */
    private void changeViewByCaptureModeChangedFromPref(State state, AppCaptureMode mode) {
        // isSC2B firmware copies the saved colour temperature into currentOptions, then keeps time
        // shift, function and capture mode from currentOptions when all three are known, or reads
        // them from the camera first. Other firmware changes screens with the saved options as
        // loaded.
        final Options options = PrefSettingOptionsUtil.loadOptions(this, firmVersion, mode);
        if (firmVersion.isSC2B()) {
            currentOptions.setColorTemperature(options.getColorTemperature());
            if (currentOptions.getTimeShift() != null && currentOptions.getFunction() != null
                    && currentOptions.getCaptureMode() != null) {
                options.setTimeShift(currentOptions.getTimeShift())
                        .setFunction(currentOptions.getFunction())
                        .setCaptureMode(currentOptions.getCaptureMode());
                changeView(this, options, firmVersion);
            } else {
                new GetOptionsAsyncTask(
                        getApplicationContext(),
                        new OptionNames().timeShift().function().captureMode(),
                        new GetOptionsAsyncTask.CallBackTask() {
                            @Override
                            public void onComplete(Options cameraOptions) {
                                options.setTimeShift(cameraOptions.getTimeShift())
                                        .setFunction(cameraOptions.getFunction())
                                        .setCaptureMode(cameraOptions.getCaptureMode());
                                changeView(ShootingBaseActivity.this, options, firmVersion);
                            }

                            @Override
                            public void onError(ThetaCommandResult result) {
                                Timber.w("GetOptionsAsyncTask:onError:%s", result);
                                // A failed read shows a message and changes no screen.
                                ThetaBaseActivity.failMessageToast.show();
                            }
                        }
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            changeView(this, options, firmVersion);
        }
    }


    /**
     * ChangeExposureProgramDialog
     */
    public static class ChangeExposureProgramDialog extends ThetaDialogFragment {

        /**
         * CURRENT_EXPOSURE_PROGRAM
         */
        private static final String CURRENT_EXPOSURE_PROGRAM = "CURRENT_EXPOSURE_PROGRAM";

        /**
         * IS_MYSETTING
         */
        private static final String IS_MYSETTING = "IS_MYSETTING";

        /**
         * MYSETTING_REGISTER
         */
        private static final String MYSETTING_REGISTER = "MYSETTING_REGISTER";

        /**
         * FIRM_VERSION
         */
        private static final String FIRM_VERSION = "FIRM_VERSION";

        /**
         * activity
         */
        private ShootingBaseActivity activity;

        /**
         * newInstance
         *
         * @param currentExposureProgram current exposure program
         * @param firmVersion            firm version
         * @param isMySetting            whether My Setting is active
         * @param isMySettingRegister    whether My Setting is registered
         * @return ChangeExposureProgramDialog
         */
        public static ChangeExposureProgramDialog newInstance(
                AppExposureProgram currentExposureProgram, CameraFirmVersion firmVersion,
                boolean isMySetting, boolean isMySettingRegister) {
            // Arguments go into the bundle so they survive fragment re-creation; the booleans are
            // boxed to Boolean, which is Serializable, and unboxed when read back.
            ChangeExposureProgramDialog dialog = new ChangeExposureProgramDialog();
            Bundle args = new Bundle();
            args.putSerializable(CURRENT_EXPOSURE_PROGRAM, currentExposureProgram);
            args.putSerializable(FIRM_VERSION, firmVersion);
            args.putSerializable(IS_MYSETTING, isMySetting);
            args.putSerializable(MYSETTING_REGISTER, isMySettingRegister);
            dialog.setArguments(args);
            return dialog;
        }

        /**
         * Constructer
         */
        public ChangeExposureProgramDialog() {
            super();
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // The host must be a ShootingBaseActivity or this cast throws; the click handler uses
            // the reference to reach the activity's option methods.
            this.activity = (ShootingBaseActivity) activity;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {

            // The program list is derived from the model name, and clicked positions index into
            // it.
            CameraFirmVersion firmVersion = (CameraFirmVersion) getArguments().getSerializable(FIRM_VERSION);
            final List<AppExposureProgram> exposureProgramList
                    = AppExposureProgram.getEnabledList(firmVersion.getModelName());

            AppExposureProgram exposureProgram =
                    (AppExposureProgram) getArguments().getSerializable(CURRENT_EXPOSURE_PROGRAM);
            boolean isMySetting = (boolean) getArguments().getSerializable(IS_MYSETTING);
            boolean isMySettingRegister = (boolean) getArguments().getSerializable(MYSETTING_REGISTER);
            String[] nameList;
            if (isMySettingRegister) {
                nameList = AppExposureProgram.getNameStringList(getActivity().getApplicationContext(), firmVersion.getModelName());
            } else {
                nameList = AppExposureProgram.getNameStringListWithoutMySetting(getActivity().getApplicationContext(), firmVersion.getModelName());
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(
                            getActivity(),
                            R.style.ThetaDialog
                    )
            );
            // The checked row is My Setting while that function is active, otherwise the current
            // program; indexOf gives -1 for a program missing from the list, which leaves no row
            // checked.
            builder.setSingleChoiceItems(
                    nameList,
                    isMySetting ? exposureProgramList.indexOf(AppExposureProgram.MY_SETTING) : exposureProgramList.indexOf(exposureProgram),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Picking My Setting switches the function. Picking another program
                            // while My Setting is active first sets the camera function back to
                            // normal, then loads that program's saved options, and a failure
                            // closes the activity. Without My Setting the subclass handles the new
                            // program. The dialog closes after every pick.
                            switch (exposureProgramList.get(which)) {
                                case MY_SETTING:
                                    activity.onChangeMySetting();
                                    break;
                                default:
                                    if (isMySetting) {
                                        new SetOptionsAsyncTask(
                                                activity.getApplicationContext(),
                                                getFragmentManager(),
                                                new Options().setFunction(AppFunction.NORMAL.getValue()),
                                                new SetOptionsAsyncTask.CallBackTask() {
                                                    @Override
                                                    public void onComplete(Options options, boolean isMySetting) {
                                                        activity.setOptionsByFunction(AppFunction.NORMAL, exposureProgramList.get(which));
                                                    }

                                                    @Override
                                                    public void onError(ThetaCommandResult result) {
                                                        failedToConnectToast.show();
                                                        activity.finish();
                                                    }
                                                }
                                        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        activity.onChangeExposureProgram(exposureProgramList.get(which));
                                    }
                                    break;
                            }
                            dismissAllowingStateLoss();
                        }
                    }
            );
            return builder.create();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }

    /**
     * Change the screen to a screen equal to the mode.
     *
     * @param activity       activity
     * @param options        options
     * @param firmwareVersion Firm unit
     */
    public void changeView(Activity activity, Options options, CameraFirmVersion firmwareVersion) {
        // In the foreground the handler switches screens at once; otherwise the request is kept in
        // the static listener and run by the next onResume. Each deferred call replaces the last,
        // so only the latest pending change survives.
        if(ThetaBaseActivity.isApplicationForeground(activity)) {
            ShootingActivityHandler.changeShootingActivity(activity, options, firmwareVersion);
        } else {
            final Activity activityTmp = activity;
            final Options optionsTmp = options;
            final CameraFirmVersion firmVersionTmp = firmwareVersion;
            ThetaBaseActivity.onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    ShootingActivityHandler.changeShootingActivity(activityTmp, optionsTmp, firmVersionTmp);
                }
            };
        }
    }

    /**
     * Change the screen to a screen equal to the mode.
     *
     * @param activity        activity
     * @param state           CameraState
     * @param options         options
     * @param firmwareVersion Firm unit
     */
    public void changeView(Activity activity, State state, Options options, CameraFirmVersion firmwareVersion) {
        // Same deferral rule as the options-only overload, also passing the camera state to the
        // handler.
        if(ThetaBaseActivity.isApplicationForeground(activity)) {
            ShootingActivityHandler.changeShootingActivity(activity, state, options, firmwareVersion);
        } else {
            final Activity activityTmp = activity;
            final State stateTmp = state;
            final Options optionsTmp = options;
            final CameraFirmVersion firmVersionTmp = firmwareVersion;
            ThetaBaseActivity.onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    ShootingActivityHandler.changeShootingActivity(activityTmp, stateTmp, optionsTmp, firmVersionTmp);
                }
            };
        }
    }

    /**
     * Switch between open / closed of camera screen of smartphone.
     *
     * @param isMovie Screen operation mode.
     */
    protected void switchPreview(final boolean isMovie) {

        // No preview over BLE only, or for movie on firmware without movie preview. Otherwise the
        // camera state is read first; a camera that reports shooting, or an update task already
        // dropped by onPause, also gives no preview.
        if ((ThetaController.isConnectedOnlyBle()) || (isMovie && (!firmVersion.canUsePreview()))) {
            showNoPreview();
        } else {
            new GetStateAsyncTask(
                    getApplicationContext(),
                    new GetStateAsyncTask.CallBackTask() {
                        @Override
                        public void onComplete(State state) {
                            if (state != null && state.getCaptureStatus() != null && state.getCaptureStatus().equals("shooting")) {
                                showNoPreview();
                            } else {
                                if (checkForUpdateTask != null) {
                                    // Each mode starts or stops the frame stream on the update
                                    // task and shows exactly one of the three surfaces; the GL
                                    // view is paused whenever it is hidden.
                                    switch (currentPreviewMode) {
                                        case PANORAMA:
                                            checkForUpdateTask.startPreview();
                                            equiPreviewContainer.setVisibility(View.VISIBLE);
                                            equiPreviewSurfaceView.setVisibility(View.VISIBLE);
                                            equiPreviewSurfaceView.start();
                                            fullScreenPreviewGLSurfaceView.onPause();
                                            fullScreenPreviewGLSurfaceView.setVisibility(View.GONE);
                                            offPreviewImage.setVisibility(View.GONE);
                                            break;
                                        case FULL:
                                            checkForUpdateTask.startPreview();
                                            fullScreenPreviewGLSurfaceView.onResume();
                                            fullScreenPreviewGLSurfaceView.setVisibility(View.VISIBLE);
                                            equiPreviewSurfaceView.stop();
                                            equiPreviewSurfaceView.setVisibility(View.GONE);
                                            equiPreviewContainer.setVisibility(View.GONE);
                                            offPreviewImage.setVisibility(View.GONE);
                                            break;
                                        case OFF:
                                            checkForUpdateTask.stopPreview();
                                            equiPreviewSurfaceView.stop();
                                            equiPreviewContainer.setVisibility(View.GONE);
                                            fullScreenPreviewGLSurfaceView.onPause();
                                            fullScreenPreviewGLSurfaceView.setVisibility(View.GONE);
                                            offPreviewImage.setVisibility(View.VISIBLE);
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    showNoPreview();
                                }
                            }
                        }

                        @Override
                        public void onError(ThetaCommandResult result) {
                            // A failed state read closes the screen after a toast for the cause:
                            // storage full, busy camera, or connection failure.
                            if (result == ThetaCommandResult.FAIL_STORE_FULL) {
                                ThetaBaseActivity.failCameraStoreFull.show();
                            } else if (result == ThetaCommandResult.FAIL_DEVICE_BUSY) {
                                ThetaBaseActivity.deviceBusyToast.show();
                            } else {
                                failedToConnectToast.show();
                            }
                            finish();
                        }
                    }
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Stop the camera screen display of the smartphone.
     */
    protected void stopPreview() {
        // Needs initPreview to have run, since both surfaces are used directly; the frame stream
        // is stopped only when an update task exists.
        equiPreviewSurfaceView.stop();
        fullScreenPreviewGLSurfaceView.onPause();
        if(checkForUpdateTask != null){

            checkForUpdateTask.stopPreview();
        }

    }

    /**
     * Show No Preview in Screen.
     */
    protected void showNoPreview() {
        // Used when no preview is possible: frames stop, the off image shows, and the switch
        // button gets the none icon and is disabled so no other mode can be chosen.
        stopPreview();
        ImageView pre_btn = (ImageView) findViewById(R.id.preview_switch);
        pre_btn.setImageResource(R.drawable.selector_btn_preview_none);
        pre_btn.setEnabled(false);
        offPreviewContainer.setVisibility(View.VISIBLE);
        offPreviewImage.setVisibility(View.VISIBLE);
        equiPreviewContainer.setVisibility(View.GONE);
        fullScreenPreviewGLSurfaceView.setVisibility(View.GONE);
    }

    private void initPreview() {
        // Both gesture listeners and the full-screen renderer share one SightPosition, so drags
        // and pinches change the view that the renderer draws.
        fullScreenPreviewGLSurfaceView = (GLSurfaceView) findViewById(R.id.full_screen_preview_glsurfaceview);
        // panorama preview
        equiPreviewSurfaceView = (EquiPreviewSurfaceView) findViewById(R.id.equi_preview_surfaceview);
        equiPreviewContainer = (FrameLayout) findViewById(R.id.equi_preview_container);
        offPreviewContainer = (FrameLayout) findViewById(R.id.off_preview_container);
        offPreviewImage = (ImageView) findViewById(R.id.off_preview_image_view);
        SightPosition sightPosition = new SightPosition();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        SphereGestureListener sphereGestureListener = new SphereGestureListener(sightPosition);
        // The drag scale is the screen diagonal in pixels; on a 1080 by 1920 display that is the
        // square root of 1166400 plus 3686400, about 2203.
        sphereGestureListener.setGestureModifier((float) Math.sqrt(width * width + height * height));
        simpleGesDetector = new GestureDetector(getApplicationContext(), sphereGestureListener);
        SphereScaleGestureListener sphereScaleGestureListener = new SphereScaleGestureListener(sightPosition);
        scaleGesDetector = new ScaleGestureDetector(getApplicationContext(), sphereScaleGestureListener);

        fullScreenPreviewRenderer = new FullScreenPreviewRenderer(sightPosition);
        // Requests an OpenGL ES 2.0 context; this must be set before setRenderer.
        fullScreenPreviewGLSurfaceView.setEGLContextClientVersion(2);
        fullScreenPreviewGLSurfaceView.setRenderer(fullScreenPreviewRenderer);

        // Both layout listeners wait for the first layout so the real heights are known, then
        // remove themselves, so each margin is changed once and not again on later layout passes.
        final LinearLayout shutterButtonLayout = (LinearLayout) findViewById(R.id.shutter_button_layout);
        // Adjust the preview margin once the shutter button layout height is known
        shutterButtonLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // Below API 16 only the older removal method exists, so the version
                        // decides which name is called.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

                            shutterButtonLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            shutterButtonLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        // The GL view's bottom margin is reduced by the shutter bar height here
                        // and by the parameter bar height below, so it reaches under both bars;
                        // with a margin of 0, a 200 px shutter bar and a 150 px parameter bar it
                        // ends at -350.
                        int height = shutterButtonLayout.getHeight();
                        ViewGroup.MarginLayoutParams glLayoutParams
                                = (ViewGroup.MarginLayoutParams) fullScreenPreviewGLSurfaceView.getLayoutParams();
                        glLayoutParams.setMargins(
                                glLayoutParams.leftMargin,
                                glLayoutParams.topMargin,
                                glLayoutParams.rightMargin,
                                glLayoutParams.bottomMargin - height);
                    }
                }
        );

        // Adjust the preview margins once the parameter view height is known
        captureParameterView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

                            captureParameterView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            captureParameterView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        int height = captureParameterView.getHeight();
                        ViewGroup.MarginLayoutParams glLayoutParams
                                = (ViewGroup.MarginLayoutParams) fullScreenPreviewGLSurfaceView.getLayoutParams();
                        glLayoutParams.setMargins(
                                glLayoutParams.leftMargin,
                                glLayoutParams.topMargin,
                                glLayoutParams.rightMargin,
                                glLayoutParams.bottomMargin - height);
                        // Panorama preview
                        ViewGroup.MarginLayoutParams eqLayoutParams
                                = (ViewGroup.MarginLayoutParams) equiPreviewContainer.getLayoutParams();
                        // The panorama and off containers instead gain the parameter bar height,
                        // so they end above that bar; in the 150 px example their bottom margins
                        // grow by 150.
                        eqLayoutParams.setMargins(
                                eqLayoutParams.leftMargin,
                                eqLayoutParams.topMargin,
                                eqLayoutParams.rightMargin,
                                eqLayoutParams.bottomMargin + height);
                        // OFF preview
                        ViewGroup.MarginLayoutParams offLayoutParams
                                = (ViewGroup.MarginLayoutParams) offPreviewContainer.getLayoutParams();
                        offLayoutParams.setMargins(
                                offLayoutParams.leftMargin,
                                offLayoutParams.topMargin,
                                offLayoutParams.rightMargin,
                                offLayoutParams.bottomMargin + height
                        );
                    }
                }
        );
    }

    /**
     * Initialize the display of the preview switching button.
     *
     * @param isMovie Shooting mode, true movie mode
     */
    protected void initPreviewButton(final boolean isMovie) {
        // Chooses the starting preview mode: OFF, with the switch hidden and the album button
        // disabled, over BLE only or for movie without preview support; otherwise the saved mode,
        // PANORAMA when nothing is saved. A stored id matching no mode gives null.
        final ImageButton pre_btn = (ImageButton) findViewById(R.id.preview_switch);
        final View btnMoveToAlbum = findViewById(R.id.btn_move_to_album);
        if ((ThetaController.isConnectedOnlyBle()) || (isMovie && (!firmVersion.canUsePreview()))) {
            currentPreviewMode = PreviewModeValue.OFF;
            btnMoveToAlbum.setEnabled(false);
            pre_btn.setVisibility(View.GONE);
        } else {
            currentPreviewMode = PreviewModeValue.getFromId(
                    pref.getInt(SHARED_PREFERENCE_PREVIEW_MODE,
                            PreviewModeValue.DEFAULT_MODE.getId()
                    )
            );
            btnMoveToAlbum.setEnabled(true);
            pre_btn.setVisibility(View.VISIBLE);
        }

        pre_btn.setImageResource(currentPreviewMode.getResourceId());
        // Each tap advances to the next mode in the cycle, saves its id synchronously with commit
        // and reapplies the preview for the same movie flag.
        pre_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureParameterView.closeSelectorArea();
                currentPreviewMode = currentPreviewMode.nextMode;
                pre_btn.setImageResource(currentPreviewMode.getResourceId());
                pref.edit()
                        .putInt(SHARED_PREFERENCE_PREVIEW_MODE, currentPreviewMode.getId())
                        .commit();
                switchPreview(isMovie);
            }
        });
    }

    /**
     * Turn off Filter Preference.
     */
    public void makeFilterOff() {
        // Resets the saved still filter to off. On firmware with functions this is skipped while
        // My Setting is active, so only the normal-function preferences are changed.
        if (firmVersion.canUseFunction()) {
            if (!currentFunction.isMySettingMode()) {
                Options options = PrefSettingOptionsUtil.loadShootingOptions(
                        this.getSharedPreferences(
                                "RICOH_THETA",
                                Context.MODE_PRIVATE
                        ),
                        firmVersion);
                options.setFilter(AppFilterOption.FILTER_OFF.getValue());
                PrefSettingOptionsUtil.updateOptions(
                        getApplicationContext(),
                        options,
                        firmVersion
                );
            }
        } else {
            Options options = PrefSettingOptionsUtil.loadShootingOptions(
                    this.getSharedPreferences(
                            "RICOH_THETA",
                            Context.MODE_PRIVATE
                    ),
                    firmVersion);
            options.setFilter(AppFilterOption.FILTER_OFF.getValue());
            PrefSettingOptionsUtil.updateOptions(
                    getApplicationContext(),
                    options,
                    firmVersion
            );
        }
    }

    /**
     * Builds text from hour, minute and second parts, each followed by its string resource,
     * leaving out parts that are zero. For 3725: 1 hour, then 3725 - 3600 = 125 gives 2 minutes,
     * then 125 - 120 = 5 seconds. An input of 0 returns an empty string, and 3605 gives hours and
     * seconds with no minutes.
     */
    public String convertTimeFromSecondToString(int second) {
        String remainingTime = "";
        int tmp = second;
        int hr = (int) TimeUnit.SECONDS.toHours(tmp);
        if (hr != 0) {
            remainingTime += String.valueOf(hr) + getString(R.string.recording_time_remaining_capacity_hour);
        }
        tmp = second - ((int) TimeUnit.HOURS.toSeconds(hr));
        int min = (int) TimeUnit.SECONDS.toMinutes(tmp);
        if (min != 0) {
            remainingTime += String.valueOf(min) + getString(R.string.recording_time_remaining_capacity_minute);
        }
        tmp = tmp - ((int) TimeUnit.MINUTES.toSeconds(min));
        int sec = tmp;
        if (sec != 0) {
            remainingTime += String.valueOf(sec) + getString(R.string.recording_time_remaining_capacity_second);
        }
        return remainingTime;
    }

    protected void showSelfTimerCountdown(boolean needCountdown, int second) {

        // The view is looked up again when the field is null. With a countdown the remaining
        // seconds are shown and any flashing stops; without one the detail is cleared and the view
        // flashes.
        if (selfTimerProgressView == null) {
            selfTimerProgressView = (CaptureProgressView) findViewById(
                    R.id.self_timer_capture_progress_view);
        }
        selfTimerProgressView.setVisibility(View.VISIBLE);
        selfTimerProgressView.setOutline(R.string.capturing_self_timer_view_title);
        if (needCountdown) {
            selfTimerProgressView.clearAnimation();
            selfTimerProgressView.setSelfTimerDetail(String.valueOf(second));
        } else {
            Animation animation = AnimationUtils.loadAnimation(
                    this.getApplicationContext(),
                    R.anim.flashing_anim);
            selfTimerProgressView.clearDetail();
            selfTimerProgressView.startAnimation(animation);
        }
    }

    protected void closeSelfTimerCountdown() {

        // Does nothing when the view field is null; otherwise stops the flashing, hides the view
        // and clears its text.
        if (selfTimerProgressView != null) {
            selfTimerProgressView.clearAnimation();
            selfTimerProgressView.setVisibility(View.GONE);
            selfTimerProgressView.clearDetail();
        }
    }

    protected void startSelfTimer(long selfTimerId) {

        // Builds the countdown task from the current delay. Each callback posts its view work to
        // the UI thread, so the callbacks can come from any thread; onCancel posts an empty task.
        startSelfTimerTask = new StartSelfTimerTask(
                currentExposureDelay.getExposureDelay(),
                selfTimerId,
                new StartSelfTimerTask.CallBack() {
                    @Override
                    public void onCountDownComplete() {
                        // When the countdown ends, the subclass completes its flow and the shutter
                        // button is enabled again.
                        runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        countDownComplete();
                                        ImageButton btnShutter = (ImageButton) findViewById(R.id.btn_shutter);
                                        btnShutter.setEnabled(true);
                                    }
                                }
                        );
                    }

                    @Override
                    public void onCountDown(final int second) {
                        runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (selfTimerProgressView != null) {
                                            selfTimerProgressView.setSelfTimerDetail(
                                                    String.valueOf(second));
                                        }
                                    }
                                }
                        );
                    }

                    @Override
                    public void onCancel() {
                        runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                }
                        );
                    }

                    @Override
                    public void onCancelNotAllowed() {
                        // When cancelling is not allowed, only an open progress dialog is
                        // dismissed.
                        runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (simpleProgressDialog != null) {
                                            simpleProgressDialog.dismissAllowingStateLoss();
                                            simpleProgressDialog = null;
                                        }
                                    }
                                }
                        );
                    }
                }
        );
        // The start is posted to the UI thread, where AsyncTask must be started. With the delay
        // OFF the task is built but never started and no countdown appears.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentExposureDelay == AppExposureDelay.OFF) {
                } else {
                    if (startSelfTimerTask != null) {
                        startSelfTimerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        showSelfTimerCountdown(true, currentExposureDelay.getExposureDelay());
                    }
                }
            }
        });
    }

    /**
     * Sets up the subclass setting container before the parameter bar items are chosen.
     */
    abstract void initSettingContainer(Options options);

    /**
     * Called by the volume keys when the status is idle.
     */
    abstract void startCapture();

    /**
     * Called by the volume keys while shooting, with the shutter button view.
     */
    abstract void stopCapture(View shutterButton);

    /**
     * Runs on the UI thread when the self-timer countdown ends, before the shutter button is
     * enabled again.
     */
    abstract void countDownComplete();

    /**
     * Call processing when the shooting count + 1.
     *
     * @param currentCaptureNum Change information on the number of shots taken
     */
    abstract void callbackCapturedPictureNum(int currentCaptureNum);

    /**
     * Receives battery status and level from the update task callback.
     */
    abstract void callbackBatteryState(String statusFlag, float batteryLevelFloat);

    /**
     * Call processing when the recording time changes.
     *
     * @param recordingSec Recording time (seconds).
     */
    abstract void callbackRecordedTime(int recordingSec);

    /**
     * Processing when the image save is completed
     */
    abstract void callbackLastFileUrlChanged();

    /**
     * isCallback is true only from the capture-state event; the idle counter, BLE cancel and
     * preset paths pass false.
     */
    abstract void changeToWaitingScreen(boolean isCallback);

    /**
     * Switch to the screen shown while shooting.
     *
     * @param captureStatus current capture status
     * @param isCallback    isCallback
     */
    abstract void changeToShootingScreen(AppCaptureStatus captureStatus, boolean isCallback);

    abstract Options getShootingMethodParameter();

    /**
     * Called by the exposure program dialog when a program other than My Setting is picked and My
     * Setting is not active.
     */
    abstract void onChangeExposureProgram(AppExposureProgram exposureProgram);

    abstract void setCaptureMethodView(Options options);

    /**
     * Apply the options that belong to the given function.
     *
     * @param currentFunction function set on the camera
     */
    private void setOptionsByFunction(AppFunction currentFunction) {
        // Shorthand with no program, so the normal path loads the saved default still options.
        setOptionsByFunction(currentFunction, null);

    }

    /**
     * @param newFunction            function set on the camera
     * @param currentExposureProgram exposure program to apply, or null to use the saved one
     */
    private void setOptionsByFunction(AppFunction newFunction, final AppExposureProgram currentExposureProgram) {
        // Shows a progress dialog unless one is open. NORMAL and MY_SETTING do not dismiss it
        // here; SELF_TIMER dismisses it when its read completes.
        if (simpleProgressDialog == null) {
            simpleProgressDialog = new SimpleProgressDialog();
            simpleProgressDialog.showAllowingStateLoss(
                    getFragmentManager()
            );
        }

        // The field is stored before the switch, which branches on the field rather than on the
        // parameter.
        currentFunction = newFunction;

        AppCaptureMode captureMode = AppCaptureMode.getFromValue(currentOptions.getCaptureMode());

        switch (currentFunction) {
            case NORMAL:
                // For still modes the saved options of the chosen program are loaded, or the saved
                // defaults when none is given; for movie the saved movie options get the program
                // and are adjusted for the firmware.
                if (captureMode.isImage()) {
                    if (currentExposureProgram != null) {
                        currentOptions = PrefSettingOptionsUtil.
                                loadShootingSetOptions(pref, currentExposureProgram.getExposureProgram(), firmVersion);
                    } else {
                        currentOptions = PrefSettingOptionsUtil.
                                loadShootingSetOptions(pref, firmVersion);
                    }
                } else {
                    currentOptions = PrefSettingOptionsUtil.loadMovieOptions(pref, firmVersion);
                    if (currentExposureProgram != null) {
                        currentOptions.setExposureProgram(currentExposureProgram.getExposureProgram());
                        currentOptions = SettingOptionsUtil.adjustSetOptions(currentOptions, firmVersion);
                    }
                }
                // The normal function always starts with the self-timer off; the delay is stored
                // and shown before the options are written and the screen is re-chosen.
                currentOptions.setExposureDelay(AppExposureDelay.OFF.getExposureDelay());
                updateSelfTimerNumber(currentOptions.getExposureDelay());
                SettingOptionsUtil.setAndSyncOptions(
                        getApplicationContext(),
                        currentOptions,
                        currentOptions,
                        firmVersion,
                        defaultSetOptionsCallBack
                );
                changeView(this, currentOptions, firmVersion);
                break;
            case MY_SETTING:
                OptionNames baseLoadOptionList;
                // My Setting options are read from the camera; currentOptions is updated from
                // them, the delay is re-derived, and changeView receives the read set.
                if (captureMode.isImage()) {
                    baseLoadOptionList = new OptionNames()
                            .allStillOptions(firmVersion.canUseFunction());
                } else {
                    baseLoadOptionList = new OptionNames()
                            .allMovieOptions(firmVersion.canUseFunction());
                }
                new GetOptionsAsyncTask(
                        this.getApplicationContext(),
                        baseLoadOptionList,
                        new GetOptionsAsyncTask.CallBackTask() {
                            @Override
                            public void onComplete(Options options) {
                                currentOptions.update(options);
                                currentExposureDelay = AppExposureDelay.getFromValue(options.getExposureDelay());
                                FirebaseTracking.track(getApplicationContext(), "mysetting_loaded", null);
                                changeView(ShootingBaseActivity.this,
                                        options,
                                        firmVersion
                                );
                            }

                            @Override
                            public void onError(ThetaCommandResult result) {
                                if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                                    failedToConnectToast.show();
                                    finish();
                                }
                            }
                        }
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            // The self-timer function only refreshes the delay number with the camera's latest
            // enabled delay; the screen and other options stay as they are.
            case SELF_TIMER:
                new GetOptionsAsyncTask(
                        getApplicationContext(),
                        new OptionNames().latestEnabledExposureDelayTime(),
                        new GetOptionsAsyncTask.CallBackTask() {
                            @Override
                            public void onComplete(Options options) {
                                if (simpleProgressDialog != null) {
                                    simpleProgressDialog.dismissAllowingStateLoss();
                                    simpleProgressDialog = null;
                                }
                                updateSelfTimerNumber(options.getLatestEnabledExposureDelayTime());

                            }

                            @Override
                            public void onError(ThetaCommandResult result) {
                                if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                                    failedToConnectToast.show();
                                    finish();
                                }
                            }
                        }
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            default:
                break;
        }
    }

    /**
     * [SC2] Apply the options that belong to the given function.
     *
     * @param currentFunction function set on the camera
     */
    private void setOptionsByFunctionForSC2(AppFunction currentFunction) {
        // SC2 variant of setOptionsByFunction; unlike that method it has no My Setting branch.
        if (simpleProgressDialog == null) {
            simpleProgressDialog = new SimpleProgressDialog();
            simpleProgressDialog.showAllowingStateLoss(
                    getFragmentManager()
            );
        }

        // change current function
        this.currentFunction = currentFunction;

        AppCaptureMode captureMode = AppCaptureMode.getFromValue(currentOptions.getCaptureMode());

        switch (this.currentFunction) {
            case NORMAL:
                // Reloads the saved options for the current capture mode; the delay is set to 0
                // while the argument list is evaluated, before the write runs, and the screen is
                // re-chosen from those options.
                Options options = PrefSettingOptionsUtil.loadOptions(getApplicationContext(), firmVersion, captureMode);
                updateSelfTimerNumber(AppExposureDelay.OFF.getExposureDelay());
                SettingOptionsUtil.setAndSyncOptions(
                        getApplicationContext(),
                        options,
                        options.setExposureDelay(0),
                        firmVersion,
                        defaultSetOptionsCallBack
                );
                changeView(this, options, firmVersion);
                break;
            case SELF_TIMER:
                new GetOptionsAsyncTask(
                        getApplicationContext(),
                        new OptionNames().latestEnabledExposureDelayTime(),
                        new GetOptionsAsyncTask.CallBackTask() {
                            @Override
                            public void onComplete(final Options options) {
                                if (simpleProgressDialog != null) {
                                    simpleProgressDialog.dismissAllowingStateLoss();
                                    simpleProgressDialog = null;
                                }
                                updateSelfTimerNumber(options.getLatestEnabledExposureDelayTime());
                                // In room mode on isSC2B firmware the time shift is re-read; when
                                // it is on, the latest delay is sent as the time shift and the
                                // method label changes to time shift.
                                if (firmVersion.isSC2B()) {
                                    if (firmVersion.isRoom(currentOptions)) {
                                        Context context = ShootingBaseActivity.this.getApplicationContext();
                                        OptionNames optionNames = new OptionNames().timeShift().function().captureMode();
                                        new GetOptionsAsyncTask(
                                                context,
                                                optionNames,
                                                new GetOptionsAsyncTask.CallBackTask() {
                                                    @Override
                                                    public void onComplete(Options timeShiftOptions) {
                                                        if (firmVersion.isTimeShift(timeShiftOptions)) {
                                                            SettingOptionsUtil.setAndSyncOptions(
                                                                    getApplicationContext(),
                                                                    currentOptions,
                                                                    new Options().setTimeShift(new TimeShift(options.getLatestEnabledExposureDelayTime())),
                                                                    firmVersion,
                                                                    defaultSetOptionsCallBack
                                                            );
                                                            currentOptions.setShootingMethod(AppShootingMethod.TIME_SHIFT.getValue());
                                                            ShootingBaseActivity.this.captureMethodView.setCaptureMethodTitle(R.string.capture_method_time_shift);
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(ThetaCommandResult result) {
                                                        Timber.w("GetOptionsAsyncTask:onError:%s", result);
                                                        ThetaBaseActivity.failMessageToast.show();
                                                    }
                                                }
                                        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                }
                            }

                            @Override
                            public void onError(ThetaCommandResult result) {
                                if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                                    failedToConnectToast.show();
                                    finish();
                                }
                            }
                        }
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            default:
                break;
        }
    }


    protected void changeHeaderIcon4PresetMode() {
        AppPreset preset;
        // Chooses the preset for the header icons: ROOM on firmware with still time shift, which
        // is also written into currentOptions; otherwise the saved preset, or DEFAULT when none is
        // saved.
        String presetSettingValue = PrefSettingOptionsUtil.loadPresetOptions(
                pref,
                firmVersion
        ).getPreset();

        if (firmVersion.canDoStillTimeShift()) {
            preset = AppPreset.ROOM;
            currentOptions.setPreset(preset.getValue());
        } else if (presetSettingValue != null) {
            preset = AppPreset.getFromValue(presetSettingValue);
        } else {
            preset = AppPreset.DEFAULT;
        }
        changeHeaderIcon4PresetMode(preset);
    }

    /**
     * changeHeaderIcon4PresetMode
     *
     * @param preset preset
     */
    protected void changeHeaderIcon4PresetMode(
            final AppPreset preset
    ) {
        // Movie screens always show the preset icon unselected; single-shot and interval screens
        // select either the camera icon or the preset icon by capture mode; other screens are left
        // unchanged.
        if (this instanceof MovieActivity) {
            changePresetHeaderIconOff(preset);
        } else if ((this instanceof ShootingActivity) || (this instanceof IntervalActivity)) {
            ImageView imageView = (ImageView) findViewById(
                    R.id.mode_camera);
            AppCaptureMode appCaptureMode = AppCaptureMode.getFromValue(currentOptions.getCaptureMode());
            if (appCaptureMode == AppCaptureMode.IMAGE) {
                imageView.setImageResource(
                        R.drawable.selector_btn_mode_camera_on);
                changePresetHeaderIconOff(preset);
            } else if (appCaptureMode == AppCaptureMode.PRESET) {
                imageView.setImageResource(
                        R.drawable.selector_btn_mode_camera_off);
                changePresetHeaderIconOn(preset);
            }

        }
    }

    /**
     * changePresetHeaderIconOff
     *
     * @param preset preset
     */
    protected void changePresetHeaderIconOff(
            final AppPreset preset
    ) {
        ImageView imageView = (ImageView) findViewById(
                R.id.mode_preset);
        // Presets without a case, DEFAULT among them, leave the icon unchanged.
        switch (preset) {
            case DUAL:
                imageView.setImageResource(R.drawable.selector_btn_mode_preset_window_off);
                break;
            case NIGHT_VIEW:
                imageView.setImageResource(R.drawable.selector_btn_mode_preset_night_off);
                break;
            case FACE:
                imageView.setImageResource(R.drawable.selector_btn_mode_preset_portrait_off);
                break;
            case ROOM:
                imageView.setImageResource(R.drawable.selector_btn_mode_preset_room_off);
                break;
            default:
                break;
        }
    }

    /**
     * changePresetHeaderIconOn
     *
     * @param preset preset
     */
    protected void changePresetHeaderIconOn(
            final AppPreset preset
    ) {
        ImageView imageView = (ImageView) findViewById(
                R.id.mode_preset);
        // As in the unselected variant, presets without a case keep the current icon.
        switch (preset) {
            case DUAL:
                imageView.setImageResource(R.drawable.selector_btn_mode_preset_window_on);
                break;
            case NIGHT_VIEW:
                imageView.setImageResource(R.drawable.selector_btn_mode_preset_night_on);
                break;
            case FACE:
                imageView.setImageResource(R.drawable.selector_btn_mode_preset_portrait_on);
                break;
            case ROOM:
                imageView.setImageResource(R.drawable.selector_btn_mode_preset_room_on);
                break;
            default:
                break;
        }
    }

    public void changePresetMode(final Options options) {
        Options result;
        // Entering preset builds a small set from the saved compensation, the given delay, the
        // default exposure program and the preset capture mode. Leaving preset reloads the saved
        // still options adjusted for the firmware and keeps only the given delay. The result is
        // merged into currentOptions before writing.
        if (AppCaptureMode.PRESET.getValue(firmVersion).equals(options.getCaptureMode())) {
            Options currentImageSetting = PrefSettingOptionsUtil.loadOptions(
                    getApplicationContext(),
                    firmVersion,
                    AppCaptureMode.getFromValue(options.getCaptureMode())
            ); // Get Exposure Setting.
            result = new Options()
                    .setExposureCompensation(currentImageSetting.getExposureCompensation())
                    .setExposureDelay(options.getExposureDelay())
                    .setExposureProgram(AppExposureProgram.DEFAULT_EXPOSURE_PROGRAM.getExposureProgram())
                    .setCaptureMode(AppCaptureMode.PRESET.getValue(firmVersion));
            // isSC2B firmware keeps the given time shift, capture mode and function, and shows
            // time shift as the method when it is on.
            if (firmVersion.isSC2B()) {
                result.setTimeShift(options.getTimeShift());
                result.setCaptureMode(options.getCaptureMode());
                result.setFunction(options.getFunction());
                if (firmVersion.isTimeShift(options)) {
                    currentOptions.setShootingMethod(AppShootingMethod.TIME_SHIFT.getValue());
                    captureMethodView.setCaptureMethodTitle(R.string.time_shift);
                    captureMethodView.invalidate();
                }
            }
            currentOptions.update(result);

        } else {
            // Load the saved still options and keep only the delay of the given options.
            Options afterMovieModeSetting = PrefSettingOptionsUtil.loadShootingOptions(
                    pref,
                    firmVersion
            );
            result = SettingOptionsUtil.adjustSetOptions(afterMovieModeSetting,
                    firmVersion);
            result.setExposureDelay(options.getExposureDelay());

            currentOptions.update(result);
            // Leaving preset with time shift selected changes the method to self-timer and hides
            // the method label.
            if (currentOptions.getShootingMethod().equals(AppShootingMethod.TIME_SHIFT.getValue())) {
                currentOptions.setShootingMethod(AppShootingMethod.SELF_TIMER.getValue());
                captureMethodView.hideCaptureMethodTitle();

                captureMethodView.invalidate();

            }
        }
        if (firmVersion.canUsePresetMode()) {
            changeHeaderIcon4PresetMode();
        }
        // Success takes the written delay as the active delay and returns to the waiting screen; a
        // busy camera also returns there with a toast, and any other failure closes the screen.
        SettingOptionsUtil.setAndSyncOptions(
                this, currentOptions,
                result,
                firmVersion,
                new SetOptionsAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(Options options, boolean isMySettingChanged) {
                        currentExposureDelay = AppExposureDelay.getFromValue(options.getExposureDelay());
                        changeToWaitingScreen(false);
                    }

                    @Override
                    public void onError(ThetaCommandResult result) {
                        if (result.equals(ThetaCommandResult.FAIL_DEVICE_BUSY)) {
                            changeToWaitingScreen(false);
                            ThetaBaseActivity.deviceBusyToast.show();
                        } else {
                            failedToConnectToast.show();
                            finish();
                        }

                    }
                }
        );

        // On firmware with still time shift, preset mode is fixed to ROOM with the saved room
        // white balance, auto when none is saved, and the white balance and preset are sent as two
        // separate requests.
        if (currentOptions.getCaptureMode().equals(AppCaptureMode.PRESET.getValue(firmVersion))) {
            if (firmVersion.canDoStillTimeShift()) {
                currentOptions.setPreset(AppPreset.ROOM.getValue());
                captureMethodView.hideCaptureMethodTitle();
                SharedPreferences sp = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
                String wb = sp.getString("SHARED_PREFERENCE_KEY_PRESET_ROOM_WB",
                        com.galvitro.thetalibrary.http.entity.OptionsTable.WhiteBalance.AUTO.getValue());
                currentOptions.setWhiteBalance(wb);
                SettingOptionsUtil.setAndSyncOptions(
                        getApplicationContext(),
                        currentOptions,
                        new Options().setWhiteBalance(wb),
                        firmVersion,
                        defaultSetOptionsCallBack
                );
                new SetOptionsAsyncTask(
                        getApplicationContext(),
                        getFragmentManager(),
                        new Options().setPreset(AppPreset.ROOM.getValue()),
                        defaultSetOptionsCallBack
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Interval and animation photo keep their method; otherwise the camera's time
                // shift decides between TIME_SHIFT, with its interval shown in the timer view, and
                // NORMAL with the label hidden.
                if (!currentOptions.getShootingMethod().equals(AppShootingMethod.INTERVAL.getValue())) {
                    if (!AppShootingMethod.ANIMATION_PHOTO.getValue().equals(currentOptions.getShootingMethod())) {
                        Context context = getApplicationContext();
                        OptionNames optionNames = new OptionNames().timeShift().function().captureMode();
                        new GetOptionsAsyncTask(
                                context,
                                optionNames,
                                new GetOptionsAsyncTask.CallBackTask() {
                                    @Override
                                    public void onComplete(Options options) {
                                        if (firmVersion.isTimeShift(options)) {
                                            currentOptions.setShootingMethod(AppShootingMethod.TIME_SHIFT.getValue());
                                            captureMethodView.setCaptureMethodTitle(R.string.capture_method_time_shift);
                                            selfTimerProgressView.setSelfTimerDetail(String.valueOf(options.getTimeShift().getInterval()));
                                        } else {
                                            captureMethodView.hideCaptureMethodTitle();
                                            currentOptions.setShootingMethod(AppShootingMethod.NORMAL.getValue());
                                        }
                                    }

                                    @Override
                                    public void onError(ThetaCommandResult result) {
                                        Timber.w("GetOptionsAsyncTask:onError:%s", result);
                                        ThetaBaseActivity.failMessageToast.show();
                                    }
                                }
                        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        }
    }

    protected void updateSelfTimerNumber(final int value) {
        // The fields change at once on the calling thread, while the view update is posted to the
        // UI thread because the callers include async callbacks.
        currentExposureDelay = AppExposureDelay.getFromValue(value);
        currentOptions.setExposureDelay(value);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                captureMethodView.setSelfTimerNumber(value);
            }
        });
    }

    /**
     * adjustCaptureMethodLabel
     *
     * @param shootingMethod shootingMethod
     */
    public void adjustCaptureMethodLabel(final String shootingMethod) {
        // The label is set for interval, time shift and composite and hidden for every other
        // method; shootingMethod must be non-null.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (shootingMethod.equals(AppShootingMethod.INTERVAL.getValue())) {
                    captureMethodView.setCaptureMethodTitle(R.string.timelapse_switch_name);
                } else if (shootingMethod.equals(AppShootingMethod.TIME_SHIFT.getValue())) {
                    captureMethodView.setCaptureMethodTitle(R.string.time_shift);
                } else if (shootingMethod.equals(AppShootingMethod.COMPOSITE.getValue())) {
                    captureMethodView.setCaptureMethodTitle(R.string.capture_method_composite);
                } else {
                    captureMethodView.hideCaptureMethodTitle();
                }
            }
        });
    }
}

/*
 * Runs the bracket-capture screen: the user builds a list of exposure parameter sets (shutter
 * speed, ISO, color temperature, plus aperture on supporting firmware) and the camera shoots one
 * frame per set. The activity swaps between a waiting layout, where a RecyclerView edits the list,
 * and a shooting layout showing the current parameters, remaining count, battery and self-timer
 * countdown. onCreate reads status and options from the intent; onResume registers the event
 * receiver, picks the layout from the capture status and starts a CheckForUpdateTask whose
 * callbacks drive later switches or hand off through changeView. autoBracketList is the shared
 * state, rebuilt into currentOptions and preferences after each edit.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppApertureValue;
import com.galvitro.camera.settingvalue.AppAutoBracket;
import com.galvitro.camera.settingvalue.AppBatteryStatus;
import com.galvitro.camera.settingvalue.AppBatteryStatusOsc2;
import com.galvitro.camera.settingvalue.AppCaptureMode;
import com.galvitro.camera.settingvalue.AppCaptureStatus;
import com.galvitro.camera.settingvalue.AppColorTemperature;
import com.galvitro.camera.settingvalue.AppExposureCompensation;
import com.galvitro.camera.settingvalue.AppExposureDelay;
import com.galvitro.camera.settingvalue.AppExposureProgram;
import com.galvitro.camera.settingvalue.AppFunction;
import com.galvitro.camera.settingvalue.AppShootingIsoSpeed;
import com.galvitro.camera.settingvalue.AppShootingMethod;
import com.galvitro.camera.settingvalue.AppShutterSpeed;
import com.galvitro.camera.settingvalue.AppTopBottomCorrection;
import com.galvitro.camera.settingvalue.AppWhiteBalance;
import com.galvitro.connectiontask.CheckForUpdateTask;
import com.galvitro.connectiontask.GetConnectStatusAsyncTask;
import com.galvitro.connectiontask.GetOptionsAsyncTask;
import com.galvitro.connectiontask.GetStateAsyncTask;
import com.galvitro.connectiontask.SetOptionsAsyncTask;
import com.galvitro.connectiontask.StartAutoBracketCaptureTask;
import com.galvitro.connectiontask.StartCaptureTask;
import com.galvitro.connectiontask.StartSelfTimerTask;
import com.galvitro.connectiontask.StopCaptureTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.receiver.ChangeCapturingScreenReceiver;
import com.galvitro.receiver.ThetaEventReceiver;
import cn.galvitro.service.LocationService;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ble.entity.ExecuteTable;
import com.galvitro.thetalibrary.ble.entity.OptionsTable;
import com.galvitro.thetalibrary.ble.entity.StateTable;
import com.galvitro.thetalibrary.http.entity.AutoBracket;
import com.galvitro.thetalibrary.http.entity.BracketParameters;
import com.galvitro.thetalibrary.http.entity.CameraState;
import com.galvitro.thetalibrary.http.entity.FileFormat;
import com.galvitro.thetalibrary.http.entity.GpsInfo;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.State;
import com.galvitro.util.FirebaseTracking;
import com.galvitro.util.PrefSettingOptionsUtil;
import com.galvitro.util.SettingOptionsUtil;
import com.galvitro.view.bracketList.BracketRecycleViewAdapter;
import com.galvitro.view.bracketList.FullParamBracketRecycleViewAdapter;
import com.galvitro.view.dialog.SimpleProgressDialog;
import com.galvitro.view.shooting.CaptureMethodView;
import com.galvitro.view.shooting.CaptureParameterView;
import com.galvitro.view.shooting.CaptureProgressView;
import com.galvitro.view.shooting.ShootingModeStatus;
import com.galvitro.view.shooting.container.ParameterContainer;
import com.galvitro.view.shooting.parts.CaptureSettingItem;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class BracketModeActivity extends ThetaBaseActivity {

    /**
     * Intent extra keys exchanged with BracketPreviewSettingActivity: the entry used to prefill
     * the editor, the tapped row index for edits, the options the editor returns, and the camera
     * model name.
     */
    protected static final String PARAM_OPTIONS_FOR_EDIT = "optionsForEdit";
    protected static final String PARAM_CLICKED_POSITION = "clickedPosition";
    protected static final String PARAM_ADDED_OPTIONS = "addedOptions";
    protected static final String CAMERA_MODEL_NAME = "cameraModelName";
    /**
     * A bracket needs at least this many entries; setBracketModeView disables the shutter button
     * below it, and onKeyDown ignores volume-key starts below it.
     */
    protected static final int BRACKET_MIN_NUMBER = 2;
    /**
     * Entry limit used when firmVersion.canSetFullParamBracket() is true, otherwise the next
     * constant applies; onCreate copies one of the two into bracketListMaxNumber, and
     * setBracketModeView disables the add button once the list reaches it.
     */
    protected static final int FULL_PARAM_BRACKET_MAX_NUMBER = 19;
    protected static final int BRACKET_MAX_NUMBER = 13;
    /**
     * Idle polls tolerated while the shooting layout is shown. The counter is compared before it
     * is incremented, so with 2 the first two idle polls raise it to 1 and 2 and the third
     * restores the waiting layout; any non-idle poll resets it to 0.
     */
    private static final int CAPTURING_COUNT_MAX = 2;

    private SharedPreferences pref;
    private CameraFirmVersion firmVersion;

    /**
     * Current bracket entries. The same instance is handed to the list adapters and read back
     * after adapter deletions, and the field is final, so code only clears and refills it and
     * never replaces it.
     */
    private final List<BracketParameters> autoBracketList = new ArrayList<BracketParameters>();

    private ThetaConnectStatus connectStatus;
    /**
     * Options mirrored from the camera; replaced when the function or capture mode changes or when
     * shoot settings return, and its AutoBracket is rebuilt from autoBracketList after every list
     * edit.
     */
    private Options currentOptions;
    private AppFunction currentFunction;
    private CheckForUpdateTask checkForUpdateTask;
    /**
     * Options the polling task watches; onResume appends function() to this object when the
     * firmware supports functions.
     */
    private OptionNames checkOptionNames = new OptionNames().shutterSpeed().iso().colorTemperature();

    /**
     * Only one of the two battery models is displayed, picked by
     * firmVersion.canUseBatteryPercent(). Both are seeded in onCreate from the intent status and
     * updated by onReceiveBatteryStatus.
     */
    private AppBatteryStatus currentBatteryStatusOsc1 = null;
    private AppBatteryStatusOsc2 currentBatteryStatusOsc2 = null;

    private CaptureParameterView captureParameterView;
    private CaptureMethodView captureMethodView;
    private int captureNumber;
    private ParameterContainer batteryCapacityContainer;
    private ParameterContainer totalCaptureNumber;
    /**
     * Both progress views exist only while the shooting layout is inflated, so callbacks that may
     * run earlier null-check them.
     */
    private CaptureProgressView captureProgressView;
    private CaptureProgressView selfTimerProgressView;
    /**
     * Decides which layout onResume builds and what the volume keys do; changeToWaitingScreen sets
     * it to idle and changeToShootingScreen sets it to the status it is given.
     */
    private AppCaptureStatus currentCaptureStatus = AppCaptureStatus.CAPTURE_STATUS_IDLE;
    /**
     * Drives the self-timer indicator on both layouts and decides whether startCapture begins with
     * a countdown.
     */
    protected AppExposureDelay currentExposureDelay;
    private int capturingMonitorCounter = 0;
    /**
     * Drawable id for the My Setting icon, switched between the normal and changed variants from
     * intent status, each poll, and the result returned by shoot settings.
     */
    private int myModeIconId;
    private int bracketListMaxNumber;

    /**
     * Only the adapter matching firmVersion.canSetFullParamBracket() is created in
     * changeToWaitingScreen; setItemList and the swipe handler make the same check, so the other
     * field stays null.
     */
    private BracketRecycleViewAdapter bracketRecycleViewAdapter;
    private FullParamBracketRecycleViewAdapter fullParamBracketViewAdapter;

    /**
     * Shared busy indicator: stopCapture and the function and capture-mode callbacks show it, and
     * changeToWaitingScreen or the individual task callbacks dismiss it.
     */
    protected SimpleProgressDialog simpleProgressDialog;
    /**
     * Set in onActivityResult when the returned shooting method is not BRACKET; onResume then
     * neither pushes options to the camera nor starts polling while changeView moves to the other
     * method's screen.
     */
    private boolean isChangeShootingMethod = false;

    // To set default values
    private SetOptionsAsyncTask.CallBackTask defaultSetOptionsCallBack = null;

    /**
     * Posts changeToWaitingScreen to the UI thread so the polling callback can call it from any
     * thread; toastIsNeeded controls the recording-finished toast.
     */
    public void resetCapturing(final boolean toastIsNeeded) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                changeToWaitingScreen(toastIsNeeded);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preference file read by PrefSettingOptionsUtil loads and by the GPS and
        // still-capture-mode keys used below.
        pref = getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);

        // firmVersion is built from this info, so without it the activity closes at once; Android
        // skips onStart and onResume for an activity finished in onCreate.
        if (ThetaController.info == null) {
            failedToConnectToast.show();
            finish();
            return;
        }
        firmVersion = new CameraFirmVersion(ThetaController.info);

        // The options extra is removed after reading so later getIntent() calls see only the
        // status extra, which onResume consumes on the first resume.
        Intent intent = getIntent();
        connectStatus = intent.getParcelableExtra("KEY_THETA_STATUS");
        currentOptions = intent.getParcelableExtra("KEY_CURRENT_OPTIONS");
        currentFunction = AppFunction.getFromValue(connectStatus.getFunction());
        currentExposureDelay = AppExposureDelay.getFromValue(currentOptions.getExposureDelay());
        intent.removeExtra("KEY_CURRENT_OPTIONS");
        onNewIntent(intent);

        // Full-parameter firmware allows the longer list, 19 entries instead of 13.
        if (firmVersion.canSetFullParamBracket()) {
            bracketListMaxNumber = FULL_PARAM_BRACKET_MAX_NUMBER;
        } else {
            bracketListMaxNumber = BRACKET_MAX_NUMBER;
        }
        // Reads the status extra again into a local that shadows the field; its battery state and
        // level seed both battery models before any battery event arrives.
        ThetaConnectStatus connectStatus = intent.getParcelableExtra("KEY_THETA_STATUS");
        String batteryState = connectStatus.getBatteryState();
        float batteryLevel = connectStatus.getBatteryLevel();
        currentBatteryStatusOsc1 = AppBatteryStatus.get(batteryState, batteryLevel);
        currentBatteryStatusOsc2 = AppBatteryStatusOsc2.get(batteryState, batteryLevel);

        // The icon variant shows whether the camera reports its stored My Setting values as
        // changed.
        if (connectStatus.getState().isMySettingChanged()) {
            myModeIconId = R.drawable.btn_mode_my_changed_normal;
        } else {
            myModeIconId = R.drawable.btn_mode_my_normal;
        }

        // Result handler shared by the setAndSyncOptions calls in this class: success needs no
        // action, a busy device only shows a toast, and any other error closes the activity.
        defaultSetOptionsCallBack = new SetOptionsAsyncTask.CallBackTask() {
            @Override
            public void onComplete(Options completeOptions, boolean imageFileEnableState) {
                // none
            }

            @Override
            public void onError(ThetaCommandResult result) {
                if (result.equals(ThetaCommandResult.FAIL_DEVICE_BUSY)) {
                    deviceBusyToast.show();
                } else {
                    failedToConnectToast.show();
                    finish();
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The status extra is present only on the first resume after onCreate because it is
        // removed here; later resumes keep the capture status held in currentCaptureStatus.
        Intent intent = getIntent();
        ThetaConnectStatus connectStatus = intent.getParcelableExtra("KEY_THETA_STATUS");
        if (connectStatus != null) {
            currentCaptureStatus = AppCaptureStatus.getFromValue(connectStatus.getCaptureStatus());

            intent.removeExtra("KEY_THETA_STATUS");
            onNewIntent(intent);
        }

        // A receiver from a previous resume is destroyed first so callbacks from only one
        // registration reach this activity.
        if (eventReceiver != null) {
            eventReceiver.destroy();
        }
        eventReceiver = ThetaEventReceiver.getInstance(getApplicationContext(), new ThetaEventReceiver.ThetaEventCallback() {
            @Override
            public void onWifiConnect(ThetaConnectStatus connectStatus) {
                // Reconnecting over Wi-Fi re-enables the album button, which the waiting layout
                // disables while only BLE is connected.
                ImageButton btn = (ImageButton) findViewById(R.id.btn_move_to_album);
                btn.setEnabled(true);
            }

            @Override
            public void onWifiDisconnect() {
                // Losing Wi-Fi, BLE or the whole connection closes the screen; only the Wi-Fi case
                // also shows the firmware update notification.
                failedToConnectToast.show();
                showFirmupNotification();
                finish();
            }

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
        });

        // Adjusts the stored bracket to the firmware's enabled parameters through
        // adjustEnabledParam and writes it back into currentOptions before either layout reads it.
        AppAutoBracket appAutoBracket = AppAutoBracket.getFromValue(currentOptions.getAutoBracket());
        appAutoBracket.adjustEnabledParam(firmVersion);
        currentOptions.setAutoBracket(appAutoBracket.getAutoBracket());

        SimpleProgressDialog progressDialog;

        // Rebuilds the layout matching the camera. The countdown case clears the countdown text
        // and falls through, so countdown, shooting and bracket shooting all reload
        // autoBracketList from the options and show the shooting layout behind a short progress
        // dialog.
        switch (currentCaptureStatus) {
            case CAPTURE_STATUS_SELF_TIMER_COUNTDOWN:
                if (selfTimerProgressView != null) {
                    selfTimerProgressView.clearDetail();
                }
            case CAPTURE_STATUS_SHOOTING:
            case CAPTURE_STATUS_BRACKET_SHOOTING:
                progressDialog = new SimpleProgressDialog();
                progressDialog.show(getFragmentManager(), "SimpleProgressDialog");
                autoBracketList.clear();
                autoBracketList.addAll(appAutoBracket.getBracketParameters());
                changeToShootingScreen(currentCaptureStatus, appAutoBracket);
                progressDialog.dismissAllowingStateLoss();
                OptionNames shootingOptionNames = new OptionNames().exposureProgram().shutterSpeed().iso().whiteBalance()
                        .exposureCompensation().fileFormat();
                if (firmVersion.canUseAperture()) {
                    shootingOptionNames.aperture();
                }
                if (firmVersion.canSetColorTemperatureImage()) {
                    shootingOptionNames.colorTemperature();
                }
                break;
            default:
                // Idle camera: outside My Setting mode, and unless the user is leaving for another
                // shooting method, the adjusted options are pushed to the camera before the
                // waiting layout is built; in My Setting mode nothing is pushed.
                if (!currentFunction.isMySettingMode() && !isChangeShootingMethod) {
                    Options setOptions = SettingOptionsUtil.adjustSetOptions(currentOptions, firmVersion);
                    SettingOptionsUtil.setAndSyncOptions(getApplicationContext(),
                            currentOptions,
                            setOptions,
                            firmVersion,
                            defaultSetOptionsCallBack);
                }
                changeToWaitingScreen(false);
                break;
        }

        if (firmVersion.canUseFunction()) {
            checkOptionNames.function();
        }

        // The poll task reports state, function changes, capture status, battery and file counts;
        // each resume builds a new one because onPause stops and drops the previous one.
        checkForUpdateTask = new CheckForUpdateTask(getApplicationContext(), connectStatus, checkOptionNames, new CheckForUpdateTask.ThetaStateCallBack() {

            @Override
            public void onCurrentState(State state, Options changedOptions) {
                // Watchdog for a missed finish event: while the screen shows shooting, consecutive
                // idle polls are counted against CAPTURING_COUNT_MAX and the waiting layout is
                // then restored without a toast.
                if (currentCaptureStatus.isShooting()) {
                    AppCaptureStatus captureStatus = AppCaptureStatus.getFromValue(state.getCaptureStatus());
                    if (captureStatus == AppCaptureStatus.CAPTURE_STATUS_IDLE) {
                        if (capturingMonitorCounter++ >= CAPTURING_COUNT_MAX) {
                            capturingMonitorCounter = 0;
                            resetCapturing(false);
                        }
                    } else {
                        capturingMonitorCounter = 0;
                    }
                }
                // Refreshes the My Setting icon on every poll, so a change made on the camera
                // appears without user action.
                if (state.isMySettingChanged()) {
                    myModeIconId = R.drawable.btn_mode_my_changed_normal;
                } else {
                    myModeIconId = R.drawable.btn_mode_my_normal;
                }
                updateMyMode(currentFunction, myModeIconId);
            }

            @Override
            public void onChangeFunction(String captureFunction) {
                // Shows a progress dialog while the new function's options are prepared; the
                // self-timer branch dismisses it once the delay arrives.
                simpleProgressDialog = new SimpleProgressDialog();
                simpleProgressDialog.showAllowingStateLoss(getFragmentManager());
                currentFunction = AppFunction.getFromValue(captureFunction);
                // Capture mode comes from currentOptions here, whereas onChangeCaptureMode takes
                // it from the camera state.
                AppCaptureMode captureMode = AppCaptureMode.getFromValue(currentOptions.getCaptureMode());
                switch (currentFunction) {
                    case NORMAL:
                        Options changedNormalOptions;
                        // Normal function: options come from preferences, still images also get
                        // the saved bracket, and the exposure delay is forced OFF in both the
                        // options and currentExposureDelay before changeView hands them to
                        // ShootingActivityHandler.
                        if (captureMode.isImage()) {
                            changedNormalOptions = PrefSettingOptionsUtil.loadShootingSetOptions(pref, firmVersion);
                            changedNormalOptions.setAutoBracket(PrefSettingOptionsUtil.loadAutoBracket(pref, firmVersion));
                        } else {
                            changedNormalOptions = PrefSettingOptionsUtil.loadMovieOptions(pref, firmVersion);
                        }
                        changedNormalOptions.setExposureDelay(AppExposureDelay.OFF.getExposureDelay());
                        currentExposureDelay = AppExposureDelay.getFromValue(AppExposureDelay.OFF.getExposureDelay());
                        currentOptions = changedNormalOptions;
                        changeView(BracketModeActivity.this, currentOptions, firmVersion);
                        break;
                    // My Setting: all still or movie options are read from the camera, merged into
                    // currentOptions and passed to changeView; only a disconnect error closes the
                    // screen, other errors are ignored.
                    case MY_SETTING:
                        OptionNames optionNames;
                        if (captureMode.isImage()) {
                            optionNames = new OptionNames().allStillOptions(firmVersion.canUseFunction());
                        } else {
                            optionNames = new OptionNames().allMovieOptions(firmVersion.canUseFunction());
                        }
                        myModeIconId = R.drawable.btn_mode_my_normal;
                        GetOptionsAsyncTask task = new GetOptionsAsyncTask(getApplicationContext(),
                                optionNames, new GetOptionsAsyncTask.CallBackTask() {
                            @Override
                            public void onComplete(Options options) {
                                currentOptions.update(options);
                                currentExposureDelay = AppExposureDelay.getFromValue(options.getExposureDelay());
                                changeView(BracketModeActivity.this, options, firmVersion);
                            }

                            @Override
                            public void onError(ThetaCommandResult result) {
                                if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                                    failedToConnectToast.show();
                                    finish();
                                }
                            }
                        });
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                    // Self-timer function keeps this activity and only refreshes the displayed
                    // delay from the camera's latest enabled delay time.
                    case SELF_TIMER:
                        GetOptionsAsyncTask getOptionsAsyncTask = new GetOptionsAsyncTask(getApplicationContext(),
                                new OptionNames().latestEnabledExposureDelayTime(),
                                new GetOptionsAsyncTask.CallBackTask() {
                                    @Override
                                    public void onComplete(Options tmpOptions) {
                                        if (simpleProgressDialog != null) {
                                            simpleProgressDialog.dismissAllowingStateLoss();
                                        }
                                        currentExposureDelay = AppExposureDelay.getFromValue(tmpOptions.getLatestEnabledExposureDelayTime());
                                        updateSelfTimerNumber(tmpOptions.getLatestEnabledExposureDelayTime());
                                    }

                                    @Override
                                    public void onError(ThetaCommandResult result) {
                                        if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                                            failedToConnectToast.show();
                                            finish();
                                        }
                                    }
                                });
                        getOptionsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                }
            }

            @Override
            public void onChangeCaptureState(CameraState cameraState) {
                // Reacts only when the reported status differs from the one on screen. Shooting
                // states build the shooting layout only if the list is non-empty, because that
                // layout reads the first entry; a return to idle shows the waiting layout with the
                // finished toast.
                AppCaptureStatus captureStatus = AppCaptureStatus.getFromValue(cameraState.getState().getCaptureStatus());
                if (currentCaptureStatus != captureStatus) {
                    switch (captureStatus) {
                        case CAPTURE_STATUS_SELF_TIMER_COUNTDOWN:
                        case CAPTURE_STATUS_SHOOTING:
                        case CAPTURE_STATUS_BRACKET_SHOOTING:
                            if (autoBracketList.size() > 0) {
                                changeToShootingScreen(captureStatus, AppAutoBracket.getFromBracketParameters(autoBracketList));
                            }
                            break;
                        case CAPTURE_STATUS_IDLE:
                            resetCapturing(true);
                            break;
                        default:
                            break;
                    }
                }
                // The store-full toast appears only when the screen is idle and NO_MEMORY is the
                // first reported error.
                String[] cameraErrors = cameraState.getState().getCameraError();
                if (cameraErrors != null && cameraErrors.length != 0 &&
                        currentCaptureStatus.equals(AppCaptureStatus.CAPTURE_STATUS_IDLE) &&
                        cameraErrors[0].equals("NO_MEMORY")) {
                    failCameraStoreFull.show();
                }
            }

            @Override
            public void onChangeCaptureMode(CameraState cameraState) {
                simpleProgressDialog = new SimpleProgressDialog();
                simpleProgressDialog.showAllowingStateLoss(getFragmentManager());

                // Unlike onChangeFunction, a capture-mode change takes function and capture mode
                // from the camera state, and the normal branch pushes the reloaded options back to
                // the camera.
                AppFunction captureFunction = AppFunction.getFromValue(cameraState.getState().getFunction());
                final AppCaptureMode captureMode = AppCaptureMode.getFromValue(cameraState.getOptions().getCaptureMode());

                switch (captureFunction) {
                    case NORMAL:
                        Options changedNormalOptions;
                        if (captureMode.isImage()) {
                            changedNormalOptions = PrefSettingOptionsUtil.loadShootingSetOptions(pref, firmVersion);
                            changedNormalOptions.setAutoBracket(PrefSettingOptionsUtil.loadAutoBracket(pref, firmVersion));
                            // Restores the shooting method from the saved still capture mode,
                            // defaulting to NORMAL when nothing is saved.
                            changedNormalOptions.setShootingMethod(AppShootingMethod.getFromStillCaptureMode(getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE)
                                    .getInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE", AppShootingMethod.NORMAL.getStillCaptureMode())).getValue());
                        } else {
                            changedNormalOptions = PrefSettingOptionsUtil.loadMovieOptions(pref, firmVersion);
                        }
                        changedNormalOptions.setExposureDelay(AppExposureDelay.OFF.getExposureDelay());
                        currentExposureDelay = AppExposureDelay.getFromValue(AppExposureDelay.OFF.getExposureDelay());
                        currentOptions = changedNormalOptions;
                        // The camera's reported capture mode overrides the one loaded from
                        // preferences before the options are synced.
                        currentOptions.setCaptureMode(captureMode.getValue(firmVersion));
                        SettingOptionsUtil.setAndSyncOptions(getApplicationContext(),
                                currentOptions,
                                currentOptions,
                                firmVersion,
                                defaultSetOptionsCallBack);
                        changeView(BracketModeActivity.this, currentOptions, firmVersion);
                        break;
                    case MY_SETTING:
                        OptionNames optionNames;
                        if (captureMode.isImage()) {
                            optionNames = new OptionNames().allStillOptions(firmVersion.canUseFunction());
                        } else {
                            optionNames = new OptionNames().allMovieOptions(firmVersion.canUseFunction());
                        }

                        new GetOptionsAsyncTask(getApplicationContext(),
                                optionNames,
                                new GetOptionsAsyncTask.CallBackTask() {
                                    @Override
                                    public void onComplete(Options options) {
                                        currentOptions.update(options);
                                        currentExposureDelay = AppExposureDelay.getFromValue(options.getExposureDelay());
                                        changeView(BracketModeActivity.this, options, firmVersion);
                                    }

                                    @Override
                                    public void onError(ThetaCommandResult result) {
                                        if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                                            failedToConnectToast.show();
                                            finish();
                                        }
                                    }
                                })
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                    // Self timer after a capture-mode change: options are reloaded from
                    // preferences with their own delay set OFF, while currentExposureDelay takes
                    // the camera's latest enabled delay so the indicator still shows it.
                    case SELF_TIMER:
                        new GetOptionsAsyncTask(getApplicationContext(),
                                new OptionNames().latestEnabledExposureDelayTime(),
                                new GetOptionsAsyncTask.CallBackTask() {
                                    @Override
                                    public void onComplete(Options options) {
                                        if (simpleProgressDialog != null) {
                                            simpleProgressDialog.dismissAllowingStateLoss();
                                        }
                                        Options changedSelfTimerOptions;
                                        if (captureMode.isImage()) {
                                            changedSelfTimerOptions = PrefSettingOptionsUtil.loadShootingSetOptions(pref, firmVersion);
                                            changedSelfTimerOptions.setAutoBracket(PrefSettingOptionsUtil.loadAutoBracket(pref, firmVersion));
                                            changedSelfTimerOptions.setShootingMethod(AppShootingMethod.getFromStillCaptureMode(
                                                    getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE)
                                                            .getInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE", AppShootingMethod.NORMAL.getStillCaptureMode())).getValue());
                                        } else {
                                            changedSelfTimerOptions = PrefSettingOptionsUtil.loadMovieOptions(pref, firmVersion);
                                        }

                                        changedSelfTimerOptions.setExposureDelay(AppExposureDelay.OFF.getExposureDelay());
                                        currentExposureDelay = AppExposureDelay.getFromValue(options.getLatestEnabledExposureDelayTime());
                                        currentOptions = changedSelfTimerOptions;
                                        changeView(BracketModeActivity.this, currentOptions, firmVersion);
                                    }

                                    @Override
                                    public void onError(ThetaCommandResult result) {
                                        if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                                            failedToConnectToast.show();
                                            finish();
                                        }
                                    }
                                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                }
            }

            @Override
            public void onChangeRecordedTime(int recordTime) {

            }

            @Override
            public void onReceivePreviewData(byte[] preData) {

            }

            @Override
            public void onReceiveBatteryStatus(final String batteryState, final float batteryLevel) {
                // The update is posted to the UI thread and skipped until changeToShootingScreen
                // has created the container; the firmware check picks an image value, or an icon
                // title with a level text.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (batteryCapacityContainer != null) {
                            if (!firmVersion.canUseBatteryPercent()) {
                                currentBatteryStatusOsc1 = AppBatteryStatus.get(batteryState, batteryLevel);
                                batteryCapacityContainer.setValue(
                                        AppBatteryStatus.get(batteryState, batteryLevel)
                                                .getImageWhiteResourceId());
                            } else {
                                currentBatteryStatusOsc2 = AppBatteryStatusOsc2.get(batteryState,
                                        batteryLevel);
                                batteryCapacityContainer.setTitle(
                                        currentBatteryStatusOsc2
                                                .getWhiteIconResourceId());
                                batteryCapacityContainer.setValue(
                                        currentBatteryStatusOsc2
                                                .getBatteryLevel());
                            }
                        }
                    }
                });
            }

            @Override
            public void onLatestFileUriChange(String latestFileUri) {
                //unused
            }

            @Override
            public void onReceiveFileUri(String fileUri) {
                //unused
            }

            @Override
            public void onReceiveCapturedPictureNum(final int fileCount) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Maps the captured-file count to the remaining count and the entry shown.
                        // With 5 entries and fileCount 2, remaining is 3 and index 2 (the third
                        // entry) is shown; fileCount 0 gives remaining 0, and fileCount 0 or 5
                        // selects index 4, the last entry.
                        int totalNumber = autoBracketList.size();
                        int remainingNumber = fileCount == 0 ? 0 : totalNumber - fileCount;
                        int nowCapturing = (fileCount == 0 || fileCount >= totalNumber) ? totalNumber - 1 : fileCount;
                        if (captureProgressView != null) {
                            String remainingString = getResources()
                                    .getString(R.string.remaining_number_is, remainingNumber);
                            captureProgressView.setVisibility(View.VISIBLE);
                            captureProgressView.setDetail(String.valueOf(remainingString));
                        }
                        try {
                            BracketParameters bracketParameters = autoBracketList.get(nowCapturing);
                            // The parameter panel is rebuilt for that entry: aperture first when
                            // supported, then shutter speed, ISO and color temperature, and the
                            // panel is set disabled.
                            List<CaptureSettingItem> captureSettingItemsList = new ArrayList<CaptureSettingItem>();
                            if (firmVersion.canUseAperture()) {
                                CaptureSettingItem apertureCaptureSettingItem = new CaptureSettingItem(getApplicationContext(), R.string.capture_aperture_title);
                                apertureCaptureSettingItem.setTextParamResourceId(AppApertureValue.getFromValue(bracketParameters.getAperture()).getNameStringResourceId());
                                captureSettingItemsList.add(apertureCaptureSettingItem);
                            }
                            CaptureSettingItem shutterCaptureSettingItem = new CaptureSettingItem(getApplicationContext(), R.string.capture_shutter_speed_title);
                            shutterCaptureSettingItem.setTextParamResourceId(AppShutterSpeed.getFromValue(bracketParameters.getShutterSpeed()).getNameStringResourceId());
                            captureSettingItemsList.add(shutterCaptureSettingItem);

                            CaptureSettingItem isoCaptureSettingItem = new CaptureSettingItem(getApplicationContext(), R.string.capture_iso_title);
                            isoCaptureSettingItem.setTextParamResourceId(AppShootingIsoSpeed.getFromValue(bracketParameters.getIso()).getNameStringResourceId());
                            captureSettingItemsList.add(isoCaptureSettingItem);

                            CaptureSettingItem whiteBalanceCaptureSettingItem = new CaptureSettingItem(getApplicationContext(), R.string.capture_white_balance_title);
                            whiteBalanceCaptureSettingItem.setTextParamResourceId(AppColorTemperature.getFromValue(bracketParameters.getColorTemperature()).getNameStringResourceId());
                            captureSettingItemsList.add(whiteBalanceCaptureSettingItem);

                            if (captureParameterView != null) {
                                captureParameterView.setCaptureItems(captureSettingItemsList);
                                captureParameterView.setEnabled(false);
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            // Do nothing
                        }
                    }
                });

            }

            @Override
            public void onBleSelfTimerStateChange(ExecuteTable.CountdownStatus status) {
                // BLE countdown events: COUNTDOWN and DONE rebuild the shooting layout as
                // countdown or plain shooting when entries exist, and CANCELED_SHOOTING returns to
                // the waiting layout.
                final ExecuteTable.CountdownStatus countdownStatus = status;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (countdownStatus) {
                            case COUNTDOWN:
                                if (autoBracketList.size() > 0) {
                                    changeToShootingScreen(AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_COUNTDOWN,
                                            AppAutoBracket.getFromBracketParameters(autoBracketList));
                                }
                                break;
                            case DONE:
                                if (autoBracketList.size() > 0) {
                                    changeToShootingScreen(AppCaptureStatus.CAPTURE_STATUS_SHOOTING,
                                            AppAutoBracket.getFromBracketParameters(autoBracketList));
                                }
                                break;
                            case CANCELED_SHOOTING:
                                changeToWaitingScreen(false);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }

            @Override
            public void onReceiveError(String errorMessage) {
                //unused
            }

            @Override
            public void onReceiveCommunicationTime(long communicationTime) {
                //unused
            }

            @Override
            public void onReceivePostviewProgress(int percentage) {
                //unused
            }
        });

        // Polling is not started when the user is leaving for another shooting method, since
        // changeView is already moving away from this screen.
        if (!isChangeShootingMethod) {
            checkForUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // GPS defaults to on; with permission the location service starts now, otherwise the
        // request result is handled in onRequestPermissionsResult.
        if (pref.getBoolean("SHARED_PREFERENCE_KEY_GPS", true)) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                LocationService.startService(this);
            } else {
                String[] permissions = {android.Manifest.permission.ACCESS_FINE_LOCATION};
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_FINE_LOCATION);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling and location while paused; the task reference is dropped because onResume
        // builds a new one each time.
        if (checkForUpdateTask != null) {
            checkForUpdateTask.stop();
        }
        checkForUpdateTask = null;
        LocationService.stopService(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_FINE_LOCATION:
                // Assumes that request 1 asked for exactly one permission. An empty result array
                // from a cancelled request is ignored.
                if (permissions.length > 0 && grantResults.length > 0
                        && android.Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])) {
                    // A grant starts the location service; a refusal saves GPS off and sends
                    // disabled GPS info to the camera, so later resumes skip the permission
                    // request.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        LocationService.startService(this);
                    } else {
                        // Since it was refused, it is turned OFF.
                        SharedPreferences.Editor editor = getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("SHARED_PREFERENCE_KEY_GPS", false);
                        editor.commit();
                        Options setOptions = new Options().setGpsInfo(GpsInfo.DISABLED_GPS);
                        SettingOptionsUtil.setAndSyncOptions(getApplicationContext(),
                                currentOptions,
                                setOptions,
                                firmVersion,
                                defaultSetOptionsCallBack);
                    }
                }
        }
        // super runs for every request code, including ones this class does not handle.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 15: add a bracket item, 16: edit a bracket item, 13: shooting settings
        if ((REQUEST_CODE_BRACKET_FOR_ADD == requestCode || REQUEST_CODE_BRACKET_FOR_EDIT == requestCode)
                && RESULT_OK == resultCode) {
            Options addedOptions = intent.getParcelableExtra(PARAM_ADDED_OPTIONS);
            // The editor returns one parameter set, stored in the shape the firmware accepts:
            // full-parameter firmware includes aperture, the v3 shape omits it, and older firmware
            // keeps only ISO, shutter speed and color temperature, with ISO first in that
            // constructor. The newer shapes also fix manual exposure, default compensation and
            // color-temperature white balance.
            BracketParameters bracketParameters;
            if (firmVersion.canSetFullParamBracket()) {
                bracketParameters = new BracketParameters(
                        AppExposureProgram.FULL_MANUAL.getExposureProgram(),
                        addedOptions.getApertureValue(),
                        addedOptions.getShutterSpeed(),
                        addedOptions.getIso(),
                        AppExposureCompensation.DEFAULT_EXPOSURE.getValue(),
                        AppWhiteBalance.COLOR_TEMPERATURE.getValue(),
                        addedOptions.getColorTemperature());
            } else if (firmVersion.canSetV3ParamBracket()) {
                bracketParameters = new BracketParameters(
                        AppExposureProgram.FULL_MANUAL.getExposureProgram(),
                        addedOptions.getShutterSpeed(),
                        addedOptions.getIso(),
                        AppExposureCompensation.DEFAULT_EXPOSURE.getValue(),
                        AppWhiteBalance.COLOR_TEMPERATURE.getValue(),
                        addedOptions.getColorTemperature());
            } else {
                bracketParameters =
                        new BracketParameters(addedOptions.getIso(),
                                addedOptions.getShutterSpeed(),
                                addedOptions.getColorTemperature());
            }

            // Adding appends and scrolls to the new last row; editing replaces the row named by
            // the returned position and is skipped when that extra is missing and reads as -1.
            if (REQUEST_CODE_BRACKET_FOR_ADD == requestCode) {
                autoBracketList.add(bracketParameters);
                setItemList(autoBracketList, autoBracketList.size() - 1);
            } else if (REQUEST_CODE_BRACKET_FOR_EDIT == requestCode) {
                int clickPosition = intent.getIntExtra(PARAM_CLICKED_POSITION, -1);
                if (clickPosition != -1) {
                    autoBracketList.set(clickPosition, bracketParameters);
                    setItemList(autoBracketList, clickPosition);
                }
            }
            // After either change the whole list is rebuilt into an AutoBracket for
            // currentOptions; outside My Setting it is also saved to preferences.
            AutoBracket autoBracket = new AutoBracket();
            autoBracket.setBracketNumber(autoBracketList.size());
            autoBracket.setBracketParameters(autoBracketList);
            currentOptions.setAutoBracket(autoBracket);
            if (currentFunction != AppFunction.MY_SETTING) {
                PrefSettingOptionsUtil.updateAutoBracket(pref, autoBracket, firmVersion);
            }

        } else if (REQUEST_CODE_OPEN_SHOOT_SETTING == requestCode) {
            // Returning from shoot settings replaces options, function and delay with the returned
            // ones and reloads the list from the returned AutoBracket; a missing or zero-count
            // bracket leaves the list empty.
            currentOptions = intent.getParcelableExtra("KEY_CURRENT_OPTIONS");
            currentFunction = AppFunction.getFromValue(currentOptions.getFunction());
            currentExposureDelay = AppExposureDelay.getFromValue(currentOptions.getExposureDelay());
            autoBracketList.clear();
            if (intent.getBooleanExtra("KEY_MY_SETTING_CHANGED", false)) {
                myModeIconId = R.drawable.btn_mode_my_changed_normal;
            } else {
                myModeIconId = R.drawable.btn_mode_my_normal;
            }
            AutoBracket autoBracket = currentOptions.getAutoBracket();
            if (autoBracket != null && autoBracket.getBracketNumber() > 0) {
                for (BracketParameters bp : currentOptions.getAutoBracket().getBracketParameters()) {
                    autoBracketList.add(bp);
                }
            }
            // If the user picked a shooting method other than BRACKET, the flag stops onResume
            // from syncing options and polling while changeView moves to that method's screen.
            AppShootingMethod shootingMethod = AppShootingMethod.getFromValue(currentOptions.getShootingMethod());
            if (shootingMethod != AppShootingMethod.BRACKET) {
                isChangeShootingMethod = true;
                changeView(this, currentOptions, firmVersion);
            }
        }

        // Re-evaluates the shutter and add buttons after every result, since the list size may
        // have changed.
        setBracketModeView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys act as the shutter: idle starts a capture once the list reaches
        // BRACKET_MIN_NUMBER, any capturing state stops it, and the key is consumed in every state
        // so the volume does not change.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            switch (currentCaptureStatus) {
                case CAPTURE_STATUS_IDLE:
                    if (autoBracketList.size() >= BRACKET_MIN_NUMBER) {
                        startCapture();
                    }
                    break;
                case CAPTURE_STATUS_SELF_TIMER_COUNTDOWN:
                case CAPTURE_STATUS_SHOOTING:
                case CAPTURE_STATUS_BRACKET_SHOOTING:
                    View shutterButton = findViewById(R.id.btn_shutter);
                    stopCapture(shutterButton);
                    break;
                default:
                    break;
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Switches activity right away when the app is in the foreground; otherwise the switch is
     * stored in onActivityStartListener and runs when that listener's onStartActivity is called.
     */
    public void changeView(final Activity activity, final Options options, final CameraFirmVersion cameraModel) {
        if (isApplicationForeground(activity)) {
            ShootingActivityHandler.changeShootingActivity(activity, options, cameraModel);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    ShootingActivityHandler.changeShootingActivity(activity, options, cameraModel);
                }
            };
        }
    }

    @Override
    public void finish() {
        // Each finish() call in this class releases the event receiver, poll task and any self
        // timer first; the timer reference is cleared so it is not cancelled again.
        if (eventReceiver != null) {
            eventReceiver.destroy();
        }
        if (checkForUpdateTask != null) {
            checkForUpdateTask.stop();
        }
        if (startSelfTimerTask != null) {
            startSelfTimerTask.cancelSelfTimer();
            startSelfTimerTask = null;
        }
        super.finish();
    }

    /**
     * Hands the list to whichever adapter the firmware uses, refreshes it, and scrolls the
     * RecyclerView to the given row, such as the new last row after an add.
     */
    private void setItemList(List<BracketParameters> bracketParametersList, int scrollTo) {
        if (firmVersion.canSetFullParamBracket()) {
            fullParamBracketViewAdapter.setItemList(bracketParametersList, scrollTo);
            fullParamBracketViewAdapter.notifyDataSetChanged();
        } else {
            bracketRecycleViewAdapter.setItemList(bracketParametersList, scrollTo);
            bracketRecycleViewAdapter.notifyDataSetChanged();
        }
        RecyclerView rcView = (RecyclerView) findViewById(R.id.bracket_recycle_view);
        rcView.scrollToPosition(scrollTo);
    }

    /**
     * Sets the status to idle first so polling and key handling see the camera as idle, then
     * inflates the waiting layout, which replaces every view from the shooting layout; the rest of
     * the method rewires that layout.
     */
    private void changeToWaitingScreen(boolean showFinishMessage) {
        currentCaptureStatus = AppCaptureStatus.CAPTURE_STATUS_IDLE;
        setContentView(R.layout.activity_bracket_mode);
        if (showFinishMessage) {
            Toast.makeText(getApplicationContext(), R.string.recording_finished, Toast.LENGTH_LONG).show();
        }

        // Where supported, top/bottom correction is set back to its default on the camera; the
        // result is ignored either way.
        if (firmVersion.canChangeImageTopBottomCorrection()) {
            Options options = new Options().setTopBottomCorrection(AppTopBottomCorrection.DEFAULT.getValue());
            SetOptionsAsyncTask setOptionsAsyncTask = new SetOptionsAsyncTask(getApplicationContext(), options, new SetOptionsAsyncTask.CallBackTask() {
                @Override
                public void onComplete(Options completeOptions, boolean imageFileEnableState) {
                    // none
                }

                @Override
                public void onError(ThetaCommandResult result) {
                    // none
                }
            });
            setOptionsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Cancels any self timer left from a countdown that did not complete.
        if (startSelfTimerTask != null) {
            startSelfTimerTask.cancelSelfTimer();
        }

        // Reloads entries from currentOptions through a temporary list, which keeps them even if
        // the AutoBracket holds the same list instance passed to setBracketParameters elsewhere,
        // since autoBracketList is cleared before the refill.
        AutoBracket autoBracket = currentOptions.getAutoBracket();
        if (autoBracket != null) {
            List<BracketParameters> bracketParametersList = new ArrayList<BracketParameters>();
            bracketParametersList.addAll(autoBracket.getBracketParameters());
            autoBracketList.clear();
            autoBracketList.addAll(bracketParametersList);
        }

        RecyclerView rcView = (RecyclerView) findViewById(R.id.bracket_recycle_view);
        // The list grows and shrinks with adds and deletes, so the RecyclerView is not given a
        // fixed size.
        rcView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        rcView.setLayoutManager(layoutManager);

        if (firmVersion.canSetFullParamBracket()) {
            fullParamBracketViewAdapter = new FullParamBracketRecycleViewAdapter(getApplicationContext(), autoBracketList);
            fullParamBracketViewAdapter.setOnItemClickListener(new FullParamBracketRecycleViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Tapping a row opens the editor prefilled with that entry in manual,
                    // color-temperature mode with the current file format; the result returns as
                    // an edit of that position.
                    final FileFormat fileFormat = currentOptions.getFileFormat();
                    Intent intent = new Intent(BracketModeActivity.this, BracketPreviewSettingActivity.class);
                    intent.putExtra(PARAM_CLICKED_POSITION, position);
                    Options clickedOptions = new Options();
                    clickedOptions.setCaptureMode(AppCaptureMode.IMAGE.getValue(firmVersion));
                    clickedOptions.setExposureProgram(AppExposureProgram.FULL_MANUAL.getExposureProgram());
                    clickedOptions.setShutterSpeed(autoBracketList.get(position).getShutterSpeed());
                    clickedOptions.setIso(autoBracketList.get(position).getIso());
                    clickedOptions.setApertureValue(autoBracketList.get(position).getAperture());
                    clickedOptions.setWhiteBalance(AppWhiteBalance.COLOR_TEMPERATURE.getValue());
                    clickedOptions.setColorTemperature(autoBracketList.get(position).getColorTemperature());
                    clickedOptions.setFileFormat(fileFormat);
                    intent.putExtra(PARAM_OPTIONS_FOR_EDIT, clickedOptions);
                    intent.putExtra(CAMERA_MODEL_NAME, firmVersion.getModelName());
                    startActivityForResult(intent, REQUEST_CODE_BRACKET_FOR_EDIT);
                }
            });
            fullParamBracketViewAdapter.setOnItemDeleteClickListener(new FullParamBracketRecycleViewAdapter.OnItemDeleteClickListener() {
                @Override
                public void onItemDeleteClick(int position) {
                    // Deleting removes the row through the adapter, then rebuilds the AutoBracket
                    // from autoBracketList, saves it outside My Setting, and rechecks the button
                    // limits.
                    fullParamBracketViewAdapter.remove(position);
                    AutoBracket autoBracket = new AutoBracket();
                    autoBracket.setBracketNumber(autoBracketList.size());
                    autoBracket.setBracketParameters(autoBracketList);
                    currentOptions.setAutoBracket(autoBracket);
                    if (currentFunction != AppFunction.MY_SETTING) {
                        PrefSettingOptionsUtil.updateAutoBracket(pref, autoBracket, firmVersion);
                    }
                    setBracketModeView();
                }
            });
            rcView.setAdapter(fullParamBracketViewAdapter);
        } else {
            bracketRecycleViewAdapter = new BracketRecycleViewAdapter(getApplicationContext(), autoBracketList);
            bracketRecycleViewAdapter.setOnItemClickListener(new BracketRecycleViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(BracketModeActivity.this, BracketPreviewSettingActivity.class);
                    intent.putExtra(PARAM_CLICKED_POSITION, position);
                    Options clickedOptions = new Options();
                    clickedOptions.setExposureProgram(AppExposureProgram.FULL_MANUAL.getExposureProgram());
                    clickedOptions.setCaptureMode(AppCaptureMode.IMAGE.getValue(firmVersion));
                    clickedOptions.setShutterSpeed(autoBracketList.get(position).getShutterSpeed());
                    clickedOptions.setIso(autoBracketList.get(position).getIso());
                    clickedOptions.setColorTemperature(autoBracketList.get(position).getColorTemperature());
                    clickedOptions.setFileFormat(currentOptions.getFileFormat());
                    clickedOptions.setWhiteBalance(AppWhiteBalance.COLOR_TEMPERATURE.getValue());
                    intent.putExtra(PARAM_OPTIONS_FOR_EDIT, clickedOptions);
                    intent.putExtra(CAMERA_MODEL_NAME, firmVersion.getModelName());
                    startActivityForResult(intent, REQUEST_CODE_BRACKET_FOR_EDIT);
                }
            });
            bracketRecycleViewAdapter.setOnItemDeleteClickListener(new BracketRecycleViewAdapter.OnItemDeleteClickListener() {
                @Override
                public void onItemDeleteClick(int position) {
                    bracketRecycleViewAdapter.remove(position);
                    AutoBracket autoBracket = new AutoBracket();
                    autoBracket.setBracketNumber(autoBracketList.size());
                    autoBracket.setBracketParameters(autoBracketList);
                    currentOptions.setAutoBracket(autoBracket);
                    if (currentFunction != AppFunction.MY_SETTING) {
                        PrefSettingOptionsUtil.updateAutoBracket(pref, autoBracket, firmVersion);
                    }
                    setBracketModeView();
                }
            });
            rcView.setAdapter(bracketRecycleViewAdapter);
        }

        // Swiping left or right deletes the row the same way as the delete icon; onMove returns
        // false so rows cannot be dragged to reorder.
        ItemTouchHelper.SimpleCallback simpleCallback =
                new ItemTouchHelper.SimpleCallback(0,
                        ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                    @Override
                    public boolean onMove(RecyclerView recyclerView,
                                          RecyclerView.ViewHolder viewHolder,
                                          RecyclerView.ViewHolder target) {
                        return false;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        int position = viewHolder.getAdapterPosition();
                        if (firmVersion.canSetFullParamBracket()) {
                            fullParamBracketViewAdapter.remove(position);
                        } else {
                            bracketRecycleViewAdapter.remove(position);
                        }
                        AutoBracket autoBracket = new AutoBracket();
                        autoBracket.setBracketNumber(autoBracketList.size());
                        autoBracket.setBracketParameters(autoBracketList);
                        currentOptions.setAutoBracket(autoBracket);
                        if (currentFunction != AppFunction.MY_SETTING) {
                            PrefSettingOptionsUtil.updateAutoBracket(pref, autoBracket, firmVersion);
                        }
                        setBracketModeView();
                    }
                };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(rcView);

        ImageView startCapturingButton = (ImageView) findViewById(R.id.btn_bracket_shutter);
        startCapturingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled at once so a second tap cannot send another start before
                // the shooting layout replaces it.
                view.setEnabled(false);
                startCapture();
            }
        });

        ImageView captureSettingButton = (ImageView) findViewById(R.id.other_capture_setting_button);
        captureSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the connection before opening settings: the screen closes only when the
                // camera is both disconnected and not powered on, otherwise still-image or movie
                // settings open according to the camera's capture mode.
                new GetConnectStatusAsyncTask(getApplicationContext(),
                        new GetConnectStatusAsyncTask.CallBack() {
                            @Override
                            public void onComplete(ThetaConnectStatus connectStatus) {
                                if (connectStatus.isConnectedTheta() == false &&
                                        connectStatus.getCameraPower() != StateTable.CameraPower.ON) {
                                    failedToConnectToast.show();
                                    finish();
                                } else {
                                    if (connectStatus.getCaptureMode().equals(OptionsTable.CaptureMode.IMAGE.getName())) {
                                        ShootSettingActivity.startView(BracketModeActivity.this, currentOptions);
                                    } else {
                                        MovieSettingActivity.startView(BracketModeActivity.this, currentOptions);
                                    }
                                }
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        ImageView openPayParmViewButton = (ImageView) findViewById(R.id.btn_add_bracket_setting);
        openPayParmViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BracketModeActivity.this, BracketPreviewSettingActivity.class);
                intent.putExtra(CAMERA_MODEL_NAME, firmVersion.getModelName());
                Options addOptions;
                // New entries start from the last entry's values, or from defaults when the list
                // is empty; aperture is set only for full-parameter firmware, and both paths force
                // manual exposure and color-temperature white balance.
                if (autoBracketList.isEmpty() == false) {
                    addOptions = new Options();
                    int lastIndex = autoBracketList.size() - 1;
                    if (firmVersion.canSetFullParamBracket()) {
                        addOptions.setApertureValue(autoBracketList.get(lastIndex).getAperture());
                    }
                    addOptions.setCaptureMode(AppCaptureMode.IMAGE.getValue(firmVersion));
                    addOptions.setExposureProgram(AppExposureProgram.FULL_MANUAL.getExposureProgram());
                    addOptions.setWhiteBalance(AppWhiteBalance.COLOR_TEMPERATURE.getValue());
                    addOptions.setShutterSpeed(autoBracketList.get(lastIndex).getShutterSpeed());
                    addOptions.setIso(autoBracketList.get(lastIndex).getIso());
                    addOptions.setColorTemperature(autoBracketList.get(lastIndex).getColorTemperature());
                    addOptions.setFileFormat(currentOptions.getFileFormat());
                    intent.putExtra(PARAM_OPTIONS_FOR_EDIT, addOptions);
                } else {
                    addOptions = new Options();
                    if (firmVersion.canSetFullParamBracket()) {
                        addOptions.setApertureValue(AppApertureValue.DEFAULT.getValue());
                    }
                    addOptions.setCaptureMode(AppCaptureMode.IMAGE.getValue(firmVersion));
                    addOptions.setExposureProgram(AppExposureProgram.FULL_MANUAL.getExposureProgram());
                    addOptions.setWhiteBalance(AppWhiteBalance.COLOR_TEMPERATURE.getValue());
                    addOptions.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
                    addOptions.setIso(AppShootingIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
                    addOptions.setColorTemperature(AppColorTemperature.DEFAULT_COLOR_TEMPERATURE.getValue());
                    addOptions.setFileFormat(currentOptions.getFileFormat());
                    intent.putExtra(PARAM_OPTIONS_FOR_EDIT, addOptions);
                }

                // The editor's result comes back to onActivityResult as an add.
                startActivityForResult(intent, REQUEST_CODE_BRACKET_FOR_ADD);
            }
        });

        ImageButton imageButton = (ImageButton) findViewById(R.id.btn_move_to_album);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The album opens only when no plugin is running on the camera, and this activity
                // then closes; errors are only logged.
                new GetStateAsyncTask(getApplicationContext(), new GetStateAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(State state) {
                        if (!state.isPluginRunning()) {
                            CameraAlbumActivity.startView(BracketModeActivity.this);
                            finish();
                        } else {
                            isRunningPluginToast.show();
                        }
                    }

                    @Override
                    public void onError(ThetaCommandResult result) {
                        Timber.d("failedToGetState");
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // With only BLE connected the album button stays disabled until a Wi-Fi connect event
        // enables it.
        if (ThetaController.isConnectedOnlyBle()) {
            imageButton.setEnabled(false);
        }

        // Refreshes the self-timer and My Setting indicators and the button limits, and dismisses
        // a progress dialog left open by a function or capture-mode change.
        updateSelfTimerNumber(currentExposureDelay.getExposureDelay());
        updateMyMode(currentFunction, myModeIconId);
        setBracketModeView();
        if (simpleProgressDialog != null) {
            simpleProgressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * The views are looked up in the current layout and nothing happens if either is absent. A
     * delay of 0 hides both; 10 shows the self-timer string formatted with 10.
     */
    private void updateSelfTimerNumber(int selfTimerNumber) {
        ImageView imageView = (ImageView) findViewById(R.id.bracket_self_timer_icon);
        TextView textView = (TextView) findViewById(R.id.bracket_self_timer_value);
        if (imageView != null && textView != null) {
            if (selfTimerNumber > 0) {
                textView.setText(getResources().getString(R.string.self_timer_time, selfTimerNumber));
                imageView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posted to the UI thread because the poll callback calls it. The icon appears only in My
     * Setting mode and is skipped when the current layout has no such view.
     */
    private void updateMyMode(final AppFunction setFunction, final int myModeIconId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView imageView = (ImageView) findViewById(R.id.bracket_mode_my_icon);
                if (imageView != null) {
                    switch (setFunction) {
                        case MY_SETTING:
                            imageView.setImageResource(myModeIconId);
                            imageView.setVisibility(View.VISIBLE);
                            break;
                        default:
                            imageView.setVisibility(View.GONE);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Enables controls by list size. With a limit of 13, one entry disables the shutter and
     * enables add; 2 to 12 enable both; 13 disables add.
     */
    private void setBracketModeView() {
        ImageView startCapturingButton = (ImageView) findViewById(R.id.btn_bracket_shutter);
        ImageView openPayParmViewButton = (ImageView) findViewById(R.id.btn_add_bracket_setting);

        if (autoBracketList.size() < BRACKET_MIN_NUMBER) {
            startCapturingButton.setEnabled(false);
        } else {
            startCapturingButton.setEnabled(true);
        }
        if (bracketListMaxNumber <= autoBracketList.size()) {
            openPayParmViewButton.setEnabled(false);
        } else {
            openPayParmViewButton.setEnabled(true);
        }
    }

    /**
     * Self-timer task: changeToShootingScreen creates one with inert callbacks when none exists,
     * startSelfTimer replaces it with a counting one, and stopCapture, changeToWaitingScreen and
     * finish stop or cancel it.
     */
    protected StartSelfTimerTask startSelfTimerTask = null;

    /**
     * Sends the bracket list with color-temperature white balance and zero exposure compensation.
     * The shooting layout is shown before the command runs, as a countdown when a self timer is
     * set, and any error returns to the waiting layout.
     */
    private void startCapture() {
        Options setOptions = new Options();
        AppAutoBracket appAutoBracket = AppAutoBracket.getFromBracketParameters(autoBracketList);
        setOptions.setAutoBracket(appAutoBracket.getAutoBracket());
        setOptions.setWhiteBalance(AppWhiteBalance.COLOR_TEMPERATURE.getValue());
        setOptions.setExposureCompensation(AppExposureCompensation.EXPOSURE0.getValue());

        if (currentExposureDelay.isSelfTimerEnabled()) {
            changeToShootingScreen(AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_COUNTDOWN, appAutoBracket);

        } else {
            changeToShootingScreen(AppCaptureStatus.CAPTURE_STATUS_SHOOTING, appAutoBracket);
        }
        StartAutoBracketCaptureTask task = new StartAutoBracketCaptureTask(getApplicationContext(), new StartCaptureTask.ResultCallback() {
            @Override
            public void onComplete() {
                Bundle bundle = new Bundle();
                // The tracked shot count comes from currentOptions' bracket, not from the list
                // just sent.
                bundle.putInt("shots", currentOptions.getAutoBracket().getBracketNumber());
                FirebaseTracking.track(getApplicationContext(), "start_bracket", bundle);
            }

            @Override
            public void onReceiveCommunicationTime(long communicationTime) {
                // The command reports its communication time, which startSelfTimer passes with the
                // delay to a new StartSelfTimerTask.
                startSelfTimer(communicationTime);
            }

            @Override
            public void onError(ThetaCommandResult resultCode) {
                Timber.w("StartAutoBracketCaptureTask:onError:%s", resultCode);
                // A disconnect closes the screen; a mode mismatch shows a toast and broadcasts
                // VIDEO_STANDBY; store-full and busy show toasts; every error then restores the
                // waiting layout.
                if (resultCode == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                    failedToConnectToast.show();
                    finish();
                } else if (resultCode == ThetaCommandResult.FAIL_MODE_MISMATCH) {
                    captureStatusMismatchToast.show();
                    ChangeCapturingScreenReceiver.sendBroadcast(getApplicationContext(), ShootingModeStatus.VIDEO_STANDBY);
                } else if (resultCode == ThetaCommandResult.FAIL_STORE_FULL) {
                    failStoreFullCameraToast.show();
                } else if (resultCode == ThetaCommandResult.FAIL_DEVICE_BUSY) {
                    deviceBusyToast.show();
                }
                changeToWaitingScreen(false);
            }
        }, setOptions);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds the shooting layout on the UI thread. The bracket passed in must be non-empty because
     * its first entry fills the parameter panel; the event callbacks check the list size before
     * calling.
     */
    private void changeToShootingScreen(final AppCaptureStatus captureStatus,
                                        final AppAutoBracket appAutoBracket) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setContentView(R.layout.activity_shooting);
                currentCaptureStatus = captureStatus;

                // Self timer
                if (startSelfTimerTask == null) {
                    // Only onCancelNotAllowed acts in this task; it gives stopCapture a non-null
                    // task to stop during a countdown that this screen did not start itself.
                    startSelfTimerTask = new StartSelfTimerTask(new StartSelfTimerTask.CallBack() {
                        @Override
                        public void onCountDown(int second) {

                        }

                        @Override
                        public void onCountDownComplete() {

                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onCancelNotAllowed() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (simpleProgressDialog != null) {
                                        simpleProgressDialog.dismissAllowingStateLoss();
                                    }
                                }
                            });
                        }
                    });
                }

                // Hide preview
                findViewById(R.id.full_screen_preview_glsurfaceview).setVisibility(View.GONE);
                findViewById(R.id.equi_preview_surfaceview).setVisibility(View.GONE);
                findViewById(R.id.equi_preview_container).setVisibility(View.GONE);
                findViewById(R.id.off_preview_container).setVisibility(View.GONE);
                findViewById(R.id.off_preview_image_view).setVisibility(View.GONE);
                findViewById(R.id.preview_switch).setVisibility(View.GONE);

                // Top Buttons
                findViewById(R.id.btn_move_to_album).setEnabled(false);
                // The album and settings buttons are disabled and the bracket toolbar replaces the
                // normal top bar while capturing.
                findViewById(R.id.other_capture_setting_button).setEnabled(false);
                findViewById(R.id.top_bar_normal).setVisibility(View.GONE);
                findViewById(R.id.top_bracket_toolbar).setVisibility(View.VISIBLE);
                ImageButton myModeButton = (ImageButton) findViewById(R.id.btn_change_exposure_program);
                // The My Setting button shows the stored icon only in My Setting mode and only
                // once an icon id has been set.
                if (currentFunction.isMySettingMode()) {
                    if (myModeIconId > 0) {
                        myModeButton.setImageResource(myModeIconId);
                        myModeButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    myModeButton.setVisibility(View.GONE);
                }

                // Bottom Text Area
                List<BracketParameters> bracketParametersList = appAutoBracket.getBracketParameters();
                // The total shown is the number of entries passed in, formatted with the bracket
                // count string, so five entries show 5.
                captureNumber = bracketParametersList.size();
                captureMethodView = (CaptureMethodView) findViewById(R.id.capture_method_view);
                totalCaptureNumber = new ParameterContainer(getApplicationContext());
                totalCaptureNumber.addTextTitle();
                totalCaptureNumber.addTextValue();
                totalCaptureNumber.setTitle(R.string.capturing_bracket_view_number_label);
                totalCaptureNumber.setValue(String.format(
                        getString(R.string.bracket_setting_parameter_number), captureNumber));

                captureMethodView.addParameterContainer(totalCaptureNumber);

                // Battery display style follows the firmware: an image value under a text title,
                // or an icon title with a text level, seeded from the values held in the fields.
                batteryCapacityContainer = new ParameterContainer(getApplicationContext());
                if (!firmVersion.canUseBatteryPercent()) {
                    batteryCapacityContainer.addTextTitle();
                    batteryCapacityContainer.setTitle(R.string.camera_battery_remaining_capacity);
                    batteryCapacityContainer.addImageValue();
                    batteryCapacityContainer.setValue(currentBatteryStatusOsc1.getImageWhiteResourceId());
                } else {
                    batteryCapacityContainer.addImageTitle();
                    batteryCapacityContainer.setTitle(currentBatteryStatusOsc2.getWhiteIconResourceId());
                    batteryCapacityContainer.addTextValue();
                    batteryCapacityContainer.setValue(currentBatteryStatusOsc2.getBatteryLevel());
                }
                captureMethodView.addParameterContainer(batteryCapacityContainer);

                captureProgressView = (CaptureProgressView) findViewById(R.id.capture_progress_view);
                captureProgressView.setOutline(R.string.capturing_timelapse_view_title);
                captureProgressView.setVisibility(View.VISIBLE);
                // On OSC2 firmware the remaining count starts at the total;
                // onReceiveCapturedPictureNum updates it as files arrive.
                if (firmVersion.isOsc2()) {
                    captureProgressView.setDetail(String.format(getString(R.string.remaining_number_is), captureNumber));
                }

                // Plain shooting hides any countdown; a countdown state shows the countdown view
                // flashing with no number until startSelfTimer supplies one.
                if (AppCaptureStatus.CAPTURE_STATUS_SHOOTING == captureStatus) {
                    closeSelfTimerCountdown();
                } else if (AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_COUNTDOWN == captureStatus) {
                    selfTimerProgressView = (CaptureProgressView) findViewById(R.id.self_timer_capture_progress_view);
                    if (startSelfTimerTask != null) {
                        showSelfTimerCountdown(false, currentExposureDelay.getExposureDelay());
                    }
                }

                captureMethodView.setSelfTimerNumber(currentExposureDelay.getExposureDelay());

                final ImageButton imageButton = (ImageButton) findViewById(R.id.btn_shutter);
                imageButton.setImageResource(R.drawable.selector_recording_btn);
                // The stop button is disabled for plain shooting and enabled for a countdown or
                // bracket shooting; onCountDownComplete re-enables it after the countdown turns
                // into shooting.
                if (captureStatus == AppCaptureStatus.CAPTURE_STATUS_SHOOTING) {
                    imageButton.setEnabled(false);
                } else {
                    imageButton.setEnabled(true);
                }
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        stopCapture(view);
                    }
                });

                List<CaptureSettingItem> captureSettingItemList = new ArrayList<CaptureSettingItem>();
                if (firmVersion.canUseAperture()) {
                    CaptureSettingItem apertureCaptureSettingItem = new CaptureSettingItem(getApplicationContext(), R.string.capture_aperture_title);
                    apertureCaptureSettingItem.setTextParamResourceId(AppApertureValue.getFromValue(bracketParametersList.get(0).getAperture()).getNameStringResourceId());
                    captureSettingItemList.add(apertureCaptureSettingItem);
                }
                CaptureSettingItem shutterCaptureSettingItem = new CaptureSettingItem(getApplicationContext(), R.string.capture_shutter_speed_title);
                shutterCaptureSettingItem.setTextParamResourceId(AppShutterSpeed.getFromValue(bracketParametersList.get(0).getShutterSpeed()).getNameStringResourceId());
                captureSettingItemList.add(shutterCaptureSettingItem);

                CaptureSettingItem isoCaptureSettingItem = new CaptureSettingItem(getApplicationContext(), R.string.capture_iso_title);
                isoCaptureSettingItem.setTextParamResourceId(AppShootingIsoSpeed.getFromValue(bracketParametersList.get(0).getIso()).getNameStringResourceId());
                captureSettingItemList.add(isoCaptureSettingItem);


                CaptureSettingItem whiteBalanceCaptureSettingItem = new CaptureSettingItem(getApplicationContext(), R.string.capture_white_balance_title);
                whiteBalanceCaptureSettingItem.setTextParamResourceId(AppColorTemperature.getFromValue(bracketParametersList.get(0).getColorTemperature()).getNameStringResourceId());
                captureSettingItemList.add(whiteBalanceCaptureSettingItem);


                captureParameterView = (CaptureParameterView) findViewById(R.id.capture_parameter);
                captureParameterView.setCaptureItems(captureSettingItemList);
                captureParameterView.setEnabled(false);
            }
        });
    }

    /**
     * Shows the progress dialog and disables the button, then stops either the countdown or the
     * running bracket. On success the dialog stays up until the camera reports idle and
     * changeToWaitingScreen dismisses it; on error the button and dialog are restored.
     */
    private void stopCapture(final View view) {
        simpleProgressDialog = new SimpleProgressDialog();
        simpleProgressDialog.showAllowingStateLoss(getFragmentManager());
        view.setEnabled(false);
        if (AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_COUNTDOWN == currentCaptureStatus) {
            // During a countdown only the self timer is stopped; no stop command is sent to the
            // camera.
            startSelfTimerTask.stopSelfTimer(getApplicationContext());
        } else {
            AppAutoBracket appAutoBracket = AppAutoBracket.getFromBracketParameters(autoBracketList);
            // The stop timeout comes from the bracket built from the current list.
            StopCaptureTask task = new StopCaptureTask(getApplicationContext(), appAutoBracket.getTimeout(), new StopCaptureTask.CallBackTask() {
                @Override
                public void onComplete() {
                    FirebaseTracking.track(getApplicationContext(), "stop_bracket", null);
                }

                @Override
                public void onError(ThetaCommandResult result) {
                    view.setEnabled(true);
                    if (simpleProgressDialog != null) {
                        simpleProgressDialog.dismissAllowingStateLoss();
                        simpleProgressDialog = null;
                    }
                    // Only an unavailable service or a disconnect gets feedback, and the
                    // disconnect also closes the screen; other errors just leave the re-enabled
                    // button.
                    if (result == ThetaCommandResult.FAIL_SERVICE_UNAVAILABLE) {
                        deviceBusyToast.show();
                    } else if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                        failedToConnectToast.show();
                        finish();
                    }
                }
            });
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Runs when the countdown ends: hides the countdown and rebuilds the shooting layout as plain
     * shooting from the current list.
     */
    private void countDownComplete() {
        closeSelfTimerCountdown();
        changeToShootingScreen(AppCaptureStatus.CAPTURE_STATUS_SHOOTING, AppAutoBracket.getFromBracketParameters(autoBracketList));
    }

    /**
     * Replaces any existing task with one built from currentExposureDelay and the communication
     * time; each tick updates the countdown text, completion switches to plain shooting, and a
     * cancel hides the countdown.
     */
    protected void startSelfTimer(long communicationTime) {
        startSelfTimerTask = new StartSelfTimerTask(currentExposureDelay.getExposureDelay(), communicationTime, new StartSelfTimerTask.CallBack() {
            @Override
            public void onCountDown(final int second) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (selfTimerProgressView != null) {
                            selfTimerProgressView.setSelfTimerDetail(String.valueOf(second));
                        }
                    }
                });
            }

            @Override
            public void onCountDownComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countDownComplete();
                        ImageButton shutterButton = (ImageButton) findViewById(R.id.btn_shutter);
                        shutterButton.setEnabled(true);
                    }
                });
            }

            @Override
            public void onCancel() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeSelfTimerCountdown();
                    }
                });
            }

            @Override
            public void onCancelNotAllowed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (simpleProgressDialog != null) {
                            simpleProgressDialog.dismissAllowingStateLoss();
                        }
                    }
                });
            }
        });
        // The task is started on the UI thread, as AsyncTask requires, and only when a self timer
        // is enabled; the countdown view then shows the full delay as a steady number.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentExposureDelay.isSelfTimerEnabled()) {
                    startSelfTimerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // Display self timer countdown
                    showSelfTimerCountdown(true, currentExposureDelay.getExposureDelay());
                }
            }
        });
    }

    /**
     * When the countdown has started, the given seconds are shown without animation; otherwise the
     * number is cleared and the view flashes until ticks arrive.
     */
    protected void showSelfTimerCountdown(boolean isCountDownCalled, int second) {
        if (selfTimerProgressView != null) {
            selfTimerProgressView.setVisibility(View.VISIBLE);
            selfTimerProgressView.setOutline(R.string.capturing_self_timer_view_title);
            if (isCountDownCalled) {
                selfTimerProgressView.clearAnimation();
                selfTimerProgressView.setSelfTimerDetail(String.valueOf(second));
            } else {
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flashing_anim);
                selfTimerProgressView.clearDetail();
                selfTimerProgressView.startAnimation(animation);
            }
        }
    }

    /**
     * Hides the countdown view and clears its animation and text, so the next countdown starts
     * blank.
     */
    protected void closeSelfTimerCountdown() {
        if (selfTimerProgressView != null) {
            selfTimerProgressView.clearAnimation();
            selfTimerProgressView.setVisibility(View.GONE);
            selfTimerProgressView.clearDetail();
        }
    }
}

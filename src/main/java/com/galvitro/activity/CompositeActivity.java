/*
 * Runs composite shooting on the connected camera and switches the screen between a waiting state
 * and a shooting state. Pressing the shutter first asks the camera for its remaining picture count
 * and checks it against the saved shooting time and output interval. It then starts the capture,
 * or shows CompositeNoStorageErrorDialog, whose buttons either start anyway or return to waiting.
 * changeToShootingScreen and changeToWaitingScreen set the inherited currentCaptureStatus and swap
 * the shutter listener between START_COMPOSITE and STOP_COMPOSITE. onResume either rejoins a
 * capture already running, reading its settings back from the camera, or pushes adjusted local
 * settings to the camera. The setting selectors each send a single option through
 * SettingOptionsUtil.setAndSyncOptions, which also receives currentOptions.
 */
package com.galvitro.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppApertureValue;
import com.galvitro.camera.settingvalue.AppBatteryStatus;
import com.galvitro.camera.settingvalue.AppBatteryStatusOsc2;
import com.galvitro.camera.settingvalue.AppCaptureMode;
import com.galvitro.camera.settingvalue.AppCaptureStatus;
import com.galvitro.camera.settingvalue.AppColorTemperature;
import com.galvitro.camera.settingvalue.AppCompositeOutputInterval;
import com.galvitro.camera.settingvalue.AppExposureCompensation;
import com.galvitro.camera.settingvalue.AppExposureDelay;
import com.galvitro.camera.settingvalue.AppExposureProgram;
import com.galvitro.camera.settingvalue.AppFilterOption;
import com.galvitro.camera.settingvalue.AppShootingIsoSpeed;
import com.galvitro.camera.settingvalue.AppShutterSpeed;
import com.galvitro.camera.settingvalue.AppTopBottomCorrection;
import com.galvitro.camera.settingvalue.AppWhiteBalance;
import com.galvitro.connectiontask.GetOptionsAsyncTask;
import com.galvitro.connectiontask.SetOptionsAsyncTask;
import com.galvitro.connectiontask.StartCaptureTask;
import com.galvitro.connectiontask.StartCompositeCaptureTask;
import com.galvitro.connectiontask.StartSelfTimerTask;
import com.galvitro.connectiontask.StopCaptureTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.entity.CameraConnected;
import com.galvitro.receiver.ChangeCapturingScreenReceiver;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.util.FirebaseTracking;
import com.galvitro.util.PrefSettingOptionsUtil;
import com.galvitro.util.SettingOptionsUtil;
import com.galvitro.view.dialog.SimpleProgressDialog;
import com.galvitro.view.dialog.ThetaDialogFragment;
import com.galvitro.view.shooting.ShootingModeStatus;
import com.galvitro.view.shooting.container.ParameterContainer;
import com.galvitro.view.shooting.listener.OnSelectorStoppedListener;
import com.galvitro.view.shooting.parts.CaptureSettingSelector;

public class CompositeActivity extends ShootingBaseActivity {

    /**
     * Built by makeToast during onCreate and shown only when changeToWaitingScreen is called with
     * isCanceled true. It is static, so each new activity instance replaces the toast left by the
     * previous one.
     */
    private static Toast endCompositeToast;
    /**
     * Text title and text value rows in captureMethodView, filled by setCaptureMethodView from a
     * shooting time in seconds and an interval label.
     */
    private ParameterContainer shootingTimeContainer;
    private ParameterContainer outputIntervalContainer;
    /**
     * Starts empty; onCreate picks its layout (text or image title and value) from the firmware
     * family, and callbackBatteryState later only replaces the values.
     */
    private ParameterContainer batteryCapacityContainer;

    /**
     * Shutter listener for the idle state; changeToWaitingScreen installs it again after each
     * capture ends.
     */
    private final View.OnClickListener START_COMPOSITE = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Keeps the button from firing a second query while this one is pending. It is enabled
            // again only through a later setShutterButton call, such as the one in
            // changeToWaitingScreen.
            v.setEnabled(false);
            captureParameterView.closeSelectorArea();
            new GetOptionsAsyncTask(getApplicationContext(),
                    new OptionNames().remainingPictures(),
                    new GetOptionsAsyncTask.CallBackTask() {
                        @Override
                        public void onComplete(Options cameraOptions) {
                            Integer remainingPicturesNum = cameraOptions.getRemainingPictures();

                            // The limits come from the options saved in preferences for this
                            // firmware, not from currentOptions.
                            Options option = PrefSettingOptionsUtil.loadShootingOptions(pref,
                                    firmVersion);
                            Integer shootingTime = option.getCompositeShootingTime();
                            Integer outputInterval = option
                                    .getCompositeShootingOutputInterval();

                            // Needed picture count is shootingTime / outputInterval in integer
                            // division, for example 600 / 60 = 10 or 600 / 70 = 8. An interval of
                            // 0 counts as one picture.
                            Integer necessaryRemainingPicturesNum = 1;
                            if (outputInterval != 0) {
                                necessaryRemainingPicturesNum = shootingTime / outputInterval;
                            }

                            // Both sides unbox here. With 10 needed and 8 remaining the dialog
                            // appears; with 10 needed and 10 remaining capture starts.
                            if (necessaryRemainingPicturesNum > remainingPicturesNum) {
                                showNoEnoughFreeSpaceForCompositeDialog(remainingPicturesNum,
                                        necessaryRemainingPicturesNum);
                            } else {
                                startCapture();
                            }
                        }

                        @Override
                        public void onError(ThetaCommandResult result) {
                            // Failure to read the remaining count is handled the same way as a
                            // failed start.
                            errorCapture(result);
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    /**
     * Maps a failed start to user feedback. A disconnect closes the screen, a mode mismatch
     * switches to the video standby screen, and a busy device returns to waiting. Any other result
     * also returns to waiting.
     */
    private void errorCapture(ThetaCommandResult result) {
        if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
            failedToConnectToast.show();
            finish();
        } else if (result == ThetaCommandResult.FAIL_MODE_MISMATCH) {
            // The broadcast moves the app to the video standby screen; the toast is shared through
            // ThetaBaseActivity.
            ThetaBaseActivity.captureStatusMismatchToast.show();
            ChangeCapturingScreenReceiver.sendBroadcast(getApplicationContext(),
                    ShootingModeStatus.VIDEO_STANDBY);
        } else if (result == ThetaCommandResult.FAIL_DEVICE_BUSY) {
            ThetaBaseActivity.deviceBusyToast.show();
            changeToWaitingScreen(false);
        } else {
            changeToWaitingScreen(false);
        }
    }

    /**
     * Also called from the storage dialog's positive button. It stops the preview, shows a
     * shooting screen whose shutter stays disabled in both REMOTE states until a later status
     * change enables it, and then starts the composite capture on the thread pool.
     */
    @Override
    protected void startCapture() {

        stopPreview();

        // The self-timer state decides which of the two REMOTE statuses is shown while the start
        // request is in flight.
        if (currentExposureDelay.isSelfTimerEnabled()) {
            changeToShootingScreen(AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_REMOTE, true);
        } else {
            changeToShootingScreen(AppCaptureStatus.CAPTURE_STATUS_REMOTE_SHOOTING, true);
        }

        new StartCompositeCaptureTask(getApplicationContext(),
                new StartCaptureTask.ResultCallback() {
                    @Override
                    public void onComplete() {

                        // Analytics are sent only after the camera accepts the start. The values
                        // are read from currentOptions at callback time under the keys "time",
                        // "interval" and "data".
                        Bundle param = new Bundle();
                        param.putInt("time", currentOptions.getCompositeShootingTime());
                        param.putInt("interval",
                                currentOptions.getCompositeShootingOutputInterval());
                        param.putString("data",
                                FirebaseTracking.makeSettingParamLabel(firmVersion, currentOptions,
                                        currentExposureProgram, currentExposureDelay,
                                        currentFunction));
                        FirebaseTracking.track(getApplicationContext(), "start_composite", param);
                    }

                    @Override
                    public void onReceiveCommunicationTime(long communicationTime) {
                        // Passes the measured request time to the inherited startSelfTimer.
                        startSelfTimer(communicationTime);
                    }

                    @Override
                    public void onError(ThetaCommandResult result) {
                        errorCapture(result);
                    }

                }
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shutter listener for every shooting state; changeToShootingScreen installs it in each status
     * it handles.
     */
    private final View.OnClickListener STOP_COMPOSITE = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stopCapture(v);
        }
    };

    /**
     * Stops either the self-timer countdown or the running composite capture. The progress dialog
     * shown here is dismissed later by changeToWaitingScreen or onCancelNotAllowed, or when the
     * stop fails.
     */
    @Override
    protected void stopCapture(View v) {
        // A dialog that is already showing is reused, so repeated presses do not stack dialogs.
        if (simpleProgressDialog == null) {
            simpleProgressDialog = new SimpleProgressDialog();
            simpleProgressDialog.showAllowingStateLoss(getFragmentManager());
        }

        // Enabled again in onError below; on success the button is replaced when the screen
        // returns to waiting.
        v.setEnabled(false);

        // During the countdown only the self-timer is stopped, with no stop request to the camera.
        // This expects startSelfTimerTask to be set whenever the status is SELF_TIMER_COUNTDOWN.
        if (currentCaptureStatus == AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_COUNTDOWN) {
            startSelfTimerTask.stopSelfTimer(getApplicationContext());
        } else {
            // Timeout for the stop request. In auto exposure it comes from the current filter
            // option; in other programs it comes from the shutter speed as interpreted for that
            // program.
            int timeoutDuration;
            AppExposureProgram appExposureProgram = AppExposureProgram
                    .getFromValue(currentOptions.getExposureProgram());
            // Compares the raw program values rather than the enum constants.
            if (appExposureProgram.getExposureProgram() == AppExposureProgram.AUTO
                    .getExposureProgram()) {
                AppFilterOption filterOption = AppFilterOption
                        .getFromValue(currentOptions.getFilter());
                timeoutDuration = filterOption.getTimeout();
            } else {
                AppShutterSpeed shutterSpeed = AppShutterSpeed
                        .getFromValue(currentOptions.getShutterSpeed());
                timeoutDuration = shutterSpeed.getTimeout(appExposureProgram);
            }

            new StopCaptureTask(getApplicationContext(), getFragmentManager(), timeoutDuration,
                    new StopCaptureTask.CallBackTask() {

                        @Override
                        public void onComplete() {
                            // Only analytics here; the dialog and the shutter are reset when the
                            // screen later changes to waiting.
                            FirebaseTracking.track(getApplicationContext(), "stop_composite", null);
                        }

                        @Override
                        public void onError(ThetaCommandResult result) {
                            // Undoes what this method set up so the user can press stop again.
                            v.setEnabled(true);
                            if (simpleProgressDialog != null) {
                                simpleProgressDialog.dismissAllowingStateLoss();
                                simpleProgressDialog = null;
                            }

                            // Any result other than these two leaves the shooting screen as it is,
                            // with only the dialog removed.
                            if (result == ThetaCommandResult.FAIL_SERVICE_UNAVAILABLE) {
                                ThetaBaseActivity.deviceBusyToast.show();
                            } else if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                                failedToConnectToast.show();
                                finish();
                            }
                        }
                    }
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Uses the application context, so the toast does not hold this activity.
     */
    protected void makeToast() {
        endCompositeToast = Toast
                .makeText(getApplicationContext(), R.string.composite_end, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shooting);
        super.onCreate(savedInstanceState);

        makeToast();

        makeFilterOff();

        // Idle shutter: enabled, with START_COMPOSITE attached.
        setShutterButton(R.drawable.selector_shutter_button, true, START_COMPOSITE);
        captureMethodView.setCaptureMethodTitle(R.string.capture_method_composite);

        // Containers are added in this order: shooting time, output interval, battery.
        shootingTimeContainer = new ParameterContainer(getApplicationContext());
        shootingTimeContainer.addTextTitle();
        shootingTimeContainer.addTextValue();
        shootingTimeContainer.setTitle(R.string.composite_shooting_time_title);
        captureMethodView.addParameterContainer(shootingTimeContainer);


        outputIntervalContainer = new ParameterContainer(getApplicationContext());
        outputIntervalContainer.addTextTitle();
        outputIntervalContainer.addTextValue();
        outputIntervalContainer
                .setTitle(R.string.composite_shooting_output_interval_title);
        captureMethodView.addParameterContainer(outputIntervalContainer);

        batteryCapacityContainer = new ParameterContainer(getApplicationContext());
        captureMethodView.addParameterContainer(batteryCapacityContainer);

        // On firmware without a still self-timer the delay is forced OFF before its number is
        // shown.
        if (!firmVersion.canDoStillSelfTimer()) {
            currentExposureDelay = AppExposureDelay.OFF;
        }
        captureMethodView.setSelfTimerNumber(currentExposureDelay.getExposureDelay());

        String batteryState = connectStatus.getBatteryState();
        float batteryLevel = connectStatus.getBatteryLevel();
        // On OSC1 the battery row appears only when AppBatteryStatus recognises the state and
        // level; otherwise the container stays empty. Other firmware always shows an icon title
        // and a text level.
        if (firmVersion.isOsc1()) {
            AppBatteryStatus appBatteryStatus = AppBatteryStatus.get(batteryState, batteryLevel);
            if (appBatteryStatus != null) {
                batteryCapacityContainer.addTextTitle();
                batteryCapacityContainer
                        .setTitle(R.string.camera_battery_remaining_capacity);
                batteryCapacityContainer.addImageValue();
                batteryCapacityContainer
                        .setValue(appBatteryStatus.getImageWhiteResourceId());
            }
        } else {
            AppBatteryStatusOsc2 appBatteryStatusOsc2 =
                    AppBatteryStatusOsc2.get(batteryState, batteryLevel);
            batteryCapacityContainer.addImageTitle();
            batteryCapacityContainer.setTitle(appBatteryStatusOsc2.getWhiteIconResourceId());
            batteryCapacityContainer.addTextValue();
            batteryCapacityContainer.setValue(appBatteryStatusOsc2.getBatteryLevel());
        }

        initPreviewButton(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resolves the output interval before the switch, so both branches below see a usable
        // value in currentOptions.
        AppCompositeOutputInterval compositeShootingOutputInterval = AppCompositeOutputInterval
                .getFromValue(currentOptions.getCompositeShootingOutputInterval());

        // An interval that maps to an entry with a null value falls back to the firmware default.
        if (compositeShootingOutputInterval.getValue() == null) {
            compositeShootingOutputInterval = AppCompositeOutputInterval
                    .getFromValue(firmVersion.getCompositeOutputIntervalDefault());
        } else {
            CameraConnected cameraConnected =
                    PrefSettingOptionsUtil.loadCameraConnected(pref, firmVersion);
            // For this model, while the saved z1Connected flag is set, an OFF interval is replaced
            // by the default once. The flag is then cleared and saved whether or not a replacement
            // happened.
            if (firmVersion.getModelName().equals("RICOH THETA Z1")
                    && cameraConnected.getZ1Connected()) {
                if (AppCompositeOutputInterval.OFF_VALUE
                        .equals(compositeShootingOutputInterval.getValue())) {
                    compositeShootingOutputInterval = AppCompositeOutputInterval
                            .getFromValue(firmVersion.getCompositeOutputIntervalDefault());
                }
                cameraConnected.setZ1Connected(false);
                PrefSettingOptionsUtil.updateCameraConnected(pref, cameraConnected);
            }
        }
        currentOptions
                .setCompositeShootingOutputInterval(compositeShootingOutputInterval.getValue());

        // SELF_TIMER_COUNTDOWN falls through into the branch for a capture already in progress. It
        // first clears the countdown detail if no self-timer task exists, as after the activity is
        // recreated.
        switch (currentCaptureStatus) {
            case CAPTURE_STATUS_SELF_TIMER_COUNTDOWN:
                if (startSelfTimerTask == null) {
                    selfTimerProgressView.clearDetail();
                }
                // fall through
            case CAPTURE_STATUS_SHOOTING:
            case CAPTURE_STATUS_COMPOSITE:
                // The shared option-name builder collects the exposure settings. Aperture and
                // colour temperature are added only when the firmware supports them, and the
                // composite interval and time are appended before the query.
                loadCameraSettingOptions
                        .exposureProgram()
                        .shutterSpeed()
                        .iso()
                        .whiteBalance()
                        .exposureCompensation()
                        .fileFormat();

                if (firmVersion.canUseAperture()) {
                    loadCameraSettingOptions.aperture();
                }

                if (firmVersion.canSetColorTemperatureImage()) {
                    loadCameraSettingOptions.colorTemperature();
                }

                new GetOptionsAsyncTask(
                        getApplicationContext(),
                        loadCameraSettingOptions.compositeShootingOutputInterval()
                                .compositeShootingTime(),
                        new GetOptionsAsyncTask.CallBackTask() {
                            @Override
                            public void onComplete(Options fromCameraOptions) {
                                // The parameter view is built from local currentOptions and the
                                // composite rows from the camera reply, after which the setting
                                // icons are disabled while capture runs.
                                changeParameterViewFromExposureProgram(currentOptions);
                                setCaptureMethodView(fromCameraOptions);

                                setIconEnabled(false);
                            }

                            // A failed read is ignored; the shooting screen below is shown
                            // regardless.
                            @Override
                            public void onError(ThetaCommandResult result) {

                            }
                        }
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // Runs at once, without waiting for the options query to finish.
                changeToShootingScreen(currentCaptureStatus, true);
                break;
            default:
                // Idle path: adjusts local options for this firmware, adds the composite time and
                // interval, and shows the waiting screen.
                Options options =
                        SettingOptionsUtil.adjustSetOptions(currentOptions, firmVersion);
                options.update(getShootingMethodParameter());
                changeToWaitingScreen(false);

                // In my-setting mode or after a shooting method change, only the view is refreshed
                // from local options and nothing is sent. Otherwise the options are sent and the
                // reply fills the view, and a send error closes the screen.
                if (currentFunction.isMySettingMode() || isChangeShootingMethod) {
                    setCaptureMethodView(currentOptions);
                } else {
                    SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), currentOptions,
                            options, firmVersion, new SetOptionsAsyncTask.CallBackTask() {
                                @Override
                                public void onComplete(Options fromCameraOptions,
                                                       boolean cameraOffFlag) {
                                    setCaptureMethodView(fromCameraOptions);
                                }

                                @Override
                                public void onError(ThetaCommandResult result) {
                                    failedToConnectToast.show();
                                    finish();
                                }
                            });
                }
                break;
        }
    }

    /**
     * Applies a new exposure program, showing the progress dialog if none is up. It edits a copy
     * of currentOptions so currentOptions itself is not changed here, adjusts the copy for the
     * firmware, and sends it. A busy camera only shows a toast; any other error closes the screen.
     */
    @Override
    void onChangeExposureProgram(AppExposureProgram appExposureProgram) {
        if (simpleProgressDialog == null) {
            simpleProgressDialog = new SimpleProgressDialog();
            simpleProgressDialog.showAllowingStateLoss(getFragmentManager());
        }

        Options options = new Options();
        options.update(currentOptions);
        options.setExposureProgram(appExposureProgram.getExposureProgram());
        Options adjustedOptions = SettingOptionsUtil.adjustSetOptions(options, firmVersion);

        // If the screen shows no self-timer but currentOptions holds an enabled delay, that delay
        // is adopted and added to the request. An already enabled delay is kept as it is.
        if (firmVersion.canDoStillSelfTimer()) {
            AppExposureDelay toSelfTimerStatus = AppExposureDelay
                    .getFromValue(currentOptions.getExposureDelay());
            if (!currentExposureDelay.isSelfTimerEnabled()
                    && toSelfTimerStatus.isSelfTimerEnabled()) {
                currentExposureDelay = toSelfTimerStatus;
                adjustedOptions.setExposureDelay(currentExposureDelay.getExposureDelay());
            }
            captureMethodView.setSelfTimerNumber(currentExposureDelay.getExposureDelay());
        } else {
            // Without still self-timer support the delay in the request is set to null and the
            // view shows OFF.
            adjustedOptions.setExposureDelay(null);
            captureMethodView.setSelfTimerNumber(AppExposureDelay.OFF.getExposureDelay());
        }

        SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), currentOptions,
                adjustedOptions,
                firmVersion, new SetOptionsAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(Options fromCameraOptions, boolean cameraOffFlag) {
                        changeParameterViewFromExposureProgram(fromCameraOptions);
                    }

                    @Override
                    public void onError(ThetaCommandResult result) {
                        if (result == ThetaCommandResult.FAIL_DEVICE_BUSY) {
                            ThetaBaseActivity.deviceBusyToast.show();
                        } else {
                            failedToConnectToast.show();
                            finish();
                        }
                    }
                });
    }

    /**
     * Converts each camera value to its app enum and fills every setting item with a selector, its
     * value list and its current value. Each listener maps the stopped position back through a
     * list and sends a single-option Options. The list used in a listener must have the same order
     * as the one given to setValueResIdList, or a position picks the wrong value.
     */
    @Override
    void initSettingContainer(Options fromCamera) {
        AppExposureProgram appExposureProgram = AppExposureProgram
                .getFromValue(fromCamera.getExposureProgram());
        AppExposureCompensation appEv = AppExposureCompensation
                .getFromValue(fromCamera.getExposureCompensation());
        AppShutterSpeed appShutterSpeed = AppShutterSpeed
                .getFromValue(fromCamera.getShutterSpeed());
        AppShootingIsoSpeed appShootingIsoSpeed = AppShootingIsoSpeed
                .getFromValue(fromCamera.getIso());
        AppApertureValue appApertureValue =
                AppApertureValue.getFromValue(fromCamera.getApertureValue());
        AppWhiteBalance appWhiteBalance = AppWhiteBalance
                .getFromValue(fromCamera.getWhiteBalance());
        AppColorTemperature appColorTemperature =
                AppColorTemperature.getFromValue(fromCamera.getColorTemperature());

        evSettingItem.setSelector(CaptureSettingSelector
                .makeEvSettingSelector(getApplicationContext(), appEv));
        evSettingItem
                .setValueResIdList(AppExposureCompensation.getNameStringResourceIdList());
        evSettingItem.setParamResourceId(appEv.getNameStringResourceId());
        evSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int position) {
                // The position indexes values() directly, matching
                // AppExposureCompensation.getNameStringResourceIdList().
                AppExposureCompensation appExposureCompensation = AppExposureCompensation
                        .values()[position];
                Options toSetOptions = new Options()
                        .setExposureCompensation(appExposureCompensation.getValue());
                SettingOptionsUtil
                        .setAndSyncOptions(getApplicationContext(), getFragmentManager(),
                                currentOptions, toSetOptions, firmVersion,
                                defaultSetOptionsCallBack);
            }
        });

        // The filter is pinned to off: no value list and no listener are set.
        filterSettingItem.setSelector(
                CaptureSettingSelector.makeNoFilterOptionSettingSelector(getApplicationContext()));
        filterSettingItem.setParamResourceId(AppFilterOption.FILTER_OFF.getNameStringResourceId());

        isoSettingItem.setSelector(CaptureSettingSelector
                .makeShootingIsoSettingSelector(getApplicationContext(), appShootingIsoSpeed,
                        firmVersion));
        isoSettingItem.setValueResIdList(
                AppShootingIsoSpeed.getNameStringResourceIdList(firmVersion.getModelName()));
        isoSettingItem.setParamResourceId(appShootingIsoSpeed.getNameStringResourceId());
        isoSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int position) {
                // Positions index the model's enabled ISO list, not all of
                // AppShootingIsoSpeed.values().
                AppShootingIsoSpeed appIsoSpeed = AppShootingIsoSpeed
                        .getEnabledList(firmVersion.getModelName()).get(position);
                Options toSetOptions = new Options().setIso(appIsoSpeed.getIsoSpeed());
                SettingOptionsUtil
                        .setAndSyncOptions(getApplicationContext(), getFragmentManager(),
                                currentOptions, toSetOptions, firmVersion,
                                defaultSetOptionsCallBack);
            }
        });

        shutterSpeedSettingItem.setSelector(
                CaptureSettingSelector.makeShutterSpeedSettingSelector(
                        getApplicationContext(), appExposureProgram, AppCaptureMode.IMAGE,
                        appShutterSpeed, firmVersion));
        shutterSpeedSettingItem.setValueResIdList(
                AppShutterSpeed.getNameStringResourceIdList(appExposureProgram,
                        AppCaptureMode.IMAGE, firmVersion.getModelName()));
        shutterSpeedSettingItem.setParamResourceId(appShutterSpeed.getNameStringResourceId());
        shutterSpeedSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int position) {
                // The enabled shutter list depends on currentExposureProgram, read when the
                // selector stops.
                AppShutterSpeed appZeroToPositiveShutterSpeed =
                        AppShutterSpeed.getEnabledList(
                                currentExposureProgram, AppCaptureMode.IMAGE,
                                firmVersion.getModelName()).get(position);
                Options toSetOptions =
                        new Options().setShutterSpeed(appZeroToPositiveShutterSpeed.getValue());
                SettingOptionsUtil
                        .setAndSyncOptions(getApplicationContext(), getFragmentManager(),
                                currentOptions,
                                toSetOptions, firmVersion, defaultSetOptionsCallBack);
            }
        });

        apertureSettingItem.setSelector(CaptureSettingSelector.makeApertureSettingSelector(
                getApplicationContext(), appApertureValue));
        apertureSettingItem.setValueResIdList(AppApertureValue.getNameStringResourceIdList());
        apertureSettingItem.setParamResourceId(appApertureValue.getNameStringResourceId());
        apertureSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int position) {
                AppApertureValue apertureValue = AppApertureValue.values()[position];
                Options toSetOptions = new Options().setApertureValue(apertureValue.getValue());
                SettingOptionsUtil
                        .setAndSyncOptions(getApplicationContext(), getFragmentManager(),
                                currentOptions, toSetOptions, firmVersion,
                                defaultSetOptionsCallBack);
            }
        });

        whiteBalanceSettingItem.setSelector(
                CaptureSettingSelector.makeWhiteBalanceSettingSelector(getApplicationContext(),
                        appWhiteBalance,
                        firmVersion));
        whiteBalanceSettingItem
                .setValueResIdList(AppWhiteBalance.getIconSelectorResourceIdList(firmVersion));
        whiteBalanceSettingItem
                .setParamResourceId(appWhiteBalance.getIconSelectorResourceId());
        whiteBalanceSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int position) {
                // White balance positions index the firmware-filtered list, which also supplies
                // the icon list above.
                AppWhiteBalance appWhiteBalance =
                        AppWhiteBalance.getList(firmVersion).get(position);
                Options toSetOptions =
                        new Options().setWhiteBalance(appWhiteBalance.getValue());
                SettingOptionsUtil
                        .setAndSyncOptions(getApplicationContext(), getFragmentManager(),
                                currentOptions,
                                toSetOptions, firmVersion, defaultSetOptionsCallBack);
            }
        });

        colorTemperatureSettingItem.setSelector(
                CaptureSettingSelector.makeColorTemperatureSettingSelector(
                        getApplicationContext(), appColorTemperature));
        colorTemperatureSettingItem
                .setValueResIdList(AppColorTemperature.getNameStringResourceIdList());
        colorTemperatureSettingItem
                .setParamResourceId(appColorTemperature.getNameStringResourceId());
        colorTemperatureSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int position) {
                AppColorTemperature colorTemperature = AppColorTemperature.values()[position];
                Options toSetOptions =
                        new Options().setColorTemperature(colorTemperature.getValue());
                SettingOptionsUtil
                        .setAndSyncOptions(getApplicationContext(), getFragmentManager(),
                                currentOptions, toSetOptions, firmVersion,
                                defaultSetOptionsCallBack);
            }
        });
    }

    /**
     * Carries only the composite time and interval from currentOptions; onResume merges it into
     * the options sent while idle.
     */
    @Override
    Options getShootingMethodParameter() {
        Options options = new Options();
        options.setCompositeShootingOutputInterval(
                currentOptions.getCompositeShootingOutputInterval());
        options.setCompositeShootingTime(currentOptions.getCompositeShootingTime());
        return options;
    }

    /**
     * A missing shooting time is shown as 600 seconds, formatted by convertTimeFromSecondToString.
     * An interval that maps to a null value is shown with the firmware default's label. Only the
     * two composite rows are updated.
     */
    @Override
    void setCaptureMethodView(Options option) {
        Integer shootingTimeNum = option.getCompositeShootingTime();
        if (shootingTimeNum == null) {
            shootingTimeNum = 600;
        }

        AppCompositeOutputInterval compositeShootingOutputInterval = AppCompositeOutputInterval
                .getFromValue(option.getCompositeShootingOutputInterval());

        if (compositeShootingOutputInterval.getValue() == null) {
            compositeShootingOutputInterval = AppCompositeOutputInterval
                    .getFromValue(firmVersion.getCompositeOutputIntervalDefault());
        }

        String shootingTimeStr = convertTimeFromSecondToString(shootingTimeNum);
        String outOutputIntervalStr = compositeShootingOutputInterval
                .getLabel(getApplicationContext());

        shootingTimeContainer.setValue(shootingTimeStr);
        outputIntervalContainer.setValue(outOutputIntervalStr);
    }

    /**
     * Runs on the UI thread because it may be called from another thread. It only sets values,
     * relying on onCreate having added title and value views of the matching kind for this
     * firmware family.
     */
    @Override
    void callbackBatteryState(final String batteryState, final float batteryLevel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // As in onCreate, the OSC1 path skips the update when the status is not
                // recognised.
                if (firmVersion.isOsc1()) {
                    AppBatteryStatus appBatteryStatus =
                            AppBatteryStatus.get(batteryState, batteryLevel);
                    if (appBatteryStatus != null) {
                        batteryCapacityContainer
                                .setValue(appBatteryStatus.getImageWhiteResourceId());
                    }
                } else {
                    AppBatteryStatusOsc2 appBatteryStatusOsc2 =
                            AppBatteryStatusOsc2.get(batteryState, batteryLevel);
                    batteryCapacityContainer.setTitle(appBatteryStatusOsc2.getWhiteIconResourceId());
                    batteryCapacityContainer.setValue(appBatteryStatusOsc2.getBatteryLevel());
                }
            }
        });
    }

    /**
     * Left empty, so picture count updates have no effect on this screen.
     */
    @Override
    void callbackCapturedPictureNum(int capturedPictureNum) {

    }

    @Override
    void countDownComplete() {
        // Hides the countdown once the timer finishes.
        closeSelfTimerCountdown();
    }

    /**
     * Left empty; recorded time and last file changes below are ignored on this screen.
     */
    @Override
    void callbackRecordedTime(int recordedSec) {
    }

    @Override
    void callbackLastFileUrlChanged() {
    }

    /**
     * Done on the UI thread: it disables the setting icons, adjusts views for the target status,
     * and stores that status last. The SELF_TIMER_COUNTDOWN case can therefore still read the
     * previous status. A status not listed, such as idle, only disables icons and is stored.
     */
    @Override
    void changeToShootingScreen(final AppCaptureStatus toCaptureStatus, boolean previousIsIdle) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setIconEnabled(false);

                switch (toCaptureStatus) {
                    // Start with self-timer: the countdown and the capture progress outline are
                    // shown, and the stop shutter stays disabled until the countdown state
                    // arrives.
                    case CAPTURE_STATUS_SELF_TIMER_REMOTE:
                        showNoPreview();
                        offPreviewImage.setVisibility(View.GONE);
                        setShutterButton(R.drawable.selector_recording_btn, false, STOP_COMPOSITE);
                        showSelfTimerCountdown(false, currentExposureDelay.getExposureDelay());
                        captureProgressView.setVisibility(View.VISIBLE);
                        captureProgressView.setEnabled(false);
                        captureProgressView.setOutline(R.string.capturing_composite_view_title);
                        break;
                    case CAPTURE_STATUS_REMOTE_SHOOTING:
                        showNoPreview();
                        closeSelfTimerCountdown();
                        setShutterButton(R.drawable.selector_recording_btn, false, STOP_COMPOSITE);
                        break;
                    // Capture confirmed running: the stop shutter is enabled.
                    case CAPTURE_STATUS_COMPOSITE:
                    case CAPTURE_STATUS_SHOOTING:
                        showNoPreview();
                        closeSelfTimerCountdown();
                        setShutterButton(R.drawable.selector_recording_btn, true, STOP_COMPOSITE);
                        break;
                    case CAPTURE_STATUS_SELF_TIMER_COUNTDOWN:
                        setShutterButton(R.drawable.selector_recording_btn, true, STOP_COMPOSITE);
                        // Coming from SELF_TIMER_REMOTE, the countdown is already on screen.
                        // Otherwise, for example when rejoining after onResume, the preview is
                        // hidden and a self-timer task is created if needed so that stopCapture
                        // can stop it.
                        if (currentCaptureStatus != AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_REMOTE) {
                            showNoPreview();
                            offPreviewImage.setVisibility(View.GONE);

                            if (startSelfTimerTask == null) {
                                startSelfTimerTask = new StartSelfTimerTask(
                                        new StartSelfTimerTask.CallBack() {
                                            @Override
                                            public void onCountDown(int time) {

                                            }

                                            @Override
                                            public void onCountDownComplete() {

                                            }

                                            @Override
                                            public void onCancel() {

                                            }

                                            // Dismisses the progress dialog that stopCapture
                                            // showed when the camera refuses to cancel the
                                            // countdown.
                                            @Override
                                            public void onCancelNotAllowed() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (simpleProgressDialog != null) {
                                                            simpleProgressDialog
                                                                    .dismissAllowingStateLoss();
                                                            simpleProgressDialog = null;
                                                        }
                                                    }
                                                });
                                            }

                                        });
                            }

                            showSelfTimerCountdown(startSelfTimerTask.isCountDownRunning(),
                                    currentExposureDelay.getExposureDelay());
                        }
                        break;
                }

                // Assigned inside the runnable, so when called off the UI thread the new status is
                // visible only after the runnable runs.
                currentCaptureStatus = toCaptureStatus;
            }
        });
    }

    /**
     * Resets to idle at once, restores top-bottom correction to default on firmware that supports
     * it (ignoring the result), and cancels any self-timer. It then rebuilds the waiting UI on the
     * UI thread and dismisses any progress dialog left by stopCapture or onChangeExposureProgram.
     */
    @Override
    void changeToWaitingScreen(boolean isCanceled) {
        currentCaptureStatus = AppCaptureStatus.CAPTURE_STATUS_IDLE;

        if (firmVersion.canChangeImageTopBottomCorrection()) {
            new SetOptionsAsyncTask(
                    getApplicationContext(),
                    new Options()
                            .setTopBottomCorrection(AppTopBottomCorrection.DEFAULT.getValue()),
                    new SetOptionsAsyncTask.CallBackTask() {
                        @Override
                        public void onComplete(Options fromCameraOptions, boolean cameraOffFlag) {
                        }

                        @Override
                        public void onError(ThetaCommandResult result) {

                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        if (startSelfTimerTask != null) {
            startSelfTimerTask.cancelSelfTimer();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                closeSelfTimerCountdown();

                updateSelfTimerNumber(currentExposureDelay.getExposureDelay());

                changeParameterViewFromExposureProgram(currentOptions);
                setCaptureMethodView(currentOptions);

                captureProgressView.clearDetail();
                captureProgressView.setVisibility(View.GONE);

                // Only a cancelled composite shows the end toast.
                if (isCanceled) {
                    endCompositeToast.show();
                }

                ImageView viewById = (ImageView) findViewById(R.id.preview_switch);
                // Restores the preview switch icon for the current preview mode; other modes keep
                // the icon as it is.
                switch (currentPreviewMode) {
                    case FULL:
                        viewById.setImageResource(R.drawable.selector_btn_preview_360);
                        break;
                    case PANORAMA:
                        viewById.setImageResource(R.drawable.selector_btn_preview_pano);
                        break;
                    case OFF:
                        viewById.setImageResource(R.drawable.selector_btn_preview_none);
                        break;
                }

                // Restores the idle shutter, which also re-enables the button disabled by
                // START_COMPOSITE or stopCapture.
                setShutterButton(R.drawable.selector_shutter_button, true, START_COMPOSITE);

                switchPreview(false);

                setIconEnabled(true);
                // Set again so that idle is final even if a changeToShootingScreen runnable ran
                // between the first assignment and this one.
                currentCaptureStatus = AppCaptureStatus.CAPTURE_STATUS_IDLE;

                if (simpleProgressDialog != null) {
                    simpleProgressDialog.dismissAllowingStateLoss();
                    simpleProgressDialog = null;
                }
            }
        });
    }

    /**
     * Shows the storage warning under a fixed fragment tag, passing the remaining and needed
     * picture counts.
     */
    protected void showNoEnoughFreeSpaceForCompositeDialog(int remainingPicturesNum,
                                                           int necessaryRemainingPicturesNum) {

        CompositeNoStorageErrorDialog compositeNoStorageErrorDialog =
                CompositeNoStorageErrorDialog
                        .newInstance(remainingPicturesNum, necessaryRemainingPicturesNum);
        compositeNoStorageErrorDialog.show(getFragmentManager(),
                "NoEnoughFreeSpaceForCompositeDialog");
    }

    /**
     * Warns that the camera has fewer free pictures than the composite will write. Its two buttons
     * are the only way out, and each returns the activity to a screen state that has a working
     * shutter.
     */
    public static class CompositeNoStorageErrorDialog extends ThetaDialogFragment {
        private static final String STORAGE_REMAINING = "storageRemaining";
        private static final String NECESSARY_STORAGE_REMAINING = "necessaryStorageRemaining";

        /**
         * The counts travel in the fragment arguments, so they are still there when the dialog is
         * rebuilt from saved state.
         */
        public static CompositeNoStorageErrorDialog newInstance(int remainingPicturesNum,
                                                                int necessaryRemainingPicturesNum) {
            CompositeNoStorageErrorDialog frag = new CompositeNoStorageErrorDialog();
            Bundle args = new Bundle();
            args.putInt(STORAGE_REMAINING, remainingPicturesNum);
            args.putInt(NECESSARY_STORAGE_REMAINING, necessaryRemainingPicturesNum);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int remainingPicturesNum = getArguments().getInt(STORAGE_REMAINING);
            final int necessaryRemainingPicturesNum =
                    getArguments().getInt(NECESSARY_STORAGE_REMAINING);

            final AlertDialog.Builder builder =
                    new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
                            R.style.ThetaDialog));
            // The needed count is the first format argument and the remaining count the second.
            builder.setMessage(getString(R.string.text_fail_to_start_composite_size_over,
                    String.valueOf(necessaryRemainingPicturesNum),
                    String.valueOf(remainingPicturesNum)));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.continue_composite_size_over,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The host activity must be a CompositeActivity for these casts.
                            CompositeActivity activity = (CompositeActivity) getActivity();
                            activity.startCapture();
                        }
                    });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((CompositeActivity) getActivity()).changeToWaitingScreen(false);
                        }
                    });

            final AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(false);
            // Back and outside taps are blocked so the user has to choose. Without a choice, the
            // shutter disabled in START_COMPOSITE would stay disabled.
            setCancelable(false);

            return alert;
        }

    }
}

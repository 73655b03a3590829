/*
 * Drives the interval (time-lapse) still-capture screen on top of ShootingBaseActivity. It builds
 * rows for the capture interval, shot count and battery, and wires each setting selector so that a
 * choice is sent to the camera through SettingOptionsUtil.setAndSyncOptions, measured against the
 * shared currentOptions. onResume either restores a capture already running, reading options back
 * with GetOptionsAsyncTask, or pushes a corrected option set to an idle camera. The shutter button
 * swaps between START_INTERVAL and STOP_INTERVAL as changeToShootingScreen and
 * changeToWaitingScreen move currentCaptureStatus between capturing states and
 * CAPTURE_STATUS_IDLE. Exposure program, shutter speed and preset changes each re-correct the
 * interval through AppCaptureInterval.correct.
 */
package com.galvitro.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppApertureValue;
import com.galvitro.camera.settingvalue.AppBatteryStatus;
import com.galvitro.camera.settingvalue.AppBatteryStatusOsc2;
import com.galvitro.camera.settingvalue.AppCaptureInterval;
import com.galvitro.camera.settingvalue.AppCaptureMode;
import com.galvitro.camera.settingvalue.AppCaptureStatus;
import com.galvitro.camera.settingvalue.AppColorTemperature;
import com.galvitro.camera.settingvalue.AppExposureCompensation;
import com.galvitro.camera.settingvalue.AppExposureDelay;
import com.galvitro.camera.settingvalue.AppExposureProgram;
import com.galvitro.camera.settingvalue.AppFilterOption;
import com.galvitro.camera.settingvalue.AppIntervalZenith;
import com.galvitro.camera.settingvalue.AppJPEGFileFormat;
import com.galvitro.camera.settingvalue.AppPreset;
import com.galvitro.camera.settingvalue.AppShootingIsoSpeed;
import com.galvitro.camera.settingvalue.AppShootingMethod;
import com.galvitro.camera.settingvalue.AppShutterSpeed;
import com.galvitro.camera.settingvalue.AppTopBottomCorrection;
import com.galvitro.camera.settingvalue.AppWhiteBalance;
import com.galvitro.connectiontask.GetOptionsAsyncTask;
import com.galvitro.connectiontask.SetOptionsAsyncTask;
import com.galvitro.connectiontask.StartCaptureTask;
import com.galvitro.connectiontask.StartIntervalCaptureTask;
import com.galvitro.connectiontask.StartSelfTimerTask;
import com.galvitro.connectiontask.StopCaptureTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.receiver.ChangeCapturingScreenReceiver;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.util.FirebaseTracking;
import com.galvitro.util.PrefSettingOptionsUtil;
import com.galvitro.util.SettingOptionsUtil;
import com.galvitro.view.dialog.SimpleProgressDialog;
import com.galvitro.view.shooting.ShootingModeStatus;
import com.galvitro.view.shooting.container.ParameterContainer;
import com.galvitro.view.shooting.listener.OnSelectorStoppedListener;
import com.galvitro.view.shooting.parts.CaptureSettingSelector;

/**
 * Overrides the base class's screen hooks and callbacks. The methods below read and change
 * base-class state: currentOptions, firmVersion, currentExposureDelay, currentCaptureStatus,
 * simpleProgressDialog and the setting items.
 */
public class IntervalActivity extends ShootingBaseActivity {

    /**
     * Shows the capture interval as a time string. It is refreshed only through
     * updateCaptureIntervalContainer, which ignores a null interval.
     */
    private ParameterContainer captureIntervalContainer;

    /**
     * Shows the shot count, built with addTextValue(true) unlike the interval row. A value of 0 is
     * shown as the not-selected text.
     */
    private ParameterContainer captureNumberContainer;

    /**
     * Its layout is chosen once in onCreate from canUseBatteryPercent: a text title with an image
     * value, or an image title with a text value. callbackBatteryState must fill it in the same
     * layout.
     */
    private ParameterContainer batteryCapacityContainer;

    /**
     * Idle shutter handler. It disables the button first, so a second tap cannot start another
     * capture before changeToShootingScreen swaps in the stop handler.
     */
    private final View.OnClickListener START_INTERVAL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setEnabled(false);
            startCapture();
        }
    };
    /**
     * Handler for capturing or counting down. stopCapture disables the view itself and enables it
     * again only when the stop command fails.
     */
    private final View.OnClickListener STOP_INTERVAL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stopCapture(v);
        }
    };
    /**
     * Static toast for the end of a time-lapse. makeToast replaces it on each onCreate, and
     * changeToWaitingScreen shows it only when told the end was raised.
     */
    private static Toast endIntervalToast;

    /**
     * Built from the application context, so it does not hold the activity.
     */
    protected void makeToast() {
        endIntervalToast = Toast.makeText(getApplicationContext(), R.string.timelapse_end, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate, so the base setup runs with activity_shooting
        // already set as the content view.
        setContentView(R.layout.activity_shooting);
        super.onCreate(savedInstanceState);

        makeToast();

        // Interval capture runs with the filter off, and the shutter starts as the enabled
        // START_INTERVAL button.
        makeFilterOff();
        setShutterButton(R.drawable.selector_shutter_button, true, START_INTERVAL);
        captureMethodView.setCaptureMethodTitle(R.string.timelapse_switch_name);

        // Text title plus text value. setCaptureMethodView fills the value later from the options.
        captureIntervalContainer = new ParameterContainer(getApplicationContext());
        captureIntervalContainer.addTextTitle();
        captureIntervalContainer.addTextValue();
        captureIntervalContainer.setTitle(R.string.timelapse_interval);
        captureMethodView.addParameterContainer(captureIntervalContainer);

        captureNumberContainer = new ParameterContainer(getApplicationContext());
        captureNumberContainer.addTextTitle();
        captureNumberContainer.addTextValue(true);
        captureNumberContainer.setTitle(R.string.timelapse_number);
        captureMethodView.addParameterContainer(captureNumberContainer);


        // Added empty here. Its title and value parts are added below, depending on the firmware.
        batteryCapacityContainer = new ParameterContainer(getApplicationContext());
        captureMethodView.addParameterContainer(batteryCapacityContainer);

        // Firmware without still self-timer forces the delay to OFF. The self-timer number here
        // and the self-timer check in startCapture then both see it as disabled.
        if (!firmVersion.canDoStillSelfTimer()) {
            currentExposureDelay = AppExposureDelay.OFF;
        }
        captureMethodView.setSelfTimerNumber(currentExposureDelay.getExposureDelay());

        String batteryState = connectStatus.getBatteryState();
        float batteryLevel = connectStatus.getBatteryLevel();
        // Older firmware maps state and level to an icon and shows it under a text title; when no
        // status matches (null), the row stays empty. Otherwise an icon title is shown with the
        // level as text.
        if (!firmVersion.canUseBatteryPercent()) {
            AppBatteryStatus appBatteryStatus = AppBatteryStatus.get(batteryState, batteryLevel);

            if (appBatteryStatus != null) {
                batteryCapacityContainer.addTextTitle();
                batteryCapacityContainer.setTitle(R.string.camera_battery_remaining_capacity);
                batteryCapacityContainer.addImageValue();
                batteryCapacityContainer.setValue(appBatteryStatus.getImageWhiteResourceId());
            }

        } else{
            AppBatteryStatusOsc2 appBatteryStatus = AppBatteryStatusOsc2.get(batteryState, batteryLevel);

            batteryCapacityContainer.addImageTitle();
            batteryCapacityContainer.setTitle(appBatteryStatus.getWhiteIconResourceId());
            batteryCapacityContainer.addTextValue();
            batteryCapacityContainer.setValue(appBatteryStatus.getBatteryLevel());
        }

        initPreviewButton(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The stored status decides whether a capture is already under way. The countdown case
        // falls through into the shooting cases after clearing the countdown detail when no local
        // self-timer task exists.
        switch (currentCaptureStatus) {
            case CAPTURE_STATUS_SELF_TIMER_COUNTDOWN:
                if (startSelfTimerTask == null) {
                    selfTimerProgressView.clearDetail();
                }
            case CAPTURE_STATUS_SHOOTING:
            case CAPTURE_STATUS_INTERVAL:
                // The chained calls collect the option names to read. Aperture and color
                // temperature are added only when the firmware supports them, and interval and
                // count are added in the constructor argument below.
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
                // Reads the options back asynchronously. The callback rebuilds the parameter views
                // from currentOptions but fills the interval and count rows from the freshly read
                // options. Errors are ignored, so the rows keep their earlier text.
                new GetOptionsAsyncTask(getApplicationContext(), loadCameraSettingOptions
                       .captureInterval()
                       .captureNumber(), new GetOptionsAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(Options options) {
                        changeParameterViewFromExposureProgram(currentOptions);
                        setCaptureMethodView(options);
                        // Icons are enabled only if the status has returned to idle while the read
                        // was pending.
                        setIconEnabled(currentCaptureStatus == AppCaptureStatus.CAPTURE_STATUS_IDLE);
                    }
                    @Override
                    public void onError(ThetaCommandResult result) {
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // Runs at once, without waiting for the read, so the capturing screen and stop
                // button show immediately.
                changeToShootingScreen(currentCaptureStatus, true);
                break;
            default:
                // Idle path: start from currentOptions adjusted for the firmware, then overlay the
                // interval and count from getShootingMethodParameter.
                Options options = SettingOptionsUtil.adjustSetOptions(currentOptions, firmVersion);
                options.update(getShootingMethodParameter());

                // The interval is corrected for file format, shutter speed, firmware and capture
                // mode, so the value sent fits the current settings.
                AppCaptureInterval appCaptureInterval = AppCaptureInterval.getFromValue(options.getCaptureInterval());
                appCaptureInterval.correct(AppJPEGFileFormat.getByFileFormat(options.getFileFormat(),firmVersion.getModelName()),
                        AppShutterSpeed.getFromValue(options.getShutterSpeed()), firmVersion, AppCaptureMode.getFromValue(currentOptions.getCaptureMode()));
                options.setCaptureInterval(appCaptureInterval.getValue());
                // Top-bottom correction and stitching are set from currentOptions after
                // adjustment, replacing whatever the adjusted copy held for them.
                options.setTopBottomCorrection(currentOptions.getTopBottomCorrection());

                options.setImageStitching(currentOptions.getImageStitching());
                // Shows the waiting screen before any send; false means no end-of-time-lapse
                // toast.
                changeToWaitingScreen(false);
                // In my-setting mode, or after a shooting-method change, nothing is sent. The rows
                // show currentOptions and the method returns without reaching the break.
                if (currentFunction.isMySettingMode() || isChangeShootingMethod) {
                    setCaptureMethodView(currentOptions);
                    return;
                }

                // Sends the prepared options. On success the rows show the returned options; any
                // error shows the connection toast and closes the activity.
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), currentOptions, options, firmVersion, new SetOptionsAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(Options options, boolean isShotInterval) {
                        setCaptureMethodView(options);
                    }

                    @Override
                    public void onError (ThetaCommandResult result){
                        failedToConnectToast.show();
                        finish();
                    }
                });
                break;
        }
    }
    @Override
    void onChangeExposureProgram(AppExposureProgram appExposureProgram) {

        // Opens a progress dialog only when none is open. The error path below dismisses it and
        // clears the field.
        if (simpleProgressDialog == null) {
            simpleProgressDialog = new SimpleProgressDialog();
            simpleProgressDialog.showAllowingStateLoss(getFragmentManager());
        }

        // Works on a copy, so currentOptions keeps its old exposure program until the request goes
        // through setAndSyncOptions.
        Options paramOptions = new Options();
        paramOptions.update(currentOptions);
        paramOptions.setExposureProgram(appExposureProgram.getExposureProgram());
        final Options options = SettingOptionsUtil.adjustSetOptions(paramOptions, firmVersion);
        // With still self-timer support, a delay already set on the camera is adopted only while
        // the local delay is off. Example: local OFF and the camera's delay enabled, so the local
        // delay becomes the camera value and is sent again. An enabled local delay is kept as is.
        if (firmVersion.canDoStillSelfTimer()) {
            AppExposureDelay nowExposureDelay =
                    AppExposureDelay.getFromValue(currentOptions.getExposureDelay());
            if (!currentExposureDelay.isSelfTimerEnabled()) {
                if (nowExposureDelay.isSelfTimerEnabled()) {
                    currentExposureDelay = nowExposureDelay;
                    options.setExposureDelay(nowExposureDelay.getExposureDelay());
                }
            }
            captureMethodView.setSelfTimerNumber(currentExposureDelay.getExposureDelay());
        } else {
            // Without self-timer support the delay key is cleared from the request, and the
            // display shows OFF.
            options.setExposureDelay(null);
            captureMethodView.setSelfTimerNumber(AppExposureDelay.OFF.getExposureDelay());
        }

        // The interval is corrected from currentOptions' format, shutter speed and capture mode,
        // then added to the adjusted request.
        AppCaptureInterval appCaptureInterval = AppCaptureInterval.getFromValue(currentOptions.getCaptureInterval());
        appCaptureInterval.correct(AppJPEGFileFormat.getByFileFormat(currentOptions.getFileFormat(), firmVersion.getModelName()), AppShutterSpeed.getFromValue(currentOptions.getShutterSpeed()), firmVersion, AppCaptureMode.getFromValue(currentOptions.getCaptureMode()));
        options.setCaptureInterval(appCaptureInterval.getValue());
        // On success the parameter views follow the returned options. A busy camera only triggers
        // a toast; any other error shows the connection toast and closes the activity.
        SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), currentOptions, options, firmVersion, new SetOptionsAsyncTask.CallBackTask() {
            @Override
            public void onComplete(Options options, boolean isShotInterval) {
                changeParameterViewFromExposureProgram(options);
            }

            @Override
            public void onError (ThetaCommandResult result){

                if (simpleProgressDialog != null) {
                    simpleProgressDialog.dismissAllowingStateLoss();
                    simpleProgressDialog = null;
                }

                if (result == ThetaCommandResult.FAIL_DEVICE_BUSY) {
                    ThetaBaseActivity.deviceBusyToast.show();
                } else {
                    failedToConnectToast.show();
                    finish();
                }
            }
        });
    }

    @Override
    void initSettingContainer(Options options) {

        // Each value is resolved from currentOptions, so every selector opens at the setting the
        // camera holds now.
        AppExposureProgram appExposureProgram = AppExposureProgram.getFromValue(options.getExposureProgram());
        AppExposureCompensation appExposureCompensation = AppExposureCompensation.getFromValue(options.getExposureCompensation());
        AppShutterSpeed appShutterSpeed = AppShutterSpeed.getFromValue(options.getShutterSpeed());
        AppShootingIsoSpeed appIsoSpeed = AppShootingIsoSpeed.getFromValue(options.getIso());
        AppApertureValue appApertureValue = AppApertureValue.getFromValue(options.getApertureValue());
        AppWhiteBalance appWhiteBalance = AppWhiteBalance.getFromValue(options.getWhiteBalance());
        AppColorTemperature appColorTemperature = AppColorTemperature.getFromValue(options.getColorTemperature());

        evSettingItem.setSelector(CaptureSettingSelector.makeEvSettingSelector(getApplicationContext(), appExposureCompensation));
        evSettingItem.setValueResIdList(AppExposureCompensation.getNameStringResourceIdList());
        evSettingItem.setParamResourceId(appExposureCompensation.getNameStringResourceId());
        // The index i is applied directly to AppExposureCompensation.values(), so the selector's
        // order must match the enum's declaration order.
        evSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int i) {
                AppExposureCompensation currentAppExposureCompensation = AppExposureCompensation.values()[i];
                // Only the changed key is sent; the base class's defaultSetOptionsCallBack handles
                // the result.
                Options options = new Options().setExposureCompensation(Double.valueOf(currentAppExposureCompensation.getValue()));
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions, options, firmVersion, defaultSetOptionsCallBack);
            }
        });

        // The filter selector offers no choice and shows FILTER_OFF, matching makeFilterOff in
        // onCreate.
        filterSettingItem.setSelector(CaptureSettingSelector.makeNoFilterOptionSettingSelector(getApplicationContext()));
        filterSettingItem.setParamResourceId(AppFilterOption.FILTER_OFF.getNameStringResourceId());

        isoSettingItem.setSelector(CaptureSettingSelector.makeShootingIsoSettingSelector(getApplicationContext(), appIsoSpeed, firmVersion));
        isoSettingItem.setValueResIdList(AppShootingIsoSpeed.getNameStringResourceIdList(firmVersion.getModelName()));
        isoSettingItem.setParamResourceId(appIsoSpeed.getNameStringResourceId());
        isoSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int i) {
                // The index maps into the model's enabled ISO list, the same model used for the
                // name list above, so positions line up.
                AppShootingIsoSpeed currentAppIsoSpeed = AppShootingIsoSpeed.getEnabledList(firmVersion.getModelName()).get(i);
                Options options = new Options().setIso(currentAppIsoSpeed.getIsoSpeed());
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions, options, firmVersion, defaultSetOptionsCallBack);
            }
        });

        // Shutter speeds are listed for the exposure program read at setup and for IMAGE capture
        // mode.
        shutterSpeedSettingItem.setSelector(CaptureSettingSelector.makeShutterSpeedSettingSelector(getApplicationContext(), appExposureProgram, AppCaptureMode.IMAGE, appShutterSpeed, firmVersion));
        shutterSpeedSettingItem.setValueResIdList(AppShutterSpeed.getNameStringResourceIdList(appExposureProgram, AppCaptureMode.IMAGE, firmVersion.getModelName()));
        shutterSpeedSettingItem.setParamResourceId(appShutterSpeed.getNameStringResourceId());
        shutterSpeedSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(final int i) {
                // The index is mapped through the list for currentExposureProgram, read at the
                // moment the selector stops.
                final AppShutterSpeed currentAppShutterSpeed = AppShutterSpeed.getEnabledList(currentExposureProgram, AppCaptureMode.IMAGE, firmVersion.getModelName()).get(i);
                Options options = new Options().setShutterSpeed(Double.valueOf(currentAppShutterSpeed.getValue()));

                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions, options, firmVersion, new SetOptionsAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(Options options, boolean isShotInterval) {

                        // Outside PRESET capture mode a new shutter speed can change which
                        // intervals are allowed. The interval is therefore corrected for that
                        // speed and written to currentOptions and to the row.
                        if (AppCaptureMode.getFromValue(currentOptions.getCaptureMode()) != AppCaptureMode.PRESET) {
                            AppCaptureInterval appCaptureInterval = AppCaptureInterval.getFromValue(currentOptions.getCaptureInterval());
                            appCaptureInterval.correct(currentAppShutterSpeed);
                            currentOptions.setCaptureInterval(appCaptureInterval.getValue());
                            updateCaptureIntervalContainer(appCaptureInterval.getValue());
                        }
                    }
                    @Override
                    public void onError(ThetaCommandResult result) {
                        // A busy camera only triggers a toast; any other error shows the
                        // connection toast and closes the activity.
                        switch (result) {
                            case FAIL_DEVICE_BUSY:
                                ThetaBaseActivity.deviceBusyToast.show();
                                break;
                            default:
                                failedToConnectToast.show();
                                finish();
                                break;
                        }
                    }
                });
            }
        });

        apertureSettingItem.setSelector(CaptureSettingSelector.makeApertureSettingSelector(getApplicationContext(), appApertureValue));
        apertureSettingItem.setValueResIdList(AppApertureValue.getNameStringResourceIdList());
        apertureSettingItem.setParamResourceId(appApertureValue.getNameStringResourceId());
        apertureSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int i) {
                // The index maps onto AppApertureValue.values() in declaration order.
                AppApertureValue currentAppAperture = AppApertureValue.values()[i];
                Options options = new Options().setApertureValue(Double.valueOf(currentAppAperture.getValue()));
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions, options, firmVersion, defaultSetOptionsCallBack);
            }
        });

        whiteBalanceSettingItem.setSelector(CaptureSettingSelector.makeWhiteBalanceSettingSelector(getApplicationContext(), appWhiteBalance, firmVersion));
        whiteBalanceSettingItem.setValueResIdList(AppWhiteBalance.getIconSelectorResourceIdList(firmVersion));
        whiteBalanceSettingItem.setParamResourceId(appWhiteBalance.getIconSelectorResourceId());
        whiteBalanceSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int i) {
                // The index maps into the firmware-specific white balance list, the same one used
                // for the icon list.
                AppWhiteBalance currentAppWhiteBalance = AppWhiteBalance.getList(firmVersion).get(i);
                Options options = new Options().setWhiteBalance(currentAppWhiteBalance.getValue());
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions, options, firmVersion, defaultSetOptionsCallBack);
            }
        });

        colorTemperatureSettingItem.setSelector(
                CaptureSettingSelector.makeColorTemperatureSettingSelector(getApplicationContext(), appColorTemperature));
        colorTemperatureSettingItem.setValueResIdList(AppColorTemperature.getNameStringResourceIdList());
        colorTemperatureSettingItem.setParamResourceId(appColorTemperature.getNameStringResourceId());
        colorTemperatureSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int i) {
                // The index maps onto AppColorTemperature.values() in declaration order.
                AppColorTemperature currentAppColorTemperature = AppColorTemperature.values()[i];
                Options options = new Options().setColorTemperature(currentAppColorTemperature.getValue());
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions, options, firmVersion, defaultSetOptionsCallBack);
            }
        });

        // The preset selector is set up only on firmware that supports preset mode.
        if (firmVersion.canUsePresetMode()) {
            AppPreset appPreset = AppPreset.getFromValue(currentOptions.getPreset());
            // When currentOptions holds no recognized preset, the one saved in preferences is used
            // and also written into currentOptions. With none saved, DEFAULT is shown and
            // currentOptions is left as it was.
            if (appPreset == null) {
                String presetOptions = PrefSettingOptionsUtil.loadPresetOptions(pref, firmVersion).getPreset();

                if (presetOptions == null) {
                    appPreset = AppPreset.DEFAULT;
                } else {
                    appPreset = AppPreset.getFromValue(presetOptions);
                    currentOptions.setPreset(presetOptions);
                }
            }
            presetSettingItem.setSelector(CaptureSettingSelector.makePresetOptionSettingSelector(getApplicationContext(), appPreset));
            presetSettingItem.setValueResIdList(AppPreset.getNameStringResourceIdList());
            presetSettingItem.setTextParamResourceId(appPreset.getNameStringResourceId());
            presetSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
                @Override
                public void onStopped(int i) {
                    // The header icon changes at once, before the camera answers.
                    final AppPreset currentAppPreset = AppPreset.values()[i];
                    changePresetHeaderIconOn(currentAppPreset);

                    // The no-argument correct is applied, and the corrected interval is sent in
                    // the same request as the preset.
                    final AppCaptureInterval captureInterval = AppCaptureInterval.getFromValue(currentOptions.getCaptureInterval());
                    captureInterval.correct();

                    Options options = new Options().setPreset(currentAppPreset.getValue());
                    options.setCaptureInterval(captureInterval.getValue());

                    SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions, options, firmVersion, new SetOptionsAsyncTask.CallBackTask() {
                        @Override
                        public void onComplete(Options options, boolean isShotInterval) {
                            // The local interval and the row change only after the camera accepts
                            // the request.
                            currentOptions.setCaptureInterval(captureInterval.getValue());
                            updateCaptureIntervalContainer(captureInterval.getValue());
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
                    });
                }
            });
        }
    }

    @Override
    protected Options getShootingMethodParameter() {
        // Only interval and count form the method-specific options; onResume overlays them on the
        // adjusted full set.
        Options options = new Options();
        options.setCaptureInterval(currentOptions.getCaptureInterval());
        options.setCaptureNumber(currentOptions.getCaptureNumber());
        return options;
    }

    @Override
    void setCaptureMethodView(Options options) {

        // Each row update skips null, so an Options object without one of the values leaves that
        // row unchanged.
        updateCaptureIntervalContainer(options.getCaptureInterval());
        updateCaptureNumberContainer(options.getCaptureNumber());
    }

    @Override
    protected void changeParameterViewFromExposureProgram(Options options) {

        // The base update runs first. The exposure-program button is then hidden in preset capture
        // mode, using INVISIBLE so its space stays in the layout.
        super.changeParameterViewFromExposureProgram(options);
        View changeExposureProgram = findViewById(R.id.btn_change_exposure_program);
        AppCaptureMode appCaptureMode = AppCaptureMode.getFromValue(currentOptions.getCaptureMode());
        if (appCaptureMode.isPreset()) {
            changeExposureProgram.setVisibility(View.INVISIBLE);
        } else {
            changeExposureProgram.setVisibility(View.VISIBLE);
        }
    }
    private void updateCaptureIntervalContainer(Integer captureInterval) {
        if (captureInterval != null) {
            // Seconds are turned into display text by the base class's
            // convertTimeFromSecondToString.
            String captureIntervalTime = convertTimeFromSecondToString(captureInterval);
            captureIntervalContainer.setValue(captureIntervalTime);
        }
    }
    private void updateCaptureNumberContainer(Integer captureNumber) {

        // Example: 0 shows the not-selected string; 50 shows "50" followed by the unit string.
        if (captureNumber != null) {
            String captureNumberText =
                    (captureNumber == 0) ?
                            getString(R.string.not_selected) :
                            captureNumber + getString(R.string.timelapse_number_unit);
            captureNumberContainer.setValue(captureNumberText);
        }
    }
    /**
     * currentCaptureStatus is assigned last, inside the posted runnable, so the countdown case
     * below still compares against the previous status.
     */
    @Override
    void changeToShootingScreen(final AppCaptureStatus captureStatus, boolean isShowShutterAndPreview) {

        // UI update on UIThread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Setting icons stay disabled in every capturing state, including the default
                // case.
                setIconEnabled(false);

                switch (captureStatus) {
                    // Shooting on this device keeps the stop button enabled. The remote shooting
                    // and remote self-timer cases below show it disabled.
                    case CAPTURE_STATUS_SHOOTING:
                    case CAPTURE_STATUS_INTERVAL:
                        showNoPreview();
                        closeSelfTimerCountdown();
                        setShutterButton(R.drawable.selector_recording_btn, true, STOP_INTERVAL);
                        break;

                    case CAPTURE_STATUS_REMOTE_SHOOTING:
                        showNoPreview();
                        closeSelfTimerCountdown();
                        setShutterButton(R.drawable.selector_recording_btn, false, STOP_INTERVAL);
                        break;

                    case CAPTURE_STATUS_SELF_TIMER_REMOTE:
                        showNoPreview();
                        offPreviewImage.setVisibility(View.GONE);
                        setShutterButton(R.drawable.selector_recording_btn, false, STOP_INTERVAL);
                        showSelfTimerCountdown(false, currentExposureDelay.getExposureDelay());
                        break;

                    // Countdown on this device keeps the button enabled so the countdown can be
                    // cancelled. If the previous status was a remote self-timer, only the button
                    // is changed.
                    case CAPTURE_STATUS_SELF_TIMER_COUNTDOWN:
                        setShutterButton(R.drawable.selector_recording_btn, true, STOP_INTERVAL);
                        if (currentCaptureStatus != AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_REMOTE) {
                            showNoPreview();
                            offPreviewImage.setVisibility(View.GONE);

                            // The self-timer task is created only once and then reused. Its
                            // callbacks do nothing except dismiss the progress dialog when
                            // cancelling is refused.
                            if (startSelfTimerTask == null) {

                                startSelfTimerTask = new StartSelfTimerTask(new StartSelfTimerTask.CallBack() {
                                    @Override
                                    public void onCountDown(int seconds) {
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
                                                    simpleProgressDialog = null;
                                                }
                                            }
                                        });
                                    }
                                    @Override
                                    public void onCountDownComplete() {
                                    }
                                });
                            }

                            // The countdown view shows the task's running state together with the
                            // configured delay.
                            showSelfTimerCountdown(startSelfTimerTask.isCountDownRunning(), currentExposureDelay.getExposureDelay());
                            break;
                        }
                        break;
                    default:
                        break;
                }

                // The progress view is shown for every status, including the default case.
                captureProgressView.setVisibility(View.VISIBLE);
                captureProgressView.setOutline(R.string.capturing_timelapse_view_title);
                captureProgressView.setEnabled(false);
                // On isOsc2 firmware the shot count saved for the current capture mode is shown as
                // the remaining number at start. A saved count of 0 shows no detail.
                if (firmVersion.isOsc2()) {
                    Options options = PrefSettingOptionsUtil.loadOptions(getApplicationContext(), firmVersion, AppCaptureMode.getFromValue(currentOptions.getCaptureMode()));
                    int saveCaptureNumberSetting = options.getCaptureNumber();
                    String leftPicturesNumberString = getResources().getString(
                            R.string.remaining_number_is,
                            saveCaptureNumberSetting);
                    if (saveCaptureNumberSetting != 0) {
                        captureProgressView.setDetail(String.valueOf(leftPicturesNumberString));
                    }
                }

                currentCaptureStatus = captureStatus;
            }
        });
    }

    @Override
    void changeToWaitingScreen(final boolean isTimeLapseEndRaised) {
        currentCaptureStatus = AppCaptureStatus.CAPTURE_STATUS_IDLE;
        if (firmVersion.canChangeImageTopBottomCorrection()) {
            new SetOptionsAsyncTask(getApplicationContext(), new Options().setTopBottomCorrection(AppTopBottomCorrection.DEFAULT.getValue()), new SetOptionsAsyncTask.CallBackTask() {
                @Override
                public void onComplete(Options options, boolean isShotInterval) {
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
                // Restores the idle display in order: the self-timer display, the parameter views
                // and the interval and count rows from currentOptions, and then the hidden
                // progress view.
                updateSelfTimerNumber(currentExposureDelay.getExposureDelay());
                changeParameterViewFromExposureProgram(currentOptions);
                setCaptureMethodView(currentOptions);
                captureProgressView.clearDetail();
                captureProgressView.setVisibility(View.GONE);
                if (isTimeLapseEndRaised) {
                    endIntervalToast.show();
                }
                ImageView preview = (ImageView) findViewById(R.id.preview_switch);
                // The preview button icon follows currentPreviewMode; any other mode leaves the
                // current image.
                switch (currentPreviewMode) {
                    case PANORAMA:
                        preview.setImageResource(R.drawable.selector_btn_preview_pano);
                        break;
                    case FULL:
                        preview.setImageResource(R.drawable.selector_btn_preview_360);
                        break;
                    case OFF:
                        preview.setImageResource(R.drawable.selector_btn_preview_none);
                        break;
                }
                // The shutter returns to an enabled START_INTERVAL, so a new capture can begin.
                setShutterButton(R.drawable.selector_shutter_button, true, START_INTERVAL);
                switchPreview(false);
                setIconEnabled(true);
                // Set idle again inside the runnable, after the UI has been restored.
                currentCaptureStatus = AppCaptureStatus.CAPTURE_STATUS_IDLE;

                // Closes any progress dialog left open by stopCapture or onChangeExposureProgram.
                if (simpleProgressDialog != null) {
                    simpleProgressDialog.dismissAllowingStateLoss();
                    simpleProgressDialog = null;
                }
            }
        });
    }

    @Override
    void callbackBatteryState(final String state, final float level) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!firmVersion.canUseBatteryPercent()) {
                    AppBatteryStatus appBatteryStatus =
                            AppBatteryStatus.get(state, level);
                    if (appBatteryStatus != null) {
                        batteryCapacityContainer.setValue(appBatteryStatus.getImageWhiteResourceId());
                    }
                } else {
                    AppBatteryStatusOsc2 appBatteryStatus
                            = AppBatteryStatusOsc2.get(state, level);
                    batteryCapacityContainer.setTitle(appBatteryStatus.getWhiteIconResourceId());
                    batteryCapacityContainer.setValue(appBatteryStatus.getBatteryLevel());
                }
            }
        });
    }

    @Override
    void callbackCapturedPictureNum(final int capturedPictureNum) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The remaining count uses the shot count saved in preferences for the current
                // capture mode, not currentOptions. A saved count of 0 leaves the detail
                // untouched.
                Options options = PrefSettingOptionsUtil.loadOptions(getApplicationContext(), firmVersion, AppCaptureMode.getFromValue(currentOptions.getCaptureMode()));
                int saveCaptureNumberSetting = options.getCaptureNumber();
                if (saveCaptureNumberSetting == 0) {
                    return;
                }
                int leftPicturesNumber;
                // Example: saved 100 with 30 captured gives 70 remaining; a report of 0 captured
                // shows 0.
                if (capturedPictureNum == 0) {
                    leftPicturesNumber = 0;
                } else {
                    leftPicturesNumber = saveCaptureNumberSetting - capturedPictureNum;
                }
                final String leftPicturesNumberString = getResources().getString(
                        R.string.remaining_number_is,
                        leftPicturesNumber);
                captureProgressView.setDetail(String.valueOf(leftPicturesNumberString));
            }
        });
    }

    @Override
    void countDownComplete() {
        closeSelfTimerCountdown();
    }

    @Override
    protected void startCapture() {
        // Closes the selector area and stops the live preview before the screen switches.
        captureParameterView.closeSelectorArea();
        stopPreview();
        // An enabled delay shows the remote self-timer screen; otherwise the remote shooting
        // screen shows. Both show the stop button disabled.
        if (currentExposureDelay.isSelfTimerEnabled()) {
            changeToShootingScreen(AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_REMOTE, true);
        } else {
            changeToShootingScreen(AppCaptureStatus.CAPTURE_STATUS_REMOTE_SHOOTING, true);
        }

        // The mode defaults to INTERVAL. With interval-zenith firmware, my-setting mode takes it
        // from the shooting method; otherwise it comes from the saved interval type, where any
        // value other than FIXED gives MOVE_INTERVAL.
        StartCaptureTask.CaptureMode tmpCaptureMode = StartCaptureTask.CaptureMode.INTERVAL;
        if (firmVersion.canUseIntervalZenith()) {
            if (currentFunction.isMySettingMode()) {
                if (currentOptions.getShootingMethod().equals(AppShootingMethod.MOVE_INTERVAL.getValue())) {
                    tmpCaptureMode = StartCaptureTask.CaptureMode.MOVE_INTERVAL;
                } else {
                    tmpCaptureMode = StartCaptureTask.CaptureMode.FIXED_INTERVAL;
                }
            } else {
                int mode = pref.getInt("SHARED_PREFERENCE_KEY_INTERVAL_TYPE", AppIntervalZenith.DEFAULT.getValue());
                if (mode == AppIntervalZenith.FIXED.getValue()) {
                    tmpCaptureMode = StartCaptureTask.CaptureMode.FIXED_INTERVAL;
                } else {
                    tmpCaptureMode = StartCaptureTask.CaptureMode.MOVE_INTERVAL;
                }
            }
        }
        // Copied into a final local so the anonymous callback can read it.
        final StartCaptureTask.CaptureMode captureModeFinal = tmpCaptureMode;

        new StartIntervalCaptureTask(getApplicationContext(), captureModeFinal, new StartCaptureTask.ResultCallback() {
            @Override
            public void onComplete() {
                // On a successful start, an analytics event named after the capture mode is logged
                // with the shot count, interval and a settings label.
                final Bundle bundle = new Bundle();
                bundle.putInt("shots", currentOptions.getCaptureNumber());
                bundle.putInt("interval", currentOptions.getCaptureInterval());
                bundle.putString("data", FirebaseTracking.makeSettingParamLabel(firmVersion, currentOptions, currentExposureProgram, currentExposureDelay, currentFunction));

                switch (captureModeFinal) {
                    case INTERVAL:
                        FirebaseTracking.track(getApplicationContext(), "start_interval", bundle);
                        break;
                    case FIXED_INTERVAL:
                        FirebaseTracking.track(getApplicationContext(), "start_fixed_interval", bundle);
                        break;
                    case MOVE_INTERVAL:
                        FirebaseTracking.track(getApplicationContext(), "start_move_interval", bundle);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onReceiveCommunicationTime(long communicationTime) {
                // The communication time measured for the start request is passed to
                // startSelfTimer.
                startSelfTimer(communicationTime);
            }

            @Override
            public void onError(ThetaCommandResult result) {
                // Disconnection closes the activity. A mode mismatch broadcasts VIDEO_STANDBY to
                // the capturing-screen receiver. Full storage, a busy camera and any other error
                // return to the waiting screen.
                if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                    failedToConnectToast.show();
                    finish();
                } else if (result == ThetaCommandResult.FAIL_MODE_MISMATCH) {
                    ThetaBaseActivity.captureStatusMismatchToast.show();
                    ChangeCapturingScreenReceiver.sendBroadcast(getApplicationContext(),
                                                            ShootingModeStatus.VIDEO_STANDBY);
                } else if (result == ThetaCommandResult.FAIL_STORE_FULL) {
                    ThetaBaseActivity.failStoreFullCameraToast.show();
                    changeToWaitingScreen(false);
                } else if (result == ThetaCommandResult.FAIL_DEVICE_BUSY) {
                    ThetaBaseActivity.deviceBusyToast.show();
                    changeToWaitingScreen(false);
                } else {
                    changeToWaitingScreen(false);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void stopCapture(final View v) {

        // The dialog stays open until the waiting screen or a stop error closes it.
        if (simpleProgressDialog == null) {
            simpleProgressDialog = new SimpleProgressDialog();
            simpleProgressDialog.showAllowingStateLoss(getFragmentManager());
        }

        v.setEnabled(false);
        // During a countdown on this device only the self-timer is stopped, and no stop command is
        // sent.
        if (currentCaptureStatus == AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_COUNTDOWN) {
            startSelfTimerTask.stopSelfTimer(getApplicationContext());
        } else {
            AppExposureProgram appExposureProgram = AppExposureProgram.getFromValue(currentOptions.getExposureProgram());
            // The stop timeout comes from the filter's timeout under AUTO exposure. For any other
            // program it comes from the shutter speed's timeout for that program.
            int timeoutSeconds = appExposureProgram.getExposureProgram() == AppExposureProgram.AUTO.getExposureProgram() ? AppFilterOption.getFromValue(currentOptions.getFilter()).getTimeout() : AppShutterSpeed.getFromValue(currentOptions.getShutterSpeed()).getTimeout(appExposureProgram);

            new StopCaptureTask(getApplicationContext(), timeoutSeconds, new StopCaptureTask.CallBackTask() {
                @Override
                public void onComplete() {
                    // Success only logs the stop event here.
                    FirebaseTracking.track(getApplicationContext(), "stop_interval", null);
                }

                @Override
                public void onError(ThetaCommandResult result) {

                    v.setEnabled(true);
                    if (simpleProgressDialog != null) {
                        simpleProgressDialog.dismissAllowingStateLoss();
                        simpleProgressDialog = null;
                    }
                    // Only SERVICE_UNAVAILABLE and CAMERA_DISCONNECTED get feedback. Any other
                    // error just enables the button again and closes the progress dialog.
                    if (result == ThetaCommandResult.FAIL_SERVICE_UNAVAILABLE) {
                        ThetaBaseActivity.deviceBusyToast.show();
                    } else if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                        failedToConnectToast.show();
                        finish();
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * This screen has no display for recorded time or for file URL changes.
     */
    @Override
    void callbackRecordedTime(int recordedTime) {
    }

    @Override
    void callbackLastFileUrlChanged() {
    }

    /**
     * Public entry point that corrects the interval from currentOptions and sends only that key.
     * The local value and the row change after the camera accepts it; a busy camera only triggers
     * a toast, and other errors close the activity.
     */
    public void updateInterval() {
        AppCaptureInterval appCaptureInterval = AppCaptureInterval.getFromValue(currentOptions.getCaptureInterval());
        appCaptureInterval.correct(AppJPEGFileFormat.getByFileFormat(currentOptions.getFileFormat(), firmVersion.getModelName()), AppShutterSpeed.getFromValue(currentOptions.getShutterSpeed()), firmVersion, AppCaptureMode.getFromValue(currentOptions.getCaptureMode()));

        Options options = new Options();
        options.setCaptureInterval(appCaptureInterval.getValue());
        new SetOptionsAsyncTask(getApplicationContext(), getFragmentManager(), options, new SetOptionsAsyncTask.CallBackTask() {

            @Override
            public void onComplete(Options options, boolean isShotInterval) {
                currentOptions.setCaptureInterval(appCaptureInterval.getValue());
                updateCaptureIntervalContainer(appCaptureInterval.getValue());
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
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

/*
 * Runs the camera screen for interval shooting: it starts and stops a remote interval capture on
 * the camera, shows the capture interval, shot count and battery level, and swaps the layout
 * between a waiting state and a shooting state. Settings the user picks are pushed through
 * SettingOptionsUtil.setAndSyncOptions against the shared currentOptions inherited from
 * ShootingBaseActivity. currentCaptureStatus ties the flow together: startCapture and
 * changeToShootingScreen move it into a capture state, changeToWaitingScreen returns it to idle,
 * and onResume branches on it to either re-read options from a capture already running or push
 * fresh interval options. Camera calls run as AsyncTasks on the thread pool, and their callbacks
 * route UI changes through runOnUiThread.
 */
package cn.galvitro.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.galvitro.R;
import cn.galvitro.camera.settingvalue.AppApertureValue;
import cn.galvitro.camera.settingvalue.AppBatteryStatus;
import cn.galvitro.camera.settingvalue.AppBatteryStatusOsc2;
import cn.galvitro.camera.settingvalue.AppCaptureInterval;
import cn.galvitro.camera.settingvalue.AppCaptureMode;
import cn.galvitro.camera.settingvalue.AppCaptureStatus;
import cn.galvitro.camera.settingvalue.AppColorTemperature;
import cn.galvitro.camera.settingvalue.AppExposureCompensation;
import cn.galvitro.camera.settingvalue.AppExposureDelay;
import cn.galvitro.camera.settingvalue.AppExposureProgram;
import cn.galvitro.camera.settingvalue.AppFilterOption;
import cn.galvitro.camera.settingvalue.AppJPEGFileFormat;
import cn.galvitro.camera.settingvalue.AppShootingIsoSpeed;
import cn.galvitro.camera.settingvalue.AppShutterSpeed;
import cn.galvitro.camera.settingvalue.AppTopBottomCorrection;
import cn.galvitro.camera.settingvalue.AppWhiteBalance;
import cn.galvitro.connectiontask.GetOptionsAsyncTask;
import cn.galvitro.connectiontask.SetOptionsAsyncTask;
import cn.galvitro.connectiontask.StartCaptureTask;
import cn.galvitro.connectiontask.StartIntervalCaptureTask;
import cn.galvitro.connectiontask.StartSelfTimerTask;
import cn.galvitro.connectiontask.StopCaptureTask;
import cn.galvitro.connectiontask.ThetaCommandResult;
import cn.galvitro.receiver.ChangeCapturingScreenReceiver;
import cn.galvitro.util.FirebaseTracking;
import cn.galvitro.util.PrefSettingOptionsUtil;
import cn.galvitro.util.SettingOptionsUtil;
import cn.galvitro.view.dialog.SimpleProgressDialog;
import cn.galvitro.view.shooting.ShootingModeStatus;
import cn.galvitro.view.shooting.container.ParameterContainer;
import cn.galvitro.view.shooting.listener.OnSelectorStoppedListener;
import cn.galvitro.view.shooting.parts.CaptureSettingSelector;

import com.galvitro.thetalibrary.http.entity.Options;

public class IntervalActivity extends ShootingBaseActivity {

    /**
     * Shown when the interval shooting has ended.
     */
    private static Toast endIntervalToast;
    /**
     * Rows added to captureMethodView in onCreate; the interval and number rows get text values
     * from setCaptureMethodView, and the battery row's layout depends on the firmware type.
     */
    private ParameterContainer captureIntervalContainer;
    private ParameterContainer captureNumberContainer;
    private ParameterContainer batteryCapacityContainer;

    @Override
    protected void startCapture() {
        // Selectors are closed and the live preview stopped before the screen switches, so nothing
        // is left open while the camera is busy capturing.
        captureParameterView.closeSelectorArea();
        stopPreview();
        // The screen is switched before the start command is sent, into a remote state; in both
        // remote states changeToShootingScreen shows the stop button disabled, so it cannot be
        // pressed while the command is still in flight.
        if (currentExposureDelay.isSelfTimerEnabled()) {
            changeToShootingScreen(AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_REMOTE, true);
        } else {
            changeToShootingScreen(AppCaptureStatus.CAPTURE_STATUS_REMOTE_SHOOTING, true);
        }
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run alongside other
        // AsyncTasks instead of queueing behind them on the default serial executor.
        new StartIntervalCaptureTask(getApplicationContext(), new StartCaptureTask.ResultCallback() {
            @Override
            public void onComplete() {
                // Records an analytics event with the shot count, the interval and a label built
                // from firmware, options, exposure program, delay and function.
                Bundle bundle = new Bundle();
                bundle.putInt("shots", currentOptions.getCaptureNumber());
                bundle.putInt("interval", currentOptions.getCaptureInterval());
                bundle.putString("data",
                        FirebaseTracking.makeSettingParamLabel(firmVersion, currentOptions, currentExposureProgram, currentExposureDelay, currentFunction));
                FirebaseTracking.track(getApplicationContext(), "start_interval", bundle);
            }

            @Override
            public void onReceiveCommunicationTime(long communicationTime) {
                // The communication time reported by the task is handed to startSelfTimer in the
                // base activity.
                startSelfTimer(communicationTime);
            }

            @Override
            public void onError(ThetaCommandResult err) {
                // Disconnection ends the activity; a mode mismatch broadcasts a change to the
                // VIDEO_STANDBY screen; full storage and a busy device return to the waiting
                // screen without the end toast. Other error codes fall through with no handling.
                if (err == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                    failedToConnectToast.show();
                    finish();
                } else if (err == ThetaCommandResult.FAIL_MODE_MISMATCH) {
                    captureStatusMismatchToast.show();
                    ChangeCapturingScreenReceiver.sendBroadcast(getApplicationContext(), ShootingModeStatus.VIDEO_STANDBY);
                } else if (err == ThetaCommandResult.FAIL_STORE_FULL) {
                    failStoreFullCameraToast.show();
                    changeToWaitingScreen(false);
                } else if (err == ThetaCommandResult.FAIL_DEVICE_BUSY) {
                    deviceBusyToast.show();
                    changeToWaitingScreen(false);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shutter button listener while waiting.
     */
    private final View.OnClickListener START_INTERVAL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button is disabled at once so a second tap cannot issue another start while the
            // first is pending.
            v.setEnabled(false);
            startCapture();
        }
    };

    /**
     * Shutter button listener while shooting.
     */
    private final View.OnClickListener STOP_INTERVAL = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Stopping goes through stopCapture, which disables the button itself and shows a
            // progress dialog.
            stopCapture(v);
        }
    };

    @Override
    protected void stopCapture(final View v) {
        // A dialog is created only if none is showing; it stays up on success and is dismissed in
        // changeToWaitingScreen or in the error branch below.
        if (simpleProgressDialog == null) {
            simpleProgressDialog = new SimpleProgressDialog();
            simpleProgressDialog.showAllowingStateLoss(getFragmentManager());
        }
        v.setEnabled(false);
        // During a local self-timer countdown nothing has been captured yet, so the countdown task
        // is stopped instead of sending a stop command to the camera.
        if (currentCaptureStatus == AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_COUNTDOWN) {
            startSelfTimerTask.stopSelfTimer(getApplicationContext());
        } else {
            AppExposureProgram exposureProgram = AppExposureProgram.getFromValue(currentOptions.getExposureProgram());
            int timeout;
            // The stop timeout depends on how the shot is exposed: in AUTO the selected filter
            // decides it, otherwise the shutter speed under the current program does.
            if (exposureProgram.getExposureProgram() == AppExposureProgram.AUTO.getExposureProgram()) {
                timeout = AppFilterOption.getFromValue(currentOptions.getFilter()).getTimeout();
            } else {
                timeout = AppShutterSpeed.getFromValue(currentOptions.getShutterSpeed()).getTimeout(exposureProgram);
            }
            new StopCaptureTask(getApplicationContext(), timeout, new StopCaptureTask.CallBackTask() {
                @Override
                public void onComplete() {
                    FirebaseTracking.track(getApplicationContext(), "stop_interval", null);
                }

                @Override
                public void onError(ThetaCommandResult err) {

                    // On failure the button is re-enabled so the user can try to stop again, and
                    // the dialog is removed so the screen is usable.
                    v.setEnabled(true);

                    if (simpleProgressDialog != null) {
                        simpleProgressDialog.dismissAllowingStateLoss();
                        simpleProgressDialog = null;
                    }

                    // A service-unavailable answer is shown as a busy device and leaves the screen
                    // as it is; a disconnection closes the activity.
                    if (err == ThetaCommandResult.FAIL_SERVICE_UNAVAILABLE) {
                        deviceBusyToast.show();
                    } else if (err == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                        failedToConnectToast.show();
                        finish();
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    protected void makeToast() {
        // The toast is kept in a static field and built from the application context;
        // changeToWaitingScreen shows it when asked to.
        endIntervalToast = Toast.makeText(getApplicationContext(), R.string.timelapse_end, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the superclass onCreate runs; views and fields used below such
        // as captureMethodView, firmVersion and connectStatus are read only after that call
        // returns.
        setContentView(R.layout.activity_shooting);
        super.onCreate(savedInstanceState);
        makeToast();
        // Interval mode works with the filter turned off; initSettingContainer matches this by
        // giving the filter item a fixed no-filter selector with no listener.
        makeFilterOff();
        setShutterButton(R.drawable.selector_shutter_button, true, START_INTERVAL);

        captureMethodView.setCaptureMethodTitle(R.string.timelapse_switch_name);

        // Each row is built as title plus value, then added to captureMethodView in display order:
        // interval, number, battery.
        captureIntervalContainer = new ParameterContainer(getApplicationContext());
        captureIntervalContainer.addTextTitle();
        captureIntervalContainer.addTextValue();
        captureIntervalContainer.setTitle(R.string.timelapse_interval);
        captureMethodView.addParameterContainer(captureIntervalContainer);
        captureNumberContainer = new ParameterContainer(getApplicationContext());
        captureNumberContainer.addTextTitle();
        captureNumberContainer.addTextValue();
        captureNumberContainer.setTitle(R.string.timelapse_number);
        captureMethodView.addParameterContainer(captureNumberContainer);
        batteryCapacityContainer = new ParameterContainer(getApplicationContext());
        captureMethodView.addParameterContainer(batteryCapacityContainer);

        // When the firmware cannot run a still self-timer, the delay is forced off so the
        // displayed number and later capture path do not use a timer.
        if (!firmVersion.canDoStillSelfTimer()) {
            currentExposureDelay = AppExposureDelay.OFF;
        }
        captureMethodView.setSelfTimerNumber(currentExposureDelay.getExposureDelay());

        String batteryState = connectStatus.getBatteryState();
        float batteryLevel = connectStatus.getBatteryLevel();
        // OSC1 firmware shows a text title and an image value, and only when AppBatteryStatus maps
        // the state to a non-null entry; otherwise the row stays empty. Other firmware shows an
        // icon title and a text level. callbackBatteryState later only updates values, so it
        // relies on the views added here.
        if (firmVersion.isOsc1()) {
            AppBatteryStatus appBatteryStatus = AppBatteryStatus.get(batteryState, batteryLevel);
            if (appBatteryStatus != null) {
                batteryCapacityContainer.addTextTitle();
                batteryCapacityContainer.setTitle(R.string.camera_battery_remaining_capacity);
                batteryCapacityContainer.addImageValue();
                batteryCapacityContainer.setValue(appBatteryStatus.getImageWhiteResourceId());
            }
        } else {
            AppBatteryStatusOsc2 appBatteryStatusOsc2 = AppBatteryStatusOsc2.get(batteryState, batteryLevel);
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
        // A status other than idle means the camera was already capturing when the screen came
        // back, so options are read from the camera rather than written to it.
        switch (currentCaptureStatus) {
            case CAPTURE_STATUS_SELF_TIMER_COUNTDOWN:
                // Without a running countdown task the stale countdown detail is cleared before
                // the shooting screen is rebuilt, then handling continues with the shooting cases.
                if (startSelfTimerTask == null) {
                    selfTimerProgressView.clearDetail();
                }
                // falls through
            case CAPTURE_STATUS_SHOOTING:
            case CAPTURE_STATUS_INTERVAL:
                // loadCameraSettingOptions collects the option names to fetch; aperture and colour
                // temperature are requested only when the firmware supports them.
                loadCameraSettingOptions.exposureProgram().shutterSpeed().iso()
                        .whiteBalance().exposureCompensation().fileFormat();
                if (firmVersion.canUseAperture()) {
                    loadCameraSettingOptions.aperture();
                }
                if (firmVersion.canSetColorTemperatureImage()) {
                    loadCameraSettingOptions.colorTemperature();
                }

                new GetOptionsAsyncTask(getApplicationContext(), loadCameraSettingOptions.captureInterval().captureNumber(), new GetOptionsAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(Options option) {
                        // The parameter views are refreshed from currentOptions while the method
                        // rows use the fetched options; icons are enabled only if capture has
                        // since ended and the status is idle.
                        changeParameterViewFromExposureProgram(currentOptions);
                        setCaptureMethodView(option);
                        setIconEnabled(currentCaptureStatus == AppCaptureStatus.CAPTURE_STATUS_IDLE);
                    }

                    @Override
                    public void onError(ThetaCommandResult err) {

                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // This runs right after the fetch is started, without waiting for it, so the
                // shooting layout is restored straight away.
                changeToShootingScreen(currentCaptureStatus, true);
                break;

            default:
                // Not capturing: the options to send are the current ones adjusted for the
                // firmware, overlaid with this mode's interval and shot count.
                Options shootingOptions = SettingOptionsUtil.adjustSetOptions(currentOptions, firmVersion);
                shootingOptions.update(getShootingMethodParameter());

                // The stored interval is corrected against the file format, shutter speed and
                // firmware before sending, so the camera is asked for an interval that fits those
                // settings.
                AppCaptureInterval captureInterval = AppCaptureInterval.getFromValue(shootingOptions.getCaptureInterval());
                captureInterval.correct(
                        AppJPEGFileFormat.getByFileFormat(shootingOptions.getFileFormat(), firmVersion.getModelName()),
                        AppShutterSpeed.getFromValue(shootingOptions.getShutterSpeed()),
                        firmVersion);
                shootingOptions.setCaptureInterval(captureInterval.getValue());

                changeToWaitingScreen(false);
                // Options are only pushed when not in my-setting mode and the shooting method is
                // not being changed; otherwise the rows just show currentOptions as they are.
                if (!currentFunction.isMySettingMode() && !isChangeShootingMethod) {
                    SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), currentOptions, shootingOptions, firmVersion, new SetOptionsAsyncTask.CallBackTask() {
                        @Override
                        public void onComplete(Options option, boolean success) {
                            setCaptureMethodView(option);
                        }

                        @Override
                        public void onError(ThetaCommandResult err) {
                            // Failing to write the options is treated as a lost connection and
                            // closes the screen.
                            failedToConnectToast.show();
                            finish();
                        }
                    });
                } else {
                    setCaptureMethodView(currentOptions);
                }
                break;
        }
    }

    @Override
    void onChangeExposureProgram(final AppExposureProgram nextProgram) {

        // Shows a progress dialog only when none is already showing; its error branch below
        // dismisses it.
        if (simpleProgressDialog == null) {
            simpleProgressDialog = new SimpleProgressDialog();
            simpleProgressDialog.showAllowingStateLoss(getFragmentManager());
        }

        //Replace Options values.
        Options tempForCaputureOptions = new Options();
        // A fresh Options copy is changed, so currentOptions keeps its old program until
        // setAndSyncOptions syncs it.
        tempForCaputureOptions.update(currentOptions);
        tempForCaputureOptions.setExposureProgram(nextProgram.getExposureProgram());
        Options updatedOptions = SettingOptionsUtil.adjustSetOptions(tempForCaputureOptions, firmVersion);

        //Replace Options values for Self-Timer mode.
        if (firmVersion.canDoStillSelfTimer()) {
            // If this screen has the timer off but the camera's stored delay has it on, the
            // camera's delay is adopted and sent; otherwise the screen's delay stays and only the
            // displayed number is refreshed.
            AppExposureDelay appExposureDelay = AppExposureDelay.getFromValue(currentOptions.getExposureDelay());
            if (!currentExposureDelay.isSelfTimerEnabled() && appExposureDelay.isSelfTimerEnabled()) {
                currentExposureDelay = appExposureDelay;
                updatedOptions.setExposureDelay(appExposureDelay.getExposureDelay());
            }
            captureMethodView.setSelfTimerNumber(currentExposureDelay.getExposureDelay());
        } else {
            // Without still self-timer support the delay is sent as null and the display shows the
            // OFF value.
            updatedOptions.setExposureDelay(null);
            captureMethodView.setSelfTimerNumber(AppExposureDelay.OFF.getExposureDelay());
        }


        // The interval is corrected using the file format and shutter speed from currentOptions as
        // they stand before this program change.
        AppCaptureInterval appCaptureInterval = AppCaptureInterval.getFromValue(currentOptions.getCaptureInterval());
        appCaptureInterval.correct(
                AppJPEGFileFormat.getByFileFormat(currentOptions.getFileFormat(), firmVersion.getModelName()),
                AppShutterSpeed.getFromValue(currentOptions.getShutterSpeed()),
                firmVersion);
        updatedOptions.setCaptureInterval(appCaptureInterval.getValue());

        // Update options with new exposure program
        SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), currentOptions, updatedOptions, firmVersion, new SetOptionsAsyncTask.CallBackTask() {
            @Override
            public void onComplete(Options option, boolean success) {
                // On success only the parameter views are rebuilt from the options returned by the
                // sync.
                changeParameterViewFromExposureProgram(option);
            }

            @Override
            public void onError(ThetaCommandResult err) {
                if (simpleProgressDialog != null) {
                    simpleProgressDialog.dismissAllowingStateLoss();
                    simpleProgressDialog = null;
                }

                // A busy device keeps the screen open with a toast; every other error closes the
                // activity.
                if (err == ThetaCommandResult.FAIL_DEVICE_BUSY) {
                    deviceBusyToast.show();
                } else {
                    failedToConnectToast.show();
                    finish();
                }
            }
        });
    }

    @Override
    void initSettingContainer(Options options) {
        // Each option value from the camera is mapped to its app enum so the selectors can start
        // at the current setting.
        AppExposureProgram appExposureProgram = AppExposureProgram.getFromValue(options.getExposureProgram());
        AppExposureCompensation appExposureCompensation = AppExposureCompensation.getFromValue(options.getExposureCompensation());
        AppShutterSpeed appShutterSpeed = AppShutterSpeed.getFromValue(options.getShutterSpeed());
        AppShootingIsoSpeed appShootingIsoSpeed = AppShootingIsoSpeed.getFromValue(options.getIso());
        AppApertureValue appApertureValue = AppApertureValue.getFromValue(options.getApertureValue());
        AppWhiteBalance appWhiteBalance = AppWhiteBalance.getFromValue(options.getWhiteBalance());
        AppColorTemperature appColorTemperature = AppColorTemperature.getFromValue(options.getColorTemperature());

        evSettingItem.setSelector(CaptureSettingSelector.makeEvSettingSelector(getApplicationContext(), appExposureCompensation));
        evSettingItem.setValueResIdList(AppExposureCompensation.getNameStringResourceIdList());
        evSettingItem.setParamResourceId(appExposureCompensation.getNameStringResourceId());
        evSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int selectedIndex) {
                // The selector index maps into AppExposureCompensation.values(), so the selector
                // must list values in that same order; only the changed field is sent, synced
                // against currentOptions.
                AppExposureCompensation nextExposureCompensation = AppExposureCompensation.values()[selectedIndex];
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions,
                        new Options().setExposureCompensation(nextExposureCompensation.getValue()),
                        firmVersion, defaultSetOptionsCallBack);
            }
        });

        // The filter item is fixed to FILTER_OFF with no listener, matching makeFilterOff in
        // onCreate.
        filterSettingItem.setSelector(CaptureSettingSelector.makeNoFilterOptionSettingSelector(getApplicationContext()));
        filterSettingItem.setParamResourceId(AppFilterOption.FILTER_OFF.getNameStringResourceId());

        isoSettingItem.setSelector(CaptureSettingSelector.makeShootingIsoSettingSelector(
                getApplicationContext(), appShootingIsoSpeed, firmVersion));
        isoSettingItem.setValueResIdList(AppShootingIsoSpeed.getNameStringResourceIdList(firmVersion.getModelName()));
        isoSettingItem.setParamResourceId(appShootingIsoSpeed.getNameStringResourceId());
        isoSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int selectedIndex) {
                // ISO indexes into the model's enabled list, the same list that builds the
                // selector's names, so index and value line up only while both use this model
                // name.
                AppShootingIsoSpeed nextShootingIsoSpeed =
                        AppShootingIsoSpeed.getEnabledList(firmVersion.getModelName()).get(selectedIndex);
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions,
                        new Options().setIso(nextShootingIsoSpeed.getIsoSpeed()),
                        firmVersion, defaultSetOptionsCallBack);
            }
        });

        shutterSpeedSettingItem.setSelector(CaptureSettingSelector.makeShutterSpeedSettingSelector(
                getApplicationContext(), appExposureProgram, AppCaptureMode.IMAGE, appShutterSpeed, firmVersion));
        shutterSpeedSettingItem.setValueResIdList(
                AppShutterSpeed.getNameStringResourceIdList(appExposureProgram, AppCaptureMode.IMAGE, firmVersion.getModelName()));
        shutterSpeedSettingItem.setParamResourceId(appShutterSpeed.getNameStringResourceId());
        shutterSpeedSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int selectedIndex) {

                // The shutter list is taken for currentExposureProgram at the time of the stop,
                // while the selector was built from the options passed to initSettingContainer;
                // both use IMAGE capture mode.
                final AppShutterSpeed nextShutterSpeed =
                        AppShutterSpeed.getEnabledList(currentExposureProgram, AppCaptureMode.IMAGE, firmVersion.getModelName()).get(selectedIndex);
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions,
                        new Options().setShutterSpeed(nextShutterSpeed.getValue()), firmVersion, new SetOptionsAsyncTask.CallBackTask() {
                            @Override
                            public void onComplete(final Options option, boolean success) {
                                // After a shutter change the interval is corrected for the new
                                // speed and written into currentOptions and the interval row, so a
                                // too-short interval is adjusted before the next capture.
                                AppCaptureInterval captureInterval = AppCaptureInterval.getFromValue(currentOptions.getCaptureInterval());
                                captureInterval.correct(nextShutterSpeed);
                                currentOptions.setCaptureInterval(captureInterval.getValue());
                                updateCaptureIntervalContainer(captureInterval.getValue());
                            }

                            @Override
                            public void onError(ThetaCommandResult err) {
                                // A busy device only shows a toast; any other error closes the
                                // activity.
                                switch (err) {
                                    case FAIL_DEVICE_BUSY:
                                        deviceBusyToast.show();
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
            public void onStopped(int selectedIndex) {
                // Aperture uses values() order for the index, the same order as its name list.
                AppApertureValue nextAppApertureValue = AppApertureValue.values()[selectedIndex];
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions,
                        new Options().setApertureValue(nextAppApertureValue.getValue()),
                        firmVersion, defaultSetOptionsCallBack);
            }
        });

        whiteBalanceSettingItem.setSelector(CaptureSettingSelector.makeWhiteBalanceSettingSelector(getApplicationContext(), appWhiteBalance));
        whiteBalanceSettingItem.setValueResIdList(AppWhiteBalance.getIconSelectorResourceIdList());
        whiteBalanceSettingItem.setParamResourceId(appWhiteBalance.getIconSelectorResourceId());
        whiteBalanceSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int selectedIndex) {
                // White balance uses AppWhiteBalance.getList() for the index, and icon resources
                // rather than text for the displayed values.
                AppWhiteBalance nextAppWhiteBalance = AppWhiteBalance.getList().get(selectedIndex);
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions,
                        new Options().setWhiteBalance(nextAppWhiteBalance.getValue()),
                        firmVersion, defaultSetOptionsCallBack);
            }
        });
        colorTemperatureSettingItem.setSelector(CaptureSettingSelector.makeColorTemperatureSettingSelector(getApplicationContext(), appColorTemperature));
        colorTemperatureSettingItem.setValueResIdList(AppColorTemperature.getNameStringResourceIdList());
        colorTemperatureSettingItem.setParamResourceId(appColorTemperature.getNameStringResourceId());
        colorTemperatureSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int selectedIndex) {
                // Colour temperature uses values() order for the index, like aperture and EV.
                AppColorTemperature nextAppColorTemperature = AppColorTemperature.values()[selectedIndex];
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions,
                        new Options().setColorTemperature(nextAppColorTemperature.getValue()), firmVersion, defaultSetOptionsCallBack);
            }
        });
    }

    @Override
    protected Options getShootingMethodParameter() {
        // Only interval and shot count make up this mode's parameters; onResume overlays them onto
        // the general shooting options.
        Options options = new Options();
        options.setCaptureInterval(currentOptions.getCaptureInterval());
        options.setCaptureNumber(currentOptions.getCaptureNumber());
        return options;
    }

    @Override
    void setCaptureMethodView(Options currentOptions) {
        // Both rows skip null values, so a partial Options object leaves the missing row
        // unchanged.
        updateCaptureIntervalContainer(currentOptions.getCaptureInterval());
        updateCaptureNumberContainer(currentOptions.getCaptureNumber());
    }

    private void updateCaptureIntervalContainer(Integer captureInterval) {
        if (captureInterval != null) {
            // The stored value is in seconds and converted to display text by the base activity.
            String interval = convertTimeFromSecondToString(captureInterval);
            captureIntervalContainer.setValue(interval);
        }
    }

    private void updateCaptureNumberContainer(Integer captureNumber) {
        if (captureNumber != null) {
            String number;
            // Zero shows the not-selected text; any other count shows the number with the unit
            // string, e.g. 20 becomes "20" followed by the unit text.
            if (captureNumber == 0) {
                number = getString(R.string.not_selected);
            } else {
                number = captureNumber
                        + getString(R.string.timelapse_number_unit);
            }

            captureNumberContainer.setValue(number);
        }
    }

    @Override
    void countDownComplete() {
        // Interval mode only closes the countdown view when it finishes; capture progress arrives
        // through callbackCapturedPictureNum.
        closeSelfTimerCountdown();
    }

    @Override
    void changeToShootingScreen(final AppCaptureStatus captureStatus, final boolean capturedWithSelfTimer) {
        // Callers include task callbacks, so all view changes are posted to the UI thread; icons
        // are disabled first for every status.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setIconEnabled(false);
                switch (captureStatus) {
                    case CAPTURE_STATUS_SELF_TIMER_COUNTDOWN:
                        setShutterButton(R.drawable.selector_recording_btn, true, STOP_INTERVAL);
                        // currentCaptureStatus still holds the previous status here, since it is
                        // updated at the end of this runnable; coming from a remote self-timer
                        // skips building a local countdown task.
                        if (currentCaptureStatus != AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_REMOTE) {
                            showNoPreview();
                            offPreviewImage.setVisibility(View.GONE);
                            if (startSelfTimerTask == null) {
                                startSelfTimerTask = new StartSelfTimerTask(new StartSelfTimerTask.CallBack() {
                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onCountDownComplete() {

                                    }

                                    @Override
                                    public void onCancelNotAllowed() {
                                        // The callback may arrive off the UI thread, so the dialog
                                        // is dismissed through runOnUiThread.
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
                                    public void onCountDown(int countDown) {

                                    }
                                });
                            }
                            // The countdown view is told whether the task is already counting so
                            // it does not restart a running countdown.
                            showSelfTimerCountdown(startSelfTimerTask.isCountDownRunning(),
                                    currentExposureDelay.getExposureDelay());
                        }
                        break;
                    case CAPTURE_STATUS_INTERVAL:
                    case CAPTURE_STATUS_SHOOTING:
                        showNoPreview();
                        closeSelfTimerCountdown();
                        setShutterButton(R.drawable.selector_recording_btn, true, STOP_INTERVAL);
                        break;
                    case CAPTURE_STATUS_REMOTE_SHOOTING:
                        showNoPreview();
                        closeSelfTimerCountdown();
                        // Remote shooting shows the stop button disabled while the camera confirms
                        // the start.
                        setShutterButton(R.drawable.selector_recording_btn, false, STOP_INTERVAL);
                        break;

                    case CAPTURE_STATUS_SELF_TIMER_REMOTE:
                        showNoPreview();
                        offPreviewImage.setVisibility(View.GONE);
                        setShutterButton(R.drawable.selector_recording_btn, false, STOP_INTERVAL);
                        // For the remote self-timer the countdown view is shown as not yet
                        // running, using the delay set on this screen.
                        showSelfTimerCountdown(false, currentExposureDelay.getExposureDelay());
                        break;
                }

                // The shot count is read from saved preferences, not from currentOptions; the
                // remaining text shows the full count, e.g. 30 shots shows 30 remaining, and is
                // skipped when the count is 0.
                Options options = PrefSettingOptionsUtil.loadShootingOptions(pref, firmVersion);
                int captureNumber = options.getCaptureNumber();

                String remainedPictures =
                        getResources().getString(R.string.remaining_number_is, captureNumber);

                captureProgressView.setVisibility(View.VISIBLE);
                captureProgressView.setEnabled(false);
                captureProgressView.setOutline(R.string.capturing_timelapse_view_title);
                if (captureNumber != 0) {
                    captureProgressView.setDetail(String.valueOf(remainedPictures));
                }
                // The status is set last so the self-timer check above compares against the
                // previous status.
                currentCaptureStatus = captureStatus;
            }
        });
    }

    @Override
    void changeToWaitingScreen(final boolean showToast) {

        // The status becomes idle at once, before the posted UI work runs, so code checking it
        // meanwhile sees the capture as ended.
        currentCaptureStatus = AppCaptureStatus.CAPTURE_STATUS_IDLE;

        // On firmware that supports it, top/bottom correction is reset to its default; the outcome
        // of this request is not acted on.
        if (firmVersion.canChangeImageTopBottomCorrection()) {
            new SetOptionsAsyncTask(getApplicationContext(),
                    new Options().setTopBottomCorrection(AppTopBottomCorrection.DEFAULT.getValue()),
                    new SetOptionsAsyncTask.CallBackTask() {
                        @Override
                        public void onComplete(Options option, boolean success) {

                        }

                        @Override
                        public void onError(ThetaCommandResult err) {

                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Any local countdown task is cancelled so it does not fire after returning to waiting.
        if (startSelfTimerTask != null) {
            startSelfTimerTask.cancelSelfTimer();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeSelfTimerCountdown();
                // The displayed timer number and parameter views are rebuilt from the delay and
                // currentOptions that the shooting screen left alone.
                updateSelfTimerNumber(currentExposureDelay.getExposureDelay());
                changeParameterViewFromExposureProgram(currentOptions);

                setCaptureMethodView(currentOptions);
                captureProgressView.clearDetail();
                captureProgressView.setVisibility(View.GONE);
                if (showToast) {
                    endIntervalToast.show();
                }
                ImageView previewButton = (ImageView) findViewById(R.id.preview_switch);
                // The preview switch icon is restored to match currentPreviewMode; any other mode
                // leaves the icon unchanged.
                switch (currentPreviewMode) {
                    case PANORAMA:
                        previewButton.setImageResource(R.drawable.selector_btn_preview_pano);
                        break;
                    case FULL:
                        previewButton.setImageResource(R.drawable.selector_btn_preview_360);
                        break;
                    case OFF:
                        previewButton.setImageResource(R.drawable.selector_btn_preview_none);
                        break;
                    default:
                        break;
                }
                // The shutter button goes back to the start listener, enabled, which undoes the
                // disable done in START_INTERVAL.
                setShutterButton(R.drawable.selector_shutter_button, true, START_INTERVAL);

                // manage preview
                switchPreview(false);

                // Icons are re-enabled and the progress dialog from stopCapture or
                // onChangeExposureProgram is removed as the last UI step.
                setIconEnabled(true);
                currentCaptureStatus = AppCaptureStatus.CAPTURE_STATUS_IDLE;

                if (simpleProgressDialog != null) {
                    simpleProgressDialog.dismissAllowingStateLoss();
                    simpleProgressDialog = null;
                }
            }
        });
    }

    @Override
    void callbackBatteryState(final String batteryState, final float batteryLevel) {
        // Battery updates reuse the row layout chosen in onCreate, so only value and title are
        // replaced here; an unmapped OSC1 state leaves the old image in place.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (firmVersion.isOsc1()) {
                    AppBatteryStatus appBatteryStatus = AppBatteryStatus.get(batteryState, batteryLevel);
                    if (appBatteryStatus != null) {
                        batteryCapacityContainer.setValue(appBatteryStatus.getImageWhiteResourceId());
                    }
                } else {
                    AppBatteryStatusOsc2 appBatteryStatusOsc2 = AppBatteryStatusOsc2.get(batteryState, batteryLevel);
                    batteryCapacityContainer.setTitle(appBatteryStatusOsc2.getWhiteIconResourceId());
                    batteryCapacityContainer.setValue(appBatteryStatusOsc2.getBatteryLevel());
                }
            }
        });
    }

    @Override
    void callbackRecordedTime(int captureTime) {
    }

    @Override
    void callbackCapturedPictureNum(final int captureNum) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Options options = PrefSettingOptionsUtil.loadShootingOptions(pref, firmVersion);
                final int allNumber = options.getCaptureNumber();
                // A saved count of 0 means no fixed number of shots, so no remaining count is
                // shown.
                if (allNumber == 0) {
                    return;
                }
                // Remaining is total minus taken, e.g. 10 total and 3 taken gives 7; a reported
                // count of 0 shows 0.
                int remainedNum = captureNum == 0 ? 0 : allNumber - captureNum;

                String remainedPicturesString =
                        getResources().getString(R.string.remaining_number_is, remainedNum);

                captureProgressView.setDetail(String.valueOf(remainedPicturesString));
            }
        });
    }
}

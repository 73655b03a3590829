/*
 * Runs the still-image shooting screen for a connected camera, and every camera command it sends
 * goes out on AsyncTask.THREAD_POOL_EXECUTOR. Shared state such as currentOptions,
 * currentCaptureStatus, currentExposureDelay, currentFunction, simpleProgressDialog,
 * startSelfTimerTask and takePictureResponseId is inherited from ShootingBaseActivity, and the
 * async callbacks both read and write it. Resuming picks the shooting or waiting screen from
 * currentCaptureStatus. Each setting selector turns a wheel position back into an enum value and
 * sends a one-field Options. startCapture moves to a shooting state and sends the picture command;
 * without a self-timer the result opens the post-view at once, and with a self-timer
 * countDownComplete does that later.
 */
package cn.galvitro.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import cn.galvitro.R;
import cn.galvitro.camera.settingvalue.AppApertureValue;
import cn.galvitro.camera.settingvalue.AppCaptureMode;
import cn.galvitro.camera.settingvalue.AppCaptureStatus;
import cn.galvitro.camera.settingvalue.AppColorTemperature;
import cn.galvitro.camera.settingvalue.AppExposureCompensation;
import cn.galvitro.camera.settingvalue.AppExposureDelay;
import cn.galvitro.camera.settingvalue.AppExposureProgram;
import cn.galvitro.camera.settingvalue.AppFilterOption;
import cn.galvitro.camera.settingvalue.AppFunction;
import cn.galvitro.camera.settingvalue.AppMySettingMode;
import cn.galvitro.camera.settingvalue.AppShootingIsoSpeed;
import cn.galvitro.camera.settingvalue.AppShutterSpeed;
import cn.galvitro.camera.settingvalue.AppTopBottomCorrection;
import cn.galvitro.camera.settingvalue.AppWhiteBalance;
import cn.galvitro.connectiontask.ChangeMySettingModeTask;
import cn.galvitro.connectiontask.GetOptionsAsyncTask;
import cn.galvitro.connectiontask.SetOptionsAsyncTask;
import cn.galvitro.connectiontask.StartSelfTimerTask;
import cn.galvitro.connectiontask.TakePictureTask;
import cn.galvitro.connectiontask.ThetaCommandResult;
import cn.galvitro.eventlistener.OnActivityStartListener;
import cn.galvitro.receiver.ChangeCapturingScreenReceiver;
import cn.galvitro.util.FirebaseTracking;
import cn.galvitro.util.PrefSettingOptionsUtil;
import cn.galvitro.util.SettingOptionsUtil;
import cn.galvitro.view.dialog.SimpleProgressDialog;
import cn.galvitro.view.shooting.ShootingModeStatus;
import cn.galvitro.view.shooting.listener.OnSelectorStoppedListener;
import cn.galvitro.view.shooting.parts.CaptureSettingSelector;

import com.galvitro.thetalibrary.http.entity.Options;

import timber.log.Timber;

/**
 * The layout, the stored options and the capture-state flow come from the base class; this
 * subclass supplies the still-image behaviour of each hook.
 */
public class ShootingActivity extends ShootingBaseActivity {

    /**
     * One listener is reused for every self-timer shutter state so the stop action is wired the
     * same way each time; it delegates to stopCapture, which only acts during a local countdown.
     */
    private final View.OnClickListener STOP_CAPTURE = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stopCapture(v);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base setup already runs against this
        // screen's views; firmVersion and currentExposureDelay are only read after super.onCreate
        // returns.
        setContentView(R.layout.activity_shooting);
        super.onCreate(savedInstanceState);

        // On firmware without a still self-timer the delay is forced to OFF, so the number shown
        // and the later isSelfTimerEnabled checks in startCapture and the take-picture callback
        // all use OFF.
        if (!firmVersion.canDoStillSelfTimer()) {
            currentExposureDelay = AppExposureDelay.OFF;
        }

        captureMethodView.setSelfTimerNumber(currentExposureDelay.getExposureDelay());

        initPreviewButton(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming while a capture is still in progress, either counting down or shooting, reloads
        // the camera options and shows the shooting screen again; any other status resends the
        // stored options and shows the waiting screen.
        switch (currentCaptureStatus) {
            case CAPTURE_STATUS_SELF_TIMER_COUNTDOWN:
                // A countdown status with no StartSelfTimerTask in this instance means no local
                // timer exists, so stale progress detail is cleared; control then falls through on
                // purpose into the shooting branch.
                if (startSelfTimerTask == null) {
                    captureProgressView.clearDetail();
                }
                //noinspection fallthrough
            case CAPTURE_STATUS_SHOOTING:
                //waiting to finish shooting on other UI
                loadCameraSettingOptions.exposureProgram()
                        .shutterSpeed()
                        .iso()
                        .whiteBalance()
                        .exposureCompensation()
                        .fileFormat();
                // Exposure program, shutter speed, ISO, white balance, EV and file format are
                // always requested; aperture and colour temperature are added only when the
                // firmware reports support for them.
                if (firmVersion.canUseAperture()) {
                    loadCameraSettingOptions.aperture();
                }
                if (firmVersion.canSetColorTemperatureImage()) {
                    loadCameraSettingOptions.colorTemperature();
                }
                // The success callback ignores its Options argument and redraws from
                // currentOptions, then keeps the setting icons disabled because a capture is still
                // running. Errors are ignored, so the screen stays as it is.
                GetOptionsAsyncTask getOptionsAsyncTask = new GetOptionsAsyncTask(
                        getApplicationContext(),
                        loadCameraSettingOptions,
                        new GetOptionsAsyncTask.CallBackTask() {
                            @Override
                            public void onComplete(Options getOptions) {
                                changeParameterViewFromExposureProgram(currentOptions);
                                setIconEnabled(false);
                            }

                            @Override
                            public void onError(ThetaCommandResult errorType) {
                            }
                        }
                );
                getOptionsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // The shooting screen is shown straight away and does not wait for the options
                // request above to finish.
                changeToShootingScreen(currentCaptureStatus, true);
                break;
            default:
                // Stored options are resent only in non-my-setting functions and when the shooting
                // method was not just changed; in those two cases the camera keeps whatever it
                // already holds.
                if (!currentFunction.isMySettingMode() && !isChangeShootingMethod) {
                    Options adjustedCurrentOptions =
                            SettingOptionsUtil.adjustSetOptions(currentOptions, firmVersion);
                    SettingOptionsUtil.setAndSyncOptions(
                            getApplicationContext(),
                            currentOptions,
                            adjustedCurrentOptions,
                            firmVersion,
                            defaultSetOptionsCallBack);
                }
                // The waiting screen is shown whether or not options were sent, and it is also the
                // point that resets currentCaptureStatus to IDLE.
                changeToWaitingScreen(false);
                break;
        }
    }

    @Override
    protected void onChangeExposureProgram(AppExposureProgram exposureProgram) {
        // A dialog is created only when none is showing, so repeated program changes share one.
        // The SetOptions callbacks in changeExposureProgram dismiss it and set the field back to
        // null.
        if (simpleProgressDialog == null) {
            simpleProgressDialog = new SimpleProgressDialog();
            simpleProgressDialog.showAllowingStateLoss(getFragmentManager());
        }

        switch (exposureProgram) {
            case MY_SETTING:
                try {
                    // The my-setting mode is derived from the camera's current capture mode. When
                    // there is no mapping, the exception is only logged and no command is sent.
                    final AppMySettingMode mySettingMode = AppMySettingMode.getFormCaptureMode(
                            AppCaptureMode.getFromValue(currentOptions.getCaptureMode()));
                    ChangeMySettingModeTask changeMySettingModeTask = new ChangeMySettingModeTask(
                            getApplicationContext(),
                            getFragmentManager(),
                            mySettingMode,
                            new ChangeMySettingModeTask.CallBack() {
                                @Override
                                public void onComplete(Options getOptions) {
                                    changeExposureProgramWithMySetting(getOptions, mySettingMode);
                                }

                                @Override
                                public void onError(ThetaCommandResult errorType) {
                                    // Failing to switch to my-setting mode is treated like a lost
                                    // connection: a toast is shown and the screen closes.
                                    failedToConnectToast.show();
                                    finish();
                                }
                            }
                    );
                    changeMySettingModeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (AppMySettingMode.InvalidCaptureModeException e) {
                    Timber.e(e, "Undefined captureMode from currentOptions.");
                }
                break;
            default:
                changeExposureProgramWithoutMySetting(exposureProgram);
                break;
        }
    }

    /**
     * Copies currentOptions and replaces only the exposure program. The function follows the
     * stored delay: an exposureDelay of 0 gives NORMAL, and any other value, for example 5, gives
     * SELF_TIMER.
     */
    private void changeExposureProgramWithoutMySetting(AppExposureProgram exposureProgram) {
        Options setOptions = new Options();
        setOptions.update(currentOptions);
        setOptions.setExposureProgram(exposureProgram.getExposureProgram());

        currentFunction = (currentOptions.getExposureDelay() == 0)?
                AppFunction.NORMAL : AppFunction.SELF_TIMER;
        changeExposureProgram(setOptions);
    }

    /**
     * currentOptions is applied first and getOptions second, so values read from the camera's
     * my-setting slot override the stored ones; the capture mode is then pinned to the slot's
     * mode.
     */
    private void changeExposureProgramWithMySetting(Options getOptions, AppMySettingMode mySettingMode) {
        Options setOptions = new Options();
        setOptions.update(currentOptions);
        setOptions.update(getOptions);
        setOptions.setCaptureMode(mySettingMode.getMode());

        currentFunction = AppFunction.MY_SETTING;
        changeExposureProgram(setOptions);
    }

    private void changeExposureProgram(Options options) {
        // The adjusted object replaces the parameter, so the self-timer edits below and the
        // request itself use the adjusted values.
        options = SettingOptionsUtil.adjustSetOptions(options, firmVersion);
        // The local delay is only ever switched on here. If it is currently off and the new
        // options enable it, the new value is adopted and written back. If it is already on,
        // currentExposureDelay is kept and the options keep their own delay value.
        if (firmVersion.canDoStillSelfTimer()) {
            // Update self timer state immediately.
            AppExposureDelay afterExposureDelay =
                    AppExposureDelay.getFromValue(options.getExposureDelay());
            if (!currentExposureDelay.isSelfTimerEnabled()
                    && afterExposureDelay.isSelfTimerEnabled()) {
                currentExposureDelay = afterExposureDelay;
                options.setExposureDelay(currentExposureDelay.getExposureDelay());
            }
            captureMethodView.setSelfTimerNumber(currentExposureDelay.getExposureDelay());
        } else {
            // Without self-timer support the delay field is cleared to null in the request, and
            // the view shows OFF's number.
            options.setExposureDelay(null);
            captureMethodView.setSelfTimerNumber(AppExposureDelay.OFF.getExposureDelay());
        }

        // On success the confirmed values are merged into currentOptions. They are saved to
        // preferences only outside my-setting mode, so a my-setting slot never overwrites the
        // normal shooting preferences. The isSame flag is not used.
        SetOptionsAsyncTask task = new SetOptionsAsyncTask(getApplicationContext(), options, new SetOptionsAsyncTask.CallBackTask() {
            @Override
            public void onComplete(Options setOptions,boolean isSame) {
                currentOptions.update(setOptions);
                if (currentFunction != AppFunction.MY_SETTING) {
                    PrefSettingOptionsUtil.updateShootingOptions(pref, currentOptions, firmVersion);
                }

                changeParameterViewFromExposureProgram(currentOptions);

                if (simpleProgressDialog != null) {
                    simpleProgressDialog.dismissAllowingStateLoss();
                    simpleProgressDialog = null;
                }
            }

            @Override
            public void  onError(ThetaCommandResult errorType) {
                // A busy camera only shows a toast and the screen stays open; any other error
                // closes it. The progress dialog is dismissed on the busy path.
                if (errorType == ThetaCommandResult.FAIL_DEVICE_BUSY) {
                    deviceBusyToast.show();
                    if (simpleProgressDialog != null) {
                        simpleProgressDialog.dismissAllowingStateLoss();
                        simpleProgressDialog = null;
                    }
                } else {
                    failedToConnectToast.show();
                    finish();
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each raw camera value is converted to its app enum once, up front. Then each of the seven
     * setting items gets a selector, a label list, the current label and a listener. Each listener
     * has to map a position back through the same list that built the selector, or the wrong value
     * would be sent.
     */
    @Override
    void initSettingContainer(Options getOptions) {
        AppExposureProgram currentProgram = AppExposureProgram.getFromValue(getOptions.getExposureProgram());
        AppExposureCompensation currentEvValue = AppExposureCompensation.getFromValue(getOptions.getExposureCompensation());
        AppFilterOption currentFilterOption = AppFilterOption.getFromValue(getOptions.getFilter());
        AppShutterSpeed currentShutterSpeedValue = AppShutterSpeed.getFromValue(getOptions.getShutterSpeed());
        AppShootingIsoSpeed currentIsoSpeedValue = AppShootingIsoSpeed.getFromValue(getOptions.getIso());
        AppApertureValue currentApertureValue = AppApertureValue.getFromValue(getOptions.getApertureValue());
        AppWhiteBalance currentWhiteBalance = AppWhiteBalance.getFromValue(getOptions.getWhiteBalance());
        AppColorTemperature currentColorTemperature = AppColorTemperature.getFromValue(getOptions.getColorTemperature());

        evSettingItem.setSelector(
            CaptureSettingSelector.makeEvSettingSelector(
                getApplicationContext(),
                currentEvValue
            )
        );

        evSettingItem.setValueResIdList(AppExposureCompensation.getNameStringResourceIdList());
        evSettingItem.setParamResourceId(currentEvValue.getNameStringResourceId());
        evSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int selectedPosition) {
                // The position is used directly as an index into values(), so the selector's
                // entries must follow the declaration order of AppExposureCompensation.
                AppExposureCompensation selectedEv = AppExposureCompensation.values()[selectedPosition];

                // Only the EV field is set, so setAndSyncOptions receives currentOptions together
                // with a single-field change; the shared defaultSetOptionsCallBack handles the
                // result.
                Options options = new Options().setExposureCompensation(selectedEv.getValue());
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions, options, firmVersion, defaultSetOptionsCallBack);
            }
        });

        filterSettingItem.setSelector(
            CaptureSettingSelector.makeFilterOptionSettingSelector(
                getApplicationContext(),
                currentFilterOption,
                currentOptions.getFileFormat(),
                firmVersion
            )
        );

        filterSettingItem.setValueResIdList(AppFilterOption.getNameStringResourceIdList(firmVersion, currentOptions.getFileFormat()));
        filterSettingItem.setParamResourceId(currentFilterOption.getNameStringResourceId());
        filterSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int selectedPosition) {
                // The enabled filter list is rebuilt at selection time from firmVersion and the
                // file format currently stored, matching the arguments used to build the selector.
                List<AppFilterOption> filterList = AppFilterOption.getEnabledList(
                        firmVersion,
                        currentOptions.getFileFormat()
                );
                AppFilterOption selectedFilter = filterList.get(selectedPosition);

                Options options = new Options().setFilter(selectedFilter.getValue());
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions, options, firmVersion, defaultSetOptionsCallBack);
            }
        });

        shutterSpeedSettingItem.setSelector(
            CaptureSettingSelector.makeShutterSpeedSettingSelector(
                getApplicationContext(),
                currentProgram,
                AppCaptureMode.IMAGE,
                currentShutterSpeedValue,
                firmVersion
            )
        );
        shutterSpeedSettingItem.setValueResIdList(AppShutterSpeed.getNameStringResourceIdList(currentProgram, AppCaptureMode.IMAGE, firmVersion.getModelName()));
        shutterSpeedSettingItem.setParamResourceId(currentShutterSpeedValue.getNameStringResourceId());
        shutterSpeedSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int selectedPosition) {
                // The list is built here from the currentExposureProgram field at the moment of
                // selection, while the selector above was built from currentProgram read out of
                // getOptions.
                List<AppShutterSpeed> shutterSpeedList = AppShutterSpeed.getEnabledList(currentExposureProgram, AppCaptureMode.IMAGE, firmVersion.getModelName());
                AppShutterSpeed selectedShutterSpeed = shutterSpeedList.get(selectedPosition);

                Options options = new Options().setShutterSpeed(selectedShutterSpeed.getValue());
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions, options, firmVersion, defaultSetOptionsCallBack);
            }
        });

        isoSettingItem.setSelector(
            CaptureSettingSelector.makeShootingIsoSettingSelector(
                getApplicationContext(),
                currentIsoSpeedValue,
                firmVersion
            )
        );

        isoSettingItem.setValueResIdList(AppShootingIsoSpeed.getNameStringResourceIdList(firmVersion.getModelName()));
        isoSettingItem.setParamResourceId(currentIsoSpeedValue.getNameStringResourceId());
        isoSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int selectedPosition) {
                // ISO choices depend only on the model name, the same input used for the label
                // list.
                List<AppShootingIsoSpeed> isoSpeedList = AppShootingIsoSpeed.getEnabledList(firmVersion.getModelName());
                AppShootingIsoSpeed selectedIsoSpeed = isoSpeedList.get(selectedPosition);

                Options options = new Options().setIso(selectedIsoSpeed.getIsoSpeed());
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions, options, firmVersion, defaultSetOptionsCallBack);
            }
        });

        apertureSettingItem.setSelector(
            CaptureSettingSelector.makeApertureSettingSelector(
                getApplicationContext(),
                currentApertureValue
            )
        );

        apertureSettingItem.setValueResIdList(AppApertureValue.getNameStringResourceIdList());
        apertureSettingItem.setParamResourceId(currentApertureValue.getNameStringResourceId());
        apertureSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int selectedPosition) {
                // Like EV, aperture indexes values() directly, so the selector must list every
                // constant in declaration order.
                AppApertureValue selectedApertureValue = AppApertureValue.values()[selectedPosition];

                Options options = new Options().setApertureValue(selectedApertureValue.getValue());
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions, options, firmVersion, defaultSetOptionsCallBack);
            }
        });

        whiteBalanceSettingItem.setSelector(
            CaptureSettingSelector.makeWhiteBalanceSettingSelector(
                getApplicationContext(),
                currentWhiteBalance
            )
        );

        // White balance is shown as icons, so both the list and the current entry use icon
        // selector resources instead of name strings; getList supplies the position mapping.
        whiteBalanceSettingItem.setValueResIdList(AppWhiteBalance.getIconSelectorResourceIdList());
        whiteBalanceSettingItem.setParamResourceId(currentWhiteBalance.getIconSelectorResourceId());
        whiteBalanceSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int selectedPosition) {
                List<AppWhiteBalance> whiteBalanceList = AppWhiteBalance.getList();
                AppWhiteBalance selectedWhiteBalance = whiteBalanceList.get(selectedPosition);

                Options options = new Options().setWhiteBalance(selectedWhiteBalance.getValue());
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions, options, firmVersion, defaultSetOptionsCallBack);
            }
        });

        colorTemperatureSettingItem.setSelector(
            CaptureSettingSelector.makeColorTemperatureSettingSelector(
                getApplicationContext(),
                currentColorTemperature
            )
        );
        colorTemperatureSettingItem.setValueResIdList(AppColorTemperature.getNameStringResourceIdList());
        colorTemperatureSettingItem.setParamResourceId(currentColorTemperature.getNameStringResourceId());
        colorTemperatureSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int selectedPosition) {
                // Colour temperature also maps position to ordinal through values().
                AppColorTemperature selectedColorTemperature = AppColorTemperature.values()[selectedPosition];

                Options options = new Options().setColorTemperature(selectedColorTemperature.getValue());
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions, options, firmVersion, defaultSetOptionsCallBack);
            }
        });
    }

    @Override
    void changeToShootingScreen(final AppCaptureStatus captureStatus, boolean lastShotTaken) {
        // All view changes are posted to the UI thread because this method is also called from
        // async callbacks. currentCaptureStatus is assigned only at the end, so checks inside the
        // switch still see the previous status.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setIconEnabled(false);
                switch (captureStatus) {
                    case CAPTURE_STATUS_SELF_TIMER_COUNTDOWN:
                        setShutterButton(R.drawable.selector_recording_btn, true, STOP_CAPTURE);
                        // This compares against the previous status. For example, going from
                        // SELF_TIMER_REMOTE to SELF_TIMER_COUNTDOWN skips hiding the preview and
                        // setting up the local timer, and only the shutter button changes.
                        if (currentCaptureStatus != AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_REMOTE) {
                            showNoPreview();
                            offPreviewImage.setVisibility(View.GONE);
                            // The timer task is created once and then reused.
                            // changeToWaitingScreen cancels it but leaves the field set, so later
                            // countdowns reuse the same object.
                            if (startSelfTimerTask == null) {
                                startSelfTimerTask = new StartSelfTimerTask(new StartSelfTimerTask.CallBack() {
                                    @Override
                                    public void onCountDown(int remainSecond) {}

                                    @Override
                                    public void onCountDownComplete() {}

                                    // When cancelling is refused, this dismisses the progress
                                    // dialog that stopCapture showed, and hops to the UI thread
                                    // because the callback's thread is not assumed.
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
                                    public void onCancel() {
                                        // Do nothing
                                    }
                                });
                            }
                            // Whether the countdown display starts running depends on the task's
                            // own state, so a resumed screen reflects a timer that is already
                            // counting.
                            showSelfTimerCountdown(startSelfTimerTask.isCountDownRunning(), currentExposureDelay.getExposureDelay());
                        }
                        break;
                    case CAPTURE_STATUS_SHOOTING:
                    // During a normal or remote capture the shutter is disabled with no listener,
                    // so the shot cannot be stopped from this screen.
                    case CAPTURE_STATUS_REMOTE_SHOOTING:
                        showNoPreview();
                        closeSelfTimerCountdown();
                        setShutterButton(R.drawable.selector_recording_btn, false, null);
                        break;
                    // A remote self-timer keeps STOP_CAPTURE attached but the button disabled, and
                    // starts the countdown display in its non-running state. Statuses not listed,
                    // such as IDLE, only disable the icons and record the new status.
                    case CAPTURE_STATUS_SELF_TIMER_REMOTE:
                        showNoPreview();
                        offPreviewImage.setVisibility(View.GONE);
                        setShutterButton(R.drawable.selector_recording_btn, false, STOP_CAPTURE);
                        showSelfTimerCountdown(false, currentExposureDelay.getExposureDelay());
                        break;
                }
                currentCaptureStatus = captureStatus;
            }
        });
    }

    @Override
    void changeToWaitingScreen(boolean lastShotTaken) {
        // The status is reset synchronously, before any UI work is posted, so code that runs next
        // already sees IDLE.
        currentCaptureStatus = AppCaptureStatus.CAPTURE_STATUS_IDLE;

        // Top-bottom correction is reset to its default when supported. The request is
        // fire-and-forget: both callbacks are empty and its result does not hold up the waiting
        // screen.
        if (firmVersion.canChangeImageTopBottomCorrection()) {
            new SetOptionsAsyncTask(
                    getApplicationContext(),
                    new Options().setTopBottomCorrection(AppTopBottomCorrection.DEFAULT.getValue()),
                    new SetOptionsAsyncTask.CallBackTask() {
                        @Override
                        public void onComplete(Options options, boolean isSame) {}

                        @Override
                        public void onError(ThetaCommandResult errorType) {}
                    }
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Any existing self-timer is cancelled before the idle UI returns.
        if (startSelfTimerTask != null) {
            startSelfTimerTask.cancelSelfTimer();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeSelfTimerCountdown();
                updateSelfTimerNumber(currentExposureDelay.getExposureDelay());
                changeParameterViewFromExposureProgram(currentOptions);

                // The preview switch icon follows currentPreviewMode, and any mode not listed
                // leaves the icon unchanged.
                ImageView previewSwitch = (ImageView) findViewById(R.id.preview_switch);
                switch (currentPreviewMode) {
                    case PANORAMA:
                        previewSwitch.setImageResource(R.drawable.selector_btn_preview_pano);
                        break;
                    case FULL:
                        previewSwitch.setImageResource(R.drawable.selector_btn_preview_360);
                        break;
                    case OFF:
                        previewSwitch.setImageResource(R.drawable.selector_btn_preview_none);
                        break;
                    default:
                        break;
                }

                // The shutter button disables itself before startCapture runs, so a second tap
                // cannot start another capture before the screen leaves the idle state.
                setShutterButton(R.drawable.selector_shutter_button, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setEnabled(false);
                        startCapture();
                    }
                });
                switchPreview(false);

                setIconEnabled(true);

                // Also closes any dialog left over from a program change or a self-timer stop, so
                // returning to idle never leaves a spinner on screen.
                if (simpleProgressDialog != null) {
                    simpleProgressDialog.dismissAllowingStateLoss();
                    simpleProgressDialog = null;
                }
            }
        });
    }

    /**
     * Still capture has no capture-method view to refresh from options.
     */
    @Override
    protected void setCaptureMethodView(Options getOptions) {}

    /**
     * The picture-count, recording-time and battery callbacks from the base class are ignored on
     * this screen.
     */
    @Override
    void callbackCapturedPictureNum(int capturedPictureNum) {}

    @Override
    void callbackRecordedTime(int recordedSec) {}

    @Override
    void callbackBatteryState(String batteryState, float batteryLevel) {}

    /**
     * Returns null; this screen supplies no shooting-method Options.
     */
    @Override
    protected Options getShootingMethodParameter() {
        return null;
    }

    @Override
    protected void startCapture() {
        // The selector area is closed and the preview stopped before the command is sent, and the
        // screen enters the countdown or shooting state based on the local delay.
        captureParameterView.closeSelectorArea();

        stopPreview();
        if (currentExposureDelay.isSelfTimerEnabled()) {
            changeToShootingScreen(AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_COUNTDOWN, true);
        } else {
            changeToShootingScreen(AppCaptureStatus.CAPTURE_STATUS_SHOOTING, true);
        }

        TakePictureTask takePictureTask = new TakePictureTask(
                getApplicationContext(),
                new TakePictureTask.TakePictureCallBack() {
                    @Override
                    public void onComplete(String fileUrl) {
                        // The returned file URL is kept in a field because the self-timer path
                        // opens the post-view later, in countDownComplete.
                        takePictureResponseId = fileUrl;
                        // Firebase tracking
                        SharedPreferences sharedPreferences = getSharedPreferences("RICOH_THETA", 0);
                        // The tracking event records size, the post-view flag and a settings
                        // label. A missing post-view flag counts as On.
                        Bundle bundle = new Bundle();
                        bundle.putString("size", FirebaseTracking.makeSize(currentOptions));
                        bundle.putString("post", (sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_POSTVIEW", true) ? "On" : "Off"));
                        bundle.putString("data", FirebaseTracking.makeSettingParamLabel(firmVersion, currentOptions, currentExposureProgram, currentExposureDelay, currentFunction));
                        FirebaseTracking.track(getApplicationContext(), "take_picture", bundle);

                        // Without a self-timer the picture is already taken, so the post-view
                        // opens and the screen returns to waiting here; with a self-timer that
                        // happens in countDownComplete instead.
                        if (!currentExposureDelay.isSelfTimerEnabled()) {
                            PostShootingPicUpActivity.startView(ShootingActivity.this, takePictureResponseId);
                            changeToWaitingScreen(false);
                        }
                    }

                    @Override
                    public void onReceiveCommunicationTime(long communicationTimeoutSec) {
                        // The timeout the camera reports is used to start the local self-timer
                        // countdown.
                        startSelfTimer(communicationTimeoutSec);
                    }

                    @Override
                    public void onError(ThetaCommandResult errorType) {
                        // Each error shows its own toast, and a mode mismatch also broadcasts
                        // VIDEO_STANDBY. Other error types show nothing, and none of the branches
                        // changes the capture status.
                        if (errorType == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                            failedToConnectToast.show();
                        } else if (errorType == ThetaCommandResult.FAIL_MODE_MISMATCH) {
                            captureStatusMismatchToast.show();
                            ChangeCapturingScreenReceiver.sendBroadcast(getApplicationContext(), ShootingModeStatus.VIDEO_STANDBY);
                        } else if (errorType == ThetaCommandResult.FAIL_STORE_FULL) {
                            failStoreFullCameraToast.show();
                        } else if (errorType == ThetaCommandResult.FAIL_DEVICE_BUSY){
                            deviceBusyToast.show();
                        }
                    }
                }
        );

        takePictureTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void stopCapture(View v) {
        // The button is always disabled, but stopping is requested only during a local countdown.
        // The dialog is dismissed either by onCancelNotAllowed or by changeToWaitingScreen.
        v.setEnabled(false);

        if (currentCaptureStatus == AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_COUNTDOWN) {
            simpleProgressDialog = new SimpleProgressDialog();
            simpleProgressDialog.showAllowingStateLoss(getFragmentManager());
            startSelfTimerTask.stopSelfTimer(getApplicationContext());
        }
    }

    @Override
    void countDownComplete() {
        // The end of the self-timer path: this opens the post-view with the URL saved by the
        // take-picture callback and returns to the waiting screen.
        PostShootingPicUpActivity.startView(this, takePictureResponseId);
        changeToWaitingScreen(false);
    }

    public static void startView(final Activity activity) {
        // In the foreground the screen starts now. Otherwise the start is kept in the static
        // onActivityStartListener, which holds the calling activity until onStartActivity runs it.
        if (isApplicationForeground(activity)) {
            startViewInner(activity);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startViewInner(activity);
                }
            };
        }
    }

    private static void startViewInner(Activity activity) {
        Intent intent = new Intent(activity, ShootingActivity.class);
        // SINGLE_TOP together with CLEAR_TOP reuses a ShootingActivity already in the task and
        // removes the activities above it, so shooting screens do not stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}

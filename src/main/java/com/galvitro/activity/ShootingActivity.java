/*
 * Runs the still-image shooting screen. On resume it reads options from the camera and pushes
 * options back to it through asynchronous get and set tasks. It builds the exposure, colour,
 * shutter, ISO, aperture, white-balance, colour-temperature and preset selectors, and switches
 * between a waiting screen and several shooting screens according to the shared capture status. A
 * shutter press runs startCapture, which starts either a time-shift capture or a take-picture
 * task; their callbacks log a tracking event, open the post-shooting view and return to waiting.
 * In animation-photo mode over a link that is not BLE-only, the phone's camera app is launched
 * after permission checks, and its result is accepted only if the camera's mode, delay and
 * function still match.
 */
package com.galvitro.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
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
import com.galvitro.camera.settingvalue.AppExposureCompensation;
import com.galvitro.camera.settingvalue.AppExposureDelay;
import com.galvitro.camera.settingvalue.AppExposureProgram;
import com.galvitro.camera.settingvalue.AppFilterOption;
import com.galvitro.camera.settingvalue.AppFunction;
import com.galvitro.camera.settingvalue.AppJPEGFileFormat;
import com.galvitro.camera.settingvalue.AppMySettingMode;
import com.galvitro.camera.settingvalue.AppPreset;
import com.galvitro.camera.settingvalue.AppShootingIsoSpeed;
import com.galvitro.camera.settingvalue.AppShootingMethod;
import com.galvitro.camera.settingvalue.AppShutterSpeed;
import com.galvitro.camera.settingvalue.AppTopBottomCorrection;
import com.galvitro.camera.settingvalue.AppWhiteBalance;
import com.galvitro.connectiontask.ChangeMySettingModeTask;
import com.galvitro.connectiontask.GetOptionsAsyncTask;
import com.galvitro.connectiontask.SetOptionsAsyncTask;
import com.galvitro.connectiontask.StartCaptureTask;
import com.galvitro.connectiontask.StartSelfTimerTask;
import com.galvitro.connectiontask.TakePictureTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.receiver.ChangeCapturingScreenReceiver;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.util.FileUtil;
import com.galvitro.util.FirebaseTracking;
import com.galvitro.util.PrefSettingOptionsUtil;
import com.galvitro.util.SettingOptionsUtil;
import com.galvitro.view.ThetaToast;
import com.galvitro.view.dialog.SimpleProgressDialog;
import com.galvitro.view.shooting.ShootingModeStatus;
import com.galvitro.view.shooting.container.ParameterContainer;
import com.galvitro.view.shooting.listener.OnSelectorStoppedListener;
import com.galvitro.view.shooting.parts.CaptureSettingSelector;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

/**
 * Fields such as currentOptions, firmVersion, currentCaptureStatus, currentExposureDelay and the
 * setting items are used but not declared in this class, so they come from ShootingBaseActivity.
 * This subclass fills in the base class's still-image hooks.
 */
public class ShootingActivity extends ShootingBaseActivity {

    /**
     * Authority passed to FileProvider.getUriForFile in startCameraApp. It must match a provider
     * declared for the app, or no content URI can be produced for the temporary photo file.
     */
    private static final String AUTHORITIES_FILEPROVIDER = "cn.galvitro.authorities.fileprovider";
    /**
     * Delay in milliseconds that updateCaptureMethodView waits before it fills the parameter row
     * and reads captureMethodView's width to size the row's children.
     */
    private static final int DELAY = 50; //ms

    /**
     * Shown when the camera app returns but the result is not used. This happens when the camera's
     * configuration no longer suits animation photo, or when the shooting method has switched to
     * NORMAL.
     */
    private ThetaToast animationModeChangeToast;
    /**
     * Absolute path of the latest temporary JPEG from createImageFile, and null until one is
     * created. It is passed to the animation post view and deleted when a camera-app result is
     * rejected.
     */
    private String currentPhotoPath;
    private ParameterContainer remainingShotsContainer;
    private ParameterContainer imageSizeContainer;
    private ParameterContainer batteryCapacityContainer;
    /**
     * Holds the three parameter containers once setupCaptureMethodView has run. Until then it is
     * empty, so the width loop in updateCaptureMethodView does nothing.
     */
    List<ParameterContainer> containers = new ArrayList<>();

    /**
     * One shared listener, placed on the shutter button in the countdown, time-shift and remote
     * self-timer states, so that a tap there calls stopCapture instead of starting a capture.
     */
    private final View.OnClickListener STOP_CAPTURE = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            stopCapture(view);
        }
    };

    /**
     * Sets the self-timer number and the toast, then, in animation-photo mode over a link that is
     * not BLE-only, starts the permission and camera-app chain. It finishes by building the
     * parameter row.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shooting);
        super.onCreate(savedInstanceState);
        // On firmware without a still self-timer the delay is forced to OFF. The timer number
        // shown and the isSelfTimerEnabled checks in startCapture and changeExposureProgram then
        // treat the screen as having no timer.
        if (!firmVersion.canDoStillSelfTimer()) {
            currentExposureDelay = AppExposureDelay.OFF;
        }
        captureMethodView.setSelfTimerNumber(currentExposureDelay.getExposureDelay());
        animationModeChangeToast = new ThetaToast(getApplicationContext(), R.string.animation_mode_change_text, Toast.LENGTH_SHORT);
        initPreviewButton(false);
        if (AppShootingMethod.ANIMATION_PHOTO.getValue().equals(currentOptions.getShootingMethod()) && !ThetaController.isConnectedOnlyBle()) {
            // A missing camera permission is requested first. The answer arrives in
            // onRequestPermissionsResult, which may also ask for storage before it calls
            // startCameraApp.
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, ThetaBaseActivity.REQUEST_CODE_CAMERA_PERMISSION);
            } else {
                startCameraApp();
            }
        }
        // The containers are created here, so callbackBatteryState and updateRemainingShots skip
        // their work until this has run; they both check for null.
        setupCaptureMethodView();
    }

    /**
     * Reconciles the shooting method with the room preset and with a BLE-only link, then restores
     * the screen that matches the current capture status.
     */
    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences pref = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
        // Starts the asynchronous fetch of remaining pictures and file format. The row it fills is
        // already built in onCreate.
        updateCaptureMethodView();
        // In room preset the capture mode is forced to PRESET. Time-shift keeps its own title and
        // method; otherwise the method comes from the exposure delay. For example, a delay of 5
        // gives SELF_TIMER and a delay of 0 gives NORMAL, while animation photo is left unchanged.
        if (firmVersion.isRoom(currentOptions)) {
            currentOptions.setCaptureMode(AppCaptureMode.PRESET.getValue(firmVersion));
            changeHeaderIcon4PresetMode(AppPreset.ROOM);
            if (firmVersion.isTimeShift(currentOptions)) {
                captureMethodView.setCaptureMethodTitle(R.string.capture_method_time_shift);
                currentOptions.setShootingMethod(AppShootingMethod.TIME_SHIFT.getValue());
                // A time-shift capture that is still running is redrawn as the shooting screen
                // instead of falling into the idle default below.
                if (currentCaptureStatus.equals(AppCaptureStatus.CAPTURE_STATUS_TIMESHIFT_SHOOTING)) {
                    changeParameterViewFromExposureProgram(currentOptions);
                    changeToShootingScreen(currentCaptureStatus, true);
                }
                // The pending-postview flag is cleared on every resume in time-shift room mode.
                // While it is true, changeToWaitingScreen returns early on SC2B and skips the UI
                // reset.
                pref.edit().putBoolean("SHARED_PREFERENCE_KEY_APP_TIME_SHIFT_ENABLE_POSTVIEW", false).apply();
            } else {
                captureMethodView.hideCaptureMethodTitle();
                if (!AppShootingMethod.ANIMATION_PHOTO.getValue().equals(currentOptions.getShootingMethod())) {
                    currentOptions.setShootingMethod(currentOptions.getExposureDelay() > 0 ? AppShootingMethod.SELF_TIMER.getValue() : AppShootingMethod.NORMAL.getValue());
                }
            }
        }
        // Animation photo needs the phone camera over a link that is not BLE-only. On a BLE-only
        // link the animation-shutter preference is cleared and the method falls back to NORMAL.
        if (AppShootingMethod.ANIMATION_PHOTO.getValue().equals(currentOptions.getShootingMethod()) && ThetaController.isConnectedOnlyBle()) {
            pref.edit().putBoolean("SHARED_PREFERENCE_KEY_ANIMATION_SHUTTER", false).apply();
            currentOptions.setShootingMethod(AppShootingMethod.NORMAL.getValue());
        }

        switch (currentCaptureStatus) {
            // A countdown with no local timer task clears the progress detail. With no break, it
            // then falls through to the shooting case, so it also reloads settings and shows the
            // shooting screen.
            case CAPTURE_STATUS_SELF_TIMER_COUNTDOWN:
                if (startSelfTimerTask == null) {
                    captureProgressView.clearDetail();
                }
            case CAPTURE_STATUS_SHOOTING: {
                // The chained calls collect the option names to fetch. Aperture and colour
                // temperature are added only when the firmware supports them.
                loadCameraSettingOptions.exposureProgram().shutterSpeed().iso().whiteBalance().exposureCompensation().fileFormat();
                if (firmVersion.canUseAperture()) {
                    loadCameraSettingOptions.aperture();
                }
                if (firmVersion.canSetColorTemperatureImage()) {
                    loadCameraSettingOptions.colorTemperature();
                }
                // onComplete redraws from currentOptions rather than from the returned options,
                // and keeps the setting icons disabled during the capture. Errors are ignored
                // here.
                new GetOptionsAsyncTask(getApplicationContext(), loadCameraSettingOptions, new GetOptionsAsyncTask.CallBackTask() {

                    @Override
                    public void onComplete(Options options) {
                        changeParameterViewFromExposureProgram(currentOptions);
                        setIconEnabled(false);
                    }

                    @Override
                    public void onError(ThetaCommandResult result) {
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // The shooting screen is shown at once and does not wait for the options fetch
                // above.
                changeToShootingScreen(currentCaptureStatus, true);
                break;
            }
            case CAPTURE_STATUS_TIMESHIFT_SHOOTING:
                changeToShootingScreen(currentCaptureStatus, true);
                break;
            // Idle or any other status: unless my-setting mode is active or the shooting method is
            // being changed, the firmware-adjusted current options are sent and synced.
            default:
                if (!currentFunction.isMySettingMode() && !isChangeShootingMethod) {
                    Options setShootingParam = SettingOptionsUtil.adjustSetOptions(currentOptions, firmVersion);
                    // In animation photo over a link that is not BLE-only, the delay is removed
                    // from the request and the send below is skipped. Every other combination
                    // sends the adjusted options.
                    if (AppShootingMethod.ANIMATION_PHOTO.getValue().equals(currentOptions.getShootingMethod()) && !ThetaController.isConnectedOnlyBle()) {
                        setShootingParam.setExposureDelay(null);
                    }
                    if (!AppShootingMethod.ANIMATION_PHOTO.getValue().equals(currentOptions.getShootingMethod()) || ThetaController.isConnectedOnlyBle()) {
                        SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), currentOptions, setShootingParam, firmVersion, defaultSetOptionsCallBack);
                    }
                }
                // Every status not handled above ends on the waiting screen.
                changeToWaitingScreen(false);
        }
    }

    /**
     * Opens one progress dialog, or keeps an existing one. The success and busy paths of
     * changeExposureProgram and the catch below dismiss it and clear the field.
     */
    @Override
    protected void onChangeExposureProgram(final AppExposureProgram appExposureProgram) {
        if (simpleProgressDialog == null) {
            simpleProgressDialog = new SimpleProgressDialog();
            simpleProgressDialog.showAllowingStateLoss(getFragmentManager());
        }
        switch (appExposureProgram) {
            case MY_SETTING:
                try {
                    // Throws when the current capture mode has no my-setting counterpart; the
                    // catch logs it and closes the dialog, so no options are sent.
                    final AppMySettingMode mySettingMode = AppMySettingMode.getFormCaptureMode(AppCaptureMode.getFromValue(currentOptions.getCaptureMode()));
                    new ChangeMySettingModeTask(getApplicationContext(), getFragmentManager(), mySettingMode, new ChangeMySettingModeTask.CallBack() {
                        @Override
                        public void onComplete(Options customSettingOptions) {
                            changeExposureProgramWithMySetting(customSettingOptions, mySettingMode);
                        }

                        // If the profile cannot be loaded, the connection-failed toast is shown
                        // and the screen closes.
                        @Override
                        public void onError(ThetaCommandResult result) {
                            ShootingBaseActivity.failedToConnectToast.show();
                            finish();
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (AppMySettingMode.InvalidCaptureModeException e) {
                    Timber.e(e, "Undefined captureMode from currentOptions.");
                    if (simpleProgressDialog != null) {
                        simpleProgressDialog.dismissAllowingStateLoss();
                        simpleProgressDialog = null;
                    }
                }

                break;
            default:
                changeExposureProgramWithoutMySetting(appExposureProgram);
                break;
        }
    }

    /**
     * Copies the current options, overrides only the exposure program, and picks the function from
     * the delay: 0 gives NORMAL and any other value gives SELF_TIMER.
     */
    private void changeExposureProgramWithoutMySetting(AppExposureProgram appExposureProgram) {
        Options setOptions = new Options();
        setOptions.update(currentOptions);
        setOptions.setExposureProgram(appExposureProgram.getExposureProgram());

        currentFunction = currentOptions.getExposureDelay() == 0 ? AppFunction.NORMAL : AppFunction.SELF_TIMER;
        changeExposureProgram(setOptions);
    }

    /**
     * The profile options are applied after currentOptions, so for the fields they carry they take
     * precedence. The capture mode is then set to the my-setting mode, and MY_SETTING stops the
     * result from being saved to preferences later.
     */
    private void changeExposureProgramWithMySetting(Options customSettingOptions, AppMySettingMode mySettingMode) {
        Options setOptions = new Options();
        setOptions.update(currentOptions);
        setOptions.update(customSettingOptions);
        setOptions.setCaptureMode(mySettingMode.getMode());

        currentFunction = AppFunction.MY_SETTING;
        changeExposureProgram(setOptions);
    }


    /**
     * Shared tail of both program changes. It adjusts the options for the firmware, settles the
     * self-timer value, sends the request, and merges the camera's answer back into
     * currentOptions.
     */
    private void changeExposureProgram(Options setOptions) {
        Options setShootingParam = SettingOptionsUtil.adjustSetOptions(setOptions, firmVersion);
        if (firmVersion.canDoStillSelfTimer()) {
            AppExposureDelay appExposureDelay = AppExposureDelay.getFromValue(currentOptions.getExposureDelay());
            // The camera's delay is adopted only when the screen has the timer off and the camera
            // reports it on. For example, screen OFF with a camera delay of 5 gives
            // currentExposureDelay of 5, which is then sent. If both are on, the screen's value is
            // kept.
            if (!currentExposureDelay.isSelfTimerEnabled() && appExposureDelay.isSelfTimerEnabled()) {
                currentExposureDelay = appExposureDelay;
                setShootingParam.setExposureDelay(appExposureDelay.getExposureDelay());
            }
            captureMethodView.setSelfTimerNumber(currentExposureDelay.getExposureDelay());
        } else {
            // Without still self-timer support the delay is dropped from the request and the
            // display shows OFF.
            setShootingParam.setExposureDelay(null);
            captureMethodView.setSelfTimerNumber(AppExposureDelay.OFF.getExposureDelay());
        }

        new SetOptionsAsyncTask(getApplicationContext(), setShootingParam, new SetOptionsAsyncTask.CallBackTask() {
            @Override
            public void onComplete(Options setOption, boolean isSuccess) {
                // The answer is merged whatever isSuccess says. Preferences are updated only
                // outside my-setting mode, so profile values are not saved as the regular options.
                currentOptions.update(setOption);
                if (currentFunction != AppFunction.MY_SETTING) {
                    PrefSettingOptionsUtil.updateOptions(ShootingActivity.this.getApplicationContext(), currentOptions, firmVersion);
                }
                changeParameterViewFromExposureProgram(currentOptions);
                if (simpleProgressDialog != null) {
                    simpleProgressDialog.dismissAllowingStateLoss();
                    simpleProgressDialog = null;
                }
            }

            @Override
            public void onError(ThetaCommandResult result) {
                // On a busy device the screen stays and only the dialog closes. Any other error
                // shows the connection toast and finishes, leaving the dialog to the activity's
                // teardown.
                if (result == ThetaCommandResult.FAIL_DEVICE_BUSY) {
                    ThetaBaseActivity.deviceBusyToast.show();
                    if (simpleProgressDialog != null) {
                        simpleProgressDialog.dismissAllowingStateLoss();
                        simpleProgressDialog = null;
                    }
                } else {
                    ShootingBaseActivity.failedToConnectToast.show();
                    finish();
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each setting item gets a selector, a list of labels, the current label and a stop listener.
     * The listener turns the stopped index back into a value using the same list that built the
     * labels, so index n always means the nth label shown.
     */
    @Override
    void initSettingContainer(Options options) {
        final AppExposureProgram appExposureProgram = AppExposureProgram.getFromValue(options.getExposureProgram());
        final AppExposureCompensation appExposureCompensation = AppExposureCompensation.getFromValue(options.getExposureCompensation());
        final AppFilterOption appFilterOption = AppFilterOption.getFromValue(options.getFilter());
        final AppShutterSpeed appShutterSpeed = AppShutterSpeed.getFromValue(options.getShutterSpeed());
        final AppShootingIsoSpeed appShootingIsoSpeed = AppShootingIsoSpeed.getFromValue(options.getIso());
        final AppApertureValue appApertureValue = AppApertureValue.getFromValue(options.getApertureValue());
        final AppWhiteBalance appWhiteBalance = AppWhiteBalance.getFromValue(options.getWhiteBalance());
        final AppColorTemperature appColorTemperature = AppColorTemperature.getFromValue(options.getColorTemperature());


        // EV Setting
        evSettingItem.setSelector(CaptureSettingSelector.makeEvSettingSelector(getApplicationContext(), appExposureCompensation));
        // These labels come from the enum's full list, which is why the listener below can index
        // values() directly.
        evSettingItem.setValueResIdList(AppExposureCompensation.getNameStringResourceIdList());
        evSettingItem.setParamResourceId(appExposureCompensation.getNameStringResourceId());
        evSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int paramNum) {
                // Position n is the nth constant of AppExposureCompensation. A selector longer
                // than the enum would throw here.
                AppExposureCompensation setAppExposureCompensation = AppExposureCompensation.values()[paramNum];
                Options options = new Options().setExposureCompensation(setAppExposureCompensation.getValue());
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions, options, firmVersion, defaultSetOptionsCallBack);
            }
        });

        // Color Setting
        filterSettingItem.setSelector(CaptureSettingSelector.makeFilterOptionSettingSelector(getApplicationContext(), appFilterOption, currentOptions.getFileFormat(), firmVersion));
        filterSettingItem.setValueResIdList(AppFilterOption.getNameStringResourceIdList(firmVersion, currentOptions.getFileFormat()));
        filterSettingItem.setParamResourceId(appFilterOption.getNameStringResourceId());
        filterSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int paramNum) {
                // The enabled filters are rebuilt from the file format held at the moment of the
                // stop. This uses the same inputs as the labels built at initialisation, provided
                // the format has not changed in between.
                List<AppFilterOption> appFilterOptionList = AppFilterOption.getEnabledList(firmVersion, currentOptions.getFileFormat());
                AppFilterOption filterOption = appFilterOptionList.get(paramNum);
                Options options = new Options().setFilter(filterOption.getValue());
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), ShootingActivity.this.getFragmentManager(), currentOptions, options, firmVersion, defaultSetOptionsCallBack);
            }
        });

        // Shutter Speed
        shutterSpeedSettingItem.setSelector(CaptureSettingSelector.makeShutterSpeedSettingSelector(getApplicationContext(), appExposureProgram, AppCaptureMode.IMAGE, appShutterSpeed, firmVersion));
        // The shutter list depends on the exposure program and on IMAGE capture mode. For example,
        // a different program gives a different set of selectable speeds.
        shutterSpeedSettingItem.setValueResIdList(AppShutterSpeed.getNameStringResourceIdList(appExposureProgram, AppCaptureMode.IMAGE, firmVersion.getModelName()));
        shutterSpeedSettingItem.setParamResourceId(appShutterSpeed.getNameStringResourceId());
        shutterSpeedSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int paramNum) {
                // The listener uses the currentExposureProgram field. The selector above was built
                // from the program in options, so both must agree for the index to match.
                List<AppShutterSpeed> appShutterSpeedList = AppShutterSpeed.getEnabledList(currentExposureProgram, AppCaptureMode.IMAGE, firmVersion.getModelName());
                AppShutterSpeed shutterSpeed = appShutterSpeedList.get(paramNum);
                Options options = new Options().setShutterSpeed(shutterSpeed.getValue());
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), ShootingActivity.this.getFragmentManager(), currentOptions, options, firmVersion, defaultSetOptionsCallBack);
            }
        });

        // ISO
        isoSettingItem.setSelector(CaptureSettingSelector.makeShootingIsoSettingSelector(getApplicationContext(), appShootingIsoSpeed, firmVersion));
        isoSettingItem.setValueResIdList(AppShootingIsoSpeed.getNameStringResourceIdList(firmVersion.getModelName()));
        isoSettingItem.setParamResourceId(appShootingIsoSpeed.getNameStringResourceId());
        isoSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int paramNum) {
                // The ISO choices depend only on the model name, in the same way as the labels
                // above.
                List<AppShootingIsoSpeed> appShootingIsoSpeedList = AppShootingIsoSpeed.getEnabledList(firmVersion.getModelName());
                AppShootingIsoSpeed shootingIsoSpeed = appShootingIsoSpeedList.get(paramNum);
                Options options = new Options().setIso(shootingIsoSpeed.getIsoSpeed());
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), ShootingActivity.this.getFragmentManager(), currentOptions, options, firmVersion, defaultSetOptionsCallBack);
            }
        });

        // Aperture Setting
        apertureSettingItem.setSelector(CaptureSettingSelector.makeApertureSettingSelector(getApplicationContext(), appApertureValue));
        apertureSettingItem.setValueResIdList(AppApertureValue.getNameStringResourceIdList());
        apertureSettingItem.setParamResourceId(appApertureValue.getNameStringResourceId());
        apertureSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {

            @Override
            public void onStopped(int paramNum) {
                // Aperture positions map directly to AppApertureValue declaration order.
                AppApertureValue setAppApertureValue = AppApertureValue.values()[paramNum];
                Options options = new Options().setApertureValue(setAppApertureValue.getValue());
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), ShootingActivity.this.getFragmentManager(), currentOptions, options, firmVersion, defaultSetOptionsCallBack);
            }
        });

        // White balance
        whiteBalanceSettingItem.setSelector(CaptureSettingSelector.makeWhiteBalanceSettingSelector(getApplicationContext(), appWhiteBalance, firmVersion));
        // White balance shows icons instead of text names. The icon list and the list used in the
        // listener are both keyed by firmVersion.
        whiteBalanceSettingItem.setValueResIdList(AppWhiteBalance.getIconSelectorResourceIdList(firmVersion));
        whiteBalanceSettingItem.setParamResourceId(appWhiteBalance.getIconSelectorResourceId());
        whiteBalanceSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int paramNum) {
                List<AppWhiteBalance> appWhiteBalanceList = AppWhiteBalance.getList(firmVersion);
                AppWhiteBalance setAppWhiteBalance = appWhiteBalanceList.get(paramNum);
                Options options = new Options().setWhiteBalance(setAppWhiteBalance.getValue());
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), ShootingActivity.this.getFragmentManager(), currentOptions, options, firmVersion, defaultSetOptionsCallBack);
                // In room preset the chosen white balance is also stored under its own preference
                // key, separate from the regular options.
                if (firmVersion.isRoom(currentOptions)) {
                    SharedPreferences pref = ShootingActivity.this.getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
                    pref.edit().putString("SHARED_PREFERENCE_KEY_PRESET_ROOM_WB", setAppWhiteBalance.getValue()).apply();
                }
            }
        });

        // Colour Temp Setting
        colorTemperatureSettingItem.setSelector(CaptureSettingSelector.makeColorTemperatureSettingSelector(getApplicationContext(), appColorTemperature));
        colorTemperatureSettingItem.setValueResIdList(AppColorTemperature.getNameStringResourceIdList());
        colorTemperatureSettingItem.setParamResourceId(appColorTemperature.getNameStringResourceId());
        colorTemperatureSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {

            @Override
            public void onStopped(int paramNum) {
                // Colour-temperature positions map directly to AppColorTemperature declaration
                // order.
                AppColorTemperature setAppColorTemperature = AppColorTemperature.values()[paramNum];
                Options options = new Options().setColorTemperature(setAppColorTemperature.getValue());
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), ShootingActivity.this.getFragmentManager(), currentOptions, options, firmVersion, defaultSetOptionsCallBack);
            }
        });

        // Resolves the preset to display. It uses the value in the options first, then the saved
        // preset, which is also written back into currentOptions, and falls back to DEFAULT when
        // nothing is saved.
        if (firmVersion.canUsePresetMode()) {
            AppPreset appPreset = AppPreset.getFromValue(currentOptions.getPreset());
            if (appPreset == null) {
                String presetValue = PrefSettingOptionsUtil.loadPresetOptions(pref, firmVersion).getPreset();
                if (presetValue == null) {
                    appPreset = AppPreset.DEFAULT;
                } else {
                    appPreset = AppPreset.getFromValue(presetValue);
                    currentOptions.setPreset(presetValue);
                }
            }


            presetSettingItem.setSelector(CaptureSettingSelector.makePresetOptionSettingSelector(getApplicationContext(), appPreset));
            presetSettingItem.setValueResIdList(AppPreset.getNameStringResourceIdList());
            presetSettingItem.setTextParamResourceId(appPreset.getNameStringResourceId());
            presetSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
                @Override
                public void onStopped(int paramNum) {
                    // The header icon is changed before the send, so it updates even if the camera
                    // rejects the preset.
                    AppPreset appPreset = AppPreset.values()[paramNum];
                    changePresetHeaderIconOn(appPreset);
                    Options options = new Options().setPreset(appPreset.getValue());
                    SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), ShootingActivity.this.getFragmentManager(), currentOptions, options, firmVersion, defaultSetOptionsCallBack);
                }
            });
        }
    }

    /**
     * In preset capture modes the exposure-program button is hidden. INVISIBLE keeps its space in
     * the layout so nearby views do not move.
     */
    @Override
    protected void changeParameterViewFromExposureProgram(Options options) {
        super.changeParameterViewFromExposureProgram(options);
        View btnChangeExposureProgram = findViewById(R.id.btn_change_exposure_program);
        if (AppCaptureMode.getFromValue(currentOptions.getCaptureMode()).isPreset()) {
            btnChangeExposureProgram.setVisibility(View.INVISIBLE);
        } else {
            btnChangeExposureProgram.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing on this screen. The capture-method row is managed by setupCaptureMethodView and
     * updateCaptureMethodView instead.
     */
    @Override
    protected void setCaptureMethodView(Options options) {
    }

    /**
     * Work runs on the UI thread. currentCaptureStatus is assigned only at the end, so inside the
     * switch it still holds the previous status, which the remote check in the countdown case
     * relies on.
     */
    @Override
    void changeToShootingScreen(final AppCaptureStatus captureStatus, boolean animation) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setIconEnabled(false);
                switch (captureStatus) {
                    // While shooting, the shutter keeps the recording look but is disabled and has
                    // no listener, so it cannot be tapped.
                    case CAPTURE_STATUS_SHOOTING:
                    case CAPTURE_STATUS_REMOTE_SHOOTING:
                        showNoPreview();
                        closeSelfTimerCountdown();
                        setShutterButton(R.drawable.selector_recording_btn, false, null);
                        break;
                    case CAPTURE_STATUS_SELF_TIMER_COUNTDOWN:
                        // During the countdown the shutter is enabled with STOP_CAPTURE. The local
                        // countdown is shown only when the previous status was not the remote
                        // self-timer.
                        setShutterButton(R.drawable.selector_recording_btn, true, STOP_CAPTURE);
                        if (currentCaptureStatus != AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_REMOTE) {
                            showNoPreview();
                            offPreviewImage.setVisibility(View.GONE);
                            // The timer task is created once and reused. It is kept after
                            // cancelSelfTimer in changeToWaitingScreen, so later countdowns use
                            // the same object.
                            if (startSelfTimerTask == null) {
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

                                    // The only callback with a body. It closes the progress dialog
                                    // that stopCapture opened when the camera refuses to cancel.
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
                                });
                            }
                            // Passes whether the task's countdown is already running, so a resumed
                            // screen does not restart the display from the full delay.
                            showSelfTimerCountdown(startSelfTimerTask.isCountDownRunning(), currentExposureDelay.getExposureDelay());
                        }
                        break;
                    // In time-shift and remote self-timer states the shutter carries STOP_CAPTURE
                    // but stays disabled, and a countdown that is not running is shown.
                    case CAPTURE_STATUS_TIMESHIFT_SHOOTING:
                    case CAPTURE_STATUS_SELF_TIMER_REMOTE:
                        showNoPreview();
                        offPreviewImage.setVisibility(View.GONE);
                        setShutterButton(R.drawable.selector_recording_btn, false, STOP_CAPTURE);
                        showSelfTimerCountdown(false, currentExposureDelay.getExposureDelay());
                        break;
                    default:
                        break;
                }
                currentCaptureStatus = captureStatus;
            }
        });
    }

    /**
     * Marks the status idle, resets top/bottom correction unless in phone-camera animation mode,
     * and cancels any local timer. It then redraws the idle UI, except on SC2B while a time-shift
     * postview is pending.
     */
    @Override
    void changeToWaitingScreen(boolean animation) {
        adjustCaptureMethodLabel(currentOptions.getShootingMethod());
        currentCaptureStatus = AppCaptureStatus.CAPTURE_STATUS_IDLE;

        // Reset top/bottom correction to its default value
        if (firmVersion.canChangeImageTopBottomCorrection()
                && !(AppShootingMethod.ANIMATION_PHOTO.getValue().equals(currentOptions.getShootingMethod()) && !ThetaController.isConnectedOnlyBle())) {
            // A fire-and-forget request: both of its callbacks are empty, so a failure leaves the
            // correction unchanged and nothing is shown.
            new SetOptionsAsyncTask(getApplicationContext(),
                    new Options().setTopBottomCorrection(AppTopBottomCorrection.DEFAULT.getValue()),
                    new SetOptionsAsyncTask.CallBackTask() {
                        @Override
                        public void onComplete(Options setOption, boolean isSuccess) {
                        }

                        @Override
                        public void onError(ThetaCommandResult result) {
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        if (startSelfTimerTask != null) {
            startSelfTimerTask.cancelSelfTimer();
        }
        // The early return leaves the shutter and icons in their shooting state, although the
        // status is already idle.
        if (firmVersion.isSC2B()) {
            SharedPreferences pref = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
            if (pref.getBoolean("SHARED_PREFERENCE_KEY_APP_TIME_SHIFT_ENABLE_POSTVIEW", false)) {
                return;
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeSelfTimerCountdown();
                updateSelfTimerNumber(currentExposureDelay.getExposureDelay());
                changeParameterViewFromExposureProgram(currentOptions);

                ImageView previewSwitch = (ImageView) findViewById(R.id.preview_switch);

                // Chooses the preview switch icon from the current preview mode. OFF is the last
                // case, so it needs no break.
                switch (currentPreviewMode) {
                    case PANORAMA:
                        previewSwitch.setImageResource(R.drawable.selector_btn_preview_pano);
                        break;
                    case FULL:
                        previewSwitch.setImageResource(R.drawable.selector_btn_preview_360);
                        break;
                    case OFF:
                        previewSwitch.setImageResource(R.drawable.selector_btn_preview_none);
                }

                // The tap disables the button before startCapture, so a second quick tap cannot
                // start another capture. A later screen change installs a fresh state.
                setShutterButton(R.drawable.selector_shutter_button, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setEnabled(false);
                        startCapture();
                    }
                });

                // Preview is switched without animation after the shutter is restored.
                switchPreview(false);

                setIconEnabled(true);

                if (simpleProgressDialog != null) {
                    simpleProgressDialog.dismissAllowingStateLoss();
                    simpleProgressDialog = null;
                }
            }
        });
    }

    /**
     * An empty grantResults array, as when the request is interrupted, does nothing. The grant is
     * checked again with checkSelfPermission rather than read from grantResults.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (grantResults.length > 0) {
            // Camera permission granted: storage permission is requested next if missing,
            // otherwise the camera app starts.
            if (requestCode == ThetaBaseActivity.REQUEST_CODE_CAMERA_PERMISSION && android.Manifest.permission.CAMERA.equals(permissions[0]) &&
                    checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ThetaBaseActivity.REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
                } else {
                    startCameraApp();
                }
            } else if (!ThetaController.isConnectedOnlyBle() && AppShootingMethod.ANIMATION_PHOTO.getValue().equals(currentOptions.getShootingMethod()) && requestCode == ThetaBaseActivity.REQUEST_CODE_WRITE_EXTERNAL_STORAGE && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0]) &&
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startCameraApp();
            } else {
                new ThetaToast(getApplicationContext(), R.string.check_permissions, Toast.LENGTH_LONG).show();
                ShootSettingActivity.startView(this, currentOptions);
            }
        }
    }

    /**
     * Handles the return from the phone camera app and from other started activities.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Before acting, the camera's capture mode, delay and, when supported, function are read
        // again, so a change made on the camera while the phone camera was open is caught.
        if (AppShootingMethod.ANIMATION_PHOTO.getValue().equals(currentOptions.getShootingMethod()) && !ThetaController.isConnectedOnlyBle()) {
            OptionNames getOptions = new OptionNames().captureMode().exposureDelay();
            if (firmVersion.canUseFunction()) {
                getOptions.function();
            }
            new GetOptionsAsyncTask(getApplicationContext(), getOptions, new GetOptionsAsyncTask.CallBackTask() {
                @Override
                public void onComplete(Options getOption) {
                    boolean isValidConfig;
                    // Valid only if the capture mode is unchanged and is IMAGE or PRESET, the
                    // delay equals DEFAULT_OFF, and the function, when reported, is NORMAL. For
                    // example, a mode switched on the camera makes the result invalid.
                    isValidConfig = currentOptions.getCaptureMode().equals(getOption.getCaptureMode())
                            && ((getOption.getCaptureMode().equals(AppCaptureMode.IMAGE.getValue(firmVersion)) || getOption.getCaptureMode()
                            .equals(AppCaptureMode.PRESET.getValue(firmVersion))))
                            && getOption.getExposureDelay().equals(AppExposureDelay.DEFAULT_OFF.getExposureDelay());

                    if (getOption.getFunction() != null) {
                        isValidConfig = isValidConfig && getOption.getFunction().equals(AppFunction.NORMAL.getValue());
                    }

                    if (isValidConfig) {
                        // A camera-app result of OK triggers the camera's own capture; a cancel
                        // goes back to the settings screen.
                        if (requestCode == ThetaBaseActivity.REQUEST_CODE_CAMERA_APP) {
                            if (resultCode == Activity.RESULT_OK) {
                                startCapture();
                            } else {
                                ShootSettingActivity.startView(ShootingActivity.this, currentOptions);
                            }
                        } else if (AppShootingMethod.ANIMATION_PHOTO.getValue().equals(currentOptions.getShootingMethod()) && !ThetaController.isConnectedOnlyBle()) {
                            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(ShootingActivity.this, new String[]{android.Manifest.permission.CAMERA}, ThetaBaseActivity.REQUEST_CODE_CAMERA_PERMISSION);
                            } else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(ShootingActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ThetaBaseActivity.REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
                            } else {
                                startCameraApp();
                            }
                        }
                    } else {
                        // An invalid configuration discards the temporary photo and shows the
                        // mode-change toast. The screen is left as it was.
                        if (currentPhotoPath != null) {
                            FileUtil.deleteFile(currentPhotoPath);
                        }
                        animationModeChangeToast.show();
                    }
                }

                // Errors from the options fetch are ignored, so neither capture nor cleanup
                // happens.
                @Override
                public void onError(ThetaCommandResult result) {
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (requestCode == ThetaBaseActivity.REQUEST_CODE_CAMERA_APP && currentOptions.getShootingMethod().equals(AppShootingMethod.NORMAL.getValue())) {
            if (resultCode == Activity.RESULT_OK) {
                if (currentPhotoPath != null) {
                    FileUtil.deleteFile(currentPhotoPath);
                }
            }
            animationModeChangeToast.show();
        }
    }

    /**
     * Closes the selectors and stops preview, shows the screen for the coming capture, and then
     * sends either a time-shift start or a take-picture request.
     */
    @Override
    protected void startCapture() {
        captureParameterView.closeSelectorArea();
        stopPreview();
        // The time-shift path needs all three conditions: SC2B, room preset, and the time-shift
        // shooting method.
        boolean isRoom = (firmVersion.isSC2B() && firmVersion.isRoom(currentOptions) && currentOptions.getShootingMethod().equals(AppShootingMethod.TIME_SHIFT.getValue()));
        // With a timer on, time-shift shows its own screen and other captures show the countdown.
        // Without a timer, the plain shooting screen is shown.
        if (currentExposureDelay.isSelfTimerEnabled()) {
            if (isRoom) {
                changeToShootingScreen(AppCaptureStatus.CAPTURE_STATUS_TIMESHIFT_SHOOTING, true);
            } else {
                changeToShootingScreen(AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_COUNTDOWN, true);
            }
        } else {
            changeToShootingScreen(AppCaptureStatus.CAPTURE_STATUS_SHOOTING, true);
        }

        if (isRoom) {
            // The pending-postview flag is set only over Wi-Fi. It makes changeToWaitingScreen
            // skip its UI reset on SC2B until onResume clears it.
            if (connectStatus.isConnectedWiFi()) {
                getSharedPreferences("RICOH_THETA", MODE_PRIVATE).edit().putBoolean("SHARED_PREFERENCE_KEY_APP_TIME_SHIFT_ENABLE_POSTVIEW", true).apply();
            }
            StartTimeShiftCaptureTask startTimeShiftCaptureTask = new StartTimeShiftCaptureTask(getApplicationContext(), new StartCaptureTask.ResultCallback() {
                @Override
                public void onComplete() {
                    // Builds a single tracking string of the form m:SC2B,wb:<white
                    // balance>,ev:<compensation>,ed:<delay>,pre:<room short name>. Any exception
                    // is logged and not passed on to the task.
                    try {
                        Bundle param = new Bundle();
                        StringBuilder sb = new StringBuilder();
                        sb.append("m:SC2B");
                        sb.append(",wb:");
                        sb.append(currentOptions.getWhiteBalance());
                        sb.append(",ev:");
                        sb.append(currentOptions.getExposureCompensation());
                        sb.append(",ed:");
                        sb.append(currentExposureDelay.getExposureDelay());
                        sb.append(",");
                        sb.append("pre:");
                        sb.append(AppPreset.ROOM.getShortString());
                        param.putString("data", sb.toString());
                        FirebaseTracking.track(getApplicationContext(), "start_timeshift", param);
                    } catch (Exception e) {
                        Timber.v(e, "Time Shift Firebase tracking failed with exception");
                    }
                }

                @Override
                public void onReceiveCommunicationTime(long communicationTime) {
                }

                @Override
                public void onError(ThetaCommandResult result) {
                    // A disconnect closes the screen, a mode mismatch broadcasts a switch to video
                    // standby, and a full store or busy device returns to waiting. Other results
                    // take no action here.
                    if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                        failedToConnectToast.show();
                        finish();
                    } else if (result == ThetaCommandResult.FAIL_MODE_MISMATCH) {
                        ThetaBaseActivity.captureStatusMismatchToast.show();
                        ChangeCapturingScreenReceiver.sendBroadcast(getApplicationContext(), ShootingModeStatus.VIDEO_STANDBY);
                    } else if (result == ThetaCommandResult.FAIL_STORE_FULL) {
                        ThetaBaseActivity.failStoreFullCameraToast.show();
                        changeToWaitingScreen(false);
                    } else if (result == ThetaCommandResult.FAIL_DEVICE_BUSY) {
                        ThetaBaseActivity.deviceBusyToast.show();
                        changeToWaitingScreen(false);
                    }
                }
            }, null);
            startTimeShiftCaptureTask.execute();
        } else {
            // onComplete stores the file URL. With no timer it opens the post view at once and
            // returns to waiting; with a timer, countDownComplete does this later using the stored
            // URL.
            TakePictureTask mTakePictureTask = new TakePictureTask(getApplicationContext(), new TakePictureTask.TakePictureCallBack() {
                @Override
                public void onComplete(String fileUrl) {
                    takePictureResponseId = fileUrl;
                    SharedPreferences sharedPref = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
                    Bundle bundle = new Bundle();
                    bundle.putString("size", FirebaseTracking.makeSize(currentOptions));
                    bundle.putString("post", sharedPref.getBoolean("SHARED_PREFERENCE_KEY_POSTVIEW", true) ? "On" : "Off");
                    bundle.putString("data", FirebaseTracking.makeSettingParamLabel(firmVersion, currentOptions, currentExposureProgram, currentExposureDelay, currentFunction));
                    FirebaseTracking.track(getApplicationContext(), "take_picture", bundle);

                    if (!currentExposureDelay.isSelfTimerEnabled()) {
                        // Phone-camera animation passes the temporary photo path to its own post
                        // view; other captures use the regular post view.
                        if (AppShootingMethod.ANIMATION_PHOTO.getValue().equals(currentOptions.getShootingMethod()) && !ThetaController.isConnectedOnlyBle()) {
                            PostShootingPicUpActivity.startAnimationView(ShootingActivity.this, takePictureResponseId, currentPhotoPath);
                        } else {
                            PostShootingPicUpActivity.startView(ShootingActivity.this, takePictureResponseId, false);
                        }
                        changeToWaitingScreen(false);
                    }
                }

                @Override
                public void onReceiveCommunicationTime(long communicationTime) {
                    // The reported round-trip time goes to startSelfTimer in the base class, which
                    // starts the local countdown.
                    startSelfTimer(communicationTime);
                }

                // On this path a disconnect only shows the toast and does not finish, and a busy
                // device leaves the shooting screen in place. Only a full store returns to
                // waiting.
                @Override
                public void onError(ThetaCommandResult result) {
                    if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                        ShootingBaseActivity.failedToConnectToast.show();
                    } else if (result == ThetaCommandResult.FAIL_MODE_MISMATCH) {
                        ThetaBaseActivity.captureStatusMismatchToast.show();
                        ChangeCapturingScreenReceiver.sendBroadcast(getApplicationContext(), ShootingModeStatus.VIDEO_STANDBY);
                    } else if (result == ThetaCommandResult.FAIL_STORE_FULL) {
                        ThetaBaseActivity.failStoreFullCameraToast.show();
                        changeToWaitingScreen(false);
                    } else if (result == ThetaCommandResult.FAIL_DEVICE_BUSY) {
                        ThetaBaseActivity.deviceBusyToast.show();
                    }
                }
            });

            mTakePictureTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The tapped view is disabled at once. Only during a local countdown is a dialog opened and
     * the timer asked to stop; the dialog closes through onCancelNotAllowed or the waiting screen.
     */
    @Override
    protected void stopCapture(View view) {
        view.setEnabled(false);
        if (currentCaptureStatus == AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_COUNTDOWN) {
            simpleProgressDialog = new SimpleProgressDialog();
            simpleProgressDialog.showAllowingStateLoss(getFragmentManager());
            startSelfTimerTask.stopSelfTimer(getApplicationContext());
        }
    }

    @Override
    void callbackCapturedPictureNum(int capturedPictureNum) {

    }

    /**
     * Does nothing before setupCaptureMethodView has created the container. The container's
     * layout, set there, decides whether the battery is shown as an icon value or as a percentage
     * with an icon title.
     */
    @Override
    void callbackBatteryState(String batteryState, float batteryLevel) {
        if (batteryCapacityContainer != null) {
            if (!firmVersion.canUseBatteryPercent()) {
                AppBatteryStatus appBatteryStatus = AppBatteryStatus.get(batteryState, batteryLevel);
                // An unmatched state or level returns null from AppBatteryStatus.get, and the last
                // value shown is kept.
                if (appBatteryStatus != null) {
                    batteryCapacityContainer.setValue(appBatteryStatus.getImageWhiteResourceId());
                }
            } else {
                AppBatteryStatusOsc2 appBatteryStatusOsc2 = AppBatteryStatusOsc2.get(batteryState, batteryLevel);
                batteryCapacityContainer.setTitle(appBatteryStatusOsc2.getWhiteIconResourceId());
                batteryCapacityContainer.setValue(appBatteryStatusOsc2.getBatteryLevel());
            }
        }
    }

    @Override
    void callbackRecordedTime(int recordedTime) {
        // no op
    }

    /**
     * A new file on the camera changes the remaining-shot count, so it is fetched again.
     */
    @Override
    void callbackLastFileUrlChanged() {
        updateRemainingShots();
    }

    /**
     * Runs when the local countdown ends. It uses takePictureResponseId, which TakePictureTask's
     * onComplete set earlier.
     */
    @Override
    void countDownComplete() {
        PostShootingPicUpActivity.startView(this, takePictureResponseId, false);
        changeToWaitingScreen(false);
    }

    @Override
    protected Options getShootingMethodParameter() {
        return null;
    }

    /**
     * If the app is in the foreground the screen starts now. Otherwise a static listener is stored
     * that starts it later from the captured activity; a later call replaces an earlier pending
     * one.
     */
    public static void startView(final Activity activity) {
        if (ThetaBaseActivity.isApplicationForeground(activity)) {
            startViewInner(activity);
        } else {
            ThetaBaseActivity.onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    ShootingActivity.startViewInner(activity);
                }
            };
        }
    }

    private static void startViewInner(Activity activity) {
        Intent intent = new Intent(activity, ShootingActivity.class);
        // With REORDER_TO_FRONT and CLEAR_TOP, an existing instance is brought back instead of a
        // second one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * The name is a prefix, a yyyyMMdd_HHmmss timestamp and an underscore; createTempFile adds a
     * unique part and .jpg. As a side effect it records the path in currentPhotoPath.
     */
    private File createImageFile() throws IOException {
        DateTimeFormatter dtfOut = DateTimeFormat.forPattern("yyyyMMdd_HHmmss");

        DateTime dt = DateTime.now();

        String imageFileName = "ANIMATION_PHOTO_TEMP" + dtfOut.print(dt) + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * First sends default function, zero delay, auto program, default EV, white balance and filter
     * to the camera without waiting for the answer. It then launches the phone camera app with a
     * FileProvider URI as the output.
     */
    private void startCameraApp() {
        Options setOptions = new Options()
                .setFunction(AppFunction.NORMAL.getValue())
                .setExposureDelay(AppExposureDelay.DEFAULT_OFF.getExposureDelay())
                .setExposureProgram(AppExposureProgram.AUTO.getExposureProgram())
                .setExposureCompensation(AppExposureCompensation.DEFAULT_EXPOSURE.getValue())
                .setWhiteBalance(AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue())
                .setFilter(AppFilterOption.DEFAULT_FILTER_OPTION.getValue());

        // On Z1 the shooting method is also reset to NORMAL in the same request.
        if (firmVersion.isZ1()) {
            setOptions.setShootingMethod(AppShootingMethod.NORMAL.getValue());
        }

        new SetOptionsAsyncTask(getApplicationContext(), setOptions, new SetOptionsAsyncTask.CallBackTask() {
            @Override
            public void onComplete(Options setOption, boolean isSuccess) {
            }

            @Override
            public void onError(ThetaCommandResult result) {
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        Intent takePictureIntent = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        takePictureIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // If the file cannot be created, the error is logged and the camera app is not launched,
        // so no result ever arrives.
        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (Exception e) {
            Timber.e(e);
        }
        if (photoFile != null) {
            Uri photoURI = FileProvider.getUriForFile(this,
                    AUTHORITIES_FILEPROVIDER,
                    photoFile);
            takePictureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, ThetaBaseActivity.REQUEST_CODE_CAMERA_APP);
        }
    }

    /**
     * Builds three containers for remaining shots, image size and battery, in that order. Their
     * child count is the divisor for the width sharing in updateCaptureMethodView.
     */
    private void setupCaptureMethodView() {
        remainingShotsContainer = new ParameterContainer(getApplicationContext());
        remainingShotsContainer.addTextTitle();
        remainingShotsContainer.setTitle(R.string.camera_storage_remaining_capacity);
        remainingShotsContainer.addTextValue();
        captureMethodView.addParameterContainer(remainingShotsContainer);

        imageSizeContainer = new ParameterContainer(getApplicationContext());
        imageSizeContainer.addTextTitle();
        imageSizeContainer.setTitle(R.string.image_size);
        imageSizeContainer.addTextValue();
        captureMethodView.addParameterContainer(imageSizeContainer);

        batteryCapacityContainer = new ParameterContainer(getApplicationContext());
        captureMethodView.addParameterContainer(batteryCapacityContainer);
        // Firmware without battery percent uses a text title with an image value; otherwise an
        // image title with a text value. callbackBatteryState relies on this layout.
        if (!firmVersion.canUseBatteryPercent()) {
            batteryCapacityContainer.addTextTitle();
            batteryCapacityContainer.setTitle(R.string.camera_battery_remaining_capacity);
            batteryCapacityContainer.addImageValue();
        } else {
            batteryCapacityContainer.addImageTitle();
            batteryCapacityContainer.addTextValue();
        }

        // Arrays.asList returns a fixed-size list, so containers cannot be added to later.
        containers = Arrays.asList(remainingShotsContainer, imageSizeContainer, batteryCapacityContainer);
    }

    /**
     * Fetches remaining pictures and file format, then fills all three containers and shares the
     * row width among them. Any error finishes the screen.
     */
    private void updateCaptureMethodView() {
        new GetOptionsAsyncTask(getApplicationContext(), getFragmentManager(), new OptionNames().remainingPictures().fileFormat(), new GetOptionsAsyncTask.CallBackTask() {
            @Override
            public void onComplete(final Options result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The Handler is created on the UI thread inside runOnUiThread, so the
                        // delayed task also runs there.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Fields missing from the answer leave both currentOptions and the
                                // shown value unchanged.
                                if (result.getRemainingPictures() != null) {
                                    currentOptions.setRemainingPictures(result.getRemainingPictures());
                                    remainingShotsContainer.setTitle(R.string.camera_storage_remaining_capacity);
                                    remainingShotsContainer.setValue(result.getRemainingPictures() + getString(R.string.timelapse_number_unit));
                                }

                                if (result.getFileFormat() != null) {
                                    currentOptions.setFileFormat(result.getFileFormat());
                                    imageSizeContainer.setTitle(R.string.image_size);
                                    AppJPEGFileFormat appJPEGFileFormat = AppJPEGFileFormat.getByFileFormat(result.getFileFormat(), firmVersion.getModelName());
                                    imageSizeContainer.setValue(appJPEGFileFormat.getImageSizeName(getApplicationContext()));
                                    imageSizeContainer.postInvalidate();
                                    imageSizeContainer.forceLayout();
                                }

                                String batteryState = connectStatus.getBatteryState();
                                float batteryLevel = connectStatus.getBatteryLevel();
                                if (!firmVersion.canUseBatteryPercent()) {
                                    AppBatteryStatus appBatteryStatus = AppBatteryStatus.get(batteryState, batteryLevel);
                                    if (appBatteryStatus != null) {
                                        batteryCapacityContainer.setTitle(R.string.camera_battery_remaining_capacity);
                                        batteryCapacityContainer.setValue(appBatteryStatus.getImageWhiteResourceId());
                                    }
                                } else {
                                    AppBatteryStatusOsc2 appBatteryStatusOsc2 = AppBatteryStatusOsc2.get(batteryState, batteryLevel);
                                    batteryCapacityContainer.setTitle(appBatteryStatusOsc2.getWhiteIconResourceId());
                                    // A level string equal to "-100%" is not shown, and the
                                    // previous text remains.
                                    if (!appBatteryStatusOsc2.getBatteryLevel().equals("-100%")) {
                                        batteryCapacityContainer.setValue(appBatteryStatusOsc2.getBatteryLevel());
                                    }
                                }
                                // Each child gets an equal share of the row. For example, a row
                                // 900 pixels wide with three children gives 300 pixels, applied to
                                // every container as a single line.
                                int singleLineWidth = captureMethodView.getWidth() / captureMethodView.parameterLayout.getChildCount();
                                for (ParameterContainer parameterContainer : containers) {
                                    parameterContainer.setValueTextWidth(singleLineWidth);
                                    parameterContainer.forceSingleLine();
                                }
                            }
                        }, DELAY);
                    }
                });
            }

            @Override
            public void onError(ThetaCommandResult result) {
                Timber.w("GetOptionsAsyncTask:onError:%s", result);
                if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                    ShootingBaseActivity.failedToConnectToast.show();
                } else {
                    ThetaBaseActivity.failMessageToast.show();
                }
                finish();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Refreshes only the remaining-shot count. It does nothing before the containers exist, and
     * any error closes the screen.
     */
    private void updateRemainingShots() {
        if (remainingShotsContainer != null) {
            new GetOptionsAsyncTask(getApplicationContext(), getFragmentManager(), new OptionNames().remainingPictures(), new GetOptionsAsyncTask.CallBackTask() {
                @Override
                public void onComplete(final Options result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result.getRemainingPictures() != null) {
                                currentOptions.setRemainingPictures(result.getRemainingPictures());
                                remainingShotsContainer.setValue(result.getRemainingPictures() + getString(R.string.timelapse_number_unit));
                            }
                        }
                    });
                }

                @Override
                public void onError(ThetaCommandResult result) {
                    Timber.w("GetOptionsAsyncTask:onError:%s", result);
                    if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                        ShootingBaseActivity.failedToConnectToast.show();
                    } else {
                        ThetaBaseActivity.failMessageToast.show();
                    }
                    finish();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

}

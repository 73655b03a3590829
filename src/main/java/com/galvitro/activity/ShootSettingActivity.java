/*
 * Shows and edits the still-capture settings of the connected camera, starting from an Options
 * object passed in the launching intent and returning the edited copy when the screen closes.
 * onCreate settles the shooting method from those options, the stored preferences and the
 * firmware's capabilities, then builds the settings rows. changeCaptureMethod swaps the matching
 * settings fragment into the container. Fragments and nested dialogs report edits back through the
 * listener methods and public update methods, which write into the shared currentOptions. Changes
 * go to the camera through async option tasks and are also saved to preferences unless the current
 * function is MY_SETTING. onStart refreshes battery, storage, shutter volume and related values
 * from the camera each time the screen becomes visible.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppAutoBracket;
import com.galvitro.camera.settingvalue.AppBatteryStatus;
import com.galvitro.camera.settingvalue.AppBatteryStatusOsc2;
import com.galvitro.camera.settingvalue.AppCaptureInterval;
import com.galvitro.camera.settingvalue.AppCaptureMode;
import com.galvitro.camera.settingvalue.AppCaptureNumber;
import com.galvitro.camera.settingvalue.AppCompositeOutputInterval;
import com.galvitro.camera.settingvalue.AppCompositeShootingTime;
import com.galvitro.camera.settingvalue.AppExposureDelay;
import com.galvitro.camera.settingvalue.AppFilterOption;
import com.galvitro.camera.settingvalue.AppFunction;
import com.galvitro.camera.settingvalue.AppIsoAutoHighLimit;
import com.galvitro.camera.settingvalue.AppJPEGFileFormat;
import com.galvitro.camera.settingvalue.AppShootingMethod;
import com.galvitro.camera.settingvalue.AppShutterVolume;
import com.galvitro.camera.settingvalue.AppVisibilityReduction;
import com.galvitro.camera.settingvalue.AppWhiteBalance;
import com.galvitro.connectiontask.GetOptionsAsyncTask;
import com.galvitro.connectiontask.SetOptionsAsyncTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.entity.ShootIntentDefine;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.receiver.ThetaEventReceiver;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.InfoResponseBody;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.State;
import com.galvitro.thetalibrary.http.entity.TimeShift;
import com.galvitro.util.FirebaseTracking;
import com.galvitro.util.PrefSettingOptionsUtil;
import com.galvitro.util.SettingOptionsUtil;
import com.galvitro.view.SettingRow;
import com.galvitro.view.TwoStatusSettingRow;
import com.galvitro.view.captureSetting.AnimationCaptureSettingFragment;
import com.galvitro.view.captureSetting.BracketCaptureSettingFragment;
import com.galvitro.view.captureSetting.CompositeCaptureSettingFragment;
import com.galvitro.view.captureSetting.IntervalCaptureSettingFragment;
import com.galvitro.view.captureSetting.NormalSettingFragment;
import com.galvitro.view.captureSetting.OnCaptureSettingChangeListener;
import com.galvitro.view.dialog.IsoAutoHighLimitDialog;
import com.galvitro.view.dialog.SetShutterVolumeDialog;
import com.galvitro.view.dialog.ThetaDialogFragment;
import com.galvitro.view.dialog.VisibilityReductionDialog;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Implements OnCaptureSettingChangeListener so the capture-setting fragments can push their
 * parameters straight into currentOptions. Most failed camera calls end in finish(), which still
 * returns the current options to the caller.
 */
public class ShootSettingActivity extends ThetaBaseActivity implements
        OnCaptureSettingChangeListener {

    /**
     * The working copy of the camera options. It is read from the intent in onCreate, edited by
     * almost every handler and listener, replaced as a whole in onActivityResult, and returned to
     * the caller in finish.
     */
    private Options currentOptions;

    /**
     * Built from the controller's info in onCreate. Every capability check in this class and in
     * the nested dialogs reads it, so nothing that uses it may run before onCreate has set it.
     */
    private CameraFirmVersion cameraFirmVersion;

    /**
     * The format that the file-format and image-size rows display and that FileFormatDialog
     * pre-selects. It is changed only through updateFileFormat.
     */
    private AppJPEGFileFormat currentFileFormat;

    /**
     * Static, so every instance of the activity shares it. It is reassigned in each onCreate and
     * later read by listeners, dialogs and changeCaptureMethod.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Decides which settings fragment is shown, whether the ISO limit row is visible and how the
     * color temperature switch behaves. changeCaptureMethod and changeTimeShift keep it matched
     * with the shooting method string in currentOptions.
     */
    private AppShootingMethod currentShootingMethod;

    private AppShutterVolume currentShutterVolume;

    private SettingRow isoAutoLimitRow;

    /**
     * Kept so that changeCaptureMethod does not open a second animation notice while the dialog of
     * an earlier one is still showing.
     */
    private AnimationShutterDialog animationShutterDialog;

    /**
     * Set only from the completion callback in updateExposureDelay, and returned to the caller as
     * an extra in finish.
     */
    private boolean mySettingChanged = false;

    private AppVisibilityReduction currentVisibilityReduction;

    /**
     * Stays at the no-change code unless onActivityResult receives a my-setting result. finish
     * passes whatever value it holds to setResult.
     */
    private int resultCode = ShootIntentDefine.RESULT_MY_SETTING_NO_CHANGE;

    /**
     * When this is MY_SETTING, edits are kept only in currentOptions and the camera. They are not
     * written through PrefSettingOptionsUtil or to the stored still capture mode.
     */
    private AppFunction currentFunction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shoot_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_capture_setting);
        setSupportActionBar(toolbar);

        // With no camera info there is no firmware to check capabilities against, so the screen
        // shows the connection-failure toast and closes before any view or field is set up.
        InfoResponseBody info = ThetaController.info;
        if (info == null) {
            failedToConnectToast.show();
            finish();
            return;
        }
        cameraFirmVersion = new CameraFirmVersion(info);
        sharedPreferences = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);

        // The options that startOtherCaptureSetting put under KEY_CURRENT_OPTIONS. Their function
        // value decides where the shooting method comes from: the options themselves for a
        // my-setting, otherwise the still capture mode stored in preferences.
        currentOptions = getIntent().getParcelableExtra("KEY_CURRENT_OPTIONS");
        currentFunction = AppFunction.getFromValue(currentOptions.getFunction());
        if(currentFunction == AppFunction.MY_SETTING){
            currentShootingMethod = AppShootingMethod.getFromValue(currentOptions.getShootingMethod());
        } else {
            // When no mode has been stored, this falls back to NORMAL's still capture mode. An
            // animation-photo choice is turned into NORMAL while only BLE is connected, the same
            // condition the rest of this class uses to keep animation off.
            currentShootingMethod = AppShootingMethod.getFromStillCaptureMode(sharedPreferences.getInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE",AppShootingMethod.NORMAL.getStillCaptureMode()));
            if (currentShootingMethod == AppShootingMethod.ANIMATION_PHOTO) {
                if (ThetaController.isConnectedOnlyBle()) {
                    currentShootingMethod = AppShootingMethod.NORMAL;
                }
            }
        }

        // A time-shift or animation-photo method carried in the options themselves overrides
        // anything chosen above, whatever the function is.
        if(currentOptions.getShootingMethod().equals(AppShootingMethod.TIME_SHIFT.getValue())){
            currentShootingMethod = AppShootingMethod.TIME_SHIFT;
        }

        if(AppShootingMethod.ANIMATION_PHOTO.getValue().equals(currentOptions.getShootingMethod())){
            currentShootingMethod = AppShootingMethod.ANIMATION_PHOTO;
        }

        // The JPEG format is looked up from the file format string together with the model name,
        // so the same string can resolve differently on different models.
        currentFileFormat = AppJPEGFileFormat.getByFileFormat(currentOptions.getFileFormat(), cameraFirmVersion.getModelName());

        AppCaptureMode appCaptureMode = AppCaptureMode.getFromValue(currentOptions.getCaptureMode());
        // If the method cannot be used in the current capture mode (for example BRACKET when the
        // mode is a preset), it falls back to NORMAL. Outside my-setting, the stored mode is reset
        // as well so the next launch does not pick the unsupported method again. commit writes
        // synchronously.
        if (!checkSupportsCurrentCaptureMode(currentShootingMethod,appCaptureMode)) {
            if(currentFunction!=AppFunction.MY_SETTING) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE", AppShootingMethod.NORMAL.getStillCaptureMode());
                editor.commit();
            }
            currentShootingMethod = AppShootingMethod.NORMAL;
        }

        SettingRow captureMethodSettingRow = (SettingRow) findViewById(R.id.setting_row_capture_method);
        // Firmware for which isSC2B is true takes extra steps. In a room preset the method row is
        // disabled while only BLE is connected. The method also follows the exposure delay there:
        // 5 gives SELF_TIMER, 0 gives NORMAL, and animation photo is left unchanged.
        if (cameraFirmVersion.isSC2B()) {
            if (cameraFirmVersion.isRoom(currentOptions)) {
                captureMethodSettingRow.setEnabled(!ThetaController.isConnectedOnlyBle());
                if (currentShootingMethod != AppShootingMethod.ANIMATION_PHOTO) {
                    currentShootingMethod = currentOptions.getExposureDelay() > 0 ? AppShootingMethod.SELF_TIMER : AppShootingMethod.NORMAL;
                }
            } else {
                captureMethodSettingRow.setEnabled(true);
                if(currentFunction!=AppFunction.MY_SETTING) {
                    // Outside a room preset, the method last saved for image mode under the
                    // from-room key replaces the current one, which is also its default. It is
                    // then forced to NORMAL if it is animation over BLE only, or if the options
                    // themselves say NORMAL.
                    currentShootingMethod = AppShootingMethod.getFromValue(getSharedPreferences("RICOH_THETA", MODE_PRIVATE).getString("SHARED_PREFERENCE_KEY_SHOOTING_METHOD_FROM_ROOM", currentShootingMethod.getValue()));
                    if ((currentShootingMethod.equals(AppShootingMethod.ANIMATION_PHOTO) && ThetaController.isConnectedOnlyBle()) ||
                        currentOptions.getShootingMethod().equals(AppShootingMethod.NORMAL.getValue()))
                        currentShootingMethod = AppShootingMethod.NORMAL;
                }
            }
        }
        // Passing false applies the method without switching the camera's function away from
        // my-setting and without showing the animation notice. It still saves the method and
        // installs the fragment.
        changeCaptureMethod(currentShootingMethod,false);
        captureMethodSettingRow
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The capture mode is read again at click time, because onActivityResult
                        // can replace currentOptions after this listener was set.
                        AppCaptureMode appCaptureMode = AppCaptureMode
                                .getFromValue(currentOptions.getCaptureMode());
                        StillCaptureModeDialog.newInstance(currentShootingMethod, cameraFirmVersion, appCaptureMode)
                                .showAllowingStateLoss(getFragmentManager());
                    }
                });

        // This runs after the shooting method is final, because the switch's locked or free state
        // depends on currentShootingMethod.
        initializeColorTemperatureSwitch(currentOptions);

        SettingRow fileFormatSettingRow;
        fileFormatSettingRow = (SettingRow) findViewById(R.id.setting_row_file_format);
        // If the firmware cannot change the file format, this row is hidden entirely, while the
        // image-size row below stays visible but disabled. Both rows open the same dialog with a
        // different FormatDialogType. Any pick goes through changeFileFormat with the full
        // AppJPEGFileFormat, so format and size always change together.
        if(cameraFirmVersion.canChangeFileFormat()){
            fileFormatSettingRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FileFormatDialog.newInstance(currentFileFormat, cameraFirmVersion, FormatDialogType.FILE_FORMAT)
                            .showAllowingStateLoss(getFragmentManager());
                }
            });
            fileFormatSettingRow.setStatus(currentFileFormat.getFileFormatName(getApplicationContext()));
        } else {
            fileFormatSettingRow.setVisibility(View.GONE);
        }

        //Image size
        SettingRow imageSizeSettingRow;
        imageSizeSettingRow = (SettingRow) findViewById(R.id.setting_row_image_size);
        imageSizeSettingRow.setStatus(currentFileFormat.getImageSizeName(getApplicationContext()));
        if(cameraFirmVersion.canChangeStillImageSize()) {
            imageSizeSettingRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FileFormatDialog.newInstance(currentFileFormat, cameraFirmVersion, FormatDialogType.IMAGE_SIZE)
                            .showAllowingStateLoss(getFragmentManager());
                }
            });
        } else {
            imageSizeSettingRow.setEnabled(false);
        }

        // The ISO limit row is hidden for BRACKET and on firmware without the limit.
        // updateIsoAutoLimitRow repeats the BRACKET check whenever the method changes.
        isoAutoLimitRow = (SettingRow) findViewById(R.id.setting_row_iso_limit);
        if (cameraFirmVersion.canUseIsoAutoLimit()) {
            setIsoAutoLimitRow(AppIsoAutoHighLimit.getFromValue(currentOptions.getIsoAutoHighLimit()), cameraFirmVersion);
            if (currentShootingMethod == AppShootingMethod.BRACKET) {
                isoAutoLimitRow.setVisibility(View.GONE);
            }
        } else {
            isoAutoLimitRow.setVisibility(View.GONE);
        }

        // The shared callback for the time-shift and exposure-delay syncs. A busy device only
        // shows a toast and keeps the screen open. Any other error closes it. Success needs no
        // action because callers update currentOptions themselves.
        defaultSetOptionsCallBack = new SetOptionsAsyncTask.CallBackTask() {
            @Override
            public void onComplete(Options options, boolean isMySettingChanged) {
            }

            @Override
            public void onError(final ThetaCommandResult result) {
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
        // The receiver from an earlier resume is destroyed before a new one is obtained with this
        // screen's callbacks. Losing Wi-Fi, BLE or the connection in general always closes the
        // screen, and Wi-Fi loss also calls showFirmupNotification. Connect events are ignored.
        if (eventReceiver != null) {
            eventReceiver.destroy();
        }
        eventReceiver = ThetaEventReceiver.getInstance(getApplicationContext(), new ThetaEventReceiver.ThetaEventCallback() {
            @Override
            public void onWifiDisconnect() {
                failedToConnectToast.show();
                showFirmupNotification();
                finish();
            }

            @Override
            public void onBleConnect() {
            }

            @Override
            public void onWifiConnect(ThetaConnectStatus thetaConnectStatus) {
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
    }

    /**
     * The branches are checked in order. BRACKET locks the switch on. Animation with more than BLE
     * locks it off. A preset capture mode outside a room preset locks it off. Anything else leaves
     * it free, mirroring whether the white balance is color temperature. Only that last branch
     * attaches a click listener. changeCaptureMethod and onActivityResult call this again so the
     * switch follows later changes.
     */
    private void initializeColorTemperatureSwitch(Options currentOptions) {
        SettingRow colorTemperatureSwitch = (SettingRow) findViewById(R.id.setting_row_color_temperature_switch);

        AppCaptureMode appCaptureMode = AppCaptureMode.getFromValue(currentOptions.getCaptureMode());
        if (cameraFirmVersion.canSetColorTemperatureImage()) {
            colorTemperatureSwitch.setVisibility(View.VISIBLE);
            if (currentShootingMethod == AppShootingMethod.BRACKET) {
                // The row is enabled, checked and disabled again in that order, so the checked
                // state is applied while the row is enabled and it ends up locked.
                colorTemperatureSwitch.setEnabled(true);
                colorTemperatureSwitch.setChecked(true);
                colorTemperatureSwitch.setEnabled(false);
            } else if(currentShootingMethod == AppShootingMethod.ANIMATION_PHOTO && !ThetaController.isConnectedOnlyBle()){
                colorTemperatureSwitch.setEnabled(true);
                colorTemperatureSwitch.setChecked(false);
                colorTemperatureSwitch.setEnabled(false);
            } else if(appCaptureMode.isPreset() && !cameraFirmVersion.isRoom(currentOptions)) {
                colorTemperatureSwitch.setChecked(false);
                colorTemperatureSwitch.setEnabled(false);
            } else {
                colorTemperatureSwitch.setEnabled(true);
                AppWhiteBalance currentWhiteBalance = AppWhiteBalance.getFromValue(currentOptions.getWhiteBalance());
                if (currentWhiteBalance == AppWhiteBalance.COLOR_TEMPERATURE) {
                    colorTemperatureSwitch.setChecked(true);
                } else {
                    colorTemperatureSwitch.setChecked(false);
                }
                colorTemperatureSwitch.setOnClickListener(createColorTemperatureSwitchListener());
            }
        } else {
            colorTemperatureSwitch.setVisibility(View.GONE);
        }
    }
    /**
     * Each click sends a one-field Options with only the white balance. Checked sends color
     * temperature. Unchecked sends the white balance value saved in preferences, or
     * DEFAULT_WHITE_BALANCE if none is saved.
     */
    private SettingRow.OnClickListener createColorTemperatureSwitchListener() {
        return new SettingRow.OnClickListener() {
            @Override
            public void onClick(boolean checked) {
                Options options = new Options();
                if (checked) {
                    options.setWhiteBalance(AppWhiteBalance.COLOR_TEMPERATURE.getValue());
                } else {
                    options.setWhiteBalance(sharedPreferences.getString("SHARED_PREFERENCE_KEY_WHITE_BALANCE_VALUE", AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue()));
                }
                // In a room preset the choice is also stored under the preset-room key. Unchecking
                // stores DEFAULT_WHITE_BALANCE there, not the saved value that was just sent.
                // apply() writes in the background.
                if(cameraFirmVersion.isRoom(currentOptions)){
                    getSharedPreferences("RICOH_THETA", MODE_PRIVATE).edit()
                            .putString("SHARED_PREFERENCE_KEY_PRESET_ROOM_WB", checked ? AppWhiteBalance.COLOR_TEMPERATURE.getValue() :
                                    AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue()).apply();
                }
                SetOptionsAsyncTask.CallBackTask callBackTask = new SetOptionsAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(Options options, boolean mySettingChanged) {
                        // currentOptions and the stored options are updated only after the camera
                        // has accepted the change. Any error closes the screen.
                        currentOptions.setWhiteBalance(options.getWhiteBalance());
                        if (currentFunction != AppFunction.MY_SETTING) {
                            PrefSettingOptionsUtil.updateOptions(getApplicationContext(), currentOptions, cameraFirmVersion);
                        }
                    }

                    @Override
                    public void onError(final ThetaCommandResult result) {
                        failedToConnectToast.show();
                        finish();
                    }
                };
                SetOptionsAsyncTask task = new SetOptionsAsyncTask(getApplicationContext(), options, callBackTask);
                // THREAD_POOL_EXECUTOR lets this run alongside the other option tasks instead of
                // queuing behind them on AsyncTask's serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs on every return to the screen, so battery and option values are fetched
        // from the camera each time instead of being taken from the intent.
        TwoStatusSettingRow settingBatteryRow = (TwoStatusSettingRow) findViewById(R.id.setting_row_camera_battery_remaining_capacity);

        // Load battery level
        LoadBatteryStateOrLevelTask loadBatteryStateOrLevelTask = new LoadBatteryStateOrLevelTask(settingBatteryRow);
        loadBatteryStateOrLevelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        OptionNames optionNames = new OptionNames();
        // Remaining pictures and shutter volume are always requested. The ISO limit is requested
        // only where it is non-volatile, so the camera's stored value can replace the one passed
        // in the intent.
        optionNames.remainingPictures();
        optionNames.shutterVolume();

        if (cameraFirmVersion.isIsoAutoLimitNonVolatile()) {
            optionNames.isoAutoHighLimit();
        }
        final SettingRow visibilityReductionRow;
        visibilityReductionRow = (SettingRow)findViewById(R.id.camera_visibility_reduction);

        // Visibility reduction is requested under the same condition that shows its row, so a
        // value in the response always has a visible row to land in.
        if(cameraFirmVersion.canSetVisibilityReduction() && !ThetaController.isConnectedOnlyBle()) {
            optionNames.visibilityReduction();
            visibilityReductionRow.setVisibility(View.VISIBLE);
        } else {
            visibilityReductionRow.setVisibility(View.GONE);
        }

        GetOptionsAsyncTask.CallBackTask callBackTask = new GetOptionsAsyncTask.CallBackTask() {
            @Override
            public void onComplete(Options options) {

                // Visibility reduction Dialog
                if (options.getVisibilityReduction() != null) {
                    currentVisibilityReduction = AppVisibilityReduction.getFromValue(options.getVisibilityReduction());
                    currentOptions.setVisibilityReduction(currentVisibilityReduction.getValue());
                    visibilityReductionRow.setStatus(ShootSettingActivity.this.getString(currentVisibilityReduction.getNameStringResourceId()));
                    visibilityReductionRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            VisibilityReductionDialog
                                    .newInstance(currentVisibilityReduction, visibilityReductionDialogCallback)
                                    .showAllowingStateLoss(getFragmentManager());
                        }
                    });
                }

                SettingRow remainingPicturesRow = (SettingRow) findViewById(R.id.setting_row_camera_storage_remaining_capacity);
                if (options.getRemainingPictures() != null) {
                    remainingPicturesRow.setStatus(options.getRemainingPictures()
                            + getString(R.string.timelapse_number_unit));
                }
                // A returned ISO limit overwrites the intent's value in currentOptions and redraws
                // the row, which may disable it again for a preset capture mode.
                Integer isoAutoHighLimit = options.getIsoAutoHighLimit();
                if (isoAutoHighLimit != null) {
                    currentOptions.setIsoAutoHighLimit(isoAutoHighLimit);
                    setIsoAutoLimitRow(AppIsoAutoHighLimit.getFromValue(isoAutoHighLimit), cameraFirmVersion);
                }

                // The shutter volume is cached so the dialog opened from the row can pre-select
                // it. updateShutterVolume later updates only this cache and the label.
                currentShutterVolume = AppShutterVolume.getFromValue(options.getShutterVolume());
                SettingRow settingShutte = (SettingRow)findViewById(R.id.row_shutter_vol);
                settingShutte.setStatus(currentShutterVolume.toString((getApplicationContext())));
                settingShutte.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SetShutterVolumeDialog.newInstance(currentShutterVolume.getShutterVolume(), cameraFirmVersion)
                                .showAllowingStateLoss(getFragmentManager());
                    }
                });
            }

            @Override
            public void onError(ThetaCommandResult result) {
                Timber.w("GetOptionsAsyncTask:onError:%s", result);
                if(result==ThetaCommandResult.FAIL_CAMERA_DISCONNECTED){ failedToConnectToast.show(); }
                else{ failMessageToast.show(); }
                finish();
            }
        };

        GetOptionsAsyncTask getOptionsAsyncTask = new GetOptionsAsyncTask(getApplicationContext(),getFragmentManager(),optionNames,callBackTask);
        getOptionsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    /**
     * Overridden so that every way of closing, including error handlers and the animation notice,
     * returns the edited currentOptions and the mySettingChanged flag with the current resultCode.
     */
    @Override
    public void finish() {
        Intent result = new Intent();
        result.putExtra("KEY_CURRENT_OPTIONS",currentOptions);
        result.putExtra("KEY_MY_SETTING_CHANGED",mySettingChanged);
        setResult(resultCode,result);
        super.finish();
    }


    /**
     * Only a my-setting result from REQUEST_CODE_OPEN_MY_SETTING is handled. currentFunction is
     * reset first because updateIsoAutoHighLimit and changeCaptureMethod read it to decide whether
     * to write preferences. A loaded my-setting therefore refreshes every row without being saved
     * as the normal options.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_OPEN_MY_SETTING && resultCode == ShootIntentDefine.RESULT_MY_SETTING) {
            this.resultCode = resultCode;
            currentOptions = data.getParcelableExtra("KEY_MY_SETTING");
            currentFunction = AppFunction.getFromValue(currentOptions.getFunction());
            updateIsoAutoHighLimit(AppIsoAutoHighLimit.getFromValue(currentOptions.getIsoAutoHighLimit()));
            AppJPEGFileFormat appJPEGFileFormat = AppJPEGFileFormat.
                    getByFileFormat(currentOptions.getFileFormat(), cameraFirmVersion.getModelName());
            updateFileFormat(appJPEGFileFormat);
            initializeColorTemperatureSwitch(currentOptions);
            changeCaptureMethod(AppShootingMethod.getFromValue(currentOptions.getShootingMethod()),false);

        }
    }

    /**
     * When the app is in the foreground the screen opens at once. Otherwise the launch is stored
     * in onActivityStartListener and runs only when something later calls onStartActivity. A newer
     * call replaces any stored launch.
     */
    public static void startView(final Activity activity, final Options currentOptions) {

        if (isApplicationForeground(activity)) {
            startOtherCaptureSetting(activity, currentOptions);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startOtherCaptureSetting(activity, currentOptions);
                }
            };
        }
    }

    private static void startOtherCaptureSetting(Activity activity, Options currentOptions) {
        Intent intent = new Intent(activity, ShootSettingActivity.class);
        // CLEAR_TOP together with SINGLE_TOP makes Android reuse an instance of this screen
        // already in the task and drop the activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("KEY_CURRENT_OPTIONS", currentOptions);
        activity.startActivityForResult(intent, REQUEST_CODE_OPEN_SHOOT_SETTING);
    }

    /**
     * Only the cached value and the label change here. currentOptions and the stored preferences
     * are not touched.
     */
    public void updateShutterVolume(int shutterVolume) {
        currentShutterVolume = AppShutterVolume.getFromValue(shutterVolume);
        SettingRow settingShutte = (SettingRow)findViewById(R.id.row_shutter_vol);
        settingShutte.setStatus(currentShutterVolume.toString(getApplicationContext()));
    }

    /**
     * Nothing is sent to the camera here. The row is shown with the new label, the ISO speed is
     * stored in currentOptions, and it is saved to preferences unless the function is MY_SETTING.
     * Firmware without the limit ignores the call.
     */
    public void updateIsoAutoHighLimit(AppIsoAutoHighLimit isoAutoHighLimit) {
        if (cameraFirmVersion.canUseIsoAutoLimit()) {
            SettingRow row = (SettingRow) findViewById(R.id.setting_row_iso_limit);
            row.setVisibility(View.VISIBLE);
            row.setStatus(isoAutoHighLimit.toString(getApplicationContext()));
            currentOptions.setIsoAutoHighLimit(isoAutoHighLimit.getIsoSpeed());
            if(currentFunction!=AppFunction.MY_SETTING) {
                PrefSettingOptionsUtil.updateOptions(getApplicationContext(), currentOptions, cameraFirmVersion);
            }
        }
    }

    /**
     * Under the same guard as in onStart, this stores the value in currentOptions and shows it on
     * the row. Outside my-setting it also saves the options to preferences.
     */
    public void updateVisibilityReduction(AppVisibilityReduction visibilityReduction){
        if(cameraFirmVersion.canSetVisibilityReduction() && !ThetaController.isConnectedOnlyBle()){

            SettingRow row = (SettingRow)findViewById(R.id.camera_visibility_reduction);
            row.setVisibility(View.VISIBLE);
            row.setStatus(visibilityReduction.getValue());
            currentOptions.setVisibilityReduction(visibilityReduction.getValue());
            if(currentFunction!=AppFunction.MY_SETTING) {
                PrefSettingOptionsUtil.updateOptions(getApplicationContext(),currentOptions,cameraFirmVersion);
            }
        }
    }

    /**
     * The new delay is sent to the camera, and the completion callback records whether a
     * my-setting changed. A busy device only shows a toast. Other errors close the screen.
     */
    public void updateExposureDelay(final AppExposureDelay exposureDelay) {
        final int exposureDelayTime = exposureDelay.getExposureDelay();
        SettingOptionsUtil.setAndSyncOptions(getApplicationContext(),currentOptions,new Options().setExposureDelay(exposureDelayTime),cameraFirmVersion
                                            ,new SetOptionsAsyncTask.CallBackTask() {
                                                @Override
                                                public void onComplete(Options options, boolean mySettingChanged) {
                                                    ShootSettingActivity.this.mySettingChanged = mySettingChanged;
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
                                            });

        // currentOptions is updated before the room check below, because changeTimeShift(false)
        // reads this delay to pick the method. With a delay of 0 it switches to NORMAL rather than
        // SELF_TIMER.
        currentOptions.setExposureDelay(exposureDelayTime);

        if (cameraFirmVersion.isSC2B()) {
            if (cameraFirmVersion.isRoom(currentOptions)) {
                // In a room preset, turning the self timer off also turns time shift off, except
                // in animation photo mode.
                if (exposureDelayTime == 0 && !AppShootingMethod.ANIMATION_PHOTO.getValue().equals(currentOptions.getShootingMethod())) {
                    changeTimeShift(false);
                }
            }

            final GetOptionsAsyncTask.CallBackTask geCallBackTask = new GetOptionsAsyncTask.CallBackTask() {
                @Override
                public void onComplete(Options options) {
                    // The camera is asked for its current time shift. Only an active one (interval
                    // above 0) is rebuilt from the new delay. With a delay of 10 and an active
                    // time shift, TimeShift(10) is sent and stored.
                    if(options.getTimeShift().getInterval() > 0){
                        Options optionTimeShift = new Options().setTimeShift(new TimeShift(exposureDelayTime));
                        SettingOptionsUtil.setAndSyncOptions(getApplicationContext(),currentOptions,optionTimeShift,cameraFirmVersion,defaultSetOptionsCallBack);
                        currentOptions.setTimeShift(new TimeShift(exposureDelayTime));
                    }
                }

                @Override
                public void onError(ThetaCommandResult result) {
                    Timber.w("GetOptionsAsyncTask:onError:%s", result);
                    failMessageToast.show();
                }
            };

            GetOptionsAsyncTask getOptionsAsyncTask = new GetOptionsAsyncTask(getApplicationContext(),new OptionNames().timeShift(), geCallBackTask);
            getOptionsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }


    /**
     * The cached format changes at once. The two labels are updated through runOnUiThread, which
     * runs immediately on the main thread and posts the update from any other thread.
     */
    public void updateFileFormat(final AppJPEGFileFormat jpegFileFormat) {
        currentFileFormat = jpegFileFormat;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SettingRow currentSetting;
                currentSetting = (SettingRow) findViewById(R.id.setting_row_image_size);
                currentSetting.setStatus(jpegFileFormat.getImageSizeName(getApplicationContext()));
                currentSetting = (SettingRow) findViewById(R.id.setting_row_file_format);
                currentSetting.setStatus(jpegFileFormat.getFileFormatName(getApplicationContext()));
            }
        });
    }

    /**
     * getRemainingPictures calls this from its background thread, which is why the label is posted
     * to the UI thread. A null count shows as "null" followed by the unit, because String.valueOf
     * converts it that way.
     */
    public void updateRemainingPictures(final Integer remainingPictures) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SettingRow remainingPicturesRow = (SettingRow) findViewById(R.id.setting_row_camera_storage_remaining_capacity);
                remainingPicturesRow.setStatus(String.valueOf(remainingPictures) + getString(R.string.timelapse_number_unit));
            }
        });
    }

    /**
     * NORMAL, the three interval methods and animation photo are always accepted. The others
     * depend on the firmware, and BRACKET also needs a non-preset capture mode. Any other method
     * returns false, which makes onCreate fall back to NORMAL.
     */
    private boolean checkSupportsCurrentCaptureMode(AppShootingMethod currentShootingMethod, AppCaptureMode currentCaptureMode) {
        switch (currentShootingMethod) {
            case NORMAL:
            case INTERVAL:
            case FIXED_INTERVAL:
            case MOVE_INTERVAL:
                return true;
            case COMPOSITE:
                return cameraFirmVersion.canDoComposite();
            case SELF_TIMER:
                return cameraFirmVersion.canDoStillSelfTimer();
            case TIME_SHIFT:
                return cameraFirmVersion.canDoStillTimeShift();
            case BRACKET:
                return cameraFirmVersion.canDoBracket() && !currentCaptureMode.isPreset();
            case ANIMATION_PHOTO:
                return true;
            default:
                return false;
        }
    }

    /**
     * This works in two phases. A user change made while the camera's function is my-setting first
     * switches the function to NORMAL on the camera. Only after that succeeds does it set
     * currentFunction and call itself with false, so the new method is then saved. If the switch
     * fails, nothing local changes.
     */
    public void changeCaptureMethod(final AppShootingMethod shootingMethod,
                                    final boolean isUserChange) {

        if(isUserChange &&  AppFunction.MY_SETTING.getValue().equals(currentOptions.getFunction())){
            SettingOptionsUtil.setAndSyncOptions(getApplicationContext(),currentOptions,new Options().setFunction(AppFunction.NORMAL.getValue())
                                    ,cameraFirmVersion,new SetOptionsAsyncTask.CallBackTask() {
                                @Override
                                public void onComplete(Options options, boolean mySettingChanged) {
                                    currentFunction = AppFunction.getFromValue(options.getFunction());
                                    changeCaptureMethod(shootingMethod,false);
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
                            });
        } else {

            // The method is written into currentOptions and the field before any fragment is
            // created, because each fragment's getInstance receives currentOptions.
            currentOptions.setShootingMethod(shootingMethod.getValue());

            currentShootingMethod = shootingMethod;

            // Outside my-setting, both the full options and the still capture mode int are saved.
            // onCreate reads that int on the next launch.
            if (currentFunction != AppFunction.MY_SETTING){
                PrefSettingOptionsUtil.updateOptions(getApplicationContext(), currentOptions, cameraFirmVersion);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE", shootingMethod.getStillCaptureMode());
                editor.commit();
            }

            SettingRow captureMethodSettingRow = (SettingRow) findViewById(R.id.setting_row_capture_method);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // NORMAL, SELF_TIMER and TIME_SHIFT share NormalSettingFragment and the normal label.
            // The blocks below are separate ifs, and a method that matches none of them commits an
            // empty transaction, leaving the previous fragment and label in place.
            if (shootingMethod == AppShootingMethod.NORMAL ||
                    shootingMethod == AppShootingMethod.SELF_TIMER ||
                    shootingMethod == AppShootingMethod.TIME_SHIFT) {

                fragmentTransaction.replace(R.id.capture_setting_container,
                                        NormalSettingFragment.getInstance(currentOptions));
                captureMethodSettingRow.setStatus(getString(R.string.capture_method_normal));
            }


            // FIXED_INTERVAL and MOVE_INTERVAL get the interval fragment only when the firmware
            // supports the interval zenith option. Plain INTERVAL always does.
            if (shootingMethod == AppShootingMethod.INTERVAL ||
                ( cameraFirmVersion.canUseIntervalZenith() && (shootingMethod == AppShootingMethod.FIXED_INTERVAL || shootingMethod == AppShootingMethod.MOVE_INTERVAL))) {
                fragmentTransaction.replace(R.id.capture_setting_container,
                                       IntervalCaptureSettingFragment.getInstance(currentOptions));
                captureMethodSettingRow.setStatus(getString(R.string.timelapse_switch_name));
            }

            if (shootingMethod == AppShootingMethod.COMPOSITE) {
                fragmentTransaction.replace(R.id.capture_setting_container,
                                        CompositeCaptureSettingFragment.getInstance(currentOptions));
                captureMethodSettingRow.setStatus(getString(R.string.capture_method_composite));
            }

            if (shootingMethod == AppShootingMethod.BRACKET) {
                fragmentTransaction.replace(R.id.capture_setting_container,
                                        BracketCaptureSettingFragment.getInstance(currentOptions));
                captureMethodSettingRow.setStatus(getString(R.string.capture_method_bracket));
            }

            // Animation photo is applied only when more than BLE is connected. It forces the
            // exposure delay OFF on the camera through updateExposureDelay. The notice is shown
            // only for a user change, only while the preference still allows it, and only if no
            // earlier notice is showing.
            if (shootingMethod == AppShootingMethod.ANIMATION_PHOTO && !ThetaController.isConnectedOnlyBle()) {
                captureMethodSettingRow.setStatus(getString(R.string.capture_method_animation_photo));
                updateExposureDelay(AppExposureDelay.OFF);
                fragmentTransaction.replace(R.id.capture_setting_container,
                        AnimationCaptureSettingFragment.getInstance(currentOptions));
                if(isUserChange) {
                    boolean isDisplayAnimationDialog = sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_ANIMATION_SHUTTER", true);
                    if (isDisplayAnimationDialog && (animationShutterDialog == null || !animationShutterDialog.dialog.isShowing())) {
                        animationShutterDialog = AnimationShutterDialog.newInstance();
                        animationShutterDialog.showAllowingStateLoss(getFragmentManager());
                    }
                }
            }

            // On time-shift capable firmware, the choice is remembered per capture mode. In image
            // mode the method goes under the from-room key that onCreate reads. In preset mode
            // only whether it is TIME_SHIFT is stored.
            if (cameraFirmVersion.canDoStillTimeShift()) {
                SharedPreferences.Editor editor = getSharedPreferences("RICOH_THETA", MODE_PRIVATE).edit();
                if (currentOptions.getCaptureMode().equals(AppCaptureMode.IMAGE.getValue(cameraFirmVersion))) {
                    editor.putString("SHARED_PREFERENCE_KEY_SHOOTING_METHOD_FROM_ROOM", shootingMethod.getValue());
                } else if (currentOptions.getCaptureMode().equals(AppCaptureMode.PRESET.getValue(cameraFirmVersion))) {
                    editor.putBoolean("SHARED_PREFERENCE_KEY_STILL_TIME_SHIFT", shootingMethod == AppShootingMethod.TIME_SHIFT);
                }
                editor.commit();
            }
            // The ISO row and the color temperature switch are refreshed after the commit. Both
            // read currentShootingMethod, which is already set above.
            fragmentTransaction.commit();
            updateIsoAutoLimitRow();
            initializeColorTemperatureSwitch(currentOptions);
        }
    }

    /**
     * Only toggles visibility for BRACKET. On firmware without the limit the row keeps the GONE
     * state set in onCreate.
     */
    public void updateIsoAutoLimitRow() {
        SettingRow row = (SettingRow) findViewById(R.id.setting_row_iso_limit);
        if (cameraFirmVersion.canUseIsoAutoLimit()) {
            if (currentShootingMethod == AppShootingMethod.BRACKET) {
                row.setVisibility(View.GONE);
            } else {
                row.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void changeExposureDelay(AppExposureDelay delayType) {
        updateExposureDelay(delayType);
    }

    /**
     * Clears the bracket, interval and composite parameters, so no other method's values carry
     * over into normal shooting. Like the other change*Parameter methods, this edits only
     * currentOptions and sends nothing to the camera.
     */
    @Override
    public void changeNormal() {
        currentOptions.setAutoBracket(null);
        currentOptions.setCaptureNumber(null);
        currentOptions.setCaptureInterval(null);
        currentOptions.setCompositeShootingTime(null);
        currentOptions.setCompositeShootingOutputInterval(null);
    }

    /**
     * The time-shift flag is put into the editor first and committed at the end, whatever branch
     * runs. Turning time shift on makes TIME_SHIFT the method and marks the options as a preset
     * capture mode with the SELF_TIMER function, using the current delay as the shift value.
     */
    @Override
    public void changeTimeShift(Boolean isTimeShift) {
        SharedPreferences.Editor editor = getSharedPreferences("RICOH_THETA", MODE_PRIVATE).edit();
        editor.putBoolean("SHARED_PREFERENCE_KEY_STILL_TIME_SHIFT", isTimeShift);
        int exposureDelayTime = currentOptions.getExposureDelay();
        if (isTimeShift) {
            currentOptions.setShootingMethod(AppShootingMethod.TIME_SHIFT.getValue());
            currentShootingMethod = AppShootingMethod.TIME_SHIFT;
            // With a delay above 0 (say 5), TimeShift(5) is sent right away. With 0, the camera is
            // asked for its latest enabled delay, and that value becomes both the time shift and
            // the new exposure delay.
            if (exposureDelayTime > 0) {
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(),currentOptions,new Options().setTimeShift(new TimeShift(exposureDelayTime)),cameraFirmVersion,defaultSetOptionsCallBack);
                currentOptions.setTimeShift(new TimeShift(exposureDelayTime))
                        .setCaptureMode(AppCaptureMode.PRESET.getValue(cameraFirmVersion))
                        .setFunction(AppFunction.SELF_TIMER.getValue());
            } else {
                OptionNames optionNames = new OptionNames();
                optionNames.latestEnabledExposureDelayTime();
                GetOptionsAsyncTask.CallBackTask callBackTask = new GetOptionsAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(Options options) {
                        int latestEnabledExposureDelayTime = options.getLatestEnabledExposureDelayTime();
                        AppExposureDelay appExposureDelay = AppExposureDelay.getFromValue(latestEnabledExposureDelayTime);
                        SettingOptionsUtil.setAndSyncOptions(getApplicationContext(),currentOptions,new Options().setTimeShift(new TimeShift(latestEnabledExposureDelayTime)), cameraFirmVersion,defaultSetOptionsCallBack);
                        updateExposureDelay(appExposureDelay);
                        // The self-timer row exists only while the normal fragment's layout is
                        // showing, so findViewById can return null here.
                        SettingRow settingRow = (SettingRow) findViewById(R.id.setting_row_self_timer);
                        if (settingRow != null)
                            settingRow.setStatus(appExposureDelay.getLabel(getApplicationContext()));
                        currentOptions.setTimeShift(new TimeShift(latestEnabledExposureDelayTime))
                                .setCaptureMode(AppCaptureMode.PRESET.getValue(cameraFirmVersion))
                                .setFunction(AppFunction.SELF_TIMER.getValue());
                    }

                    // A failed query for the latest delay is ignored. The method has already been
                    // set to TIME_SHIFT above, but no time shift value is sent.
                    @Override
                    public void onError(ThetaCommandResult result) {
                    }
                };

                GetOptionsAsyncTask getOptionsAsyncTask = new GetOptionsAsyncTask(getApplicationContext(), optionNames, callBackTask);
                getOptionsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            // Turning time shift off sends TimeShift(0) and moves to SELF_TIMER if a delay is
            // still set, or to NORMAL if it is not.
            SettingOptionsUtil.setAndSyncOptions(getApplicationContext(),currentOptions,new Options().setTimeShift(new TimeShift(0)),cameraFirmVersion,defaultSetOptionsCallBack);
            changeCaptureMethod((exposureDelayTime > 0) ? AppShootingMethod.SELF_TIMER : AppShootingMethod.NORMAL,false);
        }
        editor.commit();
    }


    @Override
    public void changeIntervalParameter(AppCaptureInterval captureInterval,
                    AppCaptureNumber captureNumber) {
        // The bracket and composite fields are always cleared. A null interval or count leaves the
        // existing value in currentOptions instead of clearing it.
        currentOptions.setAutoBracket(null);
        currentOptions.setCompositeShootingTime(null);
        currentOptions.setCompositeShootingOutputInterval(null);
        if(captureInterval!=null){ currentOptions.setCaptureInterval(captureInterval.getValue()); }
        if(captureNumber!=null){ currentOptions.setCaptureNumber(captureNumber.getValue()); }
    }

    @Override
    public void changeCompositeParameter(
            AppCompositeShootingTime compositeShootingTime,
            AppCompositeOutputInterval compositeOutputInterval) {

        // Mirrors changeIntervalParameter: the bracket and interval fields are cleared, and a null
        // composite argument keeps the old value.
        currentOptions.setAutoBracket(null);
        currentOptions.setCaptureNumber(null);
        currentOptions.setCaptureInterval(null);
        if(compositeShootingTime!=null){ currentOptions.setCompositeShootingTime(compositeShootingTime.getValue());}
        if(compositeOutputInterval!=null){currentOptions.setCompositeShootingOutputInterval(compositeOutputInterval.getValue());}
    }

    @Override
    public void changeAutoBracketParameter(AppAutoBracket appAutoBracket) {
        // Stores the chosen bracket and clears every interval and composite field, so only the
        // bracket parameters remain.
        currentOptions.setAutoBracket(appAutoBracket.getAutoBracket());
        currentOptions.setCaptureNumber(null);
        currentOptions.setCaptureInterval(null);
        currentOptions.setCompositeShootingTime(null);
        currentOptions.setCompositeShootingOutputInterval(null);
    }

    /**
     * Only the file format is sent. On success the labels update, and a showing interval fragment
     * is told about the new format and capture mode. For RAW output, an NR or HDR filter is turned
     * off. The camera's response is merged into currentOptions and saved unless in my-setting.
     * Finally the remaining-picture count is fetched again, because the format changes how many
     * pictures fit.
     */
    protected void changeFileFormat(final AppJPEGFileFormat jpegFileFormat) {

        new SetOptionsAsyncTask(getApplicationContext(),getFragmentManager(), new Options().setFileFormat(jpegFileFormat.getFileFormat()), new SetOptionsAsyncTask.CallBackTask() {
            @Override
            public void onComplete(Options options, boolean mySettingChanged) {
                updateFileFormat(jpegFileFormat);
                FragmentManager fm = ShootSettingActivity.this.getFragmentManager();
                Fragment f = fm.findFragmentById(R.id.capture_setting_container);
                if (f instanceof IntervalCaptureSettingFragment) {
                    (IntervalCaptureSettingFragment.class.cast(f)).changeFileFormat(jpegFileFormat, AppCaptureMode.getFromValue(currentOptions.getCaptureMode()));
                }

                // NR and HDR filters are switched off for RAW output
                if (jpegFileFormat == AppJPEGFileFormat.RAW_6720_3360) {
                    AppFilterOption filterOption = AppFilterOption.getFromValue(currentOptions.getFilter());
                    if (filterOption == AppFilterOption.FILTER_NR || filterOption == AppFilterOption.FILTER_HDR || filterOption == AppFilterOption.FILTER_HH_HDR) {
                        currentOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
                    }
                }

                currentOptions.update(options);
                if(currentFunction != AppFunction.MY_SETTING) {
                    PrefSettingOptionsUtil.updateOptions(getApplicationContext(),currentOptions,cameraFirmVersion);
                }

                getRemainingPictures getRemainingPictures = new getRemainingPictures(getApplicationContext(), new getRemainingPictures.CallBack(){
                    @Override
                    public void onComplete(Integer remainingPictures) {
                        updateRemainingPictures(remainingPictures);
                    }

                    @Override
                    public void onError(ThetaCommandResult result) {
                        switch (result) {
                            case FAIL_MODE_MISMATCH:
                                finish();
                                break;
                            default:
                                failedToConnectToast.show();
                                finish();
                                break;
                        }
                    }
                });
                getRemainingPictures.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onError(ThetaCommandResult result) {
                // untouchable is reset before the error is handled. A mode mismatch closes the
                // screen silently. A busy device keeps it open with a toast. Any other error
                // closes it with the connection toast.
                untouchable = false;
                switch (result) {
                    case FAIL_MODE_MISMATCH:
                        finish();
                        break;
                    case FAIL_DEVICE_BUSY:
                        deviceBusyToast.show();
                        break;
                    default:
                        failedToConnectToast.show();
                        finish();
                        break;
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    /**
     * Chooses which label FileFormatDialog lists for each entry: the format name or the image size
     * name. Both lists come from the same enabled formats.
     */
    public enum FormatDialogType{
        FILE_FORMAT,
        IMAGE_SIZE,
    }

    /**
     * To choose an image format dialog
     */
    public static class FileFormatDialog extends ThetaDialogFragment {

        private AppJPEGFileFormat currentFileFormat;
        private CameraFirmVersion firmVersion;
        private ShootSettingActivity activity;
        private FormatDialogType type;

        FileFormatDialog(AppJPEGFileFormat currentFileFormat, CameraFirmVersion firmVersion, FormatDialogType type) {
            this.currentFileFormat = currentFileFormat;
            this.firmVersion = firmVersion;
            this.type = type;
        }

        public static FileFormatDialog newInstance(AppJPEGFileFormat currentFileFormat, CameraFirmVersion firmVersion, FormatDialogType type) {
            return new FileFormatDialog(currentFileFormat, firmVersion, type);
        }


        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // The cast means this dialog can only be attached to ShootSettingActivity. Any other
            // host throws ClassCastException.
            this.activity = (ShootSettingActivity) activity;

        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final List<AppJPEGFileFormat> enableList = AppJPEGFileFormat.getEnabledList(firmVersion.getModelName());
            int indexToCheck = enableList.indexOf(currentFileFormat);
            List<String> fileFormatEnableNameList = new ArrayList<>();
            for (AppJPEGFileFormat jpegFileFormat : enableList) {

                if (type.equals(FormatDialogType.FILE_FORMAT)) {
                    fileFormatEnableNameList.add(jpegFileFormat.getFileFormatName(activity.getApplicationContext()));
                }else {
                    fileFormatEnableNameList.add(jpegFileFormat.getImageSizeName(activity.getApplicationContext()));
                }
            }
            final CharSequence[] enabledNameCsList =
                    fileFormatEnableNameList.toArray(new String[fileFormatEnableNameList.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.file_format);
            builder.setSingleChoiceItems(enabledNameCsList, indexToCheck,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialogInterface,
                                int position) {
                            // The label list is built from enableList in the same order, so the
                            // tapped position maps directly back to a format. Picking the
                            // already-selected entry still sends it to the camera.
                            AppJPEGFileFormat newValue = enableList.get(position);
                            activity.changeFileFormat(newValue);
                            dismissAllowingStateLoss();
                        }
                    }
            );
            return builder.create();
        }

    }

    /**
     * To show still capture mode dialog
     */
    public static class StillCaptureModeDialog extends ThetaDialogFragment {

        private AppShootingMethod shootingMethod;

        private CameraFirmVersion firmVersion;

        private AppCaptureMode appCaptureMode;

        private ShootSettingActivity activity;

        StillCaptureModeDialog(AppShootingMethod shootingMethod,
                               CameraFirmVersion firmVersion,
                               AppCaptureMode appCaptureMode) {
            this.shootingMethod = shootingMethod;
            this.firmVersion = firmVersion;
            this.appCaptureMode = appCaptureMode;

        }

        public static StillCaptureModeDialog newInstance(AppShootingMethod shootingMethod,
                                                         CameraFirmVersion firmVersion,
                                                         AppCaptureMode appCaptureMode) {
            return new StillCaptureModeDialog(shootingMethod, firmVersion, appCaptureMode);
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            this.activity = (ShootSettingActivity) activity;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final List<AppShootingMethod> enableList =
                    AppShootingMethod.getEnableList(firmVersion, appCaptureMode);

            // The labels come from a separate call with the same firmware and capture mode, so
            // their order is expected to match enableList.
            final CharSequence[] enabledNameList =
                    AppShootingMethod.getEnableNameList(activity.getApplicationContext(), firmVersion, appCaptureMode);

            int indexToCheck = enableList.indexOf(shootingMethod);

            if (firmVersion.isSC2B() && appCaptureMode.isPreset()) {
                if (shootingMethod.equals(AppShootingMethod.TIME_SHIFT) || shootingMethod.equals(AppShootingMethod.SELF_TIMER)) {
                    indexToCheck = enableList.indexOf(AppShootingMethod.NORMAL);
                }
            }

            if ((firmVersion.canUseIntervalZenith() && shootingMethod.equals(AppShootingMethod.FIXED_INTERVAL))
                    || shootingMethod.equals(AppShootingMethod.MOVE_INTERVAL)) {
                indexToCheck = enableList.indexOf(AppShootingMethod.INTERVAL);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.capture_method_dialog_title);
            builder.setSingleChoiceItems(enabledNameList, indexToCheck,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialogInterface,
                                int position) {
                            AppShootingMethod newValue = enableList.get(position);
                            // The comparison is against the original method, not the highlighted
                            // row. With SELF_TIMER current and NORMAL highlighted, tapping NORMAL
                            // still calls changeCaptureMethod(NORMAL, true).
                            if (StillCaptureModeDialog.this.shootingMethod
                                    != newValue) {
                                activity.changeCaptureMethod(newValue,true);
                            }
                            dismissAllowingStateLoss();
                        }
                    }
            );
            return builder.create();
        }

    }

    /**
     * A notice shown when animation photo is chosen. It cannot be cancelled, and OK always closes
     * the host screen too, which sends the results back through finish. dialog is public so the
     * activity can check whether it is still showing.
     */
    public static class AnimationShutterDialog extends ThetaDialogFragment {
        public Dialog dialog;

        public static AnimationShutterDialog newInstance() {
            return new AnimationShutterDialog();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialogView = inflater.inflate(R.layout.dialog_animation_shutter, null);

            final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),R.style.ThetaDialog));
            builder.setView(dialogView);

            builder.setPositiveButton(R.string.btn_label_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.animation_shutter_checkbox);
                    // Ticking the checkbox stores false under the animation-shutter key.
                    // changeCaptureMethod then stops showing this notice.
                    if (checkBox.isChecked()) {
                        getActivity().getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE)
                                .edit().putBoolean("SHARED_PREFERENCE_KEY_ANIMATION_SHUTTER", false).apply();
                    }
                    getActivity().finish();
                }
            });

            setCancelable(false);
            dialog = builder.create();
            return dialog;
        }

    }

    /**
     * An inner task because onPostExecute uses the activity's cameraFirmVersion and toast and may
     * close the screen. The state read in the background is kept in fields until onPostExecute
     * displays it.
     */
    protected class LoadBatteryStateOrLevelTask extends AsyncTask<Void, Void, Boolean> {

        private TwoStatusSettingRow batteryRow;
        private String batteryState;
        private float batteryLevel;

        public LoadBatteryStateOrLevelTask(TwoStatusSettingRow batteryRow) {
            this.batteryRow = batteryRow;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean isSuccess;
            try {
                ThetaController thetaController = ThetaController.getInstance(getApplicationContext());
                State state = thetaController.getState().getState();

                batteryState = state.getBatteryState();
                batteryLevel = state.getBatteryLevel();
                isSuccess = true;
            } catch (ThetaException e) {
                isSuccess = false;
                Timber.e(e, "failed to getFromValue battery level");
            } catch (ThetaIOException e) {
                isSuccess = false;
                Timber.e(e, "failed to connect to camera");
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            if (isSuccess) {
                // Firmware that supports a battery percentage gets a level plus an icon. Other
                // firmware gets only an icon picked from the state and level.
                if (!cameraFirmVersion.canUseBatteryPercent()) {
                    AppBatteryStatus batteryStatus = AppBatteryStatus.get(batteryState, batteryLevel);
                    batteryRow.setStatus(batteryStatus.getImageGrayResourceId());
                } else {
                    // This local reuses the name batteryLevel, so the fields are reached through
                    // this.
                    AppBatteryStatusOsc2 batteryLevel = AppBatteryStatusOsc2.get(this.batteryState, this.batteryLevel);
                    batteryRow.setStatus(batteryLevel.getBatteryLevel(), batteryLevel.getGrayIconResourceId());
                }
            } else {
                // A controller or I/O error while reading the state closes the screen with the
                // connection toast.
                failedToConnectToast.show();
                finish();
            }
        }

        private void setBatteryStateOrLevel(SettingRow batteryRow, String batteryState, float batteryLevel) {
            if(batteryRow!=null){
                if (batteryState.equals("charging")) {
                    batteryRow.setStatus(R.drawable.battery_charging);
                } else if (batteryLevel <= 0.33f) {
                    batteryRow.setStatus(R.drawable.battery1);
                } else if (batteryLevel <= 0.67f) {
                    batteryRow.setStatus(R.drawable.battery2);
                } else {
                    batteryRow.setStatus(R.drawable.battery3);
                }
            }
        }
    }

    /**
     * Assigned in onCreate and null until then. changeTimeShift and updateExposureDelay pass it to
     * their time-shift syncs.
     */
    protected SetOptionsAsyncTask.CallBackTask defaultSetOptionsCallBack = null;

    /**
     * Fetches only the remaining-picture count. onComplete is called from doInBackground on a
     * worker thread, while onError is called from onPostExecute on the main thread. A success
     * result makes onPostExecute do nothing.
     */
    private static class getRemainingPictures extends AsyncTask<Void, Void, ThetaCommandResult> {

        private Context context;
        ThetaController thetaController = null;

        public interface CallBack {
            public void onComplete(Integer remainingPictures);
            public void onError(ThetaCommandResult result);
        }

        private CallBack callBack;


        public getRemainingPictures(Context context,CallBack callBack) {
            this.context = context;
            this.callBack = callBack;
        }

        @Override
        protected ThetaCommandResult doInBackground(Void... voids) {
            ThetaCommandResult ret = ThetaCommandResult.SUCCESS;

            try {
                thetaController = ThetaController.getInstance(context);
                OptionNames optionNames = new OptionNames();
                optionNames.remainingPictures();
                Options options = thetaController.getOptions(optionNames);
                callBack.onComplete(options.getRemainingPictures());
            } catch (ThetaException e) {
                // Controller statuses map to results: missing parameter and invalid session keep
                // their own results, and any other status becomes FAIL_INVALID_PARAMETER. An I/O
                // error counts as a disconnected camera.
                if (e.getStatus() == ThetaException.STATUS_MISSING_PARAMETER) ret = ThetaCommandResult.FAIL_MISSING_PARAMETER;
                else if (e.getStatus() == ThetaException.STATUS_INVALID_SESSION_ID) ret = ThetaCommandResult.FAIL_INVALID_SESSION_ID;
                else ret = ThetaCommandResult.FAIL_INVALID_PARAMETER;
            } catch (ThetaIOException e) {
                ret = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(ThetaCommandResult result) {
            if(!ThetaCommandResult.SUCCESS.equals(result)){
                callBack.onError(result);
            }
        }

    }

    /**
     * Stores the chosen value and refreshes the row through updateVisibilityReduction, which also
     * saves the options outside my-setting. A tracking event then records whether the option was
     * turned on or off. An error shows a long toast and closes the screen.
     */
    public VisibilityReductionDialog.Callback visibilityReductionDialogCallback = new VisibilityReductionDialog.Callback() {
        @Override
        public void onComplete(AppVisibilityReduction appVisibilityReduction) {
            currentOptions.setVisibilityReduction(appVisibilityReduction.getValue());
            currentVisibilityReduction = appVisibilityReduction;
            updateVisibilityReduction(appVisibilityReduction);
            if(appVisibilityReduction.isOn()){
                FirebaseTracking.track(getApplicationContext(),"visibility_reduction_enabled", null);
            }else{
                FirebaseTracking.track(getApplicationContext(),"visibility_reduction_disabled", null);

            }

        }

        @Override
        public void onError() {
            Toast.makeText(getApplicationContext(), R.string.text_failed_to_connect, Toast.LENGTH_LONG).show();
            finish();
        }
    };

    /**
     * For a preset capture mode, the row shows the shooting default and is disabled. Otherwise it
     * shows the given limit and opens the dialog on click. The capture mode is taken when this
     * runs, while the limit is read from currentOptions again at click time.
     */
    private void setIsoAutoLimitRow(AppIsoAutoHighLimit currentIsoAutoHighLimit, final CameraFirmVersion firm){
        final AppCaptureMode currentCaptureMode = AppCaptureMode.getFromValue(currentOptions.getCaptureMode());
        if(currentCaptureMode.isPreset()){
            isoAutoLimitRow.setStatus(AppIsoAutoHighLimit.SHOOTING_DEFAULT.toString(getApplicationContext()));
            isoAutoLimitRow.setEnabled(false);
        } else {
            isoAutoLimitRow.setStatus(currentIsoAutoHighLimit.toString(getApplicationContext()));
            isoAutoLimitRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppIsoAutoHighLimit currentIsoAutoHighLimit = AppIsoAutoHighLimit.getFromValue(AppIsoAutoHighLimit.getFromValue(currentOptions.getIsoAutoHighLimit()).getIsoSpeed());
                    new IsoAutoHighLimitDialog(currentIsoAutoHighLimit,firm.getModelName(),currentCaptureMode.getValue(firm))
                            .showAllowingStateLoss(getFragmentManager());
                }
            });
        }
    }

}

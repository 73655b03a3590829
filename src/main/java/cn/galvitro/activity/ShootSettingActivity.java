/*
 * Implements the camera shooting-settings screen. It takes the current Options from the launching
 * intent, shows rows for capture method, file format, image size, ISO auto limit, color
 * temperature, visibility reduction, shutter volume, battery and remaining storage, and hides or
 * disables rows the connected firmware cannot support. onCreate builds the screen from the intent,
 * onStart reads live battery and option values from the camera, and onResume watches for
 * disconnects. Each change is sent to the camera or to the current capture fragment, copied into
 * currentOptions, and saved to shared preferences unless the My Setting function is active. finish
 * returns the edited options to the caller.
 */
package cn.galvitro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import cn.galvitro.R;
import cn.galvitro.camera.settingvalue.AppAutoBracket;
import cn.galvitro.camera.settingvalue.AppBatteryStatus;
import cn.galvitro.camera.settingvalue.AppBatteryStatusOsc2;
import cn.galvitro.camera.settingvalue.AppCaptureInterval;
import cn.galvitro.camera.settingvalue.AppCaptureNumber;
import cn.galvitro.camera.settingvalue.AppCompositeOutputInterval;
import cn.galvitro.camera.settingvalue.AppCompositeShootingTime;
import cn.galvitro.camera.settingvalue.AppExposureDelay;
import cn.galvitro.camera.settingvalue.AppFilterOption;
import cn.galvitro.camera.settingvalue.AppFunction;
import cn.galvitro.camera.settingvalue.AppIsoAutoHighLimit;
import cn.galvitro.camera.settingvalue.AppJPEGFileFormat;
import cn.galvitro.camera.settingvalue.AppShootingMethod;
import cn.galvitro.camera.settingvalue.AppShutterVolume;
import cn.galvitro.camera.settingvalue.AppVisibilityReduction;
import cn.galvitro.camera.settingvalue.AppWhiteBalance;
import cn.galvitro.connectiontask.GetOptionsAsyncTask;
import cn.galvitro.connectiontask.SetOptionsAsyncTask;
import cn.galvitro.connectiontask.ThetaCommandResult;
import cn.galvitro.entity.CameraFirmVersion;
import cn.galvitro.entity.ThetaConnectStatus;
import cn.galvitro.eventlistener.OnActivityStartListener;
import cn.galvitro.receiver.ThetaEventReceiver;
import cn.galvitro.util.FirebaseTracking;
import cn.galvitro.util.PrefSettingOptionsUtil;
import cn.galvitro.util.SettingOptionsUtil;
import cn.galvitro.view.SettingRow;
import cn.galvitro.view.TwoStatusSettingRow;
import cn.galvitro.view.captureSetting.BracketCaptureSettingFragment;
import cn.galvitro.view.captureSetting.CompositeCaptureSettingFragment;
import cn.galvitro.view.captureSetting.IntervalCaptureSettingFragment;
import cn.galvitro.view.captureSetting.OnCaptureSettingChangeListener;
import cn.galvitro.view.captureSetting.PostViewSettingFragment;
import cn.galvitro.view.dialog.IsoAutoHighLimitDialog;
import cn.galvitro.view.dialog.SetShutterVolumeDialog;
import cn.galvitro.view.dialog.ThetaDialogFragment;
import cn.galvitro.view.dialog.VisibilityReductionDialog;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.InfoResponseBody;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.State;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Implements OnCaptureSettingChangeListener so the capture-mode fragment placed in
 * capture_setting_container can report its parameters back. Each report clears the parameters that
 * belong to the other capture modes.
 */
public class ShootSettingActivity extends ThetaBaseActivity implements OnCaptureSettingChangeListener {
    /**
     * Static, so every instance shares it. It is assigned in onCreate and then read by the click
     * listeners and update methods, so none of them may run before onCreate has passed the info
     * check.
     */
    private static SharedPreferences sharedPreferences;
    private CameraFirmVersion cameraFirmVersion;
    /**
     * The working copy of the options that this screen edits. Every change path writes into it,
     * and finish hands it back to the caller.
     */
    private Options currentOptions;
    private AppShootingMethod currentShootingMethod;
    private AppJPEGFileFormat currentFileFormat;
    private SettingRow isoAutoLimitRow;
    private AppFunction currentFunction;
    private AppShutterVolume currentShutterVolume;
    /**
     * Set only from the exposure-delay callback's myFunctionFlag. It is returned to the caller as
     * KEY_MY_SETTING_CHANGED.
     */
    private boolean mySettingChanged = false;
    /**
     * The result code that finish reports. It starts at 2 and becomes 1 only when the My Setting
     * screen returns result 1 in onActivityResult.
     */
    private int resultCode = 2;
    /**
     * Built at the end of onCreate. A busy device only shows a toast and keeps the screen open,
     * while any other error closes it. Its onComplete does nothing.
     */
    protected SetOptionsAsyncTask.CallBackTask defaultSetOptionsCallBack = null;
    /**
     * Stays null until GetOptionsAsyncTask returns a visibility reduction value. The click
     * listener that reads it is attached only at that point.
     */
    private AppVisibilityReduction currentVisibilityReduction;

    /**
     * Picks which label FileFormatDialog shows for each entry. Both dialog types choose from the
     * same AppJPEGFileFormat list, because one value carries both the file format and the image
     * size.
     */
    public enum FormatDialogType {
        FILE_FORMAT,
        IMAGE_SIZE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoot_setting);
        Toolbar toolbar = findViewById(R.id.toolbar_capture_setting);
        setSupportActionBar(toolbar);

        // Every capability check below needs the camera info cached by ThetaController. Without it
        // the screen cannot decide what to show, so it shows the connection toast and closes.
        InfoResponseBody info = ThetaController.info;
        if (info == null) {
            failedToConnectToast.show();
            finish();
            return;
        }
        cameraFirmVersion = new CameraFirmVersion(info);
        sharedPreferences = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
        Intent intent = getIntent();
        // Put there by startOtherCaptureSetting. onCreate reads it without a null check, so the
        // activity must be started with this extra.
        currentOptions = intent.getParcelableExtra("KEY_CURRENT_OPTIONS");
        currentFunction = AppFunction.getFromValue(currentOptions.getFunction());
        // Under My Setting the shooting method comes from the passed options. Otherwise it comes
        // from the stored still-capture-mode preference, falling back to NORMAL's mode when the
        // preference has never been written.
        if (currentFunction == AppFunction.MY_SETTING) {
            currentShootingMethod = AppShootingMethod.getFromValue(currentOptions.getShootingMethod());
        } else {
            currentShootingMethod = AppShootingMethod.getFromStillCaptureMode(
                    sharedPreferences.getInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE",
                            AppShootingMethod.NORMAL.getStillCaptureMode()));
        }
        currentFileFormat = AppJPEGFileFormat.getByFileFormat(
                currentOptions.getFileFormat(), cameraFirmVersion.getModelName());
        //If unsupported capture mode, forcibly change the setting to normal.
        if (!checkSupportsCurrentCaptureMode(currentShootingMethod)) {
            // The preference is reset only outside My Setting, because only that path read the
            // method from the preference. Either way the screen falls back to NORMAL.
            if (currentFunction != AppFunction.MY_SETTING) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE",
                        AppShootingMethod.NORMAL.getStillCaptureMode());
                editor.commit();
            }
            currentShootingMethod = AppShootingMethod.NORMAL;
        }
        // Places the matching capture fragment, sets the method label, stores the method outside
        // My Setting, and sets ISO row visibility and the color temperature switch. This is why
        // the switch setup also works with the final method.
        changeCaptureMethod(currentShootingMethod);


        SettingRow captureMethodSetting = findViewById(R.id.setting_row_capture_method);
        captureMethodSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog calls back into changeCaptureMethod only when the user picks a method
                // different from currentShootingMethod.
                StillCaptureModeDialog.newInstance(currentShootingMethod, cameraFirmVersion)
                        .showAllowingStateLoss(getFragmentManager());
            }
        });
        initializeColorTemperatureSwitch(currentOptions);

        SettingRow fileFormatSetting = findViewById(R.id.setting_row_file_format);
        // The file format row is hidden when the firmware cannot change format. The image size row
        // below stays visible but disabled, so its current value still shows.
        if (cameraFirmVersion.canChangeFileFormat()) {
            fileFormatSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileFormatDialog.newInstance(currentFileFormat, cameraFirmVersion,
                            FormatDialogType.FILE_FORMAT)
                            .showAllowingStateLoss(getFragmentManager());
                }
            });
            fileFormatSetting.setStatus(
                    currentFileFormat.getFileFormatName(getApplicationContext()));
        } else {
            fileFormatSetting.setVisibility(View.GONE);
        }

        SettingRow imageSizeSetting = findViewById(R.id.setting_row_image_size);
        imageSizeSetting.setStatus(currentFileFormat.getImageSizeName(getApplicationContext()));
        if (cameraFirmVersion.canChangeStillImageSize()) {
            imageSizeSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileFormatDialog.newInstance(currentFileFormat, cameraFirmVersion,
                            FormatDialogType.IMAGE_SIZE)
                            .showAllowingStateLoss(getFragmentManager());
                }
            });
        } else {
            imageSizeSetting.setEnabled(false);
        }

        isoAutoLimitRow = findViewById(R.id.setting_row_iso_limit);
        // The ISO limit row shows only when the firmware supports it and the method is not
        // BRACKET. changeCaptureMethod and updateIsoAutoLimitRow keep applying the bracket rule
        // later.
        if (cameraFirmVersion.canUseIsoAutoLimit()) {
            AppIsoAutoHighLimit currentISOAutoHighLimit = AppIsoAutoHighLimit.getFromValue(currentOptions.getIsoAutoHighLimit());
            setIsoAutoLimitRow(currentISOAutoHighLimit);
            if (currentShootingMethod == AppShootingMethod.BRACKET) {
                isoAutoLimitRow.setVisibility(View.GONE);
            }
        } else {
            isoAutoLimitRow.setVisibility(View.GONE);
        }

        //Initialize callback for some functions.
        defaultSetOptionsCallBack = new SetOptionsAsyncTask.CallBackTask() {
            @Override
            public void onError(ThetaCommandResult result) {
                // A busy device is treated as temporary and the screen stays open. Any other
                // failure is treated as a lost connection.
                if (result.equals(ThetaCommandResult.FAIL_DEVICE_BUSY)) {
                    ThetaBaseActivity.deviceBusyToast.show();
                } else {
                    failedToConnectToast.show();
                    finish();
                }
            }

            @Override
            public void onComplete(Options resultOptions, boolean myFunctionFlag) {
            }
        };
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The previous receiver is destroyed before a new one is fetched, so repeated resumes do
        // not leave older callbacks active.
        if (eventReceiver != null) {
            eventReceiver.destroy();
        }

        // Any of the three disconnect events shows the connection toast and closes the screen.
        // Only the Wi-Fi case also shows the firmware update notification. Connect events are
        // ignored.
        eventReceiver = ThetaEventReceiver.getInstance(getApplicationContext(),
                new ThetaEventReceiver.ThetaEventCallback() {
                    @Override
                    public void onWifiDisconnect() {
                        failedToConnectToast.show();
                        showFirmupNotification();
                        finish();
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
                    public void onWifiConnect(ThetaConnectStatus thetaConnectStatus) {

                    }

                    @Override
                    public void onBleConnect() {


                    }
                });
    }

    /**
     * Sets up the color temperature switch row, which is called from onCreate, changeCaptureMethod
     * and onActivityResult. For BRACKET the switch is forced on and disabled and no listener is
     * attached. Otherwise it is checked only when the white balance equals COLOR_TEMPERATURE, and
     * it gets a listener that sends changes to the camera. Unsupported firmware hides the row.
     */
    private void initializeColorTemperatureSwitch(Options options) {
        SettingRow colorTemperatureSwitchLayout = findViewById(R.id.setting_row_color_temperature_switch);
        if (cameraFirmVersion.canSetColorTemperatureImage()) {
            colorTemperatureSwitchLayout.setVisibility(View.VISIBLE);
            if (currentShootingMethod == AppShootingMethod.BRACKET) {
                colorTemperatureSwitchLayout.setChecked(true);
                colorTemperatureSwitchLayout.setEnabled(false);
            } else {
                colorTemperatureSwitchLayout.setEnabled(true);
                AppWhiteBalance appWhiteBalance = AppWhiteBalance.getFromValue(options.getWhiteBalance());
                if (appWhiteBalance == AppWhiteBalance.COLOR_TEMPERATURE) {
                    colorTemperatureSwitchLayout.setChecked(true);
                } else {
                    colorTemperatureSwitchLayout.setChecked(false);
                }
                colorTemperatureSwitchLayout.setOnClickListener(createColorTemperatureSwitchListener());
            }
        } else {
            colorTemperatureSwitchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends only white balance to the camera. Turning the switch on selects COLOR_TEMPERATURE.
     * Turning it off restores the white balance stored under
     * SHARED_PREFERENCE_KEY_WHITE_BALANCE_VALUE, or DEFAULT_WHITE_BALANCE when nothing is stored.
     */
    private SettingRow.OnClickListener createColorTemperatureSwitchListener() {
        return new SettingRow.OnClickListener() {
            @Override
            public void onClick(boolean isOn) {
                Options options = new Options();
                if (isOn) {
                    options.setWhiteBalance(AppWhiteBalance.COLOR_TEMPERATURE.getValue());
                } else {
                    String value = sharedPreferences.getString("SHARED_PREFERENCE_KEY_WHITE_BALANCE_VALUE", AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
                    options.setWhiteBalance(value);
                }

                SetOptionsAsyncTask setAsyncTask = new SetOptionsAsyncTask(getApplicationContext(),
                        options, new SetOptionsAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(Options options, boolean myFunctionFlag) {
                        // Copies the value from the result into currentOptions, not the value that
                        // was requested, and stores all shooting options outside My Setting.
                        currentOptions.setWhiteBalance(options.getWhiteBalance());
                        if (currentFunction != AppFunction.MY_SETTING) {
                            //If a function other then My Setting is selected, the current settings are affected by camera setting changed
                            PrefSettingOptionsUtil.updateShootingOptions(sharedPreferences, currentOptions, cameraFirmVersion);
                        }
                    }

                    @Override
                    public void onError(ThetaCommandResult res) {
                        failedToConnectToast.show();
                        finish();
                    }
                });
                // Runs on the shared thread pool rather than the serial default executor, so this
                // call runs alongside the battery and option reads started in onStart.
                setAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();

        TwoStatusSettingRow batteryRow = findViewById(R.id.setting_row_camera_battery_remaining_capacity);
        (new LoadBatteryStateOrLevelTask(batteryRow)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Remaining pictures and shutter volume are always requested. The ISO limit is read back
        // only when the firmware keeps it across power cycles. Visibility reduction is requested
        // only when it is supported and the link is not Bluetooth LE only, the same rule that
        // shows its row.
        OptionNames optionNames = new OptionNames().remainingPictures().shutterVolume();
        if (cameraFirmVersion.isIsoAutoLimitNonVolatile()) {
            optionNames.isoAutoHighLimit();
        }
        final SettingRow visibilityReductionRow = findViewById(R.id.camera_visibility_reduction);

        if (cameraFirmVersion.canSetVisibilityReduction() && !ThetaController.isConnectedOnlyBle()) {
            optionNames.visibilityReduction();
            //Initialize visibility reduction status
            visibilityReductionRow.setVisibility(View.VISIBLE);
        } else {
            visibilityReductionRow.setVisibility(View.GONE);
        }

        (new GetOptionsAsyncTask(getApplicationContext(), getFragmentManager(), optionNames,
                new GetOptionsAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(Options options) {
                        String remainingPictures;
                        Integer isoHighLimitSpeed;

                        // The null check is needed because visibility reduction is not requested
                        // in every case. When it is present, the row label, currentOptions and the
                        // click listener are all set from it.
                        if (options.getVisibilityReduction() != null) {
                            currentVisibilityReduction = AppVisibilityReduction.getFromValue(options.getVisibilityReduction());
                            currentOptions.setVisibilityReduction(currentVisibilityReduction.getValue());
                            visibilityReductionRow.setStatus(getString(currentVisibilityReduction.getNameStringResourceId()));
                            visibilityReductionRow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    VisibilityReductionDialog.newInstance(currentVisibilityReduction, visibilityReductionDialogCallback).showAllowingStateLoss(getFragmentManager());
                                }
                            });

                        }

                        // The count is shown with the unit string appended, so 120 pictures reads
                        // as "120" followed by that unit text.
                        if (options.getRemainingPictures() != null) {
                            remainingPictures = String.valueOf(options.getRemainingPictures());
                            SettingRow cameraStorageRemainingCapacity = findViewById(R.id.setting_row_camera_storage_remaining_capacity);
                            cameraStorageRemainingCapacity.setStatus(remainingPictures + getString(R.string.timelapse_number_unit));
                        }

                        // When the camera returns an ISO limit, it replaces the value that came
                        // with the intent, and the row is rebound through setIsoAutoLimitRow.
                        isoHighLimitSpeed = options.getIsoAutoHighLimit();
                        if (isoHighLimitSpeed != null) {
                            currentOptions.setIsoAutoHighLimit(isoHighLimitSpeed);
                            AppIsoAutoHighLimit appIsoAutoHighLimit = AppIsoAutoHighLimit.getFromValue(isoHighLimitSpeed);
                            setIsoAutoLimitRow(appIsoAutoHighLimit);
                        }

                        // Shutter volume is always requested, so its value is used without a null
                        // check. The click listener opens the dialog with the numeric volume held
                        // at that moment.
                        currentShutterVolume = AppShutterVolume.getFromValue(options.getShutterVolume());
                        SettingRow shutterVolume = findViewById(R.id.row_shutter_vol);
                        shutterVolume.setStatus(currentShutterVolume.toString(getApplicationContext()));
                        shutterVolume.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SetShutterVolumeDialog.newInstance(currentShutterVolume.getShutterVolume(), cameraFirmVersion)
                                        .showAllowingStateLoss(getFragmentManager());
                            }
                        });
                    }

                    @Override
                    public void onError(ThetaCommandResult res) {
                        // A disconnect shows the connection toast and any other error shows the
                        // generic failure toast. Both close the screen.
                        Timber.w("GetOptionsAsyncTask:onError:%s", res);
                        if (res == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                            failedToConnectToast.show();
                        } else {
                            failMessageToast.show();
                        }
                        finish();
                    }
                }
        )).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Every close path, including the error callbacks, ends here, so the caller always receives
     * currentOptions, the My Setting flag and the current resultCode.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("KEY_CURRENT_OPTIONS", currentOptions);
        data.putExtra("KEY_MY_SETTING_CHANGED", mySettingChanged);
        setResult(resultCode, data);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the My Setting screen returning 1. It adopts that screen's options whole,
        // works out the function again from them, and refreshes the ISO limit, file format, color
        // switch and capture method in that order. changeCaptureMethod comes last because it
        // depends on currentFunction and currentOptions already being replaced.
        if (requestCode == REQUEST_CODE_OPEN_MY_SETTING && resultCode == 1) {
            // Stored so that finish passes the same code 1 back to this screen's caller.
            this.resultCode = resultCode;
            currentOptions = data.getParcelableExtra("KEY_MY_SETTING");
            currentFunction = AppFunction.getFromValue(currentOptions.getFunction());

            AppIsoAutoHighLimit appIsoAutoHighLimit =
                    AppIsoAutoHighLimit.getFromValue(
                            currentOptions.getIsoAutoHighLimit());
            updateIsoAutoHighLimit(appIsoAutoHighLimit);

            updateFileFormat(AppJPEGFileFormat.getByFileFormat(
                    currentOptions.getFileFormat(), cameraFirmVersion.getModelName()));
            initializeColorTemperatureSwitch(currentOptions);
            changeCaptureMethod(
                    AppShootingMethod.getFromValue(currentOptions.getShootingMethod()));
        }
    }

    /**
     * When the app is in the foreground the settings screen opens right away. Otherwise the launch
     * is wrapped in an OnActivityStartListener stored in onActivityStartListener, and runs only
     * when that listener is invoked.
     */
    public static void startView(final Activity activity, final Options currentOptions) {
        //True if application is in the foreground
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

    /**
     * SINGLE_TOP with CLEAR_TOP reuses an instance already on top and removes activities above it.
     * The result comes back under REQUEST_CODE_OPEN_SHOOT_SETTING.
     */
    private static void startOtherCaptureSetting(Activity activity, Options currentOptions) {
        Intent intent = new Intent(activity, ShootSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("KEY_CURRENT_OPTIONS", currentOptions);
        activity.startActivityForResult(intent, REQUEST_CODE_OPEN_SHOOT_SETTING);
    }


    /**
     * Only updates the field and the row label. It sends nothing to the camera and does not write
     * currentOptions.
     */
    public void updateShutterVolume(int shutterVolume) {
        currentShutterVolume = AppShutterVolume.getFromValue(shutterVolume);
        SettingRow shutterVolumeSettingRow = findViewById(R.id.row_shutter_vol);
        shutterVolumeSettingRow.setStatus(currentShutterVolume.toString(getApplicationContext()));
    }

    /**
     * Does nothing on firmware without ISO auto limit. Otherwise it shows the row with the new
     * label, writes the ISO speed into currentOptions, and stores all shooting options when My
     * Setting is not active.
     */
    public void updateIsoAutoHighLimit(AppIsoAutoHighLimit appIsoAutoHighLimit) {
        if (cameraFirmVersion.canUseIsoAutoLimit()) {
            SettingRow isoLimitRow = findViewById(R.id.setting_row_iso_limit);
            isoLimitRow.setVisibility(View.VISIBLE);
            isoLimitRow.setStatus(appIsoAutoHighLimit.toString(getApplicationContext()));
            //Set new value to currentOptions
            currentOptions.setIsoAutoHighLimit(appIsoAutoHighLimit.getIsoSpeed());
            if (currentFunction != AppFunction.MY_SETTING) {
                PrefSettingOptionsUtil.updateShootingOptions(sharedPreferences, currentOptions, cameraFirmVersion);
            }
        }
    }

    /**
     * Keeps currentVisibilityReduction and currentOptions in step with the dialog's choice, so the
     * next dialog opens on it. It then refreshes the row through updateVisibilityReduction and
     * logs an enabled or disabled tracking event. A dialog error closes the screen.
     */
    public VisibilityReductionDialog.Callback visibilityReductionDialogCallback = new VisibilityReductionDialog.Callback() {
        @Override
        public void onComplete(AppVisibilityReduction appVisibilityReduction) {
            currentOptions.setVisibilityReduction(appVisibilityReduction.getValue());
            currentVisibilityReduction = appVisibilityReduction;
            updateVisibilityReduction(appVisibilityReduction);

            if (appVisibilityReduction.isOn()) {
                FirebaseTracking.track(getApplicationContext(), "visibility_reduction_enabled", null);
            } else {
                FirebaseTracking.track(getApplicationContext(), "visibility_reduction_disabled", null);
            }

        }

        @Override
        public void onError() {
            Toast.makeText(getApplicationContext(), R.string.text_failed_to_connect, Toast.LENGTH_LONG).show();
            finish();
        }
    };

    /**
     * Uses the same capability and Bluetooth-LE-only check as onStart, so the row is not made
     * visible where the value was never read.
     */
    public void updateVisibilityReduction(AppVisibilityReduction appVisibilityReduction) {
        if (cameraFirmVersion.canSetVisibilityReduction() && !ThetaController.isConnectedOnlyBle()) {
            SettingRow visibilityReductionRow = findViewById(R.id.camera_visibility_reduction);
            visibilityReductionRow.setVisibility(View.VISIBLE);
            visibilityReductionRow.setStatus(getString(appVisibilityReduction.getNameStringResourceId()));
            //Set new value to currentOptions
            currentOptions.setVisibilityReduction(appVisibilityReduction.getValue());
            if (currentFunction != AppFunction.MY_SETTING) {
                PrefSettingOptionsUtil.updateShootingOptions(sharedPreferences, currentOptions, cameraFirmVersion);
            }
        }
    }

    /**
     * Sends only the exposure delay, handing currentOptions to
     * SettingOptionsUtil.setAndSyncOptions. On success the returned myFunctionFlag becomes
     * mySettingChanged. Errors are ignored and the screen stays open.
     */
    public void updateExposureDelay(AppExposureDelay appExposureDelay) {
        Options options = new Options();
        options.setExposureDelay(appExposureDelay.getExposureDelay());
        SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), currentOptions, options, cameraFirmVersion, new SetOptionsAsyncTask.CallBackTask() {
            @Override
            public void onComplete(Options options, boolean myFunctionFlag) {
                mySettingChanged = myFunctionFlag;
            }

            @Override
            public void onError(ThetaCommandResult res) {
            }
        });
    }

    /**
     * The field changes on the caller's thread right away. The two labels are refreshed through
     * runOnUiThread, so this can be called from a callback off the main thread.
     */
    public void updateFileFormat(AppJPEGFileFormat fileFormat) {
        currentFileFormat = fileFormat;
        final AppJPEGFileFormat jpegFormat = fileFormat;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SettingRow imageSize = findViewById(R.id.setting_row_image_size);
                imageSize.setStatus(jpegFormat.getImageSizeName(getApplicationContext()));
                SettingRow fileFormat = findViewById(R.id.setting_row_file_format);
                fileFormat.setStatus(jpegFormat.getFileFormatName(getApplicationContext()));
            }
        });
    }


    /**
     * getRemainingPictures calls its onComplete from doInBackground on a worker thread, so the
     * label update is posted to the UI thread.
     */
    public void updateRemainingPictures(final Integer remainingPicture) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SettingRow cameraStorageRemainingCapacity = findViewById(R.id.setting_row_camera_storage_remaining_capacity);
                cameraStorageRemainingCapacity.setStatus(String.valueOf(remainingPicture) + getString(R.string.timelapse_number_unit));
            }
        });
    }

    /**
     * Reads the camera state off the main thread and keeps battery state and level in fields for
     * onPostExecute. Any failure shows the connection toast and closes the screen.
     */
    protected class LoadBatteryStateOrLevelTask extends AsyncTask<Void, Void, Boolean> {
        private TwoStatusSettingRow batteryRow;
        private String batteryState;
        private float batteryLevel;


        public LoadBatteryStateOrLevelTask(TwoStatusSettingRow batteryRow) {
            this.batteryRow = batteryRow;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                State state = ThetaController.getInstance(getApplicationContext()).getState().getState();
                batteryState = state.getBatteryState();
                batteryLevel = state.getBatteryLevel();
                return true;
            } catch (ThetaException e) {
                Timber.e(e, "failed to getFromValue battery level");
            } catch (ThetaIOException e) {
                Timber.e(e, "failed to connect to camera");
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            if (isSuccess) {
                // OSC1 firmware shows only a gray battery icon. Other models show the numeric
                // level together with a gray icon, both taken from AppBatteryStatusOsc2.
                if (cameraFirmVersion.isOsc1()) {
                    AppBatteryStatus appBatteryStatus = AppBatteryStatus.get(batteryState, batteryLevel);
                    batteryRow.setStatus(appBatteryStatus.getImageGrayResourceId());
                } else {
                    AppBatteryStatusOsc2 appBatteryStatusOsc2 = AppBatteryStatusOsc2.get(batteryState, batteryLevel);
                    batteryRow.setStatus(appBatteryStatusOsc2.getBatteryLevel(), appBatteryStatusOsc2.getGrayIconResourceId());
                }

            } else {
                failedToConnectToast.show();
                finish();
            }
        }

        private void setBatteryStateOrLevel(SettingRow batteryLevelIndicator, String batteryState, float batteryLevel) {

            if (batteryLevelIndicator != null) {
                if (batteryState.equals("charging")) {
                    batteryLevelIndicator.setStatus(R.drawable.battery_charging);
                } else if (batteryLevel <= 0.33F) {
                    batteryLevelIndicator.setStatus(R.drawable.battery1);
                } else if (batteryLevel <= 0.67F) {
                    batteryLevelIndicator.setStatus(R.drawable.battery2);
                } else {
                    batteryLevelIndicator.setStatus(R.drawable.battery3);
                }

            }
        }
    }

    /**
     * Single-choice dialog listing the formats enabled for the camera model, labeled as file
     * formats or image sizes according to type. The chosen format goes to the host's
     * changeFileFormat.
     */
    public static class FileFormatDialog extends ThetaDialogFragment {

        private ShootSettingActivity activity;
        private AppJPEGFileFormat currentFileFormat;
        private CameraFirmVersion firmVersion;
        private FormatDialogType type;

        public static FileFormatDialog newInstance(AppJPEGFileFormat currentFileFormat,
                                                   CameraFirmVersion firmVersion, FormatDialogType type) {

            return new FileFormatDialog(currentFileFormat, firmVersion, type);
        }

        FileFormatDialog(AppJPEGFileFormat currentFileFormat, CameraFirmVersion firmVersion,
                         FormatDialogType type) {
            this.currentFileFormat = currentFileFormat;
            this.firmVersion = firmVersion;
            this.type = type;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);

            // The cast requires the host to be ShootSettingActivity. activity is used for labels,
            // the builder and the selection callback.
            this.activity = (ShootSettingActivity) activity;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final List<AppJPEGFileFormat> fileFormatList = AppJPEGFileFormat.getEnabledList(firmVersion.getModelName());
            // indexOf returns -1 when the current format is not in the enabled list, and in that
            // case the dialog opens with no item checked.
            int selectedItem = fileFormatList.indexOf(currentFileFormat);

            final List<String> contextList = new ArrayList<String>();
            for (AppJPEGFileFormat fileFormat : fileFormatList) {
                // Only the labels differ by type. Both variants use the file_format title and
                // return the same AppJPEGFileFormat values.
                if (type.equals(ShootSettingActivity.FormatDialogType.FILE_FORMAT)) {
                    contextList.add(fileFormat.getFileFormatName(activity.getApplicationContext()));
                } else {
                    contextList.add(fileFormat.getImageSizeName(activity.getApplicationContext()));
                }
            }
            AlertDialog.Builder fileFormatSelectDialog = new AlertDialog.Builder(activity);
            fileFormatSelectDialog.setTitle(R.string.file_format);
            fileFormatSelectDialog.setSingleChoiceItems(contextList.toArray(new String[contextList.size()]), selectedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The positions of fileFormatList and contextList match because contextList
                    // was built by walking fileFormatList in order.
                    AppJPEGFileFormat selectedItem = fileFormatList.get(which);
                    activity.changeFileFormat(selectedItem);
                    dismissAllowingStateLoss();
                }
            });
            return fileFormatSelectDialog.create();
        }

    }


    /**
     * Single-choice dialog of the capture methods the firmware allows. The host is told only when
     * the choice differs from the method the dialog was opened with.
     */
    public static class StillCaptureModeDialog extends ThetaDialogFragment {

        private ShootSettingActivity activity;
        private AppShootingMethod shootingMethod;
        private CameraFirmVersion firmVersion;

        public static StillCaptureModeDialog newInstance(
                final AppShootingMethod shootingMethod, final CameraFirmVersion firmVersion) {
            return new StillCaptureModeDialog(shootingMethod, firmVersion);
        }

        StillCaptureModeDialog(final AppShootingMethod shootingMethod,
                               final CameraFirmVersion firmVersion) {
            this.shootingMethod = shootingMethod;
            this.firmVersion = firmVersion;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);

            this.activity = (ShootSettingActivity) activity;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The value list and the name list are separate calls. The click index is used in the
            // value list, so both must list the methods in the same order.
            final List<AppShootingMethod> allowShootingList = AppShootingMethod.getEnableList(firmVersion);
            final String[] allowShootingNameList = AppShootingMethod.getEnableNameList(activity.getApplicationContext(), firmVersion);

            int selectedItem = allowShootingList.indexOf(shootingMethod);
            AlertDialog.Builder shootingMethodSelectDialog = new AlertDialog.Builder(activity);
            shootingMethodSelectDialog.setTitle(R.string.capture_method_dialog_title);
            shootingMethodSelectDialog.setSingleChoiceItems(allowShootingNameList, selectedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppShootingMethod selectedItem = allowShootingList.get(which);
                    // Picking the method already in use only closes the dialog, so the current
                    // fragment and its parameters stay as they are.
                    if (shootingMethod != selectedItem) {
                        activity.changeCaptureMethod(selectedItem);
                    }
                    dismissAllowingStateLoss();
                }
            });
            return shootingMethodSelectDialog.create();
        }
    }

    /**
     * NORMAL and INTERVAL are accepted on every firmware. COMPOSITE, SELF_TIMER and BRACKET depend
     * on firmware capability. Any other value returns false, which makes onCreate fall back to
     * NORMAL.
     */
    private boolean checkSupportsCurrentCaptureMode(AppShootingMethod method) {
        switch (method) {
            case NORMAL:
            case INTERVAL:
                return true;
            case COMPOSITE:
                return cameraFirmVersion.canDoComposite();
            case SELF_TIMER:
                return cameraFirmVersion.canDoStillSelfTimer();
            case BRACKET:
                return cameraFirmVersion.canDoBracket();
            default:
                return false;
        }
    }

    /**
     * Records the method in currentOptions and the field. Outside My Setting it also saves the
     * options and the still-capture-mode preference. It then swaps in the matching capture
     * fragment, sets the method label, and refreshes ISO row visibility and the color switch, all
     * of which depend on the new method.
     */
    public void changeCaptureMethod(AppShootingMethod newMethod) {
        currentOptions.setShootingMethod(newMethod.getValue());
        currentShootingMethod = newMethod;

        if (currentFunction != AppFunction.MY_SETTING) {
            //If a function other then My Setting is selected, the current settings are affected by camera setting changed
            PrefSettingOptionsUtil.updateShootingOptions(sharedPreferences, currentOptions, cameraFirmVersion);

            //If a function other then My Setting is selected, the current settings are affected by camera setting changed
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE", newMethod.getStillCaptureMode());
            editor.commit();
        }
        SettingRow captureSettingRow = findViewById(R.id.setting_row_capture_method);
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        // NORMAL and SELF_TIMER share PostViewSettingFragment and the normal label. A method
        // matching none of these branches commits an empty transaction and leaves the fragment and
        // label unchanged.
        if (newMethod == AppShootingMethod.NORMAL || newMethod == AppShootingMethod.SELF_TIMER) {
            trans.replace(R.id.capture_setting_container, PostViewSettingFragment.getInstance(currentOptions));
            captureSettingRow.setStatus(getString(R.string.capture_method_normal));

        }
        if (newMethod == AppShootingMethod.INTERVAL) {
            trans.replace(R.id.capture_setting_container, IntervalCaptureSettingFragment.getInstance(currentOptions));
            captureSettingRow.setStatus(getString(R.string.timelapse_switch_name));
        }
        if (newMethod == AppShootingMethod.COMPOSITE) {
            trans.replace(R.id.capture_setting_container, CompositeCaptureSettingFragment.getInstance(currentOptions));
            captureSettingRow.setStatus(getString(R.string.capture_method_composite));
        }
        if (newMethod == AppShootingMethod.BRACKET) {
            trans.replace(R.id.capture_setting_container, BracketCaptureSettingFragment.getInstance(currentOptions));
            captureSettingRow.setStatus(getString(R.string.capture_method_bracket));
        }

        trans.commit();
        // This runs after currentShootingMethod is set, so BRACKET hides the ISO row. For example,
        // switching from BRACKET to INTERVAL shows it again.
        updateIsoAutoLimitRow();
        initializeColorTemperatureSwitch(currentOptions);
    }

    /**
     * Only toggles visibility when the firmware supports the ISO limit. Otherwise the row keeps
     * the hidden state set in onCreate.
     */
    public void updateIsoAutoLimitRow() {
        SettingRow isoLimitRow = findViewById(R.id.setting_row_iso_limit);
        if (cameraFirmVersion.canUseIsoAutoLimit()) {
            if (currentShootingMethod == AppShootingMethod.BRACKET) {
                isoLimitRow.setVisibility(View.GONE);
            } else {
                isoLimitRow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called by the capture fragments through OnCaptureSettingChangeListener. It sends the delay
     * to the camera through updateExposureDelay.
     */
    @Override
    public void changeExposureDelay(AppExposureDelay appExposureDelay) {
        updateExposureDelay(appExposureDelay);
    }

    /**
     * Clears every bracket, interval and composite parameter, so none of them carries over into
     * normal capture.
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
     * Clears the bracket and composite parameters. A null argument leaves the existing interval or
     * count in place rather than clearing it.
     */
    @Override
    public void changeIntervalParameter(final AppCaptureInterval captureInterval, final AppCaptureNumber captureNumber) {
        currentOptions.setAutoBracket(null);
        currentOptions.setCompositeShootingTime(null);
        currentOptions.setCompositeShootingOutputInterval(null);

        if (captureInterval != null) {
            currentOptions.setCaptureInterval(captureInterval.getValue());
        }
        if (captureNumber != null) {
            currentOptions.setCaptureNumber(captureNumber.getValue());
        }

    }

    /**
     * Clears the bracket and interval parameters. A null shooting time or output interval keeps
     * the value already in currentOptions.
     */
    @Override
    public void changeCompositeParameter(final AppCompositeShootingTime shootingTime, final AppCompositeOutputInterval outputInterval) {
        currentOptions.setAutoBracket(null);
        currentOptions.setCaptureNumber(null);
        currentOptions.setCaptureInterval(null);
        if (shootingTime != null) {
            currentOptions.setCompositeShootingTime(shootingTime.getValue());
        }
        if (outputInterval != null) {
            currentOptions.setCompositeShootingOutputInterval(outputInterval.getValue());
        }
    }

    /**
     * Stores the bracket setting and clears the interval and composite parameters. autoBracket
     * must not be null, because its getter is called directly.
     */
    @Override
    public void changeAutoBracketParameter(final AppAutoBracket autoBracket) {
        currentOptions.setAutoBracket(autoBracket.getAutoBracket());
        currentOptions.setCaptureNumber(null);
        currentOptions.setCaptureInterval(null);
        currentOptions.setCompositeShootingTime(null);
        currentOptions.setCompositeShootingOutputInterval(null);
    }


    /**
     * Sends only the new file format. On success it updates the labels, passes the format to an
     * interval fragment if one is showing, and turns off the NR, HDR or handheld HDR filter when
     * RAW_6720_3360 is chosen. It then merges the returned options, saves them outside My Setting,
     * and reads the remaining picture count again.
     */
    protected void changeFileFormat(final AppJPEGFileFormat newFormat) {

        SetOptionsAsyncTask setOptionsAsyncTask = new SetOptionsAsyncTask(getApplicationContext(), getFragmentManager(),
                new Options().setFileFormat(newFormat.getFileFormat()),
                new SetOptionsAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(Options options, boolean myFunctionFlag) {
                        updateFileFormat(newFormat);
                        Fragment f = getFragmentManager().findFragmentById(R.id.capture_setting_container);
                        if (f instanceof IntervalCaptureSettingFragment) {
                            ((IntervalCaptureSettingFragment) f).changeFileFormat(newFormat);
                        }
                        if (newFormat == AppJPEGFileFormat.RAW_6720_3360) {
                            AppFilterOption appFilterOption = AppFilterOption.getFromValue(currentOptions.getFilter());
                            if (appFilterOption == AppFilterOption.FILTER_NR ||
                                    appFilterOption == AppFilterOption.FILTER_HDR ||
                                    appFilterOption == AppFilterOption.FILTER_HH_HDR) {
                                currentOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
                            }
                        }
                        // Runs after the filter reset, so returned values override currentOptions,
                        // while the cleared filter stays unless the result includes a filter.
                        currentOptions.update(options);
                        if (currentFunction != AppFunction.MY_SETTING) {
                            //If a function other then My Setting is selected, the current settings are affected by camera setting changed
                            PrefSettingOptionsUtil.updateShootingOptions(sharedPreferences, currentOptions, cameraFirmVersion);
                        }
                        getRemainingPictures remainingPicturesTask = new getRemainingPictures(
                                getApplicationContext(), new getRemainingPictures.CallBack() {
                            @Override
                            public void onComplete(Integer remainingPictures) {
                                updateRemainingPictures(remainingPictures);
                            }

                            @Override
                            public void onError(ThetaCommandResult result) {
                                switch (result) {
                                    // A mode mismatch closes the screen without a toast, while
                                    // other failures also show the connection toast.
                                    case FAIL_MODE_MISMATCH:
                                        finish();
                                        break;
                                    default:
                                        failedToConnectToast.show();
                                        finish();
                                }
                            }
                        });
                        remainingPicturesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    @Override
                    public void onError(ThetaCommandResult result) {
                        // untouchable is cleared before any error branch runs, so it is reset even
                        // when the screen stays open for a busy device.
                        untouchable = false;
                        switch (result) {
                            case FAIL_MODE_MISMATCH:
                                finish();
                                break;
                            // A busy device only shows a toast, so the user can retry. Mode
                            // mismatch and other errors close the screen.
                            case FAIL_DEVICE_BUSY:
                                deviceBusyToast.show();
                                break;
                            default:
                                failedToConnectToast.show();
                                finish();
                        }
                    }
                });
        setOptionsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * The row label shows the value passed in. The click listener instead reads the ISO limit from
     * currentOptions at click time, so the dialog opens on the latest value even after later
     * updates.
     */
    private void setIsoAutoLimitRow(AppIsoAutoHighLimit learnedIsoAutoHighLimit) {
        final AppIsoAutoHighLimit appIsoAutoHighLimit = learnedIsoAutoHighLimit;
        isoAutoLimitRow.setStatus(appIsoAutoHighLimit.toString(getApplicationContext()));
        isoAutoLimitRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppIsoAutoHighLimit appIsoAutoHighLimit = AppIsoAutoHighLimit.getFromValue(AppIsoAutoHighLimit.getFromValue(currentOptions.getIsoAutoHighLimit()).getIsoSpeed());
                new IsoAutoHighLimitDialog(appIsoAutoHighLimit).showAllowingStateLoss(getFragmentManager());
            }
        });
    }

    /**
     * Reads only the remaining picture count. On success, onComplete is called inside
     * doInBackground on a worker thread. onPostExecute calls onError on the main thread for any
     * other result.
     */
    private static class getRemainingPictures extends AsyncTask<Void, Void, ThetaCommandResult> {
        private Context context;
        private CallBack callBack;
        ThetaController thetaController = null;

        public getRemainingPictures(Context context, CallBack callBack) {
            this.context = context;
            this.callBack = callBack;
        }

        @Override
        protected ThetaCommandResult doInBackground(Void... params) {
            try {
                Options options;
                thetaController = ThetaController.getInstance(context);
                options = thetaController.getOptions(new OptionNames().remainingPictures());
                callBack.onComplete(options.getRemainingPictures());
                return ThetaCommandResult.SUCCESS;
            } catch (ThetaException e) {
                // Missing parameter and invalid session map to their own results. Any other camera
                // status becomes FAIL_INVALID_PARAMETER, and an I/O failure becomes
                // FAIL_CAMERA_DISCONNECTED.
                if (e.getStatus() == ThetaException.STATUS_MISSING_PARAMETER) {
                    return ThetaCommandResult.FAIL_MISSING_PARAMETER;
                } else if (e.getStatus() == ThetaException.STATUS_INVALID_SESSION_ID) {
                    return ThetaCommandResult.FAIL_INVALID_SESSION_ID;
                }
                return ThetaCommandResult.FAIL_INVALID_PARAMETER;
            } catch (ThetaIOException e) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
        }

        @Override
        protected void onPostExecute(ThetaCommandResult thetaCommandResult) {
            // Success needs nothing here, because onComplete was already delivered from the
            // background thread.
            if (!ThetaCommandResult.SUCCESS.equals(thetaCommandResult)) {
                callBack.onError(thetaCommandResult);
            }
        }

        /**
         * onComplete can run on a background thread, so implementations must move UI work to the
         * main thread, as updateRemainingPictures does.
         */
        public interface CallBack {
            void onComplete(Integer remainingPictures);

            void onError(ThetaCommandResult result);
        }
    }

}

/*
 * Shows a screen that saves the camera's current shooting parameters as the stored preset for the
 * current capture mode, or resets that preset to defaults. onCreate reads the options passed in
 * the launch intent and maps their capture mode to a preset mode, closing the screen if that
 * mapping fails. getMySettingParameter then filters those options by exposure program and firmware
 * ability. Two rows each run a SendMySettingTask on a thread pool, one sending the filtered
 * options and the other sending defaults. onResume replaces the event receiver so that Wi-Fi loss
 * or a full disconnect closes the screen.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppCaptureMode;
import com.galvitro.camera.settingvalue.AppExposureProgram;
import com.galvitro.camera.settingvalue.AppFilterOption;
import com.galvitro.camera.settingvalue.AppMySettingMode;
import com.galvitro.camera.settingvalue.AppWhiteBalance;
import com.galvitro.connectiontask.SendMySettingTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.entity.ShootIntentDefine;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.receiver.ThetaEventReceiver;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.util.FirebaseTracking;
import com.galvitro.util.SettingOptionsUtil;
import com.galvitro.view.SettingRow;

public class MySettingPartActivity extends ThetaBaseActivity {
    /**
     * Built from ThetaController.info in onCreate; it decides video preset content and whether the
     * model-specific hint is shown.
     */
    private CameraFirmVersion firmVersion;
    /**
     * Starts empty and is replaced in onCreate with only the fields the preset mode and exposure
     * program use.
     */
    private Options mySettingOptions = new Options();
    private AppMySettingMode mySettingMode;
    /**
     * Starts empty and is replaced in onCreate with image or video defaults, chosen by
     * mySettingMode.
     */
    private Options defaultMySettingOptions = new Options();
    private SettingRow setMySettingRow;
    private TextView mySettingInfoForSc2;
    private SettingRow initMySettingRow;
    private Options currentOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting_part);

        Toolbar mySettingToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mySettingToolbar);
        // Set first so that every path that finishes, including the early return on an unmapped
        // capture mode, reports no change unless something later sets another result.
        setResult(ShootIntentDefine.RESULT_MY_SETTING_NO_CHANGE);

        firmVersion = new CameraFirmVersion(ThetaController.info);

        // Requires launch through innerStartView, which puts this extra; the value is dereferenced
        // at once on the next line.
        currentOptions = getIntent().getParcelableExtra("KEY_CURRENT_OPTIONS");

        try {
            // Capture modes with no preset counterpart throw InvalidCaptureModeException; the
            // return skips all row wiring for a screen that is already closing.
            mySettingMode = AppMySettingMode.getFormCaptureMode(AppCaptureMode.getFromValue(currentOptions.getCaptureMode
                    ()));
        } catch (AppMySettingMode.InvalidCaptureModeException e) {
            finish();
            return;
        }

        mySettingOptions = getMySettingParameter(currentOptions, mySettingMode);

        setMySettingRow = (SettingRow) findViewById(R.id.row_my_setting_set);
        setMySettingRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task gets the application context, so the callbacks below do not keep the
                // activity alive through a stored context; the outcome comes back through
                // CallBack.
                new SendMySettingTask(getApplicationContext(), getFragmentManager(), mySettingOptions, mySettingMode, firmVersion, new SendMySettingTask.CallBack() {
                    @Override
                    public void onComplete() {
                        sendMySettingCompleted();
                        FirebaseTracking.track(getApplicationContext(), "mysetting_registered", null);
                    }

                    @Override
                    public void onError(ThetaCommandResult result) {
                        // Only an invalid-parameter error closes the screen; a busy device or any
                        // other error only shows a toast, so the user can tap the row again.
                        switch (result) {
                            case FAIL_INVALID_PARAMETER:
                                canNotChangeMySetting.show();
                                finish();
                                break;
                            case FAIL_DEVICE_BUSY:
                                deviceBusyToast.show();
                                break;
                            default:
                                failedToConnectToast.show();
                        }
                    }
                }).executeOnExecutor(SendMySettingTask.THREAD_POOL_EXECUTOR);
            }
        });

        initMySettingRow = (SettingRow) findViewById(R.id.row_my_setting_init);
        initMySettingRow.setTextColor(R.color.setting_row_red_text, R.color.text_item_disable);
        // Compares mode strings; any mode other than image gets video defaults, whose content
        // depends on canDoFullMovieMySetting.
        if (AppMySettingMode.IMAGE.getMode().equals(mySettingMode.getMode())) {
            defaultMySettingOptions = SettingOptionsUtil.createDefaultOptions();
        } else {
            defaultMySettingOptions = SettingOptionsUtil.createDefaultOptionsForMySettingVideo(firmVersion.canDoFullMovieMySetting());
        }

        initMySettingRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SendMySettingTask(getApplicationContext(), getFragmentManager(), defaultMySettingOptions, mySettingMode, firmVersion, new SendMySettingTask.CallBack() {
                    @Override
                    public void onComplete() {
                        sendMySettingCompleted();
                        FirebaseTracking.track(getApplicationContext(), "mysetting_reset", null);
                    }

                    @Override
                    public void onError(ThetaCommandResult result) {
                        // Unlike the set row, every reset error shows the same connection toast
                        // and closes the screen.
                        failedToConnectToast.show();
                        finish();
                    }
                }).executeOnExecutor(SendMySettingTask.THREAD_POOL_EXECUTOR);
            }
        });

        mySettingInfoForSc2 = (TextView) findViewById(R.id.mySettingInfoSc2);
        // The hint is made visible only for that model; otherwise its layout visibility is left
        // unchanged.
        if (firmVersion.isSc2()) {
            mySettingInfoForSc2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The previous receiver is destroyed before a new one is obtained, so each resume leaves
        // only one callback set active.
        if (eventReceiver != null) {
            eventReceiver.destroy();
        }

        eventReceiver = ThetaEventReceiver.getInstance(getApplicationContext(), new ThetaEventReceiver.ThetaEventCallback() {
            @Override
            public void onWifiConnect(ThetaConnectStatus status) {
            }

            // Wi-Fi loss and a full disconnect both close the screen; the connect and BLE
            // callbacks are empty on purpose.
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
            public void onBleDisconnect() {
            }

            @Override
            public void onDisconnect() {
                failedToConnectToast.show();
                finish();
            }
        });
    }

    /**
     * If the app is not in the foreground, the start is stored in the shared static
     * onActivityStartListener to run later; each call overwrites it, so only the latest deferred
     * start is kept.
     */
    public static void startView(final Activity activity, final Options options) {
        if (isApplicationForeground(activity)) {
            innerStartView(activity, options);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    innerStartView(activity, options);
                }
            };
        }
    }

    private static void innerStartView(Activity activity, Options options) {
        Intent intent = new Intent(activity, MySettingPartActivity.class);
        // SINGLE_TOP together with CLEAR_TOP reuses an existing instance in the task and removes
        // activities above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("KEY_CURRENT_OPTIONS", options);
        // The caller gets REQUEST_CODE_OPEN_MY_SETTING back in onActivityResult, along with the
        // result code set in onCreate.
        activity.startActivityForResult(intent, REQUEST_CODE_OPEN_MY_SETTING);
    }

    /**
     * Returns the white balance name, or the colour temperature as text when white balance is set
     * to colour-temperature mode; for example, a temperature of 5000 returns "5000".
     */
    private String getWhiteBalance(Options options) {
        String whiteBalance = options.getWhiteBalance();
        if(whiteBalance.equals(AppWhiteBalance.COLOR_TEMPERATURE.getValue())) {
            whiteBalance = options.getColorTemperature().toString();
        }
        return whiteBalance;
    }

    private void sendMySettingCompleted() {
        Toast.makeText(getApplicationContext(), R.string.label_my_setting_success, Toast.LENGTH_LONG).show();
    }

    /**
     * Copies only the fields the preset needs into a new Options object and leaves the rest unset.
     * For video on firmware that supports full movie presets, and for image, it copies per
     * exposure program and then always adds the program and colour temperature. Older video
     * firmware gets only colour temperature, white balance and exposure compensation, and no
     * program. Example: IMAGE with PRIORITY_SHUTTER yields shutter speed, filter off, exposure
     * compensation, white balance, program and colour temperature.
     */
    private Options getMySettingParameter(Options options, AppMySettingMode mode) {
        Options mySettingOptions = new Options();

        // Any program not listed in the inner switches adds no exposure fields, so only the
        // program and colour temperature are copied for it.
        AppExposureProgram program = AppExposureProgram.getFromValue(options.getExposureProgram());
        // A mode other than VIDEO or IMAGE returns an empty Options.
        switch (mode) {
            case VIDEO:
                if (firmVersion.canDoFullMovieMySetting()) {
                    switch (program) {
                        case AUTO:
                            mySettingOptions.setExposureCompensation(options.getExposureCompensation());
                            mySettingOptions.setWhiteBalance(options.getWhiteBalance());
                            break;
                        case PRIORITY_APERTURE:
                            mySettingOptions.setApertureValue(options.getApertureValue());
                            mySettingOptions.setExposureCompensation(options.getExposureCompensation());
                            mySettingOptions.setWhiteBalance(options.getWhiteBalance());
                            break;
                        case PRIORITY_SHUTTER:
                            mySettingOptions.setShutterSpeed(options.getShutterSpeed());
                            mySettingOptions.setExposureCompensation(options.getExposureCompensation());
                            mySettingOptions.setWhiteBalance(options.getWhiteBalance());
                            break;
                        case PRIORITY_ISO:
                            mySettingOptions.setIso(options.getIso());
                            mySettingOptions.setExposureCompensation(options.getExposureCompensation());
                            mySettingOptions.setWhiteBalance(options.getWhiteBalance());
                            break;
                        // Full manual sets aperture, shutter speed and ISO directly, so exposure
                        // compensation is not copied.
                        case FULL_MANUAL:
                            mySettingOptions.setApertureValue(options.getApertureValue());
                            mySettingOptions.setShutterSpeed(options.getShutterSpeed());
                            mySettingOptions.setIso(options.getIso());
                            mySettingOptions.setWhiteBalance(options.getWhiteBalance());
                            break;
                    }
                    mySettingOptions.setExposureProgram(options.getExposureProgram());
                    mySettingOptions.setColorTemperature(options.getColorTemperature());
                } else {
                    mySettingOptions.setColorTemperature(options.getColorTemperature());
                    mySettingOptions.setWhiteBalance(options.getWhiteBalance());
                    mySettingOptions.setExposureCompensation(options.getExposureCompensation());
                }
                break;
            case IMAGE:
                switch (program) {
                    case AUTO:
                        // Only the auto program keeps the current filter.
                        mySettingOptions.setFilter(options.getFilter());
                        mySettingOptions.setExposureCompensation(options.getExposureCompensation());
                        mySettingOptions.setWhiteBalance(options.getWhiteBalance());
                        break;
                    case PRIORITY_APERTURE:
                        mySettingOptions.setApertureValue(options.getApertureValue());
                        // Every non-auto image program forces the filter off, whatever the current
                        // filter is.
                        mySettingOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
                        mySettingOptions.setExposureCompensation(options.getExposureCompensation());
                        mySettingOptions.setWhiteBalance(options.getWhiteBalance());
                        break;
                    case PRIORITY_SHUTTER:
                        mySettingOptions.setShutterSpeed(options.getShutterSpeed());
                        mySettingOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
                        mySettingOptions.setExposureCompensation(options.getExposureCompensation());
                        mySettingOptions.setWhiteBalance(options.getWhiteBalance());
                        break;
                    case PRIORITY_ISO:
                        mySettingOptions.setIso(options.getIso());
                        mySettingOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
                        mySettingOptions.setExposureCompensation(options.getExposureCompensation());
                        mySettingOptions.setWhiteBalance(options.getWhiteBalance());
                        break;
                    case FULL_MANUAL:
                        mySettingOptions.setApertureValue(options.getApertureValue());
                        mySettingOptions.setShutterSpeed(options.getShutterSpeed());
                        mySettingOptions.setIso(options.getIso());
                        mySettingOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
                        mySettingOptions.setWhiteBalance(options.getWhiteBalance());
                        break;
                }
                mySettingOptions.setExposureProgram(options.getExposureProgram());
                mySettingOptions.setColorTemperature(options.getColorTemperature());
                break;
        }

        return mySettingOptions;
    }
}

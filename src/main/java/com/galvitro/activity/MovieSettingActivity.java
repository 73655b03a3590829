/*
 * Shows and edits the movie-mode camera settings: the color temperature switch, ISO auto high
 * limit, video size, shutter volume, remaining recording time and battery. onCreate wires the rows
 * and starts background tasks that read state and options from the camera, while onResume rebuilds
 * the displayed values from currentOptions, the Options object passed in by the caller. Each
 * change is sent to the camera with SetOptionsAsyncTask. On success the value the camera returns
 * is written into currentOptions and, unless the function is MY_SETTING, saved to shared
 * preferences through PrefSettingOptionsUtil. finish hands currentOptions and resultCode back to
 * the launching activity, and many error callbacks end the screen through it.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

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
import com.galvitro.camera.settingvalue.AppFunction;
import com.galvitro.camera.settingvalue.AppIsoAutoHighLimit;
import com.galvitro.camera.settingvalue.AppShutterVolume;
import com.galvitro.camera.settingvalue.AppVideoFileFormat;
import com.galvitro.camera.settingvalue.AppWhiteBalance;
import com.galvitro.connectiontask.GetOptionsAsyncTask;
import com.galvitro.connectiontask.GetStateAsyncTask;
import com.galvitro.connectiontask.SetOptionsAsyncTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.entity.ShootIntentDefine;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.receiver.ThetaEventReceiver;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.http.entity.FileFormat;
import com.galvitro.thetalibrary.http.entity.InfoResponseBody;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.State;
import com.galvitro.util.PrefSettingOptionsUtil;
import com.galvitro.util.SettingOptionsUtil;
import com.galvitro.view.SettingRow;
import com.galvitro.view.TwoStatusSettingRow;
import com.galvitro.view.captureSetting.MovieCaptureSettingFragment;
import com.galvitro.view.captureSetting.OnCaptureSettingChangeListener;
import com.galvitro.view.dialog.IsoAutoHighLimitDialog;
import com.galvitro.view.dialog.SetShutterVolumeDialog;
import com.galvitro.view.dialog.ThetaDialogFragment;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements OnCaptureSettingChangeListener; of its callbacks only changeExposureDelay does any
 * work on this screen.
 */
public class MovieSettingActivity extends ThetaBaseActivity implements
        OnCaptureSettingChangeListener {

    /**
     * Static copy of ThetaController.info taken in onCreate; null there means no camera
     * information is available, and the activity closes at once.
     */
    private static InfoResponseBody info;
    /**
     * Returned by finish; stays at the no-change code unless onActivityResult receives
     * RESULT_MY_SETTING.
     */
    private int resultCode = ShootIntentDefine.RESULT_MY_SETTING_NO_CHANGE;
    /**
     * Controls persistence: when this is MY_SETTING, changes update only currentOptions and are
     * not written to shared preferences.
     */
    private AppFunction currentFunction;
    /**
     * Working copy of the camera options, received under KEY_CURRENT_OPTIONS, updated after each
     * successful change and returned by finish.
     */
    private Options currentOptions;
    private AppVideoFileFormat currentFileFormat;
    private AppWhiteBalance currentWB;
    private AppIsoAutoHighLimit currentIsoAutoHighLimit;
    private AppShutterVolume currentShutterVolume;
    private SharedPreferences sharedPreferences;
    /**
     * Built from info in onCreate; its capability checks decide which rows are shown and which
     * options are requested.
     */
    private CameraFirmVersion firm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_capture_setting);
        setSupportActionBar(toolbar);

        // Private preferences file read for the stored movie white balance and written by
        // PrefSettingOptionsUtil.
        sharedPreferences = getSharedPreferences(
                "RICOH_THETA",
                Context.MODE_PRIVATE
        );

        // Checked before firm is built because every later step depends on it; the return skips
        // the rest of onCreate after finish.
        info = ThetaController.info;
        if (info == null) {
            failedToConnectToast.show();
            finish();
            return;
        }

        firm = new CameraFirmVersion(info);

        Intent intent = getIntent();
        // No null check here, so the caller must put Options under this key, as
        // startOtherCaptureSetting does.
        currentOptions = intent.getParcelableExtra("KEY_CURRENT_OPTIONS");
        currentFunction = AppFunction.getFromValue(currentOptions.getFunction());

        final SettingRow colorTemperatureRow = (SettingRow) findViewById(R.id.setting_row_color_temperature_switch);
        SettingRow shutterVolumeRow = (SettingRow) findViewById(R.id.row_shutter_vol);
        SettingRow isoLimit = (SettingRow) findViewById(R.id.setting_row_iso_limit);

        SettingRow captureSize = (SettingRow) findViewById(R.id.setting_row_capture_size);

        final TwoStatusSettingRow batteryLevelRow = (TwoStatusSettingRow) findViewById(R.id.setting_row_camera_battery_remaining_capacity);

        // Listeners for color temperature and the ISO limit are attached only on Osc2 firmware,
        // and other firmware hides the ISO row; the color temperature row's visibility is left to
        // updateColorTemperatureSwitch.
        if (firm.isOsc2()) {
            colorTemperatureRow.setOnClickListener(new SettingRow.OnClickListener() {
                @Override
                public void onClick(boolean isChecked) {

                    String whiteBalanceValue;

                    // Checked selects color temperature mode; unchecked restores the white balance
                    // stored in preferences, or the default if none is stored.
                    if (isChecked) {
                        whiteBalanceValue = AppWhiteBalance.COLOR_TEMPERATURE.getValue();
                    } else {
                        whiteBalanceValue = sharedPreferences.getString(
                                "SHARED_PREFERENCE_KEY_MOVIE_WHITE_BALANCE_VALUE",
                                AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue()
                        );
                    }

                    Options options = new Options().setWhiteBalance(whiteBalanceValue);
                    SetOptionsAsyncTask setOptionsAsyncTask = new SetOptionsAsyncTask(
                            getApplicationContext(),
                            options,
                            new SetOptionsAsyncTask.CallBackTask() {
                                @Override
                                public void onComplete(Options option, boolean isStillCapture) {
                                    // The switch is set from the value the camera reports back,
                                    // not from isChecked, so the UI follows what the camera
                                    // accepted.
                                    currentWB = AppWhiteBalance.getFromValue(option.getWhiteBalance());
                                    updateColorTemperatureSwitch(currentWB);
                                    currentOptions.setWhiteBalance(currentWB.getValue());

                                    if (currentFunction != AppFunction.MY_SETTING) {
                                        PrefSettingOptionsUtil.updateMovieOptions(sharedPreferences, currentOptions, firm);
                                    }
                                }

                                @Override
                                public void onError(ThetaCommandResult result) {
                                    // Any failure to set white balance is handled as a lost
                                    // connection.
                                    failedToConnectToast.show();
                                    finish();
                                }
                            }
                    );
                    setOptionsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });

            // Firmware without ISO auto limit support hides the row rather than showing one that
            // does nothing.
            if (firm.canUseIsoAutoLimit()) {
                isoLimit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Opens on the current limit, which is filled either in onResume or by the
                        // options request below.
                        new IsoAutoHighLimitDialog(
                                currentIsoAutoHighLimit,
                                firm.getModelName(),
                                AppCaptureMode.VIDEO.getValue(firm)
                        ).showAllowingStateLoss(getFragmentManager());
                    }
                });

            } else {
                isoLimit.setVisibility(View.GONE);
            }

        } else {
            isoLimit.setVisibility(View.GONE);
        }

        captureSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the size picker on the format set in onResume or by the last successful
                // changeVideoSize.
                ChangeVideoSizeDialog.newInstance(currentFileFormat.getFileFormat(), firm).showAllowingStateLoss((getFragmentManager()));
            }
        });

        shutterVolumeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Provisional listener; once the shutter volume arrives from the camera it is
                // replaced by the one set in the options callback.
                SetShutterVolumeDialog.newInstance(currentShutterVolume, firm).showAllowingStateLoss((getFragmentManager()));
            }
        });

        GetStateAsyncTask getStateAsyncTask = new GetStateAsyncTask(
                getApplicationContext(),
                new GetStateAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(State result) {
                        // Firmware without percentage support shows a gray icon from
                        // AppBatteryStatus; other firmware shows the level plus an icon from
                        // AppBatteryStatusOsc2.
                        if (!firm.canUseBatteryPercent()) {
                            AppBatteryStatus appBatteryStatus = AppBatteryStatus.get(result.getBatteryState(), result.getBatteryLevel());
                            batteryLevelRow.setStatus(appBatteryStatus.getImageGrayResourceId());
                        } else {
                            AppBatteryStatusOsc2 appBatteryStatus = AppBatteryStatusOsc2.get(result.getBatteryState(),
                                    result.getBatteryLevel());
                            batteryLevelRow.setStatus(appBatteryStatus.getBatteryLevel(), appBatteryStatus.getGrayIconResourceId());
                        }
                    }

                    // A failed state read leaves the battery row as it is and does not close the
                    // screen.
                    @Override
                    public void onError(ThetaCommandResult result) {
                    }
                }
        );
        getStateAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Remaining time and shutter volume are always requested; the ISO limit is asked from the
        // camera only when the firmware keeps it non-volatile, since otherwise onResume takes it
        // from currentOptions.
        OptionNames names = new OptionNames().remainingVideos().shutterVolume();
        if (firm.isIsoAutoLimitNonVolatile()) {
            names.isoAutoHighLimit();
        }
        GetOptionsAsyncTask getOptionsAsyncTask = new GetOptionsAsyncTask(
                getApplicationContext(),
                getFragmentManager(),
                names,
                new GetOptionsAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(Options result) {
                        // A reply without remaining time or ISO limit leaves that row unchanged.
                        Integer remainingVideos = result.getRemainingVideos();
                        if (remainingVideos != null) {
                            updateRecordingCapacity(remainingVideos);
                        }
                        Integer limit = result.getIsoAutoHighLimit();
                        if (limit != null) {
                            currentIsoAutoHighLimit = AppIsoAutoHighLimit.getFromValue(limit);
                            updateIsoAutoHighLimit(currentIsoAutoHighLimit);
                        }
                        // Stores the volume so later dialogs open on it, then reattaches the row
                        // listener so it passes the integer volume instead of the enum.
                        currentShutterVolume = AppShutterVolume.getFromValue(result.getShutterVolume());
                        SettingRow shutterVolumeRow = (SettingRow) findViewById(R.id.row_shutter_vol);
                        shutterVolumeRow.setStatus(currentShutterVolume.toString(getApplicationContext()));
                        shutterVolumeRow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SetShutterVolumeDialog.newInstance(currentShutterVolume.getShutterVolume(), firm).showAllowingStateLoss((getFragmentManager()));

                            }
                        });
                    }

                    @Override
                    public void onError(ThetaCommandResult result) {
                        // A lost camera gets the connection toast and any other failure the
                        // generic one; either way the screen closes.
                        if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                            failedToConnectToast.show();
                        } else {
                            failMessageToast.show();
                        }
                        finish();
                    }
                }
        );
        getOptionsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Builds the capture setting fragment from the options passed in.
        changeSettingView();

    }

    @Override
    protected void onResume() {

        super.onResume();
        // Rebuilt from currentOptions on each resume; an unknown white balance falls back to the
        // default.
        currentFileFormat = AppVideoFileFormat.getFromFileFormat(currentOptions.getFileFormat(), firm);

        currentWB = AppWhiteBalance.getFromValue(currentOptions.getWhiteBalance());
        if (currentWB == null) {
            currentWB = AppWhiteBalance.DEFAULT_WHITE_BALANCE;
        }
        // A volatile ISO limit comes from currentOptions with MOVIE_DEFAULT as fallback; a
        // non-volatile one is left to the options request started in onCreate.
        if (!firm.isIsoAutoLimitNonVolatile()) {
            currentIsoAutoHighLimit = AppIsoAutoHighLimit.getFromValue(currentOptions.getIsoAutoHighLimit());
            if (currentIsoAutoHighLimit == null) {
                currentIsoAutoHighLimit = AppIsoAutoHighLimit.MOVIE_DEFAULT;
            }
            updateIsoAutoHighLimit(currentIsoAutoHighLimit);
        }
        updateColorTemperatureSwitch(currentWB);
        updatedVideoSize(currentFileFormat);

        // Releases the receiver from an earlier resume before getting a new one with this screen's
        // callbacks.
        if (eventReceiver != null) {
            eventReceiver.destroy();
        }
        eventReceiver = ThetaEventReceiver.getInstance(getApplicationContext(),
                new ThetaEventReceiver.ThetaEventCallback() {
                    @Override
                    public void onWifiDisconnect() {
                        // Wi-Fi loss and a general disconnect both close the screen, Wi-Fi loss
                        // also calling showFirmupNotification; BLE and connect events are ignored
                        // here.
                        failedToConnectToast.show();
                        showFirmupNotification();
                        finish();
                    }

                    @Override
                    public void onBleDisconnect() {

                    }

                    @Override
                    public void onWifiConnect(ThetaConnectStatus connectStatus) {

                    }

                    @Override
                    public void onDisconnect() {
                        failedToConnectToast.show();
                        finish();
                    }

                    @Override
                    public void onBleConnect() {

                    }
                });
    }


    @Override
    public void finish() {
        // Every close, including those from error callbacks, returns the working options and
        // resultCode to the caller.
        Intent intent = new Intent();
        intent.putExtra("KEY_CURRENT_OPTIONS", currentOptions);


        setResult(resultCode, intent);
        super.finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed My Setting result is handled; its options replace currentOptions
        // wholesale and each row is refreshed from them.
        if (requestCode == REQUEST_CODE_OPEN_MY_SETTING && resultCode == ShootIntentDefine.RESULT_MY_SETTING) {
            this.resultCode = resultCode;
            currentOptions = data.getParcelableExtra("KEY_MY_SETTING");
            currentFunction = AppFunction.getFromValue(currentOptions.getFunction());
            // updateIsoAutoHighLimit also writes the value back into currentOptions and saves it
            // when the function is not MY_SETTING.
            updateIsoAutoHighLimit(AppIsoAutoHighLimit.getFromValue(currentOptions.getIsoAutoHighLimit()));
            updatedVideoSize(AppVideoFileFormat.getFromFileFormat(currentOptions.getFileFormat(), firm));
            AppWhiteBalance returnedWB = AppWhiteBalance.getFromValue(currentOptions.getWhiteBalance());
            if (returnedWB == null) {
                returnedWB = AppWhiteBalance.DEFAULT_WHITE_BALANCE;
            }
            updateColorTemperatureSwitch(returnedWB);
            // Recreates the capture setting fragment so it reflects the new options.
            changeSettingView();

        }
    }

    /**
     * On Osc2 firmware, replaces the capture setting fragment with a fresh one built from
     * currentOptions; other firmware hides the container instead.
     */
    private void changeSettingView() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (firm.isOsc2()) {
            fragmentTransaction.replace(R.id.capture_setting_container,
                    MovieCaptureSettingFragment.getInstance(currentOptions));
            fragmentTransaction.commit();
        } else {
            findViewById(R.id.capture_setting_container).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the switch only when the firmware can set color temperature for movies, and checks it
     * only when mode is COLOR_TEMPERATURE.
     */
    private void updateColorTemperatureSwitch(AppWhiteBalance mode) {
        SettingRow colorTemperatureRow = (SettingRow) findViewById(R.id.setting_row_color_temperature_switch);
        if (firm.canSetColorTemperatureMovie()) {
            colorTemperatureRow.setVisibility(View.VISIBLE);
            colorTemperatureRow.setEnabled(true);
            if (mode.equals(AppWhiteBalance.COLOR_TEMPERATURE)) {
                colorTemperatureRow.setChecked(true);
            } else {
                colorTemperatureRow.setChecked(false);
            }
        } else {
            colorTemperatureRow.setVisibility(View.GONE);
        }
    }

    /**
     * Treats remainingVideos as seconds and splits it into hours, minutes and seconds; for 3725
     * this gives 1 hour, 62 - 60 = 2 minutes and 3725 - (3600 + 120) = 5 seconds.
     */
    public void updateRecordingCapacity(final int remainingVideos) {
        long remainingHour = TimeUnit.SECONDS.toHours(remainingVideos);
        long remainingMin = TimeUnit.SECONDS.toMinutes(remainingVideos)
                - TimeUnit.HOURS.toMinutes(remainingHour);
        long remainingSec = TimeUnit.SECONDS.toSeconds(remainingVideos)
                - (TimeUnit.HOURS.toSeconds(remainingHour) + TimeUnit.MINUTES.toSeconds(remainingMin));

        SettingRow remainingCapacity = (SettingRow) findViewById(R.id.setting_row_camera_storage_remaining_capacity);
        remainingCapacity.setStatus(String.format(getString(R.string.parser_movie_remaining_time),
                remainingHour, remainingMin, remainingSec));
    }

    /**
     * Records the new volume so the next dialog opens on it, and shows its label in the row.
     */
    public void updateShutterVolume(final int shutterVolume) {
        currentShutterVolume = AppShutterVolume.getFromValue(shutterVolume);
        SettingRow shutterVolumeRow = (SettingRow) findViewById(R.id.row_shutter_vol);
        shutterVolumeRow.setStatus(AppShutterVolume.getFromValue(shutterVolume).toString(getApplicationContext()));
    }

    /**
     * Posts to the UI thread through runOnUiThread, which runs the update at once when already on
     * that thread.
     */
    private void updatedVideoSize(final AppVideoFileFormat videoFileFormat) {
        MovieSettingActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SettingRow captureSizeRow = (SettingRow) findViewById(R.id.setting_row_capture_size);
                captureSizeRow.setStatus(videoFileFormat.getCaptureSizeString(getApplicationContext()));
            }
        });
    }

    /**
     * Does nothing when the firmware lacks ISO auto limit support, so currentIsoAutoHighLimit and
     * currentOptions keep their old values.
     */
    public void updateIsoAutoHighLimit(AppIsoAutoHighLimit iso) {
        if (firm.canUseIsoAutoLimit()) {
            SettingRow isoLimitRow = (SettingRow) findViewById(R.id.setting_row_iso_limit);
            isoLimitRow.setStatus(iso.toString(getApplicationContext()));
            currentIsoAutoHighLimit = iso;
            // Keeps currentOptions in step so finish returns the new limit.
            currentOptions.setIsoAutoHighLimit(currentIsoAutoHighLimit.getIsoSpeed());

            if (currentFunction != AppFunction.MY_SETTING) {
                PrefSettingOptionsUtil.updateMovieOptions(sharedPreferences, currentOptions, firm);
            }
        }
    }

    /**
     * Starts the screen now when the app is in the foreground; otherwise stores a deferred start
     * in onActivityStartListener, replacing any pending one.
     */
    public static void startView(final Activity activity, final Options options) {
        if (isApplicationForeground(activity)) {
            startOtherCaptureSetting(activity, options);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startOtherCaptureSetting(activity, options);
                }
            };
        }
    }

    private static void startOtherCaptureSetting(Activity activity, Options currentOptions) {
        Intent settingIntent = new Intent(activity, MovieSettingActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses an instance already in the task instead of stacking a
        // second one.
        settingIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        settingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        settingIntent.putExtra("KEY_CURRENT_OPTIONS", currentOptions);
        // The result comes back to the caller under REQUEST_CODE_OPEN_MOVIE_SETTING.
        activity.startActivityForResult(settingIntent, REQUEST_CODE_OPEN_MOVIE_SETTING);
    }


    /**
     * Capture mode changes have no effect on the movie screen.
     */
    @Override
    public void changeNormal() {

    }

    @Override
    public void changeAutoBracketParameter(AppAutoBracket autoBracket) {

    }

    @Override
    public void changeTimeShift(Boolean timeShift) {

    }

    @Override
    public void changeIntervalParameter(AppCaptureInterval captureInterval, AppCaptureNumber captureNumber) {

    }

    @Override
    public void changeExposureDelay(AppExposureDelay exposureDelay) {


        // Sends the delay through SettingOptionsUtil.setAndSyncOptions together with
        // currentOptions; success needs no UI update here.
        Options options = new Options().setExposureDelay(exposureDelay.getExposureDelay());
        SettingOptionsUtil.setAndSyncOptions(
                getApplicationContext(),
                currentOptions,
                options,
                firm,
                new SetOptionsAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(Options result, boolean isStillCapture) {

                    }

                    @Override
                    public void onError(ThetaCommandResult result) {
                        // A busy camera only shows a toast and keeps the screen open; any other
                        // error closes it.
                        if (result.equals(ThetaCommandResult.FAIL_DEVICE_BUSY)) {
                            deviceBusyToast.show();
                        } else {
                            failedToConnectToast.show();
                            finish();
                        }

                    }

                }
        );
    }

    @Override
    public void changeCompositeParameter(AppCompositeShootingTime compositeShootingTime, AppCompositeOutputInterval compositeOutputInterval) {

    }


    /**
     * Single-choice dialog listing the video sizes enabled for the model, which calls
     * changeVideoSize on the host activity when one is picked.
     */
    public static class ChangeVideoSizeDialog extends ThetaDialogFragment {
        private MovieSettingActivity activity;
        private FileFormat fileFormat;


        private CameraFirmVersion firmVersion;

        public static ChangeVideoSizeDialog newInstance(FileFormat fileFormat, CameraFirmVersion version) {
            return new ChangeVideoSizeDialog(fileFormat, version);
        }

        public ChangeVideoSizeDialog() {
        }

        /**
         * Fields are set through the constructor, not a Bundle, so if the fragment is recreated
         * they are taken from the host activity instead.
         */
        ChangeVideoSizeDialog(FileFormat fileFormat, CameraFirmVersion version) {
            this.fileFormat = fileFormat;
            firmVersion = version;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // The cast requires MovieSettingActivity as the host; the reference supplies fallback
            // values and applies the choice.
            this.activity = ((MovieSettingActivity) activity);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A null firmVersion means the no-argument constructor was used, as on recreation, so
            // both values come from the host.
            if (firmVersion == null) {
                fileFormat = activity.currentOptions.getFileFormat();
                firmVersion = activity.firm;
            }
            final List<AppVideoFileFormat> videoFileFormatList = AppVideoFileFormat.getEnabledList(firmVersion.getModelName());
            final String[] videoFileFormatStringList = AppVideoFileFormat.getEnabledSizeStringList(activity.getApplicationContext(), firmVersion.getModelName());
            // Index of the current size in the enabled list; -1 when it is not there, which leaves
            // no item checked.
            final int selected = videoFileFormatList.indexOf(AppVideoFileFormat.getFromFileFormat(fileFormat, firmVersion));

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setTitle(R.string.text_capture_size);
            alertDialogBuilder.setSingleChoiceItems(videoFileFormatStringList, selected, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which indexes videoFileFormatList directly, so the label list must keep the
                    // same order.
                    AppVideoFileFormat fileFormat = videoFileFormatList.get(which);
                    activity.changeVideoSize(fileFormat);
                    dismissAllowingStateLoss();
                }
            });
            return alertDialogBuilder.create();

        }
    }


    /**
     * Sets the file format on the camera; on success the camera's reported format updates the row,
     * currentFileFormat and currentOptions, and is saved unless the function is MY_SETTING.
     */
    private void changeVideoSize(final AppVideoFileFormat fileFormat) {
        SetOptionsAsyncTask mSetOptionsAsyncTask = new SetOptionsAsyncTask(
                getApplicationContext(),
                getFragmentManager(),
                new Options().setFileFormat(fileFormat.getFileFormat()),
                new SetOptionsAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(Options result, boolean isStillCapture) {
                        AppVideoFileFormat appVideoFileFormat = AppVideoFileFormat.getFromFileFormat(result.getFileFormat(), firm);
                        SettingRow captureSize = (SettingRow) findViewById(R.id.setting_row_capture_size);
                        captureSize.setStatus(appVideoFileFormat.getCaptureSizeString(getApplicationContext()));
                        currentFileFormat = appVideoFileFormat;
                        currentOptions.setFileFormat(currentFileFormat.getFileFormat());

                        if (currentFunction != AppFunction.MY_SETTING) {
                            PrefSettingOptionsUtil.updateMovieOptions(sharedPreferences, currentOptions, firm);
                        }

                        // Remaining recording time depends on the video size, so it is read again
                        // after the change.
                        GetOptionsAsyncTask getOptionsAsyncTask;
                        getOptionsAsyncTask = new GetOptionsAsyncTask(
                                getApplicationContext(),
                                new OptionNames().remainingVideos(),
                                new GetOptionsAsyncTask.CallBackTask() {
                                    @Override
                                    public void onComplete(Options result) {
                                        Integer remainingVideos = result.getRemainingVideos();
                                        if (remainingVideos != null) {
                                            updateRecordingCapacity(remainingVideos);
                                        }
                                    }

                                    @Override
                                    public void onError(ThetaCommandResult result) {
                                        switch (result) {
                                            // A mode mismatch closes the screen without a toast.
                                            case FAIL_MODE_MISMATCH:
                                                finish();
                                                break;
                                            default:
                                                failedToConnectToast.show();
                                                finish();
                                                break;
                                        }
                                    }
                                }
                        );
                        getOptionsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                    }

                    @Override
                    public void onError(ThetaCommandResult thetaCommandResult) {
                        // A mode mismatch closes quietly, a busy camera keeps the screen open with
                        // a toast, and anything else is handled as a lost connection.
                        switch (thetaCommandResult) {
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
                }
        );
        mSetOptionsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}

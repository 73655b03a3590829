/*
 * Drives the movie-recording screen: it shows remaining recording time, movie size and camera
 * battery, keeps the camera's video options in step with the app, and moves the view between
 * standby, self-timer countdown and recording. Camera calls run as AsyncTasks on the thread pool,
 * and several of their results are posted back with runOnUiThread before views change. A recording
 * begins in startCapture, is drawn by makeViewVideoCapturing and is stopped through stopCapture.
 * changeToWaitingScreen resets the recording state, reports the recorded time and hands over to
 * makeViewVideoStandby. Many of these paths read and write state held by the base class, such as
 * currentCaptureStatus, currentOptions and the progress dialog, so the order in which they run
 * matters.
 */
package cn.galvitro.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import cn.galvitro.R;
import cn.galvitro.camera.settingvalue.AppApertureValue;
import cn.galvitro.camera.settingvalue.AppBatteryStatus;
import cn.galvitro.camera.settingvalue.AppBatteryStatusOsc2;
import cn.galvitro.camera.settingvalue.AppCaptureMode;
import cn.galvitro.camera.settingvalue.AppCaptureStatus;
import cn.galvitro.camera.settingvalue.AppColorTemperature;
import cn.galvitro.camera.settingvalue.AppExposureCompensation;
import cn.galvitro.camera.settingvalue.AppExposureDelay;
import cn.galvitro.camera.settingvalue.AppExposureProgram;
import cn.galvitro.camera.settingvalue.AppFilterOption;
import cn.galvitro.camera.settingvalue.AppShutterSpeed;
import cn.galvitro.camera.settingvalue.AppVideoFileFormat;
import cn.galvitro.camera.settingvalue.AppVideoIsoSpeed;
import cn.galvitro.camera.settingvalue.AppWhiteBalance;
import cn.galvitro.connectiontask.GetOptionsAsyncTask;
import cn.galvitro.connectiontask.SetOptionsAsyncTask;
import cn.galvitro.connectiontask.StartCaptureTask;
import cn.galvitro.connectiontask.StartMovieCaptureTask;
import cn.galvitro.connectiontask.StartSelfTimerTask;
import cn.galvitro.connectiontask.StopCaptureTask;
import cn.galvitro.connectiontask.ThetaCommandResult;
import cn.galvitro.receiver.ChangeCapturingScreenReceiver;
import cn.galvitro.util.FirebaseTracking;
import cn.galvitro.util.SettingOptionsUtil;
import cn.galvitro.view.dialog.SimpleProgressDialog;
import cn.galvitro.view.shooting.container.ParameterContainer;
import cn.galvitro.view.shooting.listener.OnSelectorStoppedListener;
import cn.galvitro.view.shooting.parts.CaptureSettingItem;
import cn.galvitro.view.shooting.parts.CaptureSettingSelector;

import com.galvitro.thetalibrary.http.entity.FileFormat;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Movie-mode specialisation of the shooting screen; the base class supplies the shared fields
 * (firmVersion, currentOptions, setting items, toasts) and calls back into the overrides below.
 */
public class MovieActivity extends ShootingBaseActivity {
    /**
     * Released in finish when set; this class never assigns it, so it stays null unless something
     * else sets it.
     */
    private ChangeCapturingScreenReceiver changeScreenReceiver = null;
    /**
     * Built once in makeToast and reused each time a recording ends, so repeated shows reuse the
     * same Toast object.
     */
    private Toast recordingFinishedToast;
    private ParameterContainer movieSizeContainer;
    private ParameterContainer limitTimeContainer;
    private ParameterContainer batteryCapacityContainer;
    /**
     * Remaining recording time in seconds, as last read from the camera; callbackRecordedTime
     * counts down from it during a recording.
     */
    private int remainingVideo;
    /**
     * Last video format derived from currentOptions for this firmware; it gives the resolution
     * text and the format written back to the camera.
     */
    private AppVideoFileFormat videoFileFormat;
    /**
     * Set by initRecordingStart when a countdown completes and cleared in changeToWaitingScreen;
     * while true, ending the recording shows the finished toast.
     */
    private boolean recordingStart = false;
    /**
     * True until the first recorded-time callback after initRecordingStart, which then stores its
     * elapsed seconds in firstRecordedTime as the countdown baseline.
     */
    private boolean isFirstRecordedTime;
    private int firstRecordedTime;
    /**
     * Latest elapsed recording seconds; sent once as the recording_time event and then reset to 0
     * so the same value is not sent twice.
     */
    private int currentRecordTime;
    /**
     * Shared listener that every recording state puts on the shutter button, so one tap always
     * goes to stopCapture.
     */
    private final View.OnClickListener STOP_CAPTURE = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            stopCapture(view);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set ahead of super.onCreate, so any view lookup the base class makes
        // during its own onCreate finds this screen's layout.
        setContentView(R.layout.activity_movie);

        super.onCreate(savedInstanceState);

        makeToast();

        // Containers are added in this order (time limit, movie size, battery), which sets their
        // order in captureMethodView.
        limitTimeContainer = new ParameterContainer(getApplicationContext());
        limitTimeContainer.addTextTitle();
        limitTimeContainer.addTextValue();
        limitTimeContainer.setTitle(R.string.recording_time_limit);
        captureMethodView.addParameterContainer(limitTimeContainer);

        movieSizeContainer = new ParameterContainer(getApplicationContext());
        movieSizeContainer.addTextTitle();
        movieSizeContainer.addTextValue();
        movieSizeContainer.setTitle(R.string.movie_size_select);
        captureMethodView.addParameterContainer(movieSizeContainer);

        // Left empty here because its title and value widgets depend on the camera model and are
        // added below.
        batteryCapacityContainer = new ParameterContainer(getApplicationContext());
        captureMethodView.addParameterContainer(batteryCapacityContainer);


        captureProgressView.setOutline(R.string.recording, getResources().getColor(R.color.recording_color));

        // On firmware without a movie self-timer the delay is forced to OFF, so the number shown
        // and later isSelfTimerEnabled checks agree with what the camera can do.
        if (!firmVersion.canDoMovieSelfTimer()) {
            currentExposureDelay = AppExposureDelay.OFF;
        }
        captureMethodView.setSelfTimerNumber(currentExposureDelay.getExposureDelay());



        String level = connectStatus.getBatteryState();
        float percent = connectStatus.getBatteryLevel();
        // OSC1 models show a text title with a battery image; other models show a battery icon as
        // title and the level as text, which is why each branch adds different widgets.
        if (firmVersion.isOsc1()) {
            AppBatteryStatus appBatteryStatus = AppBatteryStatus.get(level, percent);
            // An unmapped state leaves the container empty; callbackBatteryState then only sets a
            // value on it.
            if (appBatteryStatus != null) {
                batteryCapacityContainer.addTextTitle();
                batteryCapacityContainer.setTitle(R.string.camera_battery_remaining_capacity);
                batteryCapacityContainer.addImageValue();
                batteryCapacityContainer.setValue(appBatteryStatus.getImageWhiteResourceId());
            }
        } else {
            AppBatteryStatusOsc2 appBatteryStatusOsc2 = AppBatteryStatusOsc2.get(level, percent);
            batteryCapacityContainer.addImageTitle();
            batteryCapacityContainer.setTitle(appBatteryStatusOsc2.getWhiteIconResourceId());
            batteryCapacityContainer.addTextValue();
            batteryCapacityContainer.setValue(appBatteryStatusOsc2.getBatteryLevel());
        }

        initPreviewButton(true);
    }


    /**
     * Kept as a separate protected method so the finished toast can be rebuilt or replaced without
     * touching onCreate.
     */
    protected void makeToast() {
        recordingFinishedToast = Toast.makeText(getApplicationContext(), R.string.recording_finished, Toast.LENGTH_SHORT);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the screen to match the camera's status: recording-like states reload the video
        // options and redraw the recording view, while every other status pushes settings and
        // shows standby.
        switch (currentCaptureStatus) {
            // There is no break after this case: a countdown with no local self-timer task clears
            // the countdown text, then runs the same option reload as a recording.
            case CAPTURE_STATUS_SELF_TIMER_COUNTDOWN:
                if (startSelfTimerTask == null) {
                    selfTimerProgressView.clearDetail();
                }
            case CAPTURE_STATUS_SHOOTING:
            case CAPTURE_STATUS_VIDEO_SHOOTING:
                // The option names requested depend on what the firmware can change in movie mode:
                // the full exposure set, exposure compensation with colour temperature, or file
                // format only.
                if (firmVersion.canChangeExposureProgramMovie()) {
                    loadCameraSettingOptions
                            .exposureProgram()
                            .shutterSpeed()
                            .iso()
                            .aperture()
                            .whiteBalance()
                            .exposureCompensation()
                            .fileFormat();
                } else if (firmVersion.canSetColorTemperatureImage()) {
                    loadCameraSettingOptions.exposureCompensation();
                    loadCameraSettingOptions.colorTemperature();
                    loadCameraSettingOptions.fileFormat();
                } else {
                    loadCameraSettingOptions.fileFormat();
                }
                // remainingVideos is added to the same name list, so one request returns both the
                // settings and the remaining time.
                new GetOptionsAsyncTask(getApplicationContext(), loadCameraSettingOptions.remainingVideos(), new GetOptionsAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(Options options) {
                        changeParameterViewFromExposureProgram(options);
                        setCaptureMethodView(options);
                        updateFileFormat(currentOptions.getFileFormat());
                        // Icons are re-enabled only if the status has gone back to idle by the
                        // time the reply arrives.
                        setIconEnabled(currentCaptureStatus == AppCaptureStatus.CAPTURE_STATUS_IDLE);
                    }

                    @Override
                    public void onError(ThetaCommandResult result) {
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // Called right after starting the request, so the recording view is drawn without
                // waiting for the options reply.
                changeToShootingScreen(currentCaptureStatus, true);
                break;
            default:
                new GetOptionsAsyncTask(getApplicationContext(), new OptionNames().remainingVideos(), new GetOptionsAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(Options options) {
                        setCaptureMethodView(options);
                    }

                    @Override
                    public void onError(ThetaCommandResult result) {
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // Outside my-setting mode the app's currentOptions are adjusted for this firmware
                // and written to the camera; in my-setting mode the camera's values are left alone
                // and only the movie size is redrawn.
                if (!currentFunction.isMySettingMode()) {
                    Options setOptions = SettingOptionsUtil.adjustSetOptions(currentOptions, firmVersion);
                    SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), currentOptions,
                            setOptions,
                            firmVersion,
                            new SetOptionsAsyncTask.CallBackTask() {
                                @Override
                                public void onComplete(Options options, boolean isSynced) {
                                    updateFileFormat(currentOptions.getFileFormat());
                                }

                                @Override
                                public void onError(ThetaCommandResult result) {
                                    // CANCEL is ignored; any other failure shows the connection
                                    // toast and closes the screen.
                                    if (result != ThetaCommandResult.CANCEL) {
                                        failedToConnectToast.show();
                                        finish();
                                    }
                                }
                            });
                } else {
                    updateFileFormat(currentOptions.getFileFormat());
                }
                changeToWaitingScreen(false);
                break;
        }
        makePreviewSwitch();
    }

    @Override
    Options getShootingMethodParameter() {
        return null;
    }

    @Override
    void setCaptureMethodView(Options options) {
        remainingVideo = options.getRemainingVideos();
        limitTimeContainer.setValue(updateRecordingCapacity(remainingVideo));
    }

    @Override
    void changeToShootingScreen(final AppCaptureStatus captureStatus, boolean isToMySettingMode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                makeViewVideoCapturing(captureStatus);
            }
        });
    }

    @Override
    void changeToWaitingScreen(boolean isToastNeeded) {
        // The idle status is set at once on the calling thread, before the posted UI work runs, so
        // later status checks already see idle.
        currentCaptureStatus = AppCaptureStatus.CAPTURE_STATUS_IDLE;

        if (startSelfTimerTask != null) {
            startSelfTimerTask.cancelSelfTimer();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The video format is re-derived from currentOptions and, outside my-setting mode,
                // written back to the camera before the remaining time is read again.
                videoFileFormat = AppVideoFileFormat.getFromFileFormat(currentOptions.getFileFormat(), firmVersion);
                if (!currentFunction.isMySettingMode()) {
                    new SetOptionsAsyncTask(getApplicationContext(), getFragmentManager(), new Options().setFileFormat(videoFileFormat.getFileFormat()), new SetOptionsAsyncTask.CallBackTask() {
                        @Override
                        public void onComplete(Options options, boolean isSynced) {
                            updateFileFormat(options.getFileFormat());

                            // The remaining time is requested only after the format write
                            // completes, so it reflects the format just set.
                            new GetOptionsAsyncTask(getApplicationContext(), new OptionNames().remainingVideos(), new GetOptionsAsyncTask.CallBackTask() {
                                @Override
                                public void onComplete(Options options) {
                                    setCaptureMethodView(options);
                                }

                                @Override
                                public void onError(ThetaCommandResult result) {
                                }
                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                        @Override
                        public void onError(ThetaCommandResult result) {
                            // A busy device or a cancelled request keeps the screen open; any
                            // other error closes it.
                            if (result != ThetaCommandResult.FAIL_DEVICE_BUSY && result != ThetaCommandResult.CANCEL) {
                                failedToConnectToast.show();
                                finish();
                            }
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    updateFileFormat(videoFileFormat.getFileFormat());
                }
                updateSelfTimerNumber(currentExposureDelay.getExposureDelay());

                changeParameterViewFromExposureProgram(currentOptions);

                makeViewVideoStandby();

                // The finished toast and the recording_time event are sent when a
                // countdown-started recording ends or when the caller asks for the toast.
                if (recordingStart || isToastNeeded) {
                    recordingFinishedToast.show();

                    // A zero time is skipped, so no event is sent when no recorded-time callback
                    // arrived or it was already reported.
                    if (currentRecordTime != 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("time", FirebaseTracking.makeRecordingTimeLabel(currentRecordTime));
                        FirebaseTracking.track(getApplicationContext(), "recording_time", bundle);
                        currentRecordTime = 0;
                    }
                }
                recordingStart = false;

                // Dismisses the dialog shown by stopCapture or onChangeExposureProgram; clearing
                // the field lets the next caller create a new one.
                if (simpleProgressDialog != null) {
                    simpleProgressDialog.dismissAllowingStateLoss();
                    simpleProgressDialog = null;
                }
            }
        });
    }

    @Override
    void callbackCapturedPictureNum(int count) {
    }

    @Override
    protected void onChangeExposureProgram(AppExposureProgram program) {
        if (simpleProgressDialog == null) {
            simpleProgressDialog = new SimpleProgressDialog();
            simpleProgressDialog.showAllowingStateLoss(getFragmentManager());
        }
        videoFileFormat = AppVideoFileFormat.getFromFileFormat(currentOptions.getFileFormat(), firmVersion);
        movieSizeContainer.setValue(videoFileFormat.getResolutionString(getApplicationContext()));
        Options options = new Options();
        // The copy keeps currentOptions unchanged until the sync callback reports back.
        options.update(currentOptions);
        options.setExposureProgram(program.getExposureProgram());

        Options setOptions = SettingOptionsUtil.adjustSetOptions(options, firmVersion);

        SettingOptionsUtil.setAndSyncOptions(getApplicationContext(),
                currentOptions,
                setOptions,
                firmVersion,
                new SetOptionsAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(Options options, boolean isSynced) {
                        changeParameterViewFromExposureProgram(currentOptions);
                    }

                    @Override
                    public void onError(ThetaCommandResult result) {
                        if (result == ThetaCommandResult.FAIL_DEVICE_BUSY) {
                            deviceBusyToast.show();
                        } else if (result == ThetaCommandResult.CANCEL) {
                            // On cancel the parameter view is rebuilt from currentOptions, which
                            // returns the selectors to the camera's values.
                            changeParameterViewFromExposureProgram(currentOptions);
                        } else {
                            failedToConnectToast.show();
                            finish();
                        }
                    }
                });
    }

    @Override
    void initSettingContainer(Options options) {
        AppExposureProgram appExposureProgram = AppExposureProgram.getFromValue(options.getExposureProgram());
        AppExposureCompensation appExposureCompensation = AppExposureCompensation.getFromValue(currentOptions.getExposureCompensation());
        AppShutterSpeed appShutterSpeed = AppShutterSpeed.getFromValue(currentOptions.getShutterSpeed());
        AppVideoIsoSpeed appVideoIsoSpeed = AppVideoIsoSpeed.getFromValue(currentOptions.getIso());
        AppApertureValue appApertureValue = AppApertureValue.getFromValue(currentOptions.getApertureValue());
        AppWhiteBalance appWhiteBalance = AppWhiteBalance.getFromValue(currentOptions.getWhiteBalance());
        AppColorTemperature appColorTemperature = AppColorTemperature.getFromValue(currentOptions.getColorTemperature());

        evSettingItem.setSelector(new CaptureSettingSelector().makeEvSettingSelector(getApplicationContext(), appExposureCompensation));
        evSettingItem.setValueResIdList(AppExposureCompensation.getNameStringResourceIdList());
        evSettingItem.setParamResourceId(appExposureCompensation.getNameStringResourceId());
        evSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int selectedIndex) {
                // EV, aperture and colour temperature map the index straight onto enum order, so
                // their selectors must list every value in that order.
                AppExposureCompensation appExposureCompensation = AppExposureCompensation.values()[selectedIndex];
                Options options = new Options().setExposureCompensation(appExposureCompensation.getValue());
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions, options, firmVersion, defaultSetOptionsCallBack);
            }
        });

        // Movie mode has no filter choice: the item is fixed to off and gets no listener.
        filterSettingItem.setSelector(CaptureSettingSelector.makeNoFilterOptionSettingSelector(getApplicationContext()));
        filterSettingItem.setParamResourceId(AppFilterOption.FILTER_OFF.getNameStringResourceId());

        isoSettingItem.setSelector(CaptureSettingSelector.makeMovieIsoSettingSelector(getApplicationContext(), appVideoIsoSpeed, firmVersion));
        isoSettingItem.setValueResIdList(AppVideoIsoSpeed.getNameStringResourceIdList(firmVersion.getModelName()));
        isoSettingItem.setParamResourceId(appVideoIsoSpeed.getNameStringResourceId());
        isoSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int selectedIndex) {
                // The index is resolved against the ISO values enabled for this model, the same
                // filtered list the selector was built from.
                AppVideoIsoSpeed appIsoSpeed = AppVideoIsoSpeed.getEnabledList(firmVersion.getModelName()).get(selectedIndex);
                Options options = new Options().setIso(appIsoSpeed.getIsoSpeed());
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions, options, firmVersion, defaultSetOptionsCallBack);
            }
        });

        shutterSpeedSettingItem.setSelector(CaptureSettingSelector.makeShutterSpeedSettingSelector(getApplicationContext(), appExposureProgram, AppCaptureMode.VIDEO, appShutterSpeed, firmVersion));
        shutterSpeedSettingItem.setValueResIdList(AppShutterSpeed.getNameStringResourceIdList(appExposureProgram, AppCaptureMode.VIDEO, firmVersion.getModelName()));
        shutterSpeedSettingItem.setParamResourceId(appShutterSpeed.getNameStringResourceId());
        shutterSpeedSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int selectedIndex) {
                // The index is resolved against the list for currentExposureProgram, so it must be
                // the same program the selector was built from.
                AppShutterSpeed appShutterSpeed = AppShutterSpeed.getEnabledList(currentExposureProgram, AppCaptureMode.VIDEO, firmVersion.getModelName()).get(selectedIndex);
                Options options = new Options().setShutterSpeed(appShutterSpeed.getValue());
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions, options, firmVersion, defaultSetOptionsCallBack);
            }
        });

        apertureSettingItem.setSelector(CaptureSettingSelector.makeApertureSettingSelector(getApplicationContext(), appApertureValue));
        apertureSettingItem.setValueResIdList(AppApertureValue.getNameStringResourceIdList());
        apertureSettingItem.setParamResourceId(appApertureValue.getNameStringResourceId());
        apertureSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int selectedIndex) {
                AppApertureValue appApertureValue = AppApertureValue.values()[selectedIndex];
                Options options = new Options().setApertureValue(appApertureValue.getValue());

                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions, options, firmVersion, defaultSetOptionsCallBack);
            }
        });

        whiteBalanceSettingItem.setSelector(CaptureSettingSelector.makeWhiteBalanceSettingSelector(getApplicationContext(), appWhiteBalance));
        whiteBalanceSettingItem.setValueResIdList(AppWhiteBalance.getIconSelectorResourceIdList());
        whiteBalanceSettingItem.setParamResourceId(appWhiteBalance.getIconSelectorResourceId());
        whiteBalanceSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int selectedIndex) {
                // White balance resolves the index through getList rather than values().
                AppWhiteBalance appWhiteBalance = AppWhiteBalance.getList().get(selectedIndex);
                Options options = new Options().setWhiteBalance(appWhiteBalance.getValue());
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions, options, firmVersion, defaultSetOptionsCallBack);
            }
        });

        colorTemperatureSettingItem.setSelector(CaptureSettingSelector.makeColorTemperatureSettingSelector(getApplicationContext(), appColorTemperature));
        colorTemperatureSettingItem.setValueResIdList(AppColorTemperature.getNameStringResourceIdList());
        colorTemperatureSettingItem.setParamResourceId(appColorTemperature.getNameStringResourceId());
        colorTemperatureSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int selectedIndex) {
                AppColorTemperature appColorTemperature = AppColorTemperature.values()[selectedIndex];
                Options options = new Options().setColorTemperature(appColorTemperature.getValue());
                SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions, options, firmVersion, defaultSetOptionsCallBack);
            }
        });
    }

    @Override
    protected void changeParameterViewFromExposureProgram(Options options) {
        // Firmware that can change the exposure program in movie mode uses the base layout;
        // otherwise this class builds a reduced one and hides the program button.
        if (firmVersion.canChangeExposureProgramMovie()) {
            super.changeParameterViewFromExposureProgram(options);
        } else {
            // All items are initialised first, so the value lists set there stay in place when the
            // items below get new selectors and listeners.
            initSettingContainer(options);

            // With colour temperature support, EV is shown next to either colour temperature (when
            // white balance is COLOR_TEMPERATURE) or white balance; for example COLOR_TEMPERATURE
            // gives the items EV and colour temperature.
            if (firmVersion.canSetColorTemperatureMovie()) {
                List<CaptureSettingItem> list = new ArrayList<>();

                AppWhiteBalance appWhiteBalance = AppWhiteBalance.getFromValue(currentOptions.getWhiteBalance());
                AppColorTemperature appColorTemperature = AppColorTemperature.getFromValue(currentOptions.getColorTemperature());
                AppExposureCompensation appExposureCompensation = AppExposureCompensation.getFromValue(currentOptions.getExposureCompensation());

                evSettingItem.setSelector(CaptureSettingSelector.makeEvSettingSelector(getApplicationContext(), appExposureCompensation));
                evSettingItem.setParamResourceId(appExposureCompensation.getNameStringResourceId());
                evSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
                    @Override
                    public void onStopped(int selectedIndex) {
                        AppExposureCompensation appExposureCompensation = AppExposureCompensation.values()[selectedIndex];
                        Options options = new Options().setExposureCompensation(appExposureCompensation.getValue());
                        SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions, options, firmVersion, defaultSetOptionsCallBack);
                    }
                });
                list.add(evSettingItem);
                if (appWhiteBalance == AppWhiteBalance.COLOR_TEMPERATURE) {
                    colorTemperatureSettingItem.setSelector(CaptureSettingSelector.makeColorTemperatureSettingSelector(getApplicationContext(), appColorTemperature));
                    colorTemperatureSettingItem.setParamResourceId(appColorTemperature.getNameStringResourceId());
                    colorTemperatureSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
                        @Override
                        public void onStopped(int selectedIndex) {
                            AppColorTemperature appColorTemperature = AppColorTemperature.values()[selectedIndex];
                            Options options = new Options().setColorTemperature(appColorTemperature.getValue());
                            SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions, options, firmVersion, defaultSetOptionsCallBack);
                        }
                    });
                    list.add(colorTemperatureSettingItem);
                } else {
                    whiteBalanceSettingItem.setSelector(CaptureSettingSelector.makeWhiteBalanceSettingSelector(getApplicationContext(), appWhiteBalance));
                    whiteBalanceSettingItem.setParamResourceId(appWhiteBalance.getIconSelectorResourceId());
                    whiteBalanceSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
                        @Override
                        public void onStopped(int selectedIndex) {
                            AppWhiteBalance appWhiteBalance = AppWhiteBalance.getList().get(selectedIndex);
                            Options options = new Options().setWhiteBalance(appWhiteBalance.getValue());
                            SettingOptionsUtil.setAndSyncOptions(getApplicationContext(), getFragmentManager(), currentOptions, options, firmVersion, defaultSetOptionsCallBack);
                        }
                    });
                    list.add(whiteBalanceSettingItem);
                }
                captureParameterView.setCaptureItems(list);
            } else {
                // Without colour temperature support no settings are offered, so the whole
                // parameter view is hidden.
                captureParameterView.setVisibility(View.INVISIBLE);
            }

            ((ImageButton) findViewById(R.id.btn_change_exposure_program)).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    void callbackBatteryState(final String state, final float level) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (firmVersion.isOsc1()) {
                    AppBatteryStatus appBatteryStatus = AppBatteryStatus.get(state, level);
                    // As in onCreate, an OSC1 status that does not map leaves the value as it is.
                    if (appBatteryStatus != null) {
                        batteryCapacityContainer.setValue(appBatteryStatus.getImageWhiteResourceId());
                    }
                } else {
                    AppBatteryStatusOsc2 appBatteryStatusOsc2 = AppBatteryStatusOsc2.get(state, level);
                    batteryCapacityContainer.setTitle(appBatteryStatusOsc2.getWhiteIconResourceId());
                    batteryCapacityContainer.setValue(appBatteryStatusOsc2.getBatteryLevel());
                }
            }
        });
    }

    @Override
    void callbackRecordedTime(final int second) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If no recording was started through initRecordingStart, the flag stays false and
                // the baseline keeps its previous value, 0 at first.
                if (isFirstRecordedTime) {
                    firstRecordedTime = second;
                    isFirstRecordedTime = false;
                }
                limitTimeContainer.setValue(updateRecordingCapacity(remainingVideo + firstRecordedTime - second));
                captureProgressView.setDetail(updateRecordedTime(second));
                currentRecordTime = second;
            }
        });
    }

    @Override
    void countDownComplete() {
        closeSelfTimerCountdown();
        initRecordingStart();
    }

    /**
     * Splits a number of seconds into hours, minutes and seconds; for example 3725 gives 1 hour,
     * then 62 - 60 = 2 minutes, then 3725 - (3600 + 120) = 5 seconds.
     */
    private String updateRecordingCapacity(int second) {
        int hours = (int) TimeUnit.SECONDS.toHours(second);
        int minutes = (int) TimeUnit.SECONDS.toMinutes(second) - (int) TimeUnit.HOURS.toMinutes(hours);
        int seconds = (int) TimeUnit.SECONDS.toSeconds(second) - (int) (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes));

        return String.format(getString(R.string.parser_movie_remaining_time), hours, minutes, seconds);
    }

    /**
     * Uses total minutes with no hours part, so 125 becomes 2 and 5, and 3700 becomes 61 and 40.
     */
    private String updateRecordedTime(int second) {
        int minutes = (int) TimeUnit.SECONDS.toMinutes(second);
        int seconds = (int) TimeUnit.SECONDS.toSeconds(second) - (int) TimeUnit.MINUTES.toSeconds(minutes);
        return String.format(getString(R.string.parser_movie_recorded_time), minutes, seconds);
    }

    private void updateFileFormat(final FileFormat fileFormat) {
        // Posted to the UI thread because it is called from option callbacks; it also updates
        // videoFileFormat, which changeToWaitingScreen and onChangeExposureProgram read.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoFileFormat = AppVideoFileFormat.getFromFileFormat(fileFormat, firmVersion);
                movieSizeContainer.setValue(videoFileFormat.getResolutionString(getApplicationContext()));
            }
        });
    }

    @Override
    protected void startCapture() {
        captureParameterView.closeSelectorArea();
        if (currentExposureDelay.isSelfTimerEnabled()) {
            makeViewVideoCapturing(AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_REMOTE);
        } else {
            makeViewVideoCapturing(AppCaptureStatus.CAPTURE_STATUS_REMOTE_SHOOTING);
        }

        new StartMovieCaptureTask(getApplicationContext(), new StartCaptureTask.ResultCallback() {
            @Override
            public void onComplete() {
                Bundle bundle = new Bundle();
                bundle.putString("size", FirebaseTracking.makeSize(currentOptions));
                bundle.putString("data", FirebaseTracking.makeSettingParamLabel(firmVersion, currentOptions, currentExposureProgram, currentExposureDelay, currentFunction));
                FirebaseTracking.track(getApplicationContext(), "start_recording", bundle);
            }

            @Override
            public void onReceiveCommunicationTime(long communicationTime) {
                // The camera's communication time is passed to the base self-timer start, which
                // uses it for the countdown.
                startSelfTimer(communicationTime);
            }

            @Override
            public void onError(ThetaCommandResult result) {
                // On failure the screen goes back to standby, which re-enables the shutter and
                // refreshes the remaining time.
                makeViewVideoStandby();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Draws the recording or countdown view for the given status and then makes it the current
     * status; icons and settings stay disabled until standby.
     */
    private void makeViewVideoCapturing(AppCaptureStatus captureStatus) {
        setIconEnabled(false);

        switch (captureStatus) {
            case CAPTURE_STATUS_SELF_TIMER_COUNTDOWN:
                setShutterButton(R.drawable.selector_recording_video_btn, true, STOP_CAPTURE);
                if (currentCaptureStatus != AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_REMOTE) {
                    showNoPreview();
                    offPreviewImage.setVisibility(View.GONE);
                    // The self-timer task is created once and reused; its only action is to
                    // dismiss the progress dialog when the camera refuses to cancel.
                    if (startSelfTimerTask == null) {
                        startSelfTimerTask = new StartSelfTimerTask(new StartSelfTimerTask.CallBack() {
                            @Override
                            public void onCountDown(int second) {
                            }

                            @Override
                            public void onCountDownComplete() {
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
                            public void onCancel() {
                            }
                        });
                    }
                    showSelfTimerCountdown(startSelfTimerTask.isCountDownRunning(), currentExposureDelay.getExposureDelay());
                }

                break;
            case CAPTURE_STATUS_SHOOTING:
            case CAPTURE_STATUS_VIDEO_SHOOTING:
                showNoPreview();
                closeSelfTimerCountdown();
                setShutterButton(R.drawable.selector_recording_video_btn, true, STOP_CAPTURE);
                break;
            // Remote states pass false to setShutterButton where the camera-driven states pass
            // true.
            case CAPTURE_STATUS_REMOTE_SHOOTING:
                showNoPreview();
                closeSelfTimerCountdown();
                setShutterButton(R.drawable.selector_recording_video_btn, false, STOP_CAPTURE);
                break;
            case CAPTURE_STATUS_SELF_TIMER_REMOTE:
                showNoPreview();
                offPreviewImage.setVisibility(View.GONE);
                setShutterButton(R.drawable.selector_recording_video_btn, false, STOP_CAPTURE);
                showSelfTimerCountdown(false, currentExposureDelay.getExposureDelay());
                break;
            default:
                break;
        }
        currentCaptureStatus = captureStatus;

        captureParameterView.closeSelectorArea();
        captureParameterView.setEnabled(false);
        captureProgressView.setVisibility(View.VISIBLE);
        // The recorded-time text is reset to zero, so a new recording never starts from the last
        // recording's value.
        captureProgressView.setDetail(updateRecordedTime(0));
    }

    @Override
    protected void stopCapture(View view) {
        if (simpleProgressDialog == null) {
            simpleProgressDialog = new SimpleProgressDialog();
            simpleProgressDialog.showAllowingStateLoss(getFragmentManager());
        }
        view.setEnabled(false);
        if (currentCaptureStatus == AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_COUNTDOWN) {
            startSelfTimerTask.stopSelfTimer(getApplicationContext());
        } else {
            // On success the dialog stays up; within this class it is dismissed by
            // changeToWaitingScreen.
            new StopCaptureTask(getApplicationContext(), new StopCaptureTask.CallBackTask() {
                @Override
                public void onComplete() {
                    FirebaseTracking.track(getApplicationContext(), "stop_recording", null);
                }

                @Override
                public void onError(ThetaCommandResult result) {
                    // Any error re-enables the button and drops the dialog; only a disconnected
                    // camera also closes the screen.
                    view.setEnabled(true);
                    if (simpleProgressDialog != null) {
                        simpleProgressDialog.dismissAllowingStateLoss();
                        simpleProgressDialog = null;
                    }
                    if (result == ThetaCommandResult.FAIL_SERVICE_UNAVAILABLE) {
                        deviceBusyToast.show();
                    } else if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                        failedToConnectToast.show();
                        finish();
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns the screen to the idle state: stops any countdown, restores the start-video shutter,
     * redraws the preview switch and refreshes the remaining time.
     */
    private void makeViewVideoStandby() {
        if (startSelfTimerTask != null) {
            startSelfTimerTask.cancelSelfTimer();
        }
        closeSelfTimerCountdown();

        captureProgressView.setVisibility(View.GONE);
        captureParameterView.setEnabled(true);

        ImageButton shutterButton = (ImageButton) findViewById(R.id.btn_shutter);
        shutterButton.setEnabled(true);
        shutterButton.setImageResource(R.drawable.selector_shutter_video_button);
        shutterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button disables itself before starting, so a double tap cannot start two
                // captures.
                v.setEnabled(false);
                startCapture();
            }
        });

        switchPreview(true);

        ImageView previewSwitch = (ImageView) findViewById(R.id.preview_switch);
        switch (currentPreviewMode) {
            case OFF:
                previewSwitch.setImageResource(R.drawable.selector_btn_preview_none);
                break;
            case PANORAMA:
                previewSwitch.setImageResource(R.drawable.selector_btn_preview_pano);
                break;
            case FULL:
                previewSwitch.setImageResource(R.drawable.selector_btn_preview_360);
                break;
        }

        new GetOptionsAsyncTask(getApplicationContext(), new OptionNames().remainingVideos(), new GetOptionsAsyncTask.CallBackTask() {
            @Override
            public void onComplete(Options options) {
                remainingVideo = options.getRemainingVideos();
                limitTimeContainer.setValue(updateRecordingCapacity(remainingVideo));
            }

            @Override
            public void onError(ThetaCommandResult result) {
                // Unlike the other remaining-time requests, a failure here closes the screen.
                failedToConnectToast.show();
                finish();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Status and icons are reset at the end, after the views are already in their standby
        // state.
        currentCaptureStatus = AppCaptureStatus.CAPTURE_STATUS_IDLE;
        setIconEnabled(true);
    }

    private void makePreviewSwitch() {
        ImageButton previewSwitch = (ImageButton) findViewById(R.id.preview_switch);

        // Firmware without preview support hides the switch; otherwise its icon follows
        // currentPreviewMode.
        if (firmVersion.canUsePreview()) {
            previewSwitch.setEnabled(true);
            switch (currentPreviewMode) {
                case OFF:
                    previewSwitch.setImageResource(R.drawable.selector_btn_preview_none);
                    break;
                case PANORAMA:
                    previewSwitch.setImageResource(R.drawable.selector_btn_preview_pano);
                    break;
                case FULL:
                    previewSwitch.setImageResource(R.drawable.selector_btn_preview_360);
                    break;
            }
        } else {
            previewSwitch.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // The base finish runs first; then the receiver, if any, is released.
        super.finish();
        if (changeScreenReceiver != null) {
            changeScreenReceiver.destroy();
        }
    }

    private void initRecordingStart() {
        // Arms the finished toast and the baseline capture for the next recorded-time callback.
        recordingStart = true;
        isFirstRecordedTime = true;
        Timber.i("initRecordingStart:%b", recordingStart);
    }
}

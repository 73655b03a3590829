/*
 * Runs the movie-recording screen. It builds the recording-time, movie-size and battery panels,
 * keeps the camera's capture settings and the on-screen selectors in step, and moves the UI
 * between the standby (waiting) layout and the recording or self-timer layouts. Settings are read
 * from and written to the camera by asynchronous option tasks. Their callbacks fill shared fields
 * such as remainingVideo, maxRecordableTime and videoFileFormat before the panels are redrawn.
 * Recording starts in startCapture and stops in stopCapture, progress arrives through the
 * overridden callback methods, and firmVersion capability checks decide which selectors and panels
 * appear.
 */
package com.galvitro.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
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
import com.galvitro.camera.settingvalue.AppMaxRecordableTime;
import com.galvitro.camera.settingvalue.AppShutterSpeed;
import com.galvitro.camera.settingvalue.AppVideoFileFormat;
import com.galvitro.camera.settingvalue.AppVideoIsoSpeed;
import com.galvitro.camera.settingvalue.AppWhiteBalance;
import com.galvitro.connectiontask.GetOptionsAsyncTask;
import com.galvitro.connectiontask.SetOptionsAsyncTask;
import com.galvitro.connectiontask.StartCaptureTask;
import com.galvitro.connectiontask.StartMovieCaptureTask;
import com.galvitro.connectiontask.StartSelfTimerTask;
import com.galvitro.connectiontask.StopCaptureTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.receiver.ChangeCapturingScreenReceiver;
import com.galvitro.thetalibrary.http.entity.FileFormat;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.util.FirebaseTracking;
import com.galvitro.util.SettingOptionsUtil;
import com.galvitro.view.dialog.SimpleProgressDialog;
import com.galvitro.view.shooting.ShootingModeStatus;
import com.galvitro.view.shooting.container.ParameterContainer;
import com.galvitro.view.shooting.container.ParameterContainer2;
import com.galvitro.view.shooting.listener.OnSelectorStoppedListener;
import com.galvitro.view.shooting.parts.CaptureSettingItem;
import com.galvitro.view.shooting.parts.CaptureSettingSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class MovieActivity extends ShootingBaseActivity {

    /**
     * Set only by setCaptureMethodView, from the camera's value or a firmware default. Read when
     * the movie-size panel is drawn, so that method has to have run before updateFileFormat or
     * onChangeExposureProgram draw the icon.
     */
    private AppMaxRecordableTime maxRecordableTime;
    /**
     * Movie size matching the camera's current file format. It is recomputed from currentOptions
     * or from a returned FileFormat each time the size panel or the standby screen is rebuilt.
     */
    private AppVideoFileFormat videoFileFormat;

    /**
     * Sets up the movie capture screen.
     *
     * @param savedInstanceState
     * @see com.galvitro.activity.ShootingBaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is attached before the base onCreate runs, so any view lookups done there see
        // this screen's views.
        setContentView(R.layout.activity_movie);
        super.onCreate(savedInstanceState);
        // The finished-recording toast has to exist before changeToWaitingScreen can show it.
        makeToast();

        // The three panels are added in this order: time limit, movie size, battery. Their content
        // is filled later by option callbacks and battery callbacks.
        limitTimeContainer = new ParameterContainer(getApplicationContext());
        limitTimeContainer.addTextTitle();
        limitTimeContainer.addTextValue();
        limitTimeContainer.setTitle(R.string.recording_time_limit);
        captureMethodView.addParameterContainer(limitTimeContainer);

        movieSizeContainer = new ParameterContainer2(getApplicationContext());
        movieSizeContainer.addTextTitle(R.string.movie_size_select);
        captureMethodView.addParameterContainer(movieSizeContainer);

        // The battery panel is added empty here. Below, it gets either an image value or a text
        // value depending on firmware, and callbackBatteryState relies on that same split when it
        // updates it.
        batteryCapacityContainer = new ParameterContainer(getApplicationContext());
        captureMethodView.addParameterContainer(batteryCapacityContainer);

        captureProgressView.setOutline(R.string.recording, getResources().getColor(R.color.recording_color));

        // Without movie self-timer support the delay is forced to OFF. startCapture then takes the
        // remote-shooting path instead of the self-timer path.
        if (!firmVersion.canDoMovieSelfTimer()) {
            currentExposureDelay = AppExposureDelay.OFF;
        }

        captureMethodView.setSelfTimerNumber(currentExposureDelay.getExposureDelay());

        String batteryState = connectStatus.getBatteryState();
        float batteryLevel = connectStatus.getBatteryLevel();
        // Older battery reporting shows a status image. If AppBatteryStatus.get finds no match
        // (returns null), the panel stays without title or value.
        if (!firmVersion.canUseBatteryPercent()) {
            AppBatteryStatus appBatteryStatus = AppBatteryStatus.get(batteryState, batteryLevel);
            if (appBatteryStatus != null) {
                batteryCapacityContainer.addTextTitle();
                batteryCapacityContainer.setTitle(R.string.camera_battery_remaining_capacity);
                batteryCapacityContainer.addImageValue();
                batteryCapacityContainer.setValue(appBatteryStatus.getImageWhiteResourceId());
            }
        } else {
            // Newer firmware shows a white status icon as the title and the level as text, with no
            // null check on the looked-up status.
            AppBatteryStatusOsc2 batteryStatusOsc2 = AppBatteryStatusOsc2.get(batteryState, batteryLevel);
            batteryCapacityContainer.addImageTitle();
            batteryCapacityContainer.setTitle(batteryStatusOsc2.getWhiteIconResourceId());
            batteryCapacityContainer.addTextValue();
            batteryCapacityContainer.setValue(batteryStatusOsc2.getBatteryLevel());
        }

        initPreviewButton(true);
    }

    /**
     * Builds the short toast that changeToWaitingScreen shows when a recording ends.
     */
    protected void makeToast() {
        recordingFinishedToast = Toast.makeText(getApplicationContext(), R.string.recording_finished,
                Toast.LENGTH_SHORT);
    }

    /**
     * Movie-size panel: resolution text plus the max-recordable-time icon, redrawn by
     * updateFileFormat and onChangeExposureProgram.
     */
    private ParameterContainer2 movieSizeContainer;
    /**
     * Shows remaining recording time, formatted by updateRecordingCapacity.
     */
    private ParameterContainer limitTimeContainer;
    private ParameterContainer batteryCapacityContainer;

    /**
     * When true, the next callbackRecordedTime stores its seconds as firstRecordedTime. It is
     * reset by changeToShootingScreen and initRecordingStart.
     */
    private boolean isFirstRecordedTime;
    /**
     * Recorded seconds reported by the first callback after a reset. It offsets the remaining-time
     * countdown on firmware other than Sc2 and Osc1.
     */
    private int firstRecordedTime;
    /**
     * Last recorded seconds reported during recording. changeToWaitingScreen sends it as the
     * recording_time event and then sets it back to 0.
     */
    private int currentRecordTime;
    /**
     * Remaining recording capacity in seconds as last read from the camera.
     */
    private int remainingVideo;

    private Toast recordingFinishedToast;

    /**
     * Set only by initRecordingStart, which runs when a self-timer countdown completes. It makes
     * the next changeToWaitingScreen show the finished toast and send the time event.
     */
    private boolean recordingStart = false;
    private ChangeCapturingScreenReceiver changeScreenReceiver = null;

    /**
     * One shared listener installed on the shutter button in every recording or countdown state,
     * so a press always goes to stopCapture.
     */
    private final View.OnClickListener STOP_CAPTURE = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            stopCapture(view);
        }
    };


    /**
     * Restores the screen for the current capture status.
     *
     * @see com.galvitro.activity.ShootingBaseActivity#onResume()
     */
    @Override
    public void onResume() {
        // The base onResume runs first so currentCaptureStatus and the shared state are ready
        // before the screen is chosen.
        super.onResume();

        switch (currentCaptureStatus) {
            case CAPTURE_STATUS_SELF_TIMER_COUNTDOWN: {

                // With no local self-timer task, the countdown was not started here, so any stale
                // countdown text is cleared.
                if (startSelfTimerTask == null) {
                    selfTimerProgressView.clearDetail();
                }

            }

            // Self-timer countdown falls through to the shooting screen as well
            case CAPTURE_STATUS_SHOOTING:
            case CAPTURE_STATUS_VIDEO_SHOOTING: {


                // Check Options
                if (firmVersion.canChangeExposureProgramMovie()) {
                    // Firmware that allows exposure programs for movies loads the full manual set.
                    // Otherwise only EV and color temperature, or just the file format, are
                    // requested.
                    loadCameraSettingOptions.exposureProgram().shutterSpeed().iso().aperture()
                            .whiteBalance().exposureCompensation().fileFormat();
                } else if (firmVersion.canSetColorTemperatureImage()) {
                    loadCameraSettingOptions.exposureCompensation();
                    loadCameraSettingOptions.colorTemperature();
                    loadCameraSettingOptions.fileFormat();
                } else {
                    loadCameraSettingOptions.fileFormat();
                }

                // remainingVideos() is added to the same name builder, so one request returns both
                // the settings and the capacity.
                new GetOptionsAsyncTask(
                        getApplicationContext(),
                        loadCameraSettingOptions.remainingVideos(),
                        new GetOptionsAsyncTask.CallBackTask() {
                            @Override
                            public void onComplete(Options options) {
                                // Views are rebuilt from currentOptions. setCaptureMethodView must
                                // run before updateFileFormat because it sets maxRecordableTime,
                                // which the size panel reads.
                                changeParameterViewFromExposureProgram(options);
                                setCaptureMethodView(options);
                                updateFileFormat(currentOptions.getFileFormat());
                                // Icons are enabled only if the status has gone back to idle by
                                // the time this response arrives.
                                setIconEnabled(currentCaptureStatus == AppCaptureStatus.CAPTURE_STATUS_IDLE);
                            }

                            @Override
                            public void onError(ThetaCommandResult commandResult) {
                            }
                        }
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // Change screen
                changeToShootingScreen(currentCaptureStatus, true);

                // The shooting screen is shown at once, without waiting for the option request
                // above.
                break;
            }
            // Otherwise show the waiting screen
            default: {
                // Change screen
                changeToWaitingScreen(false);
            }
        }

        // Switch to display or hide the preview
        makePreviewSwitch();

    }

    /**
     * Shows the remaining recording time and stores the maximum recordable time.
     *
     * @param optionsBuilder
     */
    @Override
    void setCaptureMethodView(Options optionsBuilder) {
        // Movie Time Limit

        remainingVideo = optionsBuilder.getRemainingVideos();
        // remainingVideo is in seconds. For example, 3725 is shown as 1 hour, 2 minutes, 5 seconds
        // by updateRecordingCapacity.
        limitTimeContainer.setValue(updateRecordingCapacity(remainingVideo));

        Integer maxRecordableTime = optionsBuilder.getMaxRecordableTime();

        // A null value means the camera did not return the option, for example when
        // canShowMaxRecordableTime is false and it was never requested. The firmware default is
        // used then.
        if (maxRecordableTime == null) {
            this.maxRecordableTime = AppMaxRecordableTime.getDefaultValue(firmVersion);
        } else {
            // A reported value is passed through getValidValue for this firmware rather than used
            // directly.
            this.maxRecordableTime = AppMaxRecordableTime.getValidValue(firmVersion, maxRecordableTime);
        }
    }

    /**
     * Resets the recorded-time baseline so the next progress callback fixes firstRecordedTime,
     * then switches the views on the UI thread. isUpdate does not change what happens here.
     */
    @Override
    void changeToShootingScreen(final AppCaptureStatus captureStatus, boolean isUpdate) {
        isFirstRecordedTime = true;
        // runOnUiThread runs the Runnable at once when already on the UI thread and otherwise
        // posts it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                makeViewVideoCapturing(captureStatus);
            }
        });
    }

    /**
     * Changes to the waiting screen.
     */
    @Override
    void changeToWaitingScreen(boolean stopSelfTimerNotification) {

        //-----------------------------------------
        // Change to WaitingScreen
        //-----------------------------------------
        // Change to CAPTURE_STATUS_IDLE forcibly
        currentCaptureStatus = AppCaptureStatus.CAPTURE_STATUS_IDLE;

        //-----------------------------------------
        // Timer Stopped
        //-----------------------------------------
        if (startSelfTimerTask != null) {
            // Stops any local countdown so that it cannot start or redraw anything after the
            // screen returns to standby.
            startSelfTimerTask.cancelSelfTimer();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Derives the movie size from the format currently held in currentOptions. This
                // value is written back to the camera below.
                videoFileFormat = AppVideoFileFormat.getFromFileFormat(currentOptions.getFileFormat(), firmVersion);

                // Outside my-setting mode, the movie file format is first written to the camera
                // and the returned format drives the display. In my-setting mode nothing is
                // written.
                if (!currentFunction.isMySettingMode()) {

                    new SetOptionsAsyncTask(
                            getApplicationContext(),
                            getFragmentManager(),
                            new Options().setFileFormat(videoFileFormat.getFileFormat()),
                            new SetOptionsAsyncTask.CallBackTask() {
                                @Override
                                public void onComplete(final Options optionsBuilderSet, boolean isChanged) {

                                    // The format the camera confirmed is captured for the nested
                                    // callback, which redraws the size panel after the capacity is
                                    // read.
                                    final FileFormat fileFormat = optionsBuilderSet.getFileFormat();

                                    // GetOptions
                                    OptionNames loadCameraSettingOptions = new OptionNames()
                                            .remainingVideos();

                                    // Max recordable time is requested only when the firmware can
                                    // report it. Otherwise setCaptureMethodView falls back to the
                                    // default.
                                    if (firmVersion.canShowMaxRecordableTime()) {
                                        loadCameraSettingOptions.maxRecordableTime();
                                    }

                                    new GetOptionsAsyncTask(
                                            getApplicationContext(),
                                            loadCameraSettingOptions,
                                            new GetOptionsAsyncTask.CallBackTask() {
                                                @Override
                                                public void onComplete(Options optionsBuilder) {
                                                    // Capacity and maxRecordableTime are stored first so
                                                    // updateFileFormat draws the right icon.
                                                    setCaptureMethodView(optionsBuilder);
                                                    updateFileFormat(fileFormat);
                                                }

                                                @Override
                                                public void onError(ThetaCommandResult commandResult) {
                                                }
                                            }
                                    ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                }

                                @Override
                                public void onError(ThetaCommandResult commandResult) {
                                    // A busy device or a cancelled request leaves the screen as it
                                    // is. Any other failure closes the activity after the
                                    // connection toast.
                                    if (commandResult != ThetaCommandResult.FAIL_DEVICE_BUSY &&
                                            commandResult != ThetaCommandResult.CANCEL) {
                                        failedToConnectToast.show();
                                        finish();
                                    }
                                }
                            }
                    ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else {
                    // GetOptions
                    OptionNames loadCameraSettingOptions = new OptionNames()
                            .remainingVideos();

                    if (firmVersion.canShowMaxRecordableTime()) {
                        loadCameraSettingOptions.maxRecordableTime();
                    }

                    new GetOptionsAsyncTask(
                            getApplicationContext(),
                            loadCameraSettingOptions,
                            new GetOptionsAsyncTask.CallBackTask() {
                                @Override
                                public void onComplete(Options optionsBuilder) {
                                    setCaptureMethodView(optionsBuilder);

                                    // With no write to the camera, the size comes from the format
                                    // computed from currentOptions.
                                    updateFileFormat(videoFileFormat.getFileFormat());
                                }

                                @Override
                                public void onError(ThetaCommandResult commandResult) {
                                }
                            }
                    ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                // These run right away, before the asynchronous option requests above complete, so
                // the standby views appear with the cached currentOptions.
                updateSelfTimerNumber(currentExposureDelay.getExposureDelay());
                changeParameterViewFromExposureProgram(currentOptions);
                makeViewVideoStandby();


                // The toast appears when a countdown-started recording ended or when the caller
                // asked for it through stopSelfTimerNotification.
                if (recordingStart || stopSelfTimerNotification) {
                    recordingFinishedToast.show();

                    // A zero time means no progress was reported, so no event is sent. Zeroing
                    // afterwards stops a second transition from sending the same time again.
                    if (currentRecordTime != 0 ) {
                        Bundle bundle = new Bundle();
                        bundle.putString("time", FirebaseTracking.makeRecordingTimeLabel(currentRecordTime));
                        FirebaseTracking.track(getApplicationContext(), "recording_time", bundle);
                        currentRecordTime = 0;
                    }
                }
                // Always cleared, so only a recording that starts later can trigger the toast
                // again.
                recordingStart = false;

                // Dismisses the dialog that stopCapture left open, since a successful stop does
                // not close it there.
                if (simpleProgressDialog != null) {
                    simpleProgressDialog.dismissAllowingStateLoss();
                    simpleProgressDialog = null;
                }
            }
        });
    }


    /**
     * Sends the selected exposure program to the camera.
     *
     * @param appExposureProgram selected exposure program
     */
    @Override
    protected void onChangeExposureProgram(AppExposureProgram appExposureProgram) {

        // A dialog already open is reused instead of stacking a second one.
        if (simpleProgressDialog == null) {
            simpleProgressDialog = new SimpleProgressDialog();
            simpleProgressDialog.showAllowingStateLoss(getFragmentManager());
        }

        // The size panel is redrawn from cached options before the request. It uses
        // maxRecordableTime, which has to be set already.
        this.videoFileFormat = AppVideoFileFormat.getFromFileFormat(currentOptions.getFileFormat(), firmVersion);

        movieSizeContainer.addTextValue(videoFileFormat.getResolution());
        movieSizeContainer.addImageValue(maxRecordableTime.getImageResourceId());
        movieSizeContainer.setPaddingMovieSize();

        // A full copy of currentOptions with only the program replaced. adjustSetOptions may
        // change other values to suit the firmware before anything is sent.
        Options optionsBuilder = new Options();
        optionsBuilder.update(currentOptions);
        optionsBuilder.setExposureProgram(appExposureProgram.getExposureProgram());
        optionsBuilder = SettingOptionsUtil.adjustSetOptions(optionsBuilder, firmVersion);

        SettingOptionsUtil.setAndSyncOptions(
                getApplicationContext(),
                currentOptions,
                optionsBuilder,
                firmVersion,
                new SetOptionsAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(Options optionsBuilderSet, boolean isChanged) {
                        // Both callbacks close the dialog before anything else so it cannot stay
                        // on screen after the request ends.
                        if (simpleProgressDialog != null) {
                            simpleProgressDialog.dismissAllowingStateLoss();
                            simpleProgressDialog = null;
                        }
                        // The selectors are redrawn from currentOptions, which setAndSyncOptions
                        // is given to keep in sync.
                        changeParameterViewFromExposureProgram(currentOptions);
                    }

                    @Override
                    public void onError(ThetaCommandResult commandResult) {
                        if (simpleProgressDialog != null) {
                            simpleProgressDialog.dismissAllowingStateLoss();
                            simpleProgressDialog = null;
                        }
                        // A busy camera only shows a toast and leaves the selectors as they were.
                        // A cancel redraws them from currentOptions, and any other failure closes
                        // the activity.
                        if (commandResult == ThetaCommandResult.FAIL_DEVICE_BUSY) {
                            ThetaBaseActivity.deviceBusyToast.show();
                        } else if (commandResult == ThetaCommandResult.CANCEL) {
                            changeParameterViewFromExposureProgram(currentOptions);
                        } else {
                            failedToConnectToast.show();
                            finish();
                        }
                    }
                });
    }

    /**
     * Sets up all capture setting items from the current options.
     *
     * @param optionsBuilder options holding the exposure program
     */
    @Override
    void initSettingContainer(Options optionsBuilder) {
        // Only the exposure program comes from the argument. Every other value is read from
        // currentOptions.
        AppExposureProgram currentExposureProgram = AppExposureProgram.getFromValue(optionsBuilder.getExposureProgram());
        AppExposureCompensation currentExposureCompensation = AppExposureCompensation.getFromValue(currentOptions.getExposureCompensation());
        AppShutterSpeed currentShutterSpeed = AppShutterSpeed.getFromValue(currentOptions.getShutterSpeed());
        AppVideoIsoSpeed currentIsoSpeed = AppVideoIsoSpeed.getFromValue(currentOptions.getIso());
        AppApertureValue currentAperture = AppApertureValue.getFromValue(currentOptions.getApertureValue());
        AppWhiteBalance currentWhiteBalance = AppWhiteBalance.getFromValue(currentOptions.getWhiteBalance());
        AppColorTemperature currentColorTemperature = AppColorTemperature.getFromValue(currentOptions.getColorTemperature());

        new CaptureSettingSelector();
        // Each selector is built at the current value and its stop listener turns the stopped
        // index back into a value and sends only that one option through
        // defaultSetOptionsCallBack.
        evSettingItem.setSelector(CaptureSettingSelector.makeEvSettingSelector(getApplicationContext(), currentExposureCompensation));
        evSettingItem.setValueResIdList(AppExposureCompensation.getNameStringResourceIdList());
        evSettingItem.setParamResourceId(currentExposureCompensation.getNameStringResourceId());
        evSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int i) {
                // The index is used directly into values(), so the selector list has to be in the
                // same order as the enum.
                AppExposureCompensation param = AppExposureCompensation.values()[i];
                Options setOptionsBuilder = new Options().setExposureCompensation(param.getValue());

                SettingOptionsUtil.setAndSyncOptions(
                        getApplicationContext(),
                        getFragmentManager(),
                        currentOptions,
                        setOptionsBuilder,
                        firmVersion,
                        defaultSetOptionsCallBack);
            }
        });


        // The filter item is fixed at off and gets no listener, so it cannot change the camera
        // setting.
        filterSettingItem.setSelector(CaptureSettingSelector.makeNoFilterOptionSettingSelector(getApplicationContext()));
        filterSettingItem.setParamResourceId(AppFilterOption.FILTER_OFF.getNameStringResourceId());


        // ISO choices depend on the model name. The stopped index is looked up in the same model's
        // enabled list.
        isoSettingItem.setSelector(CaptureSettingSelector.makeMovieIsoSettingSelector(getApplicationContext(), currentIsoSpeed, firmVersion));
        isoSettingItem.setValueResIdList(AppVideoIsoSpeed.getNameStringResourceIdList(firmVersion.getModelName()));
        isoSettingItem.setParamResourceId(currentIsoSpeed.getNameStringResourceId());
        isoSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int i) {
                AppVideoIsoSpeed param = AppVideoIsoSpeed.getEnabledList(firmVersion.getModelName()).get(i);
                Options setOptionsBuilder = new Options().setIso(param.getIsoSpeed());
                SettingOptionsUtil.setAndSyncOptions(
                        getApplicationContext(),
                        getFragmentManager(),
                        currentOptions,
                        setOptionsBuilder,
                        firmVersion,
                        defaultSetOptionsCallBack);
            }
        });


        // Shutter speeds depend on program, VIDEO mode and model.
        shutterSpeedSettingItem.setSelector(CaptureSettingSelector.makeShutterSpeedSettingSelector(getApplicationContext(), currentExposureProgram, AppCaptureMode.VIDEO, currentShutterSpeed, firmVersion));
        shutterSpeedSettingItem.setValueResIdList(AppShutterSpeed.getNameStringResourceIdList(currentExposureProgram, AppCaptureMode.VIDEO, firmVersion.getModelName()));
        shutterSpeedSettingItem.setParamResourceId(currentShutterSpeed.getNameStringResourceId());
        shutterSpeedSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int i) {
                // The lookup uses the activity's currentExposureProgram field at the moment the
                // selector stops, not the local value captured when the item was built.
                AppShutterSpeed shutterSpeed = AppShutterSpeed.getEnabledList(MovieActivity.this.currentExposureProgram, AppCaptureMode.VIDEO, firmVersion.getModelName()).get(i);
                Options setOptionsBuilder = new Options().setShutterSpeed(shutterSpeed.getValue());
                SettingOptionsUtil.setAndSyncOptions(
                        getApplicationContext(),
                        getFragmentManager(),
                        currentOptions,
                        setOptionsBuilder,
                        firmVersion,
                        defaultSetOptionsCallBack);
            }
        });


        // Aperture uses the plain enum order, as EV does.
        apertureSettingItem.setSelector(CaptureSettingSelector.makeApertureSettingSelector(getApplicationContext(), currentAperture));
        apertureSettingItem.setValueResIdList(AppApertureValue.getNameStringResourceIdList());
        apertureSettingItem.setParamResourceId(currentAperture.getNameStringResourceId());
        apertureSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int i) {
                AppApertureValue param = AppApertureValue.values()[i];
                Options setOptionsBuilder = new Options().setApertureValue(param.getValue());

                SettingOptionsUtil.setAndSyncOptions(
                        getApplicationContext(),
                        getFragmentManager(),
                        currentOptions,
                        setOptionsBuilder,
                        firmVersion,
                        defaultSetOptionsCallBack);
            }
        });


        // White balance items are icons. The list and the lookup both come from getList for this
        // firmware, so the indices match.
        whiteBalanceSettingItem.setSelector(CaptureSettingSelector.makeWhiteBalanceSettingSelector(getApplicationContext(), currentWhiteBalance, firmVersion));
        whiteBalanceSettingItem.setValueResIdList(AppWhiteBalance.getIconSelectorResourceIdList(firmVersion));
        whiteBalanceSettingItem.setParamResourceId(currentWhiteBalance.getIconSelectorResourceId());
        whiteBalanceSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int i) {
                AppWhiteBalance param = AppWhiteBalance.getList(firmVersion).get(i);
                Options setOptionsBuilder = new Options().setWhiteBalance(param.getValue());

                SettingOptionsUtil.setAndSyncOptions(
                        getApplicationContext(),
                        getFragmentManager(),
                        currentOptions,
                        setOptionsBuilder,
                        firmVersion,
                        defaultSetOptionsCallBack);
            }
        });


        // Color temperature also uses values() order for its indices.
        colorTemperatureSettingItem.setSelector(CaptureSettingSelector.makeColorTemperatureSettingSelector(getApplicationContext(), currentColorTemperature));
        colorTemperatureSettingItem.setValueResIdList(AppColorTemperature.getNameStringResourceIdList());
        colorTemperatureSettingItem.setParamResourceId(currentColorTemperature.getNameStringResourceId());
        colorTemperatureSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int i) {
                AppColorTemperature param = AppColorTemperature.values()[i];
                Options setOptionsBuilder = new Options().setColorTemperature(param.getValue());

                SettingOptionsUtil.setAndSyncOptions(
                        getApplicationContext(),
                        getFragmentManager(),
                        currentOptions,
                        setOptionsBuilder,
                        firmVersion,
                        defaultSetOptionsCallBack);
            }
        });
    }

    /**
     * Updates the parameter view to match the given options and exposure program.
     *
     * @param optionsBuilder
     */
    @Override
    protected void changeParameterViewFromExposureProgram(Options optionsBuilder) {

        // With movie exposure-program support the base class lays out the selectors. Otherwise a
        // reduced set is built here.
        if (firmVersion.canChangeExposureProgramMovie()) {
            super.changeParameterViewFromExposureProgram(optionsBuilder);
        } else  {

            // Every item is set up first. Below, some are rebuilt and only the chosen ones are
            // handed to captureParameterView.
            initSettingContainer(optionsBuilder);

            // Only EV plus one white-balance-related item are shown. Without color temperature
            // support for movies the whole parameter view is hidden.
            if (firmVersion.canSetColorTemperatureMovie()) {
                List<CaptureSettingItem> captureItemList = new ArrayList<>();

                AppWhiteBalance currentWhiteBalance = AppWhiteBalance.getFromValue(currentOptions.getWhiteBalance());
                AppColorTemperature currentColorTemperature = AppColorTemperature.getFromValue(currentOptions.getColorTemperature());
                AppExposureCompensation currentExposureCompensation = AppExposureCompensation.getFromValue(currentOptions.getExposureCompensation());


                // The EV item is set up a second time with the same listener as in
                // initSettingContainer.
                evSettingItem.setSelector(CaptureSettingSelector.makeEvSettingSelector(getApplicationContext(), currentExposureCompensation));
                evSettingItem.setParamResourceId(currentExposureCompensation.getNameStringResourceId());
                evSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
                    @Override
                    public void onStopped(int i) {
                        AppExposureCompensation param = AppExposureCompensation.values()[i];
                        Options setOptionsBuilder = new Options().setExposureCompensation(param.getValue());

                        SettingOptionsUtil.setAndSyncOptions(
                                getApplicationContext(),
                                getFragmentManager(),
                                currentOptions,
                                setOptionsBuilder,
                                firmVersion,
                                defaultSetOptionsCallBack);
                    }
                });

                captureItemList.add(evSettingItem);

                // When white balance is in color-temperature mode, the temperature selector takes
                // the place of the white balance selector. For example, COLOR_TEMPERATURE gives
                // the list [EV, color temperature].
                if (currentWhiteBalance == AppWhiteBalance.COLOR_TEMPERATURE) {
                    colorTemperatureSettingItem.setSelector(CaptureSettingSelector.makeColorTemperatureSettingSelector(getApplicationContext(), currentColorTemperature));
                    colorTemperatureSettingItem.setParamResourceId(currentColorTemperature.getNameStringResourceId());
                    colorTemperatureSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
                        @Override
                        public void onStopped(int i) {
                            AppColorTemperature param = AppColorTemperature.values()[i];
                            Options setOptionsBuilder = new Options().setColorTemperature(param.getValue());

                            SettingOptionsUtil.setAndSyncOptions(
                                    getApplicationContext(),
                                    getFragmentManager(),
                                    currentOptions,
                                    setOptionsBuilder,
                                    firmVersion,
                                    defaultSetOptionsCallBack);

                        }
                    });
                    captureItemList.add(colorTemperatureSettingItem);
                } else {
                    whiteBalanceSettingItem.setSelector(CaptureSettingSelector.makeWhiteBalanceSettingSelector(getApplicationContext(), currentWhiteBalance, firmVersion));
                    whiteBalanceSettingItem.setParamResourceId(currentWhiteBalance.getIconSelectorResourceId());
                    whiteBalanceSettingItem.setOnSelectorStoppedListener(new OnSelectorStoppedListener() {
                        @Override
                        public void onStopped(int i) {
                            AppWhiteBalance param = AppWhiteBalance.getList(firmVersion).get(i);
                            Options setOptionsBuilder = new Options().setWhiteBalance(param.getValue());

                            SettingOptionsUtil.setAndSyncOptions(
                                    getApplicationContext(),
                                    getFragmentManager(),
                                    currentOptions,
                                    setOptionsBuilder,
                                    firmVersion,
                                    defaultSetOptionsCallBack);
                        }
                    });
                    captureItemList.add(whiteBalanceSettingItem);
                }
                // Replaces the items shown with this list of two.
                captureParameterView.setCaptureItems(captureItemList);
            } else {
                captureParameterView.setVisibility(View.INVISIBLE);
            }

            // The exposure-program button is hidden because this firmware does not change the
            // program for movies.
            ImageButton imageButton = (ImageButton) findViewById(R.id.btn_change_exposure_program);
            imageButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the remaining battery capacity with white icons.
     *
     * @param batteryState
     * @param batteryLevel
     */
    @Override
    void callbackBatteryState(final String batteryState, final float batteryLevel) {
        // Views are changed on the UI thread. Only values are updated, because onCreate already
        // chose an image or a text value for the panel.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The same firmware split as in onCreate. The old branch skips an unknown status.
                if (!firmVersion.canUseBatteryPercent()) {
                    AppBatteryStatus appBatteryStatus = AppBatteryStatus.get(batteryState, batteryLevel);
                    if (appBatteryStatus != null) {
                        batteryCapacityContainer.setValue(appBatteryStatus.getImageWhiteResourceId());
                    }
                } else {
                    AppBatteryStatusOsc2 batteryStatusOsc2 = AppBatteryStatusOsc2.get(batteryState, batteryLevel);
                    batteryCapacityContainer.setTitle(batteryStatusOsc2.getWhiteIconResourceId());
                    batteryCapacityContainer.setValue(batteryStatusOsc2.getBatteryLevel());
                }
            }
        });
    }

    /**
     * Called back with the recorded time while recording.
     *
     * @param seconds Recorded time
     */
    @Override
    void callbackRecordedTime(final int seconds) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The first callback after a reset fixes the baseline. For example, if recording
                // is first reported at 3 s, firstRecordedTime becomes 3.
                if (isFirstRecordedTime) {
                    firstRecordedTime = seconds;
                    isFirstRecordedTime = false;
                }

                int availableTime;
                // Sc2 and Osc1 subtract the recorded seconds directly. Other firmware adds the
                // baseline back first. With remainingVideo 600, baseline 3 and seconds 10, the
                // result is 593, and the first callback shows exactly 600.
                if (firmVersion.isSc2() || firmVersion.isOsc1()) {
                    availableTime = remainingVideo - seconds;
                } else {
                    availableTime = remainingVideo + firstRecordedTime - seconds;
                }

                // If availableTime goes negative, the formatter's TimeUnit conversions truncate
                // toward zero, so -5 becomes 0 hours, 0 minutes, -5 seconds.
                limitTimeContainer.setValue(updateRecordingCapacity(availableTime));
                captureProgressView.setDetail(updateRecordedTime(seconds));
                // Kept so changeToWaitingScreen can report the final recorded time.
                currentRecordTime = seconds;
            }
        });

    }

    /**
     * Shows the movie size and maximum recordable time for the given file format.
     */
    private void updateFileFormat(FileFormat fileFormat) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Recomputes videoFileFormat from the given format instead of reusing the cached
                // one, so later reads match the latest camera value.
                videoFileFormat = AppVideoFileFormat.getFromFileFormat(fileFormat, firmVersion);
                movieSizeContainer.addTextValue(videoFileFormat.getResolution());
                movieSizeContainer.addImageValue(maxRecordableTime.getImageResourceId());
                movieSizeContainer.setPaddingMovieSize();
            }
        });
    }


    /**
     * it starts shooting.
     */
    @Override
    protected void startCapture() {

        // Closes any open selector so a setting cannot be changed while recording starts.
        captureParameterView.closeSelectorArea();

        // The screen switches before the camera command is sent. Failures are undone through
        // makeViewVideoStandby in onError.
        if (currentExposureDelay.isSelfTimerEnabled()) {
            makeViewVideoCapturing(AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_REMOTE);
        } else {
            makeViewVideoCapturing(AppCaptureStatus.CAPTURE_STATUS_REMOTE_SHOOTING);
        }

        new StartMovieCaptureTask(
                getApplicationContext(),
                new StartCaptureTask.ResultCallback() {
                    @Override
                    public void onComplete() {

                        Bundle bundle = new Bundle();
                        bundle.putString("size", FirebaseTracking.makeSize(currentOptions));
                        bundle.putString("data", FirebaseTracking.makeSettingParamLabel(
                                firmVersion,
                                currentOptions,
                                currentExposureProgram,
                                currentExposureDelay,
                                currentFunction));
                        FirebaseTracking.track(getApplicationContext(), "start_recording", bundle);

                    }

                    // Reports the measured round-trip time. startSelfTimer is handed that time.
                    @Override
                    public void onReceiveCommunicationTime(long communicationTime) {
                        // Start self-timer
                        startSelfTimer(communicationTime);
                    }

                    @Override
                    public void onError(ThetaCommandResult commandResult) {
                        // A mode mismatch asks the app to switch to the single-shooting screen. A
                        // full store, a busy camera and any other error return to standby, and
                        // only a disconnect closes the activity.
                        if (commandResult == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                            failedToConnectToast.show();
                            finish();
                        } else if (commandResult == ThetaCommandResult.FAIL_MODE_MISMATCH) {
                            ThetaBaseActivity.captureStatusMismatchToast.show();
                            ChangeCapturingScreenReceiver.sendBroadcast(getApplicationContext(), ShootingModeStatus.SINGLE_SHOOTING);
                        } else if (commandResult == ThetaCommandResult.FAIL_STORE_FULL) {
                            ThetaBaseActivity.failStoreFullCameraToast.show();
                            makeViewVideoStandby();
                        } else if (commandResult == ThetaCommandResult.FAIL_DEVICE_BUSY) {
                            ThetaBaseActivity.deviceBusyToast.show();
                            makeViewVideoStandby();
                        } else {
                            makeViewVideoStandby();
                        }
                    }
                }
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Changes the UI according to the given capture status.
     *
     * @param captureStatus It shows a state that should change.
     */
    private void makeViewVideoCapturing(final AppCaptureStatus captureStatus) {
        // Icons stay disabled in every recording-related state. Only makeViewVideoStandby or the
        // onResume callback turns them back on.
        setIconEnabled(false);

        switch (captureStatus) {
            case CAPTURE_STATUS_SELF_TIMER_COUNTDOWN:
                setShutterButton(R.drawable.selector_recording_video_btn, true, STOP_CAPTURE);

                // This check reads the previous status, which is only overwritten further down, so
                // a countdown already shown as remote is not set up again as a local timer.
                if (currentCaptureStatus != AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_REMOTE) {
                    showNoPreview();
                    offPreviewImage.setVisibility(View.GONE);

                    // An existing task is reused so that its countdown state survives a redraw.
                    if (startSelfTimerTask == null) {
                        startSelfTimerTask = new StartSelfTimerTask(
                                new StartSelfTimerTask.CallBack() {
                                    @Override
                                    public void onCountDown(int second) {}

                                    @Override
                                    public void onCountDownComplete() {}

                                    @Override
                                    public void onCancel() {}

                                    // Only the case where cancelling is not allowed gets handling,
                                    // which is to close the progress dialog opened by stopCapture.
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
                                }
                        );
                    }

                    // Countdown display, driven by whether the local task is already running and
                    // by the configured delay.
                    showSelfTimerCountdown(startSelfTimerTask.isCountDownRunning(), currentExposureDelay.getExposureDelay());
                }
                break;
            case CAPTURE_STATUS_SHOOTING:
            case CAPTURE_STATUS_VIDEO_SHOOTING:
                showNoPreview();
                closeSelfTimerCountdown();

                setShutterButton(R.drawable.selector_recording_video_btn, true, STOP_CAPTURE);

                break;
            // Remote states install the stop listener but pass false, unlike the local states
            // above.
            case CAPTURE_STATUS_REMOTE_SHOOTING:
                showNoPreview();
                closeSelfTimerCountdown();

                setShutterButton(R.drawable.selector_recording_video_btn, false, STOP_CAPTURE);

                break;
            // Passing false means the countdown view is shown without a running local timer.
            case CAPTURE_STATUS_SELF_TIMER_REMOTE:
                showNoPreview();
                offPreviewImage.setVisibility(View.GONE);

                setShutterButton(R.drawable.selector_recording_video_btn, false, STOP_CAPTURE);
                showSelfTimerCountdown(false, currentExposureDelay.getExposureDelay());
                break;
        }
        // Statuses with no case here, such as idle, change no button but still go through the
        // shared steps below.
        currentCaptureStatus = captureStatus;

        captureParameterView.closeSelectorArea();
        captureParameterView.setEnabled(false);
        captureProgressView.setVisibility(View.VISIBLE);
        // updateRecordedTime(0) resets the elapsed-time text to zero minutes and zero seconds.
        captureProgressView.setDetail(updateRecordedTime(0));
    }

    /**
     * Stops the self-timer or the running recording.
     *
     * @param stop Stop button.
     */
    @Override
    protected void stopCapture(final View stop) {

        // The dialog stays open on success until changeToWaitingScreen dismisses it. Errors
        // dismiss it in onError.
        if (simpleProgressDialog == null) {
            simpleProgressDialog = new SimpleProgressDialog();
            simpleProgressDialog.showAllowingStateLoss(getFragmentManager());
        }
        // The stop button is disabled first so a second press cannot send another stop. It is
        // enabled again only on error.
        stop.setEnabled(false);

        // During a local countdown only the timer is stopped. This path expects startSelfTimerTask
        // to have been created, as makeViewVideoCapturing does for this status.
        if (currentCaptureStatus == AppCaptureStatus.CAPTURE_STATUS_SELF_TIMER_COUNTDOWN) {
            startSelfTimerTask.stopSelfTimer(getApplicationContext());
        } else {
            new StopCaptureTask(
                    getApplicationContext(),
                    new StopCaptureTask.CallBackTask() {
                        @Override
                        public void onComplete() {
                            // Success only logs an event. The screen change is left to
                            // changeToWaitingScreen.
                            FirebaseTracking.track(getApplicationContext(), "stop_recording", null);

                        }

                        @Override
                        public void onError(ThetaCommandResult commandResult) {
                            stop.setEnabled(true);

                            if (simpleProgressDialog != null) {
                                simpleProgressDialog.dismissAllowingStateLoss();
                                simpleProgressDialog = null;
                            }

                            // Unavailable service shows the busy toast, a disconnect closes the
                            // activity, and other errors only re-enable the button and close the
                            // dialog.
                            if (commandResult == ThetaCommandResult.FAIL_SERVICE_UNAVAILABLE) {
                                ThetaBaseActivity.deviceBusyToast.show();
                            } else if (commandResult == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                                failedToConnectToast.show();
                                finish();
                            }
                        }
                    }
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * After you stop recording, set the UI to the next shooting.
     */
    private void makeViewVideoStandby() {

        // Any countdown is cancelled before the views reset, so it cannot redraw over the standby
        // screen.
        if (startSelfTimerTask != null) {
            startSelfTimerTask.cancelSelfTimer();
        }
        closeSelfTimerCountdown();
        captureProgressView.setVisibility(View.GONE);
        captureParameterView.setEnabled(true);

        ImageButton shutterButton = (ImageButton) findViewById(R.id.btn_shutter);
        shutterButton.setEnabled(true);
        shutterButton.setImageResource(R.drawable.selector_shutter_video_button);

        // The new listener disables the button before starting, so repeated taps do not start
        // capture twice. makeViewVideoStandby enables it again.
        shutterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                startCapture();
            }
        });

        switchPreview(true);

        // The preview icon matches currentPreviewMode, the same mapping as in makePreviewSwitch.
        ImageView previewImage = (ImageView) findViewById(R.id.preview_switch);
        switch (currentPreviewMode) {
            case PANORAMA:
                previewImage.setImageResource(R.drawable.selector_btn_preview_pano);
                break;
            case FULL:
                previewImage.setImageResource(R.drawable.selector_btn_preview_360);
                break;
            case OFF:
                previewImage.setImageResource(R.drawable.selector_btn_preview_none);
                break;
        }

        // Capacity is read again because recording used some of it. Unlike the other capacity
        // reads, a failure here closes the activity.
        new GetOptionsAsyncTask(
                getApplicationContext(),
                new OptionNames().remainingVideos(),
                new GetOptionsAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(Options optionsBuilder) {
                        remainingVideo = optionsBuilder.getRemainingVideos();
                        limitTimeContainer.setValue(updateRecordingCapacity(remainingVideo));
                    }

                    @Override
                    public void onError(ThetaCommandResult commandResult) {
                        failedToConnectToast.show();
                        finish();
                    }
                }
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        // Status is set to idle as soon as the views are reset, before the capacity request above
        // has completed.
        currentCaptureStatus = AppCaptureStatus.CAPTURE_STATUS_IDLE;

        setIconEnabled(true);
    }


    /**
     * Create preview switch.
     */
    private void makePreviewSwitch() {
        ImageButton previewButton = (ImageButton) findViewById(R.id.preview_switch);
        // Without preview support the button is removed from layout with GONE instead of being
        // disabled.
        if (firmVersion.canUsePreview()) {

            previewButton.setEnabled(true);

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
            }
        } else {
            previewButton.setVisibility(View.GONE);
        }
    }

    /**
     * Runs when the countdown ends. It marks the recording as started so the finished toast and
     * time event fire on the next waiting screen, and resets the recorded-time baseline.
     */
    private void initRecordingStart() {
        recordingStart = true;
        isFirstRecordedTime = true;
        Timber.i("initRecordingStart:%b", true);
    }

    /**
     * Not used for movie capture.
     *
     * @param takenPictureNumber number of captured pictures
     */
    @Override
    void callbackCapturedPictureNum(int takenPictureNumber) {

    }

    /**
     * Not used for movie capture.
     */
    @Override
    void callbackLastFileUrlChanged() {

    }

    /**
     * No shooting method parameters for movie capture; returns null.
     */
    @Override
    Options getShootingMethodParameter() {

        // Movie mode has no shooting-method options, so null is returned.
        return null;
    }

    /**
     * Called when the self-timer countdown has finished; recording starts.
     */
    @Override
    void countDownComplete() {
        // The countdown view is closed first. initRecordingStart then marks that recording has
        // begun.
        closeSelfTimerCountdown();
        initRecordingStart();
    }

    /**
     * Remaining time for recording is set.
     *
     * @param seconds Remaining capacity
     * @return Remaining capacity as a formatted string
     */
    private String updateRecordingCapacity(final int seconds) {

        // Splits total seconds into hours, minutes and seconds. For example, 3725 gives hour 1,
        // minute 62 - 60 = 2, second 3725 - (3600 + 120) = 5.
        long hour = TimeUnit.SECONDS.toHours(seconds);
        long minute = TimeUnit.SECONDS.toMinutes(seconds) - TimeUnit.HOURS.toMinutes(hour);
        long second = TimeUnit.SECONDS.toSeconds(seconds) - (TimeUnit.HOURS.toSeconds(hour) + TimeUnit.MINUTES.toSeconds(minute));

        return String.format(getString(R.string.parser_movie_remaining_time), hour, minute, second);
    }

    /**
     * Formats the recorded time.
     *
     * @param seconds Recorded time
     * @return Recorded time as a formatted string
     */
    private String updateRecordedTime(final int seconds) {

        // Only minutes and seconds, with no hour wrap. For example, 3725 gives minute 62 and
        // second 5, and 125 gives 2 and 5.
        long minute = TimeUnit.SECONDS.toMinutes(seconds);
        long second = TimeUnit.SECONDS.toSeconds(seconds) - TimeUnit.MINUTES.toSeconds(minute);

        return String.format(getString(R.string.parser_movie_recorded_time), minute, second);
    }

    @Override
    public void finish() {
        super.finish();

        // The receiver is destroyed only when one was set. finish runs first, so teardown happens
        // while the activity is already finishing.
        if (changeScreenReceiver != null) {
            changeScreenReceiver.destroy();
        }
    }


}

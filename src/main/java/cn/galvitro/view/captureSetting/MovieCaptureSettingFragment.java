/*
 * Builds the movie capture-setting panel, with rows for codec, bitrate, maximum recordable time,
 * mic gain, video stitching, self timer and my-setting. onCreateView reads the Options passed in
 * through getInstance and shows or hides rows according to firmVersion. It collects the option
 * names to query, then fetches them from the camera on a background task and fills the rows
 * through the update methods. Row taps open dialogs aimed at this fragment with request codes 4, 1
 * and 2, and their results come back through onActivityResult, which stores the value, saves it to
 * preferences unless the function is MY_SETTING, and refreshes the row. The stitching switch sends
 * its change straight to the camera, and camera errors show a toast and close the host activity.
 */
package cn.galvitro.view.captureSetting;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galvitro.R;
import cn.galvitro.activity.MovieSettingActivity;
import cn.galvitro.activity.ThetaBaseActivity;
import cn.galvitro.camera.settingvalue.AppBitrate;
import cn.galvitro.camera.settingvalue.AppExposureDelay;
import cn.galvitro.camera.settingvalue.AppFunction;
import cn.galvitro.camera.settingvalue.AppJPEGFileFormat;
import cn.galvitro.camera.settingvalue.AppMaxRecordableTime;
import cn.galvitro.camera.settingvalue.AppMicGain;
import cn.galvitro.camera.settingvalue.AppVideoCodec;
import cn.galvitro.camera.settingvalue.AppVideoStitching;
import cn.galvitro.connectiontask.GetOptionsAsyncTask;
import cn.galvitro.connectiontask.SetOptionsAsyncTask;
import cn.galvitro.connectiontask.ThetaCommandResult;
import cn.galvitro.util.FirebaseTracking;
import cn.galvitro.util.PrefSettingOptionsUtil;
import cn.galvitro.view.SettingRow;
import cn.galvitro.view.dialog.ChangeBitrateDialog;
import cn.galvitro.view.dialog.ChangeMicGainDialog;
import cn.galvitro.view.dialog.SetMaxRecordableTimeDialog;

import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;

/**
 * The captureSetting area of normal movie
 */
public class MovieCaptureSettingFragment extends CaptureSettingBaseFragment {
    /**
     * Set only when the fragment is attached to a MovieSettingActivity and null otherwise, so the
     * remaining-videos callbacks in onActivityResult check it before use.
     */
    private MovieSettingActivity activity;
    // mSetting
    private SettingRow bitrateRow, maxRecordableTimeRow, micGainRow, videoStitchingRow;
    // capture status
    private AppBitrate currentBitrate;
    /**
     * These keep the values last shown in their rows. The bitrate, recordable-time and mic-gain
     * click handlers pass them to their dialogs as the current choice, so they stay null until the
     * GetOptions reply or a dialog result fills them.
     */
    private AppMaxRecordableTime currentMaxRecordableTime;
    private AppMicGain currentMicGain;
    private AppVideoStitching currentVideoStitching;

    public MovieCaptureSettingFragment() {

    }

    /**
     * onCreateView reads the options back under "KEY_CURRENT_OPTIONS", so the fragment needs to be
     * created here rather than through the empty constructor, or getArguments() returns null
     * there.
     */
    public static MovieCaptureSettingFragment getInstance(Options options) {
        MovieCaptureSettingFragment mf = new MovieCaptureSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_CURRENT_OPTIONS", options);
        mf.setArguments(bundle);
        return mf;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to any other activity leaves the field null.
        if (activity instanceof MovieSettingActivity) {
            this.activity = (MovieSettingActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The context and currentOptions set here are inherited fields that the later callbacks
        // and update methods depend on, so they must be assigned before any task starts.
        context = getActivity().getApplicationContext();
        currentOptions = (Options) getArguments().getParcelable("KEY_CURRENT_OPTIONS");
        currentFunction = AppFunction.getFromValue(currentOptions.getFunction());
        currentExposureDelay = AppExposureDelay.getFromValue(currentOptions.getExposureDelay());
        // Maximum recordable time and gain are always requested. Bitrate and videoStitching are
        // added below only when the firmware supports them, so the reply leaves the others null
        // and the matching update is skipped.
        OptionNames movieOptionNames = new OptionNames()
                .maxRecordableTime()
                .gain();

        View view = inflater.inflate(R.layout.fragment_capture_setting_movie, container, false);

        View stitchingArea = view.findViewById(R.id.setting_row_stitching_area);

        // movieCodec
        SettingRow movieCodeRow = (SettingRow) view.findViewById(R.id.setting_row_movie_codec);
        // The codec row is a fixed H.264 label and is never read from the camera.
        movieCodeRow.setStatus(AppVideoCodec.CODEC_264.toString(context));

        // bitrate
        bitrateRow = (SettingRow) view.findViewById(R.id.setting_row_video_bitrate);

        // max_recordable_time
        maxRecordableTimeRow = (SettingRow) view.findViewById(R.id.setting_row_recordable_time);

        // mic_gain
        micGainRow = (SettingRow) view.findViewById(R.id.setting_row_mic_gain);
        // video_stitching
        videoStitchingRow = (SettingRow) view.findViewById(R.id.setting_row_projection_type);

        // bitrate
        if (firmVersion.canUseBitrate()) {
            // The bitrate name is added to the query only on this branch. When unsupported, the
            // row is hidden and the reply carries no bitrate.
            movieOptionNames.bitrate();
            bitrateRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 4 is the bitrate case in onActivityResult, and currentBitrate
                    // preselects the dialog.
                    new ChangeBitrateDialog(
                            (Fragment) MovieCaptureSettingFragment.this,
                            4,
                            currentBitrate
                    ).showAllowingStateLoss(getFragmentManager());
                }
            });
        } else {
            bitrateRow.setVisibility(View.GONE);
        }

        // recordable_time
        maxRecordableTimeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 comes back as the recordable-time case in onActivityResult.
                new SetMaxRecordableTimeDialog(
                        (Fragment) MovieCaptureSettingFragment.this,
                        1,
                        currentMaxRecordableTime
                ).showAllowingStateLoss(getFragmentManager());
            }
        });
        // mic_gain
        micGainRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2 is the gain case, and firmVersion is passed because gain values
                // are mapped per firmware, as in AppMicGain.getFromValue.
                new ChangeMicGainDialog(
                        (Fragment) MovieCaptureSettingFragment.this,
                        2,
                        currentMicGain,
                        firmVersion
                ).showAllowingStateLoss(getFragmentManager());
            }
        });
        // bitrate
        if (firmVersion.canUseBitrate()) {
            bitrateRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ChangeBitrateDialog(
                            (Fragment) MovieCaptureSettingFragment.this,
                            4,
                            currentBitrate
                    ).showAllowingStateLoss(getFragmentManager());
                }
            });
        } else {
            bitrateRow.setVisibility(View.GONE);
        }
        // video_stitching
        if (firmVersion.canSetVideoStitching()) {
            // Requests stitching in the initial query and reveals both the surrounding area and
            // the switch row.
            movieOptionNames.videoStitching();
            stitchingArea.setVisibility(View.VISIBLE);
            videoStitchingRow.setVisibility(View.VISIBLE);
            videoStitchingRow.setEnabled(true);
            videoStitchingRow.setOnClickListener(new SettingRow.OnClickListener() {
                @Override
                public void onClick(boolean isChecked) {
                    // A checked switch maps to ON_DEVICE and an unchecked one to NONE. The change
                    // is sent to the camera at once, without a dialog or request code.
                    final AppVideoStitching appVideoStitching = isChecked ? AppVideoStitching.ON_DEVICE : AppVideoStitching.NONE;
                    new SetOptionsAsyncTask(
                            context,
                            new Options().setVideoStitching(appVideoStitching.getValue()),
                            new SetOptionsAsyncTask.CallBackTask() {
                                @Override
                                public void onComplete(Options options, boolean isCallBackOK) {
                                    // The state is taken from the options the camera returns, not
                                    // from the requested value, so the row mirrors what the camera
                                    // accepted.
                                    MovieCaptureSettingFragment.this.currentVideoStitching = AppVideoStitching.getFromValue(options.getVideoStitching());
                                    currentOptions.setVideoStitching(options.getVideoStitching());
                                    // In MY_SETTING only the in-memory options change, and the
                                    // saved movie preferences are left untouched, the same rule
                                    // used in onActivityResult.
                                    if (currentFunction != AppFunction.MY_SETTING) {
                                        PrefSettingOptionsUtil.updateMovieOptions(sharedPreferences, currentOptions, firmVersion);
                                    }
                                    if (MovieCaptureSettingFragment.this.currentVideoStitching == AppVideoStitching.ON_DEVICE) {
                                        FirebaseTracking.track(context, "stitching_enabled", null);
                                    } else {
                                        FirebaseTracking.track(context, "stitching_disabled", null);
                                    }
                                    // Re-syncs the switch with the camera's answer, so a reply of
                                    // NONE after checking the switch unchecks it again.
                                    updatedVideoStitching(MovieCaptureSettingFragment.this.currentVideoStitching);
                                }

                                @Override
                                public void onError(ThetaCommandResult commandResult) {
                                    // A busy device, a BLE camera error and any other failure each
                                    // show a different toast, and every branch then closes the
                                    // host activity.
                                    if (commandResult == ThetaCommandResult.FAIL_DEVICE_BUSY) {
                                        ThetaBaseActivity.deviceBusyToast.show();
                                    } else if (commandResult == ThetaCommandResult.FAIL_BLE_CAMERA_ERROR) {
                                        ThetaBaseActivity.failMessageToast.show();
                                    } else {
                                        ThetaBaseActivity.failedToConnectToast.show();
                                    }
                                    // The reply can arrive after the fragment is detached, when
                                    // getActivity() returns null, so finish is called only on a
                                    // live host.
                                    Activity hostActivity = getActivity();
                                    if (hostActivity != null) {
                                        hostActivity.finish();
                                    }
                                }
                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        } else {
            stitchingArea.setVisibility(View.GONE);
        }


        // SELF_TIMER
        if (firmVersion.canDoMovieSelfTimer()) {
            // The self-timer row is built only when the firmware allows a movie self timer, and it
            // starts from the exposure delay in the passed options.
            createSelfTimerRow(this, view);
            updateSelfTimerRow(currentExposureDelay);
        }

        // MY SETTING
        createMySettingRow(view);

        // ========== update UI ==========
        new GetOptionsAsyncTask(
                context,
                getFragmentManager(),
                movieOptionNames,
                new GetOptionsAsyncTask.CallBackTask() {
                    // Each value is applied only when non-null, so options left out of the query,
                    // or missing from the reply, keep their rows unchanged.
                    @Override
                    public void onComplete(Options option) {
                        // bitrate
                        String bitrate = option.getBitrate();
                        if (bitrate != null) {
                            updateBitrate(AppBitrate.getFromValue(bitrate));
                        }
                        // max_recordable_time
                        Integer maxRecordableTime = option.getMaxRecordableTime();
                        // In MY_SETTING the stored value in currentOptions wins over the camera's
                        // reply, even when the reply has one.
                        if (currentFunction == AppFunction.MY_SETTING) {
                            updateMaxRecordableTime(currentOptions.getMaxRecordableTime());
                        } else {
                            if (maxRecordableTime != null) {
                                updateMaxRecordableTime(maxRecordableTime);
                            }
                        }
                        // mic_gain
                        String micGain = option.getGain();
                        if (micGain != null) {
                            updatedGain(AppMicGain.getFromValue(micGain, firmVersion));
                        }
                        // video_stitching
                        String videoStitching = option.getVideoStitching();
                        if (videoStitching != null) {
                            updatedVideoStitching(AppVideoStitching.getFromValue(videoStitching));
                        }
                    }

                    @Override
                    public void onError(ThetaCommandResult commandResult) {
                        // A disconnected camera shows the connection toast and other errors show
                        // the generic one. Both then close the host, since the panel cannot be
                        // filled.
                        if (commandResult == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                            ThetaBaseActivity.failedToConnectToast.show();
                        } else {
                            ThetaBaseActivity.failMessageToast.show();
                        }
                        Activity hostActivity = getActivity();
                        if (hostActivity != null) {
                            hostActivity.finish();
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1 means the dialog confirmed a choice. Any other code, such as a
        // cancel, changes nothing.
        if (resultCode != 1) {
            return;
        }

        switch (requestCode) {
            case 4:
                // Stores the chosen bitrate, saves it unless in MY_SETTING, and updates the row
                // before querying the camera.
                final AppBitrate bitrate = AppBitrate.getFromValue(data.getStringExtra("KEY_BITRATE"));
                currentOptions.setBitrate(bitrate.getValue());
                if (currentFunction != AppFunction.MY_SETTING) {
                    PrefSettingOptionsUtil.updateMovieOptions(sharedPreferences, currentOptions, firmVersion);
                }
                updateBitrate(bitrate);
                // After a bitrate change, this asks the camera for remainingVideos and hands the
                // count to the activity's recording-capacity display.
                new GetOptionsAsyncTask(
                        context,
                        new OptionNames()
                                .remainingVideos(),
                        new GetOptionsAsyncTask.CallBackTask() {
                            @Override
                            public void onComplete(Options option) {
                                if (activity != null) {
                                    activity.updateRecordingCapacity(option.getRemainingVideos());
                                }
                            }

                            @Override
                            public void onError(ThetaCommandResult commandResult) {
                                if (activity == null) {
                                    return;
                                }
                                switch (commandResult) {
                                    // A mode mismatch closes the activity without a toast, while
                                    // every other error shows the connection toast first.
                                    case FAIL_MODE_MISMATCH:
                                        activity.finish();
                                        break;
                                    default:
                                        MovieSettingActivity.failedToConnectToast.show();
                                        activity.finish();
                                }
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case 2:
                // The gain string is mapped with firmVersion, as in the initial query, before it
                // is stored and shown.
                final AppMicGain appMicGain = AppMicGain.getFromValue(data.getStringExtra("GAIN"), firmVersion);
                currentOptions.setGain(appMicGain.getValue());
                if (currentFunction != AppFunction.MY_SETTING) {
                    PrefSettingOptionsUtil.updateMovieOptions(sharedPreferences, currentOptions, firmVersion);
                }
                updatedGain(appMicGain);
                break;

            case 1:
                // If the extra is missing, the default recordable time in seconds is used.
                final int maxRecordableTime = data.getIntExtra("KEY_MAX_RECORDABLE_TIME", AppMaxRecordableTime.DEFAULT.getSeconds());
                currentOptions.setMaxRecordableTime(maxRecordableTime);
                if (currentFunction != AppFunction.MY_SETTING) {
                    PrefSettingOptionsUtil.updateMovieOptions(sharedPreferences, currentOptions, firmVersion);
                }
                updateMaxRecordableTime(maxRecordableTime);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * There is no JPEG file format in movie mode, so this override does nothing.
     */
    @Override
    void changeFileFormat(AppJPEGFileFormat jpegFileFormat){
        return;
    }

    public void updateBitrate(AppBitrate bitrate) {
        currentBitrate = bitrate;
        bitrateRow.setStatus(currentBitrate.toString(context));
    }

    /**
     * The seconds are mapped to an AppMaxRecordableTime, and the status is its label followed by
     * the minute unit string.
     */
    public void updateMaxRecordableTime(int seconds) {
        currentMaxRecordableTime = AppMaxRecordableTime.getFromValue(seconds);
        maxRecordableTimeRow.setStatus(currentMaxRecordableTime.toString(context) + getString(R.string.text_minute));
    }

    private void updatedGain(AppMicGain micGain) {
        currentMicGain = micGain;
        micGainRow.setStatus(currentMicGain.toString(context));
    }

    /**
     * Only NONE unchecks the switch, and any other value, including ON_DEVICE, shows it as
     * checked.
     */
    private void updatedVideoStitching(AppVideoStitching value) {
        if (AppVideoStitching.NONE.equals(value)) {
            videoStitchingRow.setChecked(false);
        } else {
            videoStitchingRow.setChecked(true);
        }
    }
}

/*
 * Builds the movie capture settings screen: rows for codec, bitrate, maximum recordable time, mic
 * gain, video stitching, self-timer and my setting, each shown or hidden according to what
 * firmVersion reports as supported. onCreateView reads the Options passed in through getInstance
 * and wires each row. It then fetches live values from the camera with GetOptionsAsyncTask and
 * routes them into the update methods, which keep the current* fields that the dialogs open with.
 * Dialog choices come back through onActivityResult, keyed by request code; each one is written
 * into currentOptions, saved to preferences outside MY_SETTING mode, and redrawn. Stitching is
 * toggled on the camera directly, and camera errors show a toast and close the host activity.
 */
package com.galvitro.view.captureSetting;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galvitro.R;
import com.galvitro.activity.MovieSettingActivity;
import com.galvitro.activity.ThetaBaseActivity;
import com.galvitro.camera.settingvalue.AppBitrate;
import com.galvitro.camera.settingvalue.AppCaptureMode;
import com.galvitro.camera.settingvalue.AppExposureDelay;
import com.galvitro.camera.settingvalue.AppFunction;
import com.galvitro.camera.settingvalue.AppJPEGFileFormat;
import com.galvitro.camera.settingvalue.AppMaxRecordableTime;
import com.galvitro.camera.settingvalue.AppMicGain;
import com.galvitro.camera.settingvalue.AppVideoCodec;
import com.galvitro.camera.settingvalue.AppVideoStitching;
import com.galvitro.connectiontask.GetOptionsAsyncTask;
import com.galvitro.connectiontask.SetOptionsAsyncTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.util.FirebaseTracking;
import com.galvitro.util.PrefSettingOptionsUtil;
import com.galvitro.view.SettingRow;
import com.galvitro.view.dialog.ChangeBitrateDialog;
import com.galvitro.view.dialog.ChangeMicGainDialog;
import com.galvitro.view.dialog.SetMaxRecordableTimeDialog;

/**
 * Relies on state inherited from CaptureSettingBaseFragment; onCreateView sets context,
 * currentOptions, currentFunction and currentExposureDelay before any row is wired, so those
 * assignments must stay first.
 */
public class MovieCaptureSettingFragment extends CaptureSettingBaseFragment{

    private SettingRow bitrateRow;
    private SettingRow maxRecordableTimeRow;
    private SettingRow micGainRow;
    private SettingRow videoStitchingRow;

    /**
     * Values currently shown in the rows. Each stays null until the option fetch or a dialog
     * result sets it, so a dialog opened before the fetch completes receives null.
     */
    private AppBitrate currentBitrate;
    private AppMaxRecordableTime currentMaxRecordableTime;
    private AppMicGain currentMicGain;
    private AppVideoStitching currentVideoStitching;

    /**
     * Set only when the host is a MovieSettingActivity and null otherwise; the remaining-videos
     * callbacks check it before use.
     */
    private MovieSettingActivity activity;

    /**
     * The options travel as a Parcelable argument under KEY_CURRENT_OPTIONS, so Android restores
     * them when the fragment is re-created; onCreateView reads them back with the same key.
     */
    public static MovieCaptureSettingFragment getInstance(Options options) {
        MovieCaptureSettingFragment fragment = new MovieCaptureSettingFragment();

        Bundle args = new Bundle();
        args.putParcelable("KEY_CURRENT_OPTIONS", options);
        fragment.setArguments(args);
        return fragment;
    }

    public MovieCaptureSettingFragment() {
        // Required empty public constructor
    }

    /**
     * Keeps a typed reference to the host, needed to push the remaining-video count after a
     * bitrate change.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MovieSettingActivity) {
            this.activity = (MovieSettingActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        context = getActivity().getApplicationContext();

        // Assumes non-null arguments, so the fragment has to be created through getInstance or
        // this line throws.
        currentOptions = getArguments().getParcelable("KEY_CURRENT_OPTIONS");
        currentFunction = AppFunction.getFromValue(currentOptions.getFunction());
        currentExposureDelay = AppExposureDelay.getFromValue(currentOptions.getExposureDelay());

        // Starts the list of options to request from the camera. Bitrate and videoStitching are
        // appended below only when the firmware supports them, so unsupported names are never
        // requested.
        OptionNames optionNames = new OptionNames().maxRecordableTime().gain();

        View contentsView = inflater.inflate(R.layout.fragment_capture_setting_movie,
                container, false);

        View stitchingArea = contentsView.findViewById(R.id.setting_row_stitching_area);

        SettingRow codecRow = contentsView.findViewById(R.id.setting_row_movie_codec);
        // The codec row is informational: it shows the CODEC_264 label and gets no click handler.
        if (firmVersion.canShowCodec()) {
            codecRow.setStatus(AppVideoCodec.CODEC_264.toString(context));
        } else {
            codecRow.setVisibility(View.GONE);
        }

        bitrateRow = contentsView.findViewById(R.id.setting_row_video_bitrate);

        maxRecordableTimeRow = contentsView.findViewById(R.id.setting_row_recordable_time);
        micGainRow = contentsView.findViewById(R.id.setting_row_mic_gain);
        videoStitchingRow = contentsView.findViewById(R.id.setting_row_projection_type);

        // The request code REQUEST_CODE_BITRATE passed to the dialog has to match the case
        // REQUEST_CODE_BITRATE branch in onActivityResult.
        if (firmVersion.canUseBitrate()) {
            optionNames.bitrate();
            // Inside the anonymous listener, this refers to the listener, so the fragment is
            // captured here and passed as the dialog's target; that is how the result reaches this
            // fragment's onActivityResult.
            MovieCaptureSettingFragment fragment = this;
            bitrateRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChangeBitrateDialog changeBitrateDialog = new ChangeBitrateDialog(fragment,
                        REQUEST_CODE_BITRATE, currentBitrate);
                    changeBitrateDialog.showAllowingStateLoss(getFragmentManager());
                }
            });
        } else {
            bitrateRow.setVisibility(View.GONE);
        }

        if (firmVersion.canShowMaxRecordableTime()) {
            MovieCaptureSettingFragment fragment = this;
            maxRecordableTimeRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code REQUEST_CODE_MAX_RECORDABLE_TIME leads to its case branch in onActivityResult.
                    SetMaxRecordableTimeDialog setMaxRecordableTimeDialog =
                            new SetMaxRecordableTimeDialog(fragment, REQUEST_CODE_MAX_RECORDABLE_TIME,
                                    currentMaxRecordableTime);
                    setMaxRecordableTimeDialog.showAllowingStateLoss(getFragmentManager());
                }
            });
        } else {
            maxRecordableTimeRow.setVisibility(View.GONE);
        }

        // The mic gain row is clickable on every firmware, unlike bitrate and recordable time;
        // firmVersion is handed to the dialog along with the current gain.
        MovieCaptureSettingFragment fragment = this;
        micGainRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code REQUEST_CODE_MIC_GAIN leads to its case branch in onActivityResult.
                ChangeMicGainDialog changeMicGainDialog =
                        new ChangeMicGainDialog(fragment, REQUEST_CODE_MIC_GAIN, currentMicGain, firmVersion);
                changeMicGainDialog.showAllowingStateLoss(getFragmentManager());
            }
        });

        if (firmVersion.canUseBitrate()) {
            bitrateRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChangeBitrateDialog changeBitrateDialog = new ChangeBitrateDialog(fragment,
                        REQUEST_CODE_BITRATE, currentBitrate);
                    changeBitrateDialog.showAllowingStateLoss(getFragmentManager());
                }
            });
        } else {
            bitrateRow.setVisibility(View.GONE);
        }

        // Visibility is set explicitly in both branches, so the stitching area and its row are
        // shown and enabled together, or the whole area is hidden.
        if (firmVersion.canSetVideoStitching()) {
            optionNames.videoStitching();
            stitchingArea.setVisibility(View.VISIBLE);
            videoStitchingRow.setVisibility(View.VISIBLE);
            videoStitchingRow.setEnabled(true);
            videoStitchingRow.setOnClickListener(new SettingRow.OnClickListener() {
                @Override
                public void onClick(boolean checked) {
                    // Checked maps to ON_DEVICE and unchecked maps to NONE. After the camera
                    // confirms, onComplete re-syncs the row to the returned value.
                    final AppVideoStitching VideoStitching = checked ? AppVideoStitching.ON_DEVICE : AppVideoStitching.NONE;

                    SetOptionsAsyncTask setOptionsAsyncTask = new SetOptionsAsyncTask(context,
                            new Options().setVideoStitching(VideoStitching.getValue()),
                            new SetOptionsAsyncTask.CallBackTask() {
                                @Override
                                public void onComplete(Options option, boolean stateChanged) {
                                    // Uses the value the camera returned, not the one requested,
                                    // so the cached field, currentOptions and the row all reflect
                                    // what the camera accepted.
                                    currentVideoStitching =
                                            AppVideoStitching.getFromValue(option.getVideoStitching());
                                    currentOptions.setVideoStitching(option.getVideoStitching());

                                    // In MY_SETTING mode the change is kept in currentOptions but
                                    // not written to the movie preferences.
                                    if (currentFunction != AppFunction.MY_SETTING) {
                                        PrefSettingOptionsUtil.updateMovieOptions(
                                                sharedPreferences, currentOptions, firmVersion);
                                    }
                                    if (currentVideoStitching == AppVideoStitching.ON_DEVICE) {
                                        FirebaseTracking.track(context, "stitching_enabled", null);
                                    } else {
                                        FirebaseTracking.track(context, "stitching_disabled", null);
                                    }
                                    updatedVideoStitching(currentVideoStitching);
                                }

                                @Override
                                public void onError(ThetaCommandResult error) {
                                    // A busy camera and a BLE camera error each get their own
                                    // toast, and every other failure shows the connection toast.
                                    // In all cases the host is closed, and getActivity is
                                    // null-checked because the fragment may already be detached
                                    // when the task finishes.
                                    if (error == ThetaCommandResult.FAIL_DEVICE_BUSY) {
                                        ThetaBaseActivity.deviceBusyToast.show();
                                    } else if (error == ThetaCommandResult.FAIL_BLE_CAMERA_ERROR) {
                                        ThetaBaseActivity.failMessageToast.show();
                                    } else {
                                        ThetaBaseActivity.failedToConnectToast.show();
                                    }
                                    Activity hostActivity = getActivity();
                                    if (hostActivity != null) {
                                        hostActivity.finish();
                                    }
                                }
                            });
                    // Runs on the thread pool executor, so it does not wait behind other
                    // AsyncTasks on the default serial executor.
                    setOptionsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        } else {
            stitchingArea.setVisibility(View.GONE);
        }

        if (firmVersion.canDoMovieSelfTimer()) {
            createSelfTimerRow(this, contentsView);
            updateSelfTimerRow(currentExposureDelay);
        }

        //check "my setting" at the bottom
        createMySettingRow(contentsView);

        //show current info
        GetOptionsAsyncTask task = new GetOptionsAsyncTask(context, getFragmentManager(),
            optionNames, new GetOptionsAsyncTask.CallBackTask() {
            @Override
            public void onComplete(Options option) {
                // Each option is applied only when present in the response, because bitrate and
                // videoStitching are requested only on supported firmware.
                String bitrate = option.getBitrate();
                if (bitrate != null) {
                    updateBitrate(AppBitrate.getFromValue(bitrate));
                }

                Integer maxRecordableTime = option.getMaxRecordableTime();
                // In MY_SETTING mode the stored time from currentOptions is shown even when the
                // camera reports a different value or none.
                if (currentFunction == AppFunction.MY_SETTING) {
                    updateMaxRecordableTime(currentOptions.getMaxRecordableTime());
                } else if (maxRecordableTime != null) {
                    updateMaxRecordableTime(maxRecordableTime);
                }

                String micGain = option.getGain();
                if (micGain != null) {
                    updatedGain(AppMicGain.getFromValue(micGain, firmVersion));
                }

                String videoStitching = option.getVideoStitching();
                if (videoStitching != null) {
                    updatedVideoStitching(AppVideoStitching.getFromValue(videoStitching));
                }
            }

            @Override
            public void onError(ThetaCommandResult error) {
                // A disconnected camera shows the connection toast and every other error shows the
                // generic failure toast; either way the host activity is finished, since the
                // screen has no valid values to show.
                if (error == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                    ThetaBaseActivity.failedToConnectToast.show();
                } else {
                    ThetaBaseActivity.failMessageToast.show();
                }
                Activity hostActivity = getActivity();
                if (hostActivity != null) {
                    hostActivity.finish();
                }
            }
        });
        // Started only after every row is built and assigned, because the callbacks write to
        // bitrateRow, micGainRow and the other rows.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return contentsView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dialogs report a chosen value with RESULT_FIRST_USER; any other result code leaves
        // options, preferences and rows unchanged.
        if (resultCode == Activity.RESULT_FIRST_USER) {
            switch (requestCode) {
                case REQUEST_CODE_MAX_RECORDABLE_TIME:
                    // Falls back to the firmware's default time in seconds when the intent carries
                    // no KEY_MAX_RECORDABLE_TIME extra.
                    int seconds = data.getIntExtra(
                            "KEY_MAX_RECORDABLE_TIME",
                                AppMaxRecordableTime.getDefaultValue(firmVersion).getSeconds());

                    currentOptions.setMaxRecordableTime(seconds);
                    if (currentFunction != AppFunction.MY_SETTING) {
                        PrefSettingOptionsUtil.updateMovieOptions(sharedPreferences,
                                currentOptions, firmVersion);
                    }
                    // The raw seconds are stored in currentOptions, while the row shows the value
                    // that AppMaxRecordableTime.getValidValue derives from them for this firmware.
                    updateMaxRecordableTime(seconds);
                    break;

                case REQUEST_CODE_MIC_GAIN:
                    // The gain string comes back under the GAIN extra and is mapped with
                    // firmVersion, matching how the fetched gain is parsed in onCreateView.
                    AppMicGain micGain = AppMicGain.getFromValue(
                            data.getStringExtra("GAIN"), firmVersion);
                    currentOptions.setGain(micGain.getValue());
                    if (currentFunction != AppFunction.MY_SETTING) {
                        PrefSettingOptionsUtil.updateMovieOptions(
                                sharedPreferences, currentOptions, firmVersion);
                    }
                    updatedGain(micGain);
                    break;

                case REQUEST_CODE_BITRATE:
                    AppBitrate bitrate = AppBitrate.getFromValue(
                            data.getStringExtra("KEY_BITRATE"));
                    currentOptions.setBitrate(bitrate.getValue());
                    if (currentFunction != AppFunction.MY_SETTING) {
                        PrefSettingOptionsUtil.updateMovieOptions(sharedPreferences,
                                currentOptions, firmVersion);
                    }
                    // The new bitrate is applied to the row first; the remaining-video count is
                    // then fetched, because bitrate affects how many videos fit, and is passed to
                    // the host activity.
                    updateBitrate(bitrate);
                    GetOptionsAsyncTask task = new GetOptionsAsyncTask(context,
                            new OptionNames().remainingVideos(), new GetOptionsAsyncTask.CallBackTask() {
                        @Override
                        public void onComplete(Options option) {
                            if (activity != null) {
                                activity.updateRecordingCapacity(option.getRemainingVideos());
                            }
                        }

                        @Override
                        public void onError(ThetaCommandResult error) {
                            if (activity == null) {
                                return;
                            }

                            // A mode mismatch closes the activity without a toast; any other error
                            // shows the connection toast and then closes it.
                            switch (error) {
                                case FAIL_MODE_MISMATCH:
                                    activity.finish();
                                    break;
                                default:
                                    activity.failedToConnectToast.show();
                                    activity.finish();
                            }
                        }
                    });
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Overridden as a no-op, because file format choices do not apply on the movie screen.
     */
    @Override
    void changeFileFormat(AppJPEGFileFormat format, AppCaptureMode mode) {
        // Not supported in Movie Capture mode
    }

    @Override
    public void createMySettingRow(View view) {
        // My setting is not supported on OSC 1.0.
        if (!firmVersion.isOsc1()) {
            super.createMySettingRow(view);
        }

    }

    /**
     * Keeps currentBitrate in step with the row, so the next bitrate dialog opens on the shown
     * value; needs a non-null bitrate because toString is called on it.
     */
    public void updateBitrate(AppBitrate bitrate) {
        currentBitrate = bitrate;
        bitrateRow.setStatus(bitrate.toString(context));
    }

    /**
     * Row text is the validated value's label followed by the minute string, and
     * currentMaxRecordableTime is what the next dialog opens with.
     */
    public void updateMaxRecordableTime(int seconds) {
        currentMaxRecordableTime = AppMaxRecordableTime.getValidValue(firmVersion, seconds);
        maxRecordableTimeRow.setStatus(
            currentMaxRecordableTime.toString(context) + getString(R.string.text_minute));
    }

    /**
     * Keeps currentMicGain in step with the row for the next gain dialog.
     */
    private void updatedGain(AppMicGain micGain) {
        currentMicGain = micGain;
        micGainRow.setStatus(micGain.toString(context));
    }

    /**
     * Only NONE unchecks the row; any other value, including null (NONE.equals(null) is false),
     * checks it.
     */
    private void updatedVideoStitching(AppVideoStitching videoStitching) {
        if (AppVideoStitching.NONE.equals(videoStitching)) {
            videoStitchingRow.setChecked(false);
        } else {
            videoStitchingRow.setChecked(true);
        }
    }

}

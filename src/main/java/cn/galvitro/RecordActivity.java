/*
 * Runs a video-recording screen for a networked camera. It shows the chosen video size, the
 * remaining recording capacity, an elapsed-time counter and battery state, and it sends capture
 * commands. Each camera call runs in an AsyncTask: doInBackground talks to the ThetaController
 * singleton and returns a ThetaCommandResult, and onPostExecute updates the views, shows a toast
 * or dialog, or hands off to CameraActivity. ShowInitialViewTask runs on every resume and
 * registers RecordingListener for camera events, and onPause stops those events and the local
 * timer. The fields isRecording, videoMode and remainingVideos are shared by the click handlers,
 * the task callbacks and the per-second timer updates.
 */
package cn.galvitro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvitro.camera.settingvalue.AppJPEGFileFormat;
import com.galvitro.camera.settingvalue.AppVideoFileFormat;
import cn.galvitro.entity.CaptureStatus;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.event.StateUpdateListener;
import com.galvitro.thetalibrary.http.entity.FileFormat;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.CameraState;
import com.galvitro.thetalibrary.http.entity.State;
import com.galvitro.thetalibrary.http.entity.StateResponseBody;
import cn.galvitro.util.GoogleAnalyticsTracking;
import com.galvitro.util.ThetaLibUtil;
import cn.galvitro.view.RecordButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecordActivity extends CameraBaseActivity {

    /**
     * Seconds in an hour and in a minute. They split a seconds count into hours, minutes and
     * seconds for the capacity and timer displays.
     */
    private static final int BORDER_HOUR = 60 * 60;
    private static final int BORDER_MINUTE = 60;

    private TextView timerView;
    private CheckBox changeToFine;
    private CheckBox changeToNormal;
    private TextView textRecodingCapacityHour;
    private TextView textRecodingCapacityMinute;
    private TextView textRecodingCapacitySecond;
    private TextView digitRecodingCapacityHour;
    private TextView digitRecodingCapacityMinute;
    private TextView digitRecodingCapacitySecond;

    private RecordButton btnRecording;
    private ImageView imageModeCamera;
    private ImageView imageModeVideo;

    /**
     * Built in makeToast, so these stay null until that override has run.
     */
    private Toast recordingFinishedToast;
    private Toast captureStatusMismatchToast;
    private Toast failMessageToast;

    /**
     * True while the screen treats the camera as recording. The record button flips it at click
     * time, and the busy branches of the start and finish tasks set it back. updateViewShooting
     * and each timer tick set it true, and updateViewIdle clears it.
     */
    private boolean isRecording = false;
    /**
     * Last capacity reported by the camera's remainingVideos option. During a recording, the
     * displayed capacity is this baseline minus the elapsed seconds.
     */
    private int remainingVideos = 0;

    /**
     * 25 * 60 = 1500 seconds. The per-second tick stops advancing the counter and the capacity
     * once its count passes this value.
     */
    private static final int MAX_VIDEO_RECORD_TIME = 25 * 60;

    /**
     * One listener instance is handed to checkForUpdates and kept for the activity's life. Its
     * timer and its largest recorded time therefore persist between event callbacks.
     */
    private final RecordingListener recordingListener = new RecordingListener();

    /**
     * The two selectable video sizes. The id is the value stored in shared preferences under the
     * movie size key. The string resource is the display name, which is also used as the analytics
     * size label.
     */
    public enum VideoMode {

        Fine(0, R.string.movie_size_1080p), Normal(1, R.string.movie_size_720p);
        private int id;
        private int nameStringResourceId;

        VideoMode(int id, int nameStringResourceId) {
            this.id = id;
            this.nameStringResourceId = nameStringResourceId;
        }

        public int getId() {
            return this.id;
        }

        public String getString(Context context) {
            return context.getString(nameStringResourceId);
        }
    }

    /**
     * Currently selected size. It starts from the saved preference and is overwritten from the
     * camera's reported file format in setViewFileFormat. ShowInitialViewTask reads it in the
     * background to decide which format to push to the camera.
     */
    private VideoMode videoMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_record);

        imageModeCamera = (ImageView) findViewById(R.id.mode_camera);
        imageModeVideo = (ImageView) findViewById(R.id.mode_video);
        imageModeVideo.setImageResource(R.drawable.btn_modevideo_on_normal);

        changeToFine = (CheckBox) findViewById(R.id.btn_movie_size_1080p);
        changeToNormal = (CheckBox) findViewById(R.id.btn_movie_size_720p);

        btnRecording = (RecordButton) findViewById(R.id.btn_record);

        timerView = (TextView) findViewById(R.id.recording_timer);

        textRecodingCapacityHour = (TextView) findViewById(R.id.remaining_capacity_hour);
        textRecodingCapacityMinute = (TextView) findViewById(R.id.remaining_capacity_minute);
        textRecodingCapacitySecond = (TextView) findViewById(R.id.remaining_capacity_second);
        digitRecodingCapacityHour = (TextView) findViewById(R.id.remaining_capacity_digit_hour);
        digitRecodingCapacityMinute = (TextView) findViewById(R.id.remaining_capacity_digit_minute);
        digitRecodingCapacitySecond = (TextView) findViewById(R.id.remaining_capacity_digit_second);

        // The button starts enabled and in its waiting (not recording) look until the camera's
        // real state arrives.
        btnRecording.setEnabled(true);
        btnRecording.setWaiting(true);

        setActionListener();

        getActionBar().hide();

        // Restores the last chosen size from the app's private preferences, defaulting to Fine (id
        // 0) when nothing was saved; any other stored id selects Normal. Options are passed as
        // null, so only the check boxes change and the capacity display waits for the camera's
        // answer.
        SharedPreferences sharedPreferences = getSharedPreferences("RICOH_THETA",
                MODE_PRIVATE);

        int videoModeId = sharedPreferences.getInt(
                "SHARED_PREFERENCE_KEY_MOVIE_IMAGE_SIZE",
                VideoMode.Fine.getId());
        if (videoModeId == VideoMode.Fine.getId()) {
            videoMode = VideoMode.Fine;
            toFineView(null, true);

        } else {
            videoMode = VideoMode.Normal;
            toNormalView(null, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera state is re-read on every resume, because the camera may have changed mode or
        // started or stopped recording while the screen was hidden. This task also re-registers
        // the event listener that onPause stopped.
        new ShowInitialViewTask().execute();
    }

    /**
     * Puts the screen in its not-recording look. The size boxes are enabled and matched to the
     * camera's format, the recording label is hidden, the capacity comes from the fresh options,
     * and the timer text returns to zero.
     */
    private void updateViewIdle(State state, Options options) {
        isRecording = false;

        imageModeCamera.setImageResource(R.drawable.selector_btn_modecamera);
        imageModeVideo.setImageResource(R.drawable.btn_modevideo_on_normal);
        setViewFileFormat(options, true);


        TextView textRec = (TextView) findViewById(R.id.indicate_recording);
        textRec.setVisibility(View.INVISIBLE);
        btnRecording.setWaiting(true);

        setRecordingCapacity(options);

        timerView.setText(makeTimerFormat(0));
        setBatteryStateOrLevel(state.getBatteryState(), state.getBatteryLevel());
    }

    /**
     * Puts the screen in its recording look. Mode and size choices are locked and the recording
     * label is shown. The elapsed-time text is left to RecordedTimeChangerTask instead of being
     * reset.
     */
    private void updateViewShooting(State state, Options options) {
        isRecording = true;

        imageModeCamera.setImageResource(R.drawable.btn_modecamera_off_disable);
        imageModeVideo.setImageResource(R.drawable.btn_modevideo_on_disable);
        setViewFileFormat(options, false);

        TextView textRec = (TextView) findViewById(R.id.indicate_recording);
        textRec.setVisibility(TextView.VISIBLE);
        btnRecording.setWaiting(false);

        setRecordingCapacity(options);
        setBatteryStateOrLevel(state.getBatteryState(), state.getBatteryLevel());
    }

    /**
     * Derives the displayed size from the camera's file format. When the camera reports none, the
     * default still-image format for the connected model is used instead. Only the height is
     * compared: a height equal to that of the 1920x1080 video format selects Fine, and every other
     * height selects Normal, including the fallback's unless it happens to match. The enabled flag
     * is passed through so the boxes are locked while shooting.
     */
    private void setViewFileFormat(Options options, boolean enabled) {
        FileFormat fileFormat = options.getFileFormat();
        if (fileFormat == null) {
            fileFormat = AppJPEGFileFormat.getDefault(getCameraModel());
        }

        if (fileFormat.getHeight().equals(AppVideoFileFormat.VIDEO_FORMAT_1920_1080.getFileFormat().getHeight())) {
            videoMode = VideoMode.Fine;
            toFineView(options, enabled);
        } else {
            videoMode = VideoMode.Normal;
            toNormalView(options, enabled);
        }
    }

    /**
     * Checks the 720p box and unchecks 1080p. The checked box's text is always black; the other
     * box uses the reverse color when it can be chosen and the disabled color when locked. The
     * capacity is refreshed whenever options are given, so callers that pass null, such as
     * onCreate and the click handler, only change the boxes.
     */
    private void toNormalView(Options options, boolean enabled) {
        changeToFine.setChecked(false);
        changeToNormal.setChecked(true);
        changeToFine.setEnabled(enabled);
        changeToNormal.setEnabled(enabled);
        if (enabled) {
            changeToFine.setTextColor(getResources().getColor(R.color.text_reverse));
            changeToNormal.setTextColor(getResources().getColor(R.color.common_black));
        } else {
            changeToFine.setTextColor(getResources().getColor(R.color.text_item_disable));
            changeToNormal.setTextColor(getResources().getColor(R.color.common_black));
        }

        if (options != null) {
            setRecordingCapacity(options);
        }
    }

    /**
     * Mirrors toNormalView for 1080p. Here the capacity is refreshed only when options are given
     * and also carry a remainingVideos value.
     */
    private void toFineView(Options options, boolean enabled) {
        changeToFine.setChecked(true);
        changeToNormal.setChecked(false);
        changeToFine.setEnabled(enabled);
        changeToNormal.setEnabled(enabled);
        if (options != null && options.getRemainingVideos() != null) {
            setRecordingCapacity(options);
        }

        if (enabled) {
            changeToFine.setTextColor(getResources().getColor(R.color.common_black));
            changeToNormal.setTextColor(getResources().getColor(R.color.text_reverse));
        } else {
            changeToFine.setTextColor(getResources().getColor(R.color.common_black));
            changeToNormal.setTextColor(getResources().getColor(R.color.text_item_disable));
        }
    }

    /**
     * Stores the camera's capacity as the new baseline and shows it. Later timer ticks subtract
     * from this value.
     */
    private void setRecordingCapacity(Options options) {
        remainingVideos = options.getRemainingVideos();
        updateRecordingCapacity(remainingVideos);
    }

    /**
     * Shows the baseline minus the elapsed seconds. For example, a baseline of 1500 with 30
     * recorded seconds shows 1470, which is 24 minutes 30 seconds.
     */
    private void setRecordingCapacity(int recordedTime) {
        int updateTime = remainingVideos - recordedTime;
        updateRecordingCapacity(updateTime);
    }

    /**
     * Splits a seconds count into units. For 3725: hour = 3725 / 3600 = 1, minute = (3725 - 3600)
     * / 60 = 2, second = 3725 - 3600 - 120 = 5. Visibility below is keyed on the stored baseline,
     * not on updateTime.
     */
    private void updateRecordingCapacity(int updateTime) {
        int hour = updateTime / BORDER_HOUR;
        int minute = (updateTime - hour * BORDER_HOUR) / BORDER_MINUTE;
        int second = updateTime - hour * BORDER_HOUR - minute * BORDER_MINUTE;

        textRecodingCapacityHour.setText(Integer.toString(hour));
        textRecodingCapacityMinute.setText(Integer.toString(minute));
        textRecodingCapacitySecond.setText(Integer.toString(second));

        // With a positive baseline, each unit shows only when it is non-zero, and seconds are
        // hidden whenever hours show. A zero seconds value leaves the seconds views at their
        // previous visibility. For example, 125 shows 2 minutes 5 seconds, and 3725 shows 1 hour 2
        // minutes.
        if (remainingVideos > 0) {
            if (second > 0) {
                textRecodingCapacitySecond.setVisibility(View.VISIBLE);
                digitRecodingCapacitySecond.setVisibility(View.VISIBLE);
            }
            if (minute > 0) {
                textRecodingCapacityMinute.setVisibility(View.VISIBLE);
                digitRecodingCapacityMinute.setVisibility(View.VISIBLE);
            } else {
                textRecodingCapacityMinute.setVisibility(View.GONE);
                digitRecodingCapacityMinute.setVisibility(View.GONE);
            }
            if (hour > 0) {
                textRecodingCapacityHour.setVisibility(View.VISIBLE);
                digitRecodingCapacityHour.setVisibility(View.VISIBLE);

                // Seconds are not shown once the capacity reaches an hour
                textRecodingCapacitySecond.setVisibility(View.GONE);
                digitRecodingCapacitySecond.setVisibility(View.GONE);
            } else {
                textRecodingCapacityHour.setVisibility(View.GONE);
                digitRecodingCapacityHour.setVisibility(View.GONE);
            }
        } else {
            // With no capacity at all, hours and minutes are hidden and only the seconds unit
            // shows, forced to "0".
            textRecodingCapacityHour.setVisibility(View.GONE);
            digitRecodingCapacityHour.setVisibility(View.GONE);
            textRecodingCapacityMinute.setVisibility(View.GONE);
            digitRecodingCapacityMinute.setVisibility(View.GONE);

            digitRecodingCapacitySecond.setVisibility(View.VISIBLE);
            textRecodingCapacitySecond.setText("0");
            textRecodingCapacitySecond.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Wires the four tap targets. Mode and size changes send nothing to the camera while
     * recording, and the record button chooses start or finish from isRecording.
     */
    private void setActionListener() {
        imageModeCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching to still-image mode is only allowed when not recording.
                if (!isRecording) {
                    new ToCameraTask().execute();
                }
            }
        });

        changeToFine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The box look changes at once for feedback. The camera command goes out only when
                // not recording and the size actually differs; on success ChangeToFineTask
                // repaints with the new capacity.
                toFineView(null, true);
                if (!isRecording
                        && videoMode != VideoMode.Fine) {
                    new ChangeToFineTask().execute();
                }
            }
        });

        changeToNormal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same as the Fine handler, but for the 720p size and ChangeToNormalTask.
                toNormalView(null, true);
                if (!isRecording
                        && videoMode != VideoMode.Normal) {
                    new ChangeToNormalTask().execute();
                }
            }
        });

        btnRecording.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is flipped right after the task is launched, before the camera answers,
                // so the next tap sends the opposite command. The device-busy branches of both
                // tasks restore the previous value.
                if (isRecording) {
                    new FinishRecordingTask().execute();
                } else {
                    new StartRecordingTask().execute();
                }
                isRecording = !isRecording;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d("RecordActivity", "stop getting ThetaEvent");

        // Event polling is stopped off the UI thread. The local timer is cancelled so it stops
        // ticking while the screen is away, and a new one starts with the next recorded-time event
        // after resume.
        new StopEventTask().execute();
        recordingListener.stopTimer();
    }

    /**
     * Opens this screen immediately when the app is in the foreground. Otherwise the launch is
     * stored in the inherited static onActivityStartListener to run later, and that callback keeps
     * a reference to the given activity.
     */
    public static void startView(final Activity activity) {
        if (isApplicationForeground(activity)) {
            startViewRecord(activity);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startViewRecord(activity);
                }
            };
        }
    }

    private static void startViewRecord(Activity activity) {
        Intent intent = new Intent(activity, RecordActivity.class);
        // SINGLE_TOP together with CLEAR_TOP reuses an existing instance of this activity and
        // removes any activities above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Loads capture mode, file format, capacity and state in one pass, aligns the camera's video
     * format with the saved size when idle, and starts event delivery to recordingListener. The
     * fetched options and state are kept in fields for onPostExecute.
     */
    private class ShowInitialViewTask extends AsyncTask<Void, Void, ThetaCommandResult> {
        private Options options;
        private State state;

        @Override
        protected void onPreExecute() {
            // Raised for the whole command and cleared first thing in onPostExecute.
            untouchable = true;
        }

        @Override
        protected ThetaCommandResult doInBackground(Void... params) {
            try {
                ThetaController thetaController = ThetaController.getInstance(getApplicationContext());
                OptionNames optionNames = new OptionNames().captureMode().fileFormat().remainingVideos();
                this.options = thetaController.getOptions(optionNames);
                String captureMode = options.getCaptureMode();
                this.state = thetaController.getState().getState();

                // Still-image mode means this screen does not match the camera, and onPostExecute
                // redirects. Live streaming is reported as a disconnection, so the screen closes.
                if (captureMode.equals("image")) {
                    return ThetaCommandResult.FAIL_MODE_MISMATCH;
                } else if (captureMode.equals("_liveStreaming")) {
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                } else if (state.getCaptureStatus().equals("idle")) {
                    FileFormat fileFormat = this.options.getFileFormat();
                    if (fileFormat == null) {
                        fileFormat = AppJPEGFileFormat.getDefault(getCameraModel());
                    }
                    if (videoMode == VideoMode.Fine
                            && !fileFormat.getWidth().equals(AppVideoFileFormat.VIDEO_FORMAT_1920_1080.getFileFormat().getWidth())) {
                        Options optionsTmp = new Options().setFileFormat(AppVideoFileFormat.VIDEO_FORMAT_1920_1080.getFileFormat());
                        thetaController.setOptions(optionsTmp);
                        options.setFileFormat(AppVideoFileFormat.VIDEO_FORMAT_1920_1080.getFileFormat());
                    } else if (videoMode == VideoMode.Normal
                            && !fileFormat.getWidth().equals(AppVideoFileFormat.VIDEO_FORMAT_1280_720.getFileFormat().getWidth())) {
                        Options optionsTmp = new Options().setFileFormat(AppVideoFileFormat.VIDEO_FORMAT_1280_720.getFileFormat());
                        thetaController.setOptions(optionsTmp);
                        options.setFileFormat(AppVideoFileFormat.VIDEO_FORMAT_1280_720.getFileFormat());
                    }
                }

                // Registration comes last, after the initial state is loaded and the format is
                // settled.
                thetaController.checkForUpdates(recordingListener);
            } catch (Exception e) {
                // Any failure in the sequence, including a missing capture mode string, is
                // reported as a disconnection.
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }

            return ThetaCommandResult.SUCCESS;

        }

        @Override
        protected void onPostExecute(ThetaCommandResult result) {
            untouchable = false;

            if (result == ThetaCommandResult.SUCCESS) {
                // The capture status fetched in the background chooses between the idle and
                // shooting looks.
                if (state.getCaptureStatus().equals("idle")) {
                    updateViewIdle(state, options);
                } else {
                    updateViewShooting(state, options);
                }
            } else if (result == ThetaCommandResult.FAIL_MODE_MISMATCH) {
                // Hands off to the still-image screen, which reads the camera's current status
                // before opening CameraActivity, and shows the mismatch toast meanwhile.
                new ToCameraForAlredyCameraTask().execute();
                captureStatusMismatchToast.show();
            } else {
                failedToConnectToast.show();
                finish();
            }
        }
    }

    /**
     * Starts a video capture and reloads the options and state to display. captureStatus is filled
     * in only for the mode-mismatch result, which is also the only branch of onPostExecute that
     * reads it.
     */
    private class StartRecordingTask extends AsyncTask<Void, Void, ThetaCommandResult> {
        private Options options;
        private State state;
        private CaptureStatus captureStatus;

        @Override
        protected void onPreExecute() {
            untouchable = true;
        }

        @Override
        protected ThetaCommandResult doInBackground(Void... params) {
            ThetaBaseActivity.ThetaCommandResult result;
            ThetaController thetaController = null;
            try {
                thetaController = ThetaController.getInstance(getApplicationContext());
                OptionNames optionNames = new OptionNames().captureMode();
                options = thetaController.getOptions(optionNames);

                // The mode is checked before starting, so a camera that was switched to still
                // images is redirected instead of being asked to record.
                if (options.getCaptureMode().equals("image")) {
                    String status = thetaController.getState().getState().getCaptureStatus();
                    String captureMode = options.getCaptureMode();
                    captureStatus = new CaptureStatus(status, captureMode);
                    return ThetaCommandResult.FAIL_MODE_MISMATCH;

                } else if (options.getCaptureMode().equals("_liveStreaming")) {
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }

                // No mode: the camera starts what its capture mode option names.

                thetaController.startCapture(null);
                // Options and state are re-read after starting, so the shooting view shows the
                // post-start capacity and battery.
                OptionNames tmpOptionNames = new OptionNames().captureMode().fileFormat().remainingVideos();
                this.options = thetaController.getOptions(tmpOptionNames);
                this.state = thetaController.getState().getState();

                return ThetaCommandResult.SUCCESS;

            } catch (ThetaException e) {
                // When the start is refused, the mode is queried again to tell a mode change apart
                // from other errors. If that query also fails, the camera is treated as
                // disconnected.
                Log.e("RecordActivity", "failed to start recording", e);

                try {
                    OptionNames tmpOptionNames = new OptionNames().captureMode();

                    options = thetaController.getOptions(tmpOptionNames);
                    if (options.getCaptureMode().equals("image")) {
                        String status = thetaController.getState().getState().getCaptureStatus();
                        String captureMode = options.getCaptureMode();
                        captureStatus = new CaptureStatus(status, captureMode);
                        return ThetaCommandResult.FAIL_MODE_MISMATCH;
                    }
                    if (options.getCaptureMode().equals("_liveStreaming")) {
                        return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                    }
                } catch (ThetaException | ThetaIOException e1) {
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }

                // Otherwise the error status decides the result. Disabled command or service
                // unavailable means busy, status 1006 with NO_MEMORY in its error list means
                // storage full, and anything else is a disconnection.
                if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus() || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                    result = ThetaCommandResult.FAIL_DEVICE_BUSY;
                } else if (1006 == e.getStatus() && e.getErrors() != null
                        && Arrays.asList(e.getErrors()).contains("NO_MEMORY")) {
                    result = ThetaCommandResult.FAIL_STORE_FULL;
                } else {
                    result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }

            } catch (ThetaIOException e) {
                result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }

            return result;
        }

        @Override
        protected void onPostExecute(ThetaCommandResult result) {
            untouchable = false;

            if (result == ThetaCommandResult.SUCCESS) {
                updateViewShooting(state, options);

                // Success is tracked with a label that combines "success" and the current size.
                GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "start_recording", trackStartRecodingSuccess());

            } else if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                showShootFailByDisconnectionDialog();
                GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "start_recording", "error with camera disconnected");

            } else if (result == ThetaCommandResult.FAIL_DEVICE_BUSY) {
                // Nothing started, so this undoes the flip made by the click handler.
                isRecording = false;
                deviceBusyToast.show();
                GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "start_recording", "error with device busy");

            } else if (result == ThetaCommandResult.FAIL_MODE_MISMATCH) {
                captureStatusMismatchToast.show();
                // Opens CameraActivity in the camera's running mode and closes this screen.
                CameraActivity.startView(RecordActivity.this, captureStatus.getRunningMode());
                finish();
            } else if (result == ThetaCommandResult.FAIL_STORE_FULL) {
                failCameraStoreFull.show();
                GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "start_recording", "error with store full");
                // With storage full, the screen closes after the toast.
                finish();
            }
        }
    }

    /**
     * Stops the capture and reloads options and state for the idle view. doInBackground returns
     * only SUCCESS, FAIL_DEVICE_BUSY or FAIL_CAMERA_DISCONNECTED.
     */
    private class FinishRecordingTask extends AsyncTask<Void, Void, ThetaCommandResult> {
        private Options options;
        private State state;

        @Override
        protected void onPreExecute() {
            untouchable = true;
        }

        @Override
        protected ThetaCommandResult doInBackground(Void... params) {
            ThetaCommandResult result;

            try {
                ThetaController thetaController = ThetaController.getInstance(getApplicationContext());
                thetaController.stopCapture();
                OptionNames optionNames = new OptionNames().captureMode().fileFormat().remainingVideos();
                options = thetaController.getOptions(optionNames);
                state = thetaController.getState().getState();

                return ThetaCommandResult.SUCCESS;

            } catch (ThetaException e) {
                Log.e("RecordActivity", "failed to finish recording", e);
                // Uses the same busy classification as StartRecordingTask; every other
                // ThetaException counts as a disconnection.
                if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus() || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                    result = ThetaCommandResult.FAIL_DEVICE_BUSY;
                } else {
                    result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }
            } catch (ThetaIOException e) {
                result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }

            return result;
        }

        @Override
        protected void onPostExecute(ThetaCommandResult result) {
            untouchable = false;

            if (result == ThetaCommandResult.SUCCESS) {
                updateViewIdle(state, options);
                GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "finish_recording", "success");
            } else if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                showShootFailByDisconnectionDialog();
                GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "finish_recording", "error with camera disconnected");
            } else if (result == ThetaCommandResult.FAIL_DEVICE_BUSY) {
                // The recording is still running, so this restores the flag that the click handler
                // cleared.
                isRecording = true;
                deviceBusyToast.show();
                GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "finish_recording", "error with device busy");
            } else {
                failMessageToast.show();
                finish();
            }

            // Whatever the outcome, the local timer is cancelled and the listener's largest
            // reported recorded time is sent as the recording-length label.
            recordingListener.stopTimer();

            GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "recording_time", GoogleAnalyticsTracking.makeVideoTimeLabel(recordingListener.getRecordedTime()));
        }

    }

    /**
     * Switches the camera to the 1920x1080 video format, then asks only for remainingVideos. The
     * options field afterwards holds just the new capacity that toFineView displays.
     */
    private class ChangeToFineTask extends AsyncTask<Void, Void, ThetaCommandResult> {
        private Options options;

        @Override
        protected void onPreExecute() {
            untouchable = true;
        }

        @Override
        protected ThetaCommandResult doInBackground(Void... params) {
            ThetaBaseActivity.ThetaCommandResult result;
            ThetaController thetaController = null;
            try {
                thetaController = ThetaController.getInstance(getApplicationContext());
                options = new Options().setFileFormat(AppVideoFileFormat.VIDEO_FORMAT_1920_1080.getFileFormat());
                thetaController.setOptions(options);
                OptionNames optionNames = new OptionNames().remainingVideos();
                options = thetaController.getOptions(optionNames);
                return ThetaCommandResult.SUCCESS;
            } catch (ThetaException te) {
                // Recovery follows StartRecordingTask: the mode is rechecked, still-image mode
                // becomes a mismatch, and live streaming becomes a disconnection. Otherwise,
                // status 1006 is also treated as a mode mismatch.
                Log.d("RecordActivity", "ThetaException", te);
                try {
                    OptionNames optionNames = new OptionNames().captureMode();
                    options = thetaController.getOptions(optionNames);

                    if (options.getCaptureMode().equals("image")) {
                        return ThetaCommandResult.FAIL_MODE_MISMATCH;
                    }
                    if (options.getCaptureMode().equals("_liveStreaming")) {
                        return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                    }
                } catch (ThetaException | ThetaIOException e1) {
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }

                if (te.getStatus() == 1006) {
                    result = ThetaCommandResult.FAIL_MODE_MISMATCH;
                } else {
                    result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }
            } catch (Exception e) {
                result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ThetaCommandResult result) {
            untouchable = false;

            if (result == ThetaCommandResult.SUCCESS) {
                // The size is recorded and id 0 is saved only after the camera has accepted the
                // change. apply writes the preference asynchronously.
                toFineView(options, true);
                videoMode = VideoMode.Fine;
                SharedPreferences sharedPreferences = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("SHARED_PREFERENCE_KEY_MOVIE_IMAGE_SIZE", VideoMode.Fine.getId());
                editor.apply();
            } else if (result == ThetaCommandResult.FAIL_MODE_MISMATCH) {
                // Hands off to the still-image screen through a task that reads the camera's
                // current status first.
                new ToCameraForAlredyCameraTask().execute();
                captureStatusMismatchToast.show();
            } else {

                failedToConnectToast.show();
                finish();
            }
        }
    }

    /**
     * Same sequence as ChangeToFineTask, but it sends the 1280x720 format and saves id 1 on
     * success.
     */
    private class ChangeToNormalTask extends AsyncTask<Void, Void, ThetaCommandResult> {
        private Options options;
        @Override
        protected void onPreExecute() {
            untouchable = true;
        }

        @Override
        protected ThetaCommandResult doInBackground(Void... params) {
            ThetaBaseActivity.ThetaCommandResult result;
            ThetaController thetaController = null;
            try {
                thetaController = ThetaController.getInstance(getApplicationContext());
                options = new Options().setFileFormat(AppVideoFileFormat.VIDEO_FORMAT_1280_720.getFileFormat());
                thetaController.setOptions(options);
                OptionNames optionNames = new OptionNames().remainingVideos();
                options = thetaController.getOptions(optionNames);

                return ThetaCommandResult.SUCCESS;
            } catch (ThetaException te) {
                Log.d("RecordActivity", "ThetaException", te);
                try {
                    OptionNames optionNames = new OptionNames().captureMode();
                    options = thetaController.getOptions(optionNames);

                    if (options.getCaptureMode().equals("image")) {
                        return ThetaCommandResult.FAIL_MODE_MISMATCH;
                    }
                    if (options.getCaptureMode().equals("_liveStreaming")) {
                        return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                    }
                } catch (ThetaException | ThetaIOException e) {
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }

                // As in ChangeToFineTask, status 1006 after the mode recheck is treated as a mode
                // mismatch.
                if (te.getStatus() == 1006) {
                    result = ThetaCommandResult.FAIL_MODE_MISMATCH;
                } else {
                    result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }
            } catch (Exception e) {
                Log.d("RecordActivity", "ToNormal Exception", e);
                result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ThetaCommandResult result) {
            untouchable = false;
            if (result == ThetaCommandResult.SUCCESS) {
                // Shows the new capacity, then records and persists Normal.
                toNormalView(options,true);
                videoMode = VideoMode.Normal;
                SharedPreferences sharedPreferences = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("SHARED_PREFERENCE_KEY_MOVIE_IMAGE_SIZE", VideoMode.Normal.getId());
                editor.apply();
            } else if (result == ThetaCommandResult.FAIL_MODE_MISMATCH) {
                new ToCameraForAlredyCameraTask().execute();
                captureStatusMismatchToast.show();
            } else {

                failedToConnectToast.show();
                finish();
            }
        }
    }

    /**
     * Runs for each capture-status change event. It refetches options and state, then picks the
     * idle or shooting look from the status the event carried, not from the refetched state. It
     * does not raise untouchable.
     */
    private class CputureStateChangeTask extends AsyncTask<Void, Void, ThetaCommandResult> {
        private Options options;
        private State state;
        private String captureStatus;

        private CputureStateChangeTask(String captureStatus) {
            this.captureStatus = captureStatus;
        }

        @Override
        protected ThetaCommandResult doInBackground(Void... params) {
            ThetaCommandResult result;
            try {
                ThetaController thetaController = ThetaController.getInstance(getApplicationContext());
                OptionNames optionNames = new OptionNames().captureMode().fileFormat().remainingVideos();
                options = thetaController.getOptions(optionNames);
                state = thetaController.getState().getState();

                result = ThetaCommandResult.SUCCESS;
            } catch (ThetaException | ThetaIOException e) {
                result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }

            return result;
        }

        @Override
        protected void onPostExecute(ThetaCommandResult result) {

            if (result == ThetaCommandResult.SUCCESS) {
                // An idle status here means the recording ended, possibly from the camera itself.
                // The finished toast is shown, the idle view is applied, and the timer is
                // cancelled.
                if (captureStatus.equals("idle")) {
                    recordingFinishedToast.show();
                    updateViewIdle(state, options);
                    recordingListener.stopTimer();
                } else {
                    updateViewShooting(state, options);
                }
            } else if (result == ThetaCommandResult.FAIL_CAMERA_DISCONNECTED) {
                showShootFailByDisconnectionDialog();
                GoogleAnalyticsTracking.track(getApplicationContext(), "uiAction", "finish_recording", "error with camera disconnected");
            } else {
                failMessageToast.show();
                finish();
            }
        }
    }

    /**
     * Used when the camera is already in still-image mode. It reads the status and mode without
     * changing anything, then opens CameraActivity in the resulting running mode. This screen
     * closes either way, and untouchable is not touched.
     */
    private class ToCameraForAlredyCameraTask extends AsyncTask<Void, Void, ThetaCommandResult> {
        private CaptureStatus captureStatus;

        @Override
        protected ThetaCommandResult doInBackground(Void... params) {
            ThetaBaseActivity.ThetaCommandResult result;

            try {
                ThetaController thetaController = ThetaController.getInstance(getApplicationContext());
                String status = thetaController.getState().getState().getCaptureStatus();
                OptionNames optionNames = new OptionNames().captureMode();
                String captureMode = thetaController.getOptions(optionNames).getCaptureMode();
                captureStatus = new CaptureStatus(status, captureMode);

                result = ThetaCommandResult.SUCCESS;
            } catch (Exception e) {
                result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }

            return result;
        }

        @Override
        protected void onPostExecute(ThetaCommandResult result) {
            if (result == ThetaCommandResult.SUCCESS) {
                CameraActivity.startView(RecordActivity.this, captureStatus.getRunningMode());
                finish();
            } else {
                failedToConnectToast.show();
                finish();
            }

        }
    }

    /**
     * Switches the camera to still-image mode first, then reads back the status and mode, so
     * CameraActivity opens in what the camera actually reports. This screen closes on success and
     * on failure.
     */
    private class ToCameraTask extends AsyncTask<Void, Void, ThetaCommandResult> {
        private CaptureStatus captureStatus;

        @Override
        protected void onPreExecute() {
            untouchable = true;
        }

        @Override
        protected ThetaCommandResult doInBackground(Void... params) {
            ThetaBaseActivity.ThetaCommandResult result;

            try {
                ThetaController thetaController = ThetaController.getInstance(getApplicationContext());
                Options options = new Options().setCaptureMode("image");
                thetaController.setOptions(options);
                String status = thetaController.getState().getState().getCaptureStatus();
                OptionNames optionNames = new OptionNames().captureMode();
                String captureMode = thetaController.getOptions(optionNames).getCaptureMode();
                captureStatus = new CaptureStatus(status, captureMode);

                result = ThetaCommandResult.SUCCESS;
            } catch (Exception e) {
                result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }

            return result;
        }

        @Override
        protected void onPostExecute(ThetaCommandResult result) {
            untouchable = false;
            if (result == ThetaCommandResult.SUCCESS) {
                CameraActivity.startView(RecordActivity.this, captureStatus.getRunningMode());
                finish();
            } else {
                failedToConnectToast.show();
                finish();
            }

        }
    }

    /**
     * Receives camera events registered through checkForUpdates. Battery callbacks post to the UI
     * thread before touching views, and status changes start a CputureStateChangeTask.
     * Recorded-time events start a one-second Timer the first time; after that they only raise the
     * stored maximum.
     */
    private class RecordingListener extends StateUpdateListener {
        private Timer timer;
        private int recordedTime;

        @Override
        public void onBatteryLevelChange(final String batteryState, final float batteryLevel) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setBatteryStateOrLevel(batteryState, batteryLevel);
                }
            });
        }

        @Override
        public void onBatteryStateChange(final String batteryState, final float batteryLevel) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setBatteryStateOrLevel(batteryState, batteryLevel);
                }
            });
        }

        @Override
        public void onCaptureStatusChange(final CameraState cameraState) {
            new CputureStateChangeTask(cameraState.getState().getCaptureStatus()).execute();
        }

        @Override
        public void onRecordedTimeChange(final int recordedTime) {
            // Keeps the largest time reported; for example, 40 followed by 38 leaves 40.
            // FinishRecordingTask reports this value.
            if (this.recordedTime <= recordedTime) {
                this.recordedTime = recordedTime;
            }

            long delay = 0;
            long period = 1000;

            // Only the first event after stopTimer creates a timer, seeded with that event's time,
            // and later events do not re-sync the running count. For example, a first event at 12
            // seconds makes the display show 12, 13, 14 and so on, once per second.
            if (timer == null) {
                timer = new Timer();
                timer.scheduleAtFixedRate(new RecordedTimeChangerTask(recordedTime), delay, period);
            }
        }

        @Override
        public void onException(Exception exception) {
            Log.d("RecordActivity", "onException", exception);

            // A ThetaIOException shows the connection-failure toast, and every other exception
            // shows the general failure toast. The screen closes in all cases.
            if (exception instanceof ThetaException) {
                failMessageToast.show();
                finish();
            } else if (exception instanceof ThetaIOException) {
                failedToConnectToast.show();
                finish();
            } else {
                failMessageToast.show();
                finish();
            }
        }

        /**
         * Cancelling and clearing the reference lets the next recorded-time event start a fresh
         * timer.
         */
        public void stopTimer() {
            if (timer != null ) {
                timer.cancel();
                timer = null;
            }
        }

        public int getRecordedTime() {
            return recordedTime;
        }
    }

    /**
     * Local per-second counter for the elapsed-time display. run executes on the Timer's own
     * thread and posts all view work to the UI thread. Its count is its own copy, starting at the
     * seed.
     */
    private class RecordedTimeChangerTask extends TimerTask {
        private int recordedTime;

        public RecordedTimeChangerTask(int recordedTime) {
            this.recordedTime = recordedTime;
        }

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stop counting once the maximum recording length is reached
                    if (recordedTime <= MAX_VIDEO_RECORD_TIME) {

                        // Each tick sets the flag, shows the count, shows the capacity as baseline
                        // minus count, then advances. With the 1500-second limit, the last value
                        // shown is 1500.
                        isRecording = true;

                        timerView.setText(makeTimerFormat(recordedTime));
                        setRecordingCapacity(recordedTime);
                        recordedTime++;

                    }
                }
            });
        }
    }

    private class StopEventTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Stops event delivery on a background thread. Any exception is discarded, and the
                // task returns null.
                ThetaController.stopCheckingForUpdates();
            } catch (Exception e) {

            }
            return null;
        }
    }

    /**
     * Minutes and seconds are each formatted with timer_format and joined with a colon. Minutes
     * are not wrapped at the hour, so 125 gives 2 and 5, and 3700 gives 61 and 40.
     */
    private String makeTimerFormat(int recordedTime) {
        return new StringBuilder()
                .append(String.format(getString(R.string.timer_format), recordedTime / BORDER_MINUTE)).append(":")
                .append(String.format(getString(R.string.timer_format), recordedTime % BORDER_MINUTE)).toString();
    }

    @SuppressLint("ShowToast")
    @Override
    protected void makeToast() {
        // Adds this screen's three toasts, built on the application context, to those the base
        // class makes.
        super.makeToast();
        recordingFinishedToast = Toast.makeText(getApplicationContext(), R.string.recording_finished, Toast.LENGTH_SHORT);
        captureStatusMismatchToast = Toast.makeText(getApplicationContext(), R.string.mismatch_capture_status, Toast.LENGTH_LONG);
        failMessageToast = Toast.makeText(getApplicationContext(), R.string.text_fail_message, Toast.LENGTH_LONG);
    }

    /**
     * Builds the start-recording success label from "success" and a size label taken from the
     * current videoMode's display name, joined by makeTrackLabel.
     */
    private String trackStartRecodingSuccess() {
        List<String> labelList = new ArrayList<>();
        labelList.add("success");
        labelList.add(GoogleAnalyticsTracking.makeLabel("size", videoMode.getString(getApplicationContext())));
        return GoogleAnalyticsTracking.makeTrackLabel(labelList);
    }
}

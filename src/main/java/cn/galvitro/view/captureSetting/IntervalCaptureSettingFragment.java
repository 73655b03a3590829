/*
 * Lets the user set the interval and the number of shots for interval shooting, and keeps the
 * current camera Options, the displayed rows, a listener and the saved shooting preferences in
 * agreement. onCreateView reads Options from the arguments, forces the shooting method to
 * interval, and takes the two values either from those Options or from saved preferences,
 * depending on the function. Tapping a row opens one of the two nested dialogs. Each dialog sends
 * only its one value to the camera through SetOptionsAsyncTask. On success it calls
 * updateCaptureInterval or updateCaptureNumber on its target fragment with the value the camera
 * returned.
 */
package cn.galvitro.view.captureSetting;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import cn.galvitro.R;
import cn.galvitro.activity.ThetaBaseActivity;
import cn.galvitro.camera.settingvalue.AppCaptureInterval;
import cn.galvitro.camera.settingvalue.AppCaptureNumber;
import cn.galvitro.camera.settingvalue.AppExposureDelay;
import cn.galvitro.camera.settingvalue.AppExposureProgram;
import cn.galvitro.camera.settingvalue.AppFunction;
import cn.galvitro.camera.settingvalue.AppJPEGFileFormat;
import cn.galvitro.camera.settingvalue.AppShootingMethod;
import cn.galvitro.camera.settingvalue.AppShutterSpeed;
import cn.galvitro.connectiontask.SetOptionsAsyncTask;
import cn.galvitro.connectiontask.ThetaCommandResult;
import cn.galvitro.entity.CameraFirmVersion;
import cn.galvitro.util.PrefSettingOptionsUtil;
import cn.galvitro.view.SettingRow;
import cn.galvitro.view.dialog.ThetaDialogFragment;

import com.galvitro.thetalibrary.http.entity.Options;

public class IntervalCaptureSettingFragment extends CaptureSettingBaseFragment {
    /**
     * Values shown in the two rows and passed to mListener, and mirrored into currentOptions by
     * every method that changes them.
     */
    private AppCaptureInterval currentCaptureInterval;
    private AppCaptureNumber currentCaptureNumber;

    private SettingRow captureIntervalSettingRow;
    private SettingRow captureNumberSettingRow;

    /**
     * Passes the Options through the arguments bundle under the same key onCreateView reads. This
     * lets the framework rebuild the fragment with its no-argument constructor and still find
     * them.
     */
    public static IntervalCaptureSettingFragment getInstance(Options options) {
        IntervalCaptureSettingFragment fragment = new IntervalCaptureSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_CURRENT_OPTIONS", options);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is kept for building row labels in the update methods after the
        // view is created.
        context = getActivity().getApplicationContext();

        currentOptions = getArguments().getParcelable("KEY_CURRENT_OPTIONS");
        currentFunction = AppFunction.getFromValue(currentOptions.getFunction());
        currentExposureDelay = AppExposureDelay.getFromValue(currentOptions.getExposureDelay());

        // The shooting method is set before any preferences are saved below, so saved options
        // always record interval shooting.
        currentOptions.setShootingMethod(AppShootingMethod.INTERVAL.getValue());

        View view = inflater.inflate(R.layout.fragment_capture_setting_interval, container, false);

        captureIntervalSettingRow = (SettingRow) view.findViewById(R.id.setting_row_timelapse_interval);
        captureNumberSettingRow = (SettingRow) view.findViewById(R.id.setting_row_timelapse_number);

        AppShutterSpeed currentShutterSpeed = AppShutterSpeed.getFromValue(currentOptions.getShutterSpeed());
        // With My Setting the values come straight from the passed Options. Otherwise they are
        // loaded from saved preferences and copied into currentOptions so both hold the same pair.
        if (currentFunction == AppFunction.MY_SETTING) { // My Setting
            currentCaptureInterval = AppCaptureInterval.getFromValue(currentOptions.getCaptureInterval());
            currentCaptureNumber = AppCaptureNumber.getFormValue(currentOptions.getCaptureNumber());
        } else { // Other Setting
            Options options = PrefSettingOptionsUtil.loadShootingOptions(sharedPreferences, firmVersion);
            currentCaptureInterval = AppCaptureInterval.getFromValue(options.getCaptureInterval());
            currentCaptureNumber = AppCaptureNumber.getFormValue(options.getCaptureNumber());
            currentOptions.setCaptureInterval(currentCaptureInterval.getValue());
            currentOptions.setCaptureNumber(currentCaptureNumber.getValue());
        }

        // Correct capture interval
        currentCaptureInterval.correct(currentShutterSpeed);
        // correct() changes the interval object, so the possibly adjusted value must be written
        // back or currentOptions would keep the uncorrected one.
        currentOptions.setCaptureInterval(currentCaptureInterval.getValue());

        // Only outside My Setting is the corrected state saved; My Setting changes stay in
        // currentOptions alone.
        if (currentFunction != AppFunction.MY_SETTING) {
            PrefSettingOptionsUtil.updateShootingOptions(sharedPreferences, currentOptions, firmVersion);
        }

        // The listener gets the starting pair once here, and after that on each update.
        mListener.changeIntervalParameter(currentCaptureInterval, currentCaptureNumber);

        // Capture Interval
        captureIntervalSettingRow.setStatus(currentCaptureInterval.getLabel(context));
        // The dialog receives the whole Options and firmware version because it needs file format,
        // shutter speed and exposure program to work out the lowest allowed interval.
        captureIntervalSettingRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CaptureIntervalDialog.newInstance(
                    IntervalCaptureSettingFragment.this,
                    currentOptions,
                    firmVersion
                ).showAllowingStateLoss(getFragmentManager());
            }
        });

        // Capture Number
        captureNumberSettingRow.setStatus(currentCaptureNumber.getLabel(context));
        captureNumberSettingRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The number dialog needs only the current number to place its picker.
                CaptureNumberDialog.newInstance(IntervalCaptureSettingFragment.this, currentCaptureNumber)
                        .showAllowingStateLoss(getFragmentManager());
            }
        });

        // The self-timer row appears only when the firmware supports a still self-timer. It starts
        // from the exposure delay read out of the arguments.
        if (firmVersion.canDoStillSelfTimer()) {
            // Self Timer
            createSelfTimerRow(this, view);
            updateSelfTimerRow(currentExposureDelay);
        }

        // My Setting
        createMySettingRow(view);

        return view;
    }

    /**
     * Called from CaptureNumberDialog with the number the camera reported. It updates the field,
     * options, row label and listener in that order, and the listener also receives the unchanged
     * interval.
     */
    public void updateCaptureNumber(AppCaptureNumber number) {
        currentCaptureNumber = number;
        currentOptions.setCaptureNumber(currentCaptureNumber.getValue());
        captureNumberSettingRow.setStatus(number.getLabel(context));
        mListener.changeIntervalParameter(currentCaptureInterval, currentCaptureNumber);

        if (currentFunction != AppFunction.MY_SETTING) {
            PrefSettingOptionsUtil.updateShootingOptions(sharedPreferences, currentOptions, firmVersion);
        }
    }

    /**
     * Counterpart of updateCaptureNumber for the interval, called with the interval the camera
     * reported back after CaptureIntervalDialog.
     */
    public void updateCaptureInterval(AppCaptureInterval interval) {
        currentCaptureInterval = interval;
        currentOptions.setCaptureInterval(currentCaptureInterval.getValue());
        captureIntervalSettingRow.setStatus(interval.getLabel(context));
        mListener.changeIntervalParameter(currentCaptureInterval, currentCaptureNumber);

        if (currentFunction != AppFunction.MY_SETTING) {
            PrefSettingOptionsUtil.updateShootingOptions(sharedPreferences, currentOptions, firmVersion);
        }
    }

    /**
     * Recomputes the interval from currentOptions, not from the field, correcting it against the
     * new file format, the stored shutter speed and the firmware. Only options, saved preferences
     * and the row label are refreshed here.
     */
    @Override
    public void changeFileFormat(AppJPEGFileFormat currentFileFormat) {
        AppCaptureInterval captureInterval = AppCaptureInterval.getFromValue(currentOptions.getCaptureInterval());
        captureInterval.correct(
                currentFileFormat,
                AppShutterSpeed.getFromValue(currentOptions.getShutterSpeed()),
                firmVersion
        );
        currentOptions.setCaptureInterval(captureInterval.getValue());

        if (currentFunction != AppFunction.MY_SETTING) {
            PrefSettingOptionsUtil.updateShootingOptions(sharedPreferences, currentOptions, firmVersion);
        }

        captureIntervalSettingRow.setStatus(captureInterval.getLabel(context));
    }

    /**
     * Two pickers, minutes and seconds, whose combined value is the interval in seconds. The
     * seconds range depends on the chosen minute so that too short an interval cannot be picked.
     */
    public static class CaptureIntervalDialog extends ThetaDialogFragment {

        private static final String KEY_CURRENT_OPTIONS = "KEY_CURRENT_OPTIONS";
        private static final String KEY_FIRM_VERSION = "KEY_FIRM_VERSION";

        /**
         * Fragments need a public no-argument constructor so the framework can recreate them; all
         * inputs travel in the arguments.
         */
        public CaptureIntervalDialog() {
        }

        public static CaptureIntervalDialog newInstance(Fragment targetFragment, Options options, CameraFirmVersion firmVersion) {
            CaptureIntervalDialog fragment = new CaptureIntervalDialog();
            Bundle args = new Bundle();
            args.putParcelable(KEY_CURRENT_OPTIONS, options);
            args.putSerializable(KEY_FIRM_VERSION, firmVersion);
            fragment.setArguments(args);
            // The target fragment is how onComplete later reaches the owning
            // IntervalCaptureSettingFragment.
            fragment.setTargetFragment(targetFragment, 3);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Options currentOptions = getArguments().getParcelable(KEY_CURRENT_OPTIONS);
            CameraFirmVersion firmVersion = (CameraFirmVersion) getArguments().getSerializable(KEY_FIRM_VERSION);

            AppCaptureInterval currentCaptureInterval = AppCaptureInterval.getFromValue(currentOptions.getCaptureInterval());
            AppShutterSpeed currentShutterSpeed = AppShutterSpeed.getFromValue(currentOptions.getShutterSpeed());
            AppJPEGFileFormat fileFormat = AppJPEGFileFormat.getByFileFormat(currentOptions.getFileFormat(), firmVersion.getModelName());
            AppExposureProgram currentExposureProgram = AppExposureProgram.getFromValue(currentOptions.getExposureProgram());

            // The lowest allowed interval in seconds depends on file format, shutter speed and
            // firmware. The current interval is corrected against it before being split into
            // pickers.
            int minIntervalTime = AppCaptureInterval.getMinIntervalTime(fileFormat,
                    currentShutterSpeed, firmVersion);
            currentCaptureInterval.correct(minIntervalTime);

            // Splits the total seconds, for example 125 seconds gives 2 minutes and 5 seconds.
            int currentCaptureMinute = currentCaptureInterval.getValue() / 60; //min
            int currentCaptureSecond = currentCaptureInterval.getValue() % 60; //sec

            View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_capture_interval, null);
            final NumberPicker captureIntervalMinutePicker = (NumberPicker) contentView.findViewById(R.id.timelapse_interval_minutes_picker);
            final NumberPicker captureIntervalSecondPicker = (NumberPicker) contentView.findViewById(R.id.timelapse_interval_seconds_picker);
            // True only in full manual with the 60 setting of shutter speed. The minute picker
            // then starts at 1 and minute 1 allows seconds from 1, so the shortest pick is 61
            // seconds.
            final boolean isShutterSpeed60 = isShutterSpeedMAX(currentExposureProgram, currentShutterSpeed);
            // The seconds range is set before the seconds value at the end, so that value is
            // placed in a range that matches the starting minute.
            setValidSecondsRange(currentCaptureMinute, captureIntervalSecondPicker, minIntervalTime, isShutterSpeed60);

            // The top minute is 60, and setValidSecondsRange then locks seconds to 0, capping the
            // interval at 3600 seconds.
            captureIntervalMinutePicker.setMaxValue(60);
            if (isShutterSpeed60) {
                captureIntervalMinutePicker.setMinValue(1);
            } else {
                captureIntervalMinutePicker.setMinValue(0);
            }
            captureIntervalMinutePicker.setValue(currentCaptureMinute);
            // Each minute change recomputes the seconds range, so the pair stays within the
            // allowed bounds while the user scrolls.
            captureIntervalMinutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    CaptureIntervalDialog.this.setValidSecondsRange(newVal, captureIntervalSecondPicker, minIntervalTime, isShutterSpeed60);
                }
            });
            captureIntervalSecondPicker.setValue(currentCaptureSecond);

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog)
            );

            builder.setTitle(R.string.timelapse_interval);
            builder.setView(contentView);
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            // Rebuilds total seconds, for example 2 minutes and 5 seconds sends
                            // 125.
                            int selectedInterval = captureIntervalMinutePicker.getValue() * 60
                                    + captureIntervalSecondPicker.getValue();
                            // The activity is captured at click time so the error path can still
                            // close it from the callback.
                            final Activity activity = getActivity();
                            // A fresh Options carrying only the interval is sent. The fragment is
                            // then updated with the interval read from the returned Options, not
                            // with the picked value.
                            new SetOptionsAsyncTask(
                                    getActivity().getApplicationContext(),
                                    getFragmentManager(),
                                    new Options().setCaptureInterval(selectedInterval),
                                    new SetOptionsAsyncTask.CallBackTask() {
                                        @Override
                                        public void onComplete(Options o, boolean mIsCancelled) {
                                            ((IntervalCaptureSettingFragment) getTargetFragment())
                                                    .updateCaptureInterval(
                                                    AppCaptureInterval.getFromValue(
                                                            o.getCaptureInterval()
                                                    ));
                                        }

                                        @Override
                                        public void onError(ThetaCommandResult er) {
                                            // A connection failure shows the shared toast and
                                            // closes the whole activity, not just the dialog.
                                            ThetaBaseActivity.failedToConnectToast.show();
                                            activity.finish();
                                        }
                                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
            );
            // Cancel sends nothing, and the dialog simply closes.
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }
            );

            return builder.create();
        }

        /**
         * Seconds bounds per minute: at 60 minutes only 0. At 0 minutes from minIntervalTime to
         * 59, for example 8 to 59 when the minimum is 8. At 1 minute from 1 in the shutter-60
         * case, otherwise from 0. Above that 0 to 59.
         */
        private void setValidSecondsRange(int minutes, NumberPicker np, int minIntervalTime, boolean isShutterSpeed60) {
            if (minutes == 60) {
                np.setMaxValue(0);
                np.setMinValue(0);
            } else if (minutes == 0) {
                np.setMaxValue(59);
                np.setMinValue(minIntervalTime);
            } else if (minutes == 1) {
                np.setMaxValue(59);
                if (isShutterSpeed60) {
                    np.setMinValue(1);
                } else {
                    np.setMinValue(0);
                }
            } else {
                np.setMaxValue(59);
                np.setMinValue(0);
            }
        }

        /**
         * Same test as isShutterSpeed60 above: full manual exposure with the 60 shutter-speed
         * setting.
         */
        private boolean isShutterSpeedMAX(AppExposureProgram currentExposureProgram,
                                          AppShutterSpeed currentShutterSpeed) {
            if ((currentExposureProgram == AppExposureProgram.FULL_MANUAL) && (currentShutterSpeed == AppShutterSpeed.SPEED_60)) {
                return true;
            }
            return false;
        }
    }

    /**
     * One picker over the capture-number display names, where the first position means unlimited
     * and is sent to the camera as 0.
     */
    public static class CaptureNumberDialog extends ThetaDialogFragment {
        private static final String KEY_CAPTURE_NUMBER = "KEY_CAPTURE_INTERVAL";
        /**
         * Picker position, not a shot count, that stands for unlimited; it is the first position
         * because the picker minimum is 1.
         */
        private static final int UNLIMITED = 1;

        public CaptureNumberDialog() {
        }

        public static CaptureNumberDialog newInstance(Fragment targetFragment, AppCaptureNumber currentCaptureNumber) {
            CaptureNumberDialog fragment = new CaptureNumberDialog();
            Bundle args = new Bundle();
            args.putSerializable(KEY_CAPTURE_NUMBER, currentCaptureNumber);
            fragment.setArguments(args);
            fragment.setTargetFragment(targetFragment, 3);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final AppCaptureNumber currentCaptureNumber = (AppCaptureNumber) getArguments().getSerializable(KEY_CAPTURE_NUMBER);

            View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_capture_number, null);
            final NumberPicker capture_number_picker = (NumberPicker) contentView.findViewById(R.id.capture_number_picker);
            String[] captureNumberDisplayNames= AppCaptureNumber.getNameStringList(getActivity().getApplicationContext());
            // With a minimum of 1 and a maximum equal to the name count, the picker has exactly
            // one position per display name, and position 1 shows the first name.
            capture_number_picker.setMaxValue(captureNumberDisplayNames.length);
            capture_number_picker.setMinValue(1);
            capture_number_picker.setDisplayedValues(captureNumberDisplayNames);
            capture_number_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                    // The unit label is hidden on entering unlimited and shown again only when
                    // leaving it, so moving between ordinary numbers leaves it alone.
                    if (newVal == UNLIMITED) {
                        // When number picker indicate "Unlimited", capture number unit should be invisible
                        contentView.findViewById(R.id.capture_number_unit).setVisibility(View.INVISIBLE);
                    } else if (oldVal == UNLIMITED) {
                        // When number picker indicate other number except "Unlimited", capture number unit should be visible
                        contentView.findViewById(R.id.capture_number_unit).setVisibility(View.VISIBLE);
                    }
                }
            });
            // Setting the value here does not fire the change listener, so the unit label's
            // starting visibility has to be set by hand just below.
            capture_number_picker.setValue(currentCaptureNumber.getListIndex());
            if (currentCaptureNumber.isInfinity()) {
                contentView.findViewById(R.id.capture_number_unit).setVisibility(View.INVISIBLE);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog)
            );

            builder.setTitle(R.string.timelapse_number);
            builder.setView(contentView);
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Any position other than unlimited is sent as the count itself, for
                            // example position 5 sends 5.
                            int selectedNumIndex = capture_number_picker.getValue();
                            int selectedCaptureNumber;
                            if (selectedNumIndex == UNLIMITED) {
                                // if number picker indicate Unlimited, set number as 0 (Unlimited)
                                selectedCaptureNumber = 0;
                            } else {
                                selectedCaptureNumber = selectedNumIndex;
                            }
                            final Activity activity = getActivity();

                            // Same round trip as the interval dialog: only the capture number is
                            // sent, and the target fragment is updated from the number the camera
                            // returns.
                            new SetOptionsAsyncTask(
                                    getActivity().getApplicationContext(),
                                    getFragmentManager(),
                                    new Options().setCaptureNumber(selectedCaptureNumber),
                                    new SetOptionsAsyncTask.CallBackTask() {
                                        @Override
                                        public void onComplete(Options o, boolean mIsCancelled) {
                                            ((IntervalCaptureSettingFragment) getTargetFragment())
                                                    .updateCaptureNumber(
                                                    AppCaptureNumber.getFormValue(
                                                            o.getCaptureNumber()
                                                    ));
                                        }

                                        @Override
                                        public void onError(ThetaCommandResult er) {
                                            // On failure the shared toast is shown and the
                                            // activity captured at click time is closed.
                                            ThetaBaseActivity.failedToConnectToast.show();
                                            activity.finish();
                                        }
                                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
            );
            // Cancel leaves the camera and the fragment unchanged.
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }
            );

            return builder.create();
        }
    }
}

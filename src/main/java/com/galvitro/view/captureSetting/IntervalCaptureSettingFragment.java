/*
 * Builds the settings screen for interval shooting, with rows for capture interval, capture count,
 * interval zenith mode, the self-timer and the my-setting manager. onCreateView reads the camera
 * options passed in as arguments, fills in a missing interval, saves the options and tells the
 * listener about the interval and count. Each row opens one of the nested dialogs. The interval
 * and count dialogs send the chosen value to the camera through SetOptionsAsyncTask, and on
 * success call back into this fragment's update methods. Those update methods refresh the options,
 * the row label and the listener, and save the options unless the function is MY_SETTING.
 */
package com.galvitro.view.captureSetting;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import cn.galvitro.R;
import com.galvitro.activity.ThetaBaseActivity;
import com.galvitro.camera.settingvalue.AppCaptureInterval;
import com.galvitro.camera.settingvalue.AppCaptureMode;
import com.galvitro.camera.settingvalue.AppCaptureNumber;
import com.galvitro.camera.settingvalue.AppExposureDelay;
import com.galvitro.camera.settingvalue.AppExposureProgram;
import com.galvitro.camera.settingvalue.AppFunction;
import com.galvitro.camera.settingvalue.AppIntervalZenith;
import com.galvitro.camera.settingvalue.AppJPEGFileFormat;
import com.galvitro.camera.settingvalue.AppShootingMethod;
import com.galvitro.camera.settingvalue.AppShutterSpeed;
import com.galvitro.connectiontask.SetOptionsAsyncTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.util.PrefSettingOptionsUtil;
import com.galvitro.view.SettingRow;
import com.galvitro.view.dialog.ThetaDialogFragment;

public class IntervalCaptureSettingFragment extends CaptureSettingBaseFragment {

    private AppCaptureInterval currentCaptureInterval;
    private AppIntervalZenith currentIntervalZenith;
    private AppCaptureNumber currentCaptureNumber;
    private SettingRow captureIntervalSettingRow;
    private SettingRow captureNumberSettingRow;
    private SettingRow intervalZenithSettingRow;

    /**
     * Puts the options into the arguments under the key that onCreateView reads back, so they
     * survive the fragment being recreated.
     */
    public static IntervalCaptureSettingFragment getInstance(Options currentOptions) {
        IntervalCaptureSettingFragment fragment = new IntervalCaptureSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_CURRENT_OPTIONS", currentOptions);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The application context outlives the hosting activity. It is used for labels and
        // preferences here and in the update callbacks.
        context = getActivity().getApplicationContext();
        currentOptions = (Options) getArguments().getParcelable("KEY_CURRENT_OPTIONS");
        currentFunction = AppFunction.getFromValue(currentOptions.getFunction());
        currentExposureDelay = AppExposureDelay
                .getFromValue(currentOptions.getExposureDelay());

        // On firmware without zenith support the shooting method is forced to INTERVAL, so the
        // options saved below never carry a zenith-specific method.
        if (!firmVersion.canUseIntervalZenith()) {
            currentOptions.setShootingMethod(AppShootingMethod.INTERVAL.getValue());
        }

        View v = inflater.inflate(R.layout.fragment_capture_setting_interval, container, false);

        captureIntervalSettingRow = (SettingRow) v.findViewById(R.id.setting_row_timelapse_interval);
        captureNumberSettingRow = (SettingRow) v.findViewById(R.id.setting_row_timelapse_number);
        intervalZenithSettingRow = (SettingRow) v.findViewById(R.id.setting_row_interval_zenith);

        Integer captureIntervalValue = currentOptions.getCaptureInterval();

        // A null interval falls back to the minimum interval allowed for the current options and
        // firmware, so a row label and value always exist.
        currentCaptureInterval = AppCaptureInterval.getFromValue(captureIntervalValue == null
                ? AppCaptureInterval.getMinIntervalTime(currentOptions, firmVersion)
                : captureIntervalValue);
        currentCaptureNumber = AppCaptureNumber.getFormValue(currentOptions.getCaptureNumber());

        // Writes the resolved interval back, so the options saved and sent later hold a non-null
        // interval.
        currentOptions.setCaptureInterval(currentCaptureInterval.getValue());

        // Only outside MY_SETTING are the options saved through PrefSettingOptionsUtil. In
        // MY_SETTING the edits live only in currentOptions. The update methods and
        // changeFileFormat follow the same rule.
        if (currentFunction != AppFunction.MY_SETTING) {
            PrefSettingOptionsUtil.updateOptions(context, currentOptions, firmVersion);
        }
        // Gives the listener the starting pair of values before the user changes anything. Each
        // update method later resends both values.
        mListener.changeIntervalParameter(currentCaptureInterval, currentCaptureNumber);

        captureIntervalSettingRow.setStatus(currentCaptureInterval.getLabel(context));
        captureIntervalSettingRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the whole options object and the firmware version because it
                // works out the minimum interval from both when it opens.
                CaptureIntervalDialog.newInstance(IntervalCaptureSettingFragment.this, currentOptions, firmVersion)
                        .showAllowingStateLoss(getFragmentManager());
            }
        });
        captureNumberSettingRow.setStatus(currentCaptureNumber.getLabel(context));
        captureNumberSettingRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CaptureNumberDialog.newInstance(IntervalCaptureSettingFragment.this, currentCaptureNumber)
                        .showAllowingStateLoss(getFragmentManager());
            }
        });

        // When zenith is unsupported the row keeps its layout visibility, gets no click listener,
        // and currentIntervalZenith stays null.
        if (firmVersion.canUseIntervalZenith()) {
            intervalZenithSettingRow.setVisibility(View.VISIBLE);
            if (!currentFunction.isMySettingMode()) {
                // Outside my-setting mode the zenith choice comes from shared preferences,
                // defaulting to AppIntervalZenith.DEFAULT. In my-setting mode it comes from the
                // shooting method: MOVE_INTERVAL maps to MOVE, and any other value maps to FIXED.
                currentIntervalZenith = AppIntervalZenith.getFromValue(sharedPreferences.getInt("SHARED_PREFERENCE_KEY_INTERVAL_TYPE", AppIntervalZenith.DEFAULT.getValue()));
            } else {
                currentIntervalZenith = currentOptions.getShootingMethod()
                        .equals(AppShootingMethod.MOVE_INTERVAL.getValue()) ? AppIntervalZenith.MOVE : AppIntervalZenith.FIXED;
            }
            intervalZenithSettingRow.setStatus(context.getString(currentIntervalZenith.getNameStringResourceId()));
            intervalZenithSettingRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The zenith value is passed as an int and used by the dialog as the checked
                    // list position. The enum values must therefore match the item order there.
                    IntervalZenithDialog.newInstance(IntervalCaptureSettingFragment.this, currentIntervalZenith.getValue())
                            .showAllowingStateLoss(getFragmentManager());
                }
            });
        }

        // The self-timer row is built only when the firmware supports a still self-timer, and it
        // starts from the exposure delay read at the top.
        if (firmVersion.canDoStillSelfTimer()) {
            createSelfTimerRow(IntervalCaptureSettingFragment.this, v);
            updateSelfTimerRow(currentExposureDelay);
        }

        createMySettingRow(v);

        return v;
    }

    /**
     * The value is a list position from IntervalZenithDialog, decoded with
     * AppIntervalZenith.getFromValue. Outside my-setting it is only stored locally under the key
     * that onCreateView reads. In my-setting it is folded into the shooting method on
     * currentOptions instead.
     */
    private void updateIntervalZenith(int value) {
        currentIntervalZenith = AppIntervalZenith.getFromValue(value);
        if (currentFunction != AppFunction.MY_SETTING) {
            SharedPreferences.Editor editor = context.getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE).edit();
            editor.putInt("SHARED_PREFERENCE_KEY_INTERVAL_TYPE", value);
            editor.apply();
        } else {
            currentOptions.setShootingMethod(
                    currentIntervalZenith.equals(AppIntervalZenith.MOVE)
                            ? AppShootingMethod.MOVE_INTERVAL.getValue()
                            : AppShootingMethod.FIXED_INTERVAL.getValue());
        }
        intervalZenithSettingRow.setStatus(context.getString(currentIntervalZenith.getNameStringResourceId()));
    }

    /**
     * Called by CaptureNumberDialog after the camera reports the count back. The field, options
     * and label are updated before the listener runs, so the listener sees the new count paired
     * with the current interval.
     */
    public void updateCaptureNumber(AppCaptureNumber captureNumber) {
        currentCaptureNumber = captureNumber;
        currentOptions.setCaptureNumber(captureNumber.getValue());
        captureNumberSettingRow.setStatus(captureNumber.getLabel(context));
        mListener.changeIntervalParameter(currentCaptureInterval, currentCaptureNumber);
        if (currentFunction != AppFunction.MY_SETTING) {
            PrefSettingOptionsUtil.updateOptions(context, currentOptions, firmVersion);
        }
    }

    /**
     * Called by CaptureIntervalDialog with the interval the camera reports back. It follows the
     * same order as updateCaptureNumber: field, options, label, listener, then save outside
     * MY_SETTING.
     */
    public void updateCaptureInterval(AppCaptureInterval captureInterval) {
        currentCaptureInterval = captureInterval;
        currentOptions.setCaptureInterval(captureInterval.getValue());
        captureIntervalSettingRow.setStatus(captureInterval.getLabel(context));
        mListener.changeIntervalParameter(currentCaptureInterval, currentCaptureNumber);
        if (currentFunction != AppFunction.MY_SETTING) {
            PrefSettingOptionsUtil.updateOptions(context, currentOptions, firmVersion);
        }
    }

    /**
     * Re-derives the interval already stored in the options against the new file format, shutter
     * speed, firmware and capture mode through correct. The corrected value goes into the options,
     * their saved copy and the row label.
     */
    @Override
    public void changeFileFormat(AppJPEGFileFormat fileFormat, AppCaptureMode captureMode) {
        AppCaptureInterval tempCaptureInterval = AppCaptureInterval.getFromValue(currentOptions.getCaptureInterval());
        AppShutterSpeed shootSpeed = AppShutterSpeed.getFromValue(currentOptions.getShutterSpeed());
        tempCaptureInterval.correct(fileFormat, shootSpeed, firmVersion, captureMode);
        currentOptions.setCaptureInterval(tempCaptureInterval.getValue());
        if (currentFunction != AppFunction.MY_SETTING) {
            PrefSettingOptionsUtil.updateOptions(context, currentOptions, firmVersion);
        }
        captureIntervalSettingRow.setStatus(tempCaptureInterval.getLabel(context));
    }

    /**
     * The base class builds the row first. Then, on firmware that supports my-setting, the manager
     * row is disabled whenever the current capture mode is not a preset; otherwise it keeps the
     * state the base set.
     */
    @Override
    public void createMySettingRow(View v) {
        super.createMySettingRow(v);
        SettingRow mySetting = (SettingRow) v.findViewById(R.id.setting_row_my_setting_manager);
        AppCaptureMode appCaptureMode = AppCaptureMode.getFromValue(this.currentOptions.getCaptureMode());
        if (firmVersion.canDoMySetting()) {
            if (!appCaptureMode.isPreset()) {
                mySetting.setEnabled(false);
            }
        }
    }

    /**
     * Dialog that edits the interval as minutes plus seconds with two NumberPickers and sends the
     * total in seconds to the camera.
     */
    public static class CaptureIntervalDialog extends ThetaDialogFragment {

        private static final String KEY_CURRENT_OPTIONS = "KEY_CURRENT_OPTIONS";
        private static final String KEY_FIRM_VERSION = "KEY_FIRM_VERSION";

        /**
         * The options and firmware version travel in the arguments, and the target fragment is
         * what the success callback casts to IntervalCaptureSettingFragment. The host must
         * therefore be that class.
         */
        public static CaptureIntervalDialog newInstance(Fragment fragment, Options currentOptions,
                                                        CameraFirmVersion firmVersion) {
            CaptureIntervalDialog ret = new CaptureIntervalDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable(KEY_CURRENT_OPTIONS, currentOptions);
            bundle.putSerializable(KEY_FIRM_VERSION, firmVersion);
            ret.setArguments(bundle);
            ret.setTargetFragment(fragment, 3);
            return ret;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Options currentOptions = (Options) getArguments().getParcelable(KEY_CURRENT_OPTIONS);
            CameraFirmVersion firmVersion = (CameraFirmVersion) getArguments().getSerializable(KEY_FIRM_VERSION);

            AppCaptureMode.getFromValue(currentOptions.getCaptureMode());
            AppCaptureInterval appCaptureInterval = AppCaptureInterval.getFromValue(currentOptions.getCaptureInterval());
            AppShutterSpeed appShutterSpeed = AppShutterSpeed.getFromValue(currentOptions.getShutterSpeed());
            AppJPEGFileFormat.getByFileFormat(currentOptions.getFileFormat(),
                    firmVersion.getModelName());
            AppExposureProgram appExposureProgram = AppExposureProgram
                    .getFromValue(currentOptions.getExposureProgram());
            // The minimum interval both corrects the starting value and sets the lowest seconds
            // value when the minutes are zero.
            final int minIntervalTime = AppCaptureInterval.getMinIntervalTime(
                    currentOptions, firmVersion);
            appCaptureInterval.correct(minIntervalTime);

            // Splits the interval in seconds into picker values, for example 125 becomes 2 minutes
            // and 5 seconds.
            final int minute = appCaptureInterval.getValue() / 60;
            final int second = appCaptureInterval.getValue() % 60;

            View layout = getActivity().getLayoutInflater()
                    .inflate(R.layout.dialog_capture_interval, null);
            final NumberPicker minutePicker = (NumberPicker) layout
                    .findViewById(R.id.timelapse_interval_minutes_picker);
            final NumberPicker secondsPicker = (NumberPicker) layout
                    .findViewById(R.id.timelapse_interval_seconds_picker);

            // True only in full manual exposure with SPEED_60. In that case the minutes cannot go
            // below 1, and with 1 minute the seconds start at 1, so the shortest interval offered
            // is 61 seconds.
            final boolean isMaxShutterSpeed = isShutterSpeedMAX(appExposureProgram,
                    appShutterSpeed);

            // The seconds range is set before any value, because NumberPicker clamps values to its
            // range. Setting the seconds value under the default range would lose it.
            setValidSecondsRange(minute, secondsPicker, minIntervalTime, isMaxShutterSpeed);

            // Sixty minutes is the top. At that point the seconds range collapses to 0, giving a
            // maximum of 3600 seconds.
            minutePicker.setMaxValue(60);
            if (isMaxShutterSpeed) {
                minutePicker.setMinValue(1);
            } else {
                minutePicker.setMinValue(0);
            }
            minutePicker.setValue(minute);
            minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // Each minute change recomputes the seconds range. NumberPicker moves the
                    // current seconds into the new range, for example going to 60 minutes forces
                    // the seconds to 0.
                    setValidSecondsRange(newVal, secondsPicker, minIntervalTime, isMaxShutterSpeed);
                }
            });

            secondsPicker.setValue(second);

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setTitle(R.string.timelapse_interval);
            builder.setView(layout);

            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Total seconds from both pickers, for example 1 minute and 30 seconds
                            // gives 90.
                            Integer captureInterval = minutePicker.getValue() * 60
                                    + secondsPicker.getValue();

                            // The activity is captured now because the callback runs after the
                            // task finishes, when the dialog may no longer be attached.
                            final Activity activity = getActivity();
                            // Only the interval is sent, in a fresh Options. The fragment is then
                            // updated with the interval the camera returns, not with the value
                            // picked here.
                            new SetOptionsAsyncTask(getActivity().getApplicationContext(),
                                    getFragmentManager(),
                                    new Options().setCaptureInterval(captureInterval),
                                    new SetOptionsAsyncTask.CallBackTask() {

                                        @Override
                                        public void onComplete(Options options, boolean isProgress) {
                                            ((IntervalCaptureSettingFragment) getTargetFragment()).updateCaptureInterval(AppCaptureInterval.getFromValue(options.getCaptureInterval()));
                                        }

                                        @Override
                                        public void onError(ThetaCommandResult errorType) {
                                            // On failure the connection toast is shown and the
                                            // whole activity is closed, not just the dialog.
                                            ThetaBaseActivity.failedToConnectToast.show();
                                            activity.finish();
                                        }
                                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        }
                    });
            // Cancel does nothing beyond the dismissal that AlertDialog buttons perform, so no
            // options change.
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }

                    });

            return builder.create();
        }

        /**
         * Sets the seconds limits for a given minute value. At 60 minutes only 0 is allowed. At 0
         * minutes the range runs from minIntervalTime to 59, for example 8 to 59. At 1 minute it
         * runs from 1 or 0, depending on isMaxShutterSpeed, up to 59. Any other minute value
         * allows 0 to 59.
         */
        private void setValidSecondsRange(int minute, NumberPicker picker, int minIntervalTime,
                                          boolean isMaxShutterSpeed) {
            if (minute == 60) {
                picker.setMaxValue(0);
                picker.setMinValue(0);
            } else if (minute == 0) {
                picker.setMaxValue(59);
                picker.setMinValue(minIntervalTime);
            } else if (minute == 1) {
                picker.setMaxValue(59);
                if (isMaxShutterSpeed) {
                    picker.setMinValue(1);
                } else {
                    picker.setMinValue(0);
                }
            } else {
                picker.setMaxValue(59);
                picker.setMinValue(0);
            }
        }

        private boolean isShutterSpeedMAX(AppExposureProgram appExposureProgram,
                                          AppShutterSpeed appShutterSpeed) {
            return (appExposureProgram == AppExposureProgram.FULL_MANUAL
                    && appShutterSpeed == AppShutterSpeed.SPEED_60);
        }
    }

    /**
     * Dialog that picks a capture count from a labelled list, where the first position means
     * unlimited, and sends it to the camera.
     */
    public static class CaptureNumberDialog extends ThetaDialogFragment {

        private static final String KEY_CAPTURE_NUMBER = "KEY_CAPTURE_INTERVAL";

        /**
         * Picker position 1 is the unlimited entry, and it is sent as 0.
         */
        private static final int UNLIMITED = 1;

        public static CaptureNumberDialog newInstance(Fragment fragment, AppCaptureNumber number) {
            CaptureNumberDialog ret = new CaptureNumberDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_CAPTURE_NUMBER, number);
            ret.setArguments(bundle);
            ret.setTargetFragment(fragment, 3);
            return ret;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final AppCaptureNumber currentCaptureNumber = (AppCaptureNumber) getArguments()
                    .getSerializable(KEY_CAPTURE_NUMBER);

            final View layout = getActivity().getLayoutInflater()
                    .inflate(R.layout.dialog_capture_number, null);

            final NumberPicker numberPicker = (NumberPicker) layout
                    .findViewById(R.id.capture_number_picker);

            String[] numberStr = AppCaptureNumber.getNameStringList(getActivity().getApplicationContext());

            // Positions run from 1 to the number of labels. That keeps the displayed-values array
            // exactly as long as the range, which NumberPicker requires.
            numberPicker.setMaxValue(numberStr.length);
            numberPicker.setMinValue(UNLIMITED);
            numberPicker.setDisplayedValues(numberStr);

            numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // The unit label is hidden while unlimited is selected and shown again only
                    // when leaving unlimited. Moves between two finite counts leave it visible.
                    if (newVal == UNLIMITED) {
                        layout.findViewById(R.id.capture_number_unit).setVisibility(View.INVISIBLE);
                    } else if (oldVal == UNLIMITED) {
                        layout.findViewById(R.id.capture_number_unit).setVisibility(View.VISIBLE);
                    }
                }
            });
            // NumberPicker.setValue does not fire the change listener. The unit label for the
            // starting value is therefore set separately just below.
            numberPicker.setValue(currentCaptureNumber.getListIndex());
            if (currentCaptureNumber.isInfinity()) {
                layout.findViewById(R.id.capture_number_unit).setVisibility(View.INVISIBLE);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setTitle(R.string.timelapse_number);
            builder.setView(layout)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Apart from unlimited, the picker position itself is sent as
                                    // the count, so position 5 sends 5.
                                    int value = numberPicker.getValue();
                                    // The unlimited entry is sent to the camera as 0
                                    if (value == UNLIMITED) {
                                        value = 0;
                                    }

                                    final Activity activity = getActivity();
                                    // Only the count is sent. On success the fragment is updated
                                    // from the count the camera returns, decoded with
                                    // getFormValue.
                                    new SetOptionsAsyncTask(getActivity().getApplicationContext(),
                                            getFragmentManager(),
                                            new Options().setCaptureNumber(value),
                                            new SetOptionsAsyncTask.CallBackTask() {

                                                @Override
                                                public void onComplete(Options options, boolean isProgress) {
                                                    ((IntervalCaptureSettingFragment) getTargetFragment()).updateCaptureNumber(AppCaptureNumber.getFormValue(options.getCaptureNumber()));
                                                }

                                                @Override
                                                public void onError(ThetaCommandResult errorType) {
                                                    // As with the interval dialog, a failure shows the
                                                    // connection toast and closes the activity captured
                                                    // at click time.
                                                    ThetaBaseActivity.failedToConnectToast.show();
                                                    activity.finish();
                                                }
                                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                                }
                            });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            return builder.create();
        }

    }

    /**
     * Single-choice dialog for the interval zenith mode. A tap applies the choice to the target
     * fragment and closes the dialog without sending anything to the camera.
     */
    public static class IntervalZenithDialog extends ThetaDialogFragment {

        private static final String KEY_INTERVAL_ZENITH = "KEY_INTERVAL_ZENITH";
        private ThetaBaseActivity activity;

        public static IntervalZenithDialog newInstance(Fragment fragment, int currentIntervalZenith) {
            IntervalZenithDialog ret = new IntervalZenithDialog();
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_INTERVAL_ZENITH, currentIntervalZenith);
            ret.setArguments(bundle);
            ret.setTargetFragment(fragment, 3);
            return ret;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            this.activity = (ThetaBaseActivity) activity;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int currentIntervalZenith = getArguments().getInt(KEY_INTERVAL_ZENITH);

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(activity, R.style.ThetaDialog));

            // Item order sets the values: position 0 is zenith on and position 1 is zenith off.
            // The tapped position is passed unchanged to updateIntervalZenith.
            String[] items = new String[]{getString(R.string.interval_zenith_on),
                    getString(R.string.interval_zenith_off)};

            View v = ((LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.dialog_interval_zenith_mode, null);

            builder.setTitle(R.string.text_interval_zenith)
                    .setSingleChoiceItems(
                            items,
                            currentIntervalZenith,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    ((IntervalCaptureSettingFragment) getTargetFragment()).updateIntervalZenith(which);
                                    // Dismissing right after the tap takes the place of OK and
                                    // Cancel buttons, and the allowing-state-loss variant avoids
                                    // failing if state was already saved.
                                    dismissAllowingStateLoss();
                                }
                            }
                    );
            // The inflated layout is added as the dialog's custom view alongside the choice list.
            builder.setView(v);
            return builder.create();
        }
    }
}

/*
 * Shows and edits the two composite-shooting settings, total shooting time and output interval, as
 * setting rows within a capture-settings screen. onCreateView reads the starting values from the
 * options passed to getInstance or from shared preferences, and reports them to mListener. Tapping
 * a row opens one of the two nested dialogs. On OK a dialog sends the single changed option to the
 * camera with SetOptionsAsyncTask, and on success it calls back into the target fragment's update
 * method. That method refreshes the row, notifies mListener and, outside MY_SETTING, saves the
 * options to preferences.
 */
package com.galvitro.view.captureSetting;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.InputFilter;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import cn.galvitro.R;
import com.galvitro.activity.ThetaBaseActivity;
import com.galvitro.camera.settingvalue.AppCaptureMode;
import com.galvitro.camera.settingvalue.AppCompositeOutputInterval;
import com.galvitro.camera.settingvalue.AppCompositeShootingTime;
import com.galvitro.camera.settingvalue.AppExposureDelay;
import com.galvitro.camera.settingvalue.AppFunction;
import com.galvitro.camera.settingvalue.AppJPEGFileFormat;
import com.galvitro.camera.settingvalue.AppShootingMethod;
import com.galvitro.connectiontask.SetOptionsAsyncTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.entity.CameraConnected;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.util.PrefSettingOptionsUtil;
import com.galvitro.view.SettingRow;
import com.galvitro.view.dialog.ThetaDialogFragment;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * currentOptions, currentFunction, firmVersion, sharedPreferences, context and mListener come from
 * CaptureSettingBaseFragment, and onCreateView fills the first three before the update methods can
 * run.
 */
public class CompositeCaptureSettingFragment extends CaptureSettingBaseFragment {
    /**
     * Current selections, always mirrored into currentOptions so the options saved or reported
     * later carry the same values the rows display.
     */
    private AppCompositeShootingTime currentCompositeShootingTime;
    private AppCompositeOutputInterval currentCompositeOutputInterval;

    private SettingRow compositeShootingTimeRow;
    private SettingRow compositeShootingOutputIntervalRow;

    /**
     * Stores the options under the same key that onCreateView reads them back from.
     */
    public static CompositeCaptureSettingFragment getInstance(Options options) {
        CompositeCaptureSettingFragment targetFragment = new CompositeCaptureSettingFragment();
        Bundle args = new Bundle();
        args.putParcelable("KEY_CURRENT_OPTIONS", options);
        targetFragment.setArguments(args);

        return targetFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The application context is kept so row labels can be resolved without holding the
        // activity.
        context = getActivity().getApplicationContext();

        currentOptions = getArguments().getParcelable("KEY_CURRENT_OPTIONS");
        currentFunction = AppFunction.getFromValue(currentOptions.getFunction());
        currentExposureDelay = AppExposureDelay.getFromValue(currentOptions.getExposureDelay());
        // Shooting method is forced to composite whatever the incoming options said, so any
        // options saved from this screen are marked as composite.
        currentOptions.setShootingMethod(AppShootingMethod.COMPOSITE.getValue());

        View view = inflater.inflate(R.layout.fragment_capture_setting_composite, container, false);

        compositeShootingTimeRow = (SettingRow) view.findViewById(R.id.setting_row_composite_shooting_time);
        compositeShootingOutputIntervalRow = (SettingRow) view.findViewById(R.id.setting_row_composite_shooting_output_interval);

        // In MY_SETTING the values come from the options passed in. Otherwise they come from the
        // shooting options saved in preferences for this firmware.
        if (currentFunction == AppFunction.MY_SETTING) {
            currentCompositeShootingTime = AppCompositeShootingTime.getFromValue(currentOptions.getCompositeShootingTime());
            currentCompositeOutputInterval = AppCompositeOutputInterval.getFromValue(currentOptions.getCompositeShootingOutputInterval());
            // A null output interval value in the passed options is replaced by the firmware's
            // default interval.
            if(currentCompositeOutputInterval.getValue() == null) {
                currentCompositeOutputInterval = AppCompositeOutputInterval.getFromValue(firmVersion.getCompositeOutputIntervalDefault());
            }
        } else {
            Options currentOptionsPref = PrefSettingOptionsUtil.loadShootingOptions(sharedPreferences, firmVersion);
            currentCompositeShootingTime = AppCompositeShootingTime.getFromValue(currentOptionsPref.getCompositeShootingTime());
            currentCompositeOutputInterval = AppCompositeOutputInterval.getFromValue(currentOptionsPref.getCompositeShootingOutputInterval());

            CameraConnected cameraConnected = PrefSettingOptionsUtil.loadCameraConnected(sharedPreferences, firmVersion);

            // After a Z1 has just connected, an "off" output interval falls back to the firmware default
            if (firmVersion.getModelName().equals("RICOH THETA Z1")) {
                if (cameraConnected.getZ1Connected()) {
                    if (AppCompositeOutputInterval.OFF_VALUE.equals(currentCompositeOutputInterval.getValue())) {
                        currentCompositeOutputInterval = AppCompositeOutputInterval.getFromValue(firmVersion.getCompositeOutputIntervalDefault());
                    }
                    // Clearing the flag and saving it means the off-to-default fallback happens
                    // once per connection, not on every later opening of this screen.
                    cameraConnected.setZ1Connected(false);
                    PrefSettingOptionsUtil.updateCameraConnected(sharedPreferences, cameraConnected);
                }
            }
            // Outside MY_SETTING the preference values are copied into currentOptions so a later
            // updateOptions call saves both composite values together.
            currentOptions.setCompositeShootingTime(currentCompositeShootingTime.getValue());
            currentOptions.setCompositeShootingOutputInterval(currentCompositeOutputInterval.getValue());
        }

        // Reports the starting pair to the listener before any dialog is used; both update methods
        // later send the full pair again.
        mListener.changeCompositeParameter(currentCompositeShootingTime, currentCompositeOutputInterval);

        compositeShootingTimeRow.setStatus(currentCompositeShootingTime.getLabel(context));
        compositeShootingTimeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is passed as the dialog's target so the dialog's success callback
                // can reach updateCompositeShootingTime.
                CompositeShootingTimeDialog.newInstance(
                        CompositeCaptureSettingFragment.this,
                        currentCompositeShootingTime
                ).showAllowingStateLoss(getFragmentManager());
            }
        });

        compositeShootingOutputIntervalRow.setStatus(currentCompositeOutputInterval.getLabel(context));
        compositeShootingOutputIntervalRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same target pattern; the result comes back through
                // updateCompositeOutputInterval.
                CompositeShootingOutputIntervalDialog.newInstance(
                        CompositeCaptureSettingFragment.this,
                        currentCompositeOutputInterval
                ).showAllowingStateLoss(getFragmentManager());
            }
        });

        // The self-timer row is only built when the firmware supports a still self timer, and it
        // starts from the exposure delay read from the options.
        if (firmVersion.canDoStillSelfTimer()) {
            createSelfTimerRow(this, view);
            updateSelfTimerRow(currentExposureDelay);
        }
        createMySettingRow(view);

        return view;
    }

    /**
     * Called from the shooting-time dialog after the camera accepted the value. It updates field,
     * options, row label and listener in that order, then saves the options unless in MY_SETTING.
     */
    public void updateCompositeShootingTime(AppCompositeShootingTime compositeShootingTime) {
        currentCompositeShootingTime = compositeShootingTime;
        currentOptions.setCompositeShootingTime(currentCompositeShootingTime.getValue());
        compositeShootingTimeRow.setStatus(currentCompositeShootingTime.getLabel(context));

        mListener.changeCompositeParameter(currentCompositeShootingTime, currentCompositeOutputInterval);

        // In MY_SETTING the edited options belong to the my-setting flow, so they are not written
        // to the shooting preferences here.
        if(currentFunction != AppFunction.MY_SETTING) {
            PrefSettingOptionsUtil.updateOptions(context, currentOptions, firmVersion);
        }
    }

    /**
     * Output-interval counterpart of updateCompositeShootingTime with the same steps and the same
     * MY_SETTING rule.
     */
    public void updateCompositeOutputInterval(AppCompositeOutputInterval compositeOutputInterval) {
        currentCompositeOutputInterval = compositeOutputInterval;
        currentOptions.setCompositeShootingOutputInterval(currentCompositeOutputInterval.getValue());
        compositeShootingOutputIntervalRow.setStatus(currentCompositeOutputInterval.getLabel(context));

        mListener.changeCompositeParameter(currentCompositeShootingTime, currentCompositeOutputInterval);

        if(currentFunction != AppFunction.MY_SETTING) {
            PrefSettingOptionsUtil.updateOptions(context, currentOptions, firmVersion);
        }
    }

    @Override
    void changeFileFormat(AppJPEGFileFormat jpegFileFormat, AppCaptureMode captureMode) {
    }

    /**
     * After the base class builds the row, it is disabled when the firmware supports my-setting
     * and the current capture mode is not a preset.
     */
    @Override
    public void createMySettingRow(View view) {
        super.createMySettingRow(view);

        SettingRow mySettingRow = (SettingRow) view.findViewById(R.id.setting_row_my_setting_manager);

        AppCaptureMode captureMode = AppCaptureMode.getFromValue(currentOptions.getCaptureMode());
        if (firmVersion.canDoMySetting() && !captureMode.isPreset()) {
            mySettingRow.setEnabled(false);
        }
    }


    /**
     * Lets the user pick hours and tens of minutes. The chosen total in seconds is sent to the
     * camera before the target fragment is updated.
     */
    public static class CompositeShootingTimeDialog extends ThetaDialogFragment {
        private final static String KEY_SHOOTING_TIME = "KEY_OUTPUT_INTERVAL";

        public CompositeShootingTimeDialog() {
        }

        public static CompositeShootingTimeDialog newInstance(Fragment targetFragment, AppCompositeShootingTime shootingTime) {
            CompositeShootingTimeDialog fragment = new CompositeShootingTimeDialog();

            Bundle args = new Bundle();
            args.putSerializable(KEY_SHOOTING_TIME, shootingTime);
            fragment.setArguments(args);
            // The target fragment is what the OK callback casts to
            // CompositeCaptureSettingFragment; request code 3 is not read anywhere in this file.
            fragment.setTargetFragment(targetFragment, 3);

            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AppCompositeShootingTime shootingTimeData = (AppCompositeShootingTime) getArguments().getSerializable(KEY_SHOOTING_TIME);
            int hours = shootingTimeData.getHour();
            int minutes = shootingTimeData.getMinute();

            LayoutInflater inflater = getActivity().getLayoutInflater();
            final View view = inflater.inflate(R.layout.dialog_composite_shooting_time, null);
            final NumberPicker hoursPicker = (NumberPicker) view.findViewById(R.id.composite_shooting_time_hours_picker);
            final NumberPicker minutesPicker = (NumberPicker) view.findViewById(R.id.composite_shooting_time_minutes_picker);
            // Hours run from 0 to 24 inclusive; 24 is allowed, with the minutes forced to zero.
            hoursPicker.setMaxValue(24);
            hoursPicker.setMinValue(0);
            hoursPicker.setValue(hours);

            // Minute picker values are tens of minutes: index 0 shows "0", index 3 shows "30",
            // index 5 shows "50".
            minutesPicker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int i) {
                    if (i == 0) {
                        return String.format(Locale.getDefault(), "%d", i);
                    } else {
                        return String.format(Locale.getDefault(), "%d0", i);
                    }
                }
            });
            // The range is set before setValue because NumberPicker clamps a value to its current
            // min and max.
            setValidMinutesRange(hours, minutesPicker);

            // The stored minutes are turned into a picker index, e.g. 35 minutes gives index 3,
            // shown as "30".
            minutesPicker.setValue(minutes / 10);
            // Remove the input filters of the picker's internal text field so formatted values are accepted
            try {
                // Any reflection failure is swallowed, so the picker keeps its default filters and
                // the dialog is still created.
                Field f = NumberPicker.class.getDeclaredField("mInputText");
                f.setAccessible(true);
                EditText inputText = (EditText) f.get(minutesPicker);
                inputText.setFilters(new InputFilter[0]);
            } catch (Exception ignored) {
            }

            // Each hour change re-clamps the minute range, e.g. moving to 0 hours raises the
            // minimum to 10 minutes and moving to 24 allows only 0.
            hoursPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    setValidMinutesRange(newVal, minutesPicker);
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setTitle(R.string.composite_shooting_time_title);
            builder.setView(view);

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Total seconds are hours times 3600 plus minute index times 600. For example,
                    // 2 hours with index 3 gives 7200 + 1800 = 9000 seconds, and 24 hours gives
                    // 86400.
                    final int hoursInSeconds = hoursPicker.getValue() * 3600;
                    final int minutesInSeconds = minutesPicker.getValue() * 600;
                    final int optionValue = hoursInSeconds + minutesInSeconds;
                    // The activity is captured when OK is pressed so the error callback finishes
                    // the activity that showed the dialog.
                    final Activity activity = getActivity();

                    SetOptionsAsyncTask setOptionsAsyncTask
                            = new SetOptionsAsyncTask(
                            getActivity().getApplicationContext(),
                            getFragmentManager(),
                            new Options().setCompositeShootingTime(optionValue),
                            new SetOptionsAsyncTask.CallBackTask() {
                                @Override
                                public void onComplete(Options setOptions, boolean isExecuting) {
                                    // The fragment is updated from the value in the returned
                                    // options rather than from the picker value.
                                    AppCompositeShootingTime currentShootingTime = AppCompositeShootingTime.getFromValue(setOptions.getCompositeShootingTime());
                                    ((CompositeCaptureSettingFragment)
                                            getTargetFragment()).updateCompositeShootingTime(currentShootingTime);
                                }

                                @Override
                                public void onError(ThetaCommandResult thetaCommandResult) {
                                    // A failed set shows the connection-failure toast and closes
                                    // the whole activity, not just the dialog.
                                    ThetaBaseActivity.failedToConnectToast.show();
                                    activity.finish();
                                }
                            });
                    setOptionsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            return builder.create();
        }

        /**
         * Sets the allowed minute indices for the chosen hour. At 0 hours the range is 1 to 5 (10
         * to 50 minutes), so a zero total cannot be picked. At 24 hours it is 0 only, which caps
         * the total at 24 hours. Any other hour allows 0 to 5.
         */
        private void setValidMinutesRange(int hours, NumberPicker minutesPicker) {
            if (hours == 0) {
                minutesPicker.setMaxValue(5);
                minutesPicker.setMinValue(1);
            } else if (hours == 24) {
                minutesPicker.setMaxValue(0);
                minutesPicker.setMinValue(0);
            } else {
                minutesPicker.setMaxValue(5);
                minutesPicker.setMinValue(0);
            }
        }
    }


    /**
     * Lets the user pick the composite output interval in minutes, or off. The choice is sent to
     * the camera in seconds, and the target fragment is updated from the value the camera returns.
     */
    public static class CompositeShootingOutputIntervalDialog extends ThetaDialogFragment {
        private final static String KEY_OUTPUT_INTERVAL = "KEY_OUTPUT_INTERVAL";

        public CompositeShootingOutputIntervalDialog() {
        }

        public static CompositeShootingOutputIntervalDialog newInstance(Fragment targetFragment, AppCompositeOutputInterval shootingOutputInterval) {
            CompositeShootingOutputIntervalDialog fragment = new CompositeShootingOutputIntervalDialog();

            Bundle args = new Bundle();
            args.putSerializable(KEY_OUTPUT_INTERVAL, shootingOutputInterval);
            fragment.setArguments(args);
            fragment.setTargetFragment(targetFragment, 3);

            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AppCompositeOutputInterval shootingIntervalData = (AppCompositeOutputInterval) getArguments().getSerializable(KEY_OUTPUT_INTERVAL);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            final View view = inflater.inflate(R.layout.dialog_composite_shooting_output_interval, null);
            final NumberPicker intervalPicker = (NumberPicker) view.findViewById(R.id.composite_shooting_output_interval_minutes_picker);

            // The picker spans OFF_VALUE up to 10, and its entries are labelled by
            // getNameStringList instead of raw numbers.
            intervalPicker.setMaxValue(10);
            intervalPicker.setMinValue(AppCompositeOutputInterval.OFF_VALUE);
            intervalPicker.setDisplayedValues(AppCompositeOutputInterval.getNameStringList(getActivity().getApplicationContext()));

            // The minutes unit label is hidden while off is selected and shown again when the
            // picker moves away from off; moves between two minute values leave it unchanged.
            intervalPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (newVal == AppCompositeOutputInterval.OFF_VALUE) {
                        view.findViewById(R.id.composite_shooting_output_interval_minutes_unit).setVisibility(View.INVISIBLE);
                    } else if (oldVal == AppCompositeOutputInterval.OFF_VALUE) {
                        view.findViewById(R.id.composite_shooting_output_interval_minutes_unit).setVisibility(View.VISIBLE);
                    }
                }
            });

            // The stored interval is in seconds and the picker works in minutes, e.g. 300 seconds
            // selects 5.
            final int intervalInMinutes = shootingIntervalData.getValue() / 60;
            intervalPicker.setValue(intervalInMinutes);

            // Matches the unit label to the starting value, since the change listener only fires
            // on later moves.
            if (shootingIntervalData.isOutputOff()) {
                view.findViewById(R.id.composite_shooting_output_interval_minutes_unit).setVisibility(View.INVISIBLE);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setTitle(R.string.composite_shooting_output_interval_title);
            builder.setView(view);

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Minutes are turned back into seconds for the camera, e.g. picker value 5
                    // sends 300.
                    final int pickerValue = intervalPicker.getValue() * 60;
                    final Activity activity = getActivity();

                    SetOptionsAsyncTask setOptionsAsyncTask
                            = new SetOptionsAsyncTask(
                            getActivity().getApplicationContext(),
                            getFragmentManager(),
                            new Options().setCompositeShootingOutputInterval(pickerValue),
                            new SetOptionsAsyncTask.CallBackTask() {
                                @Override
                                public void onComplete(Options setOptions, boolean isExecuting) {
                                    // Uses the interval the camera returned, not the picker value,
                                    // to update the fragment.
                                    AppCompositeOutputInterval currentIntervalData = AppCompositeOutputInterval.getFromValue(setOptions.getCompositeShootingOutputInterval());
                                    ((CompositeCaptureSettingFragment) getTargetFragment()).updateCompositeOutputInterval(currentIntervalData);
                                }

                                @Override
                                public void onError(ThetaCommandResult thetaCommandResult) {
                                    // Same failure handling as the shooting-time dialog: toast,
                                    // then finish the activity captured on OK.
                                    ThetaBaseActivity.failedToConnectToast.show();
                                    activity.finish();
                                }
                            });
                    setOptionsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            return builder.create();
        }
    }
}

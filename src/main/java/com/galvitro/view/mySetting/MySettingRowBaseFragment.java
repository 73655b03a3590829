/*
 * Builds the camera "my setting" screen rows and the picker dialogs that change exposure, ISO,
 * shutter speed, white balance, colour temperature, EV and filter. Every change follows the same
 * path: a row or dialog edits a shared Options object, adjustSetOptions trims it to the fields
 * that fit its exposure program, and ChangeSettingTask sends the result to the camera in the
 * background. A progress dialog is shown while the task runs. On success the attached activity is
 * told through the static changeStatusListener. Failures show one of three static toasts, which
 * onCreate builds.
 */
package com.galvitro.view.mySetting;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.activity.MySettingActivity;
import com.galvitro.camera.settingvalue.AppCaptureMode;
import com.galvitro.camera.settingvalue.AppColorTemperature;
import com.galvitro.camera.settingvalue.AppExposureCompensation;
import com.galvitro.camera.settingvalue.AppExposureProgram;
import com.galvitro.camera.settingvalue.AppFilterOption;
import com.galvitro.camera.settingvalue.AppShootingIsoSpeed;
import com.galvitro.camera.settingvalue.AppShutterSpeed;
import com.galvitro.camera.settingvalue.AppWhiteBalance;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.eventlistener.OnChangeCameraStatusListener;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.util.SettingOptionsUtil;
import com.galvitro.view.SettingRow;
import com.galvitro.view.dialog.SimpleProgressDialog;
import com.galvitro.view.dialog.ThetaDialogFragment;

import java.util.List;

/**
 * Base class for the setting screens. Subclasses call createInitialRow and createWhiteBalanceRow
 * once their layout is inflated, and open the nested dialogs. The hosting activity must implement
 * OnChangeCameraStatusListener, or attaching throws.
 */
abstract class MySettingRowBaseFragment extends Fragment {

    /**
     * Bundle key under which every dialog stores the Options it edits.
     */
    protected static final String CURRENT_OPTIONS = "current_options";

    /**
     * Key used by the ISO, shutter speed and exposure dialogs for the firmware info. The white
     * balance dialog uses FIRM_VERSION instead, so each dialog must read back the key its own
     * newInstance wrote.
     */
    protected static final String CAMERA_FIRM_VERSION = "CAMERA_FIRM_VERSION";
    protected static final String FIRM_VERSION = "firm_version";

    /**
     * Tag for the progress dialog that ChangeSettingTask shows while a command runs.
     */
    protected static final String DIALOG_TAG_SIMPLE_PROGRESS = "SimpleProgressDialog";

    /**
     * Static so that the static ChangeSettingTask can reach it in onPostExecute. Each attach
     * overwrites it, so the most recently attached activity receives results.
     */
    protected static OnChangeCameraStatusListener changeStatusListener;

    /**
     * These toasts are static for the same reason as the listener. They are rebuilt by makeToast
     * in every onCreate, so they exist before any task can finish.
     */
    protected static Toast failedToConnectToast;

    protected static Toast deviceBusyToast;

    protected static Toast canNotChangeMySetting;

    protected Context context;

    /**
     * Built in onCreate from ThetaController.info. It is passed to the white balance dialog to
     * filter which values it lists.
     */
    protected CameraFirmVersion firmVersion;

    /**
     * Row views owned by the subclasses' layouts. Only initialRow, wbRow and wbSwitchRow are
     * assigned in this class.
     */
    protected SettingRow initialRow;
    protected SettingRow isoRow;
    protected SettingRow shutterSpeedRow;
    protected SettingRow exposureModeRow;
    protected SettingRow wbRow;
    protected SettingRow wbSwitchRow;
    protected SettingRow evRow;
    protected SettingRow filterRow;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is cached as the Context for toast creation and for the status text of the
        // white balance rows.
        context = getActivity();
        firmVersion = new CameraFirmVersion(ThetaController.info);
        // Must run after context is set, because the toasts are created with it.
        makeToast();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // The check fails fast at attach time. Without it, a missing interface would only surface
        // later as a ClassCastException or null listener when a setting change completes.
        if (!(activity instanceof OnChangeCameraStatusListener)) {
            throw new ClassCastException("activity does not implement the OnChangeCameraStatusListener.");
        }

        changeStatusListener = (OnChangeCameraStatusListener) activity;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // On API 23 and later the framework's onAttach(Context) forwards to this method, and the
        // listener is already set by the overload above. On those versions this returns early.
        // Older platforms call only this overload, so it does the assignment there.
        if (Build.VERSION.SDK_INT > 22) return;

        // On API 22 and below there is no instanceof check, so a host that does not implement the
        // interface fails here with a ClassCastException.
        changeStatusListener = (OnChangeCameraStatusListener) activity;
    }

    /**
     * Create UI Row.
     * <ul>
     * <li>Initial Setting</li>
     * </ul>
     *
     * @param rootView
     *            View to attach Row
     */
    protected void createInitialRow(final View rootView) {

        // rootView must contain my_setting_row_initial, or the setOnClickListener call below
        // throws.
        initialRow = (SettingRow) rootView.findViewById(R.id.my_setting_row_initial);
        initialRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the camera to the option set from SettingOptionsUtil. It is sent without
                // adjustSetOptions, so every field of that set is written. Plain execute() runs on
                // AsyncTask's serial executor, unlike the dialogs, which use THREAD_POOL_EXECUTOR.
                new ChangeSettingTask(getFragmentManager(),
                        SettingOptionsUtil.createDefaultOptions(), getActivity()).execute();
            }
        });

    }

    /**
     * Each toast is kept so that a repeated failure reuses one instance instead of building a new
     * one per result.
     */
    private void makeToast() {
        failedToConnectToast = Toast.makeText(context,
                getString(R.string.text_failed_to_connect), Toast.LENGTH_LONG);

        deviceBusyToast = Toast.makeText(context, R.string.text_common_fail_by_device_busy,
                Toast.LENGTH_LONG);

        canNotChangeMySetting = Toast.makeText(context,
                getString(R.string.text_my_setting_can_not_be_changed), Toast.LENGTH_LONG);
    }

    /**
     * Create UI Row.
     * <ul>
     * <li>White Balance</li>
     * <li>Switch of AUTO/Kelvin(Color Temperature)</li>
     * </ul>
     *
     * @param rootView
     *            View to attach Row
     * @param currentOptions
     *            Options that is acquired from camera.
     */
    @SuppressWarnings("deprecation")
    protected View createWhiteBalanceRow(final View rootView, final Options currentOptions) {

        // The text and tap target of wbRow depend on the switch state. setWhiteBalanceRow sets
        // both, so this method only looks the row up.
        wbRow = (SettingRow) rootView.findViewById(R.id.my_setting_row_wb);

        wbSwitchRow = (SettingRow) rootView.findViewById(R.id.my_setting_row_wb_switch);
        wbSwitchRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A checked switch sends AUTO and an unchecked one sends COLOR_TEMPERATURE. The
                // switch state therefore maps directly to the mode sent. currentOptions is shared
                // with the row listeners and dialogs, so this write is what they see next.
                if (wbSwitchRow.isChecked()) {
                    currentOptions.setWhiteBalance(AppWhiteBalance.AUTO.getValue());
                } else {
                    currentOptions.setWhiteBalance(AppWhiteBalance.COLOR_TEMPERATURE.getValue());
                }
                // The new white balance reaches the camera only as part of the trimmed set from
                // adjustSetOptions. For example, in AUTO exposure it goes with EV, filter and
                // colour temperature but no ISO or shutter speed.
                new ChangeSettingTask(getFragmentManager(), adjustSetOptions(currentOptions),
                        getActivity()).execute();
            }
        });

        // The switch is initialised from the camera's current mode. getWhiteBalance must be
        // non-null here, because equals is called on it.
        setWhiteBalanceRow(currentOptions.getWhiteBalance().equals(AppWhiteBalance.COLOR_TEMPERATURE.getValue()), currentOptions);

        // The same rootView is returned, so callers can chain row creation.
        return rootView;
    }

    /**
     * Set Auto/Kelvin
     *
     * @param isColorTemperature
     *            Value to determine Auto/Kelvin
     * @param currentOptions
     *            Options that is acquired from camera.
     */
    private void setWhiteBalanceRow(boolean isColorTemperature, final Options currentOptions) {
        // The checked state means colour temperature mode. This matches how the switch listener
        // above interprets isChecked.
        wbSwitchRow.setChecked(isColorTemperature);
        // In colour temperature mode the row shows the Kelvin value and opens the colour
        // temperature picker. Otherwise it shows the preset name and opens the white balance
        // picker. The listener is replaced each time, so only one dialog type is reachable.
        if (isColorTemperature) {
            wbRow.setStatus(AppColorTemperature.getFromValue(currentOptions.getColorTemperature())
                    .toString(context));
            wbRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChangeColorTemperatureDialog.newInstance(currentOptions).show(
                            getFragmentManager(), null);
                }
            });
        } else {
            wbRow.setStatus(AppWhiteBalance.getFromValue(currentOptions.getWhiteBalance()).toString(context));
            wbRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChangeWhiteBalanceDialog.newInstance(currentOptions, firmVersion).show(
                            getFragmentManager(), null);
                }
            });
        }
    }

    /**
     * Sends one Options set to the camera. It reports SUCCESS, FAIL_DEVICE_BUSY or
     * FAIL_CAMERA_DISCONNECTED. It is static so that it holds no fragment reference. It reaches
     * the UI only through the FragmentManager and Context passed in, and through the static
     * listener and toasts.
     */
    protected static class ChangeSettingTask extends AsyncTask<Void, Void, ThetaCommandResult> {
        private SimpleProgressDialog dialog;
        private FragmentManager fragmentManager;
        private Options changeOptions;

        private Context context;

        /**
         * Filled only when the camera rejects the command as busy. onPostExecute reads it for
         * FAIL_DEVICE_BUSY, and that result is returned only after this assignment succeeds.
         */
        private String captureMode;

        public ChangeSettingTask(FragmentManager fragmentManager, final Options changeOptions, Context context) {
            this.fragmentManager = fragmentManager;
            this.changeOptions = changeOptions;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before doInBackground starts, and dismissed in onPostExecute
            // whatever the result.
            dialog = new SimpleProgressDialog();
            dialog.show(fragmentManager, DIALOG_TAG_SIMPLE_PROGRESS);
        }

        @Override
        protected ThetaCommandResult doInBackground(Void... params) {
            try {

                ThetaController theta = ThetaController.getInstance(context);
                // setOptions is only called while the controller reports a Wi-Fi connection.
                if (theta.isConnectedWiFi()) {
                    theta.setOptions(changeOptions);
                }

            } catch (ThetaException e) {
                // Statuses 1002 and 1007 mean the camera is busy
                if (e.getStatus() == ThetaException.STATUS_DISABLED_COMMAND
                        || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                    try {
                        // A second request asks only for captureMode. onPostExecute uses it to
                        // pick between a busy toast and closing the settings screen.
                        captureMode = ThetaController.getInstance(context).getOptions(new OptionNames().captureMode()).getCaptureMode();
                    } catch (ThetaIOException | ThetaException e1) {
                        // If the follow-up query also fails, the busy case is reported as a lost
                        // connection.
                        return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                    }
                    return ThetaCommandResult.FAIL_DEVICE_BUSY;
                }
                // Any other camera status is treated as a lost connection.
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            } catch (ThetaIOException e) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }

            return ThetaCommandResult.SUCCESS;
        }

        @Override
        protected void onPostExecute(ThetaCommandResult result) {

            // Dismissal runs only if the dialog actually got a window. dismissAllowingStateLoss
            // lets the task finish after the activity has saved its state without throwing.
            if (dialog != null && null != dialog.getDialog()) {
                dialog.dismissAllowingStateLoss();
            }

            switch (result) {
                case SUCCESS:
                    // Only the trimmed set that was sent is passed on, not the full Options the
                    // dialog edited.
                    changeStatusListener.onChangeOptions(changeOptions);
                    break;
                case FAIL_DEVICE_BUSY:
                    // The string "image" is compared against the mode read in doInBackground. In
                    // image mode the user only sees the busy toast and stays on the screen.
                    if (captureMode.equals("image")) {
                        deviceBusyToast.show();
                    } else if (context instanceof MySettingActivity) {
                        MySettingActivity activity = (MySettingActivity) context;
                        canNotChangeMySetting.show();
                        activity.finish();
                    }
                    break;
                // Covers FAIL_CAMERA_DISCONNECTED and any other result.
                default:
                    failedToConnectToast.show();
                    break;
            }

        }

    }

    /**
     * Returns a new Options holding only the fields that the chosen exposure program controls. The
     * fields are taken from the full set the UI edits. The input is read but never modified.
     * Example: in PRIORITY_SHUTTER, ISO is left unset and the filter is forced off. In AUTO, ISO
     * and shutter speed are left out and the current filter is kept.
     */
    protected static Options adjustSetOptions(final Options options) {
        // Starting empty means any field not set below is absent from the request, so the camera
        // keeps its own value for it.
        Options setOptions = new Options();
        AppShootingIsoSpeed appShootingIsoSpeed = AppShootingIsoSpeed.getFromValue(options
                .getIso());
        AppShutterSpeed appShutterSpeed = AppShutterSpeed.getFromValue(options.getShutterSpeed());
        AppExposureProgram appExposureProgram = AppExposureProgram.getFromValue(options
                .getExposureProgram());

        // The exposure program is always included, even for the default branch, where it is the
        // only field set.
        setOptions.setExposureProgram(appExposureProgram.getExposureProgram());
        switch (appExposureProgram) {
            // ISO priority sends ISO and EV. Shutter speed is not sent.
            case PRIORITY_ISO:
                setOptions.setIso(appShootingIsoSpeed.getIsoSpeed());
                setOptions.setExposureCompensation(options.getExposureCompensation());
                // In every manual-style program the filter is forced off, whatever the user chose
                // earlier.
                setOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
                setOptions.setWhiteBalance(options.getWhiteBalance());
                setOptions.setColorTemperature(options.getColorTemperature());
                break;
            case PRIORITY_SHUTTER:
                setOptions.setShutterSpeed(appShutterSpeed.getValue());
                setOptions.setExposureCompensation(options.getExposureCompensation());
                setOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
                setOptions.setWhiteBalance(options.getWhiteBalance());
                setOptions.setColorTemperature(options.getColorTemperature());
                break;
            // Full manual sends both ISO and shutter speed and leaves out exposure compensation.
            case FULL_MANUAL:
                setOptions.setIso(appShootingIsoSpeed.getIsoSpeed());
                setOptions.setShutterSpeed(appShutterSpeed.getValue());
                setOptions.setFilter(AppFilterOption.FILTER_OFF.getValue());
                setOptions.setWhiteBalance(options.getWhiteBalance());
                setOptions.setColorTemperature(options.getColorTemperature());
                break;
            // Only AUTO passes the user's filter choice through.
            case AUTO:
                setOptions.setExposureCompensation(options.getExposureCompensation());
                setOptions.setFilter(options.getFilter());
                setOptions.setWhiteBalance(options.getWhiteBalance());
                setOptions.setColorTemperature(options.getColorTemperature());
                break;
            // An exposure program with no case here yields a set carrying only the exposure
            // program.
            default:
                break;
        }

        return setOptions;
    }

    /**
     * Dialog to change White Balance
     */
    public static class ChangeWhiteBalanceDialog extends ThetaDialogFragment {

        public ChangeWhiteBalanceDialog() {
        }


        public static ChangeWhiteBalanceDialog newInstance(final Options currentOptions,
                                                           CameraFirmVersion firmVersion) {
            // Arguments are used instead of constructor fields, so the framework can recreate the
            // dialog through the empty constructor with the same data.
            ChangeWhiteBalanceDialog dialog = new ChangeWhiteBalanceDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable(CURRENT_OPTIONS, currentOptions);
            // The firmware info is stored under FIRM_VERSION, which onCreateDialog reads back.
            bundle.putSerializable(FIRM_VERSION, firmVersion);
            dialog.setArguments(bundle);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            CameraFirmVersion firmVersion = (CameraFirmVersion) getArguments()
                    .getSerializable(FIRM_VERSION);
            // The displayed names depend on the firmware. The picker position is later used as an
            // index into AppWhiteBalance.values(), so this list must follow the enum's declaration
            // order.
            List<String> stringList = AppWhiteBalance.getStringList(getActivity()
                    .getApplicationContext(), firmVersion);
            // Converted to an array because NumberPicker.setDisplayedValues takes String[].
            final String[] wbs = stringList.toArray(new String[stringList.size()]);

            final Options currentOptions = getArguments().getParcelable(CURRENT_OPTIONS);
            // The picker starts on the current mode's ordinal, which works only because positions
            // match ordinals.
            int defaultIndex = AppWhiteBalance.getFromValue(currentOptions.getWhiteBalance())
                    .ordinal();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.dialog_options_setting_picker, null);

            final NumberPicker optionsPicker = (NumberPicker) dialogLayout
                    .findViewById(R.id.options_picker);
            // The picker range is 0 to length-1, so each picker value is an index into wbs.
            optionsPicker.setMinValue(0);
			optionsPicker.setMaxValue(wbs.length-1);
            optionsPicker.setDisplayedValues(wbs);
            optionsPicker.setValue(defaultIndex);
            optionsPicker.setWrapSelectorWheel(false);

            builder.setTitle(getString(R.string.capture_white_balance_title));
            builder.setView(dialogLayout);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The picker value maps back to an enum constant by ordinal. For example,
                    // position 0 is the first declared AppWhiteBalance.
                    String whiteBalance = AppWhiteBalance.values()[optionsPicker.getValue()]
                            .getValue();

                    // The shared Options is changed before trimming, so a later dialog opened on
                    // the same object sees the new value.
                    currentOptions.setWhiteBalance(whiteBalance);
                    new ChangeSettingTask(getFragmentManager(),
                            adjustSetOptions(currentOptions), getActivity()).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR);
                    // The dialog is dismissed after the task is started. The task shows its own
                    // progress dialog through the FragmentManager it was given.
                    dismissAllowingStateLoss();
                }
            });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // nop
                        }
                    });
            return builder.create();
        }
    }

    /**
     * Dialog to change Color Temperature
     */
    public static class ChangeColorTemperatureDialog extends ThetaDialogFragment {

        public ChangeColorTemperatureDialog() {
        }


        public static ChangeColorTemperatureDialog newInstance(final Options currentOptions) {
            ChangeColorTemperatureDialog dialog = new ChangeColorTemperatureDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable(CURRENT_OPTIONS, currentOptions);
            dialog.setArguments(bundle);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Every AppColorTemperature is listed, without firmware filtering, and labels are
            // placed by ordinal.
            AppColorTemperature[] appColorTemperatures = AppColorTemperature.values();
            // The array is allocated as String[] behind a CharSequence[] type. This is why the
            // (String[]) cast for setDisplayedValues succeeds at runtime.
            final CharSequence[] wbs = new String[appColorTemperatures.length];
            for (AppColorTemperature appColorTemperature : appColorTemperatures) {
                wbs[appColorTemperature.ordinal()] = appColorTemperature.toString(getActivity());
            }


            final Options currentOptions = getArguments().getParcelable(CURRENT_OPTIONS);
            int defaultIndex = AppColorTemperature.getFromValue(
                    currentOptions.getColorTemperature()).ordinal();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.dialog_options_setting_picker, null);

            final NumberPicker optionsPicker = (NumberPicker) dialogLayout
                    .findViewById(R.id.options_picker);
            optionsPicker.setMinValue(0);
			optionsPicker.setMaxValue(wbs.length-1);
            optionsPicker.setDisplayedValues((String[]) wbs);
            optionsPicker.setValue(defaultIndex);
            optionsPicker.setWrapSelectorWheel(false);

            builder.setTitle(getString(R.string.capture_white_balance_title));
            builder.setView(dialogLayout);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int colorTemperature = AppColorTemperature.values()[optionsPicker.getValue()]
                            .getValue();
                    // Picking a temperature also forces colour temperature mode, so the Kelvin
                    // value takes effect even if the stored mode was a preset.
                    currentOptions.setWhiteBalance(AppWhiteBalance.COLOR_TEMPERATURE.getValue());
                    currentOptions.setColorTemperature(colorTemperature);
                    new ChangeSettingTask(getFragmentManager(),
                            adjustSetOptions(currentOptions), getActivity()).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR);
                    dismissAllowingStateLoss();
                }
            });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // nop
                        }
                    });
            return builder.create();
        }
    }


    /**
     * Dialog to change Filter
     */
    public static class ChangeFilterDialog extends ThetaDialogFragment {

        public ChangeFilterDialog() {
        }


        public static ChangeFilterDialog newInstance(final Options currentOptions) {
            ChangeFilterDialog dialog = new ChangeFilterDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable(CURRENT_OPTIONS, currentOptions);
            dialog.setArguments(bundle);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AppFilterOption[] appFilterOptions = AppFilterOption.values();

            // Labels are indexed by ordinal, so the list position in the click handler maps
            // straight back to the enum.
            final CharSequence[] filters = new String[appFilterOptions.length];
            for (AppFilterOption appFilterOption : appFilterOptions) {
                filters[appFilterOption.ordinal()] = appFilterOption.toString(getActivity());
            }

            final Options currentOptions = getArguments().getParcelable(CURRENT_OPTIONS);
            int defaultIndex = AppFilterOption.getFromValue(currentOptions.getFilter()).ordinal();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.label_my_setting_option));
            // A single-choice list applies the filter at the first tap, with no OK or Cancel
            // button.
            builder.setSingleChoiceItems(filters, defaultIndex, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the tapped row, so it equals the ordinal of the chosen
                    // AppFilterOption.
                    String filter = AppFilterOption.values()[which].getValue();

                    currentOptions.setFilter(filter);
                    new ChangeSettingTask(getFragmentManager(),
                            adjustSetOptions(currentOptions), getActivity()).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR);
                    dismissAllowingStateLoss();
                }
            });
            return builder.create();
        }
    }


    /**
     * Dialog to change EV
     */
    public static class ChangeExposureCompensationDialog extends ThetaDialogFragment {

        public ChangeExposureCompensationDialog() {
        }


        public static ChangeExposureCompensationDialog newInstance(final Options currentOptions) {
            ChangeExposureCompensationDialog dialog = new ChangeExposureCompensationDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable(CURRENT_OPTIONS, currentOptions);
            dialog.setArguments(bundle);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // All EV steps are shown, in declaration order, with their labels indexed by ordinal.
            AppExposureCompensation[] appExposureCompensations = AppExposureCompensation.values();

            final CharSequence[] evs = new String[appExposureCompensations.length];
            for (AppExposureCompensation appExposureCompensation : appExposureCompensations) {
                evs[appExposureCompensation.ordinal()] = appExposureCompensation.toString(getActivity());
            }

            final Options currentOptions = getArguments().getParcelable(CURRENT_OPTIONS);
            int defaultIndex = AppExposureCompensation.getFromValue(currentOptions.getExposureCompensation()).ordinal();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.dialog_options_setting_picker, null);

            final NumberPicker optionsPicker = (NumberPicker) dialogLayout
                    .findViewById(R.id.options_picker);
            optionsPicker.setMinValue(0);
			optionsPicker.setMaxValue(evs.length-1);
            optionsPicker.setDisplayedValues((String[]) evs);
            optionsPicker.setValue(defaultIndex);
            optionsPicker.setWrapSelectorWheel(false);

            builder.setTitle(getString(R.string.capture_exposure_compensation_title));
            builder.setView(dialogLayout);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The picker position is the ordinal of the chosen AppExposureCompensation,
                    // and its double value is stored as the new compensation.
                    double ev = AppExposureCompensation.values()[optionsPicker.getValue()].getValue();
                    currentOptions.setExposureCompensation(ev);
                    new ChangeSettingTask(getFragmentManager(),
                            adjustSetOptions(currentOptions), getActivity()).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR);
                    dismissAllowingStateLoss();
                }
            });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // nop
                        }
                    });
            return builder.create();
        }
    }

    /**
     * Dialog to change ISO
     */
    public static class ChangeIsoDialog extends ThetaDialogFragment {
        public ChangeIsoDialog() {}

        public static ChangeIsoDialog newInstance(Options currentOptions, CameraFirmVersion cameraFirmVersion) {
            ChangeIsoDialog dialog = new ChangeIsoDialog();
            Bundle args = new Bundle();
            args.putParcelable(CURRENT_OPTIONS, currentOptions);
            args.putSerializable(CAMERA_FIRM_VERSION, cameraFirmVersion);

            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            CameraFirmVersion modelName = (CameraFirmVersion) getArguments().getSerializable(CAMERA_FIRM_VERSION);

            // The enabled list and the name array come from the same model name. Position n in the
            // picker must name isoList.get(n), so both must have the same order and length.
            List<AppShootingIsoSpeed> isoList = AppShootingIsoSpeed.getEnabledList(modelName.getModelName());
            final String[] isoNumbers = AppShootingIsoSpeed.getNameStringList(getActivity().getApplicationContext(), modelName.getModelName());

            final Options currentOptions = getArguments().getParcelable(CURRENT_OPTIONS);
            // The start position is searched in the filtered list rather than taken from the
            // ordinal, because the model's list may skip some ISO values.
            int defaultIndex = isoList.indexOf(AppShootingIsoSpeed.getFromValue(currentOptions.getIso()));


            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.dialog_options_setting_picker, null);

            final NumberPicker optionsPicker = (NumberPicker) dialogLayout
                    .findViewById(R.id.options_picker);
            optionsPicker.setMinValue(0);
            optionsPicker.setMaxValue(isoNumbers.length-1);
            optionsPicker.setDisplayedValues(isoNumbers);
            optionsPicker.setValue(defaultIndex);
            optionsPicker.setWrapSelectorWheel(false);

            builder.setTitle(getString(R.string.capture_iso_title));
            builder.setView(dialogLayout);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The choice maps back through isoList, not through values(), so skipped ISO
                    // values cannot be chosen by position.
                    int iso = isoList.get(optionsPicker.getValue()).getIsoSpeed();
                    currentOptions.setIso(iso);
                    new ChangeSettingTask(getFragmentManager(),
                            adjustSetOptions(currentOptions), getActivity()).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR);
                    dismissAllowingStateLoss();
                }
            });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // nop
                        }
                    });
            return builder.create();
        }
    }

    /**
     * Dialog to change Shutter Speed
     */
    public static class ChangeShutterSpeedDialog extends ThetaDialogFragment {
        public ChangeShutterSpeedDialog() {}

        public static ChangeShutterSpeedDialog newInstance(Options currentOptions, CameraFirmVersion cameraFirmVersion) {
            ChangeShutterSpeedDialog dialog = new ChangeShutterSpeedDialog();
            Bundle args = new Bundle();
            args.putParcelable(CURRENT_OPTIONS, currentOptions);
            args.putSerializable(CAMERA_FIRM_VERSION, cameraFirmVersion);

            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Options currentOptions = getArguments().getParcelable(CURRENT_OPTIONS);
            CameraFirmVersion cameraFirmVersion = (CameraFirmVersion) getArguments().getSerializable(CAMERA_FIRM_VERSION);

            // The shutter list depends on the current exposure program, image capture mode and
            // model, so the same camera can offer different speeds per program.
            AppExposureProgram exposureProgram = AppExposureProgram.getFromValue(currentOptions.getExposureProgram());
            // As with ISO, shutterSpeedList and the display string array must line up position for
            // position.
            final List<AppShutterSpeed> shutterSpeedList = AppShutterSpeed.getEnabledList(exposureProgram, AppCaptureMode.IMAGE, cameraFirmVersion.getModelName());
            final String[] shutterSpeedStringList = AppShutterSpeed.getEnableStringList(getActivity().getApplicationContext(), exposureProgram, AppCaptureMode.IMAGE, cameraFirmVersion.getModelName());

            // The start position comes from indexOf on the filtered list, so it matches the list
            // the user scrolls.
            int defaultIndex = shutterSpeedList.indexOf(AppShutterSpeed.getFromValue(currentOptions.getShutterSpeed()));
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.dialog_options_setting_picker, null);

            final NumberPicker optionsPicker = (NumberPicker) dialogLayout
                    .findViewById(R.id.options_picker);
            optionsPicker.setMinValue(0);
            optionsPicker.setMaxValue(shutterSpeedStringList.length - 1);
            optionsPicker.setDisplayedValues(shutterSpeedStringList);
            optionsPicker.setValue(defaultIndex);
            optionsPicker.setWrapSelectorWheel(false);

            builder.setTitle(getString(R.string.capturing_timelapse_view_shutter_speed_label));
            builder.setView(dialogLayout);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The boxed Double from the chosen entry is stored as the new shutter speed.
                    Double shutterSpeed = shutterSpeedList.get(optionsPicker.getValue()).getValue();
                    currentOptions.setShutterSpeed(shutterSpeed);
                    new ChangeSettingTask(getFragmentManager(),
                            adjustSetOptions(currentOptions), getActivity()).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR);
                    dismissAllowingStateLoss();
                }
            });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // nop
                        }
                    });
            return builder.create();

        }
    }

    /**
     * Dialog to change Exposure Mode
     */
    public static class ChangeExposureDialog extends ThetaDialogFragment {
        public ChangeExposureDialog() {}

        public static ChangeExposureDialog newInstance(Options currentOptions, CameraFirmVersion cameraFirmVersion) {
            ChangeExposureDialog dialog = new ChangeExposureDialog();
            Bundle args = new Bundle();
            args.putParcelable(CURRENT_OPTIONS, currentOptions);
            args.putSerializable(CAMERA_FIRM_VERSION, cameraFirmVersion);

            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Options currentOptions = getArguments().getParcelable(CURRENT_OPTIONS);
            CameraFirmVersion cameraFirmVersion = (CameraFirmVersion) getArguments().getSerializable(CAMERA_FIRM_VERSION);

            // Only programs enabled for this model are listed. which in the click handler indexes
            // this list, not the enum.
            final List<AppExposureProgram> appExposureProgramList = AppExposureProgram.getEnabledList(cameraFirmVersion.getModelName());

            // The current program is found by indexOf in the same filtered list that supplies
            // names, so the checked row matches the camera.
            int defaultindex = appExposureProgramList.indexOf(AppExposureProgram.getFromValue(currentOptions.getExposureProgram()));

            String[] names = AppExposureProgram.getNameStringList(getActivity().getApplicationContext(), cameraFirmVersion.getModelName());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.capturing_timelapse_view_capture_mode_label));
            builder.setSingleChoiceItems(names, defaultindex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The program is stored first, so adjustSetOptions branches on the new program
                    // rather than the old one.
                    AppExposureProgram appExposureProgram = appExposureProgramList.get(which);
                    currentOptions.setExposureProgram(appExposureProgram.getExposureProgram());

                    switch (appExposureProgram) {
                        case PRIORITY_ISO:
                            new ChangeSettingTask(getFragmentManager(),
                                    adjustSetOptions(currentOptions), getActivity()).executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                        case PRIORITY_SHUTTER:
                            // When switching to shutter priority, a stored speed outside that
                            // program's range is replaced with AUTO's default. If no speed is
                            // stored, nothing is checked and none is added.
                            final Double shutterSpeed = currentOptions.getShutterSpeed();
                            if (shutterSpeed != null) {
                                final List<AppShutterSpeed> enablePriorityShutterSpeedList = AppShutterSpeed.getEnabledList(
                                        AppExposureProgram.PRIORITY_SHUTTER, AppCaptureMode.IMAGE, cameraFirmVersion.getModelName());

                                // Assumes the enabled list is not empty; get(0) seeds both bounds.
                                // The loop then widens min and max, so the list does not need to
                                // be sorted.
                                double minShutterSpeed = enablePriorityShutterSpeedList.get(0).getValue();
                                double maxShutterSpeed = minShutterSpeed;
                                for (AppShutterSpeed appShutterSpeed : enablePriorityShutterSpeedList) {
                                    double shutter = appShutterSpeed.getValue();
                                    if (maxShutterSpeed < shutter) {
                                        maxShutterSpeed = shutter;
                                    }
                                    if (minShutterSpeed > shutter) {
                                        minShutterSpeed = shutter;
                                    }
                                }

                                // Both comparisons are always evaluated. Example: with enabled
                                // values 0.5, 1 and 2 and a stored 4, max is 2, so the range check
                                // fails and the default speed is used.
                                boolean containsInRange = ((minShutterSpeed <= shutterSpeed)
                                        & (shutterSpeed <= maxShutterSpeed));

                                if (!containsInRange) {
                                    currentOptions.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
                                }
                            }

                            new ChangeSettingTask(getFragmentManager(),
                                    adjustSetOptions(currentOptions), getActivity()).executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                        case FULL_MANUAL:
                            new ChangeSettingTask(getFragmentManager(),
                                    adjustSetOptions(currentOptions), getActivity()).executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                        case AUTO:
                        default:
                            // Any program that reaches this branch, including one without its own
                            // case, is stored as AUTO before sending.
                            currentOptions.setExposureProgram(AppExposureProgram.AUTO.getExposureProgram());
                            new ChangeSettingTask(getFragmentManager(),
                                    adjustSetOptions(currentOptions), getActivity()).executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                    }
                    // One tap both applies the program and closes the list, as in the filter
                    // dialog.
                    dismissAllowingStateLoss();
                }
            });
            return builder.create();
        }
    }

}

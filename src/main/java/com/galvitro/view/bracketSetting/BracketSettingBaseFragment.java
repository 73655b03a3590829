/*
 * Provides a shared base for camera setting screens. It binds setting rows from a root view and
 * defines dialog fragments that each let the user pick one option value, write it into an Options
 * object and pass the result to ChangeSettingTask. Every dialog gets the current options and the
 * camera firmware holder through its arguments Bundle, under CURRENT_OPTIONS and FIRM_VERSION.
 * ChangeSettingTask shows a progress dialog, sends the options to the camera on a background
 * thread, and then either reports the new options to the static status listener or shows one of
 * the static toasts. The host activity must implement OnChangeCameraStatusListener, and onCreate
 * must have built the toasts before any task finishes with a failure.
 */
package com.galvitro.view.bracketSetting;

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
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.activity.MySettingActivity;
import com.galvitro.camera.settingvalue.AppApertureValue;
import com.galvitro.camera.settingvalue.AppCaptureMode;
import com.galvitro.camera.settingvalue.AppColorTemperature;
import com.galvitro.camera.settingvalue.AppExposureCompensation;
import com.galvitro.camera.settingvalue.AppExposureProgram;
import com.galvitro.camera.settingvalue.AppFilterOption;
import com.galvitro.camera.settingvalue.AppJPEGFileFormat;
import com.galvitro.camera.settingvalue.AppShootingIsoSpeed;
import com.galvitro.camera.settingvalue.AppShutterSpeed;
import com.galvitro.camera.settingvalue.AppWhiteBalance;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.eventlistener.OnChangeCameraStatusListener;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.FileFormat;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.util.SettingOptionsUtil;
import com.galvitro.view.SettingRow;
import com.galvitro.view.dialog.SimpleProgressDialog;
import com.galvitro.view.dialog.ThetaDialogFragment;

import java.util.List;

/**
 * Base fragment for various camera settings
 *
 */
abstract class BracketSettingBaseFragment extends Fragment {
    /**
     * argument key when using setArguments(Bundle args)
     */
    protected final static String ARG_OPTIONS = "options";
    /**
     * Bundle key under which every dialog's newInstance stores the Options parcel. onCreateDialog
     * reads it back, edits it and sends it.
     */
    protected final static String CURRENT_OPTIONS = "current_options";
    /**
     * A holder class has information of camera.
     */
    protected CameraFirmVersion firmVersion;
    /**
     * Set in onCreate from getActivity(). It is used to build the toasts and to render the white
     * balance status text.
     */
    protected Context context;
    /**
     * Bundle key for the Serializable CameraFirmVersion given to each dialog. Its model name
     * selects which value lists are enabled.
     */
    protected static final String FIRM_VERSION = "firm_version";
    /**
     * Tag under which ChangeSettingTask registers its progress dialog with the fragment manager.
     */
    protected static final String DIALOG_TAG_SIMPLE_PROGRESS = "SimpleProgressDialog";
    /**
     * Bound by createInitialRow. A click on it sends the default option set to the camera.
     */
    protected SettingRow initialRow;
    /**
     * Bound by createWhiteBalanceRow. Its checked state means color temperature mode and decides
     * which picker wbRow opens.
     */
    protected SettingRow wbSwitchRow;
    /**
     * Shows either the color temperature or the white balance preset. setWhiteBalanceRow swaps its
     * click listener whenever the mode is applied.
     */
    protected SettingRow wbRow;
    /**
     * None of the rows from here to apertureRow is assigned in this class, so each stays null
     * unless a subclass binds it.
     */
    protected SettingRow filterRow;
    protected SettingRow exposureModeRow;
    protected SettingRow isoRow;
    protected SettingRow shutterSpeedRow;
    protected SettingRow evRow;
    protected SettingRow apertureRow;
    /**
     * A listener that posts the change of the state of the camera
     */
    protected static OnChangeCameraStatusListener changeStatusListener;
    /**
     * These toasts are static for the same reason as the listener. Each onCreate replaces all
     * three, so they always use the context of the fragment created last.
     */
    protected static Toast failedToConnectToast;
    /**
     * Shown when a change is refused as busy while the camera is in image capture mode.
     */
    protected static Toast deviceBusyToast;
    /**
     * Shown, and MySettingActivity closed, when a change is refused as busy in any mode other than
     * image.
     */
    protected static Toast canNotChangeMySetting;

    /**
     * @param savedInstanceState If the fragment is re-created from a previous saved state, this is the state.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before makeToast runs, because the toasts are built from this context.
        context = getActivity();
        // Wraps the controller's static camera info once per fragment creation. Dialogs later read
        // the model name from it to choose their enabled values.
        firmVersion = new CameraFirmVersion(ThetaController.info);
        // Runs last so that context is already set. From here on, a failed ChangeSettingTask has
        // toasts to show.
        makeToast();
    }

    /**
     * On newer platforms the framework calls this overload. It stores the host as the static
     * listener and throws ClassCastException at once if the host lacks the interface, because
     * ChangeSettingTask calls the listener on success.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        if (context instanceof OnChangeCameraStatusListener) {
            changeStatusListener = (OnChangeCameraStatusListener) context;
        } else {
            throw new ClassCastException("activity does not implement the OnChangeCameraStatusListener.");
        }
    }


    /**
     * Older platforms deliver only this Activity overload, so it assigns the listener there.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Above API 22 the Context overload has already set and checked the listener, so this
        // overload returns early instead of assigning it a second time.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }

        // Unchecked cast: a host without the interface throws ClassCastException here.
        changeStatusListener = (OnChangeCameraStatusListener) activity;
    }

    /**
     * Create initial row.
     *
     * @param rootView Root view
     */
    protected void createInitialRow(final View rootView) {
        //Initialize setting row
        initialRow = (SettingRow) rootView.findViewById(R.id.my_setting_row_initial);
        //Set listener
        initialRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Sends the option set built by SettingOptionsUtil.createDefaultOptions instead of
                // editing any current options. On success the listener receives those defaults.
                final ChangeSettingTask task = new ChangeSettingTask(getFragmentManager(),
                        SettingOptionsUtil.createDefaultOptions(), getActivity());
                // AsyncTask.execute runs onPreExecute synchronously on the UI thread, so the
                // progress dialog is showing before the click handler returns.
                task.execute();
            }
        });
    }

    /**
     * Replaces the three shared toasts. Toast.makeText only prepares them; each one is shown later
     * from onPostExecute.
     */
    private void makeToast() {
        failedToConnectToast = Toast.makeText(context,
                getString(R.string.text_failed_to_connect), Toast.LENGTH_LONG);
        deviceBusyToast = Toast.makeText(context,
                R.string.text_common_fail_by_device_busy, Toast.LENGTH_LONG);
        canNotChangeMySetting = Toast.makeText(context, getString(R.string.text_my_setting_can_not_be_changed), Toast.LENGTH_LONG);
    }

    /**
     * Create white balance row.
     *
     * @param rootView Root view
     * @return View
     */
    protected View createWhiteBalanceRow(final View rootView, final Options currentOptions) {
        // Both rows must exist in rootView's layout; both are used without a null check.
        wbRow = (SettingRow) rootView.findViewById(R.id.my_setting_row_wb);
        wbSwitchRow = (SettingRow) rootView.findViewById(R.id.my_setting_row_wb_switch);
        // The click edits the currentOptions object passed in, then sends whatever
        // SettingOptionsUtil.adjustSetOptions returns for this firmware.
        wbSwitchRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // This listener replaces the row's own click handler, so the switch still holds
                // the state before the click: checked (temperature mode) sends AUTO, unchecked
                // sends COLOR_TEMPERATURE.
                if (wbSwitchRow.isChecked()) {
                    currentOptions.setWhiteBalance(AppWhiteBalance.AUTO.getValue());
                } else {
                    currentOptions.setWhiteBalance(AppWhiteBalance.COLOR_TEMPERATURE.getValue());
                }
                final ChangeSettingTask task = new ChangeSettingTask(getFragmentManager(),
                        SettingOptionsUtil.adjustSetOptions(currentOptions, firmVersion), getActivity());
                task.execute();
            }
        });

        // The switch starts checked only when the current white balance equals the color
        // temperature value. Any other value, including auto, shows the preset list.
        setWhiteBalanceRow(currentOptions.getWhiteBalance().equals(
                AppWhiteBalance.COLOR_TEMPERATURE.getValue()), currentOptions);
        return rootView;
    }

    /**
     * Set the status and the click action of the white balance row.
     *
     * @param isTemperatureMode Is color temperature mode
     * @param currentOptions    Current option value
     */
    private void setWhiteBalanceRow(final boolean isTemperatureMode, final Options currentOptions) {
        // Keeps the switch, the status text and the click target in step, so the row always opens
        // the picker that fits the displayed mode.
        wbSwitchRow.setChecked(isTemperatureMode);
        if (isTemperatureMode) {
            // The status is the label of the AppColorTemperature entry that getFromValue matches
            // to the stored temperature.
            wbRow.setStatus(AppColorTemperature.getFromValue(currentOptions.getColorTemperature()).toString(context));
            wbRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Each tap creates a new dialog holding the same currentOptions and firmware
                    // holder. The dialog then sends its own change task.
                    final ThetaDialogFragment dialog = ChangeColorTemperatureDialog.newInstance(
                            currentOptions, firmVersion);
                    dialog.show(getFragmentManager(), null);
                }
            });
        } else {
            // In preset mode the status is the label of the AppWhiteBalance entry that matches the
            // stored value.
            wbRow.setStatus(AppWhiteBalance.getFromValue(currentOptions.getWhiteBalance()).toString(context));
            wbRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final ThetaDialogFragment dialog = ChangeWhiteBalanceDialog.newInstance(
                            currentOptions, firmVersion);
                    dialog.show(getFragmentManager(), null);
                }
            });
        }
    }

    /**
     * A task to change settings.
     * It can be used when you want to let the user know when it takes time to change the setting.
     */
    protected static class ChangeSettingTask extends AsyncTask<Void, Void, ThetaCommandResult> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute. Both run on the UI thread.
         */
        private SimpleProgressDialog dialog;
        /**
         * Used only to show the progress dialog.
         */
        private FragmentManager fragmentManager;
        /**
         * The options sent to the camera. On success the same object is passed to the listener.
         */
        private Options changeOptions;
        /**
         * Used to obtain the controller. In the busy case it decides whether a MySettingActivity
         * should be closed.
         */
        private Context context;
        /**
         * Assigned only on the busy path in doInBackground. FAIL_DEVICE_BUSY is returned only
         * after this assignment has succeeded, so onPostExecute can read it in that case.
         */
        private String captureMode;

        /**
         * The constructor
         *
         * @param fragmentManager FragmentManager
         * @param options         Options
         * @param context         Context
         */
        public ChangeSettingTask(final FragmentManager fragmentManager, final Options options, final Context context) {
            // The constructor only stores references; nothing is sent until execute is called.
            this.fragmentManager = fragmentManager;
            this.changeOptions = options;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // A new progress dialog is shown for each task, under the shared tag.
            dialog = new SimpleProgressDialog();
            dialog.show(fragmentManager, DIALOG_TAG_SIMPLE_PROGRESS);
        }

        @Override
        protected ThetaCommandResult doInBackground(final Void... params) {
            try {
                final ThetaController client = ThetaController.getInstance(context);
                // If isConnectedWiFi is false, setOptions is skipped and SUCCESS is still
                // returned, so onPostExecute passes the options to the listener.
                if (ThetaController.isConnectedWiFi()) {
                    client.setOptions(changeOptions);
                }

                return ThetaCommandResult.SUCCESS;

            } catch (final ThetaException e) {
                // Disabled-command and service-unavailable statuses count as busy. The current
                // capture mode is then fetched so onPostExecute can choose between the busy toast
                // and closing the setting screen.
                if (e.getStatus() == ThetaException.STATUS_DISABLED_COMMAND || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                    try {
                        final ThetaController client = ThetaController.getInstance(context);
                        final OptionNames optionNames = new OptionNames();
                        // Requests only the captureMode option instead of the full set.
                        final Options options = client.getOptions(optionNames.captureMode());
                        captureMode = options.getCaptureMode();
                    } catch (final ThetaIOException | ThetaException e1) {
                        return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                    }
                    return ThetaCommandResult.FAIL_DEVICE_BUSY;
                }

                // Any other error status is reported the same way as an I/O failure.
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            } catch (final ThetaIOException e) {

                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
        }


        @Override
        protected void onPostExecute(final ThetaCommandResult result) {
            // getDialog() is null when the progress fragment never created its dialog, so the
            // dismiss is skipped in that case. dismissAllowingStateLoss avoids the exception that
            // a normal dismiss throws after the activity has saved its state.
            if (dialog != null && dialog.getDialog() != null) {
                dialog.dismissAllowingStateLoss();
            }

            //Switch process depending on the execution result (such as display of UI)
            switch (result) {
                case SUCCESS:
                    // Only success notifies the host, passing the options that were sent.
                    changeStatusListener.onChangeOptions(changeOptions);
                    break;
                case FAIL_DEVICE_BUSY:
                    // For example, a busy result while captureMode is "image" shows the busy
                    // toast. A busy result in another mode with a MySettingActivity context shows
                    // the cannot-change toast and finishes that activity. With any other context,
                    // nothing is shown.
                    if (captureMode.equals("image")) {
                        deviceBusyToast.show();
                    } else if (context instanceof MySettingActivity) {
                        final MySettingActivity activity = (MySettingActivity) context;
                        canNotChangeMySetting.show();
                        activity.finish();
                    }
                    break;
                // FAIL_CAMERA_DISCONNECTED and any other result fall through to the connection
                // failure toast.
                default:
                    failedToConnectToast.show();
                    break;
            }
        }
    }

    /**
     * A dialog fragment that changes the file format.
     */
    public static class ChangeFileFormatDialog extends ThetaDialogFragment {

        /**
         * The options go in as a Parcelable and the firmware holder as a Serializable. Fragment
         * arguments are restored when the framework re-creates the dialog, so the pair survives
         * re-creation.
         */
        public static ChangeFileFormatDialog newInstance(final Options options, CameraFirmVersion firmVersion) {
            final ChangeFileFormatDialog dialog = new ChangeFileFormatDialog();
            final Bundle args = new Bundle();
            args.putParcelable(CURRENT_OPTIONS, options);
            args.putSerializable(FIRM_VERSION, firmVersion);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final CameraFirmVersion firmVersion = (CameraFirmVersion) getArguments().getSerializable(FIRM_VERSION);
            // Labels are placed in the order of the model's enabled list, so a tapped row N maps
            // to the enabled list's element N.
            final List<?> enabledList = AppJPEGFileFormat.getEnabledList(firmVersion.getModelName());
            // Builds one label per enabled format, using each format's image size name.
            String[] itemNames = new String[enabledList.size()];
            for (int i = 0; i < enabledList.size(); i++) {
                itemNames[i] = ((AppJPEGFileFormat) enabledList.get(i)).getImageSizeName(getActivity());
            }

            final Options currentOptions = getArguments().getParcelable(
                    CURRENT_OPTIONS);
            // The preselected row is the position in the enabled list of the format that matches
            // the current file format for this model.
            int position = enabledList.indexOf(AppJPEGFileFormat.getByFileFormat(currentOptions.getFileFormat(), firmVersion.getModelName()));

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.image_size));
            builder.setSingleChoiceItems(itemNames, position, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The enabled list is read again for the same model, so position which maps to
                    // the same format that was labelled at that position.
                    FileFormat value = AppJPEGFileFormat.getEnabledList(firmVersion.getModelName()).get(which).getFileFormat();
                    // Only the file format changes. The other fields of currentOptions are sent as
                    // they are, after the firmware adjustment.
                    currentOptions.setFileFormat(value);
                    final ChangeSettingTask task = new ChangeSettingTask(getFragmentManager(),
                            SettingOptionsUtil.adjustSetOptions(currentOptions, firmVersion), getActivity());
                    task.execute();
                    // The dialog closes right after execute. The task's own progress dialog,
                    // already shown by onPreExecute, covers the wait.
                    dismissAllowingStateLoss();
                }
            });
            return builder.create();
        }
    }

    /**
     * A dialog fragment that changes the color temperature.
     */
    public static class ChangeColorTemperatureDialog extends ThetaDialogFragment {
        public static ChangeColorTemperatureDialog newInstance(final Options options, CameraFirmVersion firmVersion) {
            final ChangeColorTemperatureDialog dialog = new ChangeColorTemperatureDialog();
            final Bundle args = new Bundle();
            args.putParcelable(CURRENT_OPTIONS, options);
            args.putSerializable(FIRM_VERSION, firmVersion);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final CameraFirmVersion firmVersion = (CameraFirmVersion) getArguments().getSerializable(FIRM_VERSION);
            // Labels are stored by enum ordinal, so picker position N stands for
            // AppColorTemperature.values()[N]. The OK handler relies on this.
            final String[] strOptions = new String[AppColorTemperature
                    .values().length];
            for (final AppColorTemperature aa : com.galvitro.camera.settingvalue.AppColorTemperature.values()) {
                strOptions[aa.ordinal()] = aa.toString(getActivity());

            }

            final Options currentOptions = getArguments().getParcelable(
                    CURRENT_OPTIONS);
            // Preselects the entry that getFromValue matches to the current temperature. Its
            // ordinal is also its picker position.
            final int index = AppColorTemperature
                    .getFromValue(currentOptions.getColorTemperature()).ordinal();
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            final View dialogLayout = getActivity()
                    .getLayoutInflater().inflate(R.layout.dialog_options_setting_picker, null);
            final NumberPicker optionsPicker = (NumberPicker) dialogLayout
                    .findViewById(R.id.options_picker);

            // The range 0 to length-1 covers every label. Wrapping is turned off, so scrolling
            // stops at the first and last value.
            optionsPicker.setMinValue(0);
            optionsPicker.setMaxValue(strOptions.length - 1);
            optionsPicker.setDisplayedValues(strOptions);
            optionsPicker.setValue(index);
            optionsPicker.setWrapSelectorWheel(false);

            builder.setTitle(getString(R.string.capture_white_balance_title));
            builder.setView(dialogLayout);

            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                            final int which) {
                            // Converts the picker position back to the enum entry, then to the
                            // numeric temperature sent to the camera.
                            AppColorTemperature value = AppColorTemperature.values()[optionsPicker.getValue()];
                            int temperature = value.getValue();
                            // Choosing a temperature also sets white balance to color temperature
                            // mode, so the two fields sent always agree.
                            currentOptions.setWhiteBalance(AppWhiteBalance.COLOR_TEMPERATURE.getValue());
                            currentOptions.setColorTemperature(temperature);
                            final ChangeSettingTask task = new ChangeSettingTask(getFragmentManager(),
                                    SettingOptionsUtil.adjustSetOptions(currentOptions, firmVersion), getActivity());
                            task.execute();

                            dismissAllowingStateLoss();
                        }
                    });
            // Cancel only closes the dialog and leaves currentOptions untouched.
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog,
                                            final int which) {
                        }
                    });
            return builder.create();
        }
    }


    /**
     * A dialog fragment that changes the white balance.
     */
    public static class ChangeWhiteBalanceDialog extends ThetaDialogFragment {

        public static ChangeWhiteBalanceDialog newInstance(final Options options, CameraFirmVersion
                firmVersion) {
            final ChangeWhiteBalanceDialog dialog = new ChangeWhiteBalanceDialog();
            final Bundle args = new Bundle();
            args.putParcelable(CURRENT_OPTIONS, options);
            args.putSerializable(FIRM_VERSION, firmVersion);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final CameraFirmVersion firmVersion = (CameraFirmVersion) getArguments().getSerializable(FIRM_VERSION);
            // Label N must describe AppWhiteBalance.values()[N]. The preselected index is an
            // ordinal, and the OK handler indexes values() by picker position.
            final List<String> list = AppWhiteBalance.getStringList(getActivity()
                    .getApplicationContext(), firmVersion);
            final String[] strOptions = list.toArray(new String[list.size()]);

            final Options currentOptions = getArguments().getParcelable(
                    CURRENT_OPTIONS);
            // The preselected position is the ordinal of the preset matched to the current white
            // balance.
            final int index = AppWhiteBalance.getFromValue(
                    currentOptions.getWhiteBalance()).ordinal();
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            final View dialogLayout = getActivity()
                    .getLayoutInflater().inflate(R.layout.dialog_options_setting_picker, null);
            final NumberPicker optionsPicker = (NumberPicker) dialogLayout
                    .findViewById(R.id.options_picker);

            optionsPicker.setMinValue(0);
            optionsPicker.setMaxValue(strOptions.length - 1);
            optionsPicker.setDisplayedValues(strOptions);
            optionsPicker.setValue(index);
            optionsPicker.setWrapSelectorWheel(false);

            builder.setTitle(getString(R.string.capture_white_balance_title));
            builder.setView(dialogLayout);

            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                            final int which) {
                            // Maps the picker position to a preset by ordinal and stores its
                            // string value. Color temperature is left as it was.
                            AppWhiteBalance value = AppWhiteBalance.values()[optionsPicker.getValue()];
                            String whiteBalance = value.getValue();
                            currentOptions.setWhiteBalance(whiteBalance);
                            final ChangeSettingTask task = new ChangeSettingTask(getFragmentManager(),
                                    SettingOptionsUtil.adjustSetOptions(currentOptions, firmVersion), getActivity());
                            task.execute();
                            dismissAllowingStateLoss();
                        }
                    });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                            final int which) {
                        }
                    });
            return builder.create();
        }
    }

    /**
     * A dialog fragment that changes the filter of the image with the specified options.
     */
    public static class ChangeFilterDialog extends ThetaDialogFragment {
        public static ChangeFilterDialog newInstance(final Options options, CameraFirmVersion firmVersion) {
            final ChangeFilterDialog dialog = new ChangeFilterDialog();
            final Bundle args = new Bundle();
            args.putParcelable(CURRENT_OPTIONS, options);
            args.putSerializable(FIRM_VERSION, firmVersion);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final CameraFirmVersion firmVersion = (CameraFirmVersion) getArguments().getSerializable(FIRM_VERSION);
            final String[] strOptions = new String[AppFilterOption
                    .values().length];
            // Fills labels by ordinal, so a tapped row position equals the filter's ordinal.
            for (final AppFilterOption aa : AppFilterOption.values()) {
                strOptions[aa.ordinal()] = aa.toString(getActivity());
            }

            final Options currentOptions = getArguments().getParcelable(
                    CURRENT_OPTIONS);
            // The preselected row is the ordinal of the filter that matches the current value.
            final int index = AppFilterOption
                    .getFromValue(currentOptions.getFilter()).ordinal();

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.label_my_setting_option));

            // A single-choice list applies the change on the first tap; there is no OK or Cancel
            // button.
            builder.setSingleChoiceItems(strOptions, index, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // which is the tapped row, and it is used directly as an ordinal into
                    // values().
                    AppFilterOption value = AppFilterOption.values()[which];
                    String filter = value.getValue();
                    currentOptions.setFilter(filter);
                    final ChangeSettingTask task = new ChangeSettingTask(getFragmentManager(),
                            SettingOptionsUtil.adjustSetOptions(currentOptions, firmVersion), getActivity());
                    task.execute();
                    dismissAllowingStateLoss();
                }
            });

            return builder.create();
        }
    }

    /**
     * A dialog fragment that changes the exposure compensation value of the options.
     */
    public static class ChangeExposureCompensationDialog extends ThetaDialogFragment {

        public static ChangeExposureCompensationDialog newInstance(final Options options, CameraFirmVersion firmVersion) {
            final ChangeExposureCompensationDialog dialog = new ChangeExposureCompensationDialog();
            final Bundle args = new Bundle();
            args.putParcelable(CURRENT_OPTIONS, options);
            args.putSerializable(FIRM_VERSION, firmVersion);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final CameraFirmVersion firmVersion = (CameraFirmVersion) getArguments().getSerializable(FIRM_VERSION);
            final String[] strOptions = new String[AppExposureCompensation
                    .values().length];
            // Labels are filled by ordinal, the same scheme the OK handler uses to map back.
            for (final AppExposureCompensation ee : AppExposureCompensation.values()) {
                strOptions[ee.ordinal()] = ee.toString(getActivity());
            }

            final Options currentOptions = getArguments().getParcelable(
                    CURRENT_OPTIONS);
            // Preselects the ordinal of the compensation step that matches the current value.
            final int index = AppExposureCompensation.getFromValue(
                    currentOptions.getExposureCompensation()).ordinal();
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            final View dialogLayout = getActivity()
                    .getLayoutInflater().inflate(R.layout.dialog_options_setting_picker, null);
            final NumberPicker optionsPicker = (NumberPicker) dialogLayout
                    .findViewById(R.id.options_picker);
            optionsPicker.setMinValue(0);
            optionsPicker.setMaxValue(strOptions.length - 1);
            optionsPicker.setDisplayedValues(strOptions);
            optionsPicker.setValue(index);
            optionsPicker.setWrapSelectorWheel(false);
            builder.setTitle(
                    getString(R.string.capture_exposure_compensation_title));
            builder.setView(dialogLayout);

            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                            final int which) {
                            // The picker position picks the enum step, whose numeric EV value is
                            // stored as a double.
                            AppExposureCompensation value = AppExposureCompensation.values()[optionsPicker.getValue()];
                            double ev = value.getValue();
                            currentOptions.setExposureCompensation(ev);
                            final ChangeSettingTask task = new ChangeSettingTask(getFragmentManager(),
                                    SettingOptionsUtil.adjustSetOptions(currentOptions, firmVersion), getActivity());
                            task.execute();
                            dismissAllowingStateLoss();
                        }
                    });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog,
                                            final int which) {

                        }
                    });
            return builder.create();
        }
    }

    /**
     * A dialog fragment that changes the aperture of the options.
     */
    public static class ChangeApertureDialog extends ThetaDialogFragment {
        public static ChangeApertureDialog newInstance(final Options options, CameraFirmVersion firmVersion) {
            final ChangeApertureDialog dialog = new ChangeApertureDialog();
            final Bundle args = new Bundle();
            args.putParcelable(CURRENT_OPTIONS, options);
            args.putSerializable(FIRM_VERSION, firmVersion);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final CameraFirmVersion firmVersion = (CameraFirmVersion) getArguments().getSerializable(FIRM_VERSION);
            // Labels come from getNameStringList, while the preselected index and the OK mapping
            // both use ordinals. Label N must therefore describe AppApertureValue.values()[N].
            final List<String> list = AppApertureValue.getNameStringList(getActivity()
                    .getApplicationContext());
            final String[] strOptions = list.toArray(new String[list.size()]);
            final Options currentOptions = getArguments().getParcelable(
                    CURRENT_OPTIONS);
            // Preselects the ordinal of the aperture step that matches the current value.
            final int index = AppApertureValue
                    .getFromValue(
                            currentOptions.getApertureValue()).ordinal();
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            final View dialogLayout = getActivity()
                    .getLayoutInflater().inflate(R.layout.dialog_options_setting_picker, null);
            final NumberPicker optionsPicker = (NumberPicker) dialogLayout
                    .findViewById(R.id.options_picker);
            optionsPicker.setMinValue(0);
            optionsPicker.setMaxValue(strOptions.length - 1);
            optionsPicker.setDisplayedValues(strOptions);
            optionsPicker.setValue(index);
            optionsPicker.setWrapSelectorWheel(false);
            builder.setTitle(
                    getString(R.string.capture_aperture_title));
            builder.setView(dialogLayout);

            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                            final int which) {
                            // Converts the picker position to the aperture step and stores its
                            // numeric value.
                            AppApertureValue value = AppApertureValue.values()[optionsPicker.getValue()];
                            double apertureVal = value.getValue();
                            currentOptions.setApertureValue(apertureVal);
                            final ChangeSettingTask task = new ChangeSettingTask(getFragmentManager(),
                                    SettingOptionsUtil.adjustSetOptions(currentOptions, firmVersion), getActivity());
                            task.execute();
                            dismissAllowingStateLoss();
                        }
                    });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                            final int which) {
                        }
                    });
            return builder.create();
        }
    }

    /**
     * A dialog fragment that changes the ISO value of the options.
     */
    public static class ChangeIsoDialog extends ThetaDialogFragment {
        public static ChangeIsoDialog newInstance(final Options options, CameraFirmVersion firmVersion) {
            final ChangeIsoDialog dialog = new ChangeIsoDialog();
            final Bundle args = new Bundle();
            args.putParcelable(CURRENT_OPTIONS, options);
            args.putSerializable(FIRM_VERSION, firmVersion);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final CameraFirmVersion firmVersion = (CameraFirmVersion) getArguments().getSerializable(FIRM_VERSION);
            // Unlike the ordinal-based dialogs, ISO uses the model's enabled list. The preselected
            // index is the current value's position in that list, and the labels from
            // getNameStringList must follow the same order.
            final List<AppShootingIsoSpeed> list = AppShootingIsoSpeed.getEnabledList(firmVersion.getModelName());
            final String[] strOptions = AppShootingIsoSpeed.getNameStringList(getActivity()
                    .getApplicationContext(), firmVersion.getModelName());
            final Options currentOptions = getArguments().getParcelable(
                    CURRENT_OPTIONS);
            // Positions here are indexes into the model's list, not enum ordinals.
            final int index = list.indexOf(AppShootingIsoSpeed.getFromValue(currentOptions.getIso()));

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            final View dialogLayout = getActivity()
                    .getLayoutInflater().inflate(R.layout.dialog_options_setting_picker, null);
            final NumberPicker optionsPicker = (NumberPicker) dialogLayout
                    .findViewById(R.id.options_picker);
            optionsPicker.setMinValue(0);
            optionsPicker.setMaxValue(strOptions.length - 1);
            optionsPicker.setDisplayedValues(strOptions);
            optionsPicker.setValue(index);
            optionsPicker.setWrapSelectorWheel(false);
            builder.setTitle(
                    getString(R.string.capture_iso_title));
            builder.setView(dialogLayout);

            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                            final int which) {
                            // Example: choosing the third label gives picker value 2, and
                            // list.get(2).getIsoSpeed() is stored.
                            int isoSpeed = list.get(optionsPicker.getValue()).getIsoSpeed();
                            currentOptions.setIso(isoSpeed);
                            final ChangeSettingTask task = new ChangeSettingTask(getFragmentManager(),
                                    SettingOptionsUtil.adjustSetOptions(currentOptions, firmVersion), getActivity());
                            task.execute();
                            dismissAllowingStateLoss();
                        }
                    });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                            final int which) {
                        }
                    });
            return builder.create();
        }
    }

    /**
     * A dialog fragment that changes the shutter speed of the options.
     */
    public static class ChangeShutterSpeedDialog extends ThetaDialogFragment {
        public static ChangeShutterSpeedDialog newInstance(final Options options, CameraFirmVersion firmVersion) {
            final ChangeShutterSpeedDialog dialog = new ChangeShutterSpeedDialog();
            final Bundle args = new Bundle();
            args.putParcelable(CURRENT_OPTIONS, options);
            args.putSerializable(FIRM_VERSION, firmVersion);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final Options currentOptions = getArguments().getParcelable(CURRENT_OPTIONS);
            final CameraFirmVersion firmVersion = (CameraFirmVersion) getArguments().getSerializable(FIRM_VERSION);
            // The allowed shutter speeds depend on the current exposure program, on still image
            // mode and on the model. The list and its labels are built from these same three
            // inputs so their positions line up.
            final AppExposureProgram exposureProgramValue = AppExposureProgram.getFromValue(currentOptions.getExposureProgram());
            final List<AppShutterSpeed> list = AppShutterSpeed.getEnabledList(exposureProgramValue, AppCaptureMode.IMAGE, firmVersion.getModelName());
            final String[] strOptions = AppShutterSpeed.getEnableStringList(getActivity().getApplicationContext(), exposureProgramValue, AppCaptureMode.IMAGE, firmVersion.getModelName());
            // The preselected index is the current speed's position in that filtered list.
            final int index = list.indexOf(AppShutterSpeed.getFromValue(currentOptions.getShutterSpeed()));
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final View dialogLayout = getActivity()
                    .getLayoutInflater().inflate(R.layout.dialog_options_setting_picker, null);
            final NumberPicker optionsPicker = (NumberPicker) dialogLayout
                    .findViewById(R.id.options_picker);
            optionsPicker.setMinValue(0);
            optionsPicker.setMaxValue(strOptions.length - 1);
            optionsPicker.setDisplayedValues(strOptions);
            optionsPicker.setValue(index);
            optionsPicker.setWrapSelectorWheel(false);
            builder.setTitle(
                    getString(R.string.capturing_timelapse_view_shutter_speed_label));
            builder.setView(dialogLayout);
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                            final int which) {
                            // Maps the picker position through the same filtered list and stores
                            // the speed as a double.
                            double exposureTime = list.get(optionsPicker.getValue()).getValue();
                            currentOptions.setShutterSpeed(exposureTime);
                            final ChangeSettingTask task = new ChangeSettingTask(getFragmentManager(),
                                    SettingOptionsUtil.adjustSetOptions(currentOptions, firmVersion), getActivity());
                            task.execute();
                            dismissAllowingStateLoss();
                        }
                    });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                            final int which) {

                        }
                    });
            return builder.create();
        }
    }


    /**
     * A dialog fragment that changes the exposure of the options.
     */
    public static class ChangeExposureDialog extends ThetaDialogFragment {
        public static ChangeExposureDialog newInstance(final Options options, CameraFirmVersion firmVersion) {
            final ChangeExposureDialog dialog = new ChangeExposureDialog();
            final Bundle args = new Bundle();
            args.putParcelable(CURRENT_OPTIONS, options);
            args.putSerializable(FIRM_VERSION, firmVersion);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final Options options = getArguments().getParcelable(CURRENT_OPTIONS);
            final CameraFirmVersion firmVersion = (CameraFirmVersion) getArguments().getSerializable(FIRM_VERSION);
            // The exposure programs offered depend on the model. position is the current program's
            // index in that list.
            final List<AppExposureProgram> list = AppExposureProgram.getEnabledList(firmVersion.getModelName());
            // The application context outlives this dialog. Four branches below pass it to
            // ChangeSettingTask, so in those tasks the MySettingActivity check on the busy path
            // never matches.
            final Context context = getActivity().getApplicationContext();
            final int position = list.indexOf(AppExposureProgram.getFromValue(options.getExposureProgram()));
            // Labels must follow the enabled list's order, because the click handler maps which
            // through list.get(which).
            final String[] nameStringList = AppExposureProgram.getNameStringList(context, firmVersion.getModelName());

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.capturing_timelapse_view_capture_mode_label));
            builder.setSingleChoiceItems(nameStringList, position, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Each program is sent through a SettingOptionsUtil builder that derives a
                    // full option set from the current options. The priority builders also receive
                    // the model name, and the manual builder receives the whole firmware holder.
                    switch (list.get(which)) {
                        // Auto needs no model information, so only the current options are passed.
                        case AUTO:
                            final ChangeSettingTask autoModeTask = new ChangeSettingTask(getFragmentManager(),
                                    SettingOptionsUtil.createOptionsWithAuto(options), context);
                            autoModeTask.execute();
                            break;
                        case PRIORITY_SHUTTER:
                            final ChangeSettingTask exposureProgramShutterPriorityTask = new ChangeSettingTask(getFragmentManager(),
                                    SettingOptionsUtil.createOptionsWithShutterSpeed(options, firmVersion.getModelName()), context);
                            exposureProgramShutterPriorityTask.execute();
                            break;
                        case PRIORITY_ISO:
                            final ChangeSettingTask exposureProgramIsoPriorityTask = new ChangeSettingTask(getFragmentManager(),
                                    SettingOptionsUtil.createOptionsWithIso(options, firmVersion.getModelName()), context);
                            exposureProgramIsoPriorityTask.execute();
                            break;
                        case PRIORITY_APERTURE:
                            final ChangeSettingTask exposureProgramAperturePriorityTask = new ChangeSettingTask(getFragmentManager(),
                                    SettingOptionsUtil.createOptionsWithAperture(options, firmVersion.getModelName()), context);
                            exposureProgramAperturePriorityTask.execute();
                            break;
                        // This is the only branch that passes the activity instead of the
                        // application context, so only its busy result can close a
                        // MySettingActivity.
                        case FULL_MANUAL:
                            final ChangeSettingTask task = new ChangeSettingTask(getFragmentManager(),
                                    SettingOptionsUtil.createOptionsWithManual(options, firmVersion), getActivity());
                            task.execute();
                            break;
                    }
                    // Closes the chooser after the task has started. Its progress dialog is
                    // already showing, because execute runs onPreExecute synchronously.
                    dismissAllowingStateLoss();
                }
            });
            return builder.create();
        }
    }
}

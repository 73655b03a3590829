/*
 * Shared state and row setup for the capture setting fragments. The host activity must implement
 * OnCaptureSettingChangeListener, which onAttach stores as mListener. onCreate loads shared
 * preferences, the firmware capability object and the calling activity. Subclasses then fill
 * currentOptions in onCreateView before calling the row builders. The self-timer row opens
 * SelfTimerDialog, which returns the chosen delay through its target fragment to update the row
 * and forward the change to the listener. The My Setting row opens one of two activities or is
 * shown disabled, depending on firmware capabilities, a BLE-only connection, capture mode and
 * shooting method.
 */
package com.galvitro.view.captureSetting;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.NumberPicker;

import cn.galvitro.R;
import com.galvitro.activity.MySettingManagerActivity;
import com.galvitro.activity.MySettingPartActivity;
import com.galvitro.camera.settingvalue.AppCaptureMode;
import com.galvitro.camera.settingvalue.AppExposureDelay;
import com.galvitro.camera.settingvalue.AppFunction;
import com.galvitro.camera.settingvalue.AppJPEGFileFormat;
import com.galvitro.camera.settingvalue.AppShootingMethod;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.view.SettingRow;
import com.galvitro.view.dialog.ThetaDialogFragment;

/**
 * Shared base for the capture setting fragments.
 */
abstract class CaptureSettingBaseFragment extends Fragment {

    /**
     * Null until createSelfTimerRow runs; updateSelfTimerRow checks it before writing.
     */
    protected SettingRow selfTimerSettingRow;

    /**
     * Assigned in onAttach and cleared in onDetach, so listener calls only work while attached.
     */
    protected OnCaptureSettingChangeListener mListener;
    protected Context context;
    protected SharedPreferences sharedPreferences;
    protected CameraFirmVersion firmVersion;
    protected Options currentOptions;
    /**
     * Last delay passed to updateSelfTimerRow.
     */
    protected AppExposureDelay currentExposureDelay;

    protected static final String KEY_CURRENT_OPTIONS = "KEY_CURRENT_OPTIONS";
    protected static final int REQUEST_CODE_MAX_RECORDABLE_TIME = 1;
    protected static final int REQUEST_CODE_MIC_GAIN = 2;
    /**
     * Passed by SelfTimerDialog to setTargetFragment along with this fragment.
     */
    protected static final int REQUEST_CODE_EXPOSURE_DELAY = 3;
    protected static final int REQUEST_CODE_BITRATE = 4;
    protected ComponentName callingActivity;

    protected AppFunction currentFunction;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // A host that does not implement the listener interface fails at attach time with a
        // RuntimeException.
        if (context instanceof OnCaptureSettingChangeListener) {
            mListener = (OnCaptureSettingChangeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Above API 22 the Context overload does this work, so this returns early. On API 22 and
        // below, this Activity overload sets context and listener, and a non-listener host fails
        // on the cast.
        if (Build.VERSION.SDK_INT > 22) {
            return;
        }
        context = activity;
        mListener = (OnCaptureSettingChangeListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences file is private to the app; subclasses read saved values from it, as the
        // bracket fragment does for auto-bracket.
        sharedPreferences = getActivity().getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
        firmVersion = new CameraFirmVersion(ThetaController.info);
        // Null when the activity was not started for a result.
        callingActivity = getActivity().getCallingActivity();
    }

    public void createSelfTimerRow(final Fragment target, View layout) {
        // The default includes the zero-delay entry in the dialog's list.
        createSelfTimerRow(target, layout, true);
    }

    /**
     * Sets up the self-timer setting row
     */
    public void createSelfTimerRow(final Fragment target, View layout, final boolean isIncludingZero) {
        selfTimerSettingRow = (SettingRow) layout.findViewById(R.id.setting_row_self_timer);
        selfTimerSettingRow.setVisibility(View.VISIBLE);
        selfTimerSettingRow.setEnabled(true);
        selfTimerSettingRow.setTitleNoBadge();
        selfTimerSettingRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens at the delay held in currentOptions at click time, not at
                // currentExposureDelay, and target receives the result.
                SelfTimerDialog.newInstance(target, currentOptions.getExposureDelay(), isIncludingZero)
                        .showAllowingStateLoss(getFragmentManager());
            }
        });
    }

    public void updateSelfTimerRow(AppExposureDelay currentExposureDelay) {
        // Stored even when no row exists, so the value is kept for fragments without a self-timer
        // row.
        this.currentExposureDelay = currentExposureDelay;
        if (selfTimerSettingRow != null) {
            selfTimerSettingRow.setStatus(currentExposureDelay.getLabel(context));
            selfTimerSettingRow.setTitleNoBadge();
        }
    }

    /**
     * Set the exposure delay.
     */
    public void changeExposureDelay(AppExposureDelay appExposureDelay) {
        // Only informs the listener; the dialog updates the row itself before calling this.
        mListener.changeExposureDelay(appExposureDelay);
    }

    /**
     * Picker dialog for the self-timer delay. Its inputs travel in the argument bundle so they
     * survive re-creation, and the result goes back through the target fragment rather than a
     * return value.
     */
    public static class SelfTimerDialog extends ThetaDialogFragment {

        private static final String KEY_EXPOSURE_DELAY = "KEY_EXPOSURE_DELAY";
        private static final String KEY_IS_INCLUDING_ZERO = "KEY_IS_INCLUDING_ZERO";

        public static SelfTimerDialog newInstance(Fragment target, int exposureDelay, boolean isIncludingZero) {
            SelfTimerDialog dialog = new SelfTimerDialog();

            Bundle args = new Bundle();
            args.putInt(KEY_EXPOSURE_DELAY, exposureDelay);
            args.putBoolean(KEY_IS_INCLUDING_ZERO, isIncludingZero);
            dialog.setArguments(args);
            dialog.setTargetFragment(target, REQUEST_CODE_EXPOSURE_DELAY);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            int exposureDelay = getArguments().getInt(KEY_EXPOSURE_DELAY);
            boolean isIncludingZero = getArguments().getBoolean(KEY_IS_INCLUDING_ZERO);

            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_options_setting_picker, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));

            // Entries fill picker positions 0 to length-1; with a 3-entry list, for example, the
            // maximum value is 2.
            String[] list = AppExposureDelay.getItemList(getContext(), isIncludingZero);

            final NumberPicker optionsPicker = (NumberPicker) dialogView.findViewById(R.id.options_picker);
            optionsPicker.setMinValue(0);
            optionsPicker.setMaxValue(list.length - 1);
            optionsPicker.setDisplayedValues(list);
            // The starting position is the index of the current delay. The OK handler maps the
            // chosen position back with getFromIndex, so index and list order must agree.
            optionsPicker.setValue(AppExposureDelay.getFromValue(exposureDelay).getIndex());
            // The wheel stops at the first and last entries instead of wrapping.
            optionsPicker.setWrapSelectorWheel(false);

            builder
                    .setTitle(R.string.self_timer)
                    .setView(dialogView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The target is assumed to be a CaptureSettingBaseFragment. The row is
                            // updated before the listener is told of the change.
                            CaptureSettingBaseFragment targetFragment = (CaptureSettingBaseFragment) getTargetFragment();
                            AppExposureDelay appExposureDelay = AppExposureDelay.getFromIndex(optionsPicker.getValue());
                            targetFragment.updateSelfTimerRow(appExposureDelay);
                            targetFragment.changeExposureDelay(appExposureDelay);
                            closeDialog();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        // Cancel keeps the previous delay; the AlertDialog closes itself after the
                        // button click.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            return builder.create();
        }

        private void closeDialog() {
            // Allowing state loss lets the dialog close even after the activity has saved its
            // state, which a plain dismiss would reject with an exception.
            dismissAllowingStateLoss();
        }

    }

    /**
     * SetUp My Setting Manager SettingRow
     */
    public void createMySettingRow(View layout) {
        SettingRow mySettingSettingRow = (SettingRow) layout.findViewById(R.id.setting_row_my_setting_manager);
        // When the firmware can use functions and the connection is not BLE-only, the row opens
        // the full My Setting manager.
        if (firmVersion.canUseFunction() && !ThetaController.isConnectedOnlyBle()) {
            mySettingSettingRow.setVisibility(View.VISIBLE);
            mySettingSettingRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MySettingManagerActivity.startView(getActivity(), currentOptions);
                }
            });
        } else {
            AppCaptureMode currentMode = AppCaptureMode.getFromValue(currentOptions.getCaptureMode());
            // Otherwise the row is touched only for non-preset modes on firmware that supports My
            // Setting over a non-BLE-only connection; in all other cases it keeps the visibility
            // set by the layout.
            if (firmVersion.canDoMySetting() && !currentMode.isPreset() && !ThetaController.isConnectedOnlyBle()) {
                // Animation-photo shooting outside video mode shows the row disabled. Every other
                // case opens the partial My Setting screen with the current options.
                if (!currentMode.equals(AppCaptureMode.VIDEO) && AppShootingMethod.ANIMATION_PHOTO.getValue().equals(currentOptions.getShootingMethod())) {
                    mySettingSettingRow.setVisibility(View.VISIBLE);
                    mySettingSettingRow.setEnabled(false);
                } else {
                    mySettingSettingRow.setVisibility(View.VISIBLE);
                    mySettingSettingRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MySettingPartActivity.startView(getActivity(), currentOptions);
                        }
                    });
                }
            }
        }
    }

    /**
     * Each subclass decides how to react to a JPEG format or capture mode change; the animation
     * and bracket fragments leave it empty.
     */
    abstract void changeFileFormat(AppJPEGFileFormat currentJPEGFileFormat, AppCaptureMode currentMode);

}

/*
 * Shared base for the capture-setting fragments. It binds the hosting activity as the change
 * listener and loads preferences and firmware capabilities in onCreate. It also offers helpers
 * that subclasses call from onCreateView to set up the self-timer and my-setting rows. Clicking
 * the self-timer row opens SelfTimerDialog with the current delay. The dialog sends the chosen
 * value back to its target fragment, which updates the row label and forwards the change to the
 * listener. Subclasses must set currentExposureDelay and currentOptions before either row can be
 * clicked.
 */
package cn.galvitro.view.captureSetting;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import cn.galvitro.R;
import com.galvitro.activity.MySettingManagerActivity;
import com.galvitro.camera.settingvalue.AppExposureDelay;
import com.galvitro.camera.settingvalue.AppFunction;
import com.galvitro.camera.settingvalue.AppJPEGFileFormat;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.view.SettingRow;
import com.galvitro.view.dialog.ThetaDialogFragment;
import com.galvitro.view.captureSetting.OnCaptureSettingChangeListener;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.http.entity.Options;

abstract class CaptureSettingBaseFragment extends Fragment {

    /**
     * Of these codes, only REQUEST_CODE_EXPOSURE_DELAY is used here, as the request code that
     * links SelfTimerDialog to its target fragment.
     */
    protected static final int REQUEST_CODE_MAX_RECORDABLE_TIME = 1;
    protected static final int REQUEST_CODE_MIC_GAIN = 2;
    protected static final int REQUEST_CODE_EXPOSURE_DELAY = 3;
    protected static final int REQUEST_CODE_BITRATE = 4;

    /**
     * Assigned during attach and cleared in onDetach, so changeExposureDelay must only run while
     * the fragment is attached.
     */
    protected OnCaptureSettingChangeListener mListener;

    protected CameraFirmVersion firmVersion;
    protected SharedPreferences sharedPreferences;
    protected Context context;

    protected SettingRow selfTimerSettingRow;

    protected Options currentOptions;
    protected AppFunction currentFunction;
    protected AppExposureDelay currentExposureDelay;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnCaptureSettingChangeListener) {
            mListener = (OnCaptureSettingChangeListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * On API 22 and below the framework calls only this Activity overload, so the listener is
     * bound here. Newer versions return early because onAttach(Context) already did the binding.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }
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

        // Preferences are opened in onCreate so that subclasses can read them in onCreateView.
        sharedPreferences = getActivity().getSharedPreferences("RICOH_THETA", Activity.MODE_PRIVATE);
        firmVersion = new CameraFirmVersion(ThetaController.info);
    }


    /**
     * By default the self-timer choices include the zero-delay entry.
     */
    public void createSelfTimerRow(Fragment targetFragment, View view) {
        createSelfTimerRow(targetFragment, view, true);
    }

    public void createSelfTimerRow(final Fragment targetFragment, View view, boolean isIncludingZero) {
        // The flag is copied into a final local so the anonymous click listener can capture it.
        final boolean _isIncludingZero = isIncludingZero;
        selfTimerSettingRow = (SettingRow) view.findViewById(R.id.setting_row_self_timer);
        selfTimerSettingRow.setVisibility(View.VISIBLE);
        selfTimerSettingRow.setEnabled(true);
        selfTimerSettingRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentExposureDelay is read at click time, so the dialog preselects the latest
                // value after earlier changes.
                SelfTimerDialog.newInstance(targetFragment, currentExposureDelay.getExposureDelay(), _isIncludingZero).showAllowingStateLoss(getFragmentManager());
            }
        });
    }

    /**
     * The delay is stored even when no row was created (firmware without a still self-timer). The
     * label is refreshed only when the row exists.
     */
    public void updateSelfTimerRow(AppExposureDelay appExposureDelay) {
        currentExposureDelay = appExposureDelay;
        if (selfTimerSettingRow != null) {
            selfTimerSettingRow.setStatus(currentExposureDelay.getLabel(context));
        }
    }


    /**
     * Only the listener is notified here; the dialog calls updateSelfTimerRow separately to change
     * the label.
     */
    public void changeExposureDelay(AppExposureDelay exposureDelay) {
        mListener.changeExposureDelay(exposureDelay);
    }


    public void createMySettingRow(View view) {
        // The my-setting row is shown only when the firmware can use functions; otherwise it keeps
        // whatever visibility the layout gives it.
        if (firmVersion.canUseFunction()) {
            SettingRow mySettingManagerRow = (SettingRow) view.findViewById(R.id.setting_row_my_setting_manager);
            mySettingManagerRow.setVisibility(View.VISIBLE);
            mySettingManagerRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click passes currentOptions as they stand at click time, including any
                    // shooting method a subclass has set.
                    MySettingManagerActivity.startView(getActivity(), currentOptions);
                }
            });
        }
    }

    /**
     * Each subclass decides how a change of JPEG file format affects its panel.
     */
    abstract void changeFileFormat(AppJPEGFileFormat fileFormat);



    /**
     * The dialog keeps its inputs in the arguments bundle so they survive recreation of the
     * dialog.
     */
    public static class SelfTimerDialog extends ThetaDialogFragment {

        private static final String KEY_EXPOSURE_DELAY = "KEY_EXPOSURE_DELAY";
        private static final String KEY_IS_INCLUDING_ZERO = "KEY_IS_INCLUDING_ZERO";


        public static SelfTimerDialog newInstance(Fragment targetFragment,int exposureDelay, boolean isIncludingZero) {
            SelfTimerDialog fragment = new SelfTimerDialog();
            Bundle args = new Bundle();
            args.putInt(KEY_EXPOSURE_DELAY, exposureDelay);
            args.putBoolean(KEY_IS_INCLUDING_ZERO, isIncludingZero);
            fragment.setArguments(args);
            // The target fragment is how the selection finds its way back; the request code is
            // carried along with it.
            fragment.setTargetFragment(targetFragment, REQUEST_CODE_EXPOSURE_DELAY);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            int exposureDelay = getArguments().getInt(KEY_EXPOSURE_DELAY);
            boolean isIncludingZero = getArguments().getBoolean(KEY_IS_INCLUDING_ZERO);

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            // The list shows the delay labels, with or without zero depending on the flag. The
            // checked item is the list index of the current delay.
            builder.setSingleChoiceItems(AppExposureDelay.getItemList(getActivity().getApplicationContext(), isIncludingZero), AppExposureDelay.getFromValue(exposureDelay).getIndex(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The target must be a CaptureSettingBaseFragment, or this cast throws.
                    CaptureSettingBaseFragment fragment = (CaptureSettingBaseFragment) getTargetFragment();
                    AppExposureDelay appExposureDelay = AppExposureDelay.getFromIndex(which);
                    // The row label is updated first, then the listener is notified, and only then
                    // is the dialog dismissed.
                    fragment.updateSelfTimerRow(appExposureDelay);
                    fragment.changeExposureDelay(appExposureDelay);
                    closeDialog();
                }
            });
            return builder.create();
        }


        private void closeDialog() {
            // Dismissing while allowing state loss avoids an exception when the selection arrives
            // after the host has saved its state.
            dismissAllowingStateLoss();
        }


    }


}

/*
 * Shows a number picker of ISO upper-limit choices for the given model and capture mode, and sends
 * the chosen value to the camera when OK is pressed. The constructor packs the current setting's
 * ordinal, the model name and the capture mode into the arguments Bundle, and onCreateDialog reads
 * them back from there. OK starts a SetOptionsAsyncTask on the thread pool. On success the hosting
 * shoot or movie settings activity receives the new value. On error a toast is shown and the
 * hosting activity finishes.
 */
package com.galvitro.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.activity.MovieSettingActivity;
import com.galvitro.activity.ShootSettingActivity;
import com.galvitro.camera.settingvalue.AppIsoAutoHighLimit;
import com.galvitro.connectiontask.SetOptionsAsyncTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.thetalibrary.http.entity.Options;

/**
 * Dialog to choose Iso AutoHighLimit
 */
public class IsoAutoHighLimitDialog extends ThetaDialogFragment {
    /**
     * These are the argument keys. The stored ordinal becomes the picker's starting position, so
     * it must be a valid index into the name array built in onCreateDialog.
     */
    private static final String ORDINAL = "ORDINAL";
    private static final String MODEL_NAME = "MODEL_NAME";
    private static final String CAPTURE_MODE = "CAPTURE_MODE";

    /**
     * Used by the framework when the fragment is recreated; values come from the arguments Bundle.
     */
    public IsoAutoHighLimitDialog() {
    }

    /**
     * Only an int and two strings go into the Bundle, so a fragment recreated through the
     * no-argument constructor can rebuild the same state from its arguments.
     */
    public IsoAutoHighLimitDialog(final AppIsoAutoHighLimit isoAutoHighLimit, final String modelName, final String captureMode) {
        Bundle args = new Bundle();
        args.putInt(ORDINAL, isoAutoHighLimit.ordinal());
        args.putString(MODEL_NAME, modelName);
        args.putString(CAPTURE_MODE, captureMode);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The application context is captured here because the error callback later uses it for
        // the toast.
        final Context context = getActivity().getApplicationContext();
        final int ordinal = getArguments().getInt(ORDINAL);
        final String[] names = AppIsoAutoHighLimit.getNameStringArray(context, getArguments().getString(MODEL_NAME), getArguments().getString(CAPTURE_MODE));
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_options_setting_picker, null);
        final NumberPicker optionsPicker = view.findViewById(R.id.options_picker);
        optionsPicker.setMinValue(0);
        // Picker positions run from 0 to names.length - 1; for example, five names give positions
        // 0 through 4. The saved ordinal set below must fall inside that range.
        optionsPicker.setMaxValue(names.length - 1);
        optionsPicker.setDisplayedValues(names);
        optionsPicker.setValue(ordinal);
        // Without wrapping, scrolling past the last entry stops there instead of jumping back to
        // the first.
        optionsPicker.setWrapSelectorWheel(false);

        builder.setTitle(R.string.label_iso_limit);
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The activity is captured at click time, so both async callbacks act on this same
                // instance.
                final Activity activity = getActivity();
                // The picker position is turned into a constant with get, its ISO speed is read,
                // and that speed is looked up again with getFromValue. The resulting constant is
                // both sent to the camera and handed to the activity.
                final AppIsoAutoHighLimit isoAutoHighLimit = AppIsoAutoHighLimit.getFromValue(AppIsoAutoHighLimit.get(optionsPicker.getValue()).getIsoSpeed());
                new SetOptionsAsyncTask(activity.getApplicationContext(), getFragmentManager(),
                        new Options().setIsoAutoHighLimit(isoAutoHighLimit.getIsoSpeed()),
                        new SetOptionsAsyncTask.CallBackTask() {
                            @Override
                            public void onComplete(Options options, boolean willReboot) {
                                // Both checks run independently. A host that is neither of these
                                // activities gets no update.
                                if (activity instanceof ShootSettingActivity) {
                                    ((ShootSettingActivity) activity).updateIsoAutoHighLimit(isoAutoHighLimit);
                                }

                                if (activity instanceof MovieSettingActivity) {
                                    ((MovieSettingActivity) activity).updateIsoAutoHighLimit(isoAutoHighLimit);
                                }
                            }

                            @Override
                            public void onError(ThetaCommandResult result) {
                                // This reuses the application context captured in onCreateDialog,
                                // then closes the hosting activity after any failure.
                                Toast.makeText(context, R.string.text_failed_to_connect, Toast.LENGTH_LONG).show();
                                activity.finish();
                            }
                        }
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        // Cancel needs no handling of its own, because AlertDialog dismisses itself after a button
        // click.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        return builder.create();
    }
}

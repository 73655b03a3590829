/*
 * Offers a single-choice list of maximum recordable times, sends the chosen time to the camera
 * through SetOptionsAsyncTask, and reports the outcome to a target fragment through
 * onActivityResult. The current time arrives in the arguments as seconds and is mapped to an enum
 * ordinal to preselect its row. Result code 1 carries the seconds value that the callback's
 * options report. Result code 2 carries the ThetaCommandResult under "RESULT_KEY_ERROR". The
 * dialog dismisses itself in both cases.
 */
package com.galvitro.view.dialog;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppMaxRecordableTime;
import com.galvitro.connectiontask.SetOptionsAsyncTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.thetalibrary.http.entity.Options;

/**
 * Dialog to choose Max Recordable Time.
 */
public class SetMaxRecordableTimeDialog extends ThetaDialogFragment {

    /**
     * This key serves both as the argument key for the starting seconds and as the Intent extra
     * key for the result the target fragment reads.
     */
    public static final String KEY_MAX_RECORDABLE_TIME = "KEY_MAX_RECORDABLE_TIME";

    public SetMaxRecordableTimeDialog() {
    }

    /**
     * Stores the time as seconds rather than as the enum. It also registers the caller as target
     * fragment, and requestCode is echoed back to it in onActivityResult.
     */
    public SetMaxRecordableTimeDialog(Fragment parent, int requestCode, AppMaxRecordableTime maxRecordableTime) {
        Bundle args = new Bundle();
        args.putInt(KEY_MAX_RECORDABLE_TIME, maxRecordableTime.getSeconds());
        setArguments(args);
        setTargetFragment(parent, requestCode);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // These are the row labels. Row i must describe AppMaxRecordableTime.values()[i], because
        // the click handler indexes values() by the tapped row.
        String[] stringArray = AppMaxRecordableTime.getRecordList(getActivity());
        int seconds = getArguments().getInt(KEY_MAX_RECORDABLE_TIME);
        AppMaxRecordableTime maxRecordableTime = AppMaxRecordableTime.getFromValue(seconds);
        // The ordinal is used as the preselected row; for example, the third constant preselects
        // row 2.
        int selectedItem = maxRecordableTime.ordinal();

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.dialog_addtional_text_content, null);

        TextView text = v.findViewById(R.id.additional_text);
        // The custom view puts this explanation above the list of choices.
        text.setText(getString(R.string.text_max_recordable_time_msg));
        builder.setView(v);


        builder.setTitle(R.string.text_max_recordable_time);
        builder.setSingleChoiceItems(stringArray, selectedItem
                , new AlertDialog.OnClickListener() {
                    // A single-choice tap does not close an AlertDialog. The dialog stays open
                    // until one of the callbacks below dismisses it, and each further tap before
                    // then starts another task.
                    public void onClick(DialogInterface dialog, int which) {
                        AppMaxRecordableTime[] recordableTimeArray = AppMaxRecordableTime.values();
                        new SetOptionsAsyncTask(getActivity().getApplicationContext(), getFragmentManager(),
                                new Options().setMaxRecordableTime(recordableTimeArray[which].getSeconds()),
                                new SetOptionsAsyncTask.CallBackTask() {
                                    @Override
                                    public void onComplete(Options options, boolean willReboot) {
                                        final int RESULT_CODE = 1;
                                        // This reads the value from the options handed to the
                                        // callback, not from the tapped row, so the target
                                        // receives what the task reports.
                                        int maxRecordableTime = options.getMaxRecordableTime();
                                        Fragment fragment = getTargetFragment();
                                        // Without a target fragment, for example after the
                                        // no-argument constructor, no result is delivered, but the
                                        // dialog still closes.
                                        if (fragment != null) {
                                            Intent intent = new Intent();
                                            intent.putExtra(KEY_MAX_RECORDABLE_TIME, maxRecordableTime);
                                            fragment.onActivityResult(
                                                    getTargetRequestCode(),
                                                    RESULT_CODE,
                                                    intent);
                                        }
                                        dismissAllowingStateLoss();
                                    }

                                    @Override
                                    public void onError(ThetaCommandResult result) {
                                        // A separate code lets the target tell failure from
                                        // success. ThetaCommandResult is an enum, so it travels in
                                        // the Intent as a Serializable extra.
                                        final int RESULT_CODE = 2;
                                        Fragment fragment = getTargetFragment();
                                        if (fragment != null) {
                                            Intent intent = new Intent();
                                            intent.putExtra("RESULT_KEY_ERROR", result);
                                            fragment.onActivityResult(getTargetRequestCode(),
                                                    RESULT_CODE,
                                                    intent);
                                        }
                                        dismissAllowingStateLoss();
                                    }
                                }
                        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }
                });
        return builder.create();
    }
}

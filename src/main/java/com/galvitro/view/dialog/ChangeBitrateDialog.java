/*
 * Single-choice bitrate picker that round-trips through the camera. The constructor stores the
 * current bitrate and the target fragment, and onCreateDialog checks the matching row. A tap sends
 * the chosen value with SetOptionsAsyncTask. Tapping a row does not close the dialog: it stays
 * open until the task calls back, and sendResult then reports to the target and dismisses it. The
 * target must check for result codes 1 and 2 under the request code it passed.
 */
package com.galvitro.view.dialog;

import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.ContextThemeWrapper;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppBitrate;
import com.galvitro.connectiontask.SetOptionsAsyncTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.thetalibrary.http.entity.Options;

/**
 * Dialog to choose the movie bitrate. The choice is set on the camera; the target fragment then
 * gets result code 1 with the bitrate the camera reported under "KEY_BITRATE", or result code 2
 * with the ThetaCommandResult under "RESULT_KEY_ERROR".
 */
public class ChangeBitrateDialog extends ThetaDialogFragment {

    public static final String KEY_BITRATE = "KEY_BITRATE";

    /**
     * No-argument constructor the framework uses when it recreates the dialog; the arguments
     * bundle is restored along with it.
     */
    public ChangeBitrateDialog() {
    }

    public ChangeBitrateDialog(Fragment parent, int requestCode, AppBitrate bitrate) {
        Bundle args = new Bundle();
        // A null bitrate is stored as DEFAULT's value, so onCreateDialog always has a value to
        // look up.
        args.putString(KEY_BITRATE, bitrate == null ? AppBitrate.DEFAULT.getValue() : bitrate.getValue());
        setArguments(args);
        setTargetFragment(parent, requestCode);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The labels follow AppBitrate.values() order, so "which" indexes that array.
        String[] stringArray = AppBitrate.getNameStringList(getActivity());
        AppBitrate bitrate = AppBitrate.getFromValue(getArguments().getString(KEY_BITRATE));

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
        builder.setTitle(R.string.preference_bitrate);
        // -1 leaves no row checked when the stored value matches no constant; otherwise the
        // ordinal is the row, e.g. the second constant checks row 1.
        builder.setSingleChoiceItems(stringArray, bitrate == null ? -1 : bitrate.ordinal(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The thread-pool executor runs this task alongside other AsyncTasks
                        // instead of queueing it behind them on the serial executor.
                        new SetOptionsAsyncTask(getActivity().getApplicationContext(), getFragmentManager(),
                                new Options().setBitrate(AppBitrate.values()[which].getValue()),
                                new SetOptionsAsyncTask.CallBackTask() {
                                    @Override
                                    public void onComplete(Options options, boolean willReboot) {
                                        Intent intent = new Intent();
                                        // The bitrate the camera reports back is returned, not the
                                        // row that was tapped.
                                        intent.putExtra(KEY_BITRATE, options.getBitrate());
                                        sendResult(1, intent);
                                    }

                                    @Override
                                    public void onError(ThetaCommandResult result) {
                                        Intent intent = new Intent();
                                        intent.putExtra("RESULT_KEY_ERROR", result);
                                        sendResult(2, intent);
                                    }
                                }
                        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
        return builder.create();
    }

    /**
     * The target fragment can be null after recreation; the result is then dropped, and the
     * dialog still closes.
     */
    private void sendResult(int resultCode, Intent intent) {
        Fragment fragment = getTargetFragment();
        if (fragment != null) {
            fragment.onActivityResult(getTargetRequestCode(), resultCode, intent);
        }
        // dismissAllowingStateLoss because the callback may arrive after the host saved its state,
        // where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }
}

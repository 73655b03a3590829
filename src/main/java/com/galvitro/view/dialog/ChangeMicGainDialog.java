/*
 * Single-choice microphone gain picker. The constructor stores the current gain, the camera's
 * firmware version and the target fragment. onCreateDialog builds the list for that firmware and
 * checks the current gain, and a tap sends the chosen value to the camera with
 * SetOptionsAsyncTask. The dialog stays open while the task runs; sendResult then passes the
 * outcome to the target fragment and dismisses the dialog. The target must handle result codes 1
 * and 2 under the request code it gave.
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
import com.galvitro.camera.settingvalue.AppMicGain;
import com.galvitro.connectiontask.SetOptionsAsyncTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.thetalibrary.http.entity.Options;

/**
 * Dialog to choose the microphone gain; "mute" is offered only where the firmware can mute. The
 * choice is set on the camera; the target fragment then gets result code 1 with the gain the
 * camera reported under "GAIN", or result code 2 with the ThetaCommandResult under
 * "RESULT_KEY_ERROR".
 */
public class ChangeMicGainDialog extends ThetaDialogFragment {

    /**
     * Serves both as the argument key for the current gain and as the result extra key for the
     * gain the camera reports.
     */
    public static final String KEY_GAIN = "GAIN";
    private static final String KEY_FIRM_VERSION = "KEY_FIRM_VERSION";

    /**
     * No-argument constructor for recreation by the framework; the arguments bundle comes back
     * with it.
     */
    public ChangeMicGainDialog() {
    }

    public ChangeMicGainDialog(Fragment parent, int requestCode, AppMicGain micGain,
                               CameraFirmVersion firmVersion) {
        Bundle args = new Bundle();
        // A null gain falls back to DEFAULT's value, while the firmware version is stored as
        // given, null included, and later passed to AppMicGain for both the list and the lookup.
        args.putString(KEY_GAIN, micGain == null ? AppMicGain.DEFAULT.getValue() : micGain.getValue());
        args.putSerializable(KEY_FIRM_VERSION, firmVersion);
        setArguments(args);
        setTargetFragment(parent, requestCode);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CameraFirmVersion firmVersion = (CameraFirmVersion) getArguments().getSerializable(KEY_FIRM_VERSION);
        // The list is AppMicGain.values() in order, less MUTE (the last) where the firmware can't
        // mute, so "which" indexes values().
        String[] stringArray = AppMicGain.getNameStringList(getActivity(), firmVersion);
        // Looked up with the same firmware version as the list, so the checked row and the list
        // agree; a null result gives -1 below, so no row is checked.
        AppMicGain micGain = AppMicGain.getFromValue(getArguments().getString(KEY_GAIN), firmVersion);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
        builder.setTitle(R.string.text_mic_gain);
        builder.setSingleChoiceItems(stringArray, micGain == null ? -1 : micGain.ordinal(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs on the thread pool so it is not queued behind other AsyncTasks.
                        new SetOptionsAsyncTask(getActivity().getApplicationContext(), getFragmentManager(),
                                new Options().setGain(AppMicGain.values()[which].getValue()),
                                new SetOptionsAsyncTask.CallBackTask() {
                                    @Override
                                    public void onComplete(Options options, boolean willReboot) {
                                        Intent intent = new Intent();
                                        // The gain the camera reports is returned, not the row
                                        // that was tapped.
                                        intent.putExtra(KEY_GAIN, options.getGain());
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
        // dismissAllowingStateLoss because the answer may come after the host saved its state,
        // where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }
}

/*
 * Lets the user choose between copy and move transfer modes. The current mode arrives as a boolean
 * argument. The choice is passed to ThetaBaseActivity.updateTransferModeStatus, and then the
 * dialog closes. Row 0 stands for copy (false) and row 1 for move (true), so the boolean maps
 * directly to the selected index.
 */
package com.galvitro.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import cn.galvitro.R;
import com.galvitro.activity.ThetaBaseActivity;

public class TransferSettingDialog extends ThetaDialogFragment {

    private static final String KEY_DELETE_CAMERA_PHOTO = "KEY_DELETE_CAMERA_PHOTO";
    /**
     * The host is set in onAttach, which requires a ThetaBaseActivity. It supplies the theme,
     * labels and inflater, and it receives the choice.
     */
    private ThetaBaseActivity activity;

    public static TransferSettingDialog newInstance(boolean isDeleteCameraPhoto) {
        TransferSettingDialog fragment = new TransferSettingDialog();
        Bundle arg = new Bundle();
        arg.putBoolean(KEY_DELETE_CAMERA_PHOTO, isDeleteCameraPhoto);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (ThetaBaseActivity) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean isDeleteCameraPhoto = getArguments().getBoolean(KEY_DELETE_CAMERA_PHOTO);
        // The mapping is false to row 0 (copy) and true to row 1 (move).
        int selectedItem = 0;
        if (isDeleteCameraPhoto) {
            selectedItem = 1;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.ThetaDialog));

        // The label order must match both the switch below and the boolean mapping above.
        String[] stringArray = {activity.getString(R.string.text_copy), activity.getString(R.string.text_move)};

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.dialog_select_transfer_mode, null);

        builder.setTitle(R.string.text_transfer_setting)
                .setSingleChoiceItems(stringArray, selectedItem, new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Only rows 0 and 1 exist. Any other index would update nothing but would
                        // still dismiss the dialog.
                        switch (which) {
                            case 0:
                                activity.updateTransferModeStatus(false);
                                break;
                            case 1:
                                activity.updateTransferModeStatus(true);
                                break;
                        }
                        dismissAllowingStateLoss();
                    }
                });
        // The custom layout is shown together with the list.
        builder.setView(v);

        return builder.create();
    }
}

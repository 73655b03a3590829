/*
 * Lists storage location types as single-choice items, preselecting the index stored under
 * KEY_CURRENT_LOCATION_NUM. Each tapped index goes to a callback set through setCallback, and
 * tapping does not close the dialog.
 */
package com.galvitro.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.ContextThemeWrapper;

import cn.galvitro.R;
import com.galvitro.entity.StorageLocation;

public class StorageLocationDialog extends ThetaDialogFragment {

    public static final String KEY_CURRENT_LOCATION_NUM = "KEY_CURRENT_LOCATION_NUM";
    /**
     * The callback is not kept in the arguments. After recreation it stays null until setCallback
     * is called again, and taps are ignored meanwhile.
     */
    private StorageLocationCallback callback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // getArguments must be non-null here. A missing key reads as 0, which preselects the first
        // row.
        int currentLocation = getArguments().getInt(KEY_CURRENT_LOCATION_NUM);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
        builder.setSingleChoiceItems(StorageLocation.StorageLocationType.getValues(getActivity()), currentLocation, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    // Receives the row index; for example, the second entry gives 1. The dialog
                    // stays open after the call.
                    callback.onComplete(which);
                }
            }
        });

        return builder.create();
    }

    public void setCallback(StorageLocationCallback callback) {
        this.callback = callback;
    }


    public interface StorageLocationCallback {
        void onComplete(int num);
    }
}

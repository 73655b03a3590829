/*
 * Shows a storage guidance layout with OK and Cancel. OK calls the host's
 * onStorageGuidancePositiveClick, and Cancel just closes the dialog. When the arguments carry
 * ROOT_FAIL as true, a guidance text is made visible in red. The host context must implement
 * StorageGuidanceListener, because onAttach casts it.
 */
package com.galvitro.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.galvitro.R;

public class StorageGuidanceDialog extends ThetaDialogFragment {

    /**
     * This is the boolean argument key. A missing Bundle or a missing key both count as false.
     */
    public static final String ROOT_FAIL = "rootFail";
    StorageGuidanceListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement
        // StorageGuidanceListener.
        listener = (StorageGuidanceListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.ThetaDialog));
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_storage_guidance, null);

        boolean isRootFail = false;

        // Unlike the other dialogs, this one treats arguments as optional; a null Bundle keeps the
        // default of false.
        if (getArguments() != null) {
            isRootFail = getArguments().getBoolean(ROOT_FAIL);
        }

        if (isRootFail) {
            // The text view is changed only in the failure case. Otherwise it keeps the visibility
            // and colour set in the layout.
            TextView guidanceText = view.findViewById(R.id.storage_guidance_text);
            guidanceText.setVisibility(View.VISIBLE);
            guidanceText.setTextColor(ContextCompat.getColor(getContext(), R.color.setting_row_red_text));
        }

        builder.setView(view);

        builder.setPositiveButton(R.string.btn_label_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The listener is notified before the dialog is dismissed.
                listener.onStorageGuidancePositiveClick();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int i) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    public interface StorageGuidanceListener {
        void onStorageGuidancePositiveClick();
    }
}

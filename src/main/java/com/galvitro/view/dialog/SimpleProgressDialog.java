/*
 * Frameless, uncancellable spinner dialog: onCreateDialog strips the title and window background
 * from the base Dialog, and onCreateView supplies the spinner layout that DialogFragment then
 * places into it.
 */
package com.galvitro.view.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.galvitro.R;

/**
 * Progress spinner without a title or frame, shown while a camera or server request runs. It
 * cannot be cancelled: the task that shows it dismisses it.
 */
public class SimpleProgressDialog extends ThetaDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // super returns a plain Dialog whose content is only set later from onCreateView, which is
        // why the feature request still works here.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent background shows only the layout's spinner, with no window frame around
        // it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.simple_progress_dialog, container, false);
    }
}

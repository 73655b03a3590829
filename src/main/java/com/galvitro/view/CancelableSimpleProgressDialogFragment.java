/*
 * Shows a titleless progress layout on a transparent background inside a dialog fragment. While
 * the dialog is shown, the shared static ThetaBaseActivity.rejectTransition flag is true: onStart
 * sets it and onDismiss clears it. When the user cancels, an optional callback runs before the
 * superclass handles the cancel.
 */
package com.galvitro.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.galvitro.R;
import com.galvitro.activity.ThetaBaseActivity;
import com.galvitro.view.dialog.ThetaDialogFragment;

public class CancelableSimpleProgressDialogFragment extends ThetaDialogFragment {

    private CallBack callBack;

    /**
     * The framework uses the no-argument constructor when it recreates the fragment, and that
     * leaves callBack null.
     */
    public CancelableSimpleProgressDialogFragment() {
    }

    public CancelableSimpleProgressDialogFragment(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any other dialog can reset this flag, because it is a single static value.
        ThetaBaseActivity.rejectTransition = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ThetaBaseActivity.rejectTransition = false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to happen before content is added, which is why it is done here and
        // not after onCreateView supplies the layout.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // With a null parent, the layout parameters on the layout's root are not applied.
        View view = inflater.inflate(R.layout.simple_progress_dialog, null);

        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The callback runs before the superclass handles the cancel; it is absent after the
        // framework recreates the fragment.
        if (callBack != null) {
            callBack.onCancelCallBack();
        }
        super.onCancel(dialog);
    }

    public interface CallBack {
        public void onCancelCallBack();
    }

}

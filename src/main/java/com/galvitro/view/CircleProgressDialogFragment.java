/*
 * Shows a CircleProgressBar in a titleless, transparent, non-cancelable dialog. The line width is
 * scaled by the display's scaledDensity, and max and progress values are passed to the bar. While
 * the dialog is shown, the shared static ThetaBaseActivity.rejectTransition flag is true. The bar
 * only exists after onCreateDialog, so setLineWeight and setLineCap must be called after it.
 * Progress updates before then are dropped, but the max is kept.
 */
package com.galvitro.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import cn.galvitro.R;
import com.galvitro.activity.ThetaBaseActivity;

public class CircleProgressDialogFragment extends DialogFragment {

    CircleProgressBar progresCircle;
    /**
     * The base line width before scaling; setLineWeight multiplies it by scaledDensity.
     */
    private static final int LINE_WEIGHT_DIALOG = 7;
    private static final int LINE_CAP_ON = 1;
    /**
     * Kept so that a max given before the dialog exists can be applied later. CircleProgressBar
     * turns 0 into 1.
     */
    private int maxProgress = 0;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        //タイトルを削除
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        );
        dialog.setContentView(R.layout.progress_dialog_all_thumb);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Neither the back key nor a touch outside closes the dialog, so code must dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        // The bar is looked up in the dialog's content, so it stays null until this method has
        // run.
        progresCircle = (CircleProgressBar)dialog.findViewById(R.id.circle_progress_bar);
        progresCircle.setLineCap(LINE_CAP_ON);
        setLineWeight(LINE_WEIGHT_DIALOG);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        ThetaBaseActivity.rejectTransition = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ThetaBaseActivity.rejectTransition = false;
    }

    public void setLineWeight(int weight){
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float metricScale = metrics.scaledDensity;
        // Example: a weight of 7 with scaledDensity 3.0 gives a 21 px stroke. The cast truncates
        // any fraction.
        progresCircle.setWeight((int)(weight * metricScale));
    }

    public void setLineCap(int cap){
        progresCircle.setLineCap(cap);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        // Before the dialog exists only the field is updated; setProgress applies it later.
        if (progresCircle != null) {
            progresCircle.setMax(maxProgress);
        }
    }

    public void setProgress(int progress) {
        if (progresCircle != null) {
            // The stored max is applied again on every update, so a max set before the bar existed
            // reaches it before the progress is clamped.
            progresCircle.setMax(maxProgress);
            progresCircle.setProgress(progress);
            // Forces a redraw so the new arc shows.
            progresCircle.invalidate();
        }
    }
}

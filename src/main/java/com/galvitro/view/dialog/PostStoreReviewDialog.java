/*
 * Asks the user whether to post a store review and passes the answer to the hosting
 * ThetaBaseActivity. The review button launches the review flow and records a "store_review"
 * tracking event. The decline button, and any other cancellation, ends in cancelLanchStoreReview.
 * onAttach sets the activity field before any button can be used.
 */
package com.galvitro.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.ContextThemeWrapper;

import cn.galvitro.R;
import com.galvitro.activity.ThetaBaseActivity;
import com.galvitro.util.FirebaseTracking;

public class PostStoreReviewDialog extends ThetaDialogFragment {

    /**
     * The host is cast in onAttach, so attaching this dialog to an activity that is not a
     * ThetaBaseActivity throws ClassCastException.
     */
    private ThetaBaseActivity activity;

    /**
     * The arguments Bundle is empty; it only ensures the fragment has arguments set.
     */
    public static PostStoreReviewDialog newInstance() {
        PostStoreReviewDialog fragment = new PostStoreReviewDialog();
        Bundle arg = new Bundle();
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
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
        builder.setMessage(getActivity().getString(R.string.text_post_store_review))
                .setPositiveButton(R.string.btn_label_review, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // dismissAllowingStateLoss does not throw if the activity's state has
                        // already been saved.
                        dismissAllowingStateLoss();
                        activity.storeReviewLancher();
                        FirebaseTracking.track(activity.getApplicationContext(), "store_review", null);
                    }
                })
                .setNegativeButton(R.string.btn_label_not_review, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // This cancels rather than dismisses, so onCancel runs and the activity
                        // learns of the refusal. A back press or an outside tap takes the same
                        // path.
                        PostStoreReviewDialog.this.getDialog().cancel();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // This is the shared end point for the decline button and every other way the dialog is
        // cancelled.
        activity.cancelLanchStoreReview();
        dismissAllowingStateLoss();
    }
}

/*
 * Lets the user pick one visibility-reduction setting from every value of AppVisibilityReduction
 * and sends the choice to the camera. newInstance stores the current value and a Callback.
 * onAttach keeps the host activity, which must be a ShootSettingActivity or the cast throws.
 * onCreateDialog builds a single-choice list from that activity. A tap starts SetOptionsAsyncTask
 * on the thread pool and closes the dialog at once, so the camera's answer reaches the Callback
 * only after the dialog is gone.
 */
package com.galvitro.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;

import cn.galvitro.R;
import com.galvitro.activity.ShootSettingActivity;
import com.galvitro.camera.settingvalue.AppVisibilityReduction;
import com.galvitro.connectiontask.SetOptionsAsyncTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.thetalibrary.http.entity.Options;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VisibilityReductionDialog extends ThetaDialogFragment {

    /**
     * Set only by build and read only to preselect the list entry; it is not written when the user
     * picks a new value.
     */
    private AppVisibilityReduction currentVisibilityReduction;
    private ShootSettingActivity activity;
    private Callback callback;

    public interface Callback {
        void onComplete(AppVisibilityReduction visibilityReduction);

        void onError();
    }

    /**
     * Values go straight into fields through build instead of an arguments Bundle, so this factory
     * is the only place they are set.
     */
    public static VisibilityReductionDialog newInstance(AppVisibilityReduction
                                                            visibilityReduction, Callback
                                                                callback) {
        return new VisibilityReductionDialog().build(visibilityReduction, callback);
    }

    private VisibilityReductionDialog build(AppVisibilityReduction visibilityReduction,
                                            Callback callback) {
        this.currentVisibilityReduction = visibilityReduction;
        this.callback = callback;
        return this;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (ShootSettingActivity) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        final List<AppVisibilityReduction> enableList = Arrays.asList(AppVisibilityReduction
                .values());
        // indexOf gives -1 when the current value is null or not in the list, and a checked index
        // of -1 makes the AlertDialog show no item checked.
        int currentListId = enableList.indexOf((currentVisibilityReduction));
        List<String> viewList = new ArrayList<>();
        for (AppVisibilityReduction visibilityReduction : enableList) {
            // Labels are added in enum declaration order, so a list position maps back to its
            // value with enableList.get.
            viewList.add(getString(visibilityReduction.getNameStringResourceId()));
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(R.string.camera_visibility_reduction_description);
        String[] items = viewList.toArray(new String[viewList.size()]);
        alertDialog.setSingleChoiceItems(items, currentListId, new DialogInterface
                .OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // which is the position of the tapped row in items, which has the same order as
                // enableList.
                AppVisibilityReduction visibilityReduction = enableList.get(which);
                // The task is started before dismissAllowingStateLoss so that getFragmentManager
                // and getString-free setup run while the fragment is still attached.
                setVisibilityReduction(activity, visibilityReduction);
                dismissAllowingStateLoss();
            }
        });
        return alertDialog.create();
    }

    private void setVisibilityReduction(Activity activity, final AppVisibilityReduction
            visibilityReduction) {
        // The Options object carries only the visibility-reduction value from getValue, and the
        // application context is passed so the task does not keep the activity.
        new SetOptionsAsyncTask(activity.getApplicationContext(), getFragmentManager(),
                new Options().setVisibilityReduction(visibilityReduction.getValue()),
                new SetOptionsAsyncTask.CallBackTask() {

                    @Override
                    public void onComplete(Options obtainedOptions, boolean mIsCheckStatus) {
                        // Reports the value the user picked, not obtainedOptions returned by the
                        // camera; with no callback the result is dropped.
                        if (callback != null) {
                            callback.onComplete(visibilityReduction);
                        }
                    }

                    @Override
                    public void onError(ThetaCommandResult thetaCommandResult) {
                        // Any command failure is reduced to a bare onError, and the
                        // ThetaCommandResult is not passed on.
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                })
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

/*
 * Base class with one extra way to show a dialog that doesn't throw once the host activity has
 * saved its state; subclasses call showAllowingStateLoss instead of show.
 */
package com.galvitro.view.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

/**
 * Base of the app's dialogs. The dialogs are shown from callbacks that may come after the host
 * activity saved its state, so they are added with a commit that allows the state loss.
 */
public class ThetaDialogFragment extends DialogFragment {

    /**
     * Shows this dialog like {@link #show(FragmentManager, String)}, tagged with its class name,
     * but commits even when the host's state is already saved.
     */
    public void showAllowingStateLoss(FragmentManager manager) {
        FragmentTransaction transaction = manager.beginTransaction();
        // The tag is the simple class name, so two dialogs of the same class share one tag.
        transaction.add(this, getClass().getSimpleName());
        // If the state is lost, the dialog may not be restored when the activity is recreated.
        transaction.commitAllowingStateLoss();
    }
}

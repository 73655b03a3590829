/*
 * Fragment holding a single progress bar that the host drives from outside: onCreateView looks the
 * bar up once and keeps it, and setProgress writes each new value the host passes in.
 */
package com.galvitro.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cn.galvitro.R;

/**
 * Shows how far the picture just taken has come over from the camera, in percent.
 */
public class TransferPostViewFragment extends Fragment {

    private ProgressBar progressBar;

    public static TransferPostViewFragment newInstance() {
        return new TransferPostViewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfer_post_view, container, false);
        // Kept so later setProgress calls need no lookup; it stays null until the view has been
        // created.
        progressBar = (ProgressBar) view.findViewById(R.id.transfer_post_view_progress);
        return view;
    }

    /**
     * Progress may come before the view exists; it is then dropped.
     */
    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }
}

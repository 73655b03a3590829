/*
 * Static placeholder screen with no state; it only inflates its layout.
 */
package com.galvitro.view.firmware;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galvitro.R;

/**
 * Shown while no firmware information is at hand: before the list arrives, or when it could not
 * be fetched.
 */
public class NoInfoFragment extends Fragment {

    /**
     * Public no-argument constructor the framework needs to recreate the fragment.
     */
    public NoInfoFragment() {
    }

    public static NoInfoFragment newInstance() {
        return new NoInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.fragment_firmup_no_info, container, false);
    }
}

/*
 * Placeholder screen with no state or logic: it only inflates the synthesizing layout, and the
 * host decides when to show it and what replaces it.
 */
package com.galvitro.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galvitro.R;

/**
 * Shown after a flash shot while the camera still synthesizes the picture.
 */
public class FlashSynthesizingFragment extends Fragment {

    public static FlashSynthesizingFragment newInstance() {
        return new FlashSynthesizingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_synthesizing, container, false);
    }
}

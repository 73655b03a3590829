/*
 * Shows a static instruction page by inflating a layout, with no behavior of its own.
 */
package com.galvitro.view;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galvitro.R;

public class ConnectionInstructionsFragment2 extends Fragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
                R.layout.fragment_connection_instructions_fragment2,
                container,
                false);
    }
}

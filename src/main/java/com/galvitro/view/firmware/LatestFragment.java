/*
 * Tells the user the camera already has the newest firmware. One line shows the model name and the
 * latest firmware version, and another shows a fixed "latest" text. The update info arrives
 * through the arguments as a Parcelable. It extends plain Fragment, so it needs no host listener.
 */
package com.galvitro.view.firmware;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galvitro.R;
import com.galvitro.api.entity.FirmwareUpdateInfo;

/**
 * It shows that the current version of the camera is the latest version.
 *
 */
public class LatestFragment extends Fragment {

    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String KEY_FIRM_LIST = "KEY_FIRM_LIST";
    private FirmwareUpdateInfo firmwareUpdateInfo;

    public LatestFragment() {
    }

    public static LatestFragment newInstance(FirmwareUpdateInfo updateFirmwareInfo) {
        LatestFragment fragment = new LatestFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_FIRM_LIST, updateFirmwareInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firmwareUpdateInfo = getArguments().getParcelable(KEY_FIRM_LIST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_firmup_latest, container, false);
        TextView textViewCurrentVersion = (TextView) view.findViewById(
                R.id.after_firm_current_version);
        String modelName;
        // This screen has no CameraFirmVersion to call isSC2B on, so it uses the fixed display
        // name when the latest firmware's file path contains "bx1".
        if (firmwareUpdateInfo.getLatestFirmInfo().getFilePath().contains("bx1")) {
            modelName = "RICOH THETA SC2 for Business";
        } else {
            modelName = firmwareUpdateInfo.getModelName();
        }
        // The latest firmware's version fills the current-version slot of the format string, after
        // the model name.
        textViewCurrentVersion.setText(
                String.format(getString(R.string.text_firm_current_version),
                        modelName,
                        firmwareUpdateInfo.getLatestFirmInfo().getVersion()));
        // The version line is pinned to the bottom of its view and the "latest" line to the top,
        // so the two texts sit next to each other around the middle.
        textViewCurrentVersion.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        textViewCurrentVersion.setVisibility(View.VISIBLE);

        TextView textViewLatestVersion = (TextView) view.findViewById(R.id.after_firm_latest_version);
        textViewLatestVersion.setText(getString(R.string.text_firm_latest));
        textViewLatestVersion.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        textViewLatestVersion.setVisibility(View.VISIBLE);
        return view;
    }
}

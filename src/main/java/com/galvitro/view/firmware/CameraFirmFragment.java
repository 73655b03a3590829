/*
 * Shows the connected camera's model name and firmware version, and offers a button that asks the
 * host to fetch the firmware list. newInstance puts the CameraFirmVersion into the arguments as a
 * Serializable. onCreate reads it back, and onCreateView formats it into the text view. The button
 * click goes to the host through mListener from FirmBaseFragment.
 */
package com.galvitro.view.firmware;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.galvitro.R;
import com.galvitro.entity.CameraFirmVersion;

/**
 * It is a fragment that there is described
 *  version information of the camera.
 *
 */
public class CameraFirmFragment extends FirmBaseFragment {

    /**
     * Bundle key under which newInstance stores the version and onCreate reads it back.
     */
    private static final String CAMERA_INFO = "CAMERA_INFO";

    private CameraFirmVersion cameraFirmVersion;

    public CameraFirmFragment() {
    }

    public static CameraFirmFragment newInstance(CameraFirmVersion cameraFirmVersion) {
        CameraFirmFragment fragment = new CameraFirmFragment();
        Bundle args = new Bundle();
        // Kept in the arguments Bundle, so the framework restores it when it recreates the
        // fragment.
        args.putSerializable(CAMERA_INFO, cameraFirmVersion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            cameraFirmVersion = (CameraFirmVersion) getArguments().getSerializable(CAMERA_INFO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_firmup_camera_info, container, false);
        TextView currentVersion = (TextView) view.findViewById(R.id.firm_current_version);
        // When isSC2B is true, a fixed display name replaces the model name the camera reports.
        // Otherwise getModelName is shown as it is.
        String modelName = cameraFirmVersion.isSC2B() ? "RICOH THETA SC2 for Business" :
                cameraFirmVersion.getModelName();
        // The format resource takes the model name first and the firmware version second.
        currentVersion.setText(
                String.format(getString(R.string.text_firm_current_version),
                        modelName,
                        cameraFirmVersion.getFirmwareVersion()));
        Button button = (Button) view.findViewById(R.id.check_fw);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // mListener is cleared in onDetach, so a click that arrives after detaching is
                // ignored.
                if (mListener != null) {
                    mListener.onClickGetFirmInfoListButton();
                }
            }
        });
        return view;
    }
}

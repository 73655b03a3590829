/*
 * Shows the camera's model name and current firmware version, taken from a CameraFirmVersion
 * passed in through the fragment arguments, and forwards a tap on the check button to the host
 * activity so it can fetch the firmware info list. newInstance puts the version into the arguments
 * and onCreate reads it back, which must happen before onCreateView formats the text.
 */
package cn.galvitro.view.firmware;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.galvitro.R;
import cn.galvitro.entity.CameraFirmVersion;

public class CameraFirmFragment  extends FirmBaseFragment {

    private static final String CAMERA_INFO = "CAMERA_INFO";
    private CameraFirmVersion cameraFirmVersion;

    public static CameraFirmFragment newInstance(CameraFirmVersion cameraFirmVersion) {
        CameraFirmFragment fragment = new CameraFirmFragment();
        Bundle args = new Bundle();
        // Serializable arguments are restored when the system recreates the fragment, which a
        // constructor parameter would not be.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_firmup_camera_info, container, false);
        ((TextView)rootView.findViewById(R.id.firm_current_version)).setText(String.format(getString(R.string.text_firm_current_version),
                cameraFirmVersion.getModelName(),cameraFirmVersion.getFirmwareVersion()));
        ((Button) rootView.findViewById(R.id.check_fw)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mListener is null after onDetach, so a late click does nothing.
                if (mListener != null) {
                    mListener.onClickGetFirmInfoListButton();
                }
            }
        });
        return rootView;
    }

}

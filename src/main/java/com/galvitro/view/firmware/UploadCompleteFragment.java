/*
 * Shows the finished firmware-transfer screen: a full progress bar with the file size as both the
 * sent amount and the total, plus status messages chosen per camera model. onCreate reads the
 * Firmware from the arguments and creates a new CameraFirmVersion. onCreateView picks the messages
 * from that object's isV, isZ1 and isSc2 checks, tried in that order.
 */
package com.galvitro.view.firmware;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.galvitro.R;
import com.galvitro.api.entity.Firmware;
import com.galvitro.api.util.FirmUpManager;
import com.galvitro.entity.CameraFirmVersion;

public class UploadCompleteFragment extends FirmBaseFragment {
    /**
     * The key's value differs from the constant's name; the bundle holds the whole Firmware, not
     * only its size.
     */
    private static final String KEY_FIRM_SIZE = "KEY_UPDATE_FIRM";

    private Firmware updateFirmInfo;
    private CameraFirmVersion firmVersion;
    private int firmSize;

    public static UploadCompleteFragment newInstance(Firmware updateFirmInfo) {
        UploadCompleteFragment fragment = new UploadCompleteFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_FIRM_SIZE, updateFirmInfo);
        fragment.setArguments(args);
        return fragment;
    }

    public UploadCompleteFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            updateFirmInfo = getArguments().getParcelable(KEY_FIRM_SIZE);
            // Needs the Firmware in the arguments, since its file size is read here straight away.
            firmSize = updateFirmInfo.getFileSize();
            // A newly constructed CameraFirmVersion, not one taken from the arguments; the model
            // checks in onCreateView read whatever this object reports.
            firmVersion = new CameraFirmVersion();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_firmup_complete, container, false);
        // Converted once and used for both the progress and the total-size text.
        String sizeString = FirmUpManager.convertUnitSize(getActivity().getApplicationContext(), firmSize);

        ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        // Max 1 with progress 1 draws the bar as full, matching a finished transfer.
        progressBar.setMax(1);
        progressBar.setProgress(1);

        TextView updateProgressView = (TextView)view.findViewById(R.id.update_progress);
        TextView firmTotalSizeView = (TextView)view.findViewById(R.id.firm_total_size);
        updateProgressView.setText(sizeString);
        firmTotalSizeView.setText(sizeString);

        TextView firmupProcessMessage = (TextView)view.findViewById(R.id.firmup_process_message);
        TextView transfer_complete_message = (TextView)view.findViewById(R.id.transfer_complete_message);

        // The first match wins, in the order isV, isZ1, isSc2; when none holds, both texts keep
        // whatever the layout defines.
        if (firmVersion.isV()) {
            firmupProcessMessage.setText(R.string.text_firmup_process_upload_complete_v_z1);
            transfer_complete_message.setText(R.string.text_transfer_complete_message_v);
        } else if (firmVersion.isZ1()) {
            // isZ1 shares the process message with isV but uses its own transfer-complete text.
            firmupProcessMessage.setText(R.string.text_firmup_process_upload_complete_v_z1);
            transfer_complete_message.setText(R.string.text_transfer_complete_message_z1);
        } else if (firmVersion.isSc2()) {
            firmupProcessMessage.setText(R.string.text_firmup_process_upload_complete_sc2);
            transfer_complete_message.setText(R.string.text_transfer_complete_message_sc2);
        }

        return view;
    }
}

/*
 * Shows the finished upload as a full progress bar, with the transferred and total labels both set
 * to the firmware's converted size. The Firmware given to newInstance travels in the arguments,
 * and onCreate caches its size for onCreateView.
 */
package cn.galvitro.view.firmware;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.galvitro.R;
import cn.galvitro.api.entity.Firmware;
import cn.galvitro.api.util.FirmUpManager;

public class UploadCompleteFragment extends FirmBaseFragment {

    /**
     * The value stored under this key is the Firmware object itself, and the key string matches
     * the firmware key used by the other firmware fragments.
     */
    private static final String KEY_FIRM_SIZE = "KEY_UPDATE_FIRM";
    private Firmware updateFirmInfo;
    private int firmSize;

    public UploadCompleteFragment() {
        // Required empty public constructor
    }

    public static UploadCompleteFragment newInstance(Firmware updateFirmInfo) {
        UploadCompleteFragment fragment = new UploadCompleteFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_FIRM_SIZE, updateFirmInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            updateFirmInfo = getArguments().getParcelable(KEY_FIRM_SIZE);
            // The Firmware argument must be non-null, since its size is read here.
            firmSize = updateFirmInfo.getFileSize();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_firmup_complete, container, false);
        String convertedSize = FirmUpManager.convertUnitSize(getActivity().getApplicationContext(), firmSize);

        ProgressBar mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Max and progress are both 1, so the bar is drawn full whatever the real size is.
        mProgressBar.setMax(1);
        mProgressBar.setProgress(1);
        TextView updateProgress = (TextView) view.findViewById(R.id.update_progress);
        TextView firmTotalSize = (TextView) view.findViewById(R.id.firm_total_size);
        updateProgress.setText(convertedSize);
        firmTotalSize.setText(convertedSize);

        return view;
    }

}

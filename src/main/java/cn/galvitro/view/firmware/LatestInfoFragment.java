/*
 * Lists firmware update information for several models in a RecyclerView and offers a button to go
 * on to checking the camera's own firmware. The list arrives through the arguments as a parcelable
 * ArrayList. The adapter receives mListener, which onAttach has set before onCreateView runs, so
 * rows can report to the host.
 */
package cn.galvitro.view.firmware;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galvitro.R;
import cn.galvitro.api.entity.FirmwareUpdateInfo;

import java.util.ArrayList;

public class LatestInfoFragment  extends FirmBaseFragment {

    private static final String KEY_INFO_LIST = "INFO_LIST";
    private ArrayList<FirmwareUpdateInfo> firmwareUpdateInfo;

    public static LatestInfoFragment newInstance(ArrayList<FirmwareUpdateInfo> firmwareUpdateInfo) {
        LatestInfoFragment fragment = new LatestInfoFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_INFO_LIST, firmwareUpdateInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firmwareUpdateInfo = getArguments().getParcelableArrayList(KEY_INFO_LIST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_firmup_latest_info, container, false);

        //recycler_view
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.fw_info_container);
        // Fixed size lets the RecyclerView skip re-measuring itself when adapter contents change;
        // this fragment sets the list once and does not change it.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        recyclerView.setAdapter(new UpdateFirmwareInfoAdapter(firmwareUpdateInfo, mListener));

        rootView.findViewById(R.id.check_camera_fw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipped after detach, when mListener is null.
                if (mListener != null) {
                    mListener.onClickCheckCameraFirmButton();
                }
            }
        });
        return rootView;
    }

}

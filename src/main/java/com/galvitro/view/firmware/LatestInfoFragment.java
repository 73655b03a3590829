/*
 * Lists firmware update information for models, newest release first, and offers a button to check
 * the camera's own firmware. The list arrives through the arguments as a parcelable ArrayList.
 * onCreateView sorts it in place and hands it, with the host listener, to
 * UpdateFirmwareInfoAdapter in a vertical RecyclerView. Both the adapter's rows and the check
 * button report to the host through that listener.
 */
package com.galvitro.view.firmware;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galvitro.R;
import com.galvitro.api.entity.FirmwareUpdateInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * It is a fragment that shows information about version , release date or more to the user .
 *
 */
public class LatestInfoFragment extends FirmBaseFragment {

    private static final String KEY_INFO_LIST = "INFO_LIST";
    /**
     * The list restored from the arguments. It is reordered in place each time the view is
     * created.
     */
    private ArrayList<FirmwareUpdateInfo> firmwareUpdateInfo;

    public LatestInfoFragment() {
    }

    public static LatestInfoFragment newInstance(ArrayList<FirmwareUpdateInfo> firmwareInfoList) {
        LatestInfoFragment fragment = new LatestInfoFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_INFO_LIST, firmwareInfoList);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_firmup_latest_info, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.fw_info_container);
        // Item changes do not alter the RecyclerView's own size, so it can skip re-measuring
        // itself when the adapter content changes.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Newest release first
        Collections.sort(firmwareUpdateInfo, new Comparator<FirmwareUpdateInfo>() {
            @Override
            public int compare(FirmwareUpdateInfo lhs, FirmwareUpdateInfo rhs) {
                // Comparing rhs to lhs reverses the natural order. For example, if lhs was
                // released earlier than rhs, the result is positive and lhs sorts after rhs.
                return rhs.getLatestReleaseDate(true).compareTo(lhs.getLatestReleaseDate(true));
            }
        });
        // The adapter gets mListener as it is at view creation. onDetach later clears only this
        // fragment's field, not the reference the adapter already holds.
        RecyclerView.Adapter adapter = new UpdateFirmwareInfoAdapter(firmwareUpdateInfo, mListener);
        recyclerView.setAdapter(adapter);
        View firmBtn = view.findViewById(R.id.check_camera_fw);
        firmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Guards against clicks after onDetach has set mListener to null.
                if (mListener != null) {
                    mListener.onClickCheckCameraFirmButton();
                }
            }
        });
        return view;
    }
}

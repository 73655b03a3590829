/*
 * Shows that a camera already has the newest firmware: the model and latest version from a
 * FirmwareUpdateInfo passed in the arguments, plus a fixed latest-firmware message. It extends
 * Fragment rather than FirmBaseFragment, so the host need not implement
 * OnFragmentInteractionListener and the screen offers no actions.
 */
package cn.galvitro.view.firmware;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galvitro.R;
import cn.galvitro.api.entity.FirmwareUpdateInfo;

public class LatestFragment  extends Fragment {

    private static final String KEY_FIRM_LIST = "KEY_FIRM_LIST";

    private FirmwareUpdateInfo firmwareUpdateInfo;

    public static LatestFragment newInstance(FirmwareUpdateInfo firmwareUpdateInfo) {
        LatestFragment fragment = new LatestFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_FIRM_LIST, firmwareUpdateInfo);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_firmup_latest, container, false);

        TextView currentVersionText = (TextView) rootView.findViewById(R.id.after_firm_current_version);
        // The current-version text is filled with the latest firmware version from the info, so
        // both lines describe the same version.
        currentVersionText.setText(String.format(getString(R.string.text_firm_current_version), firmwareUpdateInfo.getModelName(), firmwareUpdateInfo.getLatestFirmInfo().getVersion()));
        // The two texts are aligned toward each other, this one to the bottom and the next to the
        // top, both centered horizontally, and both are made visible here instead of relying on
        // the layout.
        currentVersionText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        currentVersionText.setVisibility(View.VISIBLE);
        TextView latestFirmwareText = (TextView) rootView.findViewById(R.id.after_firm_latest_version);
        latestFirmwareText.setText(getString(R.string.text_firm_latest));
        latestFirmwareText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        latestFirmwareText.setVisibility(View.VISIBLE);

        return rootView;
    }

}

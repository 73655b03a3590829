/*
 * RecyclerView adapter that shows one row per FirmwareUpdateInfo. Each row gives the model name
 * with its latest firmware version and has a detail row that passes the model name to the shared
 * listener. The list is held by reference, so its size and order drive getItemCount and binding.
 */
package cn.galvitro.view.firmware;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galvitro.R;
import cn.galvitro.api.entity.FirmwareUpdateInfo;
import cn.galvitro.view.SettingRow;

import java.util.ArrayList;

public class UpdateFirmwareInfoAdapter extends RecyclerView.Adapter<UpdateFirmwareInfoAdapter.ViewHolder> {
    private FirmBaseFragment.OnFragmentInteractionListener listener;
    private ArrayList<FirmwareUpdateInfo> firmwareUpdateInfoList;

    /**
     * The list is stored, not copied. After it changes, this adapter must be notified before the
     * rows show the change.
     */
    public UpdateFirmwareInfoAdapter(ArrayList<FirmwareUpdateInfo> firmwareUpdateInfoList, FirmBaseFragment.OnFragmentInteractionListener listener) {
        this.firmwareUpdateInfoList = firmwareUpdateInfoList;
        this.listener = listener;
    }

    /**
     * A non-static inner class, so bind can reach the adapter's listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        Context context;
        TextView firmVersionView;
        TextView warningMessageView;
        SettingRow detailInfoView;

        public ViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            firmVersionView = (TextView) itemView.findViewById(R.id.firm_latest_version);
            warningMessageView = (TextView) itemView.findViewById(R.id.warning_message);
            detailInfoView = (SettingRow) itemView.findViewById(R.id.setting_row_detail_info);
        }

        public void bind(final FirmwareUpdateInfo firmwareInfo) {
            // The current-version format string is reused here and filled with the model name and
            // the latest firmware version.
            firmVersionView.setText(String.format(context.getString(R.string.text_firm_current_version), firmwareInfo.getModelName(), firmwareInfo.getLatestFirmInfo().getVersion()));
            detailInfoView.setOnClickListener(new SettingRow.OnClickListener() {
                @Override
                public void onClick(boolean checked) {
                    // The constructor must be given a non-null listener, since it is called here
                    // without a check.
                    listener.onClickDetailInfoButton(firmwareInfo.getModelName());
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_update_firmware_info, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // position indexes directly into the list held by the adapter.
        holder.bind(firmwareUpdateInfoList.get(position));
    }

    @Override
    public int getItemCount() {
        return firmwareUpdateInfoList.size();
    }

}

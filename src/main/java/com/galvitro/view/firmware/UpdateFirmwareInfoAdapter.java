/*
 * RecyclerView adapter with one row per FirmwareUpdateInfo. Each row shows the model name with the
 * latest version and release date, and has a detail row that reports the model name to the
 * listener. The holder looks up its views once, and bind refreshes the text and click handler each
 * time a row is reused.
 */
package com.galvitro.view.firmware;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galvitro.R;
import com.galvitro.api.entity.FirmwareUpdateInfo;
import com.galvitro.view.SettingRow;

import java.util.ArrayList;

public class UpdateFirmwareInfoAdapter extends RecyclerView.Adapter<UpdateFirmwareInfoAdapter.ViewHolder> {
    /**
     * Held by reference; the adapter reads it for each bind and for the count but never changes
     * it.
     */
    private ArrayList<FirmwareUpdateInfo> firmwareUpdateInfoList;
    private FirmBaseFragment.OnFragmentInteractionListener listener;

    public UpdateFirmwareInfoAdapter(ArrayList<FirmwareUpdateInfo> firmwareUpdateInfoList, FirmBaseFragment.OnFragmentInteractionListener listener) {
        this.firmwareUpdateInfoList = firmwareUpdateInfoList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_update_firmware_info, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position indexes the list directly, so it has to stay within getItemCount.
        FirmwareUpdateInfo firmwareInfo = firmwareUpdateInfoList.get(position);

        holder.bind(firmwareInfo);
    }

    @Override
    public int getItemCount() {
        return firmwareUpdateInfoList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        Context context;
        TextView firmVersionView;
        TextView warningMessageView;
        SettingRow detailInfoView;

        public ViewHolder(View view) {
            super(view);

            context = view.getContext();
            firmVersionView = (TextView) view.findViewById(R.id.firm_latest_version);
            warningMessageView = (TextView) view.findViewById(R.id.warning_message);
            detailInfoView = (SettingRow)view.findViewById(R.id.setting_row_detail_info);

        }

        public void bind(final FirmwareUpdateInfo firmwareInfo) {
            String modelName;
            // A latest-firmware file path containing the literal "bx1" selects the fixed
            // model-name string instead of getModelName.
            if (firmwareInfo.getLatestFirmInfo().getFilePath().contains("bx1")) {
                modelName = "RICOH THETA SC2 for Business";
            } else {
                modelName = firmwareInfo.getModelName();
            }

            // The version and the release date are joined with no separator and inserted into the
            // current-version format string.
            firmVersionView.setText(String.format(context.getString(R.string.text_firm_current_version)
                    , modelName, firmwareInfo.getLatestFirmInfo().getVersion() + firmwareInfo.getLatestReleaseDate(false)));

            // Set again on every bind so a recycled row reports the model name of the item it now
            // shows.
            detailInfoView.setOnClickListener(new SettingRow.OnClickListener() {
                @Override
                public void onClick(boolean isChecked) {
                    listener.onClickDetailInfoButton(firmwareInfo.getModelName());
                }
            });

        }
    }
}

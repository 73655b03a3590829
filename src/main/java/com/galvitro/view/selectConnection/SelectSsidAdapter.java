/*
 * RecyclerView adapter over an in-memory list of SSID strings: clear and add change the list and
 * notify the view, and onBindViewHolder shows each string in the stock single-line row and wires
 * its click to the listener.
 */
package com.galvitro.view.selectConnection;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of camera networks (SSIDs) on the connection screen: one row of text each; a tap on a
 * row reports its SSID to the listener.
 */
public class SelectSsidAdapter extends RecyclerView.Adapter<SelectSsidAdapter.ViewHolder> {

    /**
     * Kept in insertion order with no duplicate check, so adding one SSID twice shows two rows.
     */
    private final List<String> ssidList = new ArrayList<>();
    private final OnSelectSsidListener listener;

    public SelectSsidAdapter(OnSelectSsidListener listener) {
        this.listener = listener;
    }

    public void clear() {
        ssidList.clear();
        notifyDataSetChanged();
    }

    public void add(String ssid) {
        ssidList.add(ssid);
        // Only the new last row is announced, e.g. adding to a list of 2 inserts position 2.
        notifyItemInserted(ssidList.size() - 1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String ssid = ssidList.get(position);
        holder.ssidText.setText(ssid);
        // A new listener on every bind captures this position's SSID, so a recycled row reports
        // what it currently shows; a null listener would throw on tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(ssid);
            }
        });
    }

    @Override
    public int getItemCount() {
        return ssidList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView ssidText;

        ViewHolder(View itemView) {
            super(itemView);
            // text1 is the TextView inside simple_list_item_1.
            ssidText = itemView.findViewById(android.R.id.text1);
        }
    }
}

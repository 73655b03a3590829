/*
 * Lists every plugin so the user can pick one that is not already placed in a slot. On binding, a
 * plugin whose package appears in pluginOrders is shown disabled with its one-based slot number.
 * Any other plugin shows a checkbox that is checked only at the selected position. Tapping an
 * enabled row makes it the single selection, rebinds the old and new rows, and records that row's
 * package name. The caller reads the package name through getCheckedPluginPackageName.
 */
package com.galvitro.view.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvitro.R;
import com.galvitro.thetalibrary.http.entity.Plugins;

import java.util.ArrayList;

public class PluginSelectViewAdapter extends RecyclerView.Adapter<PluginSelectViewAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Plugins> pluginList;
    private ArrayList<String> pluginOrders;
    /**
     * Empty until a row has been tapped.
     */
    private String checkedPluginPackageName = "";
    /**
     * Position of the tapped row, or -1 while none has been chosen.
     */
    private int selected = -1;

    public PluginSelectViewAdapter(Context context, ArrayList<Plugins> plugins, ArrayList<String> pluginOrders) {
        super();
        this.context = context;
        this.pluginList = plugins;
        this.pluginOrders = pluginOrders;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout listArea;
        TextView pluginName;
        TextView orderNumber;
        CheckBox selectPlugin;
        /**
         * The text colours read when the holder is created, so that setEnable(true) can restore
         * them later.
         */
        ColorStateList pluginNameColors;
        ColorStateList orderNumberColors;

        public ViewHolder(View view) {
            super(view);
            listArea = (LinearLayout) view.findViewById(R.id.list_area);
            // Clicks are taken on the row area, and setEnable(false) turns that area off for
            // plugins already placed in a slot.
            listArea.setOnClickListener(this);
            pluginName = (TextView) view.findViewById(R.id.plugin_name);
            orderNumber = (TextView) view.findViewById(R.id.plugin_order);
            selectPlugin = (CheckBox) view.findViewById(R.id.plugin_select);
            pluginNameColors = pluginName.getTextColors();
            orderNumberColors = orderNumber.getTextColors();
        }

        public void setEnable(boolean enable) {
            listArea.setEnabled(enable);
            // Enabling restores the text colours read at creation, so a recycled holder does not
            // keep the disabled colour.
            if (!enable) {
                pluginName.setTextColor(context.getResources().getColor(R.color.text_menu_disable));
                orderNumber.setTextColor(context.getResources().getColor(R.color.text_menu_disable));
            } else {
                pluginName.setTextColor(pluginNameColors);
                orderNumber.setTextColor(orderNumberColors);
            }
        }

        @Override
        public void onClick(View v) {
            // The holder's current adapter position, which can differ from the position it had
            // when it was bound.
            int pos = getAdapterPosition();

            // The rebind happens on a later layout pass, after selected has been set below, so the
            // tapped row is bound as checked. The view payload is not read by the two-argument
            // onBindViewHolder.
            notifyItemChanged(pos, v);
            if (selected != pos) {
                // Rebinds the previously chosen row so that its checkbox is cleared.
                notifyItemChanged(selected);
            }
            selected = pos;
            // Stores the package name rather than the position, so the caller gets the identity of
            // the chosen plugin.
            checkedPluginPackageName = pluginList.get(selected).getPackageName();
        }
    }

    @Override
    public PluginSelectViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_plugin_select, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PluginSelectViewAdapter.ViewHolder holder, final int position) {
        Plugins pickUpPlugin = pluginList.get(position);
        holder.pluginName.setText(pickUpPlugin.getPluginName());

        // The plugin's index in pluginOrders is its slot. A plugin at index 1 shows the number 2;
        // -1 means it has no slot.
        int order = pluginOrders.indexOf(pickUpPlugin.getPackageName());
        if (order != -1) {
            holder.setEnable(false);
            holder.orderNumber.setVisibility(View.VISIBLE);
            holder.orderNumber.setText(context.getString(R.string.text_plugin_number, order + 1));
            holder.selectPlugin.setVisibility(View.GONE);
        } else {
            // Views are recycled, so each branch restores the state that the other branch changes.
            holder.setEnable(true);
            holder.orderNumber.setVisibility(View.GONE);
            holder.selectPlugin.setVisibility(View.VISIBLE);
            if (selected == position) {
                holder.selectPlugin.setChecked(true);
            } else {
                holder.selectPlugin.setChecked(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return pluginList.size();
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the position.
        return position;
    }

    public String getCheckedPluginPackageName() {
        return checkedPluginPackageName;
    }


}

/*
 * Lists every plugin so that one not yet in the order can be picked with a single-choice checkbox.
 * Plugins already in pluginOrders appear disabled, showing their slot number instead of a
 * checkbox. Tapping a row records its adapter position in selected and the plugin's package in
 * checkedPluginPackageName. It then rebinds the old and new rows so that only one box stays
 * checked.
 */
package cn.galvitro.view.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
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
     * Adapter position of the picked row; -1 until a row is tapped.
     */
    private int selected = -1;
    /**
     * Empty until a row is tapped.
     */
    private String checkedPluginPackageName = "";

    public PluginSelectViewAdapter(Context context, ArrayList<Plugins> pluginList, ArrayList<String> pluginOrders) {
        this.context = context;
        this.pluginList = pluginList;
        this.pluginOrders = pluginOrders;
    }

    public String getCheckedPluginPackageName() {
        return this.checkedPluginPackageName;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.adapter_plugin_select, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Plugins plugins = pluginList.get(position);
        holder.pluginName.setText(plugins.getPluginName());
        // Slot index of this plugin, or -1 when it has no slot.
        int orderIndex = pluginOrders.indexOf(plugins.getPackageName());
        if (orderIndex != -1) {
            // Views are recycled, so each branch restores the state that the other branch changes.
            holder.setEnable(false);
            holder.orderNumber.setVisibility(View.VISIBLE);
            holder.orderNumber.setText(context.getString(R.string.text_plugin_number, orderIndex + 1));
            holder.selectPlugin.setVisibility(View.GONE);
        } else {
            holder.setEnable(true);
            holder.orderNumber.setVisibility(View.GONE);
            holder.selectPlugin.setVisibility(View.VISIBLE);
            if(selected == position) {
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
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout listArea;
        TextView pluginName;
        TextView orderNumber;
        CheckBox selectPlugin;
        ColorStateList pluginNameColors;
        ColorStateList orderNumberColors;

        public ViewHolder(View v) {
            super(v);
            listArea = (LinearLayout) v.findViewById(R.id.list_area);
            listArea.setOnClickListener(this);
            pluginName = (TextView) v.findViewById(R.id.plugin_name);
            orderNumber = (TextView) v.findViewById(R.id.plugin_order);
            selectPlugin = (CheckBox) v.findViewById(R.id.plugin_select);
            // Keeps the layout's own colors so that setEnable(true) can restore them after a
            // disabled bind.
            pluginNameColors = pluginName.getTextColors();
            orderNumberColors = orderNumber.getTextColors();
        }

        /**
         * A disabled list area does not run onClick, so plugins that already have a slot cannot be
         * picked.
         */
        public void setEnable(boolean isEnable) {
            listArea.setEnabled(isEnable);
            if (!isEnable) {
                pluginName.setTextColor(context.getResources().getColor(R.color.text_menu_disable));
                orderNumber.setTextColor(context.getResources().getColor(R.color.text_menu_disable));
            } else {
                pluginName.setTextColor(pluginNameColors);
                orderNumber.setTextColor(orderNumberColors);
            }
        }

        @Override
        public void onClick(View v) {
            // With row 2 picked, tapping row 4 sets selected to 4 and rebinds rows 4 and 2, which
            // checks 4 and clears 2; tapping the same row again rebinds only that row.
            int pastSelected = selected;
            selected = getAdapterPosition();
            notifyItemChanged(selected, v);
            if(pastSelected != selected) {
                notifyItemChanged(pastSelected);
            }
            checkedPluginPackageName = pluginList.get(selected).getPackageName();
        }
    }
}

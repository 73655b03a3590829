/*
 * Backs a reorderable list of the chosen plugins, holding their names in slot order rather than
 * the plugins themselves. The constructor turns package names into plugin names, and moveItem and
 * removeItem edit that name list. getOrderedPluginPackageList then turns the names back into
 * package names padded to three slots. The size listener has to be set before rows are bound,
 * because each bind reports the current count to it.
 */
package cn.galvitro.view.plugin;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvitro.R;

import com.galvitro.thetalibrary.http.entity.Plugins;

import java.util.ArrayList;

public class PluginOrdersViewAdapter extends RecyclerView.Adapter<PluginOrdersViewAdapter.ViewHolder> {
    private Context context;
    private ArrayList<Plugins> pluginList;
    private ArrayList<String> orderPluginNameList;
    /**
     * Slot count that the package list is padded up to.
     */
    private final int MAX_LIST = 3;

    private ChangeListSizeListener listener;

    public PluginOrdersViewAdapter(Context context, ArrayList<Plugins> pluginList, ArrayList<String> pluginOrders) {
        this.orderPluginNameList = new ArrayList<>();
        this.context = context;
        this.pluginList = pluginList;
        // Walks the orders first so the names keep slot order; an entry that matches no plugin
        // adds nothing, and one that matches several plugins adds a name for each.
        for(String packageName : pluginOrders) {
            for(Plugins p : pluginList) {
                if(packageName.equals(p.getPackageName())) {
                    orderPluginNameList.add(p.getPluginName());
                }
            }
        }
    }

    public void setChangeListSizeListener(ChangeListSizeListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.adapter_plugin_orders, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Rows are numbered from 1, so position 0 shows the number 1.
        holder.orderNumber.setText(context.getString(R.string.text_plugin_number, position + 1));
        holder.pluginName.setText(orderPluginNameList.get(position));
        listener.onChangeListSize(orderPluginNameList.size());
    }

    @Override
    public int getItemCount() {
        return orderPluginNameList.size();
    }

    /**
     * Swaps the two names and sends no change notification itself.
     */
    public void moveItem(int from, int to) {
        // Swap objects
        String prevName = orderPluginNameList.get(from);
        String nextName = orderPluginNameList.get(to);
        orderPluginNameList.set(from, nextName);
        orderPluginNameList.set(to, prevName);
    }

    /**
     * Maps each name back to the package of the first plugin with that name, then pads with empty
     * strings, so names [A, B] give [pkgA, pkgB, ""]. A name that matches no plugin is dropped,
     * and a list that is already three long gets no padding.
     */
    public ArrayList<String> getOrderedPluginPackageList() {
        ArrayList<String> pluginPackages = new ArrayList<>();
        for(String name : orderPluginNameList) {
            for(Plugins p : pluginList) {
                if (p.getPluginName().equals(name)) {
                    pluginPackages.add(p.getPackageName());
                    break;
                }
            }
        }

        // Fill the remaining slots with empty entries
        for (int i = pluginPackages.size(); i < MAX_LIST; i++) {
            pluginPackages.add("");
        }
        return pluginPackages;
    }

    /**
     * Only the removal is notified; the new size reaches the listener on the next bind.
     */
    public void removeItem(int position) {
        orderPluginNameList.remove(position);
        notifyItemRemoved(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView orderNumber;
        TextView pluginName;
        RelativeLayout backgroundView;
        LinearLayout foregroundView;

        public ViewHolder(View itemview) {
            super(itemview);
            orderNumber = (TextView) itemview.findViewById(R.id.order_number);
            pluginName = (TextView) itemview.findViewById(R.id.plugin_name);
            backgroundView = (RelativeLayout) itemview.findViewById(R.id.swipe_background);
            foregroundView = (LinearLayout) itemview.findViewById(R.id.swipe_foreground);
        }
    }

    public interface ChangeListSizeListener {
        void onChangeListSize(int listSize);
    }
}

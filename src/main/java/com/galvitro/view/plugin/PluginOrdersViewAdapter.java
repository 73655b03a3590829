/*
 * Backs a reorderable list of plugin slots. It holds display names in slot order and converts them
 * back to package names when asked. The constructor maps the given package order to names.
 * moveItem swaps two entries and removeItem drops one. getOrderedPluginPackageList maps each name
 * back to its package and pads the result with empty strings up to three entries. Every bind
 * reports the current list size to a ChangeListSizeListener, so one must be set through
 * setChangeListSizeListener before the list is first laid out.
 */
package com.galvitro.view.plugin;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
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

    /**
     * The fixed number of slots that the returned package list is padded to.
     */
    private final int MAX_LIST = 3;

    private Context context;
    private ArrayList<Plugins> pluginList;
    /**
     * Empty package entries match no plugin and are dropped. For example, ["a", "", "b"] yields
     * two names in the order a, b.
     */
    private ArrayList<String> orderPluginNameList = new ArrayList();
    private ChangeListSizeListener listener;

    public PluginOrdersViewAdapter(Context context, ArrayList<Plugins> pluginList, ArrayList<String> orderPackageName) {
        this.context = context;
        this.pluginList = pluginList;

        // The outer loop keeps the slot order. A package that appears twice in pluginList adds its
        // name twice.
        for (String pickUpPackageName : orderPackageName) {
            for (Plugins plugins : pluginList) {
                if (pickUpPackageName.equals(plugins.getPackageName())) {
                    orderPluginNameList.add(plugins.getPluginName());
                }
            }
        }
    }

    public interface ChangeListSizeListener {
        void onChangeListSize(int size);
    }

    public void setChangeListSizeListener(ChangeListSizeListener listener) {
        this.listener = listener;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView orderNumber;
        TextView pluginName;
        RelativeLayout backgroundView;
        LinearLayout foregroundView;

        public ViewHolder(View view) {
            super(view);
            orderNumber = (TextView) view.findViewById(R.id.order_number);
            pluginName = (TextView) view.findViewById(R.id.plugin_name);
            backgroundView = (RelativeLayout) view.findViewById(R.id.swipe_background);
            foregroundView = (LinearLayout) view.findViewById(R.id.swipe_foreground);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_plugin_orders, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The number shown is one-based, so position 0 is labelled with 1.
        holder.orderNumber.setText(context.getString(R.string.text_plugin_number, position + 1));
        holder.pluginName.setText(orderPluginNameList.get(position));
        // Reports the size on every bind, including after a removal. The listener must already be
        // set, since it is called without a null check.
        listener.onChangeListSize(orderPluginNameList.size());
    }

    @Override
    public int getItemCount() {
        return orderPluginNameList.size();
    }


    /**
     * Swaps two entries instead of shifting the ones between them: on [A, B, C], moveItem(0, 2)
     * gives [C, B, A]. It sends no change notification itself.
     */
    public void moveItem(int fromPosition, int toPosition) {
        String pluginAfterSwap = orderPluginNameList.get(fromPosition);
        String pluginBeforeSwap = orderPluginNameList.get(toPosition);
        orderPluginNameList.set(fromPosition, pluginBeforeSwap);
        orderPluginNameList.set(toPosition, pluginAfterSwap);
    }

    /**
     * Each name resolves to the first plugin with an equal name, which is why the loop breaks. For
     * example, two names give [pkgA, pkgB, ""].
     */
    public ArrayList<String> getOrderedPluginPackageList() {
        ArrayList<String> packageList = new ArrayList<String>();

        for (String pickUpName : orderPluginNameList) {
            for (Plugins plugins : pluginList) {
                if (plugins.getPluginName().equals(pickUpName)) {
                    packageList.add(plugins.getPackageName());
                    break;
                }
            }
        }

        // Adds nothing when the list already holds MAX_LIST or more entries.
        for (int i = packageList.size(); i < MAX_LIST; i++) {
            packageList.add("");
        }
        return packageList;
    }

    public void removeItem(int position) {
        // The entry is removed before notifyItemRemoved so that getItemCount already reflects the
        // new size when RecyclerView reacts.
        orderPluginNameList.remove(position);
        notifyItemRemoved(position);
    }

}

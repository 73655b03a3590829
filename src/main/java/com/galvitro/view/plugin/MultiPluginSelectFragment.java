/*
 * Lets the user choose which plugin fills one slot of the plugin order. onCreate reads the slot
 * index and both lists from the arguments, then sorts the plugins with PluginComparator before
 * PluginSelectViewAdapter displays them. The done menu item writes the checked plugin's package
 * name into that slot and sends the whole order list to the inherited listener. The back key, and
 * done with nothing checked, return through onClickSettingPluginButton without changing the order.
 */
package com.galvitro.view.plugin;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cn.galvitro.R;
import com.galvitro.thetalibrary.http.entity.Plugins;

import java.util.ArrayList;
import java.util.Collections;

public class MultiPluginSelectFragment extends PluginSettingBaseFragment {

    /**
     * Zero-based index of the pluginOrders slot being edited.
     */
    private int orderPosition;
    private ArrayList<Plugins> pluginsList;
    private PluginSelectViewAdapter adapter;
    private ArrayList<String> pluginOrders;

    public static MultiPluginSelectFragment newInstance(int position, ArrayList<Plugins> pluginsList, ArrayList<String> pluginOrders) {
        MultiPluginSelectFragment fragment = new MultiPluginSelectFragment();
        Bundle args = new Bundle();
        args.putInt("PLUGIN_ORDER_NUMBER", position);
        args.putParcelableArrayList("EXTENDED_APPLICATIONS", pluginsList);
        args.putStringArrayList("PLUGIN_ORDER_LIST", pluginOrders);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orderPosition = getArguments().getInt("PLUGIN_ORDER_NUMBER");
            pluginsList = getArguments().getParcelableArrayList("EXTENDED_APPLICATIONS");
            pluginOrders = getArguments().getStringArrayList("PLUGIN_ORDER_LIST");

            // The sort runs before onCreateView builds the adapter, so rows appear in
            // PluginComparator order.
            Collections.sort(pluginsList, new PluginComparator());
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // The title shows the slot one-based, so orderPosition 0 displays as plugin number 1.
        getActivity().setTitle(getString(R.string.text_plugin_number,orderPosition+1));

        View view = inflater.inflate(R.layout.fragment_multi_plugin_selected, container, false);

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the key release and consumes it, leaving pluginOrders untouched.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (mListener != null) {
                        mListener.onClickSettingPluginButton();
                    }
                    return true;
                }else {
                    return false;
                }
            }
        });

        // The adapter receives the current order list as well as the sorted plugins, and it alone
        // tracks which plugin is checked.
        adapter = new PluginSelectViewAdapter(getActivity().getApplicationContext(), pluginsList,pluginOrders);

        RecyclerView plugin_listView = (RecyclerView) view.findViewById(R.id.order_recycle_view);
        plugin_listView.setHasFixedSize(false);
        plugin_listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        plugin_listView.setAdapter(adapter);

        return view;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_plugin_done, menu);
        MenuItem nextItem = menu.findItem(R.id.popup_menu_item);
        nextItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (mListener != null) {
                    String pluginName = adapter.getCheckedPluginPackageName();
                    // An empty package name means no plugin is checked; in that case done behaves
                    // like the back key.
                    if (!pluginName.isEmpty()) {
                        // orderPosition must be smaller than the size of pluginOrders, or set
                        // throws IndexOutOfBoundsException. For example, with [a, b, ""], slot 2
                        // and c checked, the list becomes [a, b, c] before it is passed on.
                        pluginOrders.set(orderPosition, pluginName);
                        mListener.onChangePluginsOrder(pluginOrders);
                    } else {
                        mListener.onClickSettingPluginButton();
                    }
                }
                return false;
            }
        });
    }

}

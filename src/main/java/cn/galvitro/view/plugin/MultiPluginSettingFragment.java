/*
 * Shows up to three plugin slots, one per position in the order list, and each slot names the
 * plugin whose package sits at that position. Each slot also has a start row, and the screen has
 * one add row. Both lists arrive as arguments in newInstance and are read back in onCreate, and
 * onCreateView needs both to be non-null. Taps are not handled here: they are forwarded through
 * mListener as a slot index or a package name, and the options menu forwards its one item the same
 * way.
 */
package cn.galvitro.view.plugin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.galvitro.R;
import cn.galvitro.view.SettingRow;

import com.galvitro.thetalibrary.http.entity.Plugins;

import java.util.ArrayList;
import java.util.List;

public class MultiPluginSettingFragment extends PluginSettingBaseFragment {

    /**
     * Plugins available on the device, matched against pluginOrders by package name.
     */
    private ArrayList<Plugins> pluginsList;
    /**
     * Package name per slot, in slot order; an empty string marks an empty slot, which the add-row
     * logic below relies on.
     */
    private ArrayList<String> pluginOrders;

    protected SettingRow selectedPluginRow1;
    protected SettingRow selectedPluginRow2;
    protected SettingRow selectedPluginRow3;

    /**
     * Both lists go into the argument bundle so they come back with the fragment; the keys must
     * match the ones read in onCreate.
     */
    public static MultiPluginSettingFragment newInstance(ArrayList<Plugins> pluginsList, ArrayList<String> pluginOrderList) {
        MultiPluginSettingFragment fragment = new MultiPluginSettingFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("EXTENDED_APPLICATIONS", pluginsList);
        args.putStringArrayList("PLUGIN_ORDER_LIST", pluginOrderList);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pluginsList = getArguments().getParcelableArrayList("EXTENDED_APPLICATIONS");
            pluginOrders = getArguments().getStringArrayList("PLUGIN_ORDER_LIST");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        getActivity().setTitle(R.string.text_plugin);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_multi_plugin_setting, container,
                false);

        LinearLayout pluginArea1 = (LinearLayout) view.findViewById(R.id.plugin_area_1);
        LinearLayout pluginArea2 = (LinearLayout) view.findViewById(R.id.plugin_area_2);
        LinearLayout pluginArea3 = (LinearLayout) view.findViewById(R.id.plugin_area_3);

        selectedPluginRow1 = (SettingRow) view.findViewById(R.id.btn_row_plugin1);
        selectedPluginRow2 = (SettingRow) view.findViewById(R.id.btn_row_plugin2);
        selectedPluginRow3 = (SettingRow) view.findViewById(R.id.btn_row_plugin3);

        // Each title is the plugin text followed by the slot number, so the first slot reads as
        // that text plus "1".
        final StringBuilder title1 = new StringBuilder();
        title1.append(getString(R.string.text_plugin))
                .append("1");
        final StringBuilder title2 = new StringBuilder();
        title2.append(getString(R.string.text_plugin))
                .append("2");
        final StringBuilder title3 = new StringBuilder();
        title3.append(getString(R.string.text_plugin))
                .append("3");

        List<String> pluginNameList = new ArrayList<String>();

        // pluginNameList only grows when a package matches, so its indexes need not line up with
        // order indexes. Each slot therefore takes its name straight from the matching plugin.
        for (int orderIndex = 0; orderIndex < pluginOrders.size(); orderIndex++) {
            // For each slot, every plugin whose package equals that slot's entry fills the slot;
            // with orders ["a", "", "b"], slots 1 and 3 show plugins a and b, and an entry no
            // plugin matches leaves its area as the layout defined it.
            for (Plugins p : pluginsList) {
                if(p.getPackageName().equals(pluginOrders.get(orderIndex))) {
                    pluginNameList.add(p.getPluginName());
                    // Add plugin area
                    switch (orderIndex) {
                        // Tapping a filled slot's row reports that slot's own index, here 0, to
                        // onClickAddPluginButton.
                        case 0:
                            pluginArea1.setVisibility(View.VISIBLE);
                            selectedPluginRow1.setTitle(title1.toString());
                            selectedPluginRow1.setStatus(p.getPluginName());
                            selectedPluginRow1.setEnabled(true);
                            selectedPluginRow1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mListener != null) {
                                        mListener.onClickAddPluginButton(0);
                                    }
                                }
                            });
                            break;
                        case 1:
                            pluginArea2.setVisibility(View.VISIBLE);
                            selectedPluginRow2.setTitle(title2.toString());
                            selectedPluginRow2.setStatus(p.getPluginName());
                            selectedPluginRow2.setEnabled(true);
                            selectedPluginRow2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mListener != null) {
                                        mListener.onClickAddPluginButton(1);
                                    }
                                }
                            });
                            break;
                        case 2:
                            pluginArea3.setVisibility(View.VISIBLE);
                            selectedPluginRow3.setTitle(title3.toString());
                            selectedPluginRow3.setStatus(p.getPluginName());
                            selectedPluginRow3.setEnabled(true);
                            selectedPluginRow3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mListener != null) {
                                        mListener.onClickAddPluginButton(2);
                                    }
                                }
                            });
                            break;
                        // Order positions past the third have no area and are ignored.
                        default:
                            break;
                    }
                }
            }
        }

        // Start plugin setting
        View.OnClickListener startPluginListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Stays null for any other view id, and the listener still receives it.
                String packageName = null;
                switch (view.getId()) {
                    case R.id.btn_row_start_plugin1:
                        // The entry is read at click time, so a slot that is empty yields an empty
                        // string.
                        packageName = pluginOrders.get(0);
                        break;
                    case R.id.btn_row_start_plugin2:
                        packageName = pluginOrders.get(1);
                        break;
                    case R.id.btn_row_start_plugin3:
                        packageName = pluginOrders.get(2);
                        break;
                    default:
                        break;
                }
                if (mListener != null) {
                    mListener.onClickOpenPluginSetting(packageName);
                }
            }
        };
        view.findViewById(R.id.btn_row_start_plugin1).setOnClickListener(startPluginListener);
        view.findViewById(R.id.btn_row_start_plugin2).setOnClickListener(startPluginListener);
        view.findViewById(R.id.btn_row_start_plugin3).setOnClickListener(startPluginListener);

        // Add plugin button
        int addButtonIndex = pluginOrders.indexOf("");
        // indexOf("") gives the first empty slot, or -1 when every slot is filled; for example,
        // ["a", "", ""] gives 1.
        SettingRow selectedPlugin = (SettingRow) view.findViewById(
                R.id.btn_row_add_plugin);
        // Enable add button only when an empty slot exists
        if (addButtonIndex > -1) {
            selectedPlugin.setEnabled(true);
            selectedPlugin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The index is looked up again at click time rather than reusing
                        // addButtonIndex.
                        mListener.onClickAddPluginButton(pluginOrders.indexOf(""));
                    }
                }
            });
        } else {
            selectedPlugin.setEnabled(false);
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_plugin_popup, menu);
        menu.findItem(R.id.popup_menu_item).setOnMenuItemClickListener(
                new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (mListener != null) {
                            mListener.onClickSelectedPluginButton();
                        }
                        // Returning false leaves the click unconsumed, so normal menu handling
                        // still follows.
                        return false;
                    }
                });
    }

}

/*
 * Shows up to three numbered plugin slots from an ordered list of package names and routes the
 * user's taps on them to the host. pluginOrders gives one package name per slot, with an empty
 * string for a free slot. Each filled slot is matched by package name against pluginsList to get
 * its display name, and its area is revealed. Taps on a slot row, on a start row, on the add row
 * and on the menu item each become one OnFragmentInteractionListener call. onCreate must run
 * before onCreateView, because onCreateView reads both lists that onCreate takes from the
 * arguments.
 */
package com.galvitro.view.plugin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.galvitro.R;
import com.galvitro.thetalibrary.http.entity.Plugins;
import com.galvitro.view.SettingRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Needs to be built through newInstance, since both lists come only from the arguments bundle and
 * onCreateView uses them unguarded.
 */
public class MultiPluginSettingFragment extends PluginSettingBaseFragment {

    /**
     * A start row whose slot holds this package opens its setting with isRemoteControl set to
     * true; every other package gets false.
     */
    private static final String REMOTE_CONTROL_PLUGIN = "com.galvitro.remotecontrol";

    private ArrayList<Plugins> pluginsList;
    /**
     * Index i is slot i. For example, ["a", "", "b"] fills slots 0 and 2 and leaves slot 1 free
     * for the add row.
     */
    private ArrayList<String> pluginOrders;

    /**
     * Slot rows are kept as fields, but they are only assigned and configured inside onCreateView.
     */
    protected SettingRow selectedPluginRow1;
    protected SettingRow selectedPluginRow2;
    protected SettingRow selectedPluginRow3;


    /**
     * Stores both lists under the base class keys that onCreate reads back.
     */
    public static MultiPluginSettingFragment newInstance(ArrayList<Plugins> plugins, ArrayList<String> pluginOrders) {
        MultiPluginSettingFragment fragment = new MultiPluginSettingFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(EXTENDED_APPLICATIONS, plugins);
        args.putStringArrayList(PLUGIN_ORDER_LIST, pluginOrders);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            pluginsList = getArguments().getParcelableArrayList(EXTENDED_APPLICATIONS);
            pluginOrders = getArguments().getStringArrayList(PLUGIN_ORDER_LIST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu would not be invoked.
        setHasOptionsMenu(true);
        getActivity().setTitle(R.string.text_plugin);
        View rootView = inflater.inflate(R.layout.fragment_multi_plugin_setting, container, false);
        LinearLayout pluginArea1 = (LinearLayout)rootView.findViewById(R.id.plugin_area_1);
        LinearLayout pluginArea2 = (LinearLayout)rootView.findViewById(R.id.plugin_area_2);
        LinearLayout pluginArea3 = (LinearLayout)rootView.findViewById(R.id.plugin_area_3);

        selectedPluginRow1 = (SettingRow) rootView.findViewById(R.id.btn_row_plugin1);
        selectedPluginRow2 = (SettingRow) rootView.findViewById(R.id.btn_row_plugin2);
        selectedPluginRow3 = (SettingRow) rootView.findViewById(R.id.btn_row_plugin3);

        StringBuilder strBuilder1 = new StringBuilder();
        // Each title is the plugin label string with the slot digit appended and no separator, so
        // slot 2 reads as that label followed by "2".
        strBuilder1.append(getString(R.string.text_plugin)).append(PLUGIN_LABEL_1);
        StringBuilder strBuilder2 = new StringBuilder();
        strBuilder2.append(getString(R.string.text_plugin)).append(PLUGIN_LABEL_2);
        StringBuilder strBuilder3 = new StringBuilder();
        strBuilder3.append(getString(R.string.text_plugin)).append(PLUGIN_LABEL_3);

        // selectedPlugin only grows when a package matches, so its indexes need not line up with
        // slot indexes. Each slot therefore takes its name straight from the matching plugin.
        List<String> selectedPlugin = new ArrayList<String>();
        // Slots are visited in order, and only indexes 0 to 2 have a case below. A slot whose
        // package is "" or matches no plugin leaves its area as the layout defines it.
        for (int i = 0; i < pluginOrders.size(); i++) {
            for (Plugins plugin : pluginsList) {
                // A duplicate package name in pluginsList adds a second name and sets the same
                // slot again.
                if (plugin.getPackageName().equals(pluginOrders.get(i))) {
                    selectedPlugin.add(plugin.getPluginName());
                    switch (i) {
                        case 0:
                            pluginArea1.setVisibility(View.VISIBLE);
                            selectedPluginRow1.setTitle(strBuilder1.toString());
                            selectedPluginRow1.setStatus(plugin.getPluginName());
                            selectedPluginRow1.setEnabled(true);
                            // Tapping a filled slot asks the host to add a plugin for that same
                            // slot index, here 0.
                            selectedPluginRow1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (mListener != null) {
                                        mListener.onClickAddPluginButton(0);
                                    }
                                }
                            });
                            break;
                        case 1:
                            pluginArea2.setVisibility(View.VISIBLE);
                            selectedPluginRow2.setTitle(strBuilder2.toString());
                            selectedPluginRow2.setStatus(plugin.getPluginName());
                            selectedPluginRow2.setEnabled(true);
                            selectedPluginRow2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (mListener != null) {
                                        mListener.onClickAddPluginButton(1);
                                    }
                                }
                            });
                            break;
                        case 2:
                            pluginArea3.setVisibility(View.VISIBLE);
                            selectedPluginRow3.setTitle(strBuilder3.toString());
                            selectedPluginRow3.setStatus(plugin.getPluginName());
                            selectedPluginRow3.setEnabled(true);
                            selectedPluginRow3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (mListener != null) {
                                        mListener.onClickAddPluginButton(2);
                                    }
                                }
                            });
                            break;
                    }
                }
            }
        }

        // One listener serves all three start rows and tells them apart by view id.
        View.OnClickListener startPluginsClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays null if the view id matches none of the three start rows.
                String selectedPluginPackageName = null;
                switch (v.getId()) {
                    case R.id.btn_row_start_plugin1:
                        selectedPluginPackageName = pluginOrders.get(0);
                        break;
                    case R.id.btn_row_start_plugin2:
                        selectedPluginPackageName = pluginOrders.get(1);
                        break;
                    case R.id.btn_row_start_plugin3:
                        selectedPluginPackageName = pluginOrders.get(2);
                        break;
                }
                if (mListener != null) {
                    // The constant's equals is used so a null package name gives false instead of
                    // throwing.
                    if (REMOTE_CONTROL_PLUGIN.equals(selectedPluginPackageName)) {
                        mListener.onClickOpenPluginSetting(selectedPluginPackageName, true);
                    } else {
                        mListener.onClickOpenPluginSetting(selectedPluginPackageName, false);
                    }
                }
            }
        };

        rootView.findViewById(R.id.btn_row_start_plugin1).setOnClickListener(startPluginsClick);
        rootView.findViewById(R.id.btn_row_start_plugin2).setOnClickListener(startPluginsClick);
        rootView.findViewById(R.id.btn_row_start_plugin3).setOnClickListener(startPluginsClick);

        // An empty entry marks a free plugin slot
        int order = pluginOrders.indexOf("");
        // The add row is enabled only while some slot is free. For ["a", "b", ""] the free index
        // is 2; for ["a", "b", "c"] it is -1 and the row is disabled.
        SettingRow addPlugin = (SettingRow) rootView.findViewById(R.id.btn_row_add_plugin);
        if (0 <= order) {
            addPlugin.setEnabled(true);
            addPlugin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        // The first free slot is looked up again at click time instead of reusing
                        // the value found during setup.
                        mListener.onClickAddPluginButton(pluginOrders.indexOf(""));
                    }
                }
            });
        } else {
            addPlugin.setEnabled(false);
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the popup menu item, which takes the user to the plugin selection screen through
        // the host.
        inflater.inflate(R.menu.menu_plugin_popup, menu);
        MenuItem item = menu.findItem(R.id.popup_menu_item);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (mListener != null) {
                    mListener.onClickSelectedPluginButton();
                }
                // Returning false does not consume the click, so the normal menu item handling can
                // still run after the listener call.
                return false;
            }
        });
    }

}

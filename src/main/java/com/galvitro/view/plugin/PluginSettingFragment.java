/*
 * Single-slot plugin screen that shows the name of the first plugin marked as boot. Tapping that
 * row asks the host for the plugin selection screen. Tapping the start row asks the host to open
 * the plugin setting, passing a null package and a flag that is true only when the boot plugin is
 * the remote control package.
 */
package com.galvitro.view.plugin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galvitro.R;
import com.galvitro.thetalibrary.http.entity.Plugins;
import com.galvitro.view.SettingRow;

import java.util.ArrayList;

public class PluginSettingFragment extends PluginSettingBaseFragment {

    private static final String EXTENDED_APPLICATIONS = "EXTENDED_APPLICATIONS";
    private static final String REMOTE_CONTROL_PLUGIN = "com.galvitro.remotecontrol";

    private ArrayList<Plugins> pluginsList;

    public static PluginSettingFragment newInstance(ArrayList<Plugins> plugins) {
        PluginSettingFragment fragment = new PluginSettingFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(EXTENDED_APPLICATIONS, plugins);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            pluginsList = getArguments().getParcelableArrayList(EXTENDED_APPLICATIONS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_plugin_setting, container, false);

        // Both stay null when no plugin is marked as boot, and the row status is then set to null.
        String selectedPlugin = null;
        String selectedPluginPackageName = null;
        SettingRow selectedPluginRow = (SettingRow) rootView.findViewById(R.id.btn_row_plugin1);

        // The first plugin marked as boot wins, because the loop breaks there.
        for (int i = 0; i < pluginsList.size(); i++) {
            if (pluginsList.get(i).isBoot()) {
                selectedPlugin = pluginsList.get(i).getPluginName();
                selectedPluginPackageName = pluginsList.get(i).getPackageName();
                break;
            }
        }

        // Appending "" leaves the title equal to the plugin label string.
        selectedPluginRow.setTitle(getString(R.string.text_plugin) + "");
        selectedPluginRow.setStatus(selectedPlugin);

        View.OnClickListener selectPluginClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickSelectedPluginButton();
                }
            }
        };

        rootView.findViewById(R.id.btn_row_plugin1).setOnClickListener(selectPluginClick);

        // An anonymous class can only capture final or effectively final locals, and the original
        // variable is assigned inside the loop, so a final copy is made for the listener.
        final String selectedPluginPackageName1 = selectedPluginPackageName;
        View.OnClickListener startPluginsClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    if (REMOTE_CONTROL_PLUGIN.equals(selectedPluginPackageName1)) {
                        // The package itself is never passed; the host gets only the remote
                        // control flag.
                        mListener.onClickOpenPluginSetting(null, true);
                    } else {
                        mListener.onClickOpenPluginSetting(null, false);
                    }
                }
            }
        };

        rootView.findViewById(R.id.btn_row_start_plugin1).setOnClickListener(startPluginsClick);

        return rootView;
    }
}

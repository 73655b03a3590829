/*
 * Shows one row naming the boot plugin and one row that opens plugin settings, and forwards both
 * taps through mListener. The plugin list comes from the argument bundle set in newInstance.
 */
package cn.galvitro.view.plugin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galvitro.R;
import cn.galvitro.view.SettingRow;

import com.galvitro.thetalibrary.http.entity.Plugins;

import java.util.ArrayList;

public class PluginSettingFragment extends PluginSettingBaseFragment {

    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String EXTENDED_APPLICATIONS = "EXTENDED_APPLICATIONS";
    private ArrayList<Plugins> pluginsList;

    public static PluginSettingFragment newInstance(ArrayList<Plugins> pluginsList) {
        PluginSettingFragment fragment = new PluginSettingFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(EXTENDED_APPLICATIONS, pluginsList);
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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_plugin_setting, container,
                false);

        SettingRow selectedPlugin = (SettingRow) view.findViewById(
                R.id.btn_row_plugin1);

        // Enable plugin title
        String name = null;
        // Takes the first plugin flagged boot; if none is flagged, name stays null and the row
        // gets a null status.
        for (int i = 0; i < pluginsList.size(); i++) {

            if (pluginsList.get(i).isBoot()) {
                name = pluginsList.get(i).getPluginName();
                break;
            }

        }
        // Appending an empty string leaves the title as the plugin text alone, unlike the numbered
        // titles on the multi-slot screen.
        final StringBuilder title = new StringBuilder();
        title.append(getString(R.string.text_plugin))
                .append("");
        selectedPlugin.setTitle(title.toString());
        selectedPlugin.setStatus(name);

        View.OnClickListener selectedPluginListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickSelectedPluginButton();
                }
            }
        };
        view.findViewById(R.id.btn_row_plugin1).setOnClickListener(selectedPluginListener);

        // Start plugin setting
        View.OnClickListener startPluginListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Passes null in place of a package name.
                    mListener.onClickOpenPluginSetting(null);
                }
            }
        };
        view.findViewById(R.id.btn_row_start_plugin1).setOnClickListener(startPluginListener);

        return view;
    }

}

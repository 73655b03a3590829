/*
 * Shows all plugins sorted by name, with the plugin flagged as boot checked, and switches the boot
 * plugin when another row is tapped. The switch runs SetPluginsAsyncTask on the thread pool.
 * Success and the back key both return through onClickSettingPluginButton, while a failure shows
 * the error dialog. The plugin list arrives in the argument bundle and is sorted in place in
 * onCreate.
 */
package cn.galvitro.view.plugin;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.galvitro.R;
import cn.galvitro.connectiontask.SetPluginsAsyncTask;
import cn.galvitro.connectiontask.ThetaCommandResult;

import com.galvitro.thetalibrary.http.entity.Plugins;

import java.util.ArrayList;
import java.util.Collections;

public class PluginSelectedFragment extends PluginSettingBaseFragment {

    private static final String EXTENDED_APPLICATIONS = "EXTENDED_APPLICATIONS";
    private ArrayList<Plugins> pluginsList;
    /**
     * Row to show as checked; it stays 0 when no plugin is flagged boot, and if several are
     * flagged the last one wins.
     */
    private int checkedItem = 0;

    public static PluginSelectedFragment newInstance(ArrayList<Plugins> pluginsList) {
        PluginSelectedFragment fragment = new PluginSelectedFragment();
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
            // Sorts the list taken from the arguments, so the rows built below follow name order.
            Collections.sort(pluginsList, new PluginComparator());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plugin_selected, container, false);

        // The view needs focus in touch mode to receive key events such as back.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP keeps one back press from firing twice, once for the
                // down event and once for the up event.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    if(mListener != null) {
                        mListener.onClickSettingPluginButton();
                    }
                    return true;
                }
                return false;
            }
        });

        String[] items = new String[pluginsList.size()];
        for (int i = 0; i < pluginsList.size(); i++) {
            Plugins plugin = pluginsList.get(i);
            items[i] = plugin.getPluginName();
            if (plugin.isBoot()) {
                checkedItem = i;
            }
        }

        // Create adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_multiple_choice, items);
        ListView listView = (ListView) view.findViewById(R.id.plugin_listView);
        listView.setAdapter(adapter);
        // The multiple_choice row layout shows a checkbox on each row, and only the boot row is
        // checked here.
        listView.setItemChecked(checkedItem, true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the plugin at the tapped position from the argument list.
                Plugins plugin = (Plugins) getArguments().getParcelableArrayList(EXTENDED_APPLICATIONS)
                        .get(position);

                // Tapping the row that is already checked starts nothing.
                if (checkedItem != position) {
                    new SetPluginsAsyncTask(PluginSelectedFragment.class.getSimpleName(),
                            getActivity().getApplicationContext(), plugin, getFragmentManager(),
                            new SetPluginsAsyncTask.SetPluginsCallback() {
                                @Override
                                public void onComplete(Plugins plugin) {
                                    if(mListener != null) {
                                        mListener.onClickSettingPluginButton();
                                    }
                                }

                                @Override
                                public void onError(ThetaCommandResult result) {
                                    if(mListener != null) {
                                        // The error dialog is shown only while a listener is
                                        // attached.
                                        showPluginSettingErrorDialog();
                                    }
                                }

                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }
        });
        return view;
    }
}

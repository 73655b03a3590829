/*
 * Lists the plugins sorted by name, with the row of the plugin marked as boot checked, and lets
 * the user switch to another plugin. Tapping a row other than the checked one starts
 * SetPluginsAsyncTask with that plugin on the thread pool executor. On success it returns to the
 * settings screen through onClickSettingPluginButton; on error it shows the plugin setting error
 * dialog. Releasing the back key also returns to the settings screen.
 */
package com.galvitro.view.plugin;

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
import com.galvitro.connectiontask.SetPluginsAsyncTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.thetalibrary.http.entity.Plugins;

import java.util.ArrayList;
import java.util.Collections;

public class PluginSelectedFragment extends PluginSettingBaseFragment {

    /**
     * Holds the same string as the base class key, so newInstance and onCreate agree on the
     * argument name.
     */
    private static final String EXTENDED_APPLICATIONS = "EXTENDED_APPLICATIONS";

    /**
     * Stays 0 when no plugin is marked as boot. When several are marked, the last one in sorted
     * order wins.
     */
    private int checkedItem = 0;
    private ArrayList<Plugins> pluginsList;

    public static PluginSelectedFragment newInstance(ArrayList<Plugins> plugins) {
        PluginSelectedFragment fragment = new PluginSelectedFragment();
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
            // Sorts in place, so the list indexes line up with the name array built in
            // onCreateView.
            Collections.sort(pluginsList, new PluginComparator());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plugin_selected, container, false);
        // The view must be focusable and hold focus, or its key listener would not receive the
        // back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release is handled and consumed. The key press returns false.
                if (keyCode == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_UP)) {
                    if(mListener != null){
                        mListener.onClickSettingPluginButton();
                    }
                    return true;
                }
                return false;
            }
        });

        String[] pluginsName = new String[pluginsList.size()];
        for (int i = 0; i < pluginsList.size(); i++) {
            Plugins plugins = pluginsList.get(i);
            pluginsName[i] = plugins.getPluginName();
            if (plugins.isBoot()) {
                checkedItem = i;
            }
        }

        // simple_list_item_multiple_choice gives each row a check mark, and setItemChecked below
        // marks the boot plugin's row.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, pluginsName);
        ListView listView = (ListView) view.findViewById(R.id.plugin_listView);
        listView.setAdapter(adapter);
        listView.setItemChecked(checkedItem, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped plugin is looked up by position in the list read from the arguments.
                Plugins plugins = getArguments().<Plugins>getParcelableArrayList(EXTENDED_APPLICATIONS).get(position);
                // Tapping the row that is already checked starts no task.
                if (checkedItem != position) {
                    // The fragment's simple class name is passed as the task's first argument.
                    new SetPluginsAsyncTask(PluginSelectedFragment.class.getSimpleName(),
                            getActivity().getApplicationContext(),
                            plugins,
                            getFragmentManager(),
                            new SetPluginsAsyncTask.SetPluginsCallback() {
                                @Override
                                public void onComplete(Plugins plugins) {
                                    if (mListener != null) {
                                        mListener.onClickSettingPluginButton();
                                    }
                                }

                                @Override
                                public void onError(ThetaCommandResult result) {
                                    if (mListener != null) {
                                        // showPluginSettingErrorDialog calls mListener directly,
                                        // so it is only called while the listener is set.
                                        showPluginSettingErrorDialog();
                                    }
                                }
                            }
                    ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

        return view;
    }

}

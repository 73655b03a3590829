/*
 * Shows a dialog listing network names in a ListView and reports a tap or a cancel to a
 * NetworkListListener. Title and names travel in the fragment arguments so they survive
 * recreation, while the listener is a plain field set through setListener after newInstance.
 */
package cn.galvitro.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvitro.R;
import cn.galvitro.activity.ThetaBaseActivity;
import cn.galvitro.view.dialog.ThetaDialogFragment;

public class NetworkListDialogFragment extends ThetaDialogFragment {
    private static final String TITLE = "TITLE";
    private static final String NETWORK_LIST = "NETWORK_LIST";
    private NetworkListListener listener;
    interface NetworkListListener {
        void onSelect(String selectedNetwork);
        void onCancel();
    }

    /**
     * Package-private factory; the arguments bundle is the only place the title and list are kept.
     */
    static NetworkListDialogFragment newInstance(String title, String[] networkList) {
        NetworkListDialogFragment fragment = new NetworkListDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putStringArray(NETWORK_LIST, networkList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString(TITLE);
        String[] networkList = getArguments().getStringArray(NETWORK_LIST);
        // A missing list shows an empty dialog instead of failing.
        if (networkList == null) {
            networkList = new String[0];
        }
        // The hosting activity must be a ThetaBaseActivity, or this cast throws
        // ClassCastException.
        final ThetaBaseActivity activity = (ThetaBaseActivity) getActivity();
        final ArrayAdapter adapter = new ArrayAdapter<String>(activity, R.layout.listlayout_network_dialog, networkList);
        final ListView listView = new ListView(activity);
        // The builder uses a ThetaDialog-themed context; the list view is the dialog's whole
        // content, with no buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(title);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The selected SSID is read from the row's text, so the row layout must have a
                // TextView as its root. Without a listener (after recreation) it is not reported.
                if (listener != null) {
                    listener.onSelect(((TextView)view).getText().toString());
                }
                // Dismissing after a selection does not trigger onCancel, so a tap reports only
                // onSelect.
                dismissAllowingStateLoss();
            }
        });
        builder.setView(listView);
        return builder.create();
    }

    /**
     * Runs when the dialog is cancelled, for example with the back key; this is the only path that
     * reports a cancel.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Without a listener (after recreation) the cancel is not reported.
        if (listener != null) {
            listener.onCancel();
        }
    }

    public void setListener(NetworkListListener listener){
        this.listener = listener;
    }
}

/*
 * Dialog that lists network names in a plain ListView and reports the outcome through
 * NetworkListListener. A tapped row's text goes to onSelect and the dialog closes; a cancel goes
 * to onCancel. The title and names travel in the fragment arguments set by newInstance, while the
 * listener lives only in a field.
 */
package com.galvitro.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvitro.R;
import com.galvitro.activity.ThetaBaseActivity;
import com.galvitro.view.dialog.ThetaDialogFragment;

public class NetworkListDialogFragment extends ThetaDialogFragment {
    private static final String TITLE = "TITLE";
    private static final String NETWORK_LIST = "NETWORK_LIST";

    interface NetworkListListener {
        void onSelect(String selectedSSID);
        void onCancel();
    }
    private NetworkListListener listener;
    /**
     * Use this instead of the constructor, since onCreateDialog reads both values from the
     * arguments stored here.
     */
    static NetworkListDialogFragment newInstance(String title, String[] networkList) {
        NetworkListDialogFragment f = new NetworkListDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putStringArray(NETWORK_LIST, networkList);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString(TITLE);
        String[] networks = getArguments().getStringArray(NETWORK_LIST);
        // A missing list shows an empty dialog instead of failing.
        if (networks == null) {
            networks = new String[0];
        }
        // The hosting activity must be a ThetaBaseActivity or this cast throws.
        final ThetaBaseActivity activity = (ThetaBaseActivity) getActivity();

        //noinspection ConstantConditions
        ArrayAdapter adapter = new ArrayAdapter<>(
                activity,
                R.layout.listlayout_network_dialog, networks);

        ListView listView = new ListView(activity);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(
                        getActivity(), R.style.ThetaDialog
                )
        );
        dialogBuilder.setIcon(R.mipmap.ic_launcher);
        dialogBuilder.setTitle(title);
        listView.setAdapter(adapter);
        // setListener should be called before a row is tapped or the dialog is cancelled; when no
        // listener is set, the tap or cancel is not reported. The text of the tapped row is reported
        // as the SSID.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onSelect(((TextView)view).getText().toString());
                }
                // Dismissing, unlike cancelling, does not trigger onCancel, so a selection is
                // reported once, through onSelect only.
                NetworkListDialogFragment.this.dismissAllowingStateLoss();
            }
        });
        dialogBuilder.setView(listView);

        return dialogBuilder.create();
    }

    /**
     * Called when the dialog is cancelled, for example with the back button, not when a row tap
     * dismisses it.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    public void setListener(NetworkListListener listener) {
        this.listener = listener;
    }
}

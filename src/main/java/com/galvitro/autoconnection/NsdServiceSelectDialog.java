/*
 * Lists discovered services by name and passes the tapped one to the attached
 * SelectConnectionActivity to resolve. The list lives in a static field set by newInstance, so a
 * dialog recreated after a configuration change still finds it.
 */
package com.galvitro.autoconnection;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import cn.galvitro.R;
import com.galvitro.activity.SelectConnectionActivity;
import com.galvitro.view.dialog.ThetaDialogFragment;

import java.util.ArrayList;

public class NsdServiceSelectDialog extends ThetaDialogFragment {

    /**
     * Holds the caller's list object itself, so clearing it in onDismiss also empties the caller's
     * list.
     */
    static ArrayList<NsdServiceInfo> nsdServiceInfoList;
    SelectConnectionActivity activity;

    public static NsdServiceSelectDialog newInstance(
        ArrayList<NsdServiceInfo> nsdServiceInfoList) {
        NsdServiceSelectDialog.nsdServiceInfoList = nsdServiceInfoList;
        return new NsdServiceSelectDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to any other activity type fails with a ClassCastException.
        this.activity = (SelectConnectionActivity) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
            new ContextThemeWrapper(getActivity(), R.style.ThetaDialog)
        );

        // The names are taken in list order, so the clicked index which selects the matching
        // NsdServiceInfo.
        String[] items = new String[nsdServiceInfoList.size()];
        for (int i = 0; i < nsdServiceInfoList.size(); i++) {
            items[i] = nsdServiceInfoList.get(i).getServiceName();
        }

        builder.setTitle(getString(R.string.cl_camera_list))
            .setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startThetaResolve(nsdServiceInfoList.get(which));
                }
            });

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The list is kept while the activity is only being recreated, so the new dialog can
        // rebuild its items.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            nsdServiceInfoList.clear();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }
}

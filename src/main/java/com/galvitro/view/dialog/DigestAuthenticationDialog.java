/*
 * Password prompt for one camera found through network service discovery. newInstance stores the
 * NsdServiceInfo, and onCreateDialog shows its service name above a password field. OK passes the
 * service and the typed password to the host's startDigestAuthentication. OK starts disabled when
 * shown, and a TextWatcher re-evaluates it on each edit, enabling it only while the length is in
 * range. The host must be a SelectConnectionActivity.
 */
package com.galvitro.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvitro.R;
import com.galvitro.activity.SelectConnectionActivity;

/**
 * Asks for the digest password of a camera found on the network (client mode) and hands it to the
 * host SelectConnectionActivity, which retries the connection with it. OK is enabled for a password
 * of 8 to 63 characters.
 */
public class DigestAuthenticationDialog extends ThetaDialogFragment {

    private static final String ARG_SERVICE_INFO = "serviceInfo";
    /**
     * The allowed length runs from PASSWORD_MIN inclusive to PASSWORD_MAX exclusive: 8 characters
     * enable OK, 64 disable it again.
     */
    private static final int PASSWORD_MIN = 8;
    private static final int PASSWORD_MAX = 64;

    public static DigestAuthenticationDialog newInstance(NsdServiceInfo serviceInfo) {
        DigestAuthenticationDialog dialog = new DigestAuthenticationDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SERVICE_INFO, serviceInfo);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stored as a Parcelable argument so the service survives recreation of the dialog.
        final NsdServiceInfo serviceInfo = getArguments().getParcelable(ARG_SERVICE_INFO);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_authentication, null);
        ((TextView) view.findViewById(R.id.thetaNameText)).setText(serviceInfo.getServiceName());
        final EditText passwordEdit = view.findViewById(R.id.passwordEdit);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setNegativeButton(R.string.text_general_cancel, null)
                .setPositiveButton(R.string.text_general_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        ((SelectConnectionActivity) getActivity())
                                .startDigestAuthentication(serviceInfo, passwordEdit.getText().toString());
                    }
                })
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // Buttons exist only once the dialog is shown, so the initial disable happens
                // here; without it an empty field would allow OK.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked on every edit, e.g. 7 characters keep OK disabled, while 8 through 63
                // enable it.
                int length = s.length();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setEnabled(PASSWORD_MIN <= length && length < PASSWORD_MAX);
            }
        });
        // Back presses and outside taps don't close it; only Cancel or OK do.
        setCancelable(false);
        return dialog;
    }
}

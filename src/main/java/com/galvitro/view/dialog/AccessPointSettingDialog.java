/*
 * Edits one access point as a round trip. newInstance copies every field of the given AccessPoint
 * into the arguments bundle, and onCreateDialog fills the views from that bundle. On OK, a new
 * AccessPoint is built from the edited views plus the untouched bundle fields and sent with
 * SetAccessPointAsyncTask. The host activity must implement NoticeDialogListener, since both
 * buttons cast it. AlertDialog buttons close the dialog on click, so the camera's answer arrives
 * after the dialog is gone, and only success reaches the host.
 */
package com.galvitro.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppClSecurity;
import com.galvitro.connectiontask.SetAccessPointAsyncTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.thetalibrary.http.entity.AccessPoint;

/**
 * Dialog to add or edit one of the camera's client-mode access points: SSID, security and
 * password. OK sets the access point on the camera, then tells the host (a NoticeDialogListener)
 * through onDialogPositiveClick; a failure shows a toast. Cancel calls onDialogNegativeClick.
 */
public class AccessPointSettingDialog extends ThetaDialogFragment {

    /**
     * Argument keys, one per AccessPoint field; the OK handler reads each field back by the same
     * key.
     */
    private static final String KEY_SSID = "KEY_SSID";
    private static final String KEY_SSID_STEALTH = "KEY_SSID_STEALTH";
    private static final String KEY_SECURITY = "KEY_SECURITY";
    private static final String KEY_PASSWORD = "KEY_PASSWORD";
    private static final String KEY_CONNECTION_PRIORITY = "KEY_CONNECTION_PRIORITY";
    private static final String KEY_IP_ADDRESS_ALLOCATION = "KEY_IP_ADDRESS_ALLOCATION";
    private static final String KEY_IP_ADDRESS = "KEY_IP_ADDRESS";
    private static final String KEY_SUBNET_MASK = "KEY_SUBNET_MASK";
    private static final String KEY_DEFAULT_GATEWAY = "KEY_DEFAULT_GATEWAY";

    public interface NoticeDialogListener {
        void onDialogPositiveClick(ThetaDialogFragment dialog);

        void onDialogNegativeClick(ThetaDialogFragment dialog);
    }

    /**
     * The fields the dialog doesn't show (stealth, priority, addresses) go back to the camera as
     * they were.
     */
    public static AccessPointSettingDialog newInstance(AccessPoint accessPoint) {
        AccessPointSettingDialog dialog = new AccessPointSettingDialog();
        Bundle args = new Bundle();
        // accessPoint must not be null, since every getter is called on it.
        args.putString(KEY_SSID, accessPoint.getSsid());
        // Stealth and priority are stored as Serializable so that a null survives and is cast back
        // unchanged in the OK handler.
        args.putSerializable(KEY_SSID_STEALTH, accessPoint.getSsidStealth());
        args.putString(KEY_SECURITY, accessPoint.getSecurity());
        args.putString(KEY_PASSWORD, accessPoint.getPassword());
        args.putSerializable(KEY_CONNECTION_PRIORITY, accessPoint.getConnectionPriority());
        args.putString(KEY_IP_ADDRESS_ALLOCATION, accessPoint.getIpAddressAllocation());
        args.putString(KEY_IP_ADDRESS, accessPoint.getIpAddress());
        args.putString(KEY_SUBNET_MASK, accessPoint.getSubnetMask());
        args.putString(KEY_DEFAULT_GATEWAY, accessPoint.getDefaultGateway());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the AlertDialog provides the frame through setView.
        View view = inflater.inflate(R.layout.dialog_access_point, null);
        final EditText ssidEdit = (EditText) view.findViewById(R.id.ssidEdit);
        final EditText passwordEdit = (EditText) view.findViewById(R.id.passwordEdit);
        final Spinner securitySpinner = (Spinner) view.findViewById(R.id.securitySpinner);

        ssidEdit.setText(args.getString(KEY_SSID));
        passwordEdit.setText(args.getString(KEY_PASSWORD));
        // The spinner lists AppClSecurity.values() in order; an unknown or missing value shows NONE.
        securitySpinner.setAdapter(new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, AppClSecurity.getNameStringList(getActivity())));
        AppClSecurity security = AppClSecurity.getFromValue(args.getString(KEY_SECURITY));
        securitySpinner.setSelection((security == null ? AppClSecurity.DEFAULT : security).ordinal());

        // The theme wrapper gives the dialog the ThetaDialog style instead of the activity's own
        // theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
        builder.setTitle(R.string.dialog_title_access_point_setting);
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new object is built instead of editing the original, so every field must be
                // copied here; a field left out would reach the camera at AccessPoint's default
                // instead of its old value.
                AccessPoint accessPoint = new AccessPoint();
                accessPoint.setSsid(ssidEdit.getText().toString());
                accessPoint.setSsidStealth((Boolean) args.getSerializable(KEY_SSID_STEALTH));
                // The spinner position indexes values() directly, which holds only while the
                // adapter lists the constants in declaration order.
                AppClSecurity selected = AppClSecurity.values()[securitySpinner.getSelectedItemPosition()];
                accessPoint.setSecurity(selected.getValue());
                // With no security the password is left unset, so text typed before switching to
                // NONE is not sent.
                if (selected != AppClSecurity.NONE) {
                    accessPoint.setPassword(passwordEdit.getText().toString());
                }
                accessPoint.setConnectionPriority((Integer) args.getSerializable(KEY_CONNECTION_PRIORITY));
                accessPoint.setIpAddressAllocation(args.getString(KEY_IP_ADDRESS_ALLOCATION));
                accessPoint.setIpAddress(args.getString(KEY_IP_ADDRESS));
                accessPoint.setSubnetMask(args.getString(KEY_SUBNET_MASK));
                accessPoint.setDefaultGateway(args.getString(KEY_DEFAULT_GATEWAY));

                // Read once here because the callbacks run later, when the dialog may already be
                // detached from its activity.
                final Context context = getActivity();
                // Throws ClassCastException if the host activity doesn't implement
                // NoticeDialogListener.
                final NoticeDialogListener listener = (NoticeDialogListener) context;
                new SetAccessPointAsyncTask(context.getApplicationContext(), accessPoint,
                        new SetAccessPointAsyncTask.CallBackTask() {
                            @Override
                            public void onComplete() {
                                // Runs after the dialog has already closed; the host receives the
                                // dismissed dialog instance.
                                listener.onDialogPositiveClick(AccessPointSettingDialog.this);
                            }

                            @Override
                            public void onError(ThetaCommandResult result) {
                                // The application context lets the toast show after the dialog is
                                // gone; the host is not told of the failure.
                                Toast.makeText(context.getApplicationContext(),
                                        R.string.text_fail_set_access_point, Toast.LENGTH_LONG).show();
                            }
                        }).execute();
            }
        });
        // Cancel reports straight to the host; nothing is sent to the camera.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((NoticeDialogListener) getActivity()).onDialogNegativeClick(AccessPointSettingDialog.this);
            }
        });
        return builder.create();
    }
}

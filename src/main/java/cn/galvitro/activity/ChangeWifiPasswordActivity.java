/*
 * Lets the user set a new Wi-Fi password on the connected camera and, once the camera accepts it,
 * also updates the phone's saved network. onCreate finds the saved config for the current SSID and
 * builds a description with a tappable reset-password link for four known models. The OK button is
 * enabled only for passwords of 8 to 63 characters and opens a confirmation dialog. Confirming
 * runs ChangeWifiPasswordTask, which writes the password in the background and reports the outcome
 * as a ChangeWifiPasswordResult. The outcome is then shown as a completion dialog or as a toast.
 */
package cn.galvitro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvitro.R;
import cn.galvitro.entity.CameraFirmVersion;
import cn.galvitro.entity.ThetaConnectStatus;
import cn.galvitro.eventlistener.OnActivityStartListener;
import cn.galvitro.receiver.ThetaEventReceiver;
import cn.galvitro.util.NetworkSwitcher;
import cn.galvitro.util.WifiController;
import cn.galvitro.view.dialog.SimpleProgressDialog;
import cn.galvitro.view.dialog.ThetaDialogFragment;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.InfoResponseBody;
import com.galvitro.thetalibrary.http.entity.Options;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class ChangeWifiPasswordActivity extends SettingTabBaseActivity {
    private final static int MIN_PASSWORD_LENGTH = 8;
    private final static int MAX_PASSWORD_LENGTH = 63;

    private EditText passwordEditText;
    private Button okButton;
    private WifiConfiguration wifiConfig;
    private WifiManager wifiManager;
    private String connectedSsid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_wifi_password);
        super.onCreate(savedInstanceState);

        // No path in this class sets a different result, so the caller always receives
        // RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        okButton = (Button) findViewById(R.id.btn_change_wifi_password);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The password is read when the dialog's positive button is pressed, not here, so
                // edits made while the dialog is open are sent.
                ThetaDialogFragment fragment = new ChangeWifiPasswordConfirmDialog();
                fragment.show(getFragmentManager(), null);
            }
        });

        passwordEditText = (EditText) findViewById(R.id.wifi_password);
        // The filter stops input past 63 characters, so checkPassword's upper bound can only fail
        // for text set from code.
        passwordEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_PASSWORD_LENGTH)});
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // checkPassword runs only after an edit, so until the first keystroke the button
                // keeps whatever state the layout gives it.
                checkPassword();
            }
        });
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        connectedSsid = WifiController.getSSID(wifiManager);
        // If no saved network matches, wifiConfig stays null and only the camera's password is
        // changed.
        List<WifiConfiguration> configList = wifiManager.getConfiguredNetworks();
        if (configList != null) {
            for (WifiConfiguration config : configList) {
                // Saved SSIDs are quoted, so quotes are stripped before comparing; a saved
                // "\"cam1\"" matches a connected SSID of cam1.
                String ssid_tmp = config.SSID.replaceAll("\"", "");
                if (connectedSsid != null && connectedSsid.equals(ssid_tmp)) {
                    wifiConfig = config;
                    break;
                }
            }
        }

        InfoResponseBody info = ThetaController.info;
        // finish() does not end onCreate, so the return is needed to skip the view setup that
        // reads info.
        if (info == null) {
            failedToConnectToast.show();
            finish();
            return;
        }
        CameraFirmVersion camera = new CameraFirmVersion(info);
        String model = camera.getModelName();
        TextView textView = (TextView) findViewById(R.id.label_change_wifi_password_description_head);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        String viewText = getString(R.string.text_change_wifi_password_description_head);
        // Only these four exact model names get a link; for any other model the description text
        // is never set here.
        if (model.equals("RICOH THETA Z1")) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(getString(R.string.text_change_wifi_password_description_head_link), getString(R.string.uri_theta_reset_password_z1));
            textView.setText(createSpannableString(viewText, map));
        } else if (model.equals("RICOH THETA V")) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(getString(R.string.text_change_wifi_password_description_head_link), getString(R.string.uri_theta_reset_password_v));
            textView.setText(createSpannableString(viewText, map));
        } else if (model.equals("RICOH THETA SC")) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(getString(R.string.text_change_wifi_password_description_head_link), getString(R.string.uri_theta_reset_password_sc));
            textView.setText(createSpannableString(viewText, map));
        } else if (model.equals("RICOH THETA S")) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(getString(R.string.text_change_wifi_password_description_head_link), getString(R.string.uri_theta_reset_password_s));
            textView.setText(createSpannableString(viewText, map));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The old receiver is destroyed before a new one is obtained so that callbacks are not
        // delivered twice after each resume.
        if(eventReceiver != null){
            eventReceiver.destroy();
        }
        eventReceiver = ThetaEventReceiver.getInstance(getApplicationContext(), new ThetaEventReceiver.ThetaEventCallback() {
            @Override
            public void onDisconnect() {
            }

            @Override
            public void onBleConnect() {
            }

            @Override
            public void onBleDisconnect() {
            }

            @Override
            public void onWifiConnect(ThetaConnectStatus connectStatus) {
            }

            @Override
            public void onWifiDisconnect() {
                // Unlike a failed connection check, losing Wi-Fi here shows the toast but leaves
                // the screen open.
                failedToConnectToast.show();
                showFirmupNotification();
            }
        });

        if (checkCameraIsConnected()) {
            ((TextView) findViewById(R.id.setting_list_text)).setText(R.string.text_wifi_status);
            // A null SSID is replaced by the disconnected label, and that label is then kept in
            // connectedSsid.
            if (connectedSsid == null) {
                connectedSsid = getString(R.string.text_wifi_status_disconnected);
            }
            ((TextView) findViewById(R.id.setting_list_status)).setText(connectedSsid);
        } else {
            failedToConnectToast.show();
            finish();
        }
    }

    private void checkPassword() {
        int length = passwordEditText.length();
        // The range is inclusive: 7 characters disable the button, 8 and 63 enable it.
        if (MIN_PASSWORD_LENGTH <= length && MAX_PASSWORD_LENGTH >= length) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }

    public static void startView(final Activity activity) {
        // When the app is in the background, the launch is deferred by storing a listener in the
        // shared static field, replacing any listener stored earlier.
        if (isApplicationForeground(activity)) {
            startViewChangeWifiPassword(activity);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startViewChangeWifiPassword(activity);
                }
            };
        }
    }

    private static void startViewChangeWifiPassword(Activity activity) {
        Intent intent = new Intent(activity, ChangeWifiPasswordActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses an existing instance and removes the activities above
        // it instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Marks the first match of each map key in viewText as a link whose tap switches the phone off
     * the camera network and then opens the key's mapped URI.
     */
    private SpannableString createSpannableString(String viewText, Map<String,String> map) {
        SpannableString spannableString = new SpannableString(viewText);
        for (final Map.Entry<String, String> entry : map.entrySet()) {
            // Each key is compiled as a regular expression, so characters such as a dot or a
            // bracket in the link text act as pattern syntax.
            final Pattern pattern = Pattern.compile(entry.getKey());
            Matcher matcher = pattern.matcher(viewText);
            int start = 0;
            int end = 0;
            // When the key is not found, start and end stay 0 and an empty span is set at the
            // start of the text, which cannot be tapped.
            if (matcher.find()) {
                start = matcher.start();
                end = matcher.end();
            }
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    switchNetworkToGeneralNetworkIfConnectedOsc(new NetworkSwitcher.SimpleListener() {
                        @Override
                        public void onSuccess() {
                            Uri uri = Uri.parse(entry.getValue());
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(i);
                            // The screen closes only after a successful network switch; on failure
                            // the link does nothing visible.
                            finish();
                        }
                    });
                }
            }, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Confirmation dialog; it must be shown by a ChangeWifiPasswordActivity, because the positive
     * button casts its host to that type.
     */
    public static class ChangeWifiPasswordConfirmDialog extends ThetaDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));

            alertDialog.setMessage(R.string.text_change_wifi_password_confirm);
            alertDialog.setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ChangeWifiPasswordActivity originActivity = (ChangeWifiPasswordActivity) getActivity();
                    // The task is an inner class, so it is created through the host instance and
                    // uses that activity's Wi-Fi fields and fragment manager.
                    originActivity.new ChangeWifiPasswordTask().execute(
                            originActivity.passwordEditText.getText().toString());
                }
            });
            // The empty listener still lets the button close the dialog without sending anything.
            alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            return alertDialog.create();
        }
    }

    /**
     * Shown only after SUCCESS; pressing OK just closes it and the activity stays open.
     */
    public static class CompleteChangeWifiPasswordDialog extends ThetaDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));

            alertDialog.setMessage(R.string.text_change_wifi_password_done);
            alertDialog.setPositiveButton(R.string.btn_label_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            return alertDialog.create();
        }
    }

    /**
     * Each value selects exactly one branch in onPostExecute.
     */
    private enum ChangeWifiPasswordResult {
        SUCCESS, FAIL_CAMERA_DISCONNECTED, FAIL_DEVICE_BUSY, FAIL_INVALID_VALUE
    }

    private class ChangeWifiPasswordTask extends AsyncTask<String, Void, ChangeWifiPasswordResult> {

        SimpleProgressDialog dialog;

        /**
         * Runs on the UI thread before the background call, so the progress dialog is visible for
         * the whole request.
         */
        @Override
        protected void onPreExecute() {
            dialog = new SimpleProgressDialog();
            dialog.show(getFragmentManager(), "SimpleProgressDialog");
        }

        @Override
        protected ChangeWifiPasswordResult doInBackground(final String... wifiPassword) {
            try {
                ThetaController.getInstance(getApplicationContext()).setOptions(new Options().setWifiPassword(wifiPassword[0]));
            } catch (ThetaException e) {
                Timber.e(e, "error occurred when set wifiPassword.");
                // Disabled-command and service-unavailable statuses are treated as temporary, so
                // the screen stays open for a retry.
                if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus() ||
                        ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                    return ChangeWifiPasswordResult.FAIL_DEVICE_BUSY;
                } else if (1006 == e.getStatus()) {
                    return ChangeWifiPasswordResult.FAIL_INVALID_VALUE;
                }
                // Any other camera status counts as a lost connection, which closes the screen.
                return ChangeWifiPasswordResult.FAIL_CAMERA_DISCONNECTED;
            } catch (ThetaIOException e) {
                Timber.e(e, "error occurred when set wifiPassword.");
                return ChangeWifiPasswordResult.FAIL_CAMERA_DISCONNECTED;
            }
            // The saved network's key is kept in double quotes
            if (wifiConfig != null) {
                // The saved network config is updated and saved through the Wi-Fi manager; the
                // phone's stored network is changed only when the camera accepted the password.
                wifiConfig.preSharedKey = "\"" + wifiPassword[0] + "\"";
                wifiManager.updateNetwork(wifiConfig);
                wifiManager.saveConfiguration();
            }
            return ChangeWifiPasswordResult.SUCCESS;
        }

        @Override
        protected void onPostExecute(ChangeWifiPasswordResult result) {
            // getDialog() is null once the progress dialog was dismissed or never attached, and
            // dismissAllowingStateLoss avoids a crash when the task ends after the activity saved
            // its state.
            if (dialog != null && dialog.getDialog() != null) {
                dialog.dismissAllowingStateLoss();
            }

            switch (result) {
                case SUCCESS:
                    ThetaDialogFragment fragment = new CompleteChangeWifiPasswordDialog();
                    fragment.show(getFragmentManager(), null);
                    break;

                case FAIL_DEVICE_BUSY:
                    deviceBusyToast.show();
                    break;

                case FAIL_INVALID_VALUE:
                    // A plain long toast is built here because this class has no shared toast for
                    // an invalid password.
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.error_invalid_password),
                            Toast.LENGTH_LONG)
                            .show();
                    break;

                case FAIL_CAMERA_DISCONNECTED:
                    failedToConnectToast.show();
                    // The screen is closed because nothing more can be done without the camera.
                    finish();
                    break;
            }
        }
    }
}

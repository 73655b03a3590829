/*
 * Lets the user set a new Wi-Fi password on the connected camera. onCreate wires the password
 * field, whose length must be between 8 and 63 to enable OK, and builds a help link chosen by
 * camera model. onResume registers a fresh Wi-Fi event receiver and shows the current SSID, or
 * finishes when the camera is not connected. OK opens ChangeWifiPasswordConfirmDialog, whose
 * positive button runs ChangeWifiPasswordTask with the entered text. The task calls
 * ThetaController.setOptions off the UI thread and maps the outcome to a ChangeWifiPasswordResult,
 * which onPostExecute turns into a done dialog, a toast or finishing.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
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
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.receiver.ThetaEventReceiver;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.InfoResponseBody;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.util.NetworkSwitcher;
import com.galvitro.util.WifiController;
import com.galvitro.view.dialog.SimpleProgressDialog;
import com.galvitro.view.dialog.ThetaDialogFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Activity for changing Wi-Fi password.
 */
public class ChangeWifiPasswordActivity extends SettingTabBaseActivity {

    /**
     * Lower bound checked in checkPassword.
     */
    private static final int MIN_PASSWORD_LENGTH = 8;
    /**
     * Upper bound used by both the input filter and checkPassword, so the checkPassword upper test
     * always passes for typed text.
     */
    private static final int MAX_PASSWORD_LENGTH = 63;
    private WifiManager wifiManager;
    /**
     * Read once in onCreate; onResume replaces null with the disconnected label before showing it.
     */
    private String connectedSsid;
    private WifiConfiguration configuration;
    private EditText passwordEditText;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_wifi_password);
        super.onCreate(savedInstanceState);

        // No other setResult call appears, so callers always receive RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        okButton = (Button) findViewById(R.id.btn_change_wifi_password);
        // The password is sent only after the confirm dialog's positive button, never directly
        // from this click.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeWifiPasswordConfirmDialog confirmDialog = new ChangeWifiPasswordConfirmDialog();
                confirmDialog.show(getFragmentManager(), null);
            }
        });

        passwordEditText = (EditText) findViewById(R.id.wifi_password);
        // LengthFilter drops characters past 63, so the field never holds a longer value.
        passwordEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(MAX_PASSWORD_LENGTH)
        });
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit so the OK button tracks the current length.
                checkPassword();
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Context context = getApplicationContext();

        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        connectedSsid = WifiController.getSSID(wifiManager);

        InfoResponseBody info = ThetaController.info;
        // finish() does not stop execution, so onCreate returns right after it when info is null.
        if (info == null) {
            failedToConnectToast.show();
            finish();
            return;
        }

        final CameraFirmVersion cameraFirmwareVersion = new CameraFirmVersion(info);
        String modelName = cameraFirmwareVersion.getModelName();

        // LinkMovementMethod is required for the ClickableSpan set below to receive taps.
        TextView destroyPasswordLink = (TextView) findViewById(R.id.label_change_wifi_password_description_head);
        destroyPasswordLink.setMovementMethod(LinkMovementMethod.getInstance());
        String sourceString = getString(R.string.text_change_wifi_password_description_head);
        // Holds one entry: the link phrase mapped to the model's reset-password URI.
        Map<String, String> replaceWords = new HashMap<>();

        // Any model not matched below keeps the layout text with no clickable link.
        if (modelName.equals("RICOH THETA Z1")) {
            replaceWords.put(getString(R.string.text_change_wifi_password_description_head_link), getString(R.string.uri_theta_reset_password_z1));
            destroyPasswordLink.setText(createSpannableString(sourceString, replaceWords));
        } else if (modelName.equals("RICOH THETA V")) {
            replaceWords.put(getString(R.string.text_change_wifi_password_description_head_link), getString(R.string.uri_theta_reset_password_v));
            destroyPasswordLink.setText(createSpannableString(sourceString, replaceWords));
        } else if (modelName.equals("RICOH THETA SC")) {
            replaceWords.put(getString(R.string.text_change_wifi_password_description_head_link), getString(R.string.uri_theta_reset_password_sc));
            destroyPasswordLink.setText(createSpannableString(sourceString, replaceWords));
        } else if (modelName.equals("RICOH THETA S")) {
            replaceWords.put(getString(R.string.text_change_wifi_password_description_head_link), getString(R.string.uri_theta_reset_password_s));
            destroyPasswordLink.setText(createSpannableString(sourceString, replaceWords));
        } else if (modelName.equals("RICOH THETA SC2") ||
                modelName.equals("RICOH THETA SC2 for Business")) {
            replaceWords.put(getString(R.string.text_change_wifi_password_description_head_link), getString(R.string.uri_theta_reset_password_sc2));
            destroyPasswordLink.setText(createSpannableString(sourceString, replaceWords));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The previous receiver is destroyed first so each resume leaves only one callback
        // registered.
        if (eventReceiver != null) {
            eventReceiver.destroy();
        }
        eventReceiver = ThetaEventReceiver.getInstance(getApplicationContext(),
                new ThetaEventReceiver.ThetaEventCallback() {
                    @Override
                    public void onWifiConnect(ThetaConnectStatus status) {
                    }

                    @Override
                    public void onWifiDisconnect() {
                        // Losing Wi-Fi shows a toast and the firmware notification but does not
                        // close this screen.
                        failedToConnectToast.show();
                        showFirmupNotification();
                    }

                    @Override
                    public void onBleConnect() {
                    }

                    @Override
                    public void onBleDisconnect() {
                    }

                    @Override
                    public void onDisconnect() {
                    }
                });


        // If the camera is gone, the screen shows a toast and closes instead of showing a stale
        // SSID.
        boolean isConnectCamera = checkCameraIsConnected();

        if (isConnectCamera) {
            TextView settingItemName = (TextView) findViewById(R.id.setting_list_text);
            settingItemName.setText(R.string.text_wifi_status);

            // A null SSID is shown as the disconnected label.
            if (connectedSsid == null) {
                connectedSsid = getString(R.string.text_wifi_status_disconnected);
            }

            TextView settingValueText = (TextView) findViewById(R.id.setting_list_status);
            settingValueText.setText(connectedSsid);
        } else {
            failedToConnectToast.show();
            finish();
        }
    }

    /**
     * For example, 7 characters disable OK, while 8 or 63 enable it.
     */
    private void checkPassword() {
        int passwordLength = passwordEditText.length();
        if (MIN_PASSWORD_LENGTH <= passwordLength && MAX_PASSWORD_LENGTH >= passwordLength) {
            okButton.setEnabled(true);
            return;
        }

        okButton.setEnabled(false);
    }

    /**
     * Launch ChangeWifiPasswordActivity
     */
    public static void startView(final Activity activity) {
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
        // SINGLE_TOP with CLEAR_TOP reuses an existing instance and removes activities above it
        // instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Each key is compiled as a regular expression, so special characters in the link phrase are
     * interpreted, and only its first match gets a span. For example, key "help page" in "Reset
     * via help page" spans 10 to 19. With no match, begin and end stay 0 and the span is empty at
     * the start.
     */
    private SpannableString createSpannableString(String sourceString, Map<String, String> replaceWords) {
        SpannableString spannableString = new SpannableString(sourceString);
        for (final Map.Entry<String, String> entry : replaceWords.entrySet()) {
            int begin = 0;
            int end = 0;

            Pattern p = Pattern.compile(entry.getKey());
            Matcher m = p.matcher(sourceString);
            if (m.find()) {
                begin = m.start();
                end = m.end();
            }

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The tap first switches away from the camera network; only on onSuccess is
                    // the URI opened and this screen finished, and no other listener method is
                    // overridden here.
                    switchNetworkToGeneralNetworkIfConnectedOsc(new NetworkSwitcher.SimpleListener() {
                        @Override
                        public void onSuccess() {
                            Uri uri = Uri.parse(entry.getValue());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            finish();
                        }
                    });
                }
            };
            // The span is INCLUSIVE_INCLUSIVE, so it grows to cover text inserted at either
            // boundary.
            spannableString.setSpan(clickableSpan, begin, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return spannableString;
    }

    /**
     * OK only dismisses the dialog; the activity stays open after a successful change.
     */
    public static class CompleteChangeWifiPasswordDialog extends ThetaDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setMessage(R.string.text_change_wifi_password_done);
            builder.setPositiveButton(R.string.btn_label_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            return builder.create();
        }
    }

    /**
     * Confirms the change before any request is sent to the camera.
     */
    public static class ChangeWifiPasswordConfirmDialog extends ThetaDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {


            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            builder.setMessage(R.string.text_change_wifi_password_confirm);
            builder.setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The cast assumes the host activity is ChangeWifiPasswordActivity; the inner
                    // task class needs that instance to be created.
                    ChangeWifiPasswordActivity activity = (ChangeWifiPasswordActivity) getActivity();

                    ChangeWifiPasswordTask task = activity.new ChangeWifiPasswordTask();
                    // The password is read when the user confirms, not when OK was first tapped.
                    task.execute(activity.passwordEditText.getText().toString());
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            return builder.create();
        }
    }

    /**
     * Outcomes of the background call, each handled by its own case in onPostExecute.
     */
    private enum ChangeWifiPasswordResult {
        SUCCESS, FAIL_CAMERA_DISCONNECTED, FAIL_DEVICE_BUSY, FAIL_INVALID_VALUE
    }

    private class ChangeWifiPasswordTask extends AsyncTask<String, Void, ChangeWifiPasswordResult> {
        private SimpleProgressDialog dialog;

        /**
         * The progress dialog is shown on the UI thread before doInBackground starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new SimpleProgressDialog();
            dialog.show(getFragmentManager(), "SimpleProgressDialog");
        }

        @Override
        protected ChangeWifiPasswordResult doInBackground(String... params) {
            try {
                ThetaController controller = ThetaController.getInstance(getApplicationContext());
                // params[0] is the password passed to execute by the confirm dialog.
                controller.setOptions(new Options().setWifiPassword(params[0]));
                return ChangeWifiPasswordResult.SUCCESS;
            } catch (ThetaException e) {
                Timber.e(e, "error occurred when set wifiPassword.");
                // A disabled command or unavailable service maps to busy, status 1006 to invalid
                // value, and any other status to disconnected. ThetaIOException below also maps to
                // disconnected.
                if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus() || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                    return ChangeWifiPasswordResult.FAIL_DEVICE_BUSY;
                } else if (1006 == e.getStatus()) {
                    return ChangeWifiPasswordResult.FAIL_INVALID_VALUE;
                } else {
                    return ChangeWifiPasswordResult.FAIL_CAMERA_DISCONNECTED;
                }
            } catch (ThetaIOException e) {
                Timber.e(e, "error occurred when set wifiPassword.");
                return ChangeWifiPasswordResult.FAIL_CAMERA_DISCONNECTED;
            }
        }

        @Override
        protected void onPostExecute(ChangeWifiPasswordResult result) {
            // Dismissed only while it is showing; allowing state loss keeps the dismiss from
            // throwing after state has been saved.
            if (dialog != null && dialog.getDialog() != null) {
                dialog.dismissAllowingStateLoss();
            }

            switch (result) {
                case SUCCESS:
                    CompleteChangeWifiPasswordDialog completeChangeWifiPasswordDialog = new CompleteChangeWifiPasswordDialog();
                    completeChangeWifiPasswordDialog.show(getFragmentManager(), null);
                    break;
                case FAIL_CAMERA_DISCONNECTED:
                    // Of the results, only a lost connection closes the screen; busy and invalid
                    // value leave it open for another try.
                    failedToConnectToast.show();
                    finish();
                    break;
                case FAIL_DEVICE_BUSY:
                    deviceBusyToast.show();
                    break;
                case FAIL_INVALID_VALUE:
                    Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_password), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}

/*
 * Builds the settings screen and adapts its camera rows to the current link state. drawView asks
 * GetConnectStatusAsyncTask for a ThetaConnectStatus. When Wi-Fi is up, it also asks
 * GetPluginStatusTask whether a camera plugin is running, and each outcome shows or hides rows
 * such as Wi-Fi password, CL mode, BLE, frequency, camera settings and firmware.
 * ThetaEventReceiver callbacks call drawView again whenever Wi-Fi or BLE links change. The static
 * currentWlanFrequency is shared by the row builder, WlanFrequencyDialog and frequencyRowUpDate,
 * so the frequency row text and the dialog's preselected choice stay in step after a change
 * succeeds.
 */
package cn.galvitro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvitro.R;
import cn.galvitro.ThetaApplicationException;
import cn.galvitro.camera.settingvalue.AppWlanFrequency;
import cn.galvitro.connectiontask.GetConnectStatusAsyncTask;
import cn.galvitro.connectiontask.GetPluginStatusTask;
import cn.galvitro.connectiontask.SetOptionsAsyncTask;
import cn.galvitro.connectiontask.ThetaCommandResult;
import cn.galvitro.entity.CameraFirmVersion;
import cn.galvitro.entity.ConnectionStatus;
import cn.galvitro.entity.ThetaConnectStatus;
import cn.galvitro.eventlistener.OnActivityStartListener;
import cn.galvitro.receiver.ThetaEventReceiver;
import cn.galvitro.util.NetworkSwitcher;
import cn.galvitro.view.SettingRow;
import cn.galvitro.view.dialog.ThetaDialogFragment;

import com.galvitro.thetalibrary.ble.entity.StateTable;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.Plugins;

import java.util.ArrayList;

import timber.log.Timber;

public class SettingTopActivity extends SettingTabBaseActivity {

    /**
     * Intent extra key under which the camera's model name is passed to ThetaSettingActivity from
     * the camera-settings row.
     */
    private static final String CAMERA_MODEL_NAME = "cameraModelName";
    /**
     * Frequency last read from the camera options or last set successfully. It is static so the
     * static frequencyRowUpDate can update it, and it is read both for the frequency row text and
     * for the dialog's preselected value.
     */
    private static AppWlanFrequency currentWlanFrequency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views already exist when the base
        // class's onCreate runs.
        setContentView(R.layout.activity_setting_top);

        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Enable navigation bar
        findViewById(R.id.linear_layout_nav_bar_device_image).setEnabled(true);
        findViewById(R.id.linear_layout_nav_bar_camera_image).setEnabled(true);
        findViewById(R.id.linear_layout_nav_bar_theta360).setEnabled(true);
        // Of the four navigation entries, only the settings entry is disabled here; the other
        // three stay clickable.
        findViewById(R.id.linear_layout_nav_bar_setting).setEnabled(false);

        // Rows are redrawn on every resume, so a connection change made on another screen shows up
        // on return.
        drawView(true);

        // Any receiver left from an earlier resume is destroyed first, so only one set of
        // callbacks is live at a time.
        if (eventReceiver != null) {
            eventReceiver.destroy();
        }
        // Each link event calls drawView again, which fetches the connection status anew instead
        // of trusting the event's argument.
        eventReceiver = ThetaEventReceiver.getInstance(getApplicationContext(),
                new ThetaEventReceiver.ThetaEventCallback() {
                    @Override
                    public void onWifiConnect(final ThetaConnectStatus connectStatus) {
                        SettingTopActivity.this.drawView(true);
                        // Only Wi-Fi connect and disconnect events also refresh the firmware
                        // notification; BLE events only redraw the rows.
                        showFirmupNotification();
                    }

                    @Override
                    public void onWifiDisconnect() {
                        SettingTopActivity.this.drawView(false);
                        showFirmupNotification();
                    }

                    @Override
                    public void onBleConnect() {
                        SettingTopActivity.this.drawView(true);
                    }

                    @Override
                    public void onBleDisconnect() {
                        SettingTopActivity.this.drawView(true);
                    }

                    // Every callback here calls drawView; only the Wi-Fi disconnect and the
                    // general disconnect pass false.
                    @Override
                    public void onDisconnect() {
                        SettingTopActivity.this.drawView(false);
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Destroying the receiver in onStop keeps redraws from running while the screen is hidden;
        // onResume creates a new one.
        if (eventReceiver != null) {
            eventReceiver.destroy();
        }
    }

    /**
     * Looks up the rows once, then starts an async status fetch whose callback fills in the
     * connection-dependent rows. The fixed rows for news, manual, FAQ, privacy policy, version and
     * firmware get their click listeners right away, before the fetch returns.
     */
    protected void drawView(final boolean isChooseListItem) {
        final SettingRow connectionStatusRow = (SettingRow) findViewById(R.id.setting_row_connection_status);
        final SettingRow changeWifiPasswordRow = (SettingRow) findViewById(R.id.setting_row_change_wifi_password);
        final SettingRow clModeRow = (SettingRow) findViewById(R.id.row_cl_mode);
        final SettingRow blePreferenceRow = (SettingRow) findViewById(R.id.setting_row_ble_preference);
        final SettingRow thetaPreferenceRow = (SettingRow) findViewById(R.id.setting_row_theta_preference);
        final SettingRow frequencyRow = (SettingRow) findViewById(R.id.setting_row_frequency);

        // All connection-dependent row updates happen in this callback, after the status is known.
        new GetConnectStatusAsyncTask(getApplicationContext(),
                new GetConnectStatusAsyncTask.CallBack() {

                    @Override
                    public void onComplete(final ThetaConnectStatus tempConnectStatus) {
                        // Plugin state is queried only over Wi-Fi; without Wi-Fi the code takes
                        // the full-row path at the else branch directly.
                        if (tempConnectStatus.isConnectedWiFi()) {
                            // This task runs on the thread-pool executor rather than the default
                            // serial one, so it does not wait behind other queued AsyncTasks.
                            new GetPluginStatusTask(getApplicationContext(), getFragmentManager(),
                                    new GetPluginStatusTask.CallBack() {

                                        @Override
                                        public void onComplete(boolean isPluginRunning,
                                                boolean isPluginInstalled,
                                                ArrayList<Plugins> plugins,
                                                ArrayList<String> pluginNames) {
                                            // While a plugin runs, only the connection and
                                            // camera-settings rows can be shown. Password, CL
                                            // mode, BLE and frequency rows are hidden, and
                                            // currentWlanFrequency is left unchanged.
                                            if (isPluginRunning) {
                                                showConnectionRow(tempConnectStatus);
                                                showCameraSettingRow(tempConnectStatus);
                                                changeWifiPasswordRow.setVisibility(View.GONE);
                                                clModeRow.setVisibility(View.GONE);
                                                blePreferenceRow.setVisibility(View.GONE);
                                                frequencyRow.setVisibility(View.GONE);
                                            } else {
                                                // currentWlanFrequency must be set before
                                                // showWlanFrequencyRow, because that method reads it
                                                // to build the row's status text.
                                                currentWlanFrequency = AppWlanFrequency
                                                        .getFromValue(
                                                                tempConnectStatus.getOptions()
                                                                        .getWlanFrequency());
                                                showChangeWiFiPasswordRow(tempConnectStatus);
                                                showClModeRow(tempConnectStatus);
                                                showWlanFrequencyRow(tempConnectStatus);
                                                showBleRow(tempConnectStatus);
                                                showCameraSettingRow(tempConnectStatus);
                                                showConnectionRow(tempConnectStatus);
                                            }

                                            // The firmware row is looked up again here; if the
                                            // layout lacks it, the method returns and no firmware
                                            // state is shown.
                                            SettingRow firmUpRow = (SettingRow) findViewById(
                                                    R.id.setting_row_firm_up);
                                            if (firmUpRow == null) {
                                                return;
                                            }

                                            // If the version check throws, the error is logged and
                                            // the row keeps whatever status it had before.
                                            try {
                                                if (tempConnectStatus.getCameraFirmVersion()
                                                        .isLatestFirmUnder()) {
                                                    // A filled-circle marker in the notification color
                                                    // flags newer firmware; otherwise the status is
                                                    // cleared.
                                                    firmUpRow.setStatus("\u25CF");
                                                    firmUpRow.setNotificationColor();
                                                } else {
                                                    firmUpRow.setStatus("");
                                                }
                                            } catch (ThetaApplicationException e) {
                                                Timber.e(e, "failed");
                                            }
                                        }

                                        @Override
                                        public void onError(ThetaCommandResult result) {
                                            // If the plugin query fails, the screen falls back to
                                            // the same full set of rows as the no-plugin case, and
                                            // the firmware marker is cleared without a version
                                            // check.
                                            currentWlanFrequency = AppWlanFrequency
                                                    .getFromValue(tempConnectStatus.getOptions()
                                                            .getWlanFrequency());
                                            showChangeWiFiPasswordRow(tempConnectStatus);
                                            showClModeRow(tempConnectStatus);
                                            showWlanFrequencyRow(tempConnectStatus);
                                            showBleRow(tempConnectStatus);
                                            showCameraSettingRow(tempConnectStatus);
                                            showConnectionRow(tempConnectStatus);

                                            SettingRow firmUpRow = (SettingRow) findViewById(
                                                    R.id.setting_row_firm_up);
                                            if (firmUpRow == null) {
                                                return;
                                            }
                                            firmUpRow.setStatus("");
                                        }
                                    }
                            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            // Without Wi-Fi the same full-row sequence runs. Each row method then
                            // decides for itself whether to hide, for example the frequency and
                            // camera-settings rows, which need Wi-Fi.
                            currentWlanFrequency = AppWlanFrequency
                                    .getFromValue(tempConnectStatus.getOptions().getWlanFrequency());
                            showChangeWiFiPasswordRow(tempConnectStatus);
                            showClModeRow(tempConnectStatus);
                            showWlanFrequencyRow(tempConnectStatus);
                            showBleRow(tempConnectStatus);
                            showCameraSettingRow(tempConnectStatus);
                            showConnectionRow(tempConnectStatus);

                            SettingRow firmUpRow = (SettingRow) findViewById(
                                    R.id.setting_row_firm_up);
                            if (firmUpRow == null) {
                                return;
                            }
                            firmUpRow.setStatus("");
                        }
                    }

                    // Shown only in AP mode. The click checks the connection again, because the
                    // link may have dropped since the row was drawn.
                    private void showChangeWiFiPasswordRow(final ThetaConnectStatus connectStatus) {
                        if (connectStatus.isConnectedApMode()) {
                            changeWifiPasswordRow.setVisibility(View.VISIBLE);
                            changeWifiPasswordRow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (checkCameraIsConnected()) {
                                        ChangeWifiPasswordActivity
                                                .startView(SettingTopActivity.this);
                                    } else {
                                        failedToConnectToast.show();
                                    }
                                }
                            });
                        } else {
                            changeWifiPasswordRow.setVisibility(View.GONE);
                        }
                    }

                    // Needs both AP mode and firmware that reports CL-mode support; in any other
                    // case the row is hidden.
                    private void showClModeRow(final ThetaConnectStatus connectStatus) {
                        if (connectStatus.isConnectedApMode()) {
                            if (connectStatus.getCameraFirmVersion().canCLMode()) {
                                clModeRow.setVisibility(View.VISIBLE);
                                clModeRow.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CLModeSettingActivity.startView(SettingTopActivity.this);
                                    }
                                });
                            } else {
                                clModeRow.setVisibility(View.GONE);
                            }
                        } else {
                            clModeRow.setVisibility(View.GONE);
                        }
                    }

                    // Checks run in order: API level below 21, missing or BLE-incapable firmware,
                    // AP mode, then BLE link, then CL mode. So an AP-mode link shows the row even
                    // when a BLE link is also up.
                    private void showBleRow(final ThetaConnectStatus connectStatus) {
                        if (Build.VERSION.SDK_INT < 21) {
                            blePreferenceRow.setVisibility(View.GONE);
                            return;
                        }

                        CameraFirmVersion cameraFirmVersion = connectStatus.getCameraFirmVersion();
                        if (cameraFirmVersion == null || !cameraFirmVersion.canUseBle()) {
                            blePreferenceRow.setVisibility(View.GONE);
                            return;
                        }

                        if (connectStatus.isConnectedApMode()) {
                            blePreferenceRow.setVisibility(View.VISIBLE);
                            blePreferenceRow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BleSettingActivity.startView(SettingTopActivity.this);
                                }
                            });
                        } else if (connectStatus.isConnectedBle()) {
                            // Over BLE, a sleeping camera hides the row; any other power state
                            // shows it with a link to BleSettingActivity.
                            if (StateTable.CameraPower.SLEEP
                                    .equals(connectStatus.getCameraPower())) {
                                blePreferenceRow.setVisibility(View.GONE);
                            } else {
                                blePreferenceRow.setVisibility(View.VISIBLE);
                                blePreferenceRow.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        BleSettingActivity.startView(SettingTopActivity.this);
                                    }
                                });
                            }
                        } else if (connectStatus
                                .isConnectedClMode()) {
                            // In CL mode the row is visible but does not open BLE settings;
                            // tapping it only shows a long toast.
                            blePreferenceRow.setVisibility(View.VISIBLE);
                            blePreferenceRow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Toast.makeText(getApplicationContext(),
                                            R.string.text_ble_setting_with_ap_mode,
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            blePreferenceRow.setVisibility(View.GONE);
                        }
                    }

                    // Hidden without Wi-Fi or without 5 GHz support. Otherwise it shows
                    // currentWlanFrequency, which the calling path has already refreshed.
                    private void showWlanFrequencyRow(final ThetaConnectStatus connectStatus) {
                        boolean supportFiveGrader = connectStatus.isSupport5g();
                        boolean isApMode = connectStatus.isConnectedApMode();
                        if (connectStatus.isConnectedWiFi() == false) {
                            frequencyRow.setVisibility(View.GONE);
                            return;
                        }

                        if (supportFiveGrader) {
                            frequencyRow.setStatus(currentWlanFrequency
                                    .toString(getApplicationContext()));
                            // The row stays visible on any Wi-Fi link with 5 GHz support, but it
                            // is enabled only in AP mode.
                            frequencyRow.setEnabled(isApMode);
                            frequencyRow.setVisibility(View.VISIBLE);
                            frequencyRow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog gets the current frequency value, not a list
                                    // position, plus the localized names; it turns the value back
                                    // into a list index itself.
                                    WlanFrequencyDialog.newInstance(
                                            currentWlanFrequency.getValue(), AppWlanFrequency
                                                    .getNameStringList(getApplicationContext()),
                                            frequencyRow).showAllowingStateLoss(getFragmentManager());
                                }
                            });
                        } else {
                            frequencyRow.setVisibility(View.GONE);
                        }
                    }

                    // Wi-Fi only; the click passes the model name captured from this status, not a
                    // value read at click time.
                    private void showCameraSettingRow(final ThetaConnectStatus connectStatus) {
                        if (connectStatus.isConnectedWiFi()) {
                            thetaPreferenceRow.setIcon(R.drawable.icon_setting_camera);
                            thetaPreferenceRow.setVisibility(View.VISIBLE);
                            thetaPreferenceRow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(SettingTopActivity.this,
                                            ThetaSettingActivity.class);
                                    intent.putExtra(CAMERA_MODEL_NAME,
                                            connectStatus.getModelName());
                                    startActivity(intent);
                                }
                            });
                        } else {
                            thetaPreferenceRow.setVisibility(View.GONE);
                        }
                    }

                    // The status text comes only from the Wi-Fi and BLE flags, so AP and CL mode
                    // give the same text.
                    private void showConnectionRow(final ThetaConnectStatus connectStatus) {
                        ConnectionStatus connectionStatus = new ConnectionStatus(
                                connectStatus.isConnectedWiFi(), connectStatus.isConnectedBle());
                        String connectionStatusText = connectionStatus
                                .getString(getApplicationContext());
                        connectionStatusRow.setStatus(connectionStatusText);
                    }
                }).execute();

        ((SettingRow) findViewById(R.id.setting_row_news))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each web page below opens only from the switcher's onSuccess callback,
                        // so nothing opens if that switch never reports success.
                        switchNetworkToGeneralNetworkIfConnectedOsc(
                                new NetworkSwitcher.SimpleListener() {
                                    @Override
                                    public void onSuccess() {
                                        NewsActivity.startView(SettingTopActivity.this);
                                    }
                                });
                    }
                });

        ((SettingRow) findViewById(R.id.setting_row_manual))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchNetworkToGeneralNetworkIfConnectedOsc(
                                new NetworkSwitcher.SimpleListener() {
                                    @Override
                                    public void onSuccess() {
                                        showOnlineManal();
                                    }
                                });
                    }
                });

        ((SettingRow) findViewById(R.id.setting_row_faq))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchNetworkToGeneralNetworkIfConnectedOsc(
                                new NetworkSwitcher.SimpleListener() {
                                    @Override
                                    public void onSuccess() {
                                        showFaq();
                                    }
                                });
                    }
                });

        ((SettingRow) findViewById(R.id.setting_row_privacy_policy))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchNetworkToGeneralNetworkIfConnectedOsc(
                                new NetworkSwitcher.SimpleListener() {
                                    @Override
                                    public void onSuccess() {
                                        showPrivacyPolicy();
                                    }
                                });
                    }
                });

        ((SettingRow) findViewById(R.id.setting_row_app_version))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppInfoActivity.startView(SettingTopActivity.this);
                    }
                });

        ((SettingRow) findViewById(R.id.setting_row_firm_up))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Plugin state is checked when the row is tapped instead of relying on the
                        // state read during drawView.
                        new GetPluginStatusTask(getApplicationContext(), getFragmentManager(),
                                new GetPluginStatusTask.CallBack() {
                                    @Override
                                    public void onComplete(boolean isPluginRunning,
                                            boolean isPluginInstalled,
                                            ArrayList<Plugins> plugins,
                                            ArrayList<String> pluginNames) {
                                        // A running plugin blocks the firmware update screen and
                                        // shows a toast instead.
                                        if (isPluginRunning) {
                                            isRunningPluginToast.show();
                                            return;
                                        }
                                        FirmwareUpdateActivity.startView(SettingTopActivity.this);
                                    }

                                    @Override
                                    public void onError(ThetaCommandResult result) {
                                        // A failed plugin query does not block the update; it
                                        // opens the firmware screen just as the no-plugin case
                                        // does.
                                        FirmwareUpdateActivity.startView(SettingTopActivity.this);
                                    }
                                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
    }

    /**
     * Opens the screen at once when the app is in the foreground. Otherwise it stores a one-shot
     * listener in the shared onActivityStartListener, which replaces any listener stored earlier.
     */
    static public void startView(final Activity activity) {
        if (isApplicationForeground(activity)) {
            startSettingTopView(activity);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startSettingTopView(activity);
                }
            };
        }
    }

    /**
     * SINGLE_TOP together with CLEAR_TOP reuses an existing instance and removes the activities
     * above it, instead of stacking a second copy.
     */
    static private void startSettingTopView(final Activity activity) {
        Intent intent = new Intent(activity, SettingTopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * The manual and FAQ addresses come from string resources passed through
     * createUriWithParamUtm.
     */
    private void showOnlineManal() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(createUriWithParamUtm(R.string.uri_theta_manual))));
    }

    private void showFaq() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(createUriWithParamUtm(R.string.uri_theta_faq))));
    }

    /**
     * Protocol, host and path are joined with nothing between them, so any separators must already
     * be part of the resource strings.
     */
    private void showPrivacyPolicy() {
        String PrivacyPolicyUri = getString(R.string.server_protocol)
                + getString(R.string.server_webhost) + getString(R.string.uri_theta_privacy_policy);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PrivacyPolicyUri)));
    }

    /**
     * Single-choice picker for the Wi-Fi frequency, with a caution text shown above the choices.
     */
    public static class WlanFrequencyDialog extends ThetaDialogFragment {
        private static final String SELECT_INDEX = "SELECT_INDEX";
        private static final String WLAN_FREQUENCY_LIST = "WLAN_FREQUENCY_LIST";
        /**
         * This is static and set in newInstance, and it is cleared when the dialog detaches. A
         * selection writes to the frequency row of the activity the dialog is attached to.
         */
        private static SettingRow mFrequencyRow;

        @Override
        public void onDetach() {
            super.onDetach();
            mFrequencyRow = null;
        }

        /**
         * selectIndex holds a frequency value such as currentWlanFrequency.getValue(), stored as a
         * double in the arguments bundle.
         */
        public static WlanFrequencyDialog newInstance(double selectIndex,
                String[] wlanFrequencyList, SettingRow frequencyRow) {
            WlanFrequencyDialog dialog = new WlanFrequencyDialog();
            final Bundle args = new Bundle();
            args.putDouble(SELECT_INDEX, selectIndex);
            args.putStringArray(WLAN_FREQUENCY_LIST, wlanFrequencyList);
            dialog.setArguments(args);
            mFrequencyRow = frequencyRow;
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The stored value is turned back into an AppWlanFrequency, so getIndexId can pick
            // which list item starts checked.
            double selectIndex = getArguments().getDouble(SELECT_INDEX);
            String[] wlanFrequencyList = getArguments().getStringArray(WLAN_FREQUENCY_LIST);
            final AppWlanFrequency appWlanFrequency = AppWlanFrequency
                    .getFromValue(selectIndex);

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));

            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View regulation = inflater.inflate(R.layout.dialog_addtional_text_content,
                    null);
            ((TextView) regulation.findViewById(R.id.additional_text))
                    .setText(getString(R.string.text_frequency_caution));
            builder.setView(regulation);

            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle(R.string.text_frequency);
            // Which list item is preselected depends on the order of getNameStringList matching
            // the indexes from getIndexId.
            builder.setSingleChoiceItems(wlanFrequencyList, appWlanFrequency.getIndexId(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The tapped position goes to frequencyRowUpDate, along with the
                            // application context and the row found in the current activity at
                            // click time.
                            frequencyRowUpDate(getActivity().getApplication()
                                    .getApplicationContext(), which, (SettingRow) getActivity()
                                    .findViewById(R.id.setting_row_frequency));
                            // The dialog closes right away, before the camera answers; the result
                            // only shows up later in the row.
                            dismissAllowingStateLoss();
                        }
                    });
            return builder.create();
        }
    }

    /**
     * Maps a dialog list position to a frequency and sends it to the camera. Row text, checked
     * state and currentWlanFrequency change only after the camera confirms.
     */
    private static void frequencyRowUpDate(final Context context, final int index,
            final SettingRow frequencyRow) {
        // getFromIndex works on list positions, unlike getFromValue, which works on camera values;
        // the value is then boxed into a Double for Options.
        final AppWlanFrequency appWlanFrequency = AppWlanFrequency.getFromIndex(index);

        new SetOptionsAsyncTask(context,
                new Options().setWlanFrequency(Double.valueOf(appWlanFrequency.getValue())),
                new SetOptionsAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(Options option, boolean isOpenedOscSession) {
                        // Updating the static field here keeps the next dialog's preselected
                        // choice in step with what the camera accepted.
                        frequencyRow.setStatus(appWlanFrequency.toString(context));
                        frequencyRow.setChecked(true);
                        currentWlanFrequency = appWlanFrequency;
                    }

                    @Override
                    public void onError(ThetaCommandResult result) {
                        // On failure a toast is shown, and both the row and currentWlanFrequency
                        // keep their previous values.
                        failedToConnectToast.show();
                    }
                }
        ).execute();
    }
}

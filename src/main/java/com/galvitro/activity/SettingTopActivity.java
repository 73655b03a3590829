/*
 * Builds the settings top screen and keeps its rows in step with the camera connection. Each
 * resume binds the process to Wi-Fi, disables the settings tab, redraws, and swaps in a new event
 * receiver whose Wi-Fi and BLE callbacks call drawView again. drawView first fetches the
 * connection status in the background and, on Wi-Fi, the plugin status. It then shows or hides the
 * password, CL mode, BLE, frequency and camera rows from those results. The static
 * currentWlanFrequency links the frequency row, its dialog and frequencyRowUpDate, and a
 * storage-location choice may go through an SD card access request handled in onActivityResult.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.documentfile.provider.DocumentFile;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.ThetaApplicationException;
import com.galvitro.camera.settingvalue.AppWlanFrequency;
import com.galvitro.connectiontask.GetConnectStatusAsyncTask;
import com.galvitro.connectiontask.GetPluginStatusTask;
import com.galvitro.connectiontask.SetOptionsAsyncTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.entity.ConnectionStatus;
import com.galvitro.entity.StorageLocation;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.receiver.ThetaEventReceiver;
import com.galvitro.thetalibrary.ble.entity.StateTable;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.Plugins;
import com.galvitro.util.NetworkSwitcher;
import com.galvitro.thetalibrary.utils.PackageUtil;
import com.galvitro.util.StorageLocationUtil;
import com.galvitro.view.SettingRow;
import com.galvitro.view.dialog.StorageGuidanceDialog;
import com.galvitro.view.dialog.StorageLocationDialog;
import com.galvitro.view.dialog.ThetaDialogFragment;
import com.galvitro.view.hint.HintMaskView;
import com.galvitro.view.hint.HintView;

import java.util.ArrayList;

import timber.log.Timber;

public class SettingTopActivity extends SettingTabBaseActivity implements StorageGuidanceDialog.StorageGuidanceListener {
    /**
     * Intent extra key that carries the connected camera's model name to ThetaSettingActivity.
     */
    private static final String CAMERA_MODEL_NAME = "cameraModelName";
    /**
     * Static, so the static frequencyRowUpDate can update it after a successful set. Each drawView
     * branch that shows the frequency row assigns it first, because showWlanFrequencyRow
     * dereferences it.
     */
    private static AppWlanFrequency currentWlanFrequency;

    private boolean isApply;

    /**
     * Loaded in drawView only when an SD card is present. updateStorageLocationRow changes it in
     * place.
     */
    private StorageLocation currentStorageLocation;
    private SettingRow topBottomRow;
    private SettingRow storageLocationRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate, so it is already in place while the base class
        // sets itself up.
        setContentView(R.layout.activity_setting_top);
        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Process networking is bound to Wi-Fi on every resume, before drawView starts the
        // background status tasks.
        ConnectivityManager manager = (ConnectivityManager) getApplicationContext().getSystemService(Context
                .CONNECTIVITY_SERVICE);
        NetworkSwitcher.bindProcessToWiFi(manager);

        // The settings tab is disabled because it is the screen being shown; the other three tabs
        // stay tappable.
        findViewById(R.id.linear_layout_nav_bar_device_image).setEnabled(true);
        findViewById(R.id.linear_layout_nav_bar_camera_image).setEnabled(true);
        findViewById(R.id.linear_layout_nav_bar_theta360).setEnabled(true);
        findViewById(R.id.linear_layout_nav_bar_setting).setEnabled(false);

        drawView(true);

        // The old receiver is destroyed before a new one is fetched, so callbacks from it cannot
        // trigger a second redraw.
        if (eventReceiver != null) {
            eventReceiver.destroy();
        }
        // Wi-Fi events redraw and refresh the firmware notification; BLE events only redraw. Every
        // callback rebuilds all rows through drawView.
        eventReceiver = ThetaEventReceiver.getInstance(getApplicationContext(), new ThetaEventReceiver.ThetaEventCallback() {

            @Override
            public void onWifiConnect(ThetaConnectStatus status) {
                drawView(true);
                showFirmupNotification();
            }

            @Override
            public void onWifiDisconnect() {
                drawView(false);
                showFirmupNotification();
            }

            @Override
            public void onBleConnect() {
                drawView(true);
            }

            @Override
            public void onBleDisconnect() {
                drawView(true);
            }

            @Override
            public void onDisconnect() {
                drawView(false);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Paired with the re-creation in onResume, so no redraws arrive while the screen is
        // stopped.
        if (eventReceiver != null) {
            eventReceiver.destroy();
        }
    }

    @Override
    public void onStorageGuidancePositiveClick() {
        // Uses the same request code that onActivityResult checks, so the picked folder goes
        // through the same UUID check.
        startActivityForResult(StorageLocationUtil.createRequestIntent(getApplicationContext()), REQUEST_CODE_SDCARD_ACCESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the SD access request is handled here. A cancelled picker shows the SD root dialog
        // with false, and a wrong folder shows it with true.
        if (requestCode == REQUEST_CODE_SDCARD_ACCESS) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                DocumentFile rootFolder = DocumentFile.fromTreeUri(getApplicationContext(), uri);
                // The chosen tree counts as valid only when its root name equals the card's UUID.
                // For example, picking a subfolder of the card gives a different name and leads to
                // the dialog.
                if (rootFolder.getName().equals(StorageLocationUtil.getUuid(getApplicationContext()))) {
                    // A persistable read/write grant keeps access to the tree after the app
                    // restarts, so later saves can use the stored uri.
                    getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent
                            .FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Passes the granted uri so it is stored on the location object before it is
                    // checked and saved.
                    updateStorageLocationRow(StorageLocation.StorageLocationType.EXTERNAL, uri);
                } else {
                    StorageLocationUtil.showSdRootDialog(SettingTopActivity.this, true);
                }
            } else {
                StorageLocationUtil.showSdRootDialog(SettingTopActivity.this, false);
            }
        }
    }

    /**
     * Rebuilds every settings row. The storage row and the static link rows are set up right away,
     * while the connection-dependent rows are filled later from the results of the background
     * status tasks.
     */
    protected void drawView(boolean isConnect) {
        // カメラとの接続状態
        final SettingRow connectionStatusRow = findViewById(R.id.setting_row_connection_status);
        // Wi-Fiパスワード変更
        final SettingRow changeWifiPasswordRow = findViewById(R.id.setting_row_change_wifi_password);
        // CLモード
        final SettingRow clModeRow = findViewById(R.id.row_cl_mode);
        // BLE設定
        final SettingRow blePreferenceRow = findViewById(R.id.setting_row_ble_preference);
        // WLAN周波数
        final SettingRow frequencyRow = findViewById(R.id.setting_row_frequency);
        // THETA設定
        final SettingRow thetaPreferenceRow = findViewById(R.id.setting_row_theta_preference);

        storageLocationRow = findViewById(R.id.setting_row_storage_location);
        ImageView divider = findViewById(R.id.storage_location_divider);
        // Without an SD card, the storage row and its divider are hidden, and
        // currentStorageLocation is not reloaded.
        if (!StorageLocationUtil.hasSdCard(SettingTopActivity.this)) {
            storageLocationRow.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            storageLocationRow.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            // The location is re-read on every redraw, so the row always shows the latest saved
            // choice.
            currentStorageLocation = StorageLocation.getInstance(getApplicationContext());
            storageLocationRow.setStatus(currentStorageLocation.getType().getValue(this));
            storageLocationRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final StorageLocationDialog dialog = new StorageLocationDialog();
                    Bundle args = new Bundle();
                    // The current type's number goes into the dialog arguments, so the dialog
                    // knows which option is selected now.
                    args.putInt("KEY_CURRENT_LOCATION_NUM", currentStorageLocation.getType()
                            .getNum());
                    dialog.setArguments(args);
                    dialog.setCallback(new StorageLocationDialog.StorageLocationCallback() {

                        @Override
                        public void onComplete(int selected) {
                            dialog.dismissAllowingStateLoss();

                            int selectedNum = selected;

                            StorageLocation.StorageLocationType newStorageLocationType = StorageLocation
                                    .StorageLocationType.getFromNum(selectedNum);

                            // An external choice needs SD permission first. On Android Q and
                            // above, the root dialog is shown instead of the folder picker. Below
                            // Q, the picker is launched and onActivityResult finishes the change.
                            // A non-external choice is applied at once.
                            if (newStorageLocationType.isExternal()) {
                                if (!StorageLocationUtil.hasSdCardPermission(currentStorageLocation)) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        StorageLocationUtil.showSdRootDialog(SettingTopActivity.this, false);
                                    } else {
                                        Intent intent = StorageLocationUtil.createRequestIntent
                                                (getApplicationContext());
                                        startActivityForResult(intent, REQUEST_CODE_SDCARD_ACCESS);
                                    }
                                } else {
                                    updateStorageLocationRow(newStorageLocationType, null);
                                }
                            } else {
                                updateStorageLocationRow(newStorageLocationType, null);
                            }
                        }
                    });
                    dialog.showAllowingStateLoss(getFragmentManager());
                }
            });
        }

        // Runs in two steps: connection status first, then, only on Wi-Fi, plugin status before
        // choosing which rows to show.
        GetConnectStatusAsyncTask taskSub = new GetConnectStatusAsyncTask(
                getApplicationContext(), new GetConnectStatusAsyncTask.CallBack() {
            @Override
            public void onComplete(final ThetaConnectStatus tempConnectStatus) {
                if (tempConnectStatus.isConnectedWiFi()) {
                    GetPluginStatusTask task = new GetPluginStatusTask(getApplicationContext(),
                            getFragmentManager(), new GetPluginStatusTask.CallBack() {
                        @Override
                        public void onComplete(boolean hasRunningPlugin, boolean hasPluginTPrTV, ArrayList<Plugins>
                                plugins, ArrayList<String> fileNames) {

                            // While a plugin is running, only the connection and camera-settings
                            // rows are drawn, the four camera-config rows are hidden, and
                            // currentWlanFrequency is left unchanged.
                            if (hasRunningPlugin) {
                                showConnectionRow(tempConnectStatus);
                                showCameraSettingRow(tempConnectStatus);

                                changeWifiPasswordRow.setVisibility(View.GONE);
                                clModeRow.setVisibility(View.GONE);
                                blePreferenceRow.setVisibility(View.GONE);
                                frequencyRow.setVisibility(View.GONE);

                            } else {
                                // Set before showWlanFrequencyRow, which reads it for the row
                                // status and the dialog's preselected value.
                                currentWlanFrequency = AppWlanFrequency.getFromValue(tempConnectStatus.getOptions()
                                        .getWlanFrequency());
                                showChangeWiFiPasswordRow(tempConnectStatus);
                                showClModeRow(tempConnectStatus);
                                showWlanFrequencyRow(tempConnectStatus);
                                showBleRow(tempConnectStatus);
                                showCameraSettingRow(tempConnectStatus);
                                showConnectionRow(tempConnectStatus);
                            }

                            // A "●" status with the notification color marks firmware older than
                            // the latest. If the version check throws, the error is logged and the
                            // row keeps its previous status.
                            SettingRow firmUpRow = findViewById(R.id.setting_row_firm_up);
                            if (firmUpRow != null) {
                                try {
                                    if (tempConnectStatus.getCameraFirmVersion().isLatestFirmUnder(
                                            getApplicationContext())) {
                                        firmUpRow.setStatus("●");
                                        firmUpRow.setNotificationColor();
                                    } else {
                                        firmUpRow.setStatus("");
                                    }
                                } catch (ThetaApplicationException e) {
                                    Timber.e(e, "failed");
                                }
                            }

                            // The hint is shown only after this success path or the non-Wi-Fi
                            // path; the error path below does not show it.
                            showHintView();
                        }

                        @Override
                        public void onError(ThetaCommandResult result) {
                            // When the plugin status cannot be read, rows are drawn as if no
                            // plugin were running, and the firmware marker is cleared.
                            currentWlanFrequency = AppWlanFrequency.getFromValue(tempConnectStatus.getOptions()
                                    .getWlanFrequency());
                            showChangeWiFiPasswordRow(tempConnectStatus);
                            showClModeRow(tempConnectStatus);
                            showWlanFrequencyRow(tempConnectStatus);
                            showBleRow(tempConnectStatus);
                            showCameraSettingRow(tempConnectStatus);
                            showConnectionRow(tempConnectStatus);

                            SettingRow firmUpRow = findViewById(R.id.setting_row_firm_up);
                            if (firmUpRow != null) {
                                firmUpRow.setStatus("");
                            }
                        }
                    });
                    // Runs on the thread pool executor, so it does not wait behind other tasks on
                    // AsyncTask's default serial executor.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // Without Wi-Fi, rows are drawn straight from the status. The Wi-Fi-only rows
                    // hide themselves, and the firmware marker is cleared because no version was
                    // checked.
                    currentWlanFrequency = AppWlanFrequency.getFromValue(tempConnectStatus.getOptions()
                            .getWlanFrequency());
                    showChangeWiFiPasswordRow(tempConnectStatus);
                    showClModeRow(tempConnectStatus);
                    showWlanFrequencyRow(tempConnectStatus);
                    showBleRow(tempConnectStatus);
                    showCameraSettingRow(tempConnectStatus);
                    showConnectionRow(tempConnectStatus);
                    SettingRow firmUpRow = findViewById(R.id.setting_row_firm_up);
                    if (firmUpRow != null) {
                        firmUpRow.setStatus("");
                    }

                    showHintView();
                }
            }

            // Shown only in AP mode. On tap, the connection is checked again, so a camera lost
            // since the redraw gives the failure toast instead of opening the screen.
            private void showChangeWiFiPasswordRow(final ThetaConnectStatus tempConnectStatus) {
                if (tempConnectStatus.isConnectedApMode()) {
                    changeWifiPasswordRow.setVisibility(View.VISIBLE);
                    changeWifiPasswordRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkCameraIsConnected()) {
                                ChangeWifiPasswordActivity.startView(SettingTopActivity.this);
                            } else {
                                failedToConnectToast.show();
                            }
                        }
                    });
                } else {
                    changeWifiPasswordRow.setVisibility(View.GONE);
                }
            }

            // Needs both AP mode and firmware that reports CL mode support; otherwise the row is
            // hidden.
            private void showClModeRow(ThetaConnectStatus tempConnectStatus) {
                if (tempConnectStatus.isConnectedApMode()) {
                    if (tempConnectStatus.getCameraFirmVersion().canCLMode()) {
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

            // The checks run in order. Below API 21, or with missing or non-BLE firmware, the row
            // is hidden. In AP mode it opens BLE settings. Over BLE it is hidden while the camera
            // sleeps and opens BLE settings otherwise. In CL mode it stays visible but only shows
            // a toast.
            private void showBleRow(final ThetaConnectStatus tempConnectStatus) {
                if (Build.VERSION.SDK_INT < 21) {
                    blePreferenceRow.setVisibility(View.GONE);
                    return;
                }
                CameraFirmVersion cameraFirmVersion = tempConnectStatus.getCameraFirmVersion();
                if (cameraFirmVersion == null || !cameraFirmVersion.canUseBle()) {
                    blePreferenceRow.setVisibility(View.GONE);
                    return;
                }
                if (tempConnectStatus.isConnectedApMode()) {
                    blePreferenceRow.setVisibility(View.VISIBLE);
                    blePreferenceRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BleSettingActivity.startView(SettingTopActivity.this);
                        }
                    });
                } else if (tempConnectStatus.isConnectedBle()) {
                    if (StateTable.CameraPower.SLEEP.equals(tempConnectStatus.getCameraPower())) {
                        // THETAとBLE接続中、カメラ電源ON、無操作タイムアウトしてスリープに移行する際の状態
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
                } else if (tempConnectStatus.isConnectedClMode()) {
                    blePreferenceRow.setVisibility(View.VISIBLE);
                    blePreferenceRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(getApplicationContext(), R.string.text_ble_setting_with_ap_mode, Toast
                                    .LENGTH_LONG).show();
                        }
                    });
                } else {
                    blePreferenceRow.setVisibility(View.GONE);
                }
            }

            // Hidden unless connected over Wi-Fi to a camera that supports 5 GHz. Outside AP mode
            // it is still visible but set disabled.
            private void showWlanFrequencyRow(final ThetaConnectStatus tempConnectStatus) {
                boolean isSupport5g = tempConnectStatus.isSupport5g();
                boolean isConnectApMode = tempConnectStatus.isConnectedApMode();

                if (!tempConnectStatus.isConnectedWiFi()) {
                    frequencyRow.setVisibility(View.GONE);
                    return;
                }

                if (isSupport5g) {
                    frequencyRow.setStatus(currentWlanFrequency.toString(getApplicationContext()));
                    frequencyRow.setEnabled(isConnectApMode);
                    frequencyRow.setVisibility(View.VISIBLE);
                    frequencyRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog gets the current frequency value, the display names and
                            // this row, which it updates after a successful change.
                            WlanFrequencyDialog.newInstance(currentWlanFrequency.getValue(),
                                    AppWlanFrequency.getNameStringList(
                                            getApplicationContext()), frequencyRow)
                                    .showAllowingStateLoss(getFragmentManager());
                        }
                    });
                } else {
                    frequencyRow.setVisibility(View.GONE);
                }
            }

            // Shown only on Wi-Fi. The model name is read from the status captured when the
            // listener was set.
            private void showCameraSettingRow(final ThetaConnectStatus connectStatus) {
                if (connectStatus.isConnectedWiFi()) {
                    thetaPreferenceRow.setIcon(R.drawable.icon_setting_camera);
                    thetaPreferenceRow.setVisibility(View.VISIBLE);
                    thetaPreferenceRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SettingTopActivity.this, ThetaSettingActivity.class);
                            intent.putExtra(CAMERA_MODEL_NAME, connectStatus.getModelName());
                            startActivity(intent);
                        }
                    });
                } else {
                    thetaPreferenceRow.setVisibility(View.GONE);
                }
            }

            // The status text comes only from the Wi-Fi and BLE flags, converted through
            // ConnectionStatus.
            private void showConnectionRow(ThetaConnectStatus tempConnectStatus) {
                String connectionString = new ConnectionStatus(
                        tempConnectStatus.isConnectedWiFi(),
                        tempConnectStatus.isConnectedBle()
                ).getString(getApplicationContext());
                connectionStatusRow.setStatus(connectionString);
            }
        });
        // Started with execute(), so it uses AsyncTask's default serial executor, unlike the
        // plugin tasks.
        taskSub.execute();

        SettingRow newsRow = findViewById(R.id.setting_row_news);
        newsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The news, share, manual, FAQ and privacy rows open their targets only from the
                // onSuccess callback of switchNetworkToGeneralNetworkIfConnectedOsc.
                switchNetworkToGeneralNetworkIfConnectedOsc(new NetworkSwitcher.SimpleListener() {
                    @Override
                    public void onSuccess() {
                        NewsActivity.startView(SettingTopActivity.this);
                    }
                });
            }
        });

        SettingRow sharePreferenceRow = findViewById(R.id.setting_row_share_preference);
        sharePreferenceRow.setIcon(R.drawable.icon_setting_share);
        sharePreferenceRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchNetworkToGeneralNetworkIfConnectedOsc(new NetworkSwitcher.SimpleListener() {
                    @Override
                    public void onSuccess() {
                        ShareSettingActivity.startView(SettingTopActivity.this);
                    }
                });
            }
        });

        SettingRow manualRow = findViewById(R.id.setting_row_manual);
        manualRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchNetworkToGeneralNetworkIfConnectedOsc(new NetworkSwitcher.SimpleListener() {
                    @Override
                    public void onSuccess() {
                        showOnlineManal();
                    }
                });
            }
        });

        SettingRow faqRow = findViewById(R.id.setting_row_faq);
        faqRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchNetworkToGeneralNetworkIfConnectedOsc(new NetworkSwitcher.SimpleListener() {
                    @Override
                    public void onSuccess() {
                        showFaq();
                    }
                });
            }
        });

        SettingRow privacyPolicyRow = findViewById(R.id.setting_row_privacy_policy);
        privacyPolicyRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchNetworkToGeneralNetworkIfConnectedOsc(new NetworkSwitcher.SimpleListener() {
                    @Override
                    public void onSuccess() {
                        showPrivacyPolicy();
                    }
                });
            }
        });

        SettingRow versionDetailRow = findViewById(R.id.setting_row_app_version);
        versionDetailRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app info screen opens directly, without any network switch.
                AppInfoActivity.startView(SettingTopActivity.this);
            }
        });

        // Before opening the update screen, the plugin status is checked. A running plugin only
        // shows a toast, while a failed plugin check still opens the update screen.
        SettingRow firmUpRow = findViewById(R.id.setting_row_firm_up);
        firmUpRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetPluginStatusTask task = new GetPluginStatusTask(getApplicationContext(),
                        getFragmentManager(), new GetPluginStatusTask.CallBack() {
                    @Override
                    public void onComplete(boolean hasRunningPlugin, boolean hasPluginTPrTV, ArrayList<Plugins>
                            plugins, ArrayList<String> fileNames) {
                        if (hasRunningPlugin) {
                            isRunningPluginToast.show();
                        } else {
                            FirmwareUpdateActivity.startView(SettingTopActivity.this);
                        }
                    }

                    @Override
                    public void onError(ThetaCommandResult result) {
                        FirmwareUpdateActivity.startView(SettingTopActivity.this);
                    }
                });
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * When the app is in the foreground, the screen opens at once. Otherwise the launch is stored
     * as the static onActivityStartListener, and a later call replaces any earlier pending launch.
     */
    public static void startView(Activity activity) {
        boolean isAppOnForeGround = isApplicationForeground(activity);
        if (isAppOnForeGround) {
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
     * SINGLE_TOP with CLEAR_TOP reuses an existing instance of this screen and removes the
     * activities above it, instead of stacking a second copy.
     */
    private static void startSettingTopView(Activity activity) {
        Intent intent = new Intent(activity, SettingTopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * The manual address is built by createUriWithParamUtm, while the FAQ address is used as the
     * plain string resource.
     */
    private void showOnlineManal() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(createUriWithParamUtm(R.string.uri_theta_manual)));
        startActivity(intent);
    }

    private void showFaq() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.uri_theta_faq)));
        startActivity(intent);
    }

    private void showPrivacyPolicy() {
        // The address is joined from three string resources, protocol then host then path, with no
        // separator added.
        String uri = getString(R.string.server_protocol) + getString(R.string.server_webhost) + getString(R.string
                .uri_theta_privacy_policy);
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(uri));
        startActivity(intent);
    }

    /**
     * The target row cannot go into the argument Bundle, so it is held in a static field. Each
     * newInstance replaces it, and the last dialog created decides which row is updated.
     */
    public static class WlanFrequencyDialog extends ThetaDialogFragment {
        private final static String WLAN_FREQUENCY_LIST = "WLAN_FREQUENCY_LIST";
        private final static String SELECT_INDEX = "SELECT_INDEX";
        private static SettingRow mFrequencyRow;

        public static WlanFrequencyDialog newInstance(double frequencyValue, String[] wlanFrequencyList, SettingRow
                frequencyRow) {
            WlanFrequencyDialog f = new WlanFrequencyDialog();
            Bundle args = new Bundle();
            // Despite the key name, SELECT_INDEX holds the frequency value; onCreateDialog turns
            // it back into a list index.
            args.putDouble(SELECT_INDEX, frequencyValue);
            args.putStringArray(WLAN_FREQUENCY_LIST, wlanFrequencyList);
            f.setArguments(args);
            mFrequencyRow = frequencyRow;
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            double selectedIndex = getArguments().getDouble(SELECT_INDEX);
            String[] wlanFrequencyList = getArguments().getStringArray(WLAN_FREQUENCY_LIST);
            // The stored value is mapped back to its AppWlanFrequency so getIndexId can give the
            // checked item position.
            AppWlanFrequency appWlanFrequency = AppWlanFrequency.getFromValue(selectedIndex);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
                    R.style.ThetaDialog));
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_addtional_text_content, null);
            TextView additionalText = view.findViewById(R.id.additional_text);
            additionalText.setText(getString(R.string.text_frequency_caution));
            builder.setView(view);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle(R.string.text_frequency);

            // There is no confirm button: tapping an item sends the change at once and dismisses
            // the dialog.
            builder.setSingleChoiceItems(wlanFrequencyList, appWlanFrequency.getIndexId(), new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The application context is passed to the background set call and its
                            // callbacks, rather than this dialog's activity.
                            Context context = getActivity().getApplication().getApplicationContext();

                            frequencyRowUpDate(context, which, mFrequencyRow);
                            WlanFrequencyDialog.this.dismissAllowingStateLoss();
                        }
                    });

            AlertDialog alertDialog = builder.create();
            return alertDialog;
        }
    }

    /**
     * Maps the chosen list index to a frequency and sends it as the camera's WLAN frequency
     * option. Only onComplete updates the row text, the row's checked state and the shared
     * currentWlanFrequency; onError shows the connection failure toast and changes nothing.
     */
    private static void frequencyRowUpDate(Context context, int index, final SettingRow frequencyRow) {

        final AppWlanFrequency appWlanFrequency = AppWlanFrequency.getFromIndex(index);
        SetOptionsAsyncTask task = new SetOptionsAsyncTask(context,
                new Options().setWlanFrequency(appWlanFrequency.getValue()),
                new SetOptionsAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(Options options, boolean result) {
                        frequencyRow.setStatus(appWlanFrequency.toString(context));
                        frequencyRow.setChecked(true);
                        currentWlanFrequency = appWlanFrequency;
                    }

                    @Override
                    public void onError(ThetaCommandResult result) {
                        failedToConnectToast.show();
                    }
                });
        task.execute();
    }

    /**
     * The in-memory location takes the new type first. For EXTERNAL, the row and the saved
     * preference change only if canUseSdCard accepts the location; otherwise a toast is shown and
     * nothing is saved.
     */
    private void updateStorageLocationRow(StorageLocation.StorageLocationType newStorageLocationType, Uri uri) {
        currentStorageLocation.setType(newStorageLocationType);
        // Callers that pass null keep whatever uri was stored before, so switching away from
        // external keeps the last granted tree.
        if (uri != null) {
            currentStorageLocation.setUri(uri);
        }

        // SDカード指定されている場合はデータが揃っているか確認する
        if (StorageLocation.StorageLocationType.EXTERNAL.equals(newStorageLocationType)
                && !StorageLocationUtil.canUseSdCard(getApplicationContext(), currentStorageLocation)) {
            Toast.makeText(this, R.string.text_alert_sdcard, Toast.LENGTH_LONG).show();
        } else {
            storageLocationRow.setStatus(currentStorageLocation.getType().getValue(getApplicationContext()));
            StorageLocationUtil.putLocationToPref(getApplicationContext(), currentStorageLocation);
        }
    }

    /**
     * The firmware-update hint appears only on a new install and only until its OK button is
     * tapped. The tap hides the hint and stores the flag that stops it from showing again.
     */
    private void showHintView() {
        Context context = getApplicationContext();
        if (PackageUtil.INSTANCE.isNewInstall(context)) {
            final SharedPreferences sharedPref = getSharedPreferences
                    ("RICOH_THETA", Context.MODE_PRIVATE);
            // If the flag was never written, false is read, so the hint is shown.
            boolean isShowNoticeFirmUpdate = sharedPref.getBoolean(
                    "SHARED_PREFERENCE_KEY_NOTICE_FIRM_UPDATE", false);
            if (!isShowNoticeFirmUpdate) {
                HintView.showHintView(findViewById(R.id.setting_row_firm_up),
                        (HintView) findViewById(R.id.hint_view_setting),
                        findViewById(R.id.hint_ok_button_top),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HintView.finishHintView((HintView) findViewById(R.id.hint_view_setting));
                                sharedPref.edit().putBoolean("SHARED_PREFERENCE_KEY_NOTICE_FIRM_UPDATE", true)
                                        .apply();
                            }
                        },
                        getResources().getDisplayMetrics().density,
                        HintView.HintType.VIEW_TOP_LEFT,
                        R.string.notice_setting_fw_update,
                        HintMaskView.MaskViewType.FULLROW);
            }
        }
    }
}

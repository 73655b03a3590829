/*
 * Shows read-only camera details: model, firmware version, serial number, IP address and MAC
 * address. onCreate starts GetDeviceConstantsTask once, which fetches the values in the background
 * and then fills one setting row per value. onResume registers a receiver that closes the screen
 * on either kind of disconnect.
 */
package cn.galvitro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import cn.galvitro.R;
import cn.galvitro.entity.ThetaConnectStatus;
import cn.galvitro.eventlistener.OnActivityStartListener;
import cn.galvitro.receiver.ThetaEventReceiver;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.InfoResponseBody;

import timber.log.Timber;

public class DeviceInfoActivity extends SettingTabBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_info);
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        new GetDeviceConstantsTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The previous receiver is destroyed first so that each resume leaves only one active
        // callback.
        if(eventReceiver != null){
            eventReceiver.destroy();
        }
        eventReceiver = ThetaEventReceiver.getInstance(getApplicationContext(), new ThetaEventReceiver.ThetaEventCallback() {
            @Override
            public void onDisconnect() {
                failedToConnectToast.show();
                finish();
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
                failedToConnectToast.show();
                showFirmupNotification();
                finish();
            }
        });
    }

    /**
     * When the app is in the background, the launch is stored in the shared static listener to run
     * later, replacing any listener stored before.
     */
    public static void startView(final Activity activity) {
        if (isApplicationForeground(activity)) {
            startDeviceInfoView(activity);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startDeviceInfoView(activity);
                }
            };
        }
    }

    private static void startDeviceInfoView(Activity activity) {
        Intent intent = new Intent(activity, DeviceInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Holds the fetched values in its own fields between doInBackground and onPostExecute; a null
     * field means the value was not received.
     */
    private class GetDeviceConstantsTask extends AsyncTask<Void, Void, Void> {

        private String modelName;
        private String firmwareVersion;
        private String serialNumber;
        private String macAddress;
        private String ipAddress;

        @Override
        protected Void doInBackground(Void... voids) {
            // If getInfo throws, every field stays null; if a later call throws, the fields set
            // before it keep their values.
            try {
                InfoResponseBody info = ThetaController.getInstance(getApplicationContext()).getInfo();
                modelName = info.getModel();
                firmwareVersion = info.getFirmwareVersion();
                serialNumber = info.getSerialNumber();
                macAddress = info.getWlanMacAddress();
                // The IP address comes from the controller itself, not from the info response.
                ipAddress = ThetaController.getIpAddress();
            } catch (ThetaException e) {
                Timber.e(e, "Theta getDeviceConstants ThetaException");
            } catch (ThetaIOException e) {
                Timber.e(e, "Theta getDeviceConstants ThetaIOException");
            }
            // Failures are only logged; onPostExecute decides what to show from the null fields.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            LinearLayout disconnectLl = (LinearLayout) findViewById(R.id.device_info_disconnect);
            LinearLayout modelLl = (LinearLayout) findViewById(R.id.device_info_model);
            LinearLayout firmLl = (LinearLayout) findViewById(R.id.device_info_firm);
            LinearLayout serialLl = (LinearLayout) findViewById(R.id.device_info_serial);
            LinearLayout ipLl = (LinearLayout) findViewById(R.id.device_info_ip_address);
            LinearLayout macLl = (LinearLayout) findViewById(R.id.device_info_mac_address);

            // Every row is hidden first so that only the rows chosen below become visible.
            disconnectLl.setVisibility(View.GONE);
            modelLl.setVisibility(View.GONE);
            firmLl.setVisibility(View.GONE);
            serialLl.setVisibility(View.GONE);
            ipLl.setVisibility(View.GONE);
            macLl.setVisibility(View.GONE);

            // Only model, serial and firmware decide the disconnected case; for example, a null
            // model with a known serial still shows all rows, the model row as "----".
            if (modelName == null && serialNumber == null && firmwareVersion == null) {
                disconnectLl.setVisibility(View.VISIBLE);
                makeSettingRow(
                        R.id.device_info_disconnect,
                        getString(R.string.text_wifi_status_disconnected),
                        null, null, null, SettingTabBaseActivity.SettingRowStatus.CHECKBOX_INVISIBLE);
            } else {
                // A missing value still gets its row, filled with "----", so the layout of the
                // list stays the same.
                if (modelName == null) {
                    modelName = "----";
                }
                makeSettingRow(R.id.device_info_model, getString(R.string.model),
                        modelName, null, null,SettingTabBaseActivity.SettingRowStatus.CHECKBOX_INVISIBLE);
                modelLl.setVisibility(View.VISIBLE);

                if (firmwareVersion == null) {
                    firmwareVersion = "----";
                }
                makeSettingRow(R.id.device_info_firm, getString(R.string.firmware_version),
                        firmwareVersion, null, null, SettingTabBaseActivity.SettingRowStatus.CHECKBOX_INVISIBLE);
                firmLl.setVisibility(View.VISIBLE);

                if (serialNumber == null) {
                    serialNumber = "----";
                }
                makeSettingRow(R.id.device_info_serial, getString(R.string.serial_number),
                        serialNumber, null, null, SettingTabBaseActivity.SettingRowStatus.CHECKBOX_INVISIBLE);
                serialLl.setVisibility(View.VISIBLE);

                if (ipAddress == null) {
                    ipAddress = "----";
                }
                makeSettingRow(R.id.device_info_ip_address, getString(R.string.wlan_ip_address),
                        ipAddress, null, null, SettingTabBaseActivity.SettingRowStatus.CHECKBOX_INVISIBLE);
                ipLl.setVisibility(View.VISIBLE);

                // Unlike the other values, a missing MAC address hides its row instead of showing
                // "----".
                if (macAddress == null) {
                    macLl.setVisibility(View.GONE);
                } else {
                    makeSettingRow(R.id.device_info_mac_address, getString(R.string.wlan_mac_address),
                            macAddress, null, null, SettingTabBaseActivity.SettingRowStatus.CHECKBOX_INVISIBLE);
                    macLl.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}

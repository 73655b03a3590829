/*
 * Shows a read-only list of facts about the connected camera: model, firmware version, serial
 * number, WLAN IP address and WLAN MAC address. onCreate starts GetDeviceConstantsTask, which
 * reads the info through ThetaController on a background thread and then builds the rows on the UI
 * thread. While the screen is resumed, an event receiver closes it with a toast once the Wi-Fi or
 * device link drops. startView opens the screen at once when the app is in the foreground;
 * otherwise it stores a listener in the inherited onActivityStartListener field that opens the
 * screen when it is invoked.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import cn.galvitro.R;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.receiver.ThetaEventReceiver;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.InfoResponseBody;

import timber.log.Timber;

public class DeviceInfoActivity extends SettingTabBaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The layout is set before super.onCreate, so whatever the base onCreate does already runs
    // with this screen's views in place.
    setContentView(R.layout.activity_device_info);
    super.onCreate(savedInstanceState);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    // The fetch runs once per creation, and no row gets its content until the task finishes.
    new GetDeviceConstantsTask().execute();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Any receiver left from an earlier resume is destroyed before a new one is made, so only one
    // set of callbacks is active for this activity.
    if (eventReceiver != null) {
      eventReceiver.destroy();
    }

    eventReceiver = ThetaEventReceiver.getInstance(getApplicationContext(),
        new ThetaEventReceiver.ThetaEventCallback() {
          @Override
          public void onWifiDisconnect() {
            DeviceInfoActivity.failedToConnectToast.show();
            // A Wi-Fi loss also calls showFirmupNotification before closing; a plain disconnect
            // only shows the toast and closes.
            DeviceInfoActivity.this.showFirmupNotification();
            DeviceInfoActivity.this.finish();
          }

          @Override
          public void onDisconnect() {
            DeviceInfoActivity.failedToConnectToast.show();
            DeviceInfoActivity.this.finish();
          }

          // Connect events are ignored; this screen reacts only to losing the link.
          @Override
          public void onWifiConnect(ThetaConnectStatus status) {

          }

          @Override
          public void onBleConnect() {

          }

          @Override
          public void onBleDisconnect() {

          }
        });
  }

  /**
   * Fields are written in doInBackground and read in onPostExecute. If a call throws partway
   * through, the fields assigned before it keep their values and the rest stay null.
   */
  private class GetDeviceConstantsTask extends AsyncTask<Void, Void, Void> {

    private String modelName;
    private String firmwareVersion;
    private String serialNumber;
    private String ipAddress;
    private String macAddress;

    @Override
    protected Void doInBackground(Void... params) {
      try {

        // A single request supplies model, firmware, serial and MAC; the IP address comes from a
        // separate static getter.
        InfoResponseBody info = ThetaController.getInstance(getApplicationContext()).getInfo();

        modelName = info.getModel();
        firmwareVersion = info.getFirmwareVersion();
        serialNumber = info.getSerialNumber();
        macAddress = info.getWlanMacAddress();
        ipAddress = ThetaController.getIpAddress();

        // One model name is relabelled for display when its serial number starts with "4"; every
        // other model is shown unchanged.
        if (modelName.equals("RICOH THETA SC2") && serialNumber
            .startsWith("4")) {
          modelName = "RICOH THETA SC2 for Business";
        }
      } catch (ThetaException e) {
        // Both exceptions are only logged; the task still completes, and onPostExecute shows
        // whatever was filled in before the failure.
        Timber.e(e, "Theta getDeviceConstants ThetaException");
      } catch (ThetaIOException e) {
        Timber.e(e, "Theta getDeviceConstants ThetaIOException");
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      // All six rows are hidden first, so only the rows chosen below end up visible.
      LinearLayout disconnectLayourt = findViewById(
          R.id.device_info_disconnect);
      LinearLayout modelLayout = findViewById(R.id.device_info_model);
      LinearLayout firmLayout = findViewById(R.id.device_info_firm);
      LinearLayout serialLayout = findViewById(R.id.device_info_serial);
      LinearLayout ipAddressLayout = findViewById(R.id.device_info_ip_address);
      LinearLayout macAddressLayout = findViewById(R.id.device_info_mac_address);
      disconnectLayourt.setVisibility(View.GONE);
      modelLayout.setVisibility(View.GONE);
      firmLayout.setVisibility(View.GONE);
      serialLayout.setVisibility(View.GONE);
      ipAddressLayout.setVisibility(View.GONE);
      macAddressLayout.setVisibility(View.GONE);

      // When model, serial and firmware are all null, for example because getInfo threw before any
      // assignment, only the single disconnected row is shown.
      if (modelName == null && serialNumber == null && firmwareVersion == null) {
        disconnectLayourt.setVisibility(View.VISIBLE);
        makeSettingRow(R.id.device_info_disconnect,
            getString(R.string.text_wifi_status_disconnected), null, null,
            null, SettingRowStatus.CHECKBOX_INVISIBLE);
      } else {
        // A missing value is shown as the "----" placeholder rather than hiding its row; the MAC
        // row below is handled differently.
        if (modelName == null) {
          modelName = "----";
        }
        makeSettingRow(R.id.device_info_model, getString(R.string.model),
            modelName, null, null, SettingRowStatus.CHECKBOX_INVISIBLE);
        modelLayout.setVisibility(View.VISIBLE);

        if (firmwareVersion == null) {
          firmwareVersion = "----";
        }
        makeSettingRow(R.id.device_info_firm, getString(R.string.firmware_version),
            firmwareVersion, null, null, SettingRowStatus.CHECKBOX_INVISIBLE);
        firmLayout.setVisibility(View.VISIBLE);

        if (serialNumber == null) {
          serialNumber = "----";
        }
        makeSettingRow(R.id.device_info_serial, getString(R.string.serial_number),
            serialNumber, null, null, SettingRowStatus.CHECKBOX_INVISIBLE);
        serialLayout.setVisibility(View.VISIBLE);

        if (ipAddress == null) {
          ipAddress = "----";
        }
        makeSettingRow(R.id.device_info_ip_address, getString(R.string.wlan_ip_address),
            ipAddress, null, null, SettingRowStatus.CHECKBOX_INVISIBLE);
        ipAddressLayout.setVisibility(View.VISIBLE);

        // With no MAC address the row stays hidden instead of showing a placeholder.
        if (macAddress == null) {
          macAddressLayout.setVisibility(View.GONE);
        } else {
          makeSettingRow(R.id.device_info_mac_address, getString(R.string.wlan_mac_address),
              macAddress, null, null, SettingRowStatus.CHECKBOX_INVISIBLE);
          macAddressLayout.setVisibility(View.VISIBLE);
        }
      }

    }
  }

  public static void startView(final Activity activity) {
    if (ThetaBaseActivity.isApplicationForeground(activity)) {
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

  /**
   * SINGLE_TOP together with CLEAR_TOP reuses an existing instance in the task and clears the
   * activities above it, instead of stacking a second copy.
   */
  private static void startDeviceInfoView(Activity activity) {
    Intent intent = new Intent(activity, DeviceInfoActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    activity.startActivity(intent);
  }
}

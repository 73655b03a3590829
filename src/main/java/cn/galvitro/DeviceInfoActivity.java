/*
 * Shows the connected camera's model, firmware version and serial number. onCreate starts
 * GetDeviceConstantsTask, which fetches the camera's info in the background and keeps the three
 * values in its fields. onPostExecute then hides all four rows and shows either a single
 * disconnected row or the three value rows.
 */
package cn.galvitro;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import cn.galvitro.eventlistener.OnActivityStartListener;
import cn.galvitro.lib.ThetaController;
import cn.galvitro.lib.ThetaException;
import cn.galvitro.lib.ThetaIOException;
import cn.galvitro.lib.http.entity.InfoResponseBody;

/**
 * An Activity to check camera information.
 */
public class DeviceInfoActivity extends SettingTabBaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_device_info);
    super.onCreate(savedInstanceState);
    // The info is requested once per creation; the rows keep their layout state until the task
    // finishes.
    new GetDeviceConstantsTask().execute();
  }

  /**
   * Start activity.
   * 
   * @param activity Parent activity.
   */
  public static void startView(final Activity activity) {
    // When the app is not in the foreground, opening waits in the shared static
    // onActivityStartListener, replacing any earlier pending start.
    if (isApplicationForeground(activity) == true) {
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

  private class GetDeviceConstantsTask extends AsyncTask<Void, Void, Void> {

    /**
     * Written in doInBackground and read in onPostExecute; they stay null when the request fails.
     */
    private String modelName;
    private String firmwareVersion;
    private String serialNumber;

    @Override
    protected Void doInBackground(Void... params) {
      try {
        ThetaController theta = cn.galvitro.lib.ThetaController.getInstance(getApplicationContext());

        InfoResponseBody irb = theta.getInfo();
        modelName = irb.getModel();
        firmwareVersion = irb.getFirmwareVersion();
        serialNumber = irb.getSerialNumber();

      } catch (ThetaException e) {
        // Failures are only logged; the null fields make onPostExecute show the disconnected row.
        Log.e("GetDeviceConstantsTask", "Theta getDeviceConstants ThetaException", e);
      } catch (ThetaIOException e) {
        Log.e("GetDeviceConstantsTask", "Theta getDeviceConstants ThetaIOException", e);
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void param) {
      LinearLayout layoutDisconnect = (LinearLayout) findViewById(R.id.device_info_disconnect);
      LinearLayout layoutModel = (LinearLayout) findViewById(R.id.device_info_model);
      LinearLayout layoutFirm = (LinearLayout) findViewById(R.id.device_info_firm);
      LinearLayout layoutSerial = (LinearLayout) findViewById(R.id.device_info_serial);

      // All rows are hidden first, so only the branch below decides what is visible.
      layoutDisconnect.setVisibility(View.GONE);
      layoutModel.setVisibility(View.GONE);
      layoutFirm.setVisibility(View.GONE);
      layoutSerial.setVisibility(View.GONE);

      // The screen is treated as disconnected only when all three values are missing. If any value
      // arrived, each missing one shows as "----"; for example, a model but no serial gives the
      // model row plus a "----" serial row.
      if (modelName == null && serialNumber == null && firmwareVersion == null) {
        layoutDisconnect.setVisibility(View.VISIBLE);
        makeSettingRow(R.id.device_info_disconnect,
            getString(R.string.text_wifi_status_disconnected), null, null, null,
            SettingRowStatus.CHECKBOX_INVISIBLE);
      } else {
        if (modelName == null) {
          modelName = "----";
        }
        makeSettingRow(R.id.device_info_model, getString(R.string.model), modelName, null, null,
            SettingRowStatus.CHECKBOX_INVISIBLE);
        layoutModel.setVisibility(View.VISIBLE);
        if (firmwareVersion == null) {
          firmwareVersion = "----";
        }
        makeSettingRow(R.id.device_info_firm, getString(R.string.firmware_version),
            firmwareVersion, null, null, SettingRowStatus.CHECKBOX_INVISIBLE);
        layoutFirm.setVisibility(View.VISIBLE);
        if (serialNumber == null) {
          serialNumber = "----";
        }
        makeSettingRow(R.id.device_info_serial, getString(R.string.serial_number), serialNumber,
            null, null, SettingRowStatus.CHECKBOX_INVISIBLE);
        layoutSerial.setVisibility(View.VISIBLE);
      }
    }
  }
}

/*
 * A settings screen that reads the camera's connection state when it opens, shows it, and lets the
 * user switch the camera's Bluetooth power and an always-send-location option. Turning Bluetooth
 * on is a chain of checks: phone Bluetooth enabled (request 10), a location provider enabled
 * (dialog, then request 12), fine-location permission (request 6), and only then the power-on
 * task. The location switch runs through the same chain with codes 11 and 5. A refusal anywhere in
 * the Bluetooth chain ends in turnOffBle, and a refusal in the location chain ends in
 * turnOffGpsAlwaysSwitch. The async callbacks and the event receiver registered in onResume update
 * nowBluetoothPower and currentConnectStatus, and checkBluetoothStatus redraws the rows from them.
 */
package cn.galvitro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;

import cn.galvitro.R;
import cn.galvitro.camera.settingvalue.AppBlePower;
import cn.galvitro.connectiontask.GetConnectStatusAsyncTask;
import cn.galvitro.connectiontask.SetBlePowerOnAsyncTask;
import cn.galvitro.connectiontask.SetOptionsAsyncTask;
import cn.galvitro.connectiontask.ThetaCommandResult;
import cn.galvitro.entity.ConnectionStatus;
import cn.galvitro.entity.ThetaConnectStatus;
import cn.galvitro.eventlistener.OnActivityStartListener;
import cn.galvitro.receiver.ThetaEventReceiver;
import cn.galvitro.service.LocationService;
import cn.galvitro.util.PrefSettingOptionsUtil;
import cn.galvitro.util.WifiController;
import cn.galvitro.view.CancelableSimpleProgressDialogFragment;
import cn.galvitro.view.SettingRow;
import cn.galvitro.view.dialog.ThetaDialogFragment;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ble.BleConnector;
import com.galvitro.thetalibrary.http.entity.Options;

import timber.log.Timber;

public class BleSettingActivity extends SettingTabBaseActivity {

    private SettingRow bluetoothPowerBtn = null;
    private SettingRow connectionStateRow = null;
    private SettingRow thetaNameRow = null;
    private CancelableSimpleProgressDialogFragment simpleProgress;
    /**
     * Last known camera Bluetooth power. It picks turn-off versus turn-on in the button listener
     * and picks the button label. Being static, it is shared by every instance of this screen.
     */
    private static boolean nowBluetoothPower;
    /**
     * Stays null until the initial status query completes. The event callbacks in onResume ignore
     * Wi-Fi and BLE events while it is null.
     */
    private ConnectionStatus currentConnectStatus;

    /**
     * Records which flow asked for the location checks. It travels through the dialog's arguments
     * by name() and selects the request codes: GpsAlwaysSwitch uses 11 and 5, Bluetooth uses 12
     * and 6.
     */
    private enum GpsPermissionFor{
        GpsAlwaysSwitch,
        Bluetooth
    }

    /**
     * Its name() is used as the Bundle key, so writer and reader must use the same constant.
     */
    public enum BundleKey{
        KeyGpsPermissionFor
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with the view
        // hierarchy already in place.
        setContentView(R.layout.activity_ble_setting);
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        SettingRow gpsSw = (SettingRow) findViewById(R.id.row_gps_always_send_switch);
        gpsSw.setOnClickListener(new SettingRow.OnClickListener() {
            @Override
            public void onClick(boolean checked) {
                // Checking the switch starts the provider and permission chain, and the switch is
                // only persisted as on at the end of it. Unchecking turns it off at once with no
                // checks.
                if (checked) {
                    checkGpsProviderEnabled(GpsPermissionFor.GpsAlwaysSwitch);
                } else {
                    turnOffGpsAlwaysSwitch();
                }
            }
        });


        bluetoothPowerBtn = (SettingRow) findViewById(R.id.row_turn_on_ble);
        bluetoothPowerBtn.setOnClickListener(blePowerBtnClickListener);

        connectionStateRow = (SettingRow) findViewById(R.id.row_theta_connection_status);
        // The status and name rows are display-only, so they are disabled and only their status
        // text changes.
        connectionStateRow.setEnabled(false);
        thetaNameRow = (SettingRow) findViewById(R.id.row_theta_name);
        thetaNameRow.setEnabled(false);

        // The rows are filled from the result of this background query. The Bluetooth button is
        // only enabled by the callback, after the state is known.
        GetConnectStatusAsyncTask getConnectStatusAsyncTask = new GetConnectStatusAsyncTask(
                this.getApplicationContext(),
                getFragmentManager(),
                new GetConnectStatusAsyncTask.CallBack() {

                    @Override
                    public void onComplete(ThetaConnectStatus thetaConnectStatus) {
                        // Over Wi-Fi, the network SSID is shown as the camera name, and the power
                        // state comes from the status returned by the camera.
                        if (thetaConnectStatus.isConnectedWiFi()) {
                            String thetaName = WifiController.getWifiSsid(getApplicationContext());
                            AppBlePower appBlePower = thetaConnectStatus.getBluetoothPower();
                            // A missing power value is treated as a failed connection, and the
                            // screen closes.
                            if (appBlePower == null) {
                                failedToConnectToast.show();
                                finish();
                            } else if (appBlePower.isPowerOn()) {
                                nowBluetoothPower = true;
                            } else {
                                // When the camera reports Bluetooth off, the saved Bluetooth
                                // device preference is cleared by writing an empty string.
                                PrefSettingOptionsUtil.setBluetoothDevicePref(getSharedPreferences
                                        ("RICOH_THETA", Activity.MODE_PRIVATE)
                                        , "");
                                nowBluetoothPower = false;
                            }
                            // The first argument marks Wi-Fi as connected, and the BLE flag is
                            // copied from the status. Together they decide the text in
                            // connectionStateRow and the button state in checkBluetoothStatus.
                            currentConnectStatus = new ConnectionStatus(true,thetaConnectStatus.isConnectedBle());
                            bluetoothPowerBtn.setTitle(getBluetoothValueText(nowBluetoothPower));
                            connectionStateRow.setStatus(currentConnectStatus.getString(getApplicationContext()));
                            thetaNameRow.setStatus(thetaName);
                            bluetoothPowerBtn.setEnabled(true);

                        } else if (thetaConnectStatus.isConnectedBle()) {
                            // In the BLE-only case the camera's Bluetooth must be on. The device
                            // ID is shown as the name, and the button is disabled, as in
                            // checkBluetoothStatus's BLUETOOTH case.
                            currentConnectStatus = new ConnectionStatus(false, true);
                            nowBluetoothPower = true;
                            bluetoothPowerBtn.setTitle(getBluetoothValueText(nowBluetoothPower));
                            connectionStateRow.setStatus(currentConnectStatus.getString(getApplicationContext()));
                            thetaNameRow.setStatus(BleConnector.getDeviceID());
                            bluetoothPowerBtn.setEnabled(false);
                        } else{
                            // With neither Wi-Fi nor BLE connected there is nothing to configure,
                            // so the screen closes.
                            finish();
                            return;

                        }

                    }
                });
        getConnectStatusAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private View.OnClickListener blePowerBtnClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // When power is on, a click sends the off command directly. Turning on first needs
            // phone Bluetooth, then the location checks.
            if (nowBluetoothPower) {
                turnOffBle();
            } else {
                if (ThetaController.checkPhoneBluetoothPower()) {
                    checkGpsProviderEnabled(GpsPermissionFor.Bluetooth);
                } else {
                    // When Bluetooth is off, move to setting screen.
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The result arrives in onActivityResult with code 10. RESULT_OK continues to
                    // the location-provider check, and anything else runs turnOffBle.
                    startActivityForResult(intent, 10);
                }
            }
        }
    };

    /**
     * If fine location is already granted, the requested action runs at once. Otherwise permission
     * is requested with code 5 (location switch) or 6 (Bluetooth), and onRequestPermissionsResult
     * resumes the flow.
     */
    private void checkGpsPermission(GpsPermissionFor gpsPermissionFor) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            switch (gpsPermissionFor){
                case GpsAlwaysSwitch:
                    turnOnGpsAlwaysSwitch();
                    break;
                case Bluetooth:
                    turnOnBle();
                    break;
            }
        } else {
            switch (gpsPermissionFor) {
                case GpsAlwaysSwitch:
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 5);
                    break;
                case Bluetooth:
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 6);
                    break;
            }
        }
    }

    private void turnOffGpsAlwaysSwitch() {
        SettingRow gpsSw = (SettingRow) findViewById(R.id.row_gps_always_send_switch);
        gpsSw.setChecked(false);
        // Only the always-send key is cleared, and the general GPS key is left as it is. commit
        // writes synchronously, so updateGpsAlwaysSwitch in a later onResume reads the new value.
        getSharedPreferences("RICOH_THETA",MODE_PRIVATE).edit().putBoolean("SHARED_PREFERENCE_KEY_GPS_ALWAYS_SEND",false).commit();
        LocationService.stopService( getApplicationContext());
    }

    private void turnOnGpsAlwaysSwitch(){
        SettingRow gpsSw = (SettingRow) findViewById(R.id.row_gps_always_send_switch);
        gpsSw.setChecked(true);
        SharedPreferences preferences = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("SHARED_PREFERENCE_KEY_GPS_ALWAYS_SEND", true);
        // Both keys are set true because updateGpsAlwaysSwitch shows the switch as checked only
        // when both are true and a provider is enabled.
        editor.putBoolean("SHARED_PREFERENCE_KEY_GPS", true);
        editor.commit();
        LocationService.startService(getApplicationContext());
    }

    private void turnOnBle(){
        SetBlePowerOnAsyncTask setBlePowerOnAsyncTask = new SetBlePowerOnAsyncTask(
                this.getApplicationContext(),
                getFragmentManager(),
                new SetBlePowerOnAsyncTask.CallBack() {

                    @Override
                    public void onComplete() {
                        // On success the flag, label and connection status are updated together,
                        // and checkBluetoothStatus redraws the rows and button from them.
                        nowBluetoothPower = true;
                        bluetoothPowerBtn.setTitle(getBluetoothValueText(nowBluetoothPower));
                        currentConnectStatus.changeBleStatus(true);
                        checkBluetoothStatus();
                    }

                    @Override
                    public void onError(ThetaCommandResult result) {
                        // The toasts and finish are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only a camera disconnect closes the screen. A busy device shows
                                // a toast, and the remaining failures are only logged.
                                switch (result) {
                                    case FAIL_CAMERA_DISCONNECTED:
                                        failedToConnectToast.show();
                                        finish();
                                        break;
                                    case FAIL_DEVICE_BUSY:
                                        deviceBusyToast.show();
                                        break;
                                    case FAIL_SET_BLE_DEVICE:
                                        Timber.w("Set BlePowerOn failed : setBluetoothDevice");
                                        break;
                                    case FAIL_SCAN_BLE_DEVICE:
                                        Timber.w("Set BlePowerOn failed : scan device");
                                        break;
                                    default:
                                        Timber.w("SetBlePowerOn failed : set bluetooth power");
                                        break;
                                }
                            }
                        });

                        // For every error type this runs after posting the message. It clears the
                        // saved device and sends the power-off command, so the camera and the
                        // label return to the off state.
                        turnOffBle();

                    }
                }
        );
        setBlePowerOnAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void turnOffBle(){

        // The saved device is cleared before the off command is sent, so it is cleared even when
        // the command fails.
        PrefSettingOptionsUtil.setBluetoothDevicePref(getSharedPreferences
                ("RICOH_THETA", Activity.MODE_PRIVATE)
                , "");

        SetOptionsAsyncTask setBluePowerAsyncTask = new SetOptionsAsyncTask(
                this.getApplicationContext(),
                getFragmentManager(),
                new Options().setBluetoothPower(AppBlePower.OFF.getValue()),
                new SetOptionsAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(Options options, boolean status) {
                        // GATT autoDisconnect
                        BleConnector.gattDisconnect();

                        nowBluetoothPower = false;
                        bluetoothPowerBtn.setTitle(getBluetoothValueText(nowBluetoothPower));
                        currentConnectStatus.changeBleStatus(false);
                        checkBluetoothStatus();
                    }

                    @Override
                    public void onError(ThetaCommandResult result) {
                        Timber.d("failed turnOffBle:%s", result);
                        switch (result) {
                            // A busy device leaves all state unchanged so the user can retry. Any
                            // other error drops GATT, shows the failure toast and closes the
                            // screen.
                            case FAIL_DEVICE_BUSY:
                                deviceBusyToast.show();
                                break;
                            default:
                                // GATT autoDisconnect
                                BleConnector.gattDisconnect();

                                failedToConnectToast.show();
                                finish();
                        }

                    }
                });
        setBluePowerAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Code 5 belongs to the location switch and code 6 to Bluetooth. An empty permissions or
        // results array, as happens when the request is interrupted, changes nothing.
        if (requestCode == 5) {
            if (permissions.length > 0 && grantResults.length > 0
                    && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    turnOnGpsAlwaysSwitch();
                } else {
                    turnOffGpsAlwaysSwitch();
                }
            }
        }else if(requestCode == 6){
            if (permissions.length > 0 && grantResults.length > 0
                    && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])){
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    turnOnBle();
                }else{
                    // Without location permission the Bluetooth request is undone by sending power
                    // off.
                    turnOffBle();
                }
            }
        }

        // The superclass handler runs after this screen has handled its own codes.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The location settings screen gives no useful result code, so the providers are checked
        // again. Code 11 continues the location-switch flow, and 12 continues the Bluetooth flow.
        if (requestCode == 11) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Either the GPS provider or the network provider being on is enough to continue. Only
            // when both are off is the feature turned off.
            if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                turnOffGpsAlwaysSwitch();
            }else{
                checkGpsPermission(GpsPermissionFor.GpsAlwaysSwitch);
            }
        }else if (requestCode == 12) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                turnOffBle();
            }else{
                checkGpsPermission(GpsPermissionFor.Bluetooth);
            }
        }else if (requestCode == 10) {
            // Code 10 comes from the Bluetooth-enable request. RESULT_OK moves on to the
            // location-provider check, and a refusal sends power off.
            if (resultCode == Activity.RESULT_OK) {
                checkGpsProviderEnabled(GpsPermissionFor.Bluetooth);
            } else {
                turnOffBle();
            }
        }

    }

    private void checkGpsProviderEnabled(GpsPermissionFor gpsPermissionFor) {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // The same either-provider rule is used here as in onActivityResult and
        // updateGpsAlwaysSwitch.
        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            checkGpsPermission(gpsPermissionFor);
        }else{
            // When no provider is on, the purpose goes into the dialog's arguments so it survives
            // dialog recreation. Each dialog button then continues or cancels the matching flow.
            Bundle args = new Bundle();
            args.putString(BundleKey.KeyGpsPermissionFor.name(),gpsPermissionFor.name());
            GpsDialog dialog = GpsDialog.newInstance(this);
            dialog.setArguments(args);
            // showAllowingStateLoss lets the dialog appear even if this runs after the activity
            // has saved its state.
            dialog.showAllowingStateLoss(getFragmentManager());
        }
    }

    /**
     * Location-provider prompt. OK opens the system location settings with request code 11 or 12,
     * so onActivityResult re-checks the providers. No turns off the feature that asked.
     */
    public static class GpsDialog extends ThetaDialogFragment {
        /**
         * Static reference set by newInstance; the dialog's buttons act on whichever activity last
         * created a dialog. When the dialog is recreated, onCreateDialog points it at the activity
         * the dialog is attached to.
         */
        public static BleSettingActivity bleSettingActivity;
        public static GpsDialog newInstance(BleSettingActivity activity){
            bleSettingActivity = activity;
            GpsDialog dialog = new GpsDialog();
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Reads back the purpose stored by checkGpsProviderEnabled. Without that argument,
            // getString returns null and valueOf throws.
            final GpsPermissionFor gpsPermissionFor = GpsPermissionFor.valueOf(getArguments().getString(BundleKey.KeyGpsPermissionFor.name()));
            bleSettingActivity = (BleSettingActivity) getActivity();
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage(getResources().getText(R.string.text_gps_dialog_message))
                    .setPositiveButton(getResources().getText(R.string.btn_label_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            switch (gpsPermissionFor) {
                                case GpsAlwaysSwitch:
                                    bleSettingActivity.startActivityForResult(intent, 11);
                                    break;
                                case Bluetooth:
                                    bleSettingActivity.startActivityForResult(intent, 12);
                                    break;
                            }
                            
                        }
                    })
                    .setNegativeButton(getResources().getText(R.string.btn_label_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            switch (gpsPermissionFor) {
                                case GpsAlwaysSwitch:
                                    bleSettingActivity.turnOffGpsAlwaysSwitch();
                                    break;
                                case Bluetooth:
                                    bleSettingActivity.turnOffBle();
                                    break;
                            }
                        }
                    });

            return dialog.create();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // release the event receiver already holded
        if (eventReceiver != null) {
            eventReceiver.destroy();
        }

        // instances of receiving device connection events
        eventReceiver = ThetaEventReceiver.getInstance(
                this.getApplicationContext(),
                new ThetaEventReceiver.ThetaEventCallback() {

                    @Override
                    public void onWifiConnect(ThetaConnectStatus connectStatus) {
                        // Events that arrive before the initial status query are ignored, because
                        // there is no state yet to update.
                        if (currentConnectStatus == null) return;
                        currentConnectStatus.changeWiFiStatus(true);
                        checkBluetoothStatus();
                    }

                    @Override
                    public void onWifiDisconnect() {
                        if (currentConnectStatus != null) {
                            currentConnectStatus.changeWiFiStatus(false);
                            checkBluetoothStatus();
                        }
                        // The firmware notification is shown on every Wi-Fi disconnect, even
                        // before the initial status is known.
                        showFirmupNotification();
                    }

                    @Override
                    public void onBleConnect() {
                        if (currentConnectStatus == null) return;
                        currentConnectStatus.changeBleStatus(true);
                        checkBluetoothStatus();
                    }

                    @Override
                    public void onBleDisconnect() {
                        if (currentConnectStatus == null) return;
                        currentConnectStatus.changeBleStatus(false);
                        checkBluetoothStatus();
                    }

                    @Override
                    public void onDisconnect() {
                        // A full disconnect leaves nothing to configure, so the screen shows the
                        // failure toast and closes.
                        failedToConnectToast.show();
                        finish();
                    }
                });
        // Re-syncs the location switch on every resume, because the user may have changed location
        // settings or preferences while away.
        updateGpsAlwaysSwitch();
    }


    /**
     * Redraws the connection row and the Bluetooth button from currentConnectStatus, so it expects
     * that field to be set. Rows that are still null are looked up again with the same setup as in
     * onCreate.
     */
    private void checkBluetoothStatus() {
        if (bluetoothPowerBtn == null) {
            bluetoothPowerBtn = (SettingRow) findViewById(R.id.row_turn_on_ble);
            bluetoothPowerBtn.setOnClickListener(blePowerBtnClickListener);
        }

        if (connectionStateRow == null) {
            connectionStateRow = (SettingRow) findViewById(R.id.row_theta_connection_status);
            connectionStateRow.setEnabled(false);
        }
        if (thetaNameRow == null) {
            thetaNameRow = (SettingRow) findViewById(R.id.row_theta_name);
            thetaNameRow.setEnabled(false);
        }
        connectionStateRow.setStatus(currentConnectStatus.getString(getApplicationContext()));
        // Power can be toggled when Wi-Fi is connected, with or without BLE. BLE alone disables
        // the button, and any other status leaves the button as it was.
        switch (currentConnectStatus.getStatus()) {
            case WIFI:
                bluetoothPowerBtn.setEnabled(true);
                break;
            case WIFI_BLE:
                bluetoothPowerBtn.setEnabled(true);
                break;
            case BLUETOOTH:
                bluetoothPowerBtn.setEnabled(false);
                break;

        }
    }

    private void updateGpsAlwaysSwitch(){
        SettingRow gpsSw = (SettingRow) findViewById(R.id.row_gps_always_send_switch);
        SharedPreferences preferences = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // The switch is checked only if a provider is on, the GPS key is true (default true) and
        // the always-send key is true (default false). Example: with neither key saved,
        // always-send reads false, so the switch shows unchecked.
        if ((!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                || !preferences.getBoolean("SHARED_PREFERENCE_KEY_GPS", true)
                || !preferences.getBoolean("SHARED_PREFERENCE_KEY_GPS_ALWAYS_SEND", false)) {
            gpsSw.setChecked(false);
        }else {
            gpsSw.setChecked(true);
        }
    }

    /**
     * start this Activity.
     *
     * @param activity
     */
    public static void startView(final Activity activity) {
        // In the foreground the screen opens at once. Otherwise the start is stored in the base
        // class's onActivityStartListener and runs when that listener is invoked.
        if (SettingTabBaseActivity.isApplicationForeground(activity)) {
            startBleSettingView(activity);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                public void onStartActivity() {
                    startBleSettingView(activity);
                }
            };
        }
    }

    /**
     * start BleSettingActivity
     *
     * @param activity
     */
    private static void startBleSettingView(Activity activity) {
        Intent intent = new Intent(activity, BleSettingActivity.class);
        // SINGLE_TOP together with CLEAR_TOP reuses an existing instance of this screen and
        // removes any activities above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Gets the Bluetooth power button label.
     *
     * @param status
     * @return Bluetooth power button label
     */
    private String getBluetoothValueText(boolean status) {
        // The label names the action a click will perform, not the current state. For example,
        // when status is true (power on) it shows the turn-off text.
        return status ? getString(R.string.text_turn_off_ble) : getString(R.string.text_turn_on_ble);
    }
}

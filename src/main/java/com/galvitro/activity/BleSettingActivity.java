/*
 * Drives a settings screen for the camera's Bluetooth LE link and for attaching phone location to
 * captures. In onCreate an async status query fills three rows: connection state, camera name, and
 * the Bluetooth register/power button. Clicking the button either registers or unregisters the
 * camera. Registering first checks phone Bluetooth, then location providers, then the
 * fine-location permission, and each step can detour through a system screen whose result resumes
 * the chain in onActivityResult or onRequestPermissionsResult. The fields nowBluetoothPower,
 * nowBluetoothRole and currentConnectStatus are shared by the async callbacks and the connection
 * events from onResume, and each change ends in checkBluetoothStatus to redraw the rows.
 */
package com.galvitro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppBlePower;
import com.galvitro.camera.settingvalue.AppBluetoothRole;
import com.galvitro.connectiontask.GetConnectStatusAsyncTask;
import com.galvitro.connectiontask.SetBlePowerOnAsyncTask;
import com.galvitro.connectiontask.SetOptionsAsyncTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.entity.ConnectionStatus;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.receiver.ThetaEventReceiver;
import cn.galvitro.service.LocationService;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ble.BleConnector;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.util.PrefSettingOptionsUtil;
import com.galvitro.util.WifiController;
import com.galvitro.view.CancelableSimpleProgressDialogFragment;
import com.galvitro.view.SettingRow;
import com.galvitro.view.dialog.ThetaDialogFragment;

import timber.log.Timber;

/**
 * Settings screen whose async callbacks and system-screen results all funnel back into the same
 * few fields and rows.
 */
public class BleSettingActivity extends SettingTabBaseActivity {

    /**
     * Compared with the power value the camera returns after an options update to decide whether
     * Bluetooth is still powered.
     */
    private static final String BLUETOOTH_POWER_ON = "ON";

    /**
     * Static, so the last known power state outlives this instance and is shared by any instance
     * of the screen.
     */
    private static boolean nowBluetoothPower;
    /**
     * Role string reported by the camera; only filled when the firmware supports the remote
     * controller or after a register/options reply carries a role.
     */
    private String nowBluetoothRole;
    private SettingRow bluetoothPowerBtn = null;
    private SettingRow connectionStateRow = null;
    private SettingRow thetaNameRow = null;
    private CancelableSimpleProgressDialogFragment simpleProgress;

    /**
     * Combined Wi-Fi/BLE state; created in the status callback, so it is only set once the first
     * status query completes.
     */
    private ConnectionStatus currentConnectStatus;

    /**
     * Key used to pass a GpsPermissionFor name into GpsDialog's arguments.
     */
    public enum BundleKey {
        KeyGpsPermissionFor
    }

    /**
     * Says which flow a location check belongs to, so the shared GPS and permission steps know
     * whether to turn on the location switch or to register Bluetooth.
     */
    private enum GpsPermissionFor {
        GpsAlwaysSwitch,
        Bluetooth,
    }

    private CameraFirmVersion firmVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate already runs with
        // these views in place.
        setContentView(R.layout.activity_ble_setting);
        super.onCreate(savedInstanceState);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        SettingRow gpsSwitch = (SettingRow) findViewById(R.id.row_gps_always_send_switch);
        // Checking the switch starts the provider and permission chain; the switch is only marked
        // on once that chain succeeds in turnOnGpsAlwaysSwitch.
        gpsSwitch.setOnClickListener(new SettingRow.OnClickListener() {
            @Override
            public void onClick(boolean checked) {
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
        // Both info rows are display-only, so they are disabled right away and only their status
        // text changes later.
        connectionStateRow.setEnabled(false);

        thetaNameRow = (SettingRow) findViewById(R.id.row_theta_name);
        thetaNameRow.setEnabled(false);

        // Status query that decides which case the screen shows; it runs in the background and
        // reports back through onComplete.
        GetConnectStatusAsyncTask connectTask = new GetConnectStatusAsyncTask(getApplicationContext(),
                getFragmentManager(), new GetConnectStatusAsyncTask.CallBack() {
            @Override
            public void onComplete(ThetaConnectStatus connectStatus) {
                firmVersion = connectStatus.getCameraFirmVersion();
                boolean isWpsReserved = false;
                // A non-empty stored device ID counts as "registered", and that flag, not the
                // power state, picks the button title here.
                SharedPreferences pref = getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
                String nowRegisteredBleDevice = PrefSettingOptionsUtil.getBluetoothDevicePref(pref);
                if (nowRegisteredBleDevice != null && !nowRegisteredBleDevice.isEmpty()) {
                    isWpsReserved = true;
                }
                // Wi-Fi connected: power and role come from the camera, the name row shows the
                // phone's current SSID, and the button is enabled.
                if (connectStatus.isConnectedWiFi()) {
                    String ssid = WifiController.getWifiSsid(getApplicationContext());
                    AppBlePower bluetoothPower = connectStatus.getBluetoothPower();
                    // The role is only read on firmware that supports the BLE remote controller;
                    // otherwise it stays null and unregisterBle never reads it.
                    if (firmVersion.canUseBleRemoteController()) {
                        nowBluetoothRole = connectStatus.getBluetoothRole().getValue();
                    }
                    // A missing power value means the camera answer was unusable, so the screen
                    // shows the connect-failure toast and closes.
                    if (bluetoothPower == null) {
                        failedToConnectToast.show();
                        finish();
                    } else if (bluetoothPower.isPowerOn()) {
                        nowBluetoothPower = true;
                    } else {
                        nowBluetoothPower = false;
                    }

                    // Wi-Fi is known to be up here, so only the BLE flag comes from the status.
                    currentConnectStatus = new ConnectionStatus(true,
                            connectStatus.isConnectedBle());

                    bluetoothPowerBtn.setTitle(getBluetoothValueText(isWpsReserved));
                    connectionStateRow.setStatus(currentConnectStatus.getString(getApplicationContext()));
                    thetaNameRow.setStatus(ssid);
                    bluetoothPowerBtn.setEnabled(true);
                } else if (connectStatus.isConnectedBle()) {
                    currentConnectStatus = new ConnectionStatus(false, true);
                    nowBluetoothPower = true;
                    bluetoothPowerBtn.setTitle(getBluetoothValueText(isWpsReserved));
                    connectionStateRow.setStatus(currentConnectStatus.getString(getApplicationContext()));
                    thetaNameRow.setStatus(BleConnector.getDeviceID());
                    bluetoothPowerBtn.setEnabled(false);
                } else {
                    // Neither link is up, so there is nothing to configure and the screen closes.
                    finish();
                }
            }
        });
        // The thread-pool executor lets this task run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        connectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Last step of the location chain: with fine location already granted it goes on at once,
     * otherwise it asks, and the request code tells onRequestPermissionsResult which flow to
     * resume.
     */
    private void checkGpsPermission(GpsPermissionFor permissionId) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            switch (permissionId) {
                case GpsAlwaysSwitch:
                    turnOnGpsAlwaysSwitch();
                    break;
                case Bluetooth:
                    registerBle();
                    break;
                default:
                    break;
            }
        } else {
            switch (permissionId) {
                case GpsAlwaysSwitch:
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_FINE_LOCATION_FOR_GPS_ALWAYS_SWITCH);
                    break;
                case Bluetooth:
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_FINE_LOCATION_FOR_BLUETOOTH);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * GPS information adding setting switch OFF processing
     */
    private void turnOffGpsAlwaysSwitch() {

        // Also used as the failure path of the chain, so it forces the switch visibly off even if
        // the user had just checked it.
        SettingRow locationInfoSwitch = (SettingRow) findViewById(R.id.row_gps_always_send_switch);
        locationInfoSwitch.setChecked(false);

        SharedPreferences pref = getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // commit writes synchronously, so the flag is stored before the location service is
        // stopped.
        editor.putBoolean("SHARED_PREFERENCE_KEY_GPS_ALWAYS_SEND", false).commit();
        LocationService.stopService(getApplicationContext());
    }

    /**
     * GPS information adding setting switch On processing
     */
    private void turnOnGpsAlwaysSwitch() {

        SettingRow locationInfoSwitch = (SettingRow) findViewById(R.id.row_gps_always_send_switch);
        locationInfoSwitch.setChecked(true);

        SharedPreferences pref = getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Both keys are set because updateGpsAlwaysSwitch only shows the switch as on when both
        // are true.
        editor.putBoolean("SHARED_PREFERENCE_KEY_GPS_ALWAYS_SEND", true);
        editor.putBoolean("SHARED_PREFERENCE_KEY_GPS", true);
        editor.commit();
        LocationService.startService(getApplicationContext());
    }

    /*
     * click listener for the BLE registration button
     */
    private View.OnClickListener blePowerBtnClickListener = new View.OnClickListener() {

        public void onClick(final View v) {
            // The stored device ID, not nowBluetoothPower, decides the click's direction: an empty
            // or missing ID means register, anything else means unregister.
            SharedPreferences deviceIdPref = getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
            String nowRegisteredBleDevice = PrefSettingOptionsUtil.getBluetoothDevicePref(deviceIdPref);
            if (nowRegisteredBleDevice == null || nowRegisteredBleDevice.isEmpty()) {  // OFF -> ON
                // With phone Bluetooth off, the system enable dialog is shown first; its result
                // comes back under REQUEST_CODE_BLUETOOTH_DIALOG and resumes the chain in
                // onActivityResult.
                if (ThetaController.checkPhoneBluetoothPower()) {
                    checkGpsProviderEnabled(GpsPermissionFor.Bluetooth);
                } else {
                    //Bluetooth OFF
                    Intent btOnIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(btOnIntent, REQUEST_CODE_BLUETOOTH_DIALOG);
                }
            } else {  // ON -> OFF
                unregisterBle();
            }
        }
    };

    /**
     * Asks the camera to power on BLE and pair. Success marks power on and keeps a returned role.
     * Failure shows feedback and, except for a role error, rolls back through unregisterBle.
     */
    private void registerBle() {
        SetBlePowerOnAsyncTask powerOnAsyncTask = new SetBlePowerOnAsyncTask(
                getApplicationContext(), getFragmentManager(), new SetBlePowerOnAsyncTask.CallBack() {
            @Override
            public void onComplete(Options options) {
                // The role is only replaced when the reply carries one, so a role read earlier in
                // onCreate survives a reply without it.
                nowBluetoothPower = true;
                if (options.getBluetoothRole() != null) {
                    nowBluetoothRole = options.getBluetoothRole();
                }

                bluetoothPowerBtn.setTitle(getBluetoothValueText(nowBluetoothPower));
                currentConnectStatus.changeBleStatus(true);
                checkBluetoothStatus();
            }

            @Override
            public void onError(final ThetaCommandResult result) {
                // UI feedback is posted to the main thread, while the rollback check below runs
                // right away on the callback's thread without waiting for it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (result) {
                            case FAIL_DEVICE_BUSY :
                                deviceBusyToast.show();
                                break;
                            case FAIL_CAMERA_DISCONNECTED :
                                failedToConnectToast.show();
                                finish();
                                return;
                            // Role error leaves BLE treated as powered on, so the title shows the
                            // "on" text and no rollback follows.
                            case FAIL_BLE_ROLE_ERROR :
                                bluetoothPowerBtn.setTitle(getBluetoothValueText(true));
                                nowBluetoothPower = true;
                                failedToConnectBLE.show();
                                return;
                            case FAIL_SCAN_BLE_DEVICE :
                                Timber.w("Set BlePowerOn failed : scan device");
                                break;
                            case FAIL_SET_BLE_DEVICE :
                                Timber.w("Set BlePowerOn failed : setBluetoothDevice");
                                break;
                            default :
                                Timber.w("SetBlePowerOn failed : set bluetooth power");
                                break;
                        }
                    }
                });
                // Every other result, including a lost camera, goes on to unregisterBle after the
                // feedback is posted.
                if (ThetaCommandResult.FAIL_BLE_ROLE_ERROR == result) {
                    return;
                }
                unregisterBle();
            }
        });
        powerOnAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Unregisters the camera. The stored device ID is cleared first, so the next click takes the
     * register path whatever the camera later answers.
     */
    private void unregisterBle() {
        SharedPreferences pref = getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
        PrefSettingOptionsUtil.setBluetoothDevicePref(pref, "");

        Options options = new Options();

        // On remote-controller firmware with power on, the change depends on the role. Peripheral
        // means power off. Central+peripheral is narrowed to central, so only the peripheral link
        // is dropped. Any other role, including null, only disconnects locally.
        if (firmVersion.canUseBleRemoteController()) {
            if (nowBluetoothPower) {
                if (AppBluetoothRole.PERIPHERAL.getValue().equals(nowBluetoothRole)) {
                    options.setBluetoothPower(AppBlePower.OFF.getValue());
                } else if (AppBluetoothRole.CENTRAL_PERIPHERAL.getValue().equals(nowBluetoothRole)) {
                    options.setBluetoothRole(AppBluetoothRole.CENTRAL.getValue());
                } else {
                    disconnectBle();
                    return;
                }

                // Sends the single changed option and, on success, takes the power and role values
                // back from the camera's reply.
                SetOptionsAsyncTask optionsTask = new SetOptionsAsyncTask(getApplicationContext(),
                        getFragmentManager(), options, new SetOptionsAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete(@NonNull final Options option, final boolean success) {
                        // GATT is dropped before state updates, whether or not the camera accepted
                        // the change.
                        BleConnector.gattDisconnect();
                        if (option.getBluetoothPower() != null) {
                            // A reply of "ON" keeps power true; any other non-null value sets it
                            // false; null leaves it as is.
                            nowBluetoothPower = BLUETOOTH_POWER_ON.equals(option.getBluetoothPower());
                        }
                        if (option.getBluetoothRole() != null) {
                            nowBluetoothRole = option.getBluetoothRole();
                        }

                        // The title always shows the "off" text here, since the device
                        // registration has already been cleared.
                        bluetoothPowerBtn.setTitle(getBluetoothValueText(false));
                        currentConnectStatus.changeBleStatus(false);
                        checkBluetoothStatus();
                    }

                    @Override
                    public void onError(final ThetaCommandResult result) {
                        Timber.d("failed unregisterBle:%s", result);
                        switch (result) {
                            // A busy camera only shows a toast, so the user can retry. Any other
                            // failure drops GATT and closes the screen.
                            case FAIL_DEVICE_BUSY :
                                deviceBusyToast.show();
                                break;
                            default :
                                BleConnector.gattDisconnect();
                                failedToConnectToast.show();
                                finish();
                                break;
                        }
                    }

                });
                optionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                disconnectBle();
            }
        } else {
            disconnectBle();
        }
    }

    /**
     * Local-only unregister: drops the GATT link and refreshes the rows without sending options to
     * the camera.
     */
    private void disconnectBle() {
        BleConnector.gattDisconnect();

        bluetoothPowerBtn.setTitle(getBluetoothValueText(false));
        currentConnectStatus.changeBleStatus(false);
        checkBluetoothStatus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only permissions[0] and grantResults[0] are read. An empty array from a cancelled
        // request is ignored. A denial on code 6 falls back to unregistering.
        if (requestCode == PERMISSION_REQUEST_FINE_LOCATION_FOR_GPS_ALWAYS_SWITCH && grantResults.length > 0
                && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])) {
            // Denial on the switch flow leaves the switch off instead of checked without
            // permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                turnOnGpsAlwaysSwitch();
            } else {
                turnOffGpsAlwaysSwitch();
            }
        } else if (requestCode == PERMISSION_REQUEST_FINE_LOCATION_FOR_BLUETOOTH && grantResults.length > 0
                && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                registerBle();
            } else {
                unregisterBle();
            }
        }
        // The base class still gets every result, including codes this screen doesn't handle.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from location settings for the switch flow: if both providers are still off the
        // switch is turned off, otherwise the permission check follows.
        if (requestCode == REQUEST_CODE_GPS_SETTING_FOR_BLE_ALWAYS_SWITCH) { // GPS
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                turnOffGpsAlwaysSwitch();
            } else {
                checkGpsPermission(GpsPermissionFor.GpsAlwaysSwitch);
            }
        } else if (requestCode == REQUEST_CODE_GPS_SETTING_FOR_BLUETOOTH) { // GPS
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                registerBle();
            } else {
                checkGpsPermission(GpsPermissionFor.Bluetooth);
            }
        } else if (requestCode == REQUEST_CODE_BLUETOOTH_DIALOG) {  // BLE
            // Bluetooth ON:-1 OFF:0
            if (resultCode == Activity.RESULT_OK) {
                checkGpsProviderEnabled(GpsPermissionFor.Bluetooth);
            } else {
                unregisterBle();
            }
        }
    }

    /**
     * First step of the location chain. If neither GPS nor network location is on, it shows
     * GpsDialog with the flow name in its arguments instead of going on. Otherwise it goes
     * straight to the permission check.
     */
    private void checkGpsProviderEnabled(GpsPermissionFor id) {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Bundle args = new Bundle();
            args.putString(BleSettingActivity.BundleKey.KeyGpsPermissionFor.name(), id.name());

            BleSettingActivity.GpsDialog dialog = BleSettingActivity.GpsDialog.newInstance(this);
            dialog.setArguments(args);
            // Allowing state loss lets the dialog show even if this runs after the activity saved
            // its state, such as from a background callback.
            dialog.showAllowingStateLoss(getFragmentManager());
        } else {
            checkGpsPermission(id);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume builds a new receiver, so the previous one is destroyed first and callbacks
        // are not bound to two receivers at once.
        if (eventReceiver != null) {
            eventReceiver.destroy();
        }
        eventReceiver = ThetaEventReceiver.getInstance(getApplicationContext(),
                new ThetaEventReceiver.ThetaEventCallback() {
            @Override
            public void onWifiConnect(ThetaConnectStatus connectStatus) {
                // Link events only flip one flag of currentConnectStatus and redraw; the camera is
                // not queried again.
                currentConnectStatus.changeWiFiStatus(true);
                checkBluetoothStatus();
            }

            @Override
            public void onWifiDisconnect() {
                currentConnectStatus.changeWiFiStatus(false);
                checkBluetoothStatus();
                // After a Wi-Fi drop the firmware update notification is also shown, as well as
                // the redraw.
                showFirmupNotification();
            }

            public void onBleConnect() {
                currentConnectStatus.changeBleStatus(true);
                checkBluetoothStatus();
            }

            public void onBleDisconnect() {
                currentConnectStatus.changeBleStatus(false);
                checkBluetoothStatus();
            }

            @Override
            public void onDisconnect() {
                failedToConnectToast.show();
                finish();
            }
        });

        // Rechecked on each resume, since the user may have changed location settings or
        // permission while away.
        updateGpsAlwaysSwitch();
    }

    /**
     * check Wi-Fi, BLE connect status
     */
    private void checkBluetoothStatus() {
        // Rows are looked up again if a field is still null, so this method also works when called
        // before onCreate's lookups have happened.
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

        // Only Wi-Fi states enable the button; BLE-only disables it, and any other state leaves it
        // as it was.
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
            default:
                break;
        }
    }

    private void updateGpsAlwaysSwitch() {
        SettingRow locationInfoSwitch = (SettingRow) findViewById(R.id.row_gps_always_send_switch);

        SharedPreferences pref = getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);

        LocationManager locationManager =
                (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // The switch shows on only when a provider is enabled and both preference flags hold. The
        // defaults, GPS true and always-send false, mean a fresh install shows it off.
        if ((locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                && pref.getBoolean("SHARED_PREFERENCE_KEY_GPS", true)
                && pref.getBoolean("SHARED_PREFERENCE_KEY_GPS_ALWAYS_SEND", false)) {
            locationInfoSwitch.setChecked(true);
        } else {
            locationInfoSwitch.setChecked(false);
        }
    }

    /**
     * When the app is in the foreground the screen opens now. Otherwise the launch is kept in the
     * shared onActivityStartListener, which this code does not invoke itself.
     */
    public static void startView(final Activity activity) {
        if (isApplicationForeground(activity)) {
            startBleSettingView(activity);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startBleSettingView(activity);
                }
            };
        }
    }

    private static void startBleSettingView(Activity activity) {
        Intent intent = new Intent(activity, BleSettingActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses an existing instance of this screen and removes
        // activities above it instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * The parameter shadows the static field and is sometimes a registration flag, as in onCreate.
     * For example, an isSc2 camera with true gives text_unregister_ble, and another camera with
     * false gives text_turn_on_ble.
     */
    private String getBluetoothValueText(boolean nowBluetoothPower) {
        String bluetoothValueText;
        if (firmVersion.isSc2()) {
            bluetoothValueText = getString(nowBluetoothPower ?
                    R.string.text_unregister_ble : R.string.text_register_ble);
        } else {
            bluetoothValueText = getString(nowBluetoothPower ?
                    R.string.text_turn_off_ble : R.string.text_turn_on_ble);
        }
        return bluetoothValueText;
    }

    public static class GpsDialog extends ThetaDialogFragment {

        /**
         * Static, so it refers to the activity that last created a dialog. It is refreshed when the
         * dialog is created, so after recreation it points at the current instance.
         */
        public static BleSettingActivity bleSettingActivity;

        /**
         * Arguments are not set here; the caller must add the KeyGpsPermissionFor entry before
         * showing, as checkGpsProviderEnabled does.
         */
        public static GpsDialog newInstance(BleSettingActivity activity) {
            GpsDialog gpsDialog = new GpsDialog();
            bleSettingActivity = activity;
            return gpsDialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            bleSettingActivity = (BleSettingActivity) getActivity();
            // Enum.valueOf throws if the argument is missing or is not a GpsPermissionFor name.
            GpsPermissionFor gpsPermissionFor = GpsPermissionFor.valueOf(getArguments().getString(BleSettingActivity.BundleKey.KeyGpsPermissionFor.name()));

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder
                    .setMessage(getResources().getText(R.string.text_gps_dialog_message))
                    .setPositiveButton(getResources().getText(R.string.btn_label_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK opens the system location settings with a flow-specific request
                            // code, so onActivityResult knows which chain to resume.
                            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            switch (gpsPermissionFor) {
                                case GpsAlwaysSwitch:
                                    bleSettingActivity.startActivityForResult(settingsIntent, REQUEST_CODE_GPS_SETTING_FOR_BLE_ALWAYS_SWITCH);
                                    break;
                                case Bluetooth:
                                    bleSettingActivity.startActivityForResult(settingsIntent, REQUEST_CODE_GPS_SETTING_FOR_BLUETOOTH);
                                    break;
                                default:
                                    break;
                            }
                        }
                    })
                    .setNegativeButton(getResources().getText(R.string.btn_label_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining cancels the flow: the switch is turned off, or the
                            // Bluetooth registration is rolled back.
                            switch (gpsPermissionFor) {
                                case GpsAlwaysSwitch:
                                    bleSettingActivity.turnOffGpsAlwaysSwitch();
                                    break;
                                case Bluetooth:
                                    bleSettingActivity.unregisterBle();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
            return builder.create();
        }
    }
}

/*
 * Turns on the camera's Bluetooth, registers a device keyed by the app UUID, connects over BLE and
 * stores the returned device id in shared preferences, all in doInBackground while a progress
 * dialog shown by the constructor stays up. The options field carries the Bluetooth settings
 * written to the camera and is handed to CallBack.onComplete on success; onPostExecute dismisses
 * the dialog and routes any other result to onError. The steps run in a fixed order: write power
 * and role options, register with the UUID, optionally check the resulting role, then scan and
 * connect with the same id and key. Each failing stage maps to its own ThetaCommandResult, so
 * callers can tell registration, role, scan and connection failures apart.
 */
package com.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import cn.galvitro.ThetaApplication;
import com.galvitro.camera.settingvalue.AppBlePower;
import com.galvitro.camera.settingvalue.AppBluetoothRole;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.ble.BleConnector;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.util.PrefSettingOptionsUtil;
import com.galvitro.view.dialog.SimpleProgressDialog;

import timber.log.Timber;

public class SetBlePowerOnAsyncTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    /**
     * Shown from the constructor, so the dialog appears as soon as the task is built, before
     * execute is called.
     */
    private SimpleProgressDialog simpleProgressDialog = null;
    private CallBack callback;
    private ThetaController theta = null;
    private Context applicationContext;
    /**
     * Starts as an empty Options so onComplete never receives null; on firmware with BLE remote
     * support it is replaced by the camera's current Bluetooth power and role.
     */
    private Options options = new Options();

    public SetBlePowerOnAsyncTask(Context applicationContext, FragmentManager fragmentManager,
                                  CallBack callback) {
        this.applicationContext = applicationContext;
        this.callback = callback;
        this.simpleProgressDialog = new SimpleProgressDialog();
        simpleProgressDialog.showAllowingStateLoss(fragmentManager);
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... params) {
        try {
            theta = ThetaController.getInstance(applicationContext);
        } catch (ThetaException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        } catch (ThetaIOException e) {
            // A controller lookup that fails with an I/O error is reported by which link is down:
            // Bluetooth when no BLE connection exists, otherwise Wi-Fi.
            return !ThetaController.isConnectedBle() ?
                    ThetaCommandResult.FAIL_BLUETOOTH_DISCONNECTED :
                    ThetaCommandResult.FAIL_WIFI_DISCONNECTED;
        }
        try {
            if (theta != null && ThetaController.isConnectTheta()) {
                Timber.i("initializing...");
                CameraFirmVersion cameraFirmVersion = new CameraFirmVersion(theta.getInfo());
                // If Bluetooth is currently off the role becomes peripheral; if it is on and the
                // role is central, it becomes central plus peripheral; any other role is sent back
                // as read. With power off and role central, the first branch wins and the role
                // becomes peripheral.
                if (cameraFirmVersion.canUseBleRemoteController()) {
                    options = theta.getOptions(new OptionNames().bluetoothPower().bluetoothRole());
                    if (AppBlePower.OFF.getValue().equals(options.getBluetoothPower())) {
                        options.setBluetoothRole(AppBluetoothRole.PERIPHERAL.getValue());
                    } else if (AppBluetoothRole.CENTRAL.getValue()
                            .equals(options.getBluetoothRole())) {
                        options.setBluetoothRole(AppBluetoothRole.CENTRAL_PERIPHERAL.getValue());
                    }
                }
                // Power is forced on for every firmware; on firmware without BLE remote support
                // the options hold only this power value.
                options.setBluetoothPower(AppBlePower.ON.getValue());
                theta.setOptions(options);
                final String deviceId;
                // The same UUID is used to register the device here and later as the key for
                // connectBle.
                final String secretKey = ThetaApplication.getAppUuid();
                // Any failure while registering the device is reported as a registration failure
                try {
                    deviceId = theta.setBluetoothDevice(secretKey);
                    if (deviceId == null) {
                        return ThetaCommandResult.FAIL_SET_BLE_DEVICE;
                    }
                    // If the camera is in the central role after registration, the device id is
                    // still saved but the task returns FAIL_BLE_ROLE_ERROR instead of connecting.
                    if (cameraFirmVersion.canDoBluetoothRole()) {
                        Options bluetoothRoleOptions =
                                theta.getOptions(new OptionNames().bluetoothRole());
                        String bluetoothRole = bluetoothRoleOptions.getBluetoothRole();
                        if (AppBluetoothRole.CENTRAL.getValue().equals(bluetoothRole)) {
                            SharedPreferences sharedPreferences =
                                    applicationContext.getSharedPreferences(
                                            "RICOH_THETA", Context.MODE_PRIVATE);
                            PrefSettingOptionsUtil.setBluetoothDevicePref(
                                    sharedPreferences, deviceId);
                            return ThetaCommandResult.FAIL_BLE_ROLE_ERROR;
                        }
                    }
                } catch (ThetaException | ThetaIOException e) {
                    return ThetaCommandResult.FAIL_SET_BLE_DEVICE;
                }

                final boolean goodBleDeviceFlag;
                Timber.i("start device scan %s", deviceId);
                try {
                    // A false return or an I/O failure from the connection attempt stops the task
                    // below.
                    goodBleDeviceFlag = theta.connectBle(deviceId, secretKey, true);
                } catch (ThetaIOException e) {
                    return ThetaCommandResult.FAIL_SET_BLE_DEVICE;
                }
                // After a failed connect, BleConnector.disconnect drops any partial link before a
                // scan failure is reported.
                if (deviceId == null || !goodBleDeviceFlag) {
                    Timber.w("connect error or deviceId error");
                    BleConnector.disconnect();
                    return ThetaCommandResult.FAIL_SCAN_BLE_DEVICE;
                }

                Timber.i("connect device %s", deviceId);
                // The id is persisted only after a successful connection, through the same
                // preferences file and helper used in the central-role branch.
                SharedPreferences sharedPreferences =
                        applicationContext.getSharedPreferences(
                                "RICOH_THETA", Context.MODE_PRIVATE);
                PrefSettingOptionsUtil.setBluetoothDevicePref(sharedPreferences, deviceId);
            } else {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
        } catch (ThetaException e) {
            // Busy statuses become FAIL_DEVICE_BUSY, status 1006 becomes CANCEL, and any other
            // camera error during setup counts as a lost camera connection; an I/O error here is
            // always reported as Wi-Fi loss.
            if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus() || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                return ThetaCommandResult.FAIL_DEVICE_BUSY;
            }
            if (1006 == e.getStatus()) {
                return ThetaCommandResult.CANCEL;
            }
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        } catch (ThetaIOException e) {
            return ThetaCommandResult.FAIL_WIFI_DISCONNECTED;
        }
        return ThetaCommandResult.SUCCESS;
    }

    @Override
    protected void onPostExecute(ThetaCommandResult result) {
        if (simpleProgressDialog != null) {
            simpleProgressDialog.dismissAllowingStateLoss();
        }
        if (callback != null) {
            if (ThetaCommandResult.SUCCESS.equals(result)) {
                callback.onComplete(options);
            } else {
                callback.onError(result);
            }
        }
    }

    public interface CallBack {
        public void onComplete(Options options);

        public void onError(ThetaCommandResult result);
    }
}

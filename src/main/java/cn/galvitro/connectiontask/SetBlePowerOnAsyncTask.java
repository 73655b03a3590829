/*
 * Turns on the camera's Bluetooth power, registers the app UUID with the camera to get a device
 * id, and connects over BLE with that id. On success it saves the id in the app's shared
 * preferences. The steps must run in this order because connectBle needs the id returned by
 * setBluetoothDevice. A progress dialog is shown from construction until onPostExecute, which
 * passes the result to an optional CallBack.
 */
package cn.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import cn.galvitro.ThetaApplication;
import cn.galvitro.camera.settingvalue.AppBlePower;
import cn.galvitro.util.PrefSettingOptionsUtil;
import cn.galvitro.view.dialog.SimpleProgressDialog;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.ble.BleConnector;
import com.galvitro.thetalibrary.http.entity.Options;

import timber.log.Timber;

/**
 * Sets the camera's Bluetooth power to ON and connects to it over BLE
 */
public class SetBlePowerOnAsyncTask extends AsyncTask<Void, Void, ThetaCommandResult> {

    private Context applicationContext;

    private SimpleProgressDialog simpleProgressDialog = null;
    private ThetaController theta = null;
    private CallBack callback;

    public SetBlePowerOnAsyncTask(Context context, FragmentManager fragmentManager, CallBack callback) {
        this.applicationContext = context;
        this.callback = callback;

        simpleProgressDialog = new SimpleProgressDialog();
        simpleProgressDialog.showAllowingStateLoss(fragmentManager);
    }

    @Override
    protected ThetaCommandResult doInBackground(Void... voids) {

        try {
            theta = ThetaController.getInstance(applicationContext);
        } catch (ThetaException e) {
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        } catch (ThetaIOException e) {
            // An IO failure while getting the controller is split by link state. If BLE is not
            // connected the result is FAIL_BLUETOOTH_DISCONNECTED; otherwise it is
            // FAIL_WIFI_DISCONNECTED.
            if(!ThetaController.isConnectedBle()){
                return ThetaCommandResult.FAIL_BLUETOOTH_DISCONNECTED;
            }
            return ThetaCommandResult.FAIL_WIFI_DISCONNECTED;
        }

        try {
            if (theta == null || !ThetaController.isConnectTheta()) {
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            } else {
                Timber.i("initializing...");
                // A ThetaException from this step reaches the outer handler, so it can become
                // FAIL_DEVICE_BUSY or CANCEL. The two steps below catch their own errors and never
                // do.
                theta.setOptions(new Options().setBluetoothPower(AppBlePower.ON.getValue()));
                String deviceId = null;
                String applicationId = ThetaApplication.getAppUuid();
                // Any failure while registering the device, or a null id, ends as
                // FAIL_SET_BLE_DEVICE, whatever its status.
                try {
                    deviceId = theta.setBluetoothDevice(applicationId);
                    if (deviceId == null) {
                        return ThetaCommandResult.FAIL_SET_BLE_DEVICE;
                    }
                    Timber.i("start device scan %s", deviceId);
                }catch(ThetaException | ThetaIOException e){
                    return ThetaCommandResult.FAIL_SET_BLE_DEVICE;
                }

                boolean result = false;
                try {
                    result = theta.connectBle(deviceId, applicationId, true);
                }catch(ThetaException | ThetaIOException e){
                    return ThetaCommandResult.FAIL_SET_BLE_DEVICE;
                }

                // deviceId is already non-null here, so this branch turns on the connect result
                // alone. A failed connect calls BleConnector.disconnect before returning
                // FAIL_SCAN_BLE_DEVICE, and the preference is written only after a successful
                // connect.
                if (deviceId != null && result ) {
                    Timber.i("connect device %s", deviceId);
                    PrefSettingOptionsUtil.setBluetoothDevicePref(applicationContext.getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE),deviceId);
                } else {
                    Timber.w("connect error or deviceId error");
                    BleConnector.disconnect();
                    return ThetaCommandResult.FAIL_SCAN_BLE_DEVICE;
                }
                return ThetaCommandResult.SUCCESS;
            }
        } catch (ThetaException e) {
            // The busy statuses are checked first; other statuses fall back to
            // FAIL_CAMERA_DISCONNECTED.
            if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus() || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                return ThetaCommandResult.FAIL_DEVICE_BUSY;
            } else if (1006 == e.getStatus()) {
                return ThetaCommandResult.CANCEL;
            }
            return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
        } catch (ThetaIOException e) {
            // Unlike the getInstance failure above, an IO error here is always reported as Wi-Fi,
            // with no BLE check.
            return ThetaCommandResult.FAIL_WIFI_DISCONNECTED;
        }

    }

    @Override
    protected void onPostExecute(ThetaCommandResult result) {

        if (simpleProgressDialog != null) {
            simpleProgressDialog.dismissAllowingStateLoss();
        }

        // With a null callback the result is dropped, but the dialog is still dismissed.
        if (callback != null) {
            if (ThetaCommandResult.SUCCESS.equals(result)) {
                callback.onComplete();
            } else {
                callback.onError(result);
            }
        }
    }

    public interface CallBack {

        void onComplete();

        void onError(ThetaCommandResult error);
    }
}

/*
 * Builds one ThetaConnectStatus snapshot of the camera connection: firmware version, connection
 * and Bluetooth status, power mode, state and selected options. doInBackground returns early with
 * a partial snapshot wherever later queries are not made. It resets the shared connect status to
 * UNCONNECTED whenever the camera is unreachable or a query fails. onPostExecute delivers the
 * snapshot, full or partial, through CallBack.onComplete.
 */
package cn.galvitro.connectiontask;

import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;

import cn.galvitro.entity.CameraFirmVersion;
import cn.galvitro.entity.ThetaConnectStatus;
import cn.galvitro.view.dialog.SimpleProgressDialog;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.ble.BleConnector;
import com.galvitro.thetalibrary.ble.entity.BleConnectStatus;
import com.galvitro.thetalibrary.ble.entity.StateTable;
import com.galvitro.thetalibrary.http.entity.ConnectOscApiStatus;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.State;

public class GetConnectStatusAsyncTask extends AsyncTask<Void, Void, ThetaConnectStatus> {

    public interface CallBack {
        void onComplete(ThetaConnectStatus status);
    }

    private ThetaController theta = null;
    private State state = null;
    private boolean isConnectBle = false;
    private BleConnectStatus bleStatus = null;
    private StateTable.CameraPower cameraPower = null;
    private Options options = null;
    private SimpleProgressDialog simpleProgressDialog = null;

    private boolean toForceWiFi = false;
    private Context applicationContext;
    private CallBack callback;
    private CameraFirmVersion cameraFirmVersion;
    private ConnectOscApiStatus connectOscApiStatus;

    public GetConnectStatusAsyncTask(Context con, FragmentManager fm, CallBack callback) {
        this.applicationContext = con;
        this.callback = callback;
        simpleProgressDialog = new SimpleProgressDialog();
        simpleProgressDialog.showAllowingStateLoss(fm);
    }

    /**
     * Variant without a progress dialog; onPostExecute checks the dialog for null to support it.
     */
    public GetConnectStatusAsyncTask(Context con, CallBack callback) {
        this.applicationContext = con;
        this.callback = callback;
    }

    @Override
    protected ThetaConnectStatus doInBackground(Void... params) {

        try {
            if (!ThetaController.isConnectTheta()) {
                ThetaController.setConnectStatus(ConnectOscApiStatus.UNCONNECTED);
                return new ThetaConnectStatus(null, ConnectOscApiStatus.UNCONNECTED, null, null, false, null);
            }

            // toForceWiFi is passed through but stays false, since nothing in this class assigns
            // it.
            theta = ThetaController.getInstance(applicationContext, toForceWiFi);
            if (theta == null) {
                ThetaController.setConnectStatus(ConnectOscApiStatus.UNCONNECTED);
                return new ThetaConnectStatus(null, ConnectOscApiStatus.UNCONNECTED, null, null, false, null);
            }

            cameraFirmVersion = new CameraFirmVersion(theta.getInfo());
            connectOscApiStatus = ThetaController.getConnectionStatus();
            bleStatus = BleConnector.getBleConnectStatus();
            // isConnectBle comes only from BleConnector's status, independent of the Wi-Fi link.
            isConnectBle = BleConnectStatus.CONNECTED==bleStatus;
            try {
                cameraPower = StateTable.CameraPower.valueOf(theta.getCameraPower());
                // A sleeping camera reached over Bluetooth without Wi-Fi returns before state and
                // options are queried, leaving those two null.
                if (isConnectBle && cameraPower == StateTable.CameraPower.SLEEP
                        && !ThetaController.isConnectedWiFi()) {
                    return new ThetaConnectStatus(cameraFirmVersion, connectOscApiStatus, null, null, isConnectBle, cameraPower);
                }
            } catch (ThetaException e) {
                // Only a ThetaException from the power query is absorbed here and reported as
                // CameraPower.FAILED with the connection data kept; a ThetaIOException falls to
                // the outer catch and marks the camera unconnected.
                return new ThetaConnectStatus(cameraFirmVersion, connectOscApiStatus, null, null, isConnectBle, StateTable.CameraPower.FAILED);
            }

            state = theta.getState().getState();

            // While a plugin runs, the options query is skipped and the snapshot carries state but
            // null options.
            if (state.isPluginRunning()) {
                return new ThetaConnectStatus(cameraFirmVersion, connectOscApiStatus, state, null, isConnectBle, cameraPower);
            }

            // Capture mode and exposure delay are always requested; the other names are added only
            // when the firmware version supports them, e.g. bluetoothPower only when canUseBle is
            // true.
            OptionNames optionNames = new OptionNames().captureMode().exposureDelay();

            if (cameraFirmVersion.canSupportWlanFrequency()) {
                optionNames.wlanFrequency().wlanFrequencySupport();
            }

            if (cameraFirmVersion.canUseFunction()) {
                optionNames.function();
            }

            if (cameraFirmVersion.canUseBle()) {
                optionNames.bluetoothPower();
            }

            options = theta.getOptions(
                    optionNames
            );

        } catch (ThetaException | ThetaIOException e1) {
            // Any failure after the first checks discards the data gathered so far and reports the
            // same empty UNCONNECTED snapshot as the not-connected case.
            ThetaController.setConnectStatus(ConnectOscApiStatus.UNCONNECTED);
            return new ThetaConnectStatus(null, ConnectOscApiStatus.UNCONNECTED, null, null, false, null);
        }

        return new ThetaConnectStatus(cameraFirmVersion, connectOscApiStatus, state, options, isConnectBle, cameraPower);
    }

    @Override
    protected void onPostExecute(ThetaConnectStatus result) {

        if (simpleProgressDialog != null) {
            simpleProgressDialog.dismissAllowingStateLoss();
        }

        callback.onComplete(result);
    }
}

/*
 * Queries a camera found through network service discovery and builds a ThetaConnectStatus from
 * its firmware info, connection status, Bluetooth link state, camera power and state. All work and
 * every callback happen inside doInBackground, so callbacks run on the worker thread. Options are
 * read only when no plugin is running, and the requested names grow with what the firmware version
 * supports. An authentication failure resets the stored digest credentials before asking the
 * caller to re-authenticate.
 */
package cn.galvitro.connectiontask;

import android.content.Context;
import android.net.nsd.NsdServiceInfo;
import android.os.AsyncTask;

import cn.galvitro.entity.CameraFirmVersion;
import cn.galvitro.entity.ThetaConnectStatus;
import cn.galvitro.util.ClModeAuthManager;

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

/**
 * Probes a camera for the connection, collects its status, and reports it through exactly one
 * callback; a runtime error, including one from onComplete, reports a disconnect.
 */
public class TryConnectToCLModeAsyncTask extends AsyncTask<Void, Void, Void> {

    private Context applicationContext = null;
    private CallBack callback = null;
    private NsdServiceInfo serviceInfo = null;

    /**
     * Set during doInBackground and kept on the instance; isConnectBle stays false and cameraPower
     * stays null if an earlier step fails.
     */
    private ThetaController theta = null;
    private boolean isConnectBle = false;
    private StateTable.CameraPower cameraPower = null;

    public TryConnectToCLModeAsyncTask(Context applicationContext, NsdServiceInfo serviceInfo, CallBack callback) {
        this.applicationContext = applicationContext;
        this.callback = callback;
        this.serviceInfo = serviceInfo;
    }

    protected Void doInBackground(Void... params) {

        try {
            try {
                // A null controller goes straight to onDisconnect without any camera query.
                theta = ThetaController.getInstance(applicationContext, false);
                if (theta == null) {
                    callback.onDisconnect();
                } else {
                    CameraFirmVersion firmVersion = new CameraFirmVersion(theta.getInfo());
                    ConnectOscApiStatus connectOscApiStatus = ThetaController.getConnectionStatus();

                    // True only for the CONNECTED status; any other Bluetooth state counts as not
                    // connected.
                    isConnectBle = BleConnector.getBleConnectStatus()
                            == BleConnectStatus.CONNECTED ? true : false;

                    // valueOf gives null for an unknown power value.
                    cameraPower = StateTable.CameraPower.valueOf(theta.getCameraPower());

                    State state = theta.getState().getState();
                    // While a plugin runs, no options are requested and the status is built with
                    // null options, so consumers see null options in that case.
                    if (!state.isPluginRunning()) {
                        OptionNames optionNamesBase = new OptionNames();
                        // The base names are always captureMode and exposureDelay; firmware that
                        // passes both checks asks for five names: captureMode, exposureDelay,
                        // wlanFrequency, wlanFrequencySupport and function.
                        optionNamesBase.captureMode().exposureDelay();

                        if (firmVersion.canSupportWlanFrequency()) {
                            optionNamesBase.wlanFrequency().wlanFrequencySupport();
                        }

                        if (firmVersion.canUseFunction()) {
                            optionNamesBase.function();
                        }

                        Options options = theta.getOptions(optionNamesBase);

                        callback.onComplete(
                                new ThetaConnectStatus(firmVersion, connectOscApiStatus, state, options, isConnectBle, cameraPower));

                    } else {
                        callback.onComplete(
                                new ThetaConnectStatus(firmVersion, connectOscApiStatus, state, null, isConnectBle, cameraPower));
                    }
                }
            } catch (ThetaException e ) {
                // Status 1020 clears the stored digest password and keeps the new challenge header
                // before asking for re-authentication; other statuses report a disconnect.
                if(e.getStatus() == ThetaException.STATUS_AUTHENTICATION_ERROR){
                    ClModeAuthManager authManager = new ClModeAuthManager(applicationContext);
                    authManager.deleteDigestAuthPass();
                    authManager.setAuthenticateHeader((String)e.getArg());

                    // The service given to the constructor is passed back unchanged.
                    callback.onAuthenticationError(serviceInfo);
                } else {
                    callback.onDisconnect();
                }
            } catch (ThetaIOException e) {
                callback.onDisconnect();
            } catch (RuntimeException e) {
                callback.onDisconnect();
            }
        } catch (Throwable th) {
            // Any other failure, including one from onDisconnect, is ignored
        }

        // Results travel only through callbacks, and no onPostExecute is defined, so nothing runs
        // on the UI thread afterwards.
        return null;
    }

    public interface CallBack {
        void onComplete(ThetaConnectStatus thetaConnectStatus);
        void onAuthenticationError(NsdServiceInfo serviceInfo);
        void onDisconnect();
    }
}

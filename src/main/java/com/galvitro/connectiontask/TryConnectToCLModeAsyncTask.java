/*
 * Checks whether a camera reached over the network can be used and reports the outcome to a
 * callback. doInBackground gets the shared ThetaController and reads firmware info, API connection
 * status, Bluetooth link status, power state and current state from it. It bundles these into a
 * ThetaConnectStatus. Capture options are fetched only when no plug-in is running, and the
 * firmware version decides which options are requested. An authentication failure resets the
 * stored digest credentials and returns the service info so the caller can retry; any other
 * failure reports a disconnect.
 */
package com.galvitro.connectiontask;

import android.content.Context;
import android.net.nsd.NsdServiceInfo;
import android.os.AsyncTask;

import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.entity.ThetaConnectStatus;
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
import com.galvitro.util.ClModeAuthManager;

/**
 * Probes a camera found over network service discovery and reports the result through exactly one
 * of the CallBack methods; a runtime error, including one from onComplete, reports a disconnect.
 * All callbacks run on the background thread, not the UI thread.
 */
public class TryConnectToCLModeAsyncTask extends AsyncTask<Void, Void, Void> {
    private CallBack callback;
    private Context applicationContext;
    /**
     * Used only on the authentication-error path, to tell the caller which discovered service
     * needs credentials.
     */
    private NsdServiceInfo serviceInfo;
    /**
     * These three fields are written only inside doInBackground and are not read outside it.
     */
    private ThetaController theta = null;
    private boolean isConnectBle = false;
    private StateTable.CameraPower cameraPower = null;

    public TryConnectToCLModeAsyncTask(Context context, NsdServiceInfo serviceInfo,
                                       CallBack callback) {
        this.applicationContext = context;
        this.callback = callback;
        this.serviceInfo = serviceInfo;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            try {
                // A null controller is handled like a lost connection, and nothing else is
                // queried.
                theta = ThetaController
                        .getInstance(applicationContext, false);
                if (theta == null) {
                    callback.onDisconnect();
                    return null;
                }

                // The firmware version built from the info response decides which optional option
                // names are requested below.
                CameraFirmVersion firmVersion = new CameraFirmVersion(theta.getInfo());
                ConnectOscApiStatus connectionStatus = ThetaController.getConnectionStatus();
                // True only for CONNECTED; any other Bluetooth status gives false.
                isConnectBle = BleConnector.getBleConnectStatus() == BleConnectStatus.CONNECTED;
                // valueOf throws if the reported power string matches no constant name. That
                // exception is caught as a RuntimeException below and reported through
                // onDisconnect.
                cameraPower = StateTable.CameraPower.valueOf(theta.getCameraPower());
                State cameraStatus = theta.getState().getState();
                OptionNames capturingOptionNames;
                Options camlaraOptions;
                // While a plug-in runs, the options request is skipped and null is passed in their
                // place.
                if (!cameraStatus.isPluginRunning()) {
                    // Capture mode and exposure delay are always requested. On firmware that
                    // supports both checks below, five names are requested in total.
                    capturingOptionNames = new OptionNames()
                            .captureMode()
                            .exposureDelay();
                    if (firmVersion.canSupportWlanFrequency()) {
                        capturingOptionNames.wlanFrequency()
                                .wlanFrequencySupport();
                    }
                    if (firmVersion.canUseFunction()) {
                        capturingOptionNames.function();
                    }
                    camlaraOptions = theta.getOptions(
                            capturingOptionNames);
                    callback.onComplete(
                            new ThetaConnectStatus(firmVersion, connectionStatus, cameraStatus,
                                    camlaraOptions, isConnectBle, cameraPower));
                } else {
                    callback.onComplete(new ThetaConnectStatus(firmVersion, connectionStatus,
                            cameraStatus, null, isConnectBle, cameraPower));
                }
            } catch (ThetaException e) {
                // Only status 1020 is handled; it clears the stored digest password and keeps the
                // header from the exception argument for the next attempt. Any other status
                // reports a disconnect.
                if (e.getStatus() == ThetaException.STATUS_AUTHENTICATION_ERROR) {
                    ClModeAuthManager clModeAuthManager = new ClModeAuthManager(applicationContext);
                    clModeAuthManager.deleteDigestAuthPass();
                    // The header taken from the failed request is stored, so the next attempt can
                    // answer the digest challenge.
                    clModeAuthManager.setAuthenticateHeader((String) e.getArg());
                    callback.onAuthenticationError(serviceInfo);
                } else {
                    callback.onDisconnect();
                }
            } catch (ThetaIOException e) {
                callback.onDisconnect();
            } catch (RuntimeException e) {
                callback.onDisconnect();
            }
        } catch (Throwable e) {
            // any other failure, including one from onDisconnect, is ignored
        }

        return null;
    }

    /**
     * The callback methods are called from doInBackground, so implementations must move any view
     * work onto the UI thread themselves.
     */
    public interface CallBack {
        void onComplete(ThetaConnectStatus thetaConnectStatus);

        void onAuthenticationError(NsdServiceInfo nsdServiceInfo);

        void onDisconnect();
    }
}

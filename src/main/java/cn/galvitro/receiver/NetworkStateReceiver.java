/*
 * Tracks Wi-Fi state changes and drives the ThetaController connection status from them. A
 * CONNECTING network state marks the controller CONNECT_WAITING. The next CONNECTED state, acted
 * on only while waiting, moves it to CONNECTING and then either starts a StartSessionTask if the
 * SSID looks like a camera network, or resets to UNCONNECTED and broadcasts a Wi-Fi disconnect
 * through ThetaEventReceiver. A DISCONNECTED state resets a Wi-Fi or waiting connection the same
 * way, and completed sessions are logged to FirebaseTracking with the camera model.
 */
package cn.galvitro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import cn.galvitro.connectiontask.StartSessionTask;
import cn.galvitro.connectiontask.ThetaCommandResult;
import cn.galvitro.entity.ThetaConnectStatus;
import cn.galvitro.util.FirebaseTracking;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.http.entity.ConnectOscApiStatus;

import timber.log.Timber;

/**
 * NetworkStateReceiver is for connecting THETA Wifi
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    /*
     * Theta SSID
     */
    public static String connectThetaSsid = "";

    @Override
    public void onReceive(final Context context, Intent intent) {

        final Bundle bundle = intent.getExtras();
        final String action = intent.getAction();
        // Only this action is handled; for it the system includes EXTRA_NETWORK_INFO, which the
        // switch below reads.
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            final WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            final NetworkInfo wifiNetInfo = (NetworkInfo) bundle.getParcelable(WifiManager.EXTRA_NETWORK_INFO);
            switch (wifiNetInfo.getState()) {
                case CONNECTED:
                    // Acting only in CONNECT_WAITING ties a session start to a preceding
                    // CONNECTING event, and setting CONNECTING at once makes a repeated CONNECTED
                    // broadcast skip this block.
                    if (ThetaController.getConnectionStatus() == ConnectOscApiStatus.CONNECT_WAITING) {
                        ThetaController.setConnectStatus(ConnectOscApiStatus.CONNECTING);
                        String ssid = "";
                        if (wifiInfo != null) {
                            // getSSID wraps UTF-8 names in double quotes, so they are stripped
                            // first; for example a reported ABC.OSC with its surrounding quotes
                            // becomes ABC.OSC. A null WifiInfo leaves ssid empty, which falls to
                            // the non-camera branch.
                            ssid = wifiInfo.getSSID().replaceAll("\"", "");
                        }
                        // The suffix test runs first, so an SSID that also starts with THETA still
                        // starts the session with true as the second argument.
                        if (ssid.endsWith(".OSC")) {
                            StartSessionTask task = new StartSessionTask(context, true, new StartSessionTask.CallBack() {
                                @Override
                                public void onComplete(ThetaConnectStatus data) {
                                    data.getCameraFirmVersion().getFirmwareVersion();
                                    String model = data.getModelName();
                                    Bundle prm = new Bundle();
                                    prm.putString("model", model);
                                    FirebaseTracking.track(context, "connect_action", prm);
                                }

                                @Override
                                public void onError(ThetaCommandResult e) {

                                }
                            });
                            task.execute();
                        } else if (ssid.startsWith("THETA")) {
                            StartSessionTask task = new StartSessionTask(context, false, new StartSessionTask.CallBack() {
                                @Override
                                public void onComplete(ThetaConnectStatus data) {
                                    data.getCameraFirmVersion().getFirmwareVersion();
                                    String model = data.getModelName();
                                    Bundle prm = new Bundle();
                                    prm.putString("model", model);
                                    FirebaseTracking.track(context, "connect_action", prm);
                                }

                                @Override
                                public void onError(ThetaCommandResult e) {

                                }
                            });
                            task.execute();
                        } else {
                            Timber.i("Wifi connection is not THETA");
                            // The disconnect broadcast is skipped while the controller reports a
                            // BLE-only link, but the status still drops to UNCONNECTED.
                            if (!ThetaController.isConnectedOnlyBle()) {
                                ThetaEventReceiver.sendWifiDisConnectBroadcast(context);
                            }
                            ThetaController.setConnectStatus(ConnectOscApiStatus.UNCONNECTED);
                        }
                    }
                    break;
                case DISCONNECTED:
                    if (ThetaController.isConnectedWiFi()) {
                        ThetaController.setConnectStatus(ConnectOscApiStatus.UNCONNECTED);
                        ThetaEventReceiver.sendWifiDisConnectBroadcast(context);
                    }
                    if (ThetaController.getConnectionStatus() == ConnectOscApiStatus.CONNECT_WAITING) {
                        ThetaController.setConnectStatus(ConnectOscApiStatus.UNCONNECTED);
                        ThetaEventReceiver.sendWifiDisConnectBroadcast(context);
                    }
                    break;
                // Sets CONNECT_WAITING, the state the CONNECTED branch above requires before it
                // starts a session.
                case CONNECTING:
                    ThetaController.setConnectStatus(ConnectOscApiStatus.CONNECT_WAITING);
                    break;
                // SUSPENDED leaves the status unchanged; any other state, such as DISCONNECTING or
                // UNKNOWN, resets it to UNCONNECTED without a broadcast.
                case SUSPENDED:
                    break;
                default:
                    ThetaController.setConnectStatus(ConnectOscApiStatus.UNCONNECTED);
                    break;
            }
        }
    }
}

/*
 * Follows system Wi-Fi state broadcasts and drives ThetaController's shared connection status.
 * CONNECTING marks a join in progress, and a later CONNECTED while still waiting starts a camera
 * session only when the SSID looks like a camera network. Disconnects and non-camera networks
 * reset the status to UNCONNECTED and announce a Wi-Fi disconnect through ThetaEventReceiver. When
 * a session succeeds, a tracking event with the model name is sent.
 */
package com.galvitro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.galvitro.connectiontask.StartSessionTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.http.entity.ConnectOscApiStatus;
import com.galvitro.util.FirebaseTracking;

import timber.log.Timber;

public class NetworkStateReceiver extends BroadcastReceiver {
    public static String connectThetaSsid = "";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Other actions are ignored, and the network-state extra is read only for
        // NETWORK_STATE_CHANGED_ACTION.
        Bundle bundle = intent.getExtras();
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(
                    Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            NetworkInfo info = bundle.getParcelable(WifiManager.EXTRA_NETWORK_INFO);

            switch (info.getState()) {

                case CONNECTING:
                    // CONNECT_WAITING is the marker that the CONNECTED branch later checks before
                    // it starts a session.
                    ThetaController.setConnectStatus(ConnectOscApiStatus.CONNECT_WAITING);
                    break;
                case SUSPENDED:
                    break;
                case DISCONNECTED:
                    // Status is set to UNCONNECTED before the broadcast so listeners read the new
                    // state. After this branch runs, the status is no longer CONNECT_WAITING, so
                    // the next check cannot send a second disconnect.
                    if (ThetaController.isConnectedWiFi()) {
                        ThetaController.setConnectStatus(ConnectOscApiStatus.UNCONNECTED);
                        ThetaEventReceiver.sendWifiDisConnectBroadcast(context);
                    }
                    if (ThetaController.getConnectionStatus() == ConnectOscApiStatus.CONNECT_WAITING) {
                        ThetaController.setConnectStatus(ConnectOscApiStatus.UNCONNECTED);
                        ThetaEventReceiver.sendWifiDisConnectBroadcast(context);
                    }
                    break;
                case CONNECTED:
                    // Moving to CONNECTING before starting the task keeps a repeated CONNECTED
                    // broadcast from starting a second session.
                    if (ThetaController.getConnectionStatus()
                            == ConnectOscApiStatus.CONNECT_WAITING) {
                        ThetaController.setConnectStatus(ConnectOscApiStatus.CONNECTING);
                        String thetaSSID = "";

                        if (wifiInfo != null) {
                            // getSSID returns the name wrapped in double quotes, which are
                            // stripped here before matching.
                            thetaSSID = wifiInfo.getSSID().replaceAll("\"", "");
                        }

                        // SSIDs ending in ".OSC" start a session with true, and names starting
                        // with "THETA" start one with false. A name that matches both takes the
                        // first branch.
                        if (thetaSSID.endsWith(".OSC")) {
                            StartSessionTask task = new StartSessionTask(context,
                                    true, new StartSessionTask.CallBack() {
                                @Override
                                public void onComplete(ThetaConnectStatus status) {
                                    status.getCameraFirmVersion()
                                            .getFirmwareVersion();
                                    String modelName = status.getModelName();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("model", modelName);
                                    // Each successful session records a "connect_action" event
                                    // with the model name, and errors are not reported.
                                    FirebaseTracking.track(context, "connect_action", bundle);
                                }

                                @Override
                                public void onError(ThetaCommandResult result) {
                                }
                            });

                            task.execute();

                        } else if (thetaSSID.startsWith("THETA")) {
                            StartSessionTask task = new StartSessionTask(context,
                                    false, new StartSessionTask.CallBack() {
                                @Override
                                public void onComplete(ThetaConnectStatus status) {
                                    status.getCameraFirmVersion()
                                            .getFirmwareVersion();
                                    String modelName = status.getModelName();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("model", modelName);
                                    FirebaseTracking.track(context, "connect_action", bundle);
                                }

                                @Override
                                public void onError(ThetaCommandResult result) {

                                }
                            });

                            task.execute();
                        } else {
                            Timber.i("Wifi connection is not THETA");
                            // The Wi-Fi disconnect event is skipped while the controller reports a
                            // BLE-only connection, but the status is reset in both cases.
                            if (!ThetaController.isConnectedOnlyBle()) {
                                ThetaEventReceiver.sendWifiDisConnectBroadcast(context);
                            }
                            ThetaController.setConnectStatus(ConnectOscApiStatus.UNCONNECTED);
                        }
                    }
                    break;
                // SUSPENDED leaves the status unchanged, while UNKNOWN and any other state reset
                // it.
                case UNKNOWN:
                default:
                    ThetaController.setConnectStatus(ConnectOscApiStatus.UNCONNECTED);
            }

        }
    }


}

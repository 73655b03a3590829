/*
 * Carries camera connection events inside the process through LocalBroadcastManager, with static
 * senders for Wi-Fi and BLE connect and disconnect and a general disconnect. Each instance
 * registers itself for those events and also registers a context-level receiver for the BLE
 * connector's lost-connection broadcast, which it re-sends as a local BLE disconnect. Events are
 * dispatched to a ThetaEventCallback until destroy clears the callback and removes both
 * registrations.
 */
package com.galvitro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.thetalibrary.ble.BleConnector;

import timber.log.Timber;

public class ThetaEventReceiver extends BroadcastReceiver {
    /**
     * The action string and the two extra keys are shared by the senders and onReceive.
     */
    private static final String ACTION_THETA_EVENT = "com.galvitro.theta.event.action";
    private static final String INTENT_THETA_STATUS = "theta.status";
    private static final String CONNECT_STATUS = "CONNECT_STATUS";
    private LocalBroadcastManager manager;
    private BroadcastReceiver bleDisconnectReceiver;
    /**
     * This holds the context used for the system registration, because unregistering must happen
     * on that same context.
     */
    private Context bleReceiverContext;

    private ThetaEventCallback callback;

    private ThetaEventReceiver(Context context, ThetaEventCallback listener) {
        this.callback = listener;

        manager = LocalBroadcastManager.getInstance(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_THETA_EVENT);
        manager.registerReceiver(this, filter);

        // Only lost-connection intents whose boolean extra is true are turned into local BLE
        // disconnect events.
        bleDisconnectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra(BleConnector.INTENT_KEY_LOST_CONNECTION, false)) {
                    sendBleDisConnectBroadcast(context);
                }
            }
        };
        context.registerReceiver(bleDisconnectReceiver, new IntentFilter(BleConnector.LOST_CONNECTION_BROADCAST_FILTER));
        bleReceiverContext = context;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_THETA_EVENT.equals(intent.getAction())) {
            return;
        }

        // The callback is null after destroy, so events already queued before unregistering are
        // dropped.
        if (callback == null) {
            return;
        }

        ThetaStatus status = (ThetaStatus) intent.getSerializableExtra(INTENT_THETA_STATUS);
        // The connection status is attached only by sendWifiConnectBroadcast and is null for every
        // other event.
        ThetaConnectStatus connectStatus = intent.getParcelableExtra(CONNECT_STATUS);
        // A missing status extra makes this switch throw NullPointerException, so every sender
        // must set it.
        switch (status) {
            case THETA_STATUS_WIFI_CONNECT:
                Timber.d("THETA_STATUS_WIFI_CONNECT");
                callback.onWifiConnect(connectStatus);
                break;
            case THETA_STATUS_WIFI_DISCONNECT:
                Timber.d("THETA_STATUS_WIFI_DISCONNECT");
                callback.onWifiDisconnect();
                break;
            case THETA_STATUS_BLE_CONNECT:
                Timber.d("THETA_STATUS_BLE_CONNECT");
                callback.onBleConnect();
                break;
            case THETA_STATUS_BLE_DISCONNECT:
                Timber.d("THETA_STATUS_BLE_DISCONNECT");
                callback.onBleDisconnect();
                break;
            case THETA_STATUS_DISCONNECT:
                Timber.d("THETA_STATUS_DISCONNECT");
                callback.onDisconnect();
                break;
            default:
                break;
        }
    }

    /**
     * Each call creates and registers a new instance, and that instance must later receive
     * destroy.
     */
    public static ThetaEventReceiver getInstance(Context context, ThetaEventCallback listener) {
        ThetaEventReceiver CameraConnectionReceiver = new ThetaEventReceiver(context, listener);
        return CameraConnectionReceiver;
    }

    /**
     * Clearing the callback first stops any delivery during teardown. A second destroy would make
     * Context.unregisterReceiver throw IllegalArgumentException for the already removed BLE
     * receiver.
     */
    public void destroy() {
        callback = null;
        manager.unregisterReceiver(this);
        bleReceiverContext.unregisterReceiver(bleDisconnectReceiver);
    }

    public static void sendWifiConnectBroadcast(Context context, ThetaConnectStatus status) {
        Intent intent = new Intent(ACTION_THETA_EVENT);
        intent.putExtra(INTENT_THETA_STATUS, ThetaStatus.THETA_STATUS_WIFI_CONNECT);
        intent.putExtra(CONNECT_STATUS, status);

        // Using the application context gives the same process-wide LocalBroadcastManager that
        // instances registered on.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());

        localBroadcastManager.sendBroadcast(intent);
    }

    public static void sendWifiDisConnectBroadcast(Context context) {
        Intent intent = new Intent(ACTION_THETA_EVENT);
        intent.putExtra(INTENT_THETA_STATUS, ThetaStatus.THETA_STATUS_WIFI_DISCONNECT);

        LocalBroadcastManager localBroadcastManager =
                LocalBroadcastManager.getInstance(context.getApplicationContext());

        localBroadcastManager.sendBroadcast(intent);
    }

    public static void sendBleConnectBroadcast(Context context) {
        Intent intent = new Intent(ACTION_THETA_EVENT);
        intent.putExtra(INTENT_THETA_STATUS, ThetaStatus.THETA_STATUS_BLE_CONNECT);

        LocalBroadcastManager localBroadcastManager =
                LocalBroadcastManager.getInstance(context.getApplicationContext());

        localBroadcastManager.sendBroadcast(intent);
    }

    public static void sendBleDisConnectBroadcast(Context context) {
        Intent intent = new Intent(ACTION_THETA_EVENT);
        intent.putExtra(INTENT_THETA_STATUS, ThetaStatus.THETA_STATUS_BLE_DISCONNECT);

        LocalBroadcastManager localBroadcastManager =
                LocalBroadcastManager.getInstance(context.getApplicationContext());

        localBroadcastManager.sendBroadcast(intent);
    }

    public static void sendDisConnectBroadcast(Context context) {
        Intent intent = new Intent(ACTION_THETA_EVENT);
        intent.putExtra(INTENT_THETA_STATUS, ThetaStatus.THETA_STATUS_DISCONNECT);

        LocalBroadcastManager localBroadcastManager =
                LocalBroadcastManager.getInstance(context.getApplicationContext());

        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * onWifiConnect receives the status sent with the event, and every other method takes no
     * arguments.
     */
    public interface ThetaEventCallback {
        void onWifiConnect(ThetaConnectStatus status);
        void onWifiDisconnect();
        void onBleConnect();
        void onBleDisconnect();
        void onDisconnect();
    }

    /**
     * The enum is private, so only this class's static senders can produce events that onReceive
     * understands.
     */
    private enum ThetaStatus {
        THETA_STATUS_WIFI_CONNECT,
        THETA_STATUS_WIFI_DISCONNECT,
        THETA_STATUS_BLE_CONNECT,
        THETA_STATUS_BLE_DISCONNECT,
        THETA_STATUS_DISCONNECT
    }
}

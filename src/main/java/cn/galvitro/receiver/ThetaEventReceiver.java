/*
 * Carries camera connection events within the app process over LocalBroadcastManager. The static
 * send methods each post an intent with a private action and one ThetaStatus value, plus a
 * ThetaConnectStatus parcel for Wi-Fi connect. An instance from getInstance registers itself and,
 * in onReceive, forwards the status to one ThetaEventCallback method. Since ThetaStatus is
 * private, only these send methods can build intents that onReceive recognises; destroy clears the
 * callback and unregisters, and must be called to stop delivery.
 */
package cn.galvitro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import cn.galvitro.entity.ThetaConnectStatus;

import timber.log.Timber;

/**
 * The type Theta event receiver.
 */
public class ThetaEventReceiver extends BroadcastReceiver {

    private static final String ACTION_THETA_EVENT = "cn.galvitro.theta.event.action";
    private static final String INTENT_THETA_STATUS = "theta.status";
    private static final String CONNECT_STATUS = "CONNECT_STATUS";

    private LocalBroadcastManager manager;
    private ThetaEventCallback callback;

    /**
     * Registering in the constructor makes each getInstance result live immediately, and separate
     * instances each receive every event.
     */
    private ThetaEventReceiver(Context context, ThetaEventCallback callback) {
        this.callback = callback;
        manager = LocalBroadcastManager.getInstance(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_THETA_EVENT);
        manager.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!ACTION_THETA_EVENT.equals(action)) {
            return;
        }
        // destroy nulls the callback before unregistering, so an event arriving during or after
        // teardown is dropped here rather than reaching a released listener.
        if (this.callback == null) {
            return;
        }
        // Every send method puts a ThetaStatus, which the switch needs non-null; the connect
        // parcel is set only by sendWifiConnectBroadcast, so status is null for the other events
        // and is passed only to onWifiConnect.
        ThetaStatus thetaStatus = (ThetaStatus) intent.getSerializableExtra(INTENT_THETA_STATUS);
        ThetaConnectStatus status = intent.getParcelableExtra(CONNECT_STATUS);
        switch (thetaStatus) {
            case THETA_STATUS_WIFI_CONNECT:
                Timber.d("THETA_STATUS_WIFI_CONNECT");
                this.callback.onWifiConnect(status);
                break;
            case THETA_STATUS_WIFI_DISCONNECT:
                Timber.d("THETA_STATUS_WIFI_DISCONNECT");
                this.callback.onWifiDisconnect();
                break;
            case THETA_STATUS_BLE_CONNECT:
                Timber.d("THETA_STATUS_BLE_CONNECT");
                this.callback.onBleConnect();
                break;
            case THETA_STATUS_BLE_DISCONNECT:
                Timber.d("THETA_STATUS_BLE_DISCONNECT");
                this.callback.onBleDisconnect();
                break;
            case THETA_STATUS_DISCONNECT:
                Timber.d("THETA_STATUS_DISCONNECT");
                this.callback.onDisconnect();
                break;
            // All five ThetaStatus values have their own case, so no value posted by the send
            // methods reaches this default.
            default:
                break;
        }
    }

    /**
     * Gets instance.
     *
     * @param context  the context
     * @param callback the callback
     * @return the instance
     */
    public static ThetaEventReceiver getInstance(Context context, ThetaEventCallback callback) {
        return new ThetaEventReceiver(context, callback);
    }

    /**
     * Destroy.
     */
    public void destroy() {
        this.callback = null;
        // Each instance must be destroyed; until then LocalBroadcastManager holds the receiver
        // and, through it, its callback.
        manager.unregisterReceiver(this);
    }

    /**
     * The interface Theta event callback.
     */
    public interface ThetaEventCallback {
        /**
         * On wifi connect.
         *
         * @param data the data
         */
        void onWifiConnect(ThetaConnectStatus data);

        /**
         * On wifi disconnect.
         */
        void onWifiDisconnect();

        /**
         * On ble connect.
         */
        void onBleConnect();

        /**
         * On ble disconnect.
         */
        void onBleDisconnect();

        /**
         * On disconnect.
         */
        void onDisconnect();
    }

    /**
     * The Enum ThetaStatus.
     */
    private enum ThetaStatus {
        /**
         * The connect status.
         */
        THETA_STATUS_WIFI_CONNECT,
        /**
         * The disconnect status.
         */
        THETA_STATUS_WIFI_DISCONNECT,
        /**
         * The ble connect status.
         */
        THETA_STATUS_BLE_CONNECT,
        /**
         * The ble disconnect status.
         */
        THETA_STATUS_BLE_DISCONNECT,
        /**
         * The all disconnect.
         */
        THETA_STATUS_DISCONNECT
    }

    /**
     * Send wifi connect broadcast.
     *
     * @param context the context
     * @param status  the status
     */
    public static void sendWifiConnectBroadcast(Context context, ThetaConnectStatus status) {
        // Wi-Fi connect is the only event carrying a ThetaConnectStatus, which onReceive hands to
        // onWifiConnect as its data.
        Intent intent = new Intent(ACTION_THETA_EVENT);
        intent.putExtra(INTENT_THETA_STATUS, ThetaStatus.THETA_STATUS_WIFI_CONNECT);
        intent.putExtra(CONNECT_STATUS, status);
        // LocalBroadcastManager delivers only to receivers registered in this process, such as
        // instances of this class.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Send wifi dis connect broadcast.
     *
     * @param context the context
     */
    public static void sendWifiDisConnectBroadcast(Context context) {
        // NetworkStateReceiver calls this when a Wi-Fi link drops or the joined network turns out
        // not to be a camera network.
        Intent intent = new Intent(ACTION_THETA_EVENT);
        intent.putExtra(INTENT_THETA_STATUS, ThetaStatus.THETA_STATUS_WIFI_DISCONNECT);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Send ble connect broadcast.
     *
     * @param context the context
     */
    public static void sendBleConnectBroadcast(Context context) {
        Intent intent = new Intent(ACTION_THETA_EVENT);
        intent.putExtra(INTENT_THETA_STATUS, ThetaStatus.THETA_STATUS_BLE_CONNECT);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Send ble dis connect broadcast.
     *
     * @param context the context
     */
    public static void sendBleDisConnectBroadcast(Context context) {
        // Carries no parcel, so onReceive reads a null status and simply calls onBleDisconnect.
        Intent intent = new Intent(ACTION_THETA_EVENT);
        intent.putExtra(INTENT_THETA_STATUS, ThetaStatus.THETA_STATUS_BLE_DISCONNECT);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Send dis connect broadcast.
     *
     * @param context the context
     */
    public static void sendDisConnectBroadcast(Context context) {
        Intent intent = new Intent(ACTION_THETA_EVENT);
        intent.putExtra(INTENT_THETA_STATUS, ThetaStatus.THETA_STATUS_DISCONNECT);
        // Posts the all-disconnect event, which onReceive forwards to onDisconnect with no connect
        // data.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }
}

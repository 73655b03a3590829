/*
 * Relays shooting-screen state changes inside the process through LocalBroadcastManager. Senders
 * call a static sendBroadcast with a ShootingModeStatus and an optional message. Each instance
 * from getInstance is registered as soon as it is built and turns every received status into one
 * call on its ScreenTypeCallback. Callers must pair getInstance with destroy to stop deliveries.
 */
package com.galvitro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvitro.view.shooting.ShootingModeStatus;

public class ChangeCapturingScreenReceiver extends BroadcastReceiver {
    /**
     * The action string and extra keys form the contract shared by the senders and onReceive.
     */
    private static final String ACTION_SCREEN_CHANGE = "com.galvitro.theta.screen.action";
    private static final String INTENT_SCREEN_STATUS = "screen.status";
    private static final String INTENT_SCREEN_MESSAGE = "screen.message";
    private static final String INTENT_CAMERA_STATE = "camera.state";

    private LocalBroadcastManager manager;
    private ScreenTypeCallback callback;

    /**
     * The constructor is private, so getInstance is the only way to create an instance, and
     * construction itself registers the receiver.
     */
    private ChangeCapturingScreenReceiver(Context context, ScreenTypeCallback callback) {
        this.callback = callback;

        manager = LocalBroadcastManager.getInstance(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SCREEN_CHANGE);
        manager.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_SCREEN_CHANGE.equals(intent.getAction())) {
            return;
        }

        String msg = intent.getStringExtra(INTENT_SCREEN_MESSAGE);
        // Senders must always include a status, because switching on a null enum throws
        // NullPointerException.
        ShootingModeStatus broadcastScreen = (ShootingModeStatus) intent.getSerializableExtra(INTENT_SCREEN_STATUS);

        switch (broadcastScreen) {
            case OTHER_STANDBY:
                callback.toOtherStandby();
                break;
            case SELF_TIMER_STANDBY:
                callback.toSelfTimerStandby();
                break;
            case VIDEO_STANDBY:
                callback.toVideoStandby();
                break;
            case SINGLE_SHOOTING:
                callback.toSingleShooting();
                break;
            case COMPOSITE_SHOOTING:
                callback.toCompositeShooting();
                break;
            case SELF_TIMER_COUNT_DOWNING:
                callback.toSelfTimerCountDowning();
                break;
            case VIDEO_CAPTURING:
                callback.toVideoCapturing();
                break;
            case LIVE_STREAMING:
                callback.toLiveStreaming();
                break;
            case FILE_URI_CHANGE:
                // The message is set only by the three-argument sendBroadcast, so it is null when
                // the two-argument form was used.
                callback.toFileUriChange(msg);
                break;
            case CAMERA_DISCONNECT:
                callback.toCameraDisconnect();
                break;
            case CAMERA_BUSY:
                callback.toCameraBusy();
                break;
            // Statuses without a case here are ignored silently, so adding a status means adding a
            // branch.
            default:
                break;
        }
    }

    /**
     * Each call builds and registers a new receiver, so two calls deliver every event twice until
     * both are destroyed.
     */
    public static ChangeCapturingScreenReceiver getInstance(Context context, ScreenTypeCallback callback) {
        ChangeCapturingScreenReceiver CCScreenReceiver = new ChangeCapturingScreenReceiver(context, callback);
        return CCScreenReceiver;
    }

    public void destroy() {
        manager.unregisterReceiver(this);
    }

    public static void sendBroadcast(Context context, ShootingModeStatus type) {
        Intent intent = new Intent(ACTION_SCREEN_CHANGE);
        intent.putExtra(INTENT_SCREEN_STATUS, type);

        // LocalBroadcastManager keeps one instance per application context, so this reaches
        // receivers registered through any context of the app.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());

        localBroadcastManager.sendBroadcast(intent);
    }

    public static void sendBroadcast(Context context, ShootingModeStatus type, String msg) {
        Intent intent = new Intent(ACTION_SCREEN_CHANGE);
        intent.putExtra(INTENT_SCREEN_STATUS, type);
        intent.putExtra(INTENT_SCREEN_MESSAGE, msg);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());

        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Only the methods that onReceive dispatches are ever invoked by this receiver.
     */
    public interface ScreenTypeCallback {
        void toOtherStandby();
        void toSelfTimerStandby();
        void toVideoStandby();
        void toSingleShooting();
        void toCompositeShooting();
        void toSelfTimerCountDowning();
        void toVideoCapturing();
        void toLiveStreaming();
        void toFileUriChange(String msg);
        void toCameraDisconnect();
        void toCameraBusy();
        void toPictureTransferring();
        void toIntervalShooting();
        void toAutoBracketShooting();
    }
}

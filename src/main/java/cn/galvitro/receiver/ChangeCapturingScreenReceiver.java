/*
 * Relays shooting-screen state changes within the app process through LocalBroadcastManager. The
 * static sendBroadcast overloads pack a ShootingModeStatus, and optionally a file URI, into an
 * intent with a private action. Each instance created by getInstance registers itself for that
 * action and, in onReceive, maps the status to one ScreenTypeCallback method. An instance keeps
 * receiving until destroy unregisters it, so every getInstance call needs a matching destroy.
 */
package cn.galvitro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import cn.galvitro.view.shooting.ShootingModeStatus;

public class ChangeCapturingScreenReceiver extends BroadcastReceiver {

    private static final String ACTION_CAPTURING_CHANGE = "cn.galvitro.theta.screen.action";
    private static final String INTENT_CAMERA_STATE = "camera.state";
    private static final String INTENT_SCREEN_STATUS = "screen.status";
    private static final String INTENT_SCREEN_MESSAGE = "screen.message";

    private LocalBroadcastManager manager;
    private ScreenTypeCallback callback;

    /**
     * Registration happens here rather than in the caller, so the receiver is live as soon as
     * getInstance returns; the context only selects the process-wide LocalBroadcastManager.
     */
    private ChangeCapturingScreenReceiver(Context context, ScreenTypeCallback callback) {
        this.callback = callback;
        manager = LocalBroadcastManager.getInstance(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CAPTURING_CHANGE);
        manager.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!ACTION_CAPTURING_CHANGE.equals(action)) {
            return;
        }
        // The message extra is null when the two-argument sendBroadcast posted the intent; only
        // the FILE_URI_CHANGE case reads it.
        String uriMessage = intent.getStringExtra(INTENT_SCREEN_MESSAGE);
        ShootingModeStatus connectStatus =
                (ShootingModeStatus) intent.getSerializableExtra(INTENT_SCREEN_STATUS);

        // Switching on the status requires it to be non-null, which holds only when sendBroadcast
        // was given a non-null status; statuses with no case here are silently ignored.
        switch (connectStatus) {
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
                callback.toFileUriChange(uriMessage);
                break;
            case CAMERA_DISCONNECT:
                callback.toCameraDisconnect();
                break;
            case CAMERA_BUSY:
                callback.toCameraBusy();
                break;
        }
    }

    /**
     * Each call builds and registers a separate receiver, so two instances sharing one callback
     * would invoke it twice per broadcast.
     */
    public static ChangeCapturingScreenReceiver getInstance(Context context, ScreenTypeCallback callback) {
        return new ChangeCapturingScreenReceiver(context, callback);
    }

    public void destroy() {
        manager.unregisterReceiver(this);
    }

    public interface ScreenTypeCallback {
        void toOtherStandby();

        void toSelfTimerStandby();

        void toVideoStandby();

        void toSingleShooting();

        void toCompositeShooting();

        void toAutoBracketShooting();

        void toIntervalShooting();

        void toSelfTimerCountDowning();

        void toVideoCapturing();

        void toLiveStreaming();

        void toPictureTransferring();

        void toFileUriChange(String fileUri);

        void toCameraDisconnect();

        void toCameraBusy();
    }

    /**
     * Leaves the message extra unset, so onReceive passes null to toFileUriChange if this overload
     * is used with FILE_URI_CHANGE.
     */
    public static void sendBroadcast(Context context, ShootingModeStatus connectedStatus) {
        Intent intent = new Intent(ACTION_CAPTURING_CHANGE);
        intent.putExtra(INTENT_SCREEN_STATUS, connectedStatus);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Needed for FILE_URI_CHANGE, the only case in onReceive that forwards the URI to the
     * callback.
     */
    public static void sendBroadcast(Context context, ShootingModeStatus connectedStatus, String fileUri) {
        Intent intent = new Intent(ACTION_CAPTURING_CHANGE);
        intent.putExtra(INTENT_SCREEN_STATUS, connectedStatus);
        intent.putExtra(INTENT_SCREEN_MESSAGE, fileUri);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }
}

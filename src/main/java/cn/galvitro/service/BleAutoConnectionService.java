/*
 * Keeps a Bluetooth LE link to the camera by retrying the connection in the background and showing
 * the link state in a status notification. onCreate posts the notification, which is the
 * foreground notification on Android O and later. It then registers a connect/disconnect listener
 * and starts two timers: a short one that makes one early reconnect attempt and then cancels
 * itself, and a long one that retries every 30 minutes. Both timers read the saved device name and
 * the app UUID, and start a BleReConnectTask only when the connector reports UNCONNECTED. The
 * timers are static so the static stopService can cancel them; onDestroy cancels them and removes
 * the listener.
 */
package cn.galvitro.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import cn.galvitro.R;
import cn.galvitro.ThetaApplication;
import com.galvitro.util.PrefSettingOptionsUtil;

import com.galvitro.thetalibrary.ble.BleConnector;
import com.galvitro.thetalibrary.ble.entity.BleConnectStatus;
import com.galvitro.thetalibrary.event.BleStateUpdateListener;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * ThetaのBLE自動接続を動作させるサービス.
 */
public class BleAutoConnectionService extends Service {

    /**
     * The low-frequency timer first fires 30 minutes after creation and then every 30 minutes
     * (1,800,000 ms) for as long as the timer lives.
     */
    private static final long LOW_FREQ_TIMER_DELAY = TimeUnit.MINUTES.toMillis(30);
    private static final long LOW_FREQ_TIMER_PERIOD = TimeUnit.MINUTES.toMillis(30);
    /**
     * The high-frequency timer first fires 5 s after creation and then every 30 s, but its task
     * cancels it on the second run that passes the Bluetooth power check, so it makes at most one
     * reconnect attempt.
     */
    private static final long HIGH_FREQ_TIMER_DELAY = TimeUnit.SECONDS.toMillis(5);
    private static final long HIGH_FREQ_TIMER_PERIOD = TimeUnit.SECONDS.toMillis(30);

    /**
     * Static so the static stopService can cancel the timers without a service instance; each
     * onCreate replaces them, and both stopService and onDestroy cancel them and set them to null.
     */
    private static Timer highFreqTimer = null;
    private static Timer lowFreqTimer = null;

    /**
     * Last state shown in the notification, which showNotification compares against to skip
     * reposting an unchanged state; it starts false, which is why onCreate forces the first post.
     */
    private boolean lastConnectionStatus;

    /**
     * Registered with BleConnector in onCreate and removed in onDestroy; it updates the
     * notification on each connect or disconnect without forcing, so repeated events of the same
     * kind post nothing new.
     */
    BleStateUpdateListener mBleStateUpdateListener =
            new BleStateUpdateListener() {
                @Override
                public void onConnect() {
                    showNotification(true, false);
                }

                @Override
                public void onDisconnect() {
                    showNotification(false, false);
                }
            };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Forced so the notification is posted even when the initial state equals the default
        // false; on Android O and later this call also performs the startForeground that the
        // system requires after startForegroundService.
        showNotification(BleConnector.getBleConnectStatus() == BleConnectStatus.CONNECTED,true);
        BleConnector.setBleStateUpdateListener(mBleStateUpdateListener);

        // BLEの高頻度自動接続用タイマーの設定と開始
        {
            highFreqTimer = new Timer();
            TimerTask highFreqTimerTask = new TimerTask() {
                // Counts the runs of this task, including runs that stop at the power check; it is
                // read only inside this task.
                private int count;

                @Override
                public void run() {
                    // Incremented before the power check, so a first run with Bluetooth off still
                    // uses up the single reconnect attempt: the next run that passes the check
                    // cancels the timer without trying.
                    count++;

                    // Bluetoothの電源に問題がなければ、BLEの自動接続を実施する。
                    if (!BleConnector.checkPhoneBluetoothPower(getApplicationContext())) {
                        return;
                    }

                    // Once connected, the timer stops and the notification is updated; otherwise
                    // the second run cancels it, so a reconnect is tried only on the first run at
                    // 5 s, and the timer ends at the 35 s run if that run passes the power check.
                    if (BleConnector.getBleConnectStatus() == BleConnectStatus.CONNECTED) {
                        highFreqTimer.cancel();
                        showNotification(true, false);
                    } else if (count > 1) {
                        highFreqTimer.cancel();
                    } else {
                        SharedPreferences mySharedPreferences = getSharedPreferences(
                                "RICOH_THETA", MODE_PRIVATE);
                        String deviceName = PrefSettingOptionsUtil.getBluetoothDevicePref(mySharedPreferences);
                        String appUuid = ThetaApplication.getAppUuid();
                        // Both the app UUID and the saved device name must be non-null and
                        // non-empty; otherwise the run only logs.
                        if (appUuid != null && !appUuid.equals("") && deviceName != null &&  !deviceName.equals("")) {
                            Timber.d("BleConnector.status : %s / deviceName is : %s", BleConnector.getBleConnectStatus(), deviceName);
                            // Reconnection starts only from UNCONNECTED, so a connection that is
                            // already under way is left alone.
                            if (BleConnector.getBleConnectStatus() == BleConnectStatus.UNCONNECTED) {
                                try {
                                    ThetaApplication.BleReConnectTask task = new ThetaApplication.BleReConnectTask(deviceName, appUuid,getApplicationContext());
                                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    // get() blocks this Timer's thread until the task finishes,
                                    // which delays later runs of this timer; the result is only
                                    // logged here, and the notification is left to the listener or
                                    // to the next run's connected check.
                                    boolean isConnect = task.get();
                                    Timber.d("highFreqTimer isConnect : %b", isConnect);
                                } catch (InterruptedException | ExecutionException e) {
                                    Timber.e(e, "highFreqTimerTask");
                                }
                            }
                        } else {
                            Timber.d("uuid is none or deviceId is none");
                        }
                    }
                }
            };
            highFreqTimer.schedule(highFreqTimerTask, HIGH_FREQ_TIMER_DELAY, HIGH_FREQ_TIMER_PERIOD);
        }

        // BLEの低頻度自動接続用タイマーの設定と開始
        {
            lowFreqTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Bluetoothの電源に問題がなければ、BLEの自動接続を実施する。
                    if (!BleConnector.checkPhoneBluetoothPower(getApplicationContext())) {
                        return;
                    }


                    SharedPreferences mySharedPreferences = getSharedPreferences(
                            "RICOH_THETA", MODE_PRIVATE);
                    String deviceName  = PrefSettingOptionsUtil.getBluetoothDevicePref(mySharedPreferences);
                    String appUuid = ThetaApplication.getAppUuid();

                    if (appUuid != null && !appUuid.equals("") && deviceName != null && !deviceName.equals("")) {
                        Timber.d("BleConnector.status : %s / deviceName is : %s", BleConnector.getBleConnectStatus(), deviceName);
                        // Same conditions as the high-frequency task, but this timer never cancels
                        // itself, so it retries every 30 minutes until the service stops.
                        if (BleConnector.getBleConnectStatus() == BleConnectStatus.UNCONNECTED) {
                            try {
                                ThetaApplication.BleReConnectTask task = new ThetaApplication.BleReConnectTask(deviceName, appUuid,getApplicationContext());
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                boolean isConnect = task.get();
                                Timber.d("lowFreqTimer isConnect :%b ", isConnect);

                                // Unlike the high-frequency task, the outcome is shown directly;
                                // showNotification skips it if it matches the state already
                                // displayed.
                                showNotification(isConnect, false);
                            } catch (InterruptedException | ExecutionException e) {
                                Timber.e(e, "lowFreqTimerTask");
                            }
                        }

                    } else {
                        Timber.d("uuid is none or deviceId is none");

                    }
                }
            };
            lowFreqTimer.schedule(timerTask, LOW_FREQ_TIMER_DELAY, LOW_FREQ_TIMER_PERIOD);
        }

    }

    /**
     * BLEの自動接続用サービスを開始する.
     */
    public static void startService(Context context) {
        Intent intent = new Intent(context, BleAutoConnectionService.class);
        // From Android O the service is started with startForegroundService, which obliges it to
        // call startForeground soon after; the forced showNotification in onCreate does that.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(intent);
        } else {
            context.startForegroundService(intent);
        }
    }

    /**
     * BLEの自動接続用サービスを停止する.
     */
    public static boolean stopService(Context context) {
        Intent intent = new Intent(context,BleAutoConnectionService.class);
        // The static timers are cancelled before the stop request; onDestroy then finds them null.
        // The return value is Context.stopService's result.
        if(highFreqTimer != null) {
            highFreqTimer.cancel();
            highFreqTimer = null;
        }
        if (lowFreqTimer != null) {
            lowFreqTimer.cancel();
            lowFreqTimer = null;
        }
        return context.stopService(intent);
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Timber.d("onStartCommand: service start");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy: service is killed");
        if(highFreqTimer != null) {
            highFreqTimer.cancel();
            highFreqTimer = null;
        }
        if(lowFreqTimer != null) {
            lowFreqTimer.cancel();
            lowFreqTimer = null;
        }
        // Removed so BleConnector stops calling into this destroyed service.
        BleConnector.removeBleStateUpdateListener();
        super.onDestroy();
    }

    /**
     * 通知パネルに通知を表示する.
     */
    private void showNotification(boolean isConnect, boolean force) {
        // A non-forced call with the same state as last time posts nothing, for example a second
        // onConnect after a connect.
        if (!force && lastConnectionStatus == isConnect) {
            return;
        }
        lastConnectionStatus = isConnect;

        String body = "";
        if (isConnect) {
            body = getString(R.string.gps_notification_ble_connected);
        } else {
            body = getString(R.string.gps_notification_ble_disconnected_title);
        }

        String text = getString(R.string.gps_notification_text);
        Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.icon_status_bar)
                .setContentTitle(body)
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text));

        // On O and later the notification goes through startForeground on a channel that is
        // created only if absent, with high importance but no vibration, lights or badge; earlier
        // versions just post it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName;
            String channelId = getResources().getString(R.string.text_notification_channelid_ble_autoconnect);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager.getNotificationChannel(channelId) == null) {
                channelName = getString(R.string.text_gps_transfer);
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.enableVibration(false);
                notificationChannel.enableLights(false);
                notificationChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(notificationChannel);
                notificationChannel = notificationManager.getNotificationChannel(channelId);
            }
            notificationBuilder.setChannelId(channelId);

            // Both paths use id 2, so each post replaces the previous notification rather than
            // adding another.
            int NOTIFICATION_ID = 2;
            startForeground(NOTIFICATION_ID, notificationBuilder.build());
        } else {
            NotificationManager notificationManager = (NotificationManager) getSystemService(
                    NOTIFICATION_SERVICE);

            int NOTIFICATION_ID = 2;
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }
}

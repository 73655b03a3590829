/*
 * Sets up process-wide state when the app starts and holds it for other code: a per-install UUID,
 * the bound service interface, the current upload fields and the last camera info response.
 * onCreate registers network and Bluetooth receivers, reads or creates the UUID, and registers
 * lifecycle callbacks that count started activities to track AppStatus. When the app returns to
 * the foreground with Bluetooth on, those callbacks stop the background auto-connection service
 * and start a timer that repeatedly launches BleReConnectTask. When the last activity stops, they
 * cancel the timer and may start that service again. BleReConnectTask scans for the saved device
 * off the main thread, then broadcasts the outcome and starts or stops the location service.
 */
package cn.galvitro;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;

import com.galvitro.api.entity.UserSession;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.impl.ServiceConnectListener;
import cn.galvitro.receiver.BluetoothStateReceiver;
import com.galvitro.receiver.NetworkStateReceiver;
import com.galvitro.receiver.ThetaEventReceiver;
import cn.galvitro.service.BleAutoConnectionService;
import cn.galvitro.service.LocationService;
import com.galvitro.service.ThetaService;
import com.galvitro.sphere.ShareStatus;
import com.galvitro.util.FileUtil;
import com.galvitro.util.PrefSettingOptionsUtil;
import com.galvitro.util.WifiController;
import com.galvitro.view.dialog.SimpleProgressDialog;

import com.galvitro.ThetaServiceInterface;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.ble.BleConnector;
import com.galvitro.thetalibrary.ble.entity.BleConnectStatus;
import com.galvitro.thetalibrary.ble.entity.StateTable;
import com.galvitro.thetalibrary.http.entity.ConnectOscApiStatus;
import com.galvitro.thetalibrary.http.entity.InfoResponseBody;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class ThetaApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null only if called before that point.
     */
    private static ThetaApplication app;

    private ServiceConnection serviceConnection = null;
    /**
     * Static and shared by every caller; it stays null until a binding connects and returns to
     * null when the service disconnects, so callers of getThetaService must check for null.
     */
    private static ThetaServiceInterface thetaService;

    private SharedPreferences sharedPreferences;
    public static final String SHARED_PREFERENCE_KEY_APP_UUID = "SHARED_PREFERENCE_KEY_APP_UUID";
    private static String appUuid;

    /**
     * Written only by ThetaAppLifecycleCallbacks and read by other code through this public static
     * field.
     */
    public static AppStatus mAppStatus = AppStatus.NOTALIVE;

    public enum AppStatus {
        NOTALIVE,
        BACKGROUND,
        RETURNED_TO_FOREGROUND,
        FOREGROUND
    }

    private String curUploadSphereUri = null;
    private String curUploadThumbnailUri = null;
    private String curUploadNote = null;
    /**
     * Starts as an empty string, unlike the other upload fields, which start as null.
     */
    private String curUploadedFilePath = "";
    private String curUploadThetaUrl = null;

    private UserSession userSession;
    private ShareStatus currentStatus = ShareStatus.ShowSphere;

    /**
     * Holds the last camera info passed to setInfoResponseBody; the firmware and model getters
     * return null until then.
     */
    private InfoResponseBody irb;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;

        getApplicationContext().registerReceiver(new NetworkStateReceiver(),
                new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));


        getApplicationContext().registerReceiver(new BluetoothStateReceiver(),
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        // Must be set before the lifecycle callbacks are registered, because their timer task and
        // onActivityStopped read it.
        sharedPreferences = getSharedPreferences("RICOH_THETA", 0);

        // The UUID is generated only on the first launch and written with commit, which saves it
        // before continuing; later launches read back the same value.
        appUuid = sharedPreferences.getString(SHARED_PREFERENCE_KEY_APP_UUID, null);
        if (appUuid == null) {
            appUuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(SHARED_PREFERENCE_KEY_APP_UUID, appUuid);
            editor.commit();
        }

        // Resets the import flag to false on every process start; apply saves it asynchronously.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("SHARED_PREFERENCE_KEY_IMPORT", false);
        editor.apply();

        registerActivityLifecycleCallbacks(new ThetaAppLifecycleCallbacks());

        // Turns off HTTP keep-alive for the standard Java HTTP stack, so connections made through
        // it are not reused.
        System.setProperty("http.keepAlive", "false");
        // If the phone is already on a network whose SSID ends with ".OSC", the receiver is told
        // that SSID at startup instead of waiting for a network change.
        String ssid = WifiController.getWifiSsid(this);
        if (ssid != null) {
            if (ssid.endsWith(".OSC")) {
                NetworkStateReceiver.connectThetaSsid = ssid;
            }
        }

        FileUtil.deleteTempFile();
    }

    /**
     * Binds to ThetaService with BIND_AUTO_CREATE, which creates the service if it is not running;
     * the listener hears only connected or disconnected once the binding reports.
     */
    public void startServiceConnection(final ServiceConnectListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    thetaService = ThetaServiceInterface.Stub.asInterface(service);
                    // Wi-Fi is checked first; BLE counts as connected only if the link is up and
                    // the camera reports power ON, otherwise the listener is told disconnected.
                    if(thetaService.ConnectionStatusToThetaByWifi() != ConnectOscApiStatus.UNCONNECTED) {
                        listener.onConnected();
                    }else if(thetaService.ConnectionStatusToThetaByBle() == BleConnectStatus.CONNECTED
                            && thetaService.getCameraPower() == StateTable.CameraPower.ON.getValue()) {
                        listener.onConnected();
                    } else {
                        listener.onDisconnected();
                    }
                } catch (RemoteException e) {
                    // Any remote failure during these queries is reported as a disconnect, but
                    // thetaService keeps the interface assigned above.
                    listener.onDisconnected();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Timber.d("onServiceDisconnected:%s", name);
                // Clears the shared interface so that getThetaService no longer returns a stale
                // binder.
                thetaService = null;
                listener.onDisconnected();
            }
        };

        Intent intent = new Intent(getApplicationContext(), ThetaService.class);
        getApplicationContext().bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    public static void setThetaService(ThetaServiceInterface thetaService) {
        ThetaApplication.thetaService = thetaService;
    }

    public static ThetaServiceInterface getThetaService() {
        return thetaService;
    }

    public static ThetaApplication getInstance() {
        return app;
    }

    public static String getAppUuid() {
        return appUuid;
    }

    public String getCurUploadSphereUri() {
        return curUploadSphereUri;
    }

    public void setCurUploadSphereUri(String curUploadSphereUri) {
        this.curUploadSphereUri = curUploadSphereUri;
    }

    public String getCurUploadThumbnailUri() {
        return curUploadThumbnailUri;
    }

    public void setCurUploadThumbnailUri(String curUploadThumbnailUri) {
        this.curUploadThumbnailUri = curUploadThumbnailUri;
    }

    public String getCurUploadNote() {
        return curUploadNote;
    }

    public void setCurUploadNote(String curUploadNote) {
        this.curUploadNote = curUploadNote;
    }

    public String getCurUploadedFilePath() {
        return curUploadedFilePath;
    }

    public void setCurUploadedFilePath(String curUploadedFilePath) {
        this.curUploadedFilePath = curUploadedFilePath;
    }

    public String getCurUploadThetaUrl() {
        return curUploadThetaUrl;
    }

    public void setCurUploadThetaUrl(String curUploadThetaUrl) {
        this.curUploadThetaUrl = curUploadThetaUrl;
    }

    public ShareStatus getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(ShareStatus currentStatus) {
        this.currentStatus = currentStatus;
    }

    public UserSession getUserSession() {
        return userSession;
    }

    public void setUserSession(UserSession userSession) {
        this.userSession = userSession;
    }

    /**
     * Reads from the stored info response, so the result is null until setInfoResponseBody gets a
     * non-null body.
     */
    public String getCameraFirmVersion(){
        if(irb != null) {
            return irb.getFirmwareVersion();
        }else{
            return null;
        }
    }

    public String getCameraModelName(){
        if(irb != null) {
            return irb.getModel();
        }else{
            return null;
        }
    }

    public void setInfoResponseBody(InfoResponseBody irb){
        this.irb = irb;
    }

    public InfoResponseBody getInfoResponseBody() {
        return irb;
    }

    /**
     * Returns the installed package's versionName, or a localized fallback string if the package
     * lookup fails.
     */
    public String getVersionName() {
        PackageManager packageManager = getPackageManager();
        String version;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, "VersionName was not found.");
            version = getString(R.string.version_name_not_found);
        }

        return version;
    }

    /**
     * Inner class, so it reads the application's sharedPreferences and reaches the static
     * mAppStatus directly.
     */
    public class ThetaAppLifecycleCallbacks implements ActivityLifecycleCallbacks {

        /**
         * Count of started but not yet stopped activities. Example: A starts (1,
         * RETURNED_TO_FOREGROUND), B starts (2, FOREGROUND), A stops (1, no change), B stops (0,
         * BACKGROUND).
         */
        private int running = 0;

        /**
         * The first timer run comes 5000 ms after scheduling, then every 60000 ms.
         */
        private final long PERIOD = TimeUnit.SECONDS.toMillis(60L);
        private final long DELAY = TimeUnit.SECONDS.toMillis(5L);
        private Timer timer = null;

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Nothing happens while the phone's Bluetooth is off, so no timer is started.
            if (BleConnector.checkPhoneBluetoothPower(activity)) {
                //To connect BLE when returning to the foreground.
                if (AppStatus.RETURNED_TO_FOREGROUND == mAppStatus) {
                    if (BleConnector.getBleConnectStatus() == BleConnectStatus.CONNECTED) {
                        // If BLE is already connected, the location service is started or stopped
                        // to match the GPS preference.
                        startLocationServiceIfNeeded(true, getApplicationContext());
                    }
                    BleAutoConnectionService.stopService(getApplicationContext());

                    // Any earlier timer is cancelled before a new one is made, so at most one
                    // reconnect timer runs.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }

                    timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            // If camera info is known and its firmware cannot use BLE, this run
                            // does nothing. With no info, the run goes on.
                            if (ThetaController.info != null) {
                                if (!new CameraFirmVersion(ThetaController.info).canUseBle()) {
                                    return;
                                }
                            }
                            // The saved device and UUID are read fresh on each run, so clearing
                            // either in preferences stops later runs.
                            String bluetoothDevice = PrefSettingOptionsUtil.getBluetoothDevicePref(sharedPreferences);
                            String appUuid = sharedPreferences.getString(SHARED_PREFERENCE_KEY_APP_UUID, null);
                            if (bluetoothDevice != null && !bluetoothDevice.isEmpty()
                                    && appUuid != null && !appUuid.isEmpty()) {
                                // A reconnect starts only while BLE is unconnected, so a run
                                // during a connected link does nothing. Tasks use the thread pool
                                // because this runs on the timer's thread.
                                if (BleConnector.getBleConnectStatus() == BleConnectStatus.UNCONNECTED) {
                                    BleReConnectTask bleReConnectTask = new BleReConnectTask(bluetoothDevice, appUuid, getApplicationContext());
                                    bleReConnectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            } else {
                                // Cancels only this task, so it never runs again; the Timer object
                                // stays until the next resume or background transition.
                                cancel();
                            }
                        }
                    };
                    timer.schedule(task, DELAY, PERIOD);
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            running++;
            // Only the 0-to-1 transition counts as a return to the foreground; that is the state
            // onActivityResumed checks before starting the reconnect timer.
            if (running == 1) {
                mAppStatus = AppStatus.RETURNED_TO_FOREGROUND;
                BleAutoConnectionService.stopService(getApplicationContext());
            } else if (running > 1) {
                mAppStatus = AppStatus.FOREGROUND;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            running--;
            // Reaching zero means no activity is visible: the reconnect timer stops and, if the
            // GPS always-send preference is on, the background auto-connection service takes over.
            if (running == 0) {
                mAppStatus = AppStatus.BACKGROUND;
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                boolean gpsSendStatus = sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_GPS_ALWAYS_SEND", false);
                if (gpsSendStatus) {
                    BleAutoConnectionService.startService(getApplicationContext());
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Starts the location service only when result is true and the GPS always-send preference is
     * on; every other case stops it.
     */
    private static void startLocationServiceIfNeeded(boolean result, Context context) {
        if (result) {
            SharedPreferences sp = context.getSharedPreferences("RICOH_THETA", 0);
            boolean gpsSendStatus = sp.getBoolean("SHARED_PREFERENCE_KEY_GPS_ALWAYS_SEND", false);
            if (gpsSendStatus) {
                LocationService.startService(context);
            } else {
                LocationService.stopService(context);
            }
        } else {
            LocationService.stopService(context);
        }
    }

    /**
     * Runs one BLE scan-and-connect attempt for a device ID and UUID, then reports the result by
     * broadcast and an optional callback.
     */
    public static class BleReConnectTask extends AsyncTask<Void, Void, Boolean> {

        String deviceId = null;
        String uuid = null;
        Context context = null;
        SimpleProgressDialog simpleProgressDialog = null;
        /**
         * Passed to BleConnector.startScan; it is false for timer-driven reconnects and true when
         * built with a progress dialog and callback.
         */
        boolean isForceConnect = false;
        BleReConnectTask.CallBack callBack;

        public interface CallBack {
            void onComplete(boolean result);
        }

        /**
         * Form used by the foreground timer: no dialog, no callback, not forced.
         */
        public BleReConnectTask(String deviceId, String uuid, Context context) {
            this.deviceId = deviceId;
            this.uuid = uuid;
            this.context = context;
            this.isForceConnect = false;
        }

        /**
         * Shows the progress dialog right away on the calling thread; onPostExecute dismisses it
         * whatever the result.
         */
        public BleReConnectTask(String deviceId, String uuid, Context context, FragmentManager fragmentManager, BleReConnectTask.CallBack callBack) {
            this.deviceId = deviceId;
            this.uuid = uuid;
            this.context = context;
            this.isForceConnect = true;
            this.callBack = callBack;

            this.simpleProgressDialog = new SimpleProgressDialog();
            simpleProgressDialog.showAllowingStateLoss(fragmentManager);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Lowers this worker thread's priority so the scan competes less with the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            try {
                Timber.d("BleReConnectTask start.");
                return BleConnector.startScan(context, deviceId, uuid, isForceConnect);
            } catch (ThetaIOException e) {
                Timber.e(e, "BleReConnectTask");
            }
            // Reached only when startScan throws ThetaIOException, which is logged and reported as
            // a failed connect.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (simpleProgressDialog != null) {
                simpleProgressDialog.dismissAllowingStateLoss();
            }

            Timber.d("BleReConnectTask result : %b", result);
            // Success may start the location service and sends the connect broadcast; failure
            // sends only the disconnect broadcast.
            if (result) {
                startLocationServiceIfNeeded(result, context);
                ThetaEventReceiver.sendBleConnectBroadcast(context);
            } else {
                ThetaEventReceiver.sendBleDisConnectBroadcast(context);
            }

            // The callback is called last, after the dialog is gone and the broadcast is sent, and
            // only for tasks built with one.
            if (callBack != null) {
                callBack.onComplete(result);
            }
        }
    }
}

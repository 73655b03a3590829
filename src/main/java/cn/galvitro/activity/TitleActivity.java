/*
 * Runs the app's start screen: it may show a new-feature notice, then checks location access, then
 * tries to open a session with a camera over the current Wi-Fi before it moves on. onStart starts
 * the flow. The flow reaches showPermissionOrShowSplash either directly or through the notice's OK
 * button. From there it runs ShowSplashTask or shows ShowPermissionDialog, whose outcome comes
 * back through onRequestPermissionsResult or onActivityResult. Each ending path calls
 * waitSplashTimeToClose, which holds the splash up to one second and opens an album screen, then
 * calls finish(). The paths share the "RICOH_THETA" preferences,
 * NetworkStateReceiver.connectThetaSsid and ThetaController's connect status.
 */
package cn.galvitro.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.appcompat.view.ContextThemeWrapper;

import cn.galvitro.R;
import cn.galvitro.ThetaApplication;
import com.galvitro.connectiontask.StartSessionTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.impl.ServiceConnectListener;
import com.galvitro.receiver.NetworkStateReceiver;
import com.galvitro.util.FirebaseTracking;
import com.galvitro.view.dialog.ThetaDialogFragment;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.http.entity.ConnectOscApiStatus;

import timber.log.Timber;
import com.galvitro.activity.ShootingActivityHandler;
import com.galvitro.activity.ThetaBaseActivity;
import com.galvitro.activity.AppAlbumActivity;
import com.galvitro.activity.TimelineAlbumActivity;

public class TitleActivity extends ThetaBaseActivity {

    /**
     * Minimum splash time in milliseconds. waitSplashTimeToClose sleeps only for the part not yet
     * used, so a session that took 300 ms adds a 700 ms sleep.
     */
    private static final int SHOW_SPLASH_TIME = 1000;
    /**
     * Holds the version name for which the new-feature notice was last accepted. Only the notice's
     * OK button writes it.
     */
    private static final String PREF_KEY_APP_VERSION = "pref_key_app_version";
    private SharedPreferences pref;
    /**
     * Set on the first onStart so that later onStart calls on the same instance do not start the
     * dialog, permission and splash flow again.
     */
    private boolean startupFlowStarted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title);

        // When the launch only brought an existing task to the front, this instance closes at
        // once. Because finish() is called inside onCreate, Android skips onStart, so the pref
        // field that stays null here is never read.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) !=
                0) {
            finish();
            return;
        }
        // The same preference file is read and written by NotifyNewFeatureDialog,
        // waitSplashTimeToClose and TransferSettingActivity.
        pref = getSharedPreferences("RICOH_THETA",MODE_PRIVATE);

        // Both listener callbacks are empty, so nothing on this screen waits for the service
        // connection or reacts to it.
        ThetaApplication.getInstance().startServiceConnection(new ServiceConnectListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected() {
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();

        // The new-feature dialog appears whenever the stored version differs from the current one,
        // including on first launch when the key is absent and the default is the empty string.
        // The permission and splash flow then resumes from the dialog's OK button, so only one of
        // the two paths runs, and only once per activity instance, so returning from the location
        // settings screen leaves the rest of the flow to onActivityResult.
        if (startupFlowStarted) {
            return;
        }
        startupFlowStarted = true;
        if (!pref.getString(PREF_KEY_APP_VERSION, "").equals(ThetaApplication.getInstance().getVersionName())) {
            NotifyNewFeatureDialog.newInstance().showAllowingStateLoss(getFragmentManager());
        } else {
            showPermissionOrShowSplash();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sleeps on the calling thread for SHOW_SPLASH_TIME minus delayTime, then starts an album
     * screen. For example, delayTime 0 sleeps the full 1000 ms, and 1000 or more sleeps not at
     * all. An interrupted sleep is only logged and the album still opens.
     */
    public void waitSplashTimeToClose(long delayTime) {
        if (delayTime < SHOW_SPLASH_TIME) {
            try {
                Thread.sleep(SHOW_SPLASH_TIME - delayTime);
            } catch (InterruptedException e) {
                Timber.e(e, "Thread.sleep error");
            }
        }
        // The default is true, so when no value has been stored the timeline album is the one
        // opened.
        if (pref.getBoolean("SHARED_PREFERENCE_KEY_HAS_SHOWN_TIMELINE_LAST_TIME", true)) {
            TimelineAlbumActivity.startView(this);
        } else {
            AppAlbumActivity.startView(this);
        }
    }

    /**
     * Only the fine-location request gets real handling. Every other request code, and every
     * refusal or mismatch inside it, ends with a full one-second splash, an album screen and
     * finish().
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_FINE_LOCATION: {
                // Empty arrays, as delivered when the request is interrupted, fail these length
                // checks and take the fallback branches below.
                if (permissions.length > 0
                        && android.Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])) {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        // A granted permission is not enough when both the GPS and network
                        // providers are off. The method then shows GpsDialog and returns without
                        // calling finish(), so the activity stays open and the flow carries on in
                        // onActivityResult.
                        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
                        boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        boolean networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        if (!gpsEnabled && !networkEnabled) {
                            GpsDialog.newInstance().showAllowingStateLoss(getFragmentManager());
                            return;
                        }

                        WifiManager wifiManager = (WifiManager) getApplicationContext()
                                .getSystemService(Context.WIFI_SERVICE);
                        WifiInfo info = wifiManager.getConnectionInfo();
                        if (info != null) {
                            // The CONNECTING status is set for any network that reports info,
                            // before the SSID has been checked.
                            ThetaController.setConnectStatus(ConnectOscApiStatus.CONNECTING);
                            // WifiInfo.getSSID wraps a UTF-8 name in double quotes. Removing them
                            // lets the suffix and prefix tests below match the bare name.
                            String ssid = info.getSSID().replaceAll("\"","");
                            // Names ending in ".OSC" are tested first. So a name such as
                            // "THETA123.OSC" takes this branch, which passes true to
                            // StartSessionTask, and never reaches the "THETA" branch, which passes
                            // false.
                            if (ssid.endsWith(".OSC")) {
                                // Stored in a static field of NetworkStateReceiver so the chosen
                                // camera network can be read outside this activity.
                                NetworkStateReceiver.connectThetaSsid = ssid;
                                // Taken just before the session starts, so the splash padding
                                // later counts only the session's own duration.
                                final long startTime = System.currentTimeMillis();
                                new StartSessionTask(getApplicationContext(),true,new StartSessionTask.CallBack() {
                                    @Override
                                    public void onComplete(ThetaConnectStatus connectStatus) {
                                        connectStatus.getCameraFirmVersion().getFirmwareVersion();
                                        String modelName = connectStatus.getModelName();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("model", modelName);
                                        // Logs a "connect_action" event carrying the model name
                                        // reported by the camera.
                                        FirebaseTracking.track(getApplicationContext(), "connect_action", bundle);
                                        long delayTime = System.currentTimeMillis() - startTime;
                                        waitSplashTimeToClose(delayTime);
                                        // finish() below runs whether or not the shooting screen
                                        // is started, so the album opened by waitSplashTimeToClose
                                        // is the fallback screen.
                                        if (connectStatus.isConnectedWiFi() && !connectStatus.isPluginRunning()) {
                                            ShootingActivityHandler.startShootingActivity(TitleActivity.this, connectStatus, new ShootingActivityHandler.CallBack() {
                                                @Override
                                                public void onStartActivity() {
                                                    Timber.i("onStartActivity");
                                                }

                                                @Override
                                                public void onError() {
                                                    Timber.i("onError");
                                                }
                                            });
                                        }
                                        finish();
                                    }

                                    @Override
                                    public void onError(ThetaCommandResult error) {
                                        // A failed session still pads the splash and opens an
                                        // album, the same as for a network that is not a camera.
                                        long delayTime = System.currentTimeMillis() - startTime;
                                        waitSplashTimeToClose(delayTime);
                                        finish();
                                    }
                                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else if (ssid.startsWith("THETA")) {
                                // This branch matches the one above except that it passes false to
                                // StartSessionTask.
                                NetworkStateReceiver.connectThetaSsid = ssid;
                                final long startTime = System.currentTimeMillis();
                                new StartSessionTask(getApplicationContext(),false,new StartSessionTask.CallBack() {
                                    @Override
                                    public void onComplete(ThetaConnectStatus connectStatus) {
                                        connectStatus.getCameraFirmVersion().getFirmwareVersion();
                                        String modelName = connectStatus.getModelName();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("model", modelName);
                                        FirebaseTracking.track(getApplicationContext(), "connect_action", bundle);
                                        long delayTime = System.currentTimeMillis() - startTime;
                                        waitSplashTimeToClose(delayTime);
                                        if (connectStatus.isConnectedWiFi() && !connectStatus.isPluginRunning()) {
                                            ShootingActivityHandler.startShootingActivity(TitleActivity.this, connectStatus, new ShootingActivityHandler.CallBack() {
                                                @Override
                                                public void onStartActivity() {
                                                    Timber.i("onStartActivity");
                                                }

                                                @Override
                                                public void onError() {
                                                    Timber.i("onError");
                                                }
                                            });
                                        }
                                        finish();
                                    }

                                    @Override
                                    public void onError(ThetaCommandResult error) {
                                        long delayTime = System.currentTimeMillis() - startTime;
                                        waitSplashTimeToClose(delayTime);
                                        finish();
                                    }
                                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                // Any other network gets the full splash and an album screen with
                                // no session attempt.
                                Timber.i("Wifi connection is not THETA");
                                waitSplashTimeToClose(0);
                                finish();
                            }
                        } else {
                            // Reached when the Wi-Fi manager returns no connection info.
                            waitSplashTimeToClose(0);
                            finish();
                        }
                    } else {
                        // Reached when the location permission was refused.
                        waitSplashTimeToClose(0);
                        finish();
                    }
                } else {
                    // Reached when the result is not about ACCESS_FINE_LOCATION.
                    waitSplashTimeToClose(0);
                    finish();
                }
                return;
            }
            default:
                waitSplashTimeToClose(0);
                finish();
        }
    }

    /**
     * Handles the return from the location settings screen by checking both providers again. If
     * both are still off, it ends like a refusal. Otherwise it runs the same SSID-based session
     * start as onRequestPermissionsResult. Any other request code falls through, does nothing and
     * leaves the activity open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        switch (requestCode) {
            case REQUEST_CODE_GPS_SETTING: {
                LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (!gpsEnabled && !networkEnabled) {
                    waitSplashTimeToClose(0);
                    finish();
                    return;
                }

                WifiManager wifiManager = (WifiManager) getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager.getConnectionInfo();
                if (info != null) {
                    ThetaController.setConnectStatus(ConnectOscApiStatus.CONNECTING);
                    String ssid = info.getSSID().replaceAll("\"","");
                    // Same branch order as above: a name with the ".OSC" suffix wins over one with
                    // the "THETA" prefix.
                    if (ssid.endsWith(".OSC")) {
                        NetworkStateReceiver.connectThetaSsid = ssid;
                        final long startTime = System.currentTimeMillis();
                        new StartSessionTask(getApplicationContext(),true,new StartSessionTask.CallBack() {
                            @Override
                            public void onComplete(ThetaConnectStatus connectStatus) {
                                connectStatus.getCameraFirmVersion().getFirmwareVersion();
                                String modelName = connectStatus.getModelName();
                                Bundle bundle = new Bundle();
                                bundle.putString("model", modelName);
                                FirebaseTracking.track(getApplicationContext(), "connect_action", bundle);
                                long delayTime = System.currentTimeMillis() - startTime;
                                waitSplashTimeToClose(delayTime);
                                if (connectStatus.isConnectedWiFi() && !connectStatus.isPluginRunning()) {
                                    ShootingActivityHandler.startShootingActivity(TitleActivity.this, connectStatus, new ShootingActivityHandler.CallBack() {
                                        @Override
                                        public void onStartActivity() {
                                            Timber.i("onStartActivity");
                                        }

                                        @Override
                                        public void onError() {
                                            Timber.i("onError");
                                        }
                                    });
                                }
                                finish();
                            }

                            @Override
                            public void onError(ThetaCommandResult error) {
                                long delayTime = System.currentTimeMillis() - startTime;
                                waitSplashTimeToClose(delayTime);
                                finish();
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else if (ssid.startsWith("THETA")) {
                        NetworkStateReceiver.connectThetaSsid = ssid;
                        final long startTime = System.currentTimeMillis();
                        new StartSessionTask(getApplicationContext(),false,new StartSessionTask.CallBack() {
                            @Override
                            public void onComplete(ThetaConnectStatus connectStatus) {
                                connectStatus.getCameraFirmVersion().getFirmwareVersion();
                                String modelName = connectStatus.getModelName();
                                Bundle bundle = new Bundle();
                                bundle.putString("model", modelName);
                                FirebaseTracking.track(getApplicationContext(), "connect_action", bundle);
                                long delayTime = System.currentTimeMillis() - startTime;
                                waitSplashTimeToClose(delayTime);
                                if (connectStatus.isConnectedWiFi() && !connectStatus.isPluginRunning()) {
                                    ShootingActivityHandler.startShootingActivity(TitleActivity.this, connectStatus, new ShootingActivityHandler.CallBack() {
                                        @Override
                                        public void onStartActivity() {
                                            Timber.i("onStartActivity");
                                        }

                                        @Override
                                        public void onError() {
                                            Timber.i("onError");
                                        }
                                    });
                                }
                                finish();
                            }

                            @Override
                            public void onError(ThetaCommandResult error) {
                                long delayTime = System.currentTimeMillis() - startTime;
                                waitSplashTimeToClose(delayTime);
                                finish();
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Timber.i("Wifi connection is not THETA");
                        waitSplashTimeToClose(0);
                        finish();
                    }
                } else {
                    waitSplashTimeToClose(0);
                    finish();
                }
                return;
            }
        }
    }
    
    /**
     * Called from onStart and from the notice's OK button. With the permission granted and at
     * least one location provider on, it starts ShowSplashTask. If the permission is missing or
     * both providers are off, it shows ShowPermissionDialog.
     */
    public void showPermissionOrShowSplash(){
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!gpsEnabled && !networkEnabled) {
                ShowPermissionDialog.newInstance().showAllowingStateLoss(getFragmentManager());
            } else {
                new ShowSplashTask().execute();
            }
        } else {
            ShowPermissionDialog.newInstance().showAllowingStateLoss(getFragmentManager());
        }
    }


    /**
     * A notice that cannot be cancelled, shown when the stored version differs from the running
     * one. Its OK button is the only way the startup flow goes on from here.
     */
    public static class NotifyNewFeatureDialog extends ThetaDialogFragment {

        public static NotifyNewFeatureDialog newInstance() {
            NotifyNewFeatureDialog dialog = new NotifyNewFeatureDialog();
            Bundle args = new Bundle();
            dialog.setArguments(args);

            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
                    R.style.ThetaDialog));
            builder.setMessage(R.string.notification_new_feature);
            builder.setPositiveButton(R.string.btn_label_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Stores the current version so that later launches of this version skip the
                    // notice. apply() writes asynchronously, which is enough because the value is
                    // next read on a later onStart.
                    getActivity().getSharedPreferences("RICOH_THETA", MODE_PRIVATE)
                            .edit()
                            .putString(PREF_KEY_APP_VERSION, ThetaApplication.getInstance().getVersionName())
                            .apply();
                    // The cast on the next line requires the host activity to be a TitleActivity.
                    // It picks up the flow exactly where onStart would have continued.
                    dismissAllowingStateLoss();
                    ((TitleActivity) getActivity()).showPermissionOrShowSplash();
                }
            });

            // Without this, a back press could close the notice without calling
            // showPermissionOrShowSplash, and the screen would stay on the splash.
            setCancelable(false);

            return builder.show();
        }
    }

    /**
     * The path used when location access is already available. It waits 100 ms in the background,
     * then starts a session with the flag set to true without reading the SSID or setting
     * connectThetaSsid. Unlike the other paths, it tracks the connection through
     * FirebaseTracking.connect only after the shooting screen reports that it started.
     */
    private class ShowSplashTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Timber.e(e, "Thread.sleep error");
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Measured after the 100 ms wait, which adds to the splash. A session that finishes in
            // 400 ms then gets 600 ms of padding, so the splash lasts about 1100 ms in total.
            final long startTime = System.currentTimeMillis();
            new StartSessionTask(getApplicationContext(),true,new StartSessionTask.CallBack() {
                @Override
                public void onComplete(ThetaConnectStatus connectStatus) {
                    long delayTime = System.currentTimeMillis() - startTime;
                    waitSplashTimeToClose(delayTime);
                    if (connectStatus.isConnectedWiFi() && !connectStatus.isPluginRunning()) { // Do not start Shooting Activity while a plugin is running
                        ShootingActivityHandler.startShootingActivity(
                                TitleActivity.this, connectStatus,
                                new ShootingActivityHandler.CallBack() {
                                    @Override
                                    public void onStartActivity() {
                                        Timber.i("startShootingActivity@onStartActivity");
                                        FirebaseTracking.connect(getApplicationContext(), connectStatus);
                                    }

                                    @Override
                                    public void onError() {
                                        Timber.w("startShootingActivity@onError");
                                    }
                                });
                    }
                    finish();
                }

                @Override
                public void onError(ThetaCommandResult error) {
                    // On failure the flow still pads the splash and opens an album, so the user
                    // always leaves this screen.
                    Timber.d("ShowSplashTaskFailed");
                    long delayTime = System.currentTimeMillis() - startTime;
                    waitSplashTimeToClose(delayTime);
                    finish();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}

/*
 * Forwards device location fixes to the connected camera as its GPS option while the service runs.
 * onCreate starts updates through an OnLocationChangeListener. Each fix launches a SetLocationTask
 * that sends latitude, longitude, altitude and a UTC timestamp, and onDestroy stops the updates.
 * stopService reads saved preferences and leaves the service running when GPS is both enabled and
 * set to always send.
 */
package cn.galvitro.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.IBinder;

import com.galvitro.eventlistener.OnLocationChangeListener;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.GpsInfo;
import com.galvitro.thetalibrary.http.entity.Options;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import timber.log.Timber;

/**
 * GPS情報を設定をするサービス.
 */
public class LocationService extends Service {

    /**
     * Created and started in onCreate and stopped in onDestroy, which relies on onCreate having
     * run.
     */
    private OnLocationChangeListener locationListener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.d("onCreate");
        locationListener =new OnLocationChangeListener(this) {

            @Override
            public void onLocationChanged(Location location) {
                Timber.d("onLocationChanged: Latitud: %f Longitude: %f Altitude: %f", location.getLatitude(), location.getLongitude(), location.getAltitude());
                // Each fix gets its own task, so the camera call runs off the main thread.
                new SetLocationTask(location).execute();
            }
        };
        locationListener.startLocationUpdate();
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy");
        // Stopping updates here means no new SetLocationTask is started after destruction.
        locationListener.stopLocationUpdate();
        Timber.d("onDestroy");
        super.onDestroy();
    }

    /**
     * GPS情報を取得するサービスを開始する.
     */
    public static void startService(Context context) {
        Timber.d("startService");
        context.startService(new Intent(context, LocationService.class));
    }

    public static boolean stopService(Context context) {
        SharedPreferences mySharedPreferences =
                context.getApplicationContext().getSharedPreferences(
                        "RICOH_THETA", Context.MODE_PRIVATE);

        // With nothing saved, GPS counts as enabled but not always-send, so the service is
        // stopped.
        boolean gpsEnable = mySharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_GPS", true);
        boolean gpsAlwaysSend = mySharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_GPS_ALWAYS_SEND", false);
        // The service keeps running only when GPS is enabled and set to always send; then nothing
        // is stopped and false is returned, otherwise Context.stopService's result is returned.
        if(!(gpsEnable && gpsAlwaysSend)) {
            Intent banana_service = new Intent(context, LocationService.class);
            return context.stopService(banana_service);
        }
        return false;
    }

    /**
     * ThetaにGPSデータを送信するAsyncTask.
     */
    private class SetLocationTask extends AsyncTask<Void, Void, Void> {

        private final Location location;

        public SetLocationTask(Location location) {
            this.location = location;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Returns when no camera is connected, so fixes that arrive while disconnected are
            // dropped, not queued.
            if (!ThetaController.isConnectTheta()) {
                Timber.d("SetLocationTask: not connect theta ");
                return null;
            }
            try {
                ThetaController thetaController = ThetaController.getInstance(getApplicationContext());
                // The timestamp is the UTC time of sending, not the time the fix was taken.
                DateTime dateTimeUtc = DateTime.now(DateTimeZone.UTC);
                GpsInfo gpsInfo = new GpsInfo(location.getLatitude(),
                        location.getLongitude(), location.getAltitude(),
                        dateTimeUtc);
                // Only the GPS option is set in the Options sent; camera errors are logged and
                // that fix is dropped.
                Options options = new Options().setGpsInfo(gpsInfo);
                thetaController.setOptions(options);
            } catch (ThetaException | ThetaIOException e) {
                Timber.e(e, "SetLocationTask");
            }
            return null;
        }
    }
}

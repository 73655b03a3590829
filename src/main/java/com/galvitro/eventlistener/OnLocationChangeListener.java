/*
 * Passes location fixes from the GPS and network providers to the subclass's onLocationChanged,
 * preferring GPS once it has a fix. startLocationUpdate registers a GPS status listener plus each
 * provider that is enabled at that moment, and stopLocationUpdate unregisters all three. GPS fixes
 * are always passed on, while network fixes first go through willUseNetworkLocation, which reads
 * the last GPS status event that gpsStatusListener recorded.
 */
package com.galvitro.eventlistener;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public abstract class OnLocationChangeListener {
    public static final String DEFAULT_DATUM = "WGS84";

    /**
     * Both providers are asked for updates no more often than every 5000 ms and no sooner than
     * after 1 metre of movement.
     */
    private final int GPS_UPDATE_INTERVAL_TIME = 5000;
    private final int GPS_UPDATE_INTERVAL_METER = 1;

    private LocationManager locationManager;
    private LocationListener gpsLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            OnLocationChangeListener.this.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Do nothing.
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Do nothing.
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Do nothing.
        }
    };
    private LocationListener networkLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (willUseNetworkLocation()) {
                OnLocationChangeListener.this.onLocationChanged(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Do nothing.
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Do nothing.
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Do nothing.
        }
    };

    /**
     * Last GPS status event other than satellite updates; it starts at 0, which is not
     * GPS_EVENT_FIRST_FIX, so network fixes pass until GPS reports a first fix.
     */
    private int gpsStatus;
    private GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            // Satellite-status events arrive repeatedly and are skipped so they do not overwrite a
            // recorded first-fix or stop event.
            if (GpsStatus.GPS_EVENT_SATELLITE_STATUS != event) {
                gpsStatus = event;
            }
        }
    };

    public OnLocationChangeListener(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public abstract void onLocationChanged(Location location);

    /**
     * A provider that is disabled at this moment gets no listener even if it is enabled later;
     * these calls need location permission and, in this overload, a Looper on the calling thread.
     */
    public void startLocationUpdate() {
        locationManager.addGpsStatusListener(gpsStatusListener);

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    GPS_UPDATE_INTERVAL_TIME,
                    GPS_UPDATE_INTERVAL_METER,
                    gpsLocationListener
            );
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    GPS_UPDATE_INTERVAL_TIME,
                    GPS_UPDATE_INTERVAL_METER,
                    networkLocationListener
            );
        }
    }

    public void stopLocationUpdate() {
        locationManager.removeUpdates(gpsLocationListener);
        locationManager.removeUpdates(networkLocationListener);
        locationManager.removeGpsStatusListener(gpsStatusListener);
    }

    /**
     * Returns true when both providers are disabled; otherwise network fixes are passed on unless
     * the latest recorded GPS event is a first fix. For example, after STARTED then FIRST_FIX this
     * returns false, and a later STOPPED makes it true again.
     */
    private boolean willUseNetworkLocation() {
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return true;
        }

        return (GpsStatus.GPS_EVENT_FIRST_FIX != gpsStatus);
    }
}

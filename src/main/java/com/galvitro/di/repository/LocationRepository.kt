/*
 * Forwards fused location updates to a single listener. start registers the one locationCallback
 * on the main looper, asking for high accuracy every 10 seconds, and stop removes it and drops the
 * listener. Both new positions and changes in availability go to whichever listener is set at the
 * time.
 */
package com.galvitro.di.repository

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.Priority
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * The phone's position from the fused location provider, handed to one listener at a time.
 */
@Singleton
class LocationRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val fusedLocationProviderClient: FusedLocationProviderClient,
) {
    /**
     * onProviderChanged tells whether the provider can currently give a position.
     */
    interface OnLocationListener {
        fun onLocationChanged(location: Location)
        fun onProviderChanged(isEnable: Boolean)
    }

    /**
     * Read by the callback at each event, so replacing it in start redirects all later updates.
     */
    private var onLocationListener: OnLocationListener? = null

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            // Only the most recent position of a batch is passed on; a result without one is
            // dropped.
            result.lastLocation?.let { onLocationListener?.onLocationChanged(it) }
        }

        override fun onLocationAvailability(availability: LocationAvailability) {
            onLocationListener?.onProviderChanged(availability.isLocationAvailable)
        }
    }

    /**
     * Starts location updates for listener, which replaces any earlier one. Without the location
     * permission no update comes; the refusal is only logged.
     */
    @SuppressLint("MissingPermission")
    fun start(listener: OnLocationListener) {
        onLocationListener = listener
        // Requested every INTERVAL_MILLIS (10 s) with high accuracy.
        val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, INTERVAL_MILLIS).build()
        try {
            // Registering the same callback again replaces its earlier request, so repeated start
            // calls do not stack updates; events arrive on the main thread.
            fusedLocationProviderClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper())
        } catch (e: SecurityException) {
            Timber.e(e)
        }
    }

    fun stop() {
        // The listener is cleared after removal, so an event already queued finds no listener.
        fusedLocationProviderClient.removeLocationUpdates(locationCallback)
        onLocationListener = null
    }

    companion object {
        private const val INTERVAL_MILLIS = 10_000L
    }
}

/*
 * Publishes each location from LocationRepository with setValue, which LiveData requires to run on
 * the main thread. Updates begin only on an explicit start call.
 */
package com.galvitro.common.live

import android.location.Location
import androidx.lifecycle.LiveData
import com.galvitro.di.repository.LocationRepository
import javax.inject.Inject

class LocationLiveData @Inject constructor(
        private val locationRepository: LocationRepository
) : LiveData<Location>() {

    private val onLocationListener = object : LocationRepository.OnLocationListener {
        override fun onLocationChanged(location: Location) {
            value = location
        }

        override fun onProviderChanged(isEnable: Boolean) {}

    }

    /**
     * The repository stops once no observer is active, and onActive does not restart it, so
     * callers must call start again.
     */
    override fun onInactive() {
        super.onInactive()
        stop()
    }

    fun start() {
        locationRepository.start(onLocationListener)
    }

    fun stop() {
        locationRepository.stop()
    }
}

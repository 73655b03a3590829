/*
 * Foreground service that forwards each location update to the camera as GPS options. onCreate
 * shows the notification, enters the foreground and registers a listener with LocationRepository.
 * Every new location goes to sendGpsInfo, which launches a send on an IO scope owned by the
 * service. onDestroy stops the updates and cancels that scope together with whatever it is still
 * running.
 */
package com.galvitro.service

import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.location.Location
import android.os.IBinder
import com.galvitro.R
import com.galvitro.di.repository.LocationRepository
import com.galvitro.di.repository.NotificationRepository
import com.galvitro.di.repository.ThetaRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.objects.GpsInfoObject
import com.galvitro.thetalibrary.objects.Options
import com.galvitro.thetalibrary.utils.DateTimeUtil
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Sends the phone's position to the connected camera as its GPS information while it runs.
 */
@AndroidEntryPoint
class LocationService : Service() {
    @Inject lateinit var locationRepository: LocationRepository
    @Inject lateinit var thetaRepository: ThetaRepository
    @Inject lateinit var notificationRepository: NotificationRepository

    /**
     * SupervisorJob keeps one failed send from cancelling the scope and the sends that follow it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val onLocationListener = object : LocationRepository.OnLocationListener {
        override fun onLocationChanged(location: Location) {
            sendGpsInfo(location)
        }

        override fun onProviderChanged(isEnable: Boolean) {}
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // CHANNEL_ID is passed as both the second and third arguments. Low importance keeps the
        // notification silent.
        val builder = notificationRepository.create(
            getString(R.string.text_notification_send_location),
            CHANNEL_ID,
            CHANNEL_ID,
            NotificationManager.IMPORTANCE_LOW
        )
        // startForeground runs before location updates start, so the notification is up before the
        // first send.
        startForeground(NOTIFICATION_ID, builder.build())
        locationRepository.start(onLocationListener)
    }

    override fun onDestroy() {
        // Updates stop before the scope is cancelled, so no new location arrives to launch into a
        // cancelled scope.
        locationRepository.stop()
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Without a camera connection the position is dropped rather than queued.
     */
    private fun sendGpsInfo(location: Location) {
        if (!ThetaObject.isConnected()) return
        scope.launch {
            // The time stamp comes from DateTimeUtil when the coroutine runs, not from the
            // location fix itself.
            val gpsInfo = GpsInfoObject(
                lat = location.latitude,
                lng = location.longitude,
                altitude = location.altitude,
                dateTimeZone = DateTimeUtil.getGpsDate(),
            )
            Timber.d("sendGpsInfo: %s", gpsInfo)
            thetaRepository.setOptionsAsync(Options(gpsInfo = gpsInfo))
        }
    }

    companion object {
        private const val NOTIFICATION_ID = 17
        private const val CHANNEL_ID = "locationServiceCh"
    }
}

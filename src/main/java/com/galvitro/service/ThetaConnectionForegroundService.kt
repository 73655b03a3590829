/*
 * Shows a low-importance notification so the process can run as a foreground service, and stops
 * itself when the app's task is removed.
 */
package com.galvitro.service

import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.galvitro.R
import com.galvitro.di.repository.NotificationRepository

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

@AndroidEntryPoint
class ThetaConnectionForegroundService : Service(){
    @Inject lateinit var notificationRepository: NotificationRepository

    override fun onBind(intent: Intent?): IBinder? { return null }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        makeNotification()
        // START_STICKY lets the system recreate the service after it is killed, and onStartCommand
        // then posts the notification again.
        return START_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        stopSelf()
        super.onTaskRemoved(rootIntent)
    }

    private fun makeNotification() {
        val builder = notificationRepository.create(getString(R.string.text_notification_theta_foreground), ID, NAME, NotificationManager.IMPORTANCE_LOW)
        startForeground(NOTIFICATION_ID, builder.build())
    }

    companion object{
        private const val ID = "ThetaForegroundID"
        private const val NAME = "Theta"
        /**
         * This id differs from the 16 used by BleAutoConnectionService, so the two notifications
         * do not replace each other.
         */
        private const val NOTIFICATION_ID = 17
    }
}

/*
 * On each broadcast it receives, it reads the saved always-send-GPS choice. Only when that choice
 * is true does it start BleAutoConnectionService as a foreground service; otherwise nothing
 * happens.
 */
package com.galvitro.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galvitro.di.repository.SharedRepository
import com.galvitro.service.BleAutoConnectionService
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * After the phone starts, resumes the Bluetooth auto connection (which sends the position to the
 * camera) when the user chose to always send GPS information.
 */
@AndroidEntryPoint
class DeviceBootReceiver : BroadcastReceiver() {
    @Inject lateinit var sharedRepository: SharedRepository

    override fun onReceive(context: Context, intent: Intent) {
        if (sharedRepository.loadAlwaysSendGps()) {
            // A service started with startForegroundService must call startForeground soon after
            // it starts, or the system stops it.
            context.startForegroundService(Intent(context, BleAutoConnectionService::class.java))
        }
    }
}

/*
 * Runs as a foreground service that polls for a lost BLE link to the stored device and, once
 * linked, starts LocationService to send GPS. onStartCommand resets state, shows the notification
 * and launches the polling coroutine. Each pass either posts a permission-checked scan to the main
 * thread or starts GPS sending when always-send is enabled. The shared onBleListener starts GPS
 * sending on connect and stops it on disconnect. A process lifecycle observer sets isForeground,
 * and that flag picks the wait between passes.
 */
package com.galvitro.service

import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.galvitro.R
import com.galvitro.di.repository.BleRepository
import com.galvitro.di.repository.LocationRepository
import com.galvitro.di.repository.NotificationRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.thetalibrary.ThetaObject

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@AndroidEntryPoint
class BleAutoConnectionService : Service(), LifecycleObserver {
    @Inject lateinit var sharedRepository: SharedRepository
    @Inject lateinit var bleRepository: BleRepository
    @Inject lateinit var notificationRepository: NotificationRepository
    @Inject lateinit var locationRepository: LocationRepository
    /**
     * Handle to the polling loop. It is replaced on each start and cancelled only through
     * clearObject.
     */
    private var connectionJpb: Job? = null
    /**
     * Keeps the loop from starting LocationService again. startSendGps sets it, and stopSendGps
     * and clearObject clear it.
     */
    private var isStartedSendGps = false
    val notificationId: Int = 16
    /**
     * Defaults to true. The lifecycle callbacks below keep it current once the observer is added.
     */
    private var isForeground = true

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        isForeground = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        isForeground = false
    }

    /**
     * Connect and disconnect drive GPS sending. The failure callbacks are empty, so the loop's
     * next pass is the only retry.
     */
    private val onBleListener = object : BleRepository.OnListener {
        override fun onFailedToConnect() {
        }

        override fun onFailedToFindService() {
        }

        override fun onDisconnected() {
            stopSendGps()
        }

        override fun onConnected() {
            startSendGps()
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A newly added observer is brought up to the current process state at once, so
        // isForeground is correct before the first pass.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        // Counts short background waits for this start only. Returning to the foreground never
        // resets it, so after two 30 s waits every later background wait is 30 min.
        var backGroundCount = 0

        // Cancels the loop from any earlier start first, so repeated start commands do not stack
        // loops.
        clearObject()
        makeNotification(false)

        // Reattaches the listener only for a link that already exists. Otherwise startScan passes
        // the listener in.
        if (ThetaObject.isConnectedBle()) {
            bleRepository.setOnServiceListener(onBleListener)
        }

        connectionJpb = CoroutineScope(Dispatchers.Default).launch {
            // The first check runs 5 s after start.
            delay(5000)
            while (isActive) {
                if (!ThetaObject.isConnectedBle() && bleRepository.checkPhoneBluetoothPower() && sharedRepository.loadBleDeviceInfo().isNotEmpty()) {
                    // The scan is posted to the main looper instead of starting on the Default
                    // dispatcher.
                    Handler(Looper.getMainLooper()).post {
                        checkBluetoothPermission()
                    }
                }
                else if(ThetaObject.isConnectedBle() && !isStartedSendGps && sharedRepository.loadAlwaysSendGps()){
                    // Covers a link that is up while sending is off, such as after clearObject has
                    // reset the flag.
                    startSendGps()
                }
                // In the background, poll twice at a short interval, then back off
                if (isForeground) {
                    delay((60 * 1000).toLong())
                } else {
                    if(backGroundCount < 2){
                        delay((30 * 1000).toLong())
                        backGroundCount++
                    }else{
                        delay((30 * 60 * 1000).toLong())
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        clearObject()
        super.onDestroy()
    }

    private fun makeNotification(sendGps: Boolean) {
        // startForeground is called from a background coroutine. Because notificationId stays the
        // same, each call replaces the notification already shown.
        CoroutineScope(Dispatchers.Default).launch {
            val builder = if(sendGps){
                notificationRepository.create(applicationContext.getString(R.string.text_notification_send_location), "bleAutoConnectionStartLocationCh", "name", NotificationManager.IMPORTANCE_HIGH)
            }else{
                notificationRepository.create(applicationContext.getString(R.string.text_notification_ble_auto_connection), "bleAutoConnectionCh", "name", NotificationManager.IMPORTANCE_HIGH)
            }
            builder.setContentText(applicationContext.getString(R.string.text_notification_gps_info_off))
            startForeground(notificationId, builder.build())
        }
    }

    private fun startSendGps() {
        isStartedSendGps = true
        makeNotification(true)
        val locationService = Intent(applicationContext, LocationService::class.java)
        startService(locationService)
    }

    private fun stopSendGps() {
        isStartedSendGps = false
        makeNotification(false)
        val locationService = Intent(applicationContext, LocationService::class.java)
        stopService(locationService)
    }

    private fun clearObject() {
        // The handle is swapped out first so a new loop can be assigned right away. The old job is
        // cancelled and awaited in its own coroutine, so this method does not block.
        val job = connectionJpb
        connectionJpb = null
        CoroutineScope(Dispatchers.Default).launch {
            job?.apply {
                cancelAndJoin()
            }
        }
        bleRepository.releaseOnServiceListener()
        isStartedSendGps = false
    }

    private fun checkBluetoothPermission() {
        // From Android 12 on, both runtime grants are needed. If either one is missing, this pass
        // does nothing and the next loop pass checks again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val requiredPermissions: Array<out String> = arrayOf(
                android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.BLUETOOTH_CONNECT
            )

            val permissionCheck: Array<out Boolean> =
                requiredPermissions.map {
                    ContextCompat.checkSelfPermission(
                        applicationContext,
                        it
                    ) == PackageManager.PERMISSION_GRANTED
                }
                    .toTypedArray()
            if (permissionCheck.all { it }) {
                bleRepository.startScan(
                    true,
                    sharedRepository.loadBleDeviceInfo(),
                    onBleListener
                )
            }
        } else {
            // Older versions have no runtime Bluetooth grants to check, so the scan starts
            // directly.
            bleRepository.startScan(
                true,
                sharedRepository.loadBleDeviceInfo(),
                onBleListener
            )
        }
    }
}

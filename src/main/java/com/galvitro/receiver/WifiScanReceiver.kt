/*
 * Turns a Wi-Fi scan-results broadcast into a list of network names that contain "THETA" and end
 * in ".OSC", and passes it to the single listener; it passes null when the broadcast reports that
 * results were not updated.
 */
package com.galvitro.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager

import javax.inject.Inject

class WifiScanReceiver @Inject constructor(private val wifiManager: WifiManager) : BroadcastReceiver() {
    /**
     * Must be assigned before any broadcast arrives, because onReceive reads it with no check.
     */
    lateinit var listener: WifiScanListener

    interface WifiScanListener {
        fun onCompleted(thetaList: MutableList<String>?)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val isSuccess = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)

        if (isSuccess) {
            val scanResults = wifiManager.scanResults
            // Surrounding quotes are stripped before the suffix test, so "\"my THETA.OSC\""
            // becomes my THETA.OSC and passes the filter.
            listener.onCompleted(
                scanResults.map { it.SSID.removeSurrounding("\"") }
                    .filter { it.endsWith(".OSC") && it.contains("THETA") }.toMutableList()
            )
        } else {
            listener.onCompleted(null)
        }
    }
}

/*
 * Tears down connections for a given DisconnectStatus. It updates the shared ThetaObject status,
 * closes the BLE link, closes the PTP-IP repository on an IO coroutine and shuts down
 * FlipperInitializer. It then clears ThetaObject once neither link reports connected.
 */
package com.galvitro.di.repository

import com.galvitro.FlipperInitializer
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.values.ConnectBleStatus
import com.galvitro.thetalibrary.values.ConnectWifiStatus
import com.galvitro.thetalibrary.values.DisconnectStatus

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Singleton
class DisconnectRepository @Inject constructor(
    private val ptpipRepository: PtpipRepository,
    private val bleRepository: BleRepository,
) {

    fun disconnected(disconnectStatus: DisconnectStatus) {
        when (disconnectStatus) {
            // NONE picks the transport itself: with BLE alone it closes BLE, otherwise it only
            // marks Wi-Fi as disconnected.
            DisconnectStatus.NONE -> {
                if (ThetaObject.isConnectedOnlyBle()) {
                    bleRepository.close()
                } else {
                    ThetaObject.setConnectWifiStatus(ConnectWifiStatus.DISCONNECTED)
                }
            }
            DisconnectStatus.WIFI -> ThetaObject.setConnectWifiStatus(ConnectWifiStatus.DISCONNECTED)
            DisconnectStatus.BLE -> bleRepository.close()
            DisconnectStatus.ALL -> {
                ThetaObject.setConnectWifiStatus(ConnectWifiStatus.DISCONNECTED)
                ThetaObject.setConnectBleStatus(ConnectBleStatus.DISCONNECTED)
                bleRepository.close()
            }
        }

        // Every status except BLE reaches this block. The close is launched without waiting, so it
        // may still be running when clean() is called below.
        if (disconnectStatus != DisconnectStatus.BLE) {
            CoroutineScope(Dispatchers.IO).launch {
                ptpipRepository.close()
            }

            FlipperInitializer.close()
        }

        // Runs after the status updates above. The BLE branch calls close() without setting the
        // BLE status here, so clean() then runs only if that status already reads disconnected.
        if (!ThetaObject.isConnectedWifi() && !ThetaObject.isConnectedBle()) {
            ThetaObject.clean()
        }
    }
}

/*
 * Turns default-network callbacks and location-provider changes into ConnectivityResult values,
 * using postValue so each callback can post from any thread. start registers both listeners and
 * stop removes them, so the two calls must be paired. When Wi-Fi association is complete, the SSID
 * is saved in beforeSsid; if wifiRepository accepts it and ThetaObject is not yet Wi-Fi connected,
 * ThetaObject's status is set and a connected result is posted. On loss, the saved SSID decides
 * whether a disconnect is reported.
 */
package com.galvitro.common.live

import android.location.Location
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import androidx.lifecycle.LiveData
import com.galvitro.common.results.ConnectivityResult
import com.galvitro.di.repository.DisconnectRepository
import com.galvitro.di.repository.LocationRepository
import com.galvitro.di.repository.WifiRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.values.ConnectWifiStatus
import com.galvitro.thetalibrary.values.DisconnectStatus
import javax.inject.Inject
import timber.log.Timber

class ConnectivityLiveData @Inject constructor(
        private val wifiManager: WifiManager,
        private val connectivityManager: ConnectivityManager,
        private val disconnectRepository: DisconnectRepository,
        private val wifiRepository: WifiRepository,
        private val locationRepository: LocationRepository
) : LiveData<ConnectivityResult>() {

    /**
     * Stays empty until setConnectWifiStatus sees a completed association. It is cleared in onLost
     * only when ThetaObject reports either connection.
     */
    var beforeSsid = ""

    /**
     * Registered as the default network callback in start.
     */
    val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            Timber.d("onAvailable ssid : ${wifiManager.connectionInfo.ssid}")
            setConnectWifiStatus(network)

        }

        override fun onLost(network: Network) {
            Timber.d("onLost ssid : ${wifiManager.connectionInfo.ssid}")
            // Losses are ignored unless ThetaObject reports a connection. A disconnect is then
            // reported only if the saved SSID passes isConnectingTheta or isConnectedCL is true.
            if (ThetaObject.isConnectedWifi() || ThetaObject.isConnectedPtpip()) {
                if (wifiRepository.isConnectingTheta(beforeSsid) || ThetaObject.isConnectedCL()) {
                    super.onLost(network)
                    disconnectRepository.disconnected(DisconnectStatus.WIFI)
                    postValue(ConnectivityResult(network, false))
                }
                beforeSsid = ""
            }
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            Timber.d("onCapabilitiesChanged ssid : ${wifiManager.connectionInfo.ssid}")
            // Capability changes take the same path as onAvailable, and nothing is posted while
            // isConnectedWifi is true.
            setConnectWifiStatus(network)
        }

        override fun onUnavailable() {
            super.onUnavailable()
            Timber.d("onUnavailable networkCallback")
            // A null network with isRetry set to true is how observers tell this case apart.
            postValue(ConnectivityResult(null, false, true))
        }

    }

    private val onLocationListener = object : LocationRepository.OnLocationListener {
        override fun onLocationChanged(location: Location) {}
        // Enabling the provider posts a connected result only if the current SSID passes
        // isConnectingTheta. Disabling it always posts a not-connected result.
        override fun onProviderChanged(isEnable: Boolean) {
            if (isEnable) {
                if (wifiRepository.isConnectingTheta(wifiManager.connectionInfo.ssid)) {
                    postValue(ConnectivityResult(null, true))
                }
            } else {
                postValue(ConnectivityResult(null, false))
            }
        }
    }

    private fun setConnectWifiStatus(network: Network) {
        // Nothing is recorded until association is COMPLETED, so beforeSsid keeps its previous
        // value during partial states.
        if (wifiManager.connectionInfo.supplicantState == SupplicantState.COMPLETED) {
            val ssid = wifiManager.connectionInfo.ssid
            beforeSsid = ssid
            if (wifiRepository.isConnectingTheta(ssid)) {
                if (!ThetaObject.isConnectedWifi()) {
                    // isV1 picks PTPIP_CONNECTED; every other case gets CONNECTED.
                    if (ThetaObject.isV1()) {
                        ThetaObject.setConnectWifiStatus(ConnectWifiStatus.PTPIP_CONNECTED)
                    } else {
                        ThetaObject.setConnectWifiStatus(ConnectWifiStatus.CONNECTED)
                    }
                    wifiRepository.currentNetwork = network
                    postValue(ConnectivityResult(network, true))
                }
            }
        }
    }

    /**
     * The location listener starts first, then network events begin.
     */
    fun start() {
        locationRepository.start(onLocationListener)
        // The callback is unregistered in stop(), so network events stop posting after stop().
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
    }

    fun stop() {
        locationRepository.stop()
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

}

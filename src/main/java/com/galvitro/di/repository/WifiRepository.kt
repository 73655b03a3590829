/*
 * Answers questions about the device's current Wi-Fi link for the rest of the app: the connected
 * SSID, which Network to route traffic through, whether usable internet is present, and whether
 * the SSID matches the name patterns checked below. getSsid underlies most methods, and an empty
 * SSID makes getNetwork and getSocketFactory return null. Those two share one scan of allNetworks
 * and, when ThetaObject.isConnectedCL() is false, fall back to currentNetwork, which a caller must
 * set first. bindProcessToNetwork and unbindProcessToNetwork route or release all process traffic
 * based on that choice.
 */
package com.galvitro.di.repository

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import com.galvitro.thetalibrary.ThetaObject
import javax.inject.Inject
import javax.inject.Singleton
import javax.net.SocketFactory
import timber.log.Timber

@Singleton
class WifiRepository @Inject constructor(
    private val wifiManager: WifiManager,
    private val connectivityManager: ConnectivityManager,
    private val sharedRepository: SharedRepository
) {

    /**
     * Returned by getNetwork when ThetaObject.isConnectedCL() is false; never assigned in this
     * class, so it stays null until a caller sets it.
     */
    var currentNetwork: Network? = null

    /**
     * Returns the factory of the first network with Wi-Fi transport, or of getNetwork()'s result
     * when isConnectedCL() is false; gives null when the SSID is empty, no Wi-Fi network exists,
     * getNetwork() gives null, or an exception is caught and logged.
     */
    fun getSocketFactory(): SocketFactory? {
        val ssid = getSsid()
        Timber.d("SocketFactory ssid: $ssid")
        var socketFactory: SocketFactory? = null
        try {
            if (ssid.isNotEmpty()) {
                val networks = connectivityManager.allNetworks
                for (network in networks) {
                    val networkCapabilities: NetworkCapabilities? =
                        connectivityManager.getNetworkCapabilities(network)
                    if (networkCapabilities != null) {
                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            if (ThetaObject.isConnectedCL()) {
                                socketFactory = network.socketFactory
                            } else {
                                getNetwork()?.let {
                                    socketFactory = it.socketFactory
                                }
                            }
                            // Only the first Wi-Fi network is considered; later ones are never
                            // looked at.
                            break
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return socketFactory
    }


    /**
     * Same scan as getSocketFactory: the first Wi-Fi network when isConnectedCL() is true,
     * otherwise currentNetwork, which is still returned only if the SSID is non-empty and some
     * Wi-Fi network is present.
     */
    fun getNetwork(): Network? {
        val ssid = getSsid()
        var network: Network? = null
        try {
            if (ssid.isNotEmpty()) {
                val networks = connectivityManager.allNetworks
                for (n in networks) {
                    val networkCapabilities: NetworkCapabilities? =
                        connectivityManager.getNetworkCapabilities(n)
                    if (networkCapabilities != null) {
                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            if (ThetaObject.isConnectedCL()) {
                                network = n
                            } else {
                                currentNetwork?.let {
                                    network = currentNetwork;
                                }
                            }
                            break
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return network
    }

    fun bindProcessToNetwork() {
        val network = getNetwork()
        network?.let {
            // When getNetwork() gives null, any earlier binding stays in place.
            connectivityManager.bindProcessToNetwork(network)
        }
    }

    fun unbindProcessToNetwork() {
        // Passing null clears the process binding, so default routing applies again.
        connectivityManager.bindProcessToNetwork(null)
    }

    /**
     * Decides from the active network's capabilities; the when order puts Wi-Fi before cellular
     * and VPN, cellular counts as connected with no further check, and other transports or no
     * active network give false.
     */
    fun isConnectedToInternet(): Boolean {
        var hasConnection = false
        val activeNetwork = connectivityManager.getNetworkCapabilities(
            connectivityManager.activeNetwork
        )

        if (activeNetwork != null) {
            when {
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                    hasConnection = if (ThetaObject.isConnectedCL()) true else isConnectedToInternetForWiFI()
                }
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                    hasConnection = true
                }
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> {
                    hasConnection = if (ThetaObject.isConnectedCL()) true else isConnectedToInternetForWiFI()
                }
            }
        }
        return hasConnection
    }

    fun getSsid(): String {
        // Returns empty when Wi-Fi is off or the SSID is "0x" or empty, so callers test one value
        // for all three cases.
        if (wifiManager.wifiState != WifiManager.WIFI_STATE_ENABLED) {
            return ""
        }

        if (wifiManager.connectionInfo.ssid == "0x" || wifiManager.connectionInfo.ssid == "") {
            return ""
        }

        // removeSurrounding strips quotes only when both ends have one, so a quoted Home becomes
        // Home while an unquoted name passes unchanged.
        return wifiManager.connectionInfo.ssid.removeSurrounding("\"")
    }

    private fun isConnectedToInternetForWiFI(): Boolean {
        val ssid = getSsid()
        // With 5 levels the result is 0 to 4, so only level 0 counts as too weak.
        val signalStrength = WifiManager.calculateSignalLevel(wifiManager.connectionInfo.rssi, 5)
        return if (signalStrength < 1) {
            false
        } else {
            // An SSID ending in .OSC counts as having no internet even with a good signal.
            !ssid.endsWith(".OSC")
        }
    }

    fun isOSC(): Boolean {
        val ssid = getSsid()
        return if (ssid.isEmpty()) {
            false
        } else {
            ssid.startsWith("THETA") && ssid.endsWith(".OSC")
        }
    }

    /**
     * True only when the current SSID passes isConnectingTheta and exactly matches,
     * case-sensitively, one of the ssid values loaded from sharedRepository.
     */
    fun isConnectingRegisteredTheta(): Boolean {
        val connectingSsid = getSsid()
        if (!isConnectingTheta()) {
            return false
        }

        val registeredSsidList = sharedRepository.loadConnectedThetaList().map { it.ssid }
        return registeredSsidList.contains(connectingSsid)
    }

    /**
     * A null or empty argument falls back to the current SSID; an explicit one has surrounding
     * quotes removed first, so a quoted name is tested the same way as getSsid's result.
     */
    fun isConnectingTheta(connectingSsid: String? = null): Boolean {
        var newConnectingSsid = connectingSsid
        if (newConnectingSsid.isNullOrEmpty()) {
            newConnectingSsid = getSsid()
        } else {
            newConnectingSsid = newConnectingSsid.removeSurrounding("\"")
        }
        return newConnectingSsid.startsWith("THETA")
    }
}

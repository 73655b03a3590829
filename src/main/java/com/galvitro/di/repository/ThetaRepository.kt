/*
 * Connects the app to a Theta camera and routes each camera command to the Wi-Fi network
 * repository or the Bluetooth repository. The choice is made from connection flags held in the
 * global ThetaObject, which also stores the camera info, state, SSID, Wi-Fi status and session id.
 * During isConnection, camera info must be fetched and stored before the state, and both come
 * before any check that reads them (plugin, capture status, model). Only a successful connection
 * is reported to Firebase, and some failures also disconnect the camera through getError.
 */
package com.galvitro.di.repository

import android.location.LocationManager

import com.galvitro.common.results.ConnectionResult
import com.galvitro.common.results.NetworkResult
import com.galvitro.common.results.PtpipResult
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.http.response.CommandsResponse
import com.galvitro.thetalibrary.http.response.CommandsResponseOSC1
import com.galvitro.thetalibrary.http.response.InfoResponse
import com.galvitro.thetalibrary.http.response.StateResponse
import com.galvitro.thetalibrary.objects.Options
import com.galvitro.thetalibrary.utils.DateTimeUtil
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.CaptureStatus
import com.galvitro.thetalibrary.values.ConnectWifiStatus
import com.galvitro.thetalibrary.values.DisconnectStatus
import com.galvitro.thetalibrary.values.Function
import com.galvitro.thetalibrary.values.Mode
import com.galvitro.thetalibrary.values.OptionsName
import com.galvitro.thetalibrary.values.State
import com.galvitro.values.ConnectMethodType
import com.galvitro.values.ConnectionError
import com.galvitro.values.ConnectionType

import javax.inject.Inject
import javax.inject.Singleton

import org.threeten.bp.ZonedDateTime

import timber.log.Timber

/**
 * Has no mutable fields of its own, so every method reads and writes the shared ThetaObject rather
 * than instance state.
 */
@Singleton
class ThetaRepository @Inject constructor(
        private val locationManager: LocationManager,
        private val networkRepository: NetworkRepository,
        private val bleRepository: BleRepository,
        private val disconnectRepository: DisconnectRepository,
        private val wifiRepository: WifiRepository,
        private val ptpipRepository: PtpipRepository,
        private val firebaseRepository: FirebaseRepository,
        private val sharedRepository: SharedRepository
) {

    // region Connection
    /**
     * Check the Theta connection state
     */
    suspend fun isConnection(connectionType: ConnectionType): ConnectionResult {
        Timber.d("isConnection")
        // Location is checked before any camera traffic: with GPS off, the method returns LOCATION
        // and never calls getError, so nothing is disconnected.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return ConnectionResult.Error(ConnectionError.LOCATION)
        }
        // PTP/IP path, taken only when the Wi-Fi link is not OSC and there is no BLE or CL
        // connection. Every call here goes through ptpipRepository, and a null info or status
        // disconnects through getError.
        if (!wifiRepository.isOSC() && !ThetaObject.isConnectedBleOrCL()) {
            val infoStatus = ptpipRepository.getDeviceInfo()
                    ?: return getError(connectionType) // Failed to Camera connection
            ThetaObject.setInfoObject(infoStatus)
            val status = ptpipRepository.getCaptureStatus()
                    ?: return getError(connectionType) // Failed to get capture status
            ThetaObject.setStateObject(status)
            ThetaObject.setSsid(wifiRepository.getSsid())
            ThetaObject.setConnectWifiStatus(ConnectWifiStatus.PTPIP_CONNECTED)
            // The clock is written only while the camera is IDLE. A PtpipResult.Error from
            // setDateTime fails the whole connection, while any other result continues to the
            // Firebase report.
            if (ThetaObject.getCaptureStatus() == CaptureStatus.IDLE) {
                // Sync the camera clock while it is idle
                val errorResult = ptpipRepository.setDateTime(ZonedDateTime.now())
                if (errorResult is PtpipResult.Error) {
                    return getError(connectionType) // Set Camera Time failed
                }
            }
            sendFirebaseConnection()
            return ConnectionResult.Success(connectionType)
        }

        // OSC or BLE path: getInfoAsync and getStateAsync try Wi-Fi first, then BLE, and return
        // null when neither is connected, which ends in getError.
        val infoStatus = getInfoAsync()
                ?: return getError(connectionType) // Failed to Camera connection
        ThetaObject.setInfoObject(infoStatus)
        val status = getStateAsync()
                ?: return getError(connectionType) // Failed to get capture status
        ThetaObject.setStateObject(status)

        // This check relies on the state stored just above. The PLUGIN_RUNNING error is returned
        // without calling getError, so no disconnect happens.
        if (ThetaObject.isRunningPlugin()) {
            return ConnectionResult.Error(ConnectionError.PLUGIN_RUNNING) // Plugin is Running
        }
        ThetaObject.setSsid(wifiRepository.getSsid())
        // The Wi-Fi status is set only for a plain Wi-Fi link without CL or BLE. S and SC models
        // get OSC1, and every other model gets OSC2.
        if (!ThetaObject.isConnectedCL() && ThetaObject.isConnectedWifi() &&
                !ThetaObject.isConnectedBle()) {
            ThetaObject.setConnectWifiStatus(if (ThetaObject.isS() || ThetaObject.isSC()) {
                ConnectWifiStatus.OSC1_CONNECTED
            } else {
                ConnectWifiStatus.OSC2_CONNECTED
            })
        }
        // An OSC1 connection needs a session id. A null response, a state other than DONE, or a
        // missing sessionId each return WLAN directly, without a disconnect.
        if (ThetaObject.isConnectedOSC1()) {
            val response: CommandsResponseOSC1 = networkRepository.startSession()
                    ?: return ConnectionResult.Error(ConnectionError.WLAN) // Network error Response is null
            if (response.state != State.DONE.value) {
                return ConnectionResult.Error(ConnectionError.WLAN) // Failed to start a session
            }
            val sessionId = response.results?.sessionId
            if (sessionId == null) {
                return ConnectionResult.Error(ConnectionError.WLAN) // Failed to start a session
            }
            ThetaObject.setSessionId(sessionId)
        }
        // While the camera is shooting, the date and time zone are not pushed. The connection is
        // reported and treated as successful.
        if (ThetaObject.getCaptureStatus() == CaptureStatus.SHOOTING) {
            sendFirebaseConnection()
            return ConnectionResult.Success(connectionType)
        }
        // Pushes the phone's date and time zone. A null result also counts as failure. When the
        // camera can manage the date itself, failure still yields Success, but that early return
        // skips the Firebase report; otherwise it yields WLAN.
        val result = setOptionsAsync(Options(dateTimeZone = DateTimeUtil.getDateTimeZone()))
        if (result !is NetworkResult.Success) {
            if (ThetaObject.canUseSettingDateOffByCamera()) {
                return ConnectionResult.Success(connectionType) // Cannot set the Options
            }
            return ConnectionResult.Error(ConnectionError.WLAN) // Cannot set the Options
        }
        sendFirebaseConnection()
        return ConnectionResult.Success(connectionType)
    }
    // endregion

    suspend fun setOptionsAsync(options: Options): NetworkResult? {
        // Outside MY_SETTING, options that carry a shooting method are refused with Error(null)
        // before any transport is tried, unless the model supports always using a shooting method.
        if (ThetaObject.function != Function.MY_SETTING && options._shootingMethod != null &&
                !ThetaObject.canUseAlwaysUseShootingMethod()) {
            return NetworkResult.Error(null)
        }
        return when {
            ThetaObject.isConnectedWifi() -> { // WiFi
                networkRepository.setOptionsAsync(options)
            }
            ThetaObject.isConnectedBle() -> { // Bluetooth
                val result = bleRepository.setOptionsAsync(options)
                // In MY_SETTING over BLE, the my-setting state is read back and stored after the
                // write. The returned value is still the result of the write, not of the read.
                if (ThetaObject.function == Function.MY_SETTING) {
                    ThetaObject.setMySettingChanged(bleRepository.getMySettingStateAsync())
                }
                result
            }
            else -> null // Camera is not connected
        }
    }

    /**
     * Follows the same dispatch as the other commands: Wi-Fi is preferred when both flags are set,
     * and null means neither transport is connected rather than a camera error.
     */
    suspend fun getOptionsAsync(names: List<OptionsName>): NetworkResult? {
        return when {
            ThetaObject.isConnectedWifi() -> { // WiFi
                networkRepository.getOptionsAsync(names)
            }
            ThetaObject.isConnectedBle() -> { // Bluetooth
                bleRepository.getOptionsAsync(names)
            }
            else -> null // Camera is not connected
        }
    }

    /**
     * Used by isConnection only, where a null result is turned into a connection error.
     */
    private suspend fun getInfoAsync(): InfoResponse? {
        return when {
            ThetaObject.isConnectedWifi() -> { // WiFi
                networkRepository.getInfoAsync()
            }
            ThetaObject.isConnectedBle() -> { // Bluetooth
                bleRepository.getInfoAsync()
            }
            else -> null // Camera is not connected
        }
    }

    /**
     * Also called by isConnection, whose flow stores the result as the ThetaObject state, so
     * callers see null both for "not connected" and for a failed request.
     */
    suspend fun getStateAsync(): StateResponse? {
        return when {
            ThetaObject.isConnectedWifi() -> { // WiFi
                networkRepository.getStateAsync()
            }
            ThetaObject.isConnectedBle() -> { // Bluetooth
                bleRepository.getStateAsync()
            }
            else -> null // Camera is not connected
        }
    }

    suspend fun getCaptureModeAsync(): CaptureMode? {
        return when {
            ThetaObject.isConnectedWifi() -> { // WiFi
                networkRepository.getCaptureModeAsync()
            }
            ThetaObject.isConnectedBle() -> { // Bluetooth
                bleRepository.getCaptureModeAsync()
            }
            else -> null // Camera is not connected
        }
    }

    suspend fun getMySettingAsync(captureMode: CaptureMode): CommandsResponse? {
        return when {
            ThetaObject.isConnectedWifi() -> { // WiFi
                networkRepository.getMySettingAsync(captureMode)
            }
            ThetaObject.isConnectedBle() -> { // Bluetooth
                bleRepository.getMySettingAsync(captureMode)
            }
            else -> null // Camera is not connected
        }
    }

    /**
     * Callers must treat null as "no camera connected", separate from an error inside the
     * response.
     */
    suspend fun takePictureAsync(): CommandsResponse? {
        return when {
            ThetaObject.isConnectedWifi() -> { // WiFi
                networkRepository.takePictureAsync()
            }
            ThetaObject.isConnectedBle() -> { // Bluetooth
                bleRepository.takePictureAsync()
            }
            else -> null // Camera is not connected
        }
    }

    /**
     * The Mode is passed unchanged to whichever transport is active.
     */
    suspend fun startCaptureAsync(mode: Mode): CommandsResponse? {
        return when {
            ThetaObject.isConnectedWifi() -> { // WiFi
                networkRepository.startCaptureAsync(mode)
            }
            ThetaObject.isConnectedBle() -> { // Bluetooth
                bleRepository.startCaptureAsync(mode)
            }
            else -> null // Camera is not connected
        }
    }

    suspend fun stopCaptureAsync(): CommandsResponse? {
        return when {
            ThetaObject.isConnectedWifi() -> { // WiFi
                networkRepository.stopCaptureAsync()
            }
            ThetaObject.isConnectedBle() -> { // Bluetooth
                bleRepository.stopCaptureAsync()
            }
            else -> null // Camera is not connected
        }
    }

    /**
     * Same Wi-Fi-then-BLE dispatch; with no connection, nothing is sent and null is returned.
     */
    suspend fun stopSelfTimerAsync(): CommandsResponse? {
        return when {
            ThetaObject.isConnectedWifi() -> { // WiFi
                networkRepository.stopSelfTimerAsync()
            }
            ThetaObject.isConnectedBle() -> { // Bluetooth
                bleRepository.stopSelfTimerAsync()
            }
            else -> null // Camera is not connected
        }
    }

    /**
     * Builds analytics from ThetaObject, so it must run after the info has been stored. The
     * connect method type is derived from the BLE, CL and BLE-only flags.
     */
    private suspend fun sendFirebaseConnection() {
        val model = ThetaObject.getModel()
        val firmwareVersion = ThetaObject.getFirmwareVersion()
        val connectMethodType = ConnectMethodType.getFromValue(ThetaObject.isConnectedBle(), ThetaObject.isConnectedCL(),
                ThetaObject.isConnectedOnlyBle())
        // Nothing is sent unless the model is known and the firmware version is non-empty. The
        // registered camera type is sent only if one was saved.
        if (model != null && firmwareVersion.isNotEmpty()) {
            firebaseRepository.sendConnection(model, firmwareVersion, connectMethodType)
            val registerCameraType = sharedRepository.loadRegisterCameraType()
            if (registerCameraType != null) {
                firebaseRepository.sendRegisterCamera(registerCameraType)
            }
            if (ThetaObject.canUseReleaseCounts()) {
                // Release counts are always requested through networkRepository, whatever the
                // active transport. A null at any step of the chain skips the send.
                networkRepository.getReleaseCounts()?.results?.releaseCounts?.let { releaseCount ->
                    firebaseRepository.sendReleaseCounts(releaseCount)
                }
            }
        }
    }

    /**
     * Disconnects with DisconnectStatus.NONE before mapping the error. For example,
     * ConnectionType.CAMERA gives ConnectionError.CAMERA, and any type other than SHOOTING, CAMERA
     * or FW_UPDATE gives WLAN.
     */
    private fun getError(connectionType: ConnectionType): ConnectionResult {
        disconnectRepository.disconnected(DisconnectStatus.NONE)
        return when (connectionType) {
            ConnectionType.SHOOTING -> ConnectionResult.Error(ConnectionError.SHOOTING)
            ConnectionType.CAMERA -> ConnectionResult.Error(ConnectionError.CAMERA)
            ConnectionType.FW_UPDATE -> ConnectionResult.Error(ConnectionError.FW_UPDATE)
            else -> ConnectionResult.Error(ConnectionError.WLAN)
        }
    }
}

/*
 * Runs the camera connection screen: it joins the camera's Wi‑Fi access point, finds the camera on
 * the local network via DNS-SD, talks to it over Bluetooth LE to read or set camera and WLAN
 * power, and runs a second Bluetooth authentication step. Each public operation runs in
 * viewModelScope or a platform callback and reports only by posting to LiveData fields, while
 * progressSpinnerLiveData shows or hides the spinner around each step. Wi‑Fi joining shares
 * retrySsid, retryCount and timeOutJob with connect(), which takes ConnectivityResult values to
 * retry once or to finish through isConnection(). BLE steps chain: startScanBle leads to
 * getCameraPower or getWlanInfo, and checkSecondAuthBluetooth leads to secondAuthBluetooth or
 * getWlanInfo.
 */
package com.galvitro.ui.connection

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.core.app.ActivityCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.galvitro.R
import com.galvitro.common.event.Event
import com.galvitro.common.live.ConnectivityLiveData
import com.galvitro.common.results.ConnectBleResult
import com.galvitro.common.results.ConnectionResult
import com.galvitro.common.results.ConnectivityResult
import com.galvitro.common.results.GetWlanInfoResult
import com.galvitro.common.results.PrepareTransitionResult
import com.galvitro.di.repository.BleRepository
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.ThetaRepository
import com.galvitro.di.repository.TransitionRepository
import com.galvitro.di.repository.WifiRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.objects.ConnectInfo
import com.galvitro.thetalibrary.utils.DateTimeUtil
import com.galvitro.thetalibrary.values.AppConnectionConfirmation
import com.galvitro.thetalibrary.values.AppConnectionConfirmationStatus
import com.galvitro.thetalibrary.values.CameraPower
import com.galvitro.thetalibrary.values.WlanPower
import com.galvitro.values.ConnectionType

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * Hilt supplies the application context, system network services and repositories; the context is
 * used only to build spinner messages and to check the location permission.
 */
@HiltViewModel
class SelectConnectionViewModel @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val wifiManager: WifiManager,
    internal val connectivityManager: ConnectivityManager,
    private val nsdManager: NsdManager,
    private val thetaRepository: ThetaRepository,
    private val wifiRepository: WifiRepository,
    internal val sharedRepository: SharedRepository,
    private val transitionRepository: TransitionRepository,
    internal val bleRepository: BleRepository,
    internal val firebaseRepository: FirebaseRepository,
    val connectivityLiveData: ConnectivityLiveData
) : ViewModel() {
    /**
     * True between onDiscoveryStarted and onDiscoveryStopped; discoverServices returns early while
     * it is set.
     */
    private var isDiscoverServices = false
    /**
     * SSID of the last first-attempt enableNetwork call, reused by connect() when it retries;
     * retry calls leave it unchanged.
     */
    private var retrySsid: String? = null
    /**
     * The pending Wi‑Fi timeout coroutine, or null; setTimeOut and cancelTimeOut keep at most one
     * alive.
     */
    private var timeOutJob: Job? = null
    /**
     * Retries already spent for the current Wi‑Fi join; connect() allows one and resets it to 0
     * when giving up, and showRetryProgress prints it in the message.
     */
    private var retryCount: Int = 0

    /**
     * False when the Wi‑Fi join cannot go ahead or times out; on the pre-Q path it also carries
     * the enableNetwork result.
     */
    val availableLiveData: MutableLiveData<Event<Boolean>> = MutableLiveData()
    /**
     * Posts false when discovery fails to start or stop, or when a service is lost; nothing here
     * posts true.
     */
    val discoverServicesLiveData: MutableLiveData<Event<Boolean>> = MutableLiveData()
    /**
     * Posts true when a service has been resolved, and also when a CL connection check fails after
     * the CL credentials are cleared.
     */
    val resolveServiceLiveData: MutableLiveData<Event<Boolean>> = MutableLiveData()
    val nsdServiceInfoListLiveData: MutableLiveData<Event<ArrayList<NsdServiceInfo>>> =
        MutableLiveData()
    val prepareTransitionLiveData: MutableLiveData<Event<PrepareTransitionResult>> =
        MutableLiveData()
    val connectBleLiveData: MutableLiveData<Event<ConnectBleResult>> = MutableLiveData()
    val cameraPowerLiveData: MutableLiveData<Event<CameraPower>> = MutableLiveData()
    val setCameraPowerLiveData: MutableLiveData<Event<Boolean>> = MutableLiveData()
    val connectedLiveData: MutableLiveData<Event<ConnectionType>> = MutableLiveData()
    val getWlanInfoLiveData: MutableLiveData<Event<GetWlanInfoResult>> = MutableLiveData()
    /**
     * Not wrapped in Event, so it keeps the latest state: the visible flag and the message text.
     */
    val progressSpinnerLiveData: MutableLiveData<Pair<Boolean, String>> = MutableLiveData()
    val setWlanPowerLiveData: MutableLiveData<Event<Boolean>> = MutableLiveData()
    val getAppConnectionConfirmationStatusLiveData: MutableLiveData<Event<AppConnectionConfirmationStatus>> =
        MutableLiveData()
    val appConnectionLiveData: MutableLiveData<Event<Boolean>> = MutableLiveData()
    /**
     * Fed by the BLE notification listener that getAppConnectionConfirmationStatus registers,
     * while getAppConnectionConfirmationStatusLiveData carries the single read done in
     * secondAuthBluetooth.
     */
    val notificationAppConnectionConfirmationStatusLiveData:
            MutableLiveData<Event<AppConnectionConfirmationStatus>> =
        MutableLiveData()
    /**
     * Posted when the firmware version, the second-auth UUID or the confirmation status cannot be
     * obtained.
     */
    val secondAuthFailedLiveData: MutableLiveData<Event<Unit>> = MutableLiveData()


    /**
     * Joins the camera's Wi‑Fi using the password stored for this SSID; on Android Q and later it
     * asks the system for the network, and on older releases it edits the saved Wi‑Fi
     * configurations directly.
     */
    @SuppressLint("MissingPermission")
    fun enableNetwork(ssid: String, retry: Boolean = false) {
        // Runs on the IO dispatcher, which is why every result is sent with postValue.
        viewModelScope.launch(Dispatchers.IO) {
            if (retry) {
                // A retry shows the message with the retry count and keeps retrySsid as it is; a
                // first attempt records the SSID so connect() can retry it.
                showRetryProgress(true)
            } else {
                showProgress(true)
                retrySsid = ssid
            }
            val password = sharedRepository.getConnectedThetaPassword(ssid)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The specifier ties the request to this exact SSID and WPA2 passphrase.
                val specifier = WifiNetworkSpecifier.Builder()
                    .setSsid(ssid)
                    .setWpa2Passphrase(password)
                    .build()
                // The INTERNET capability is removed so a camera access point with no internet
                // access can still satisfy the request.
                val request = NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(specifier)
                    .build()
                // The system gives up after TIME_OUT, 10000 ms, and reports back through the
                // callback held by connectivityLiveData; this path never starts the coroutine
                // timeout.
                connectivityManager.requestNetwork(
                    request,
                    connectivityLiveData.networkCallback,
                    TIME_OUT.toInt()
                )
            } else {
                // Check if user has granted required permission.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Without fine location permission the join is not attempted; the spinner is
                    // hidden and false is posted.
                    showProgress(false)
                    availableLiveData.postValue(Event(false))
                    return@launch
                }
                // Look for an existing configuration for this SSID
                var thetaConfig: WifiConfiguration? = null
                val wifiConfigList =
                    wifiManager.configuredNetworks
                // Saved SSIDs are stored in double quotes, so they are stripped before comparing;
                // the loop does not stop at a match, so the last matching entry wins.
                for (wifiConfig in wifiConfigList) {
                    val comparableSsid = wifiConfig.SSID.removeSurrounding("\"")
                    if (ssid == comparableSsid) {
                        thetaConfig = wifiConfig
                    }
                }
                val netId: Int
                if (thetaConfig != null) {
                    netId = thetaConfig.networkId
                } else {
                    // Create new configuration
                    thetaConfig = WifiConfiguration()
                    // A new configuration needs the SSID and key wrapped in quotes, e.g. ssid X
                    // becomes "\"X\"", and WPA-PSK key management.
                    thetaConfig.SSID = "\"$ssid\""
                    thetaConfig.preSharedKey = "\"$password\""
                    thetaConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                    // Register with the system
                    netId = wifiManager.addNetwork(thetaConfig)
                    wifiManager.saveConfiguration()
                    wifiManager.updateNetwork(thetaConfig)
                }
                // addNetwork returns -1 when it fails; any id of 0 or less stops the join with a
                // false result.
                if (netId <= 0) {
                    availableLiveData.postValue(Event(false))
                    return@launch
                }
                // Connect THETA
                wifiManager.disconnect()
                val isSuccess = wifiManager.enableNetwork(netId, true)
                wifiManager.reconnect()
                // Waits one second after reconnect before starting the 10-second timeout and
                // posting the enable result.
                delay(1 * 1000L)
                setTimeOut()
                availableLiveData.postValue(Event(isSuccess))
            }

        }

    }

    companion object {
        /**
         * DNS-SD type used both to start discovery and to filter found services.
         */
        const val SERVICE_TYPE = "_osc._tcp."
        /**
         * 2 seconds expressed in milliseconds, 2000.
         */
        val WLAN_ON_PERIOD = TimeUnit.MILLISECONDS.convert(2, TimeUnit.SECONDS)
        /**
         * 10 seconds in milliseconds, 10000; used as the requestNetwork timeout and as the
         * coroutine timeout delay.
         */
        internal val TIME_OUT = TimeUnit.MILLISECONDS.convert(10, TimeUnit.SECONDS)
    }

    /**
     * Collects the services of one discovery run; cleared when a run starts and published by
     * discoverServices one second after starting.
     */
    private val nsdServiceInfoList: ArrayList<NsdServiceInfo> = ArrayList()
    private val discoveryListener = object : NsdManager.DiscoveryListener {
        override fun onStartDiscoveryFailed(serviceType: String?, errorCode: Int) {
            Timber.d("onStartDiscoveryFailed")
            // A discovery that fails to start never reaches onDiscoveryStarted, so
            // isDiscoverServices stays false and the list stays as it was.
            discoverServicesLiveData.postValue(Event(false))
        }

        override fun onStopDiscoveryFailed(serviceType: String?, errorCode: Int) {
            Timber.d("onStopDiscoveryFailed")
            // Asks again to stop discovery before reporting the failure.
            nsdManager.stopServiceDiscovery(this)
            discoverServicesLiveData.postValue(Event(false))
        }

        override fun onDiscoveryStarted(serviceType: String) {
            isDiscoverServices = true
            // Clearing here keeps services from a previous run out of the result.
            nsdServiceInfoList.clear()
        }

        override fun onServiceFound(serviceInfo: NsdServiceInfo) {
            // Services of any other type are ignored.
            if (serviceInfo.serviceType == SERVICE_TYPE) {
                nsdServiceInfoList.add(serviceInfo)
            }
        }

        override fun onServiceLost(serviceInfo: NsdServiceInfo) {
            Timber.d("onServiceLost")
            // Losing any service is reported as a discovery failure.
            discoverServicesLiveData.postValue(Event(false))
        }

        override fun onDiscoveryStopped(serviceType: String) {
            isDiscoverServices = false
        }
    }

    /**
     * Starts one-second DNS-SD discovery for camera services and publishes the collected list
     * afterwards, using the main looper for the delayed stop.
     */
    fun discoverServices() {
        if (isDiscoverServices) return
        nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discoveryListener)
        // Stop discovery after one second and publish what was found
        Handler(Looper.getMainLooper()).postDelayed(
            object : Runnable {
                override fun run() {
                    // NsdManager throws IllegalArgumentException when the listener is not
                    // registered, for example when discovery has already stopped; the exception is
                    // caught so the list is still published.
                    try {
                        nsdManager.stopServiceDiscovery(discoveryListener)
                    } catch (e: IllegalArgumentException) {
                        Timber.d("stopServiceDiscovery: listener not registered")
                    }
                    // Posts the same list object that the listener fills, so the next
                    // onDiscoveryStarted clears the contents observers already received.
                    nsdServiceInfoListLiveData.postValue(Event(nsdServiceInfoList))
                }
            },
            TimeUnit.SECONDS.toMillis(1)
        )
    }

    /**
     * Resolves one found service to its host address and stores that address in ThetaObject for
     * later requests.
     */
    fun resolveService(serviceInfo: NsdServiceInfo) {
        nsdManager.resolveService(
            serviceInfo,
            object : NsdManager.ResolveListener {
                override fun onResolveFailed(failedInfo: NsdServiceInfo, errorCode: Int) {
                    // A failed resolve only logs; no LiveData is posted, so observers get no
                    // event.
                    Timber.d("onResolveFailed")
                }

                override fun onServiceResolved(resolvedInfo: NsdServiceInfo) {
                    ThetaObject.setInetAddress(resolvedInfo.host.hostAddress)
                    resolveServiceLiveData.postValue(Event(true))
                }
            }
        )
    }

    /**
     * Asks the repository whether the camera answers over the given connection type.
     */
    fun isConnection(connectionType: ConnectionType, isCL: Boolean = false) {
        viewModelScope.launch {
            when (val result = thetaRepository.isConnection(connectionType)) {
                is ConnectionResult.Success -> {
                    // A successful check clears the saved register camera type before reporting
                    // the connection type.
                    sharedRepository.saveRegisterCameraType(null)
                    connectedLiveData.postValue(Event(connectionType))
                }

                is ConnectionResult.Error -> {
                    // When a CL check fails, the stored CL username and password are emptied and a
                    // resolve event is posted again; a non-CL failure posts nothing.
                    if (isCL) {
                        sharedRepository.saveCLPassword("")
                        sharedRepository.saveCLUsername("")
                        resolveServiceLiveData.postValue(Event(true))
                    }
                }
            }
        }
    }

    /**
     * Prepares the switch to the main screen for the current camera.
     */
    fun prepareTransition(connectionType: ConnectionType) {
        viewModelScope.launch {
            val ssidList = sharedRepository.loadConnectedThetaList().map { connectInfo ->
                connectInfo.ssid
            }
            val targetSsid = wifiRepository.getSsid()
            // Skips the transition when the current SSID is not a saved camera and the phone is on
            // Wi‑Fi or has no BLE link, unless a CL connection exists; e.g. an unknown SSID with
            // only BLE connected still goes ahead.
            if (!ssidList.contains(targetSsid) &&
                (ThetaObject.isConnectedWifi() || !ThetaObject.isConnectedBle()) &&
                !ThetaObject.isConnectedCL()
            ) {
                return@launch
            }
            progressSpinnerLiveData.postValue(
                Pair(
                    true,
                    context.getString(R.string.text_connecting)
                )
            )

            val result = transitionRepository.prepareTransition(connectionType)
            prepareTransitionLiveData.postValue(Event(result))
            // Records the connection time under the current SSID, which getSortedThetaList later
            // sorts by.
            sharedRepository.saveConnectedThetaDate(targetSsid)
            progressSpinnerLiveData.postValue(
                Pair(
                    false,
                    context.getString(R.string.text_connecting)
                )
            )
        }
    }

    /**
     * Handles a connectivity result for the Wi‑Fi join; the retry and connected checks are
     * independent, so a result with both flags runs both branches.
     */
    fun connect(result: ConnectivityResult, connectionType: ConnectionType) {
        if (result.isRetry) {
            // One retry is allowed: the first retry result raises retryCount to 1 and rejoins
            // retrySsid, and the next one resets the count, hides the spinner and posts false.
            if (retryCount < 1) {
                retryCount++
                retrySsid?.let {
                    enableNetwork(it, true)
                }
            } else {
                retryCount = 0
                showProgress(false)
                availableLiveData.postValue(Event(false))
            }
        }
        if (result.isThetaConnected) {
            // The camera network is up, so the pending timeout is cancelled before it can post
            // false, then the connection is checked over HTTP.
            cancelTimeOut()
            showProgress(false)
            isConnection(connectionType)
        }
    }

    /**
     * Scans for and connects to the camera over BLE; ssid is the Wi‑Fi fallback when BLE fails,
     * and a non-empty thetaModel turns on analytics events.
     */
    fun startScanBle(isSelectBleConnection: Boolean, ssid: String = "", thetaModel: String = "") {
        viewModelScope.launch {
            // Only a BLE connection chosen by the user targets the saved device info; otherwise an
            // empty string is passed.
            val bleDeviceInfo = if (isSelectBleConnection) sharedRepository.loadBleDeviceInfo() else ""
            progressSpinnerLiveData.postValue(
                Pair(
                    true,
                    context.getString(R.string.text_connecting)
                )
            )
            bleRepository.startScan(false, bleDeviceInfo,
                object : BleRepository.OnListener {

                    override fun onConnected() {
                        if(thetaModel.isNotEmpty()) {
                            firebaseRepository.sendApModeConnectBtSuccess(thetaModel)
                        }
                        progressSpinnerLiveData.postValue(
                            Pair(
                                false,
                                context.getString(R.string.text_connecting)
                            )
                        )
                        // A user-chosen BLE connection is reported directly; otherwise the flow
                        // goes on to read the camera power.
                        if (isSelectBleConnection) {
                            connectBleLiveData.postValue(Event(ConnectBleResult.Connected))
                        } else {
                            getCameraPower()
                        }
                    }

                    override fun onDisconnected() {
                    }

                    override fun onFailedToConnect() {
                        if(thetaModel.isNotEmpty()) {
                            firebaseRepository.sendApModeConnectBtFail(thetaModel)
                        }
                        // With no fallback SSID the failure is reported; otherwise the flow falls
                        // back to Wi‑Fi by calling getWlanInfo with BLE off, which posts
                        // ConnectCamera for that SSID, and that call hides the spinner at its end.
                        if (ssid.isEmpty()) {
                            connectBleLiveData.postValue(Event(ConnectBleResult.FailedToConnectBle))
                            progressSpinnerLiveData.postValue(
                                Pair(
                                    false,
                                    context.getString(R.string.text_connecting)
                                )
                            )
                        } else {
                            getWlanInfo(ssid, false)
                        }
                    }

                    override fun onFailedToFindService() {
                        if(thetaModel.isNotEmpty()) {
                            firebaseRepository.sendApModeConnectBtFail(thetaModel)
                        }
                        connectBleLiveData.postValue(Event(ConnectBleResult.FailedToFindService))
                        progressSpinnerLiveData.postValue(
                            Pair(
                                false,
                                context.getString(R.string.text_connecting)
                            )
                        )
                    }
                }
            )
        }
    }

    /**
     * Reads the camera power over BLE, posting OFF when no BLE link exists and FAILED when the
     * read returns null.
     */
    fun getCameraPower() {
        viewModelScope.launch {
            if (!ThetaObject.isConnectedBle()) {
                cameraPowerLiveData.postValue(Event(CameraPower.OFF))
                return@launch
            }
            progressSpinnerLiveData.postValue(
                Pair(
                    true,
                    context.getString(R.string.text_connecting)
                )
            )
            val power = bleRepository.getCameraPowerAsync()
            progressSpinnerLiveData.postValue(
                Pair(
                    false,
                    context.getString(R.string.text_connecting)
                )
            )
            if (power != null) {
                cameraPowerLiveData.postValue(Event(power))
            } else {
                cameraPowerLiveData.postValue(Event(CameraPower.FAILED))
            }
        }
    }

    /**
     * Turns the camera on over BLE; it runs only when BLE is the sole connection, otherwise false
     * is posted without a spinner.
     */
    fun setCameraPowerOn(isWlanAutoConnect: Boolean = false) {
        viewModelScope.launch {
            if (!ThetaObject.isConnectedOnlyBle()) {
                setCameraPowerLiveData.postValue(Event(false))
                return@launch
            }
            progressSpinnerLiveData.postValue(
                Pair(
                    true,
                    context.getString(R.string.text_connecting)
                )
            )
            val isSuccess =
                bleRepository.sendCameraPowerAsync(CameraPower.ON.ble)
            // Waits one second after the command; on success without WLAN auto-connect the BLE
            // link is closed and three more seconds pass, so the spinner stays for about four
            // seconds.
            delay(TimeUnit.SECONDS.toMillis(1))
            if (isSuccess && !isWlanAutoConnect) {
                bleRepository.disconnect()
                delay(TimeUnit.SECONDS.toMillis(3))
            }
            progressSpinnerLiveData.postValue(
                Pair(
                    false,
                    context.getString(R.string.text_connecting)
                )
            )
            setCameraPowerLiveData.postValue(Event(isSuccess))
        }
    }

    /**
     * Decides which SSID to join: registeredSsid is the saved one, empty when none, and isBleOn
     * false skips the BLE read.
     */
    fun getWlanInfo(registeredSsid: String = "", isBleOn: Boolean = true) {
        viewModelScope.launch {
            progressSpinnerLiveData.postValue(
                Pair(
                    true,
                    context.getString(R.string.text_connecting)
                )
            )
            val isEmptySsid = registeredSsid.isEmpty()
            // Without BLE the saved SSID is used with WLAN treated as on; with no saved SSID the
            // result is Failed.
            if (!isBleOn) {
                if (isEmptySsid) {
                    getWlanInfoLiveData.postValue(Event(GetWlanInfoResult.Failed))
                } else {
                    getWlanInfoLiveData.postValue(Event(GetWlanInfoResult.ConnectCamera(registeredSsid, false)))
                }
            } else {
                val wlanInfo = bleRepository.getWlanInfo()
                if (wlanInfo != null) {
                    val isWlanOff = wlanInfo.wlanPower == WlanPower.OFF
                    // With no saved SSID the camera's reported SSID and password are stored and
                    // used, e.g. reported WLAN OFF gives ConnectCamera(reported ssid, true).
                    if (isEmptySsid) {
                        sharedRepository.saveConnectedTheta(
                            wlanInfo.ssid,
                            wlanInfo.password
                        )
                        getWlanInfoLiveData.postValue(
                            Event(
                                GetWlanInfoResult.ConnectCamera(
                                    wlanInfo.ssid,
                                    isWlanOff
                                )
                            )
                        )
                    } else if (wlanInfo.ssid == registeredSsid) {
                        getWlanInfoLiveData.postValue(
                            Event(
                                GetWlanInfoResult.ConnectCamera(
                                    wlanInfo.ssid,
                                    isWlanOff
                                )
                            )
                        )
                    } else {
                        getWlanInfoLiveData.postValue(
                            Event(
                                GetWlanInfoResult.ConnectCamera(
                                    registeredSsid,
                                    false
                                )
                            )
                        )
                    }
                } else {
                    // A failed BLE read is handled like the no-BLE case.
                    if (isEmptySsid) {
                        getWlanInfoLiveData.postValue(Event(GetWlanInfoResult.Failed))
                    } else {
                        getWlanInfoLiveData.postValue(Event(GetWlanInfoResult.ConnectCamera(registeredSsid, false)))
                    }
                }

            }
            progressSpinnerLiveData.postValue(
                Pair(
                    false,
                    context.getString(R.string.text_connecting)
                )
            )
        }
    }

    /**
     * Sends the WLAN power value over BLE and posts whether the command succeeded.
     */
    fun setWlanPower(wlanPower: WlanPower) {
        viewModelScope.launch {
            progressSpinnerLiveData.postValue(
                Pair(
                    true,
                    context.getString(R.string.text_connecting)
                )
            )
            val result = bleRepository.sendWlanPower(wlanPower.ble)
            setWlanPowerLiveData.postValue(Event(result))
            progressSpinnerLiveData.postValue(
                Pair(
                    false,
                    context.getString(R.string.text_connecting)
                )
            )
        }
    }

    /**
     * Returns the saved cameras, most recently connected first, ordered by their stored date-time.
     */
    fun getSortedThetaList(): List<ConnectInfo> {
        val thetaList = sharedRepository.loadConnectedThetaList()
        if (thetaList.size > 1) {
            // Sorts the loaded list in place before returning it; lists of zero or one entry are
            // returned as loaded.
            thetaList.sortByDescending { connectInfo -> DateTimeUtil.getZoneDateTime(connectInfo.dateTime) }
        }
        return thetaList
    }

    /**
     * Reads the firmware version over BLE to choose between the second Bluetooth authentication
     * and reading WLAN info for registeredSsid.
     */
    fun checkSecondAuthBluetooth(registeredSsid: String = "") {
        viewModelScope.launch {
            progressSpinnerLiveData.postValue(
                Pair(
                    true,
                    context.getString(R.string.text_connecting)
                )
            )
            val result =
                bleRepository.getFirmwareVersion()

            if (result) {
                if (ThetaObject.canUseSecondAuthBluetooth()) {
                    secondAuthBluetooth()
                } else {
                    getWlanInfo(registeredSsid)
                }
            } else {
                // A failed firmware read is reported as a second-auth failure.
                secondAuthFailedLiveData.postValue(Event(Unit))
            }
            // Hides the spinner when this coroutine ends; secondAuthBluetooth and getWlanInfo
            // launch their own coroutines and show and hide it themselves.
            progressSpinnerLiveData.postValue(
                Pair(
                    false,
                    context.getString(R.string.text_connecting)
                )
            )
        }
    }

    /**
     * Sends an app connection confirmation value over BLE.
     */
    fun sendAppConnectionConfirmation(appConnectionConfirmation: AppConnectionConfirmation) {
        viewModelScope.launch {
            progressSpinnerLiveData.postValue(
                Pair(
                    true,
                    context.getString(R.string.text_connecting)
                )
            )
            val result =
                bleRepository.sendAppConnectionConfirmation(appConnectionConfirmation)
            // Only the DISPLAYING value reports its result; other values are sent without posting
            // anything.
            if (appConnectionConfirmation == AppConnectionConfirmation.DISPLAYING) appConnectionLiveData.postValue(
                Event(
                    result
                )
            )
            progressSpinnerLiveData.postValue(
                Pair(
                    false,
                    context.getString(R.string.text_connecting)
                )
            )
        }
    }

    /**
     * Registers a BLE notification listener and does not read anything itself; each later
     * notification that is an AppConnectionConfirmationStatus is posted, and other values are
     * dropped.
     */
    fun getAppConnectionConfirmationStatus() {
        bleRepository.setOnNotificationListener(object : BleRepository.OnNotificationListener {
            override fun onNotification(value: Any) {
                Timber.d("ShootingViewModel onNotification value:$value")
                if (value is AppConnectionConfirmationStatus) {
                    notificationAppConnectionConfirmationStatusLiveData.postValue(Event(value))
                }
            }
        })
    }

    /**
     * Spinner for the Wi‑Fi join, which uses the connect-camera message rather than the connecting
     * message used by the BLE steps.
     */
    internal fun showProgress(isShow: Boolean) {
        progressSpinnerLiveData.postValue(
            Pair(
                isShow,
                context.getString(R.string.text_connect_theta)
            )
        )
    }

    private fun showRetryProgress(isShow: Boolean) {
        // Appends the retry count in parentheses, e.g. "(1)" on the first retry.
        val message =
            context.getString(R.string.text_connect_theta) + "(" + retryCount + ")"
        progressSpinnerLiveData.postValue(
            Pair(
                isShow,
                message
            )
        )
    }

    /**
     * Starts the 10-second timeout for the pre-Q Wi‑Fi join; if connect() does not cancel it
     * first, it hides the spinner and posts false.
     */
    internal fun setTimeOut() {
        // The previous timeout job is cancelled before a new one starts, so only one job runs.
        cancelTimeOut()
        timeOutJob = viewModelScope.launch {
            delay(TIME_OUT)
            showProgress(false)
            availableLiveData.postValue(Event(false))
        }
    }

    private fun cancelTimeOut() {
        timeOutJob?.cancel()
        timeOutJob = null
    }

    /**
     * Second Bluetooth authentication: sends the app UUID, then reads the confirmation status
     * once.
     */
    private fun secondAuthBluetooth() {
        viewModelScope.launch {
            progressSpinnerLiveData.postValue(
                Pair(
                    true,
                    context.getString(R.string.text_connecting)
                )
            )
            val result =
                bleRepository.sendSecondAuthBluetoothUuid()

            if (result) {
                val appConnectionResult =
                    bleRepository.getAppConnectionConfirmationStatus()
                // A null status after a successful UUID send counts as an authentication failure,
                // the same as a failed send.
                if (appConnectionResult != null) {
                    getAppConnectionConfirmationStatusLiveData.postValue(Event(appConnectionResult))
                } else {
                    secondAuthFailedLiveData.postValue(Event(Unit))
                }
            } else {
                secondAuthFailedLiveData.postValue(Event(Unit))
            }
            progressSpinnerLiveData.postValue(
                Pair(
                    false,
                    context.getString(R.string.text_connecting)
                )
            )
        }
    }
}

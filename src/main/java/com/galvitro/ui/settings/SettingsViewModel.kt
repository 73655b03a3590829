/*
 * Turns each settings change into one camera setOptions call through the private send helper. send
 * shows the progress spinner, records the options in the shared repository on success, and maps
 * failures to the error events through postError. Results reach the screens as LiveData, most of
 * them wrapped in Event. Some calls go straight to the repositories: My Setting load, store and
 * delete, access points, the two passwords, and the microphone and battery state. A BLE listener
 * and a reconnect loop that polls every five seconds share the link state, and onCleared cancels
 * the loop.
 */
package com.galvitro.ui.settings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galvitro.common.event.Event
import com.galvitro.common.live.ConnectivityLiveData
import com.galvitro.common.results.ConnectionResult
import com.galvitro.common.results.DownloadResult
import com.galvitro.common.results.MySettingResult
import com.galvitro.common.results.NetworkResult
import com.galvitro.common.results.PrepareTransitionResult
import com.galvitro.common.results.RegisterBluetoothResult
import com.galvitro.common.results.SetOptionsResult
import com.galvitro.di.repository.AgpsRepository
import com.galvitro.di.repository.BleRepository
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.MoshiRepository
import com.galvitro.di.repository.PtpipRepository
import com.galvitro.di.repository.ThetaRepository
import com.galvitro.di.repository.TransitionRepository
import com.galvitro.di.repository.UrlRepository
import com.galvitro.di.repository.WebSocketRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.objects.AccessPointsObject
import com.galvitro.thetalibrary.objects.AutoBracketObject
import com.galvitro.thetalibrary.objects.BracketParametersObject
import com.galvitro.thetalibrary.objects.BurstOptionObject
import com.galvitro.thetalibrary.objects.FileFormatObject
import com.galvitro.thetalibrary.objects.GpsInfoObject
import com.galvitro.thetalibrary.objects.Options
import com.galvitro.thetalibrary.objects.TimeShiftObject
import com.galvitro.thetalibrary.objects.WaterHousingObject
import com.galvitro.thetalibrary.values.AiAutoThumbnail
import com.galvitro.thetalibrary.values.Bitrate
import com.galvitro.thetalibrary.values.CameraControlSource
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.Errors
import com.galvitro.thetalibrary.values.ExposureDelay
import com.galvitro.thetalibrary.values.FaceDetect
import com.galvitro.thetalibrary.values.Function
import com.galvitro.thetalibrary.values.Gain
import com.galvitro.thetalibrary.values.GpsTagRecording
import com.galvitro.thetalibrary.values.ImageFileFormat
import com.galvitro.thetalibrary.values.IsoAutoHighLimit
import com.galvitro.thetalibrary.values.MaxRecordableTime
import com.galvitro.thetalibrary.values.OptionsName
import com.galvitro.thetalibrary.values.PowerSaving
import com.galvitro.thetalibrary.values.ShootingMethod
import com.galvitro.thetalibrary.values.ShutterVolume
import com.galvitro.thetalibrary.values.TopBottomCorrection
import com.galvitro.thetalibrary.values.VideoFileFormat
import com.galvitro.thetalibrary.values.VideoStitching
import com.galvitro.thetalibrary.values.VisibilityReduction
import com.galvitro.thetalibrary.values.WaterHousing
import com.galvitro.thetalibrary.values.WhiteBalance
import com.galvitro.thetalibrary.values.WhiteBalanceAutoStrength
import com.galvitro.ui.base.LivePreviewViewModel
import com.galvitro.values.ConnectionType
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The settings screens' view model: every camera option set from the shooting, camera and bracket
 * settings goes through here as a camera.setOptions call, and its outcome comes back through
 * setOptionsLiveData (success) or the error events. It also runs the camera's access points, Wi-Fi
 * and digest passwords, the Bluetooth registration, the control source and the transition to the
 * next screen.
 */
class SettingsViewModel @Inject constructor(
    val connectivityLiveData: ConnectivityLiveData,
    private val thetaRepository: ThetaRepository,
    private val transitionRepository: TransitionRepository,
    private val bleRepository: BleRepository,
    private val moshiRepository: MoshiRepository,
    private val ptpipRepository: PtpipRepository,
    private val firebaseRepository: FirebaseRepository,
    private val agpsRepository: AgpsRepository,
    private val urlRepository: UrlRepository,
    private val webSocketRepository: WebSocketRepository
) : LivePreviewViewModel() {

    /**
     * Not wrapped in Event: LiveData delivers its last success to any new observer again.
     */
    val setOptionsLiveData = MutableLiveData<SetOptionsResult>()
    /**
     * Posted true at the start of each request and false after either outcome.
     */
    val progressSpinnerLiveData = MutableLiveData<Boolean>()
    /**
     * This event and the two below are fed mainly by postError; the password setters also post the
     * busy event with their own mapping.
     */
    val errorDeviceBusyLiveData = MutableLiveData<Event<Unit>>()
    val errorSettingLiveData = MutableLiveData<Event<Unit>>()
    val errorStoreFullLiveData = MutableLiveData<Event<Unit>>()
    val prepareTransitionLiveData = MutableLiveData<Event<PrepareTransitionResult>>()
    val cameraControlSourceLiveData = MutableLiveData<Event<CameraControlSource>>()
    val connectedLiveData = MutableLiveData<Event<ConnectionType>>()
    val bleConnectivityLiveData = MutableLiveData<Event<Unit>>()
    val changeCaptureModeLiveData = MutableLiveData<Event<CaptureMode>>()
    val microphoneLiveData = MutableLiveData<Event<String>>()
    val currentMicrophoneLiveData = MutableLiveData<Event<String>>()
    val batteryInsertLiveData = MutableLiveData<Event<Boolean>>()
    val isoAutoHighLimitLiveData = MutableLiveData<Event<Int>>()
    val wifiPasswordLiveData = MutableLiveData<Event<Boolean>>()
    val digestPasswordLiveData = MutableLiveData<Event<Boolean>>()
    val errorInvalidPasswordLiveData = MutableLiveData<Event<Unit>>()
    val accessPointsLiveData = MutableLiveData<Event<List<AccessPointsObject>>>()
    /**
     * Plain Unit, like errorDeleteAccessPointLiveData, so the last error is also delivered again
     * to a new observer.
     */
    val errorSetAccessPointLiveData = MutableLiveData<Unit>()
    val errorDeleteAccessPointLiveData = MutableLiveData<Unit>()
    val sendBracketParameterLiveData = MutableLiveData<Event<Unit>>()
    /**
     * Carries Set, Delete or Error from setMySetting and deleteMySetting; nothing in this class
     * posts Get.
     */
    val mySettingLiveData = MutableLiveData<Event<MySettingResult>>()
    /**
     * Receives Success both from registerBle and from bleListener.onConnected, so one registration
     * can post it twice.
     */
    val registerBluetoothLiveData = MutableLiveData<Event<RegisterBluetoothResult>>()
    val unRegisterBluetoothLiveData = MutableLiveData<Event<RegisterBluetoothResult>>()

    /**
     * Holds the reconnect loop, so startReconnectBle can skip a second start and stopReconnectBle
     * can cancel it.
     */
    private var reconnectBleJob: Job? = null

    /**
     * Given to setOnServiceListener and to every startScan, so every BLE path reports here.
     * Failures to connect or to find the service are ignored.
     */
    private val bleListener = object : BleRepository.OnListener {
        override fun onConnected() {
            registerBluetoothLiveData.postValue(Event(RegisterBluetoothResult.Success))
        }
        override fun onDisconnected() {
            bleConnectivityLiveData.postValue(Event(Unit))
        }
        override fun onFailedToConnect() {}
        override fun onFailedToFindService() {}
    }

    // region connection and transition

    fun isConnection() {
        viewModelScope.launch {
            val connectionType = ConnectionType.CAMERA_SETTING
            // Success passes the CAMERA_SETTING type on. An error posts the generic setting error
            // directly, without postError's mapping.
            when (thetaRepository.isConnection(connectionType)) {
                is ConnectionResult.Success -> connectedLiveData.postValue(Event(connectionType))
                is ConnectionResult.Error -> errorSettingLiveData.postValue(Event(Unit))
            }
        }
    }

    fun prepareTransition(connectionType: ConnectionType) {
        viewModelScope.launch {
            // The spinner covers the whole transition, and the result is posted before the spinner
            // is turned off.
            progressSpinnerLiveData.postValue(true)
            val result = transitionRepository.prepareTransition(connectionType)
            prepareTransitionLiveData.postValue(Event(result))
            progressSpinnerLiveData.postValue(false)
        }
    }

    fun sendCameraControlSource(cameraControlSource: CameraControlSource) {
        // Returns null, so setOptionsLiveData is untouched; the source goes to its own event once
        // the camera accepts it.
        send(Options(_cameraControlSource = cameraControlSource.value)) {
            cameraControlSourceLiveData.postValue(Event(cameraControlSource))
            null
        }
    }

    /**
     * Opens the camera's WebSocket; what it pushes is kept by the repository, and the control source
     * it reports goes to cameraControlSourceLiveData.
     */
    fun sendWebSocket() {
        webSocketRepository.connect { cameraControlSourceLiveData.postValue(Event(it)) }
    }

    /** Closes the camera's WebSocket, unless the next screen keeps using it. */
    fun stopWebSocket(isNeedClose: Boolean) {
        if (isNeedClose) {
            webSocketRepository.close()
        }
    }

    fun setBleConnectListener() {
        bleRepository.setOnServiceListener(bleListener)
    }

    fun releaseBleConnectListener() {
        bleRepository.releaseOnServiceListener()
    }

    /** Scans for the registered camera again every few seconds until it is connected over BLE. */
    fun startReconnectBle() {
        // A running loop makes this call do nothing; a cancelled or finished job is replaced by a
        // new one.
        if (reconnectBleJob?.isActive == true) return
        reconnectBleJob = viewModelScope.launch {
            // Checked after each wait of RECONNECT_BLE_INTERVAL, so a link made by any path ends
            // the loop within about five seconds; cancellation ends it at the delay.
            while (isActive && !ThetaObject.isConnectedBle()) {
                val deviceInfo = sharedRepository.loadBleDeviceInfo()
                // Empty device info or Bluetooth switched off skips the scan for this pass, and
                // the loop simply waits again.
                if (deviceInfo.isNotEmpty() && bleRepository.checkPhoneBluetoothPower()) {
                    bleRepository.startScan(true, deviceInfo, bleListener)
                }
                delay(RECONNECT_BLE_INTERVAL)
            }
        }
    }

    fun stopReconnectBle() {
        reconnectBleJob?.cancel()
        reconnectBleJob = null
    }

    /** Registers this phone (its stored Bluetooth UUID) with the camera, then connects to it. */
    fun registerBle() {
        viewModelScope.launch {
            progressSpinnerLiveData.postValue(true)
            val response = networkRepository.setBluetoothDevice(sharedRepository.loadBleUuid())
            val result = when {
                // An error with INVALID_PARAMETER_VALUE maps to FailedRoleError; any other error,
                // or no response at all, falls to Failed.
                response?.error?.code == Errors.INVALID_PARAMETER_VALUE.value ->
                    RegisterBluetoothResult.FailedRoleError
                response != null && response.error == null -> {
                    val deviceName = response.results?.deviceName
                    // Without a name in the response, the device info saved earlier stays and is
                    // used for the scan below.
                    if (deviceName != null) {
                        sharedRepository.saveBleDeviceInfo(deviceName)
                    }
                    bleRepository.startScan(false, sharedRepository.loadBleDeviceInfo(), bleListener)
                    RegisterBluetoothResult.Success
                }
                else -> RegisterBluetoothResult.Failed
            }
            // This Success may be followed by a second one from bleListener.onConnected once the
            // scan connects.
            registerBluetoothLiveData.postValue(Event(result))
            progressSpinnerLiveData.postValue(false)
        }
    }

    /** Forgets the registered camera and drops the BLE link. */
    fun unRegisterBle() {
        viewModelScope.launch {
            bleRepository.disconnect()
            // An empty value makes startReconnectBle skip scanning until a device is registered
            // again.
            sharedRepository.saveBleDeviceInfo("")
            unRegisterBluetoothLiveData.postValue(Event(RegisterBluetoothResult.Success))
        }
    }
    // endregion

    // region camera settings

    fun sendWlanFrequency(wlanFrequency: String) {
        // toFloat throws NumberFormatException on non-numeric text, in the caller and before any
        // request is launched. The toInt parsers below behave the same way.
        send(Options(_wlanFrequency = wlanFrequency.toFloat())) {
            SetOptionsResult.WlanFrequencySuccess(wlanFrequency)
        }
    }

    fun sendSleepDelay(sleepDelay: String) {
        send(Options(sleepDelay = sleepDelay.toInt())) {
            SetOptionsResult.SleepDelaySuccess(sleepDelay)
        }
    }

    fun sendOffDelay(offDelay: String) {
        send(Options(offDelay = offDelay.toInt())) {
            SetOptionsResult.OffDelaySuccess(offDelay)
        }
    }

    fun sendShutterVolume(shutterVolume: String) {
        sendShutterVolume(ShutterVolume.getFromValue(shutterVolume.toInt()))
    }

    fun sendShutterVolume(shutterVolume: ShutterVolume) {
        send(Options(_shutterVolume = shutterVolume.value)) {
            SetOptionsResult.ShutterVolumeSuccess(shutterVolume)
        }
    }

    fun sendPowerSaving(powerSaving: PowerSaving) {
        send(Options(_powerSaving = powerSaving.value)) {
            // Saved locally only after the camera has accepted the value.
            sharedRepository.savePowerSaving(powerSaving)
            SetOptionsResult.PowerSavingSuccess(powerSaving)
        }
    }

    fun sendGpsTagRecording(gpsTagRecording: GpsTagRecording) {
        // A null result: the camera option is set, but setOptionsLiveData gets nothing.
        send(Options(_gpsTagRecording = gpsTagRecording.value)) { null }
    }

    /** With GPS info off, the camera is told to record no position (65535 is "no position"). */
    fun sendGpsInfo() {
        // Returns at once when loadGpsInfo is true, so the no-position value is sent only while
        // GPS info is off.
        if (sharedRepository.loadGpsInfo()) return
        send(Options(gpsInfo = GpsInfoObject(NO_POSITION, NO_POSITION))) { null }
    }

    fun getAGpsInfo() {
        agpsRepository.checkLimit()
        // Nothing is downloaded unless the repository reports that a new file is needed.
        if (!agpsRepository.isNeedToGet()) {
            return
        }
        // Runs on the IO dispatcher. It posts to no LiveData and only logs the progress of the
        // write.
        viewModelScope.launch(Dispatchers.IO) {
            networkRepository.downloadFile(urlRepository.aGpsOfflineInfoUrl.toString(), agpsRepository.getFileName())
                .collect { state ->
                    if (state is DownloadResult.Success && ThetaObject.isConnectedWifi()) {
                        // Reached only for a finished download while Wi-Fi is connected. Other
                        // states, or a download with Wi-Fi down, write nothing to the camera.
                        networkRepository.writeFile(agpsRepository.getFileName(), true).collect {
                            Timber.d("A-GPS $it")
                        }
                    }
                }
        }
    }

    fun sendWifiPassword(password: String) {
        viewModelScope.launch {
            progressSpinnerLiveData.postValue(true)
            // Bypasses send, so the password never goes to updateOptions, and its failures map to
            // the password events instead of postError.
            when (val result = thetaRepository.setOptionsAsync(Options(wifiPassword = password))) {
                is NetworkResult.Success -> {
                    // Saved with the SSID of the connected camera. With no known SSID nothing is
                    // saved, yet true is still posted.
                    ThetaObject.getSsid()?.let { sharedRepository.saveConnectedTheta(it, password) }
                    wifiPasswordLiveData.postValue(Event(true))
                }
                is NetworkResult.Error -> when (result.errors) {
                    Errors.DISABLE_COMMAND -> errorDeviceBusyLiveData.postValue(Event(Unit))
                    Errors.INVALID_PARAMETER_VALUE -> errorInvalidPasswordLiveData.postValue(Event(Unit))
                    else -> wifiPasswordLiveData.postValue(Event(false))
                }
                // No response counts as a plain failure, the same as an unmapped error.
                null -> wifiPasswordLiveData.postValue(Event(false))
            }
            progressSpinnerLiveData.postValue(false)
        }
    }

    /** Sets the password of the camera's digest authentication (client mode). */
    fun sendDigestPassword(password: String) {
        viewModelScope.launch {
            progressSpinnerLiveData.postValue(true)
            when (val result = thetaRepository.setOptionsAsync(Options(_password = password))) {
                is NetworkResult.Success -> {
                    // Stored in the app only after the camera has accepted the password.
                    sharedRepository.saveCLPassword(password)
                    digestPasswordLiveData.postValue(Event(true))
                }
                is NetworkResult.Error -> when (result.errors) {
                    Errors.DISABLE_COMMAND -> errorDeviceBusyLiveData.postValue(Event(Unit))
                    Errors.INVALID_PARAMETER_VALUE -> errorInvalidPasswordLiveData.postValue(Event(Unit))
                    else -> digestPasswordLiveData.postValue(Event(false))
                }
                null -> digestPasswordLiveData.postValue(Event(false))
            }
            progressSpinnerLiveData.postValue(false)
        }
    }

    fun getAccessPoints() {
        viewModelScope.launch {
            progressSpinnerLiveData.postValue(true)
            val response = networkRepository.listAccessPointsAsync()
            // A missing response or a missing list posts the generic error; an empty list is still
            // posted as a result.
            val accessPoints = response?.results?.accessPoints
            if (accessPoints != null) {
                accessPointsLiveData.postValue(Event(accessPoints))
            } else {
                errorSettingLiveData.postValue(Event(Unit))
            }
            progressSpinnerLiveData.postValue(false)
        }
    }

    fun setAccessPoint(accessPoint: AccessPointsObject) {
        viewModelScope.launch {
            progressSpinnerLiveData.postValue(true)
            val response = networkRepository.setAccessPointAsync(accessPoint)
            if (response == null || response.error != null) {
                errorSetAccessPointLiveData.postValue(Unit)
            }
            progressSpinnerLiveData.postValue(false)
            // Reloads the list after both outcomes. The reload runs its own spinner, so the
            // spinner goes false and then true again.
            getAccessPoints()
        }
    }

    fun deleteAccessPoint(accessPoint: AccessPointsObject) {
        viewModelScope.launch {
            progressSpinnerLiveData.postValue(true)
            val response = networkRepository.deleteAccessPointAsync(accessPoint)
            if (response == null || response.error != null) {
                errorDeleteAccessPointLiveData.postValue(Unit)
            }
            // Unlike setAccessPoint, this does not reload the list.
            progressSpinnerLiveData.postValue(false)
        }
    }
    // endregion

    // region shooting settings

    fun calculateMinimumSeconds(): Int = sharedRepository.getCaptureIntervalMinimumTime()

    fun sendExposureDelay(exposureDelay: Int) {
        send(Options(exposureDelay = exposureDelay)) {
            // The camera gets the raw int; the saved value and the result use the ExposureDelay
            // looked up from it.
            val delay = ExposureDelay.getFromValue(exposureDelay)
            sharedRepository.saveExposureDelay(delay.value)
            SetOptionsResult.ExposureDelaySuccess(delay)
        }
    }

    fun sendTimeShift(exposureDelay: Int) {
        val timeShift = sharedRepository.loadTimeShift()
        // A stored first interval takes precedence; without one, the new delay fills both
        // intervals. For example, stored null with 5 sends (5, 5), and stored 3 with 5 sends (3,
        // 5).
        sendTimeShift(timeShift.firstInterval ?: exposureDelay, exposureDelay)
    }

    /** Time shift with the camera's latest enabled self-timer delay, for when the self-timer is off. */
    fun sendTimeShiftWithLatestExposureDelay() {
        viewModelScope.launch {
            val result = thetaRepository.getOptionsAsync(listOf(OptionsName.LATEST_ENABLE_EXPOSURE_DELAY_TIME))
            val delay = (result as? NetworkResult.Success)?.commandsResponse?.results?.options?._latestEnabledExposureDelayTime
            // A Success without the value also reaches postError, which then posts
            // errorSettingLiveData because the result is not an Error.
            if (delay != null) sendTimeShift(delay) else postError(result)
        }
    }

    fun sendTimeShift(firstInterval: Int, secondInterval: Int) {
        // firstShooting is kept from the stored time shift; only the two intervals change.
        val timeShift = TimeShiftObject(
            sharedRepository.loadTimeShift().firstShooting,
            firstInterval,
            secondInterval
        )
        send(Options(_timeShift = timeShift)) {
            SetOptionsResult.TimeShiftSuccess(timeShift)
        }
    }

    fun sendAiAutoThumbnail(aiAutoThumbnail: String) {
        // Text with no matching value sends nothing.
        AiAutoThumbnail.getFromValue(aiAutoThumbnail)?.let { sendAiAutoThumbnail(it) }
    }

    fun sendAiAutoThumbnail(aiAutoThumbnail: AiAutoThumbnail) {
        send(Options(_aiAutoThumbnail = aiAutoThumbnail.value)) {
            SetOptionsResult.AiAutoThumbnailSuccess(aiAutoThumbnail)
        }
    }

    fun sendFaceDetect(faceDetect: FaceDetect) {
        send(Options(_faceDetect = faceDetect.value)) { null }
    }

    fun setCompositeShootingTime(time: Int) {
        sendCompositeShootingTime(time)
    }

    fun sendCompositeShootingTime(time: Int) {
        send(Options(_compositeShootingTime = time)) {
            SetOptionsResult.CompositeShootingTimeSuccess(time)
        }
    }

    fun sendCompositeShootingOutputInterval(interval: Int) {
        send(Options(_compositeShootingOutputInterval = interval)) {
            SetOptionsResult.CompositeShootingOutputIntervalSuccess(interval)
        }
    }

    fun sendVisibilityReduction(enabled: Boolean) {
        sendVisibilityReduction(if (enabled) VisibilityReduction.ON else VisibilityReduction.OFF)
    }

    fun sendVisibilityReduction(visibilityReduction: VisibilityReduction) {
        send(Options(_visibilityReduction = visibilityReduction.value)) {
            // The result carries true only for ON.
            SetOptionsResult.VisibilityReductionSuccess(visibilityReduction == VisibilityReduction.ON)
        }
    }

    fun sendIsoAutoHighLimit(isoAutoHighLimit: IsoAutoHighLimit) {
        sendIsoAutoHighLimit(isoAutoHighLimit.value)
    }

    fun sendIsoAutoHighLimit(limit: Int) {
        send(Options(isoAutoHighLimit = limit)) {
            SetOptionsResult.IsoAutoHighLimitSuccess(limit)
        }
    }

    fun getIsoAutoHighLimit() {
        viewModelScope.launch {
            val result = thetaRepository.getOptionsAsync(listOf(OptionsName.ISO_AUTO_HIGH_LIMIT))
            // Failure is silent here: there is no error event, and this read shows no spinner.
            if (result is NetworkResult.Success) {
                result.commandsResponse.results?.options?.isoAutoHighLimit?.let {
                    isoAutoHighLimitLiveData.postValue(Event(it))
                }
            }
        }
    }

    fun sendBurstOption(burstOption: BurstOptionObject) {
        send(Options(_burstOption = burstOption)) {
            SetOptionsResult.BurstOptionSuccess(burstOption)
        }
    }

    fun sendCaptureInterval(interval: Int) {
        send(Options(captureInterval = interval)) {
            SetOptionsResult.CaptureIntervalSuccess(interval)
        }
    }

    fun sendCaptureNumber(number: Int) {
        send(Options(captureNumber = number)) {
            SetOptionsResult.CaptureNumberSuccess(number)
        }
    }

    fun sendColorTemperature(isColorTemperature: Boolean) {
        sendAvailableChangeColorTemperature(isColorTemperature)
    }

    /** Color temperature on means the COLOR_TEMPERATURE white balance; off means auto. */
    fun sendAvailableChangeColorTemperature(isColorTemperature: Boolean) {
        val whiteBalance = if (isColorTemperature) WhiteBalance.COLOR_TEMPERATURE else WhiteBalance.AUTO
        send(Options(whiteBalance = whiteBalance.value)) {
            // Saved after success, which is after updateOptions has recorded the same options.
            sharedRepository.saveWhiteBalance(whiteBalance)
            SetOptionsResult.ColorTemperatureSuccess(isColorTemperature)
        }
    }

    /** @param value a FileFormatType value: the current image size in that type */
    fun sendImageFileFormat(value: String) {
        val current = sharedRepository.getImageFileFormat()
        // Keeps the current width and height where the type offers them; otherwise the first
        // format of that type is used. first throws NoSuchElementException if no format has that
        // type.
        val imageFileFormat = ImageFileFormat.getFromValue(value, current.width, current.height)
            ?: ImageFileFormat.values().first { it.type.value == value }
        sendImageFileFormat(imageFileFormat)
    }

    /** @param json the FileFormatObject of the chosen size, as JSON */
    fun sendImageSize(json: String) {
        // A null parse returns without sending, and a parsed format with no ImageFileFormat match
        // is dropped as well.
        val fileFormat = moshiRepository.getFileFormatObjectAdapter().fromJson(json) ?: return
        ImageFileFormat.getFromValue(fileFormat)?.let { sendImageFileFormat(it) }
    }

    /**
     * Private: the public entry points resolve the value first and send nothing when no format
     * matches.
     */
    private fun sendImageFileFormat(imageFileFormat: ImageFileFormat) {
        send(Options(fileFormat = ImageFileFormat.getFileFormat(imageFileFormat))) {
            SetOptionsResult.ImageFileFormatSuccess(imageFileFormat)
        }
    }

    fun sendBitrate(bitrate: Bitrate) {
        sendBitrate(bitrate.value)
    }

    fun sendBitrate(bitrate: String) {
        send(Options(_bitrate = bitrate)) {
            SetOptionsResult.BitrateSuccess(bitrate)
        }
    }

    fun sendMaxRecordableTime(maxRecordableTime: String) {
        // A value with no MaxRecordableTime match sends nothing; non-numeric text throws in toInt
        // before that.
        MaxRecordableTime.getFromValue(maxRecordableTime.toInt())?.let { sendMaxRecordableTime(it) }
    }

    fun sendMaxRecordableTime(maxRecordableTime: MaxRecordableTime) {
        send(Options(_maxRecordableTime = maxRecordableTime.value)) {
            SetOptionsResult.MaxRecordableTimeSuccess(maxRecordableTime)
        }
    }

    fun sendGain(gain: Gain) {
        sendGain(gain.value)
    }

    fun sendGain(gain: String) {
        send(Options(_gain = gain)) {
            SetOptionsResult.GainSuccess(gain)
        }
    }

    fun sendGainExternal(gainExternal: Int) {
        // Sent as the decimal text of the int, so 3 goes out as "3".
        sendGainExternal(gainExternal.toString())
    }

    fun sendGainExternal(gainExternal: String) {
        send(Options(_gainExternal = gainExternal)) {
            SetOptionsResult.GainExternalSuccess(gainExternal)
        }
    }

    fun sendVideoStitching(videoStitching: Boolean) {
        sendVideoStitching(if (videoStitching) VideoStitching.ONDEVICE else VideoStitching.NONE)
    }

    fun sendVideoStitching(videoStitching: VideoStitching) {
        send(Options(videoStitching = videoStitching.value)) {
            // The result carries true only for ONDEVICE.
            SetOptionsResult.VideoStitchingSuccess(videoStitching == VideoStitching.ONDEVICE)
        }
    }

    fun sendVideoTopBottom(videoTopBottom: Boolean) {
        sendVideoTopBottom(
            if (videoTopBottom) TopBottomCorrection.APPLY_AUTO else TopBottomCorrection.DISAPPLY
        )
    }

    fun sendVideoTopBottom(topBottomCorrection: TopBottomCorrection) {
        send(Options(_topBottomCorrection = topBottomCorrection.value)) {
            // The result carries true only for APPLY_AUTO.
            SetOptionsResult.VideoTopBottomSuccess(topBottomCorrection == TopBottomCorrection.APPLY_AUTO)
        }
    }

    /** @param videoFileFormat the size text of a VideoFileFormat */
    fun sendVideoFileFormat(videoFileFormat: String) {
        VideoFileFormat.getFromSize(videoFileFormat)?.let { sendVideoFileFormat(it) }
    }

    fun sendVideoFileFormat(videoFileFormat: VideoFileFormat) {
        // Built from the enum's fields; codec is null when the format has none.
        val fileFormat = FileFormatObject(
            type = videoFileFormat.type.value,
            width = videoFileFormat.width,
            height = videoFileFormat.height,
            codec = videoFileFormat._codec?.value,
            frameRate = videoFileFormat.frameRate
        )
        send(Options(fileFormat = fileFormat)) {
            sharedRepository.saveFileFormatObject(fileFormat)
            SetOptionsResult.VideoFileFormatSuccess(videoFileFormat)
        }
    }

    /** The video color temperature switch: the same white balance setting as for still images. */
    fun sendVideoPreviewSize(isColorTemperature: Boolean) {
        sendAvailableChangeColorTemperature(isColorTemperature)
    }

    fun sendWaterHousing(waterHousing: Boolean) {
        // Only the waterHousing flag changes; the other stored fields are copied as they are.
        sendWaterHousing(sharedRepository.loadWaterHousing().copy(waterHousing = waterHousing))
    }

    fun sendWaterHousing(waterHousingObject: WaterHousingObject) {
        val options = Options(
            _waterHousing = WaterHousing.convertWaterHousingOptions(waterHousingObject),
            _waterHousingStitching = WaterHousing.convertWaterHousingStitchingOptions(waterHousingObject)
        )
        // Both water housing options go out in one setOptions call and share one success result.
        send(options) {
            SetOptionsResult.WaterHousingSuccess(waterHousingObject)
        }
    }

    fun sendWhiteBalanceAutoStrength(whiteBalanceAutoStrength: WhiteBalanceAutoStrength?) {
        // A null strength sends nothing.
        whiteBalanceAutoStrength?.let { sendWhiteBalanceAutoStrength(it.value) }
    }

    fun sendWhiteBalanceAutoStrength(whiteBalanceAutoStrength: String) {
        // Unknown text returns before sending. The camera gets the raw text, and the result gets
        // the parsed value.
        val strength = WhiteBalanceAutoStrength.getFromValue(whiteBalanceAutoStrength) ?: return
        send(Options(_whiteBalanceAutoStrength = whiteBalanceAutoStrength)) {
            SetOptionsResult.WhiteBalanceAutoStrengthSuccess(strength)
        }
    }

    fun sendShootingMethod(shootingMethod: ShootingMethod) {
        send(Options(_shootingMethod = shootingMethod.value)) {
            sharedRepository.saveShootingMethod(shootingMethod)
            null
        }
    }

    fun sendFunction(function: Function) {
        send(Options(_function = function.value)) {
            // ThetaObject.function changes only after the camera has accepted the value.
            ThetaObject.function = function
            null
        }
    }

    /** A shooting method other than My Setting's own needs the normal function first. */
    fun changeFunctionFromMySettingMode(shootingMethod: ShootingMethod) {
        // Both values go in one request, so a single setOptions call carries the function and the
        // shooting method.
        send(Options(_function = Function.NORMAL.value, _shootingMethod = shootingMethod.value)) {
            ThetaObject.function = Function.NORMAL
            sharedRepository.saveShootingMethod(shootingMethod)
            null
        }
    }

    /**
     * Loads the camera's My Setting of the capture mode onto the camera; with saveMySetting it is
     * also kept in the app. A camera that has none tells the screen through changeCaptureModeLiveData.
     */
    fun clickMySettingLoad(captureMode: CaptureMode, saveMySetting: Boolean) {
        viewModelScope.launch {
            progressSpinnerLiveData.postValue(true)
            // A missing response and a camera with no stored setting both give null options. Both
            // post changeCaptureModeLiveData, not an error.
            val options = networkRepository.getMySettingAsync(captureMode)?.results?.options
            if (options == null) {
                changeCaptureModeLiveData.postValue(Event(captureMode))
            } else {
                if (saveMySetting) {
                    // Saved before the camera applies it, so a later setOptions failure still
                    // leaves it stored in the app.
                    sharedRepository.saveMySetting(options, captureMode)
                }
                // On success, prepareTransition launches its own coroutine and spinner, so the
                // spinner false posted below may come while the transition is still running.
                when (val result = thetaRepository.setOptionsAsync(options)) {
                    is NetworkResult.Success -> prepareTransition(ConnectionType.SHOOTING_SETTING)
                    else -> postError(result)
                }
            }
            progressSpinnerLiveData.postValue(false)
        }
    }

    /** Stores the camera's present shooting options as its My Setting of the capture mode. */
    fun setMySetting(captureMode: CaptureMode) {
        viewModelScope.launch {
            progressSpinnerLiveData.postValue(true)
            // Only MY_SETTING_OPTIONS are read; a failed read leaves options null and ends in
            // MySettingResult.Error.
            val current = thetaRepository.getOptionsAsync(MY_SETTING_OPTIONS)
            val options = (current as? NetworkResult.Success)?.commandsResponse?.results?.options
            val response = options?.let { networkRepository.setMySettingAsync(captureMode, it) }
            if (response != null && response.error == null) {
                sharedRepository.saveMySetting(options, captureMode)
                mySettingLiveData.postValue(Event(MySettingResult.Set))
            } else {
                mySettingLiveData.postValue(Event(MySettingResult.Error))
            }
            progressSpinnerLiveData.postValue(false)
        }
    }

    fun deleteMySetting(captureMode: CaptureMode) {
        viewModelScope.launch {
            progressSpinnerLiveData.postValue(true)
            val response = networkRepository.deleteMySettingAsync(captureMode)
            if (response != null && response.error == null) {
                // Clearing the app copy with null turns off the load button in
                // SettingMySettingFragment when it handles the Delete result.
                sharedRepository.saveMySetting(null, captureMode)
                mySettingLiveData.postValue(Event(MySettingResult.Delete))
            } else {
                mySettingLiveData.postValue(Event(MySettingResult.Error))
            }
            progressSpinnerLiveData.postValue(false)
        }
    }

    fun getMicroPhone() {
        viewModelScope.launch {
            val result = thetaRepository.getOptionsAsync(listOf(OptionsName.MICROPHONE))
            val microphone = (result as? NetworkResult.Success)?.commandsResponse?.results?.options?._microphone
            if (microphone != null) {
                microphoneLiveData.postValue(Event(microphone))
            } else {
                // A Success without _microphone also reaches postError, which posts
                // errorSettingLiveData.
                postError(result)
            }
        }
    }

    fun getCurrentMicroPhone() {
        viewModelScope.launch {
            val state = thetaRepository.getStateAsync()
            // Reads the camera state rather than the options. A missing state or value posts the
            // generic error, without postError.
            val microphone = state?.state?.currentMicrophone
            if (microphone != null) {
                currentMicrophoneLiveData.postValue(Event(microphone))
            } else {
                errorSettingLiveData.postValue(Event(Unit))
            }
        }
    }

    fun getBatteryInsert() {
        viewModelScope.launch {
            val state = thetaRepository.getStateAsync()
            if (state != null) {
                // A state without batteryInsert counts as inserted.
                batteryInsertLiveData.postValue(Event(state.state.batteryInsert ?: true))
            } else {
                errorSettingLiveData.postValue(Event(Unit))
            }
        }
    }
    // endregion

    // region bracket

    fun sendBracketParameters(bracketParametersList: List<BracketParametersObject>) {
        // The count is the list size, so an empty list sends count 0 with no parameters.
        send(Options(_autoBracket = AutoBracketObject(bracketParametersList.size, bracketParametersList))) {
            // The bracket screen gets its own event, and setOptionsLiveData stays untouched.
            sendBracketParameterLiveData.postValue(Event(Unit))
            null
        }
    }

    /** Shows one bracket shot's exposure on the live preview. */
    fun sendBracketParametersLivePreview(bracketParameters: BracketParametersObject) {
        viewModelScope.launch {
            // Bypasses send: there is no spinner and no updateOptions, and the result is ignored.
            thetaRepository.setOptionsAsync(
                Options(
                    exposureProgram = bracketParameters.exposureProgram,
                    aperture = bracketParameters.aperture,
                    shutterSpeed = bracketParameters.shutterSpeed,
                    iso = bracketParameters.iso,
                    whiteBalance = bracketParameters.whiteBalance,
                    _colorTemperature = bracketParameters._colorTemperature
                )
            )
        }
    }
    // endregion

    /**
     * Sends the options; on success they are kept in the shared repository, onSuccess runs and its
     * result, if any, goes to setOptionsLiveData. A busy camera and a full store have their own events, a refused value
     * changes nothing, any other failure posts errorSettingLiveData.
     */
    private fun send(options: Options, onSuccess: () -> SetOptionsResult?) {
        // Returns at once; callers learn the outcome only through the LiveData.
        viewModelScope.launch {
            progressSpinnerLiveData.postValue(true)
            val result = thetaRepository.setOptionsAsync(options)
            if (result is NetworkResult.Success) {
                // Records exactly the options sent, before onSuccess runs, so any saves inside
                // onSuccess come after it.
                sharedRepository.updateOptions(options)
                onSuccess()?.let { setOptionsLiveData.postValue(it) }
            } else {
                postError(result)
            }
            progressSpinnerLiveData.postValue(false)
        }
    }

    private fun postError(result: NetworkResult?) {
        // Anything that is not an Error, such as null or a Success that lacked data, falls to
        // else.
        when ((result as? NetworkResult.Error)?.errors) {
            Errors.DISABLE_COMMAND -> errorDeviceBusyLiveData.postValue(Event(Unit))
            Errors.NO_FREE_SPACE -> errorStoreFullLiveData.postValue(Event(Unit))
            Errors.INVALID_PARAMETER_VALUE -> Unit // the camera refused the value: it keeps its own
            else -> errorSettingLiveData.postValue(Event(Unit))
        }
    }

    override fun onCleared() {
        // Cancels the reconnect loop and clears its job reference.
        stopReconnectBle()
        super.onCleared()
    }

    companion object {
        /**
         * In milliseconds, the unit that delay takes.
         */
        private const val RECONNECT_BLE_INTERVAL = 5000L
        /**
         * Used for both coordinates of the GpsInfoObject.
         */
        private const val NO_POSITION = 65535.0

        /** The shooting options that make up a My Setting. */
        private val MY_SETTING_OPTIONS = listOf(
            OptionsName.EXPOSURE_PROGRAM,
            OptionsName.ISO,
            OptionsName.SHUTTER_SPEED,
            OptionsName.APERTURE,
            OptionsName.WHITE_BALANCE,
            OptionsName.COLOR_TEMPERATURE,
            OptionsName.EXPOSURE_COMPENSATION,
            OptionsName.FILE_FORMAT,
            OptionsName.EXPOSURE_DELAY,
            OptionsName.ISO_AUTO_HIGH_LIMIT
        )
    }
}

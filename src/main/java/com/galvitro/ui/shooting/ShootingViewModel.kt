/*
 * Turns screen actions into camera commands, and camera replies into LiveData values that the
 * shooting screen observes. Every command runs in a coroutine of viewModelScope. Option changes go
 * through send, which records accepted options in sharedRepository before it runs the caller's
 * follow-up. Camera state sits in the ThetaObject singleton: updateState refreshes it on every
 * poll, and other methods read it to choose between the OSC 1, OSC 2 and Bluetooth-only paths.
 * Long-running loops are held in the Job fields, so a second start is ignored or replaces the
 * first, and onCleared cancels the polls.
 */
package com.galvitro.ui.shooting

import android.content.Context
import android.location.Location
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galvitro.common.event.Event
import com.galvitro.common.live.ConnectivityLiveData
import com.galvitro.common.live.LocationLiveData
import com.galvitro.common.results.DownloadResult
import com.galvitro.common.results.MediaStoreResult
import com.galvitro.common.results.NetworkResult
import com.galvitro.common.results.OptionsResult
import com.galvitro.common.results.PrepareTransitionResult
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.di.repository.BleRepository
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.PhotoRepository
import com.galvitro.di.repository.PtpipRepository
import com.galvitro.di.repository.ThetaRepository
import com.galvitro.di.repository.TransitionRepository
import com.galvitro.di.repository.WebSocketRepository
import com.galvitro.ptpiplibrary.listener.DataReceivedListener
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.http.response.CommandsResponse
import com.galvitro.thetalibrary.objects.AutoBracketObject
import com.galvitro.thetalibrary.objects.BracketParametersObject
import com.galvitro.thetalibrary.objects.GpsInfoObject
import com.galvitro.thetalibrary.objects.Options
import com.galvitro.thetalibrary.utils.DateTimeUtil
import com.galvitro.thetalibrary.values.Aperture
import com.galvitro.thetalibrary.values.BatteryState
import com.galvitro.thetalibrary.values.BurstCompensation
import com.galvitro.thetalibrary.values.BurstMaxExposureTime
import com.galvitro.thetalibrary.values.BurstMode
import com.galvitro.thetalibrary.values.CameraControlSource
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.CaptureStatus
import com.galvitro.thetalibrary.values.DownloadErrors
import com.galvitro.thetalibrary.values.Errors
import com.galvitro.thetalibrary.values.ExposureCompensation
import com.galvitro.thetalibrary.values.ExposureDelay
import com.galvitro.thetalibrary.values.ExposureProgram
import com.galvitro.thetalibrary.values.FileType
import com.galvitro.thetalibrary.values.Filter
import com.galvitro.thetalibrary.values.Function
import com.galvitro.thetalibrary.values.Iso
import com.galvitro.thetalibrary.values.Mode
import com.galvitro.thetalibrary.values.OptionsName
import com.galvitro.thetalibrary.values.Preset
import com.galvitro.thetalibrary.values.ShootingMethod
import com.galvitro.thetalibrary.values.ShutterSpeed
import com.galvitro.thetalibrary.values.State
import com.galvitro.thetalibrary.values.TakePicture
import com.galvitro.thetalibrary.values.TopBottomCorrection
import com.galvitro.thetalibrary.values.WhiteBalance
import com.galvitro.ui.base.LivePreviewViewModel
import com.galvitro.values.ConnectionType
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The shooting screen's view model: sends the exposure settings, takes pictures and records,
 * follows the camera's state while it shoots, and downloads what was shot.
 *
 * A still picture: sendTakePicture -> sendTakePictureLiveData(command id) -> startStatus(id) polls
 * the command until done -> downLoadLiveData(file URL) -> downloadFileV2 ->
 * downloadCompletedLiveData(entity). A recording or an interval: startShooting starts the capture,
 * captureStatusLiveData follows it, sendStopCapture stops it and its file is downloaded the same way.
 */
class ShootingViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val thetaRepository: ThetaRepository,
    private val photoRepository: PhotoRepository,
    private val transitionRepository: TransitionRepository,
    private val ptpipRepository: PtpipRepository,
    private val bleRepository: BleRepository,
    private val firebaseRepository: FirebaseRepository,
    val locationLiveData: LocationLiveData,
    val connectivityLiveData: ConnectivityLiveData,
    private val webSocketRepository: WebSocketRepository
) : LivePreviewViewModel() {

    /**
     * Most outputs are wrapped in Event, one per action or change. The plain ones, such as
     * batteryLiveData and animationPhotoProgressLiveData, hold the latest value.
     */
    val progressSpinnerLiveData = MutableLiveData<Boolean>()
    val errorLiveData = MutableLiveData<Event<Unit>>()
    val errorDeviceBusyLiveData = MutableLiveData<Event<Unit>>()
    val errorStoreFullLiveData = MutableLiveData<Event<Unit>>()
    val prepareTransitionLiveData = MutableLiveData<Event<PrepareTransitionResult>>()
    val cameraControlSourceLiveData = MutableLiveData<Event<CameraControlSource>>()
    val bleConnectivityLiveData = MutableLiveData<Event<Unit>>()

    /**
     * updateState feeds captureStatusLiveData, functionLiveData and mySettingChangedLiveData. The
     * others are posted from send callbacks or local calls.
     */
    val captureModeLiveData = MutableLiveData<Event<CaptureMode>>()
    val captureStatusLiveData = MutableLiveData<Event<CaptureStatus>>()
    val functionLiveData = MutableLiveData<Event<Function>>()
    val presetLiveData = MutableLiveData<Event<Preset>>()
    val epLiveData = MutableLiveData<Event<ExposureProgram>>()
    val updateExposureProgramLiveData = MutableLiveData<Event<Unit>>()
    val mySettingChangedLiveData = MutableLiveData<Event<Boolean>>()
    val exposureDelayLiveData = MutableLiveData<Event<Unit>>()
    val changeCaptureInterval = MutableLiveData<Event<Unit>>()
    val burstModeLiveData = MutableLiveData<Event<Unit>>()

    /**
     * Posted on every successful poll as a Battery result, whether or not anything changed.
     */
    val batteryLiveData = MutableLiveData<OptionsResult>()
    val batteryInsertLiveData = MutableLiveData<Event<Boolean>>()
    val canNotRecordLowBatteryLiveData = MutableLiveData<Event<Unit>>()
    val remainingPicturesLiveData = MutableLiveData<Int>()
    val remainingVideoSecondsLiveData = MutableLiveData<Int>()

    /**
     * sendTakePictureLiveData carries the command id that startStatus then polls.
     * changeEnableShutterButtonLiveData(true) is posted on each path that ends a shot before it
     * starts, so the button can be used again.
     */
    val sendTakePictureLiveData = MutableLiveData<Event<String>>()
    val initiateCaptureLiveData = MutableLiveData<Event<Unit>>()
    val bleTakePictureLiveData = MutableLiveData<Event<TakePicture>>()
    val createSelfTimerLiveData = MutableLiveData<Event<Unit>>()
    val stopSelfTimerLiveData = MutableLiveData<Event<Unit>>()
    val stopCaptureLiveData = MutableLiveData<Event<Unit>>()
    val changeEnableShutterButtonLiveData = MutableLiveData<Event<Boolean>>()
    val visibleBracketShutterButtonLiveData = MutableLiveData<Event<Boolean>>()
    val showBracketItemLiveData = MutableLiveData<Event<BracketParametersObject>>()
    val recordedTimeLiveData = MutableLiveData<Event<Int>>()
    val remainingCountDownLiveData = MutableLiveData<Event<Int>>()
    val capturedPicturesLiveData = MutableLiveData<Event<Int>>()
    val processingAEBracketLiveData = MutableLiveData<Event<Int>>()
    val processingPicturesLiveData = MutableLiveData<Event<Int>>()
    val changeForWaitingScreenLiveData = MutableLiveData<Event<Unit>>()

    /**
     * downLoadLiveData carries the file URL to fetch, or an empty string when no URL was reported.
     * The others report the progress and outcome of downloadFileV2 and downloadFileV1.
     */
    val downLoadLiveData = MutableLiveData<Event<String>>()
    val downLoadV1LiveData = MutableLiveData<Event<Int>>()
    val downloadProgressLiveData = MutableLiveData<Event<Float>>()
    val downloadCompletedLiveData = MutableLiveData<Event<ThetaEntity>>()
    val downloadErrorLiveData = MutableLiveData<Event<DownloadErrors>>()

    val confirmAnimationLiveData = MutableLiveData<Event<Boolean>>()
    val visibleAnimationPhotoDialogLiveData = MutableLiveData<Event<Boolean>>()
    val animationPhotoProgressLiveData = MutableLiveData<Int>()
    val animationPhotoResultLiveData = MutableLiveData<Event<Boolean>>()

    /**
     * Each Job holds one running loop or command. The start methods read these to refuse a second
     * copy or to cancel the old one, and the stop methods cancel and clear them.
     */
    private var checkForUpdateJob: Job? = null
    private var checkForUpdateBleJob: Job? = null
    private var statusJob: Job? = null
    private var selfTimerJob: Job? = null
    private var shootingJob: Job? = null

    /** The capture status last reported to the screen. */
    private var lastCaptureStatus: CaptureStatus? = null

    /**
     * Only a disconnect is passed on to the screen. Successful connections and failures are
     * ignored here.
     */
    private val bleListener = object : BleRepository.OnListener {
        override fun onConnected() {}
        override fun onDisconnected() {
            bleConnectivityLiveData.postValue(Event(Unit))
        }
        override fun onFailedToConnect() {}
        override fun onFailedToFindService() {}
    }

    // region connection

    fun prepareTransition(connectionType: ConnectionType) {
        // The spinner shows for as long as the suspending prepareTransition call takes. The result
        // is posted before the spinner is hidden.
        viewModelScope.launch {
            progressSpinnerLiveData.postValue(true)
            prepareTransitionLiveData.postValue(Event(transitionRepository.prepareTransition(connectionType)))
            progressSpinnerLiveData.postValue(false)
        }
    }

    fun sendCameraControlSource(cameraControlSource: CameraControlSource) {
        // The screen hears of the new control source only after the camera accepts it. On failure,
        // send posts its own error.
        send(Options(_cameraControlSource = cameraControlSource.value)) {
            cameraControlSourceLiveData.postValue(Event(cameraControlSource))
        }
    }

    /**
     * Opens the camera's WebSocket; what it pushes is kept by the repository, and the control source
     * it reports goes to cameraControlSourceLiveData.
     */
    fun sendWebSocket() {
        webSocketRepository.connect { cameraControlSourceLiveData.postValue(Event(it)) }
    }

    fun stopWebSocket(isNeedClose: Boolean) {
        // With false the socket stays open, so the caller decides whether leaving ends it.
        if (isNeedClose) {
            webSocketRepository.close()
        }
    }

    fun setBleConnectListener() {
        // Pairs with releaseBleConnectListener, which removes the listener again.
        bleRepository.setOnServiceListener(bleListener)
    }

    fun releaseBleConnectListener() {
        bleRepository.releaseOnServiceListener()
    }

    /** Sends the phone's position to the camera, to be recorded with the pictures. */
    fun sendGpsInfo(location: Location?) {
        // A null location sends nothing.
        location ?: return
        val gpsInfo = GpsInfoObject(
            lat = location.latitude,
            lng = location.longitude,
            altitude = location.altitude,
            dateTimeZone = DateTimeUtil.getDateTimeZone()
        )
        // The result is not checked. Unlike send, a refused or failed request posts no error and
        // leaves sharedRepository unchanged.
        viewModelScope.launch {
            thetaRepository.setOptionsAsync(Options(gpsInfo = gpsInfo))
        }
    }
    // endregion

    // region camera state

    /** Wi-Fi (OSC 2): polls the camera's state while the shooting screen is shown. */
    fun startCheckForUpdateV2() {
        startCheckForUpdate()
    }

    /** PTP/IP (older models): the same polling over the state the camera reports. */
    fun startCheckForUpdateV1() {
        startCheckForUpdate()
    }

    fun startCheckForUpdateBle() {
        // Uses its own job, separate from checkForUpdateJob, so this loop and the Wi-Fi/PTP loop
        // can run at the same time. Each one polls every INTERVAL_TIME ms.
        if (checkForUpdateBleJob?.isActive == true) return
        checkForUpdateBleJob = viewModelScope.launch {
            while (isActive) {
                updateState()
                delay(INTERVAL_TIME)
            }
        }
    }

    fun stopCheckForUpdate() {
        // Stops only the Wi-Fi/PTP loop. The Bluetooth loop is stopped by stopCheckForUpdateBle.
        checkForUpdateJob?.cancel()
        checkForUpdateJob = null
    }

    fun stopCheckForUpdateV1() {
        stopCheckForUpdate()
    }

    fun stopCheckForUpdateBle() {
        checkForUpdateBleJob?.cancel()
        checkForUpdateBleJob = null
    }

    private fun startCheckForUpdate() {
        // startCheckForUpdateV1 and V2 both land here and share checkForUpdateJob, so a start
        // while either loop is active does nothing.
        if (checkForUpdateJob?.isActive == true) return
        checkForUpdateJob = viewModelScope.launch {
            while (isActive) {
                updateState()
                // The delay comes after each reading, so a slow getStateAsync stretches the period
                // beyond INTERVAL_TIME.
                delay(INTERVAL_TIME)
            }
        }
    }

    /**
     * Reads the camera's state once and reports what changed: battery, capture status, function,
     * My Setting changes and the recording progress.
     */
    private suspend fun updateState() {
        val stateResponse = thetaRepository.getStateAsync()
        // A failed reading posts an error and stops both polling loops. When this runs inside one
        // of them, its own job is cancelled and the loop ends at its next delay.
        if (stateResponse == null) {
            errorLiveData.postValue(Event(Unit))
            stopCheckForUpdate()
            stopCheckForUpdateBle()
            return
        }
        // These are read before ThetaObject.setState takes in the new response, so the comparisons
        // below are against the values held before this reading.
        val previousFunction = ThetaObject.function
        val previousMySettingChanged = ThetaObject.prevMySettingChanged
        ThetaObject.setState(stateResponse)
        val state = stateResponse.state

        // Missing fields fall back to defaults: an unknown battery state becomes DISCONNECT, and a
        // missing batteryInsert counts as inserted.
        batteryLiveData.postValue(
            OptionsResult.Battery(
                BatteryState.getFromValue(state.batteryState) ?: BatteryState.DISCONNECT,
                state.batteryLevel,
                state.batteryInsert ?: true
            )
        )

        val captureStatus = CaptureStatus.getFromValue(state.captureStatus)
        // Only changes reach the screen. Readings IDLE, IDLE, then another status post twice: once
        // on the first reading, because lastCaptureStatus starts null, and once on the change.
        // ThetaObject is updated only when its own copy differs.
        if (captureStatus != lastCaptureStatus) {
            lastCaptureStatus = captureStatus
            if (captureStatus != ThetaObject.currentCaptureStatus) {
                ThetaObject.updateCaptureStatus(captureStatus)
            }
            captureStatusLiveData.postValue(Event(captureStatus))
        }
        // While any status other than IDLE is reported, the recorded time and the picture count
        // are posted on every poll, changed or not. A null capturedPictures is skipped.
        if (captureStatus != CaptureStatus.IDLE) {
            recordedTimeLiveData.postValue(Event(state.recordedTime))
            state.capturedPictures?.let { capturedPicturesLiveData.postValue(Event(it)) }
        }

        val function = Function.getFromValue(state.function)
        // A function value that cannot be read is ignored rather than posted.
        if (function != null && function != previousFunction) {
            functionLiveData.postValue(Event(function))
        }
        val mySettingChanged = state.mySettingChanged
        // The new value is stored in ThetaObject.prevMySettingChanged, so later polls post again
        // only when it flips.
        if (mySettingChanged != null && mySettingChanged != previousMySettingChanged) {
            ThetaObject.prevMySettingChanged = mySettingChanged
            mySettingChangedLiveData.postValue(Event(mySettingChanged))
        }
    }
    // endregion

    // region exposure settings

    fun sendExposureProgram(exposureProgram: ExposureProgram) {
        // After the camera accepts it, the program is stored and shown through epLiveData, and
        // updateExposureProgramLiveData fires as a separate signal.
        send(Options(exposureProgram = exposureProgram.value)) {
            sharedRepository.saveExposureProgram(exposureProgram)
            epLiveData.postValue(Event(exposureProgram))
            updateExposureProgramLiveData.postValue(Event(Unit))
        }
    }

    fun sendAperture(aperture: Aperture) {
        // As with the setters below, the value is saved in sharedRepository only after the camera
        // accepts it. A refused value leaves the stored one unchanged.
        send(Options(aperture = aperture.value)) { sharedRepository.saveAperture(aperture) }
    }

    fun sendShutterSpeed(shutterSpeed: ShutterSpeed) {
        send(Options(shutterSpeed = shutterSpeed.value)) { sharedRepository.saveShutterSpeed(shutterSpeed) }
    }

    fun sendIso(iso: Iso) {
        send(Options(iso = iso.value)) { sharedRepository.saveIso(iso) }
    }

    fun sendExposureCompensation(exposureCompensation: ExposureCompensation) {
        send(Options(exposureCompensation = exposureCompensation.value)) {
            sharedRepository.saveExposureCompensation(exposureCompensation)
        }
    }

    fun sendWhiteBalance(whiteBalance: WhiteBalance) {
        send(Options(whiteBalance = whiteBalance.value)) { sharedRepository.saveWhiteBalance(whiteBalance) }
    }

    fun sendColorTemperature(colorTemperature: Int) {
        // White balance is switched to COLOR_TEMPERATURE in the same request as the temperature,
        // and both are saved together on success.
        send(Options(whiteBalance = WhiteBalance.COLOR_TEMPERATURE.value, _colorTemperature = colorTemperature)) {
            sharedRepository.saveWhiteBalance(WhiteBalance.COLOR_TEMPERATURE)
            sharedRepository.saveColorTemperature(colorTemperature)
        }
    }

    fun sendFilter(filter: Filter) {
        send(Options(_filter = filter.value)) { sharedRepository.saveFilter(filter) }
    }

    fun sendPreset(preset: Preset) {
        send(Options(_preset = preset.value)) {
            sharedRepository.savePreset(preset)
            presetLiveData.postValue(Event(preset))
        }
    }

    fun sendFunction(function: Function) {
        send(Options(_function = function.value)) {
            // Recording the function in ThetaObject means the next updateState compares against it
            // and does not post the same function again.
            ThetaObject.function = function
            functionLiveData.postValue(Event(function))
        }
    }

    /** The camera is in My Setting: its exposure program is shown as My Setting. */
    fun switchToMySetting() {
        // Only the screen is told. Nothing is sent to the camera.
        epLiveData.postValue(Event(ExposureProgram.MY_SETTING))
    }

    fun sendTimeShift(exposureDelay: Int) {
        // The stored time-shift settings are copied with only secondInterval replaced by the given
        // delay. Every other field is sent as stored.
        val timeShift = sharedRepository.loadTimeShift()
        send(Options(_timeShift = timeShift.copy(secondInterval = exposureDelay))) {}
    }

    fun sendTopBottomCorrection() {
        // Video uses the stored video setting. Every other capture mode sends APPLY_AUTO.
        val topBottomCorrection = if (sharedRepository.loadCaptureMode() == CaptureMode.VIDEO) {
            sharedRepository.loadVideoTopBottom()
        } else {
            TopBottomCorrection.APPLY_AUTO
        }
        send(Options(_topBottomCorrection = topBottomCorrection.value)) {}
    }

    fun sendBurstMode(burstMode: BurstMode) {
        send(Options(_burstMode = burstMode.value)) {
            // The screen is notified only when bursting is turned off. Turning it on posts
            // nothing.
            if (burstMode == BurstMode.OFF) {
                burstModeLiveData.postValue(Event(Unit))
            }
        }
    }

    fun sendBurstCompensation(burstCompensation: BurstCompensation) {
        // The loaded burst option is changed in place and sent whole, so its other fields, such as
        // the max exposure time, go with it and are saved together.
        val burstOption = sharedRepository.loadBurstOption()
        burstOption._burstCompensation = burstCompensation.value
        send(Options(_burstOption = burstOption)) { sharedRepository.saveBurstOption(burstOption) }
    }

    /** Manual exposure allows the longest burst exposure; the other programs use the default. */
    fun sendBurstMaxExposureTime(exposureProgram: ExposureProgram) {
        // Only MANUAL gets MAX_EXPOSURE_TIME_60. Every other program gets
        // BurstMaxExposureTime.getDefault().
        val maxExposureTime = if (exposureProgram == ExposureProgram.MANUAL) {
            BurstMaxExposureTime.MAX_EXPOSURE_TIME_60
        } else {
            BurstMaxExposureTime.getDefault()
        }
        val burstOption = sharedRepository.loadBurstOption()
        burstOption._burstMaxExposureTime = maxExposureTime.value
        send(Options(_burstOption = burstOption)) { sharedRepository.saveBurstOption(burstOption) }
    }

    /**
     * Changes the camera's capture mode; the screen is rebuilt when captureModeLiveData fires.
     * With isNeedPrepareTransition the shooting transition is prepared again afterwards.
     */
    fun sendCaptureMode(captureMode: CaptureMode, isNeedPrepareTransition: Boolean) {
        // OSC 1 and OSC 2 cameras use different values for the same mode, so the value follows the
        // connection. The CaptureMode saved afterwards is the same either way.
        val value = if (ThetaObject.isConnectedOSC1()) captureMode.valueOSC1 else captureMode.valueOSC2
        send(Options(captureMode = value)) {
            sharedRepository.saveCaptureMode(captureMode)
            captureModeLiveData.postValue(Event(captureMode))
            if (isNeedPrepareTransition) {
                // This runs only after the camera has accepted the new mode, so the transition is
                // prepared against the new setting.
                prepareTransition(ConnectionType.SHOOTING)
            }
        }
    }

    /**
     * Checks the stored settings against the camera before shooting: true when something had to
     * be set again, so the screen is rebuilt from the camera's values.
     */
    fun checkIllegalParameters(captureMode: CaptureMode): Boolean {
        val stored = sharedRepository.loadCaptureMode()
        // True when the stored capture mode differs from the given one, or when the camera reports
        // any status but IDLE. For example, stored IMAGE and given VIDEO gives true even while the
        // camera is idle.
        return stored != captureMode || ThetaObject.getCaptureStatus() != CaptureStatus.IDLE
    }

    /** Older models: the interval of the interval shooting is set before it starts. */
    fun setInterval() {
        // The stored interval is sent unchanged, and the screen is told only after the camera
        // accepts it.
        send(Options(captureInterval = sharedRepository.loadCaptureInterval())) {
            changeCaptureInterval.postValue(Event(Unit))
        }
    }

    /** Older models: during an interval shooting the interval is read back from the camera. */
    fun getInterval() {
        viewModelScope.launch {
            val result = thetaRepository.getOptionsAsync(listOf(OptionsName.CAPTURE_INTERVAL))
            (result as? NetworkResult.Success)?.commandsResponse?.results?.options?.captureInterval?.let {
                sharedRepository.saveCaptureInterval(it)
                changeCaptureInterval.postValue(Event(Unit))
            }
        }
    }

    fun showBracketParamItems(bracketParameters: BracketParametersObject) {
        // Only forwards the parameters to the screen. Nothing is sent to the camera.
        showBracketItemLiveData.postValue(Event(bracketParameters))
    }
    // endregion

    // region shooting

    /**
     * The shutter: a self-timer first counts down on the screen, then the capture of the present
     * capture mode and shooting method starts.
     */
    fun startShooting() {
        // A second press while the previous start is still running is ignored.
        if (shootingJob?.isActive == true) return
        shootingJob = viewModelScope.launch {
            val captureMode = sharedRepository.loadCaptureMode()
            val shootingMethod = sharedRepository.loadShootingMethod()
            // Video is refused when the battery level is at or below LOW_BATTERY. A level of 0.1
            // is refused, 0.11 is allowed, and an unknown level is allowed.
            if (captureMode == CaptureMode.VIDEO && ThetaObject.getBatteryLevel()?.let { it <= LOW_BATTERY } == true) {
                canNotRecordLowBatteryLiveData.postValue(Event(Unit))
                // The shutter button is re-enabled here and on the error path below, because the
                // shot never started.
                changeEnableShutterButtonLiveData.postValue(Event(true))
                return@launch
            }
            if (sharedRepository.loadExposureDelay() != ExposureDelay.EXPOSURE_DELAY_OFF) {
                // The self-timer display starts before any command is sent.
                createSelfTimerLiveData.postValue(Event(Unit))
            }
            val mode = captureModeToMode(captureMode, shootingMethod)
            // No Mode means a plain still picture, which goes through the take-picture command.
            // sendTakePicture runs in its own coroutine, so shootingJob ends right away.
            if (mode == null) {
                sendTakePicture()
                return@launch
            }
            val response = thetaRepository.startCaptureAsync(mode)
            // On a refused start, the self-timer display is also stopped, since it was started
            // above without waiting for the camera.
            if (isError(response)) {
                postCommandError(response)
                stopSelfTimerLiveData.postValue(Event(Unit))
                changeEnableShutterButtonLiveData.postValue(Event(true))
            } else if (mode == Mode.BRACKET) {
                // A bracket that started hides the bracket shutter button.
                visibleBracketShutterButtonLiveData.postValue(Event(false))
            }
        }
    }

    fun sendTakePicture() {
        viewModelScope.launch {
            val response = thetaRepository.takePictureAsync()
            when {
                // A null reply also counts as an error; postCommandError(null) then posts the
                // general error.
                response == null || isError(response) -> {
                    postCommandError(response)
                    changeEnableShutterButtonLiveData.postValue(Event(true))
                }
                // Bluetooth-only connections report SHOOTING through bleTakePictureLiveData
                // instead of a command id. startStatusBle later reports IDLE on the same LiveData.
                ThetaObject.isConnectedOnlyBle() -> bleTakePictureLiveData.postValue(Event(TakePicture.SHOOTING))
                else -> {
                    // The model is sent to firebaseRepository only when it is known. A missing
                    // command id is posted as an empty string.
                    ThetaObject.getModel()?.let { firebaseRepository.sendTakePicture(it) }
                    sendTakePictureLiveData.postValue(Event(response.id.orEmpty()))
                }
            }
        }
    }

    fun sendStopCapture() {
        viewModelScope.launch {
            val response = thetaRepository.stopCaptureAsync()
            // isError also covers a null reply, so the code below runs only when a reply exists.
            if (isError(response)) {
                postCommandError(response)
                return@launch
            }
            stopCaptureLiveData.postValue(Event(Unit))
            // Here the first of fileUrls is preferred over fileUrl, the opposite of startStatus.
            // With neither present, an empty string is posted.
            val fileUrl = response?.results?.fileUrls?.firstOrNull() ?: response?.results?.fileUrl
            downLoadLiveData.postValue(Event(fileUrl.orEmpty()))
        }
    }

    fun stopSelfTimer() {
        selfTimerJob?.cancel()
        viewModelScope.launch {
            // The screen's count-down is stopped once this call returns, whatever the camera
            // answered.
            thetaRepository.stopSelfTimerAsync()
            stopSelfTimerLiveData.postValue(Event(Unit))
        }
    }

    /** Polls the take-picture command of the given id until the camera reports its file. */
    fun startStatus(id: String) {
        // Any earlier status poll, including one from startStatusBle, is cancelled, because both
        // share statusJob.
        statusJob?.cancel()
        statusJob = viewModelScope.launch {
            while (isActive) {
                val response = networkRepository.getStatusAsync(id)
                when (response?.state) {
                    State.DONE.value -> {
                        // For a finished command, fileUrl is preferred, then the first entry of
                        // fileUrls.
                        val fileUrl = response.results?.fileUrl
                            ?: response.results?.fileUrls?.firstOrNull()
                        downLoadLiveData.postValue(Event(fileUrl.orEmpty()))
                        return@launch
                    }
                    State.IN_PROGRESS.value -> {
                        response.progress?.completion?.let {
                            // completion is multiplied by 100 and truncated, so 0.425 becomes 42.
                            processingPicturesLiveData.postValue(Event((it * 100).toInt()))
                        }
                    }
                    else -> {
                        // Any other state, and a null reply, ends the poll: the error is posted
                        // along with an empty URL.
                        postCommandError(response)
                        downLoadLiveData.postValue(Event(""))
                        return@launch
                    }
                }
                // Polls every STATUS_INTERVAL_TIME with no limit on attempts. Only a final state
                // or cancelling statusJob ends it.
                delay(STATUS_INTERVAL_TIME)
            }
        }
    }

    /** Bluetooth only: the picture is taken when the camera's capture status is idle again. */
    fun startStatusBle() {
        statusJob?.cancel()
        statusJob = viewModelScope.launch {
            while (isActive) {
                val state = thetaRepository.getStateAsync()
                // A failed reading is not treated as an error here. The loop simply tries again
                // after the delay.
                if (state != null && CaptureStatus.getFromValue(state.state.captureStatus) == CaptureStatus.IDLE) {
                    bleTakePictureLiveData.postValue(Event(TakePicture.IDLE))
                    return@launch
                }
                delay(STATUS_INTERVAL_TIME)
            }
        }
    }

    fun stopStatus() {
        statusJob?.cancel()
        statusJob = null
    }
    // endregion

    // region download

    /** Downloads the shot file into the app album; its record is made from the camera's listing. */
    fun downloadFileV2(fileUrl: String) {
        // Listing, record creation, download and saving all run in order on Dispatchers.IO inside
        // this one coroutine.
        viewModelScope.launch(Dispatchers.IO) {
            // Only the first LIST_FILES_COUNT entries from position 0 are searched. A file not
            // among them, or a failed listing, is reported as DISCONNECTED.
            val entry = networkRepository.getListFilesAsync(
                fileType = FileType.ALL,
                startPosition = 0,
                maxFileCount = LIST_FILES_COUNT,
                maxThumbSize = 0,
                detail = true
            )?.results?.entries?.firstOrNull { it.fileUrl == fileUrl }
            if (entry == null) {
                downloadErrorLiveData.postValue(Event(DownloadErrors.DISCONNECTED))
                return@launch
            }
            // The record must exist before findEntity, which looks it up by the camera's serial
            // number and the entry's name. If it is not found, the result is FAIL_SAVE.
            photoRepository.createRecordsV2(entry)
            val thetaEntity = photoRepository.findEntity(ThetaObject.getSerialNumber(), entry.name)
            if (thetaEntity == null) {
                downloadErrorLiveData.postValue(Event(DownloadErrors.FAIL_SAVE))
                return@launch
            }
            // Each download result is handled as it arrives, and progress values are posted
            // unchanged.
            networkRepository.downloadFile(fileUrl).collect { result ->
                when (result) {
                    is DownloadResult.Progress -> downloadProgressLiveData.postValue(Event(result.progress))
                    is DownloadResult.Success -> {
                        // The file counts as done only when saveFile does not return Fail. An
                        // Error with no detail is reported as DISCONNECTED, and Cancel sends the
                        // screen back to waiting.
                        if (photoRepository.saveFile(thetaEntity) == MediaStoreResult.Fail) {
                            downloadErrorLiveData.postValue(Event(DownloadErrors.FAIL_SAVE))
                        } else {
                            downloadCompletedLiveData.postValue(Event(thetaEntity))
                        }
                    }
                    is DownloadResult.Error ->
                        downloadErrorLiveData.postValue(Event(result.error ?: DownloadErrors.DISCONNECTED))
                    DownloadResult.Cancel -> changeForWaitingScreenLiveData.postValue(Event(Unit))
                }
            }
        }
    }

    /** Older models (PTP/IP): the newest object on the camera is downloaded. */
    fun downloadFileV1() {
        viewModelScope.launch(Dispatchers.IO) {
            // The last of the thumbnail keys is taken. A null or empty list ends the download as
            // DISCONNECTED.
            val (objectHandle, objectInfo) = ptpipRepository.getThumbnailKey()?.lastOrNull() ?: run {
                downloadErrorLiveData.postValue(Event(DownloadErrors.DISCONNECTED))
                return@launch
            }
            // As in downloadFileV2, the record is created first and then looked up. A null
            // filename is looked up as an empty string.
            photoRepository.createRecordsV1(objectHandle, objectInfo)
            val thetaEntity = photoRepository.findEntity(ThetaObject.getSerialNumber(), objectInfo.filename.orEmpty())
            if (thetaEntity == null) {
                downloadErrorLiveData.postValue(Event(DownloadErrors.FAIL_SAVE))
                return@launch
            }
            // Forwards each packet's progress value as the PTP/IP download receives it.
            val listener = object : DataReceivedListener {
                override fun onDataPacketReceived(progress: Float) {
                    downloadProgressLiveData.postValue(Event(progress))
                }
            }
            // Unlike downloadFileV2, this call returns a single result. Anything other than
            // Success or Error switches the screen to waiting.
            when (val result = ptpipRepository.downloadFile(objectHandle, context, listener)) {
                is DownloadResult.Success ->
                    if (photoRepository.saveFile(thetaEntity) == MediaStoreResult.Fail) {
                        downloadErrorLiveData.postValue(Event(DownloadErrors.FAIL_SAVE))
                    } else {
                        downloadCompletedLiveData.postValue(Event(thetaEntity))
                    }
                is DownloadResult.Error ->
                    downloadErrorLiveData.postValue(Event(result.error ?: DownloadErrors.DISCONNECTED))
                else -> changeForWaitingScreenLiveData.postValue(Event(Unit))
            }
        }
    }
    // endregion

    // region animation photo

    /** Before the phone's camera app takes the animation's photo, the camera gets its settings. */
    fun sendAnimationPhotoParameters() {
        // One request sets still-image mode with its OSC 2 value and turns the exposure delay off.
        // Nothing follows on success, while errors are still posted by send.
        send(Options(captureMode = CaptureMode.IMAGE.valueOSC2, exposureDelay = ExposureDelay.EXPOSURE_DELAY_OFF.value)) {}
    }

    /** Confirms the animation photo's settings still stand on the camera before it shoots. */
    fun confirmAnimation() {
        viewModelScope.launch {
            val result = thetaRepository.getOptionsAsync(listOf(OptionsName.CAPTURE_MODE))
            val captureMode = (result as? NetworkResult.Success)?.commandsResponse?.results?.options?.captureMode
            // True only when the camera reports the OSC 2 image mode and the stored shooting
            // method is ANIMATION_PHOTO. A failed read gives a null mode, and so false.
            confirmAnimationLiveData.postValue(
                Event(
                    captureMode == CaptureMode.IMAGE.valueOSC2 &&
                        sharedRepository.loadShootingMethod() == ShootingMethod.ANIMATION_PHOTO
                )
            )
        }
    }

    fun saveAnimationImageToGallery(animationPhotoTempUri: Uri) {
        // The temporary image URI is passed to photoRepository unchanged.
        photoRepository.saveAnimationImageToGallery(animationPhotoTempUri)
    }
    // endregion

    private fun captureModeToMode(captureMode: CaptureMode, shootingMethod: ShootingMethod): Mode? =
        when (captureMode) {
            // Video and interval capture modes map straight across to a Mode.
            CaptureMode.VIDEO -> Mode.VIDEO
            CaptureMode.INTERVAL -> Mode.INTERVAL
            // For image and preset modes the shooting method decides. Any method not listed
            // returns null, which startShooting takes as a single still picture.
            CaptureMode.IMAGE, CaptureMode.PRESET -> when (shootingMethod) {
                ShootingMethod.INTERVAL -> Mode.INTERVAL
                ShootingMethod.COMPOSITE -> Mode.COMPOSITE
                ShootingMethod.BRACKET -> Mode.BRACKET
                ShootingMethod.TIME_SHIFT -> Mode.TIME_SHIFT
                ShootingMethod.AE_BRACKET -> Mode.AE_BRACKET
                ShootingMethod.CONTINUOUS -> Mode.CONTINUOUS
                else -> null
            }
        }

    /**
     * A reply is an error when it is null, when it carries an error object, or when its state is
     * the error state.
     */
    private fun isError(response: CommandsResponse?) =
        response == null || response.error != null || response.state == State.ERROR.value

    private fun postCommandError(response: CommandsResponse?) {
        // DISABLE_COMMAND and any unlisted code post device busy, and NO_FREE_SPACE posts storage
        // full. An error state with no error object posts nothing, and a null reply posts the
        // general error.
        when (response?.error?.code) {
            Errors.DISABLE_COMMAND.value -> errorDeviceBusyLiveData.postValue(Event(Unit))
            Errors.NO_FREE_SPACE.value -> errorStoreFullLiveData.postValue(Event(Unit))
            null -> if (response == null) errorLiveData.postValue(Event(Unit))
            else -> errorDeviceBusyLiveData.postValue(Event(Unit))
        }
    }

    /** Sends the bracket shots to a camera that keeps them (isNeedSendBracketParameterBySettings). */
    fun sendBracketParameters(bracketParametersList: List<BracketParametersObject>) {
        // The count comes from the list itself, so it always matches the entries sent. An empty
        // list sends a count of zero.
        send(Options(_autoBracket = AutoBracketObject(bracketParametersList.size, bracketParametersList))) {}
    }

    /** Sets the options on the camera; onSuccess runs once the camera took them. */
    private fun send(options: Options, onSuccess: () -> Unit) {
        viewModelScope.launch {
            when (val result = thetaRepository.setOptionsAsync(options)) {
                is NetworkResult.Success -> {
                    // sharedRepository takes in the accepted options before onSuccess runs, so the
                    // follow-up already sees the updated stored values.
                    sharedRepository.updateOptions(options)
                    onSuccess()
                }
                is NetworkResult.Error -> when (result.errors) {
                    Errors.DISABLE_COMMAND -> errorDeviceBusyLiveData.postValue(Event(Unit))
                    Errors.NO_FREE_SPACE -> errorStoreFullLiveData.postValue(Event(Unit))
                    else -> Timber.d("setOptions: ${result.errors}")
                }
                // A null result means no reply, which posts the general error.
                null -> errorLiveData.postValue(Event(Unit))
            }
        }
    }

    override fun onCleared() {
        // Also clears the job references. viewModelScope is cancelled when the view model is
        // cleared, which would end these loops anyway.
        stopCheckForUpdate()
        stopCheckForUpdateBle()
        stopStatus()
        super.onCleared()
    }

    companion object {
        /** How often the camera's state is read while shooting, in ms. */
        const val INTERVAL_TIME = 1000L
        /**
         * Poll period of startStatus and startStatusBle, in ms.
         */
        private const val STATUS_INTERVAL_TIME = 500L
        /**
         * Battery level at or below which startShooting refuses to record video.
         */
        private const val LOW_BATTERY = 0.1f
        /**
         * Number of listing entries that downloadFileV2 searches for the shot file.
         */
        private const val LIST_FILES_COUNT = 10
    }
}

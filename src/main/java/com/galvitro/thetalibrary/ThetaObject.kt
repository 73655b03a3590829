/*
 * Holds one shared record of the connected THETA camera and answers which features its model and
 * firmware support. Info and state responses come in through setInfoObject and setStateObject. The
 * state-backed properties read and write fields of the stored state object, and the model checks
 * build a ThetaModel from the stored info's model and serial number. Most capability methods pick
 * a Boolean per model or compare firmware through checkVersion, and log an error and answer false
 * when no info is stored or the model is unknown. Wi-Fi and BLE link status are tracked apart from
 * the responses, and clean() drops the responses so the checks answer false until new info
 * arrives.
 */
package com.galvitro.thetalibrary

import com.galvitro.thetalibrary.http.request.commands.SessionId
import com.galvitro.thetalibrary.http.response.InfoResponse
import com.galvitro.thetalibrary.http.response.StateResponse
import com.galvitro.thetalibrary.objects.StateObject
import com.galvitro.thetalibrary.values.BatteryState
import com.galvitro.thetalibrary.values.CameraControlSource
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.CaptureStatus
import com.galvitro.thetalibrary.values.ConnectBleStatus
import com.galvitro.thetalibrary.values.ConnectWifiStatus
import com.galvitro.thetalibrary.values.CurrentStatus
import com.galvitro.thetalibrary.values.Function
import com.galvitro.thetalibrary.values.LivePreviewSize
import com.galvitro.thetalibrary.values.theta.Theta
import com.galvitro.thetalibrary.values.theta.ThetaModel
import com.galvitro.thetalibrary.values.theta.ThetaS
import com.galvitro.thetalibrary.values.theta.ThetaSC
import com.galvitro.thetalibrary.values.theta.ThetaSC2
import com.galvitro.thetalibrary.values.theta.ThetaSC2B
import com.galvitro.thetalibrary.values.theta.ThetaV
import com.galvitro.thetalibrary.values.theta.ThetaX
import com.galvitro.thetalibrary.values.theta.ThetaZ1

import timber.log.Timber

/**
 * As a Kotlin object there is one instance for the whole process, so every caller reads and writes
 * the same fields, and values stay set until overwritten or cleared by clean().
 */
object ThetaObject {
    /**
     * Serves both as the fallback host when no host address has been set and as the value isAP
     * compares the effective host against.
     */
    const val AP_IP = "192.168.1.1"

    /**
     * Within this object it is written only by updateCaptureStatus, which first copies the old
     * value into prevCaptureStatus; being public it can also be set from outside.
     */
    var currentCaptureStatus: CaptureStatus? = null
    /**
     * Because currentCaptureStatus starts null, the first updateCaptureStatus call still leaves
     * this null; it first holds a real status after the second call.
     */
    var prevCaptureStatus: CaptureStatus? = null
    /**
     * Starts at 0 and is not written anywhere in this object.
     */
    var prevRecordedTime = 0
    /**
     * Like prevLatestFileUrls and prevMySettingChanged below, this starts null and is not written
     * in this object, so it stays null until outside code sets it.
     */
    var prevCapturedPictures: Int? = null
    /**
     * Written together with prevBatteryLevel by saveBattery, which overwrites both in one call.
     */
    var prevBatteryState: BatteryState? = null
    var prevBatteryLevel: Float? = null
    var prevLatestFileUrls: String? = null
    var prevMySettingChanged: Boolean? = null
    /**
     * Source of model, serial number and firmware version for getModel, every model-based
     * capability check and checkVersion; null before setInfoObject and after clean().
     */
    private var infoResponse: InfoResponse? = null
    /**
     * The members that reach it through stateResponse!! throw NullPointerException while this is
     * null, that is before setStateObject or setState and after clean(); the ?.-based members fall
     * back to defaults instead.
     */
    private var stateResponse: StateResponse? = null
    /**
     * Null means no host set; getHostAddress then returns AP_IP, which also makes isAP answer
     * true.
     */
    private var hostAddress: String? = null

    /**
     * Public, and also set through setCameraControlSource; getCameraControlSource simply returns
     * it and clean() does not reset it.
     */
    var currentCameraControlSource: CameraControlSource? = null
    /**
     * currentFunction and prevFunction are plain public fields that this object never writes; they
     * are separate from the function property, which reads the stored state.
     */
    var currentFunction: Function? = null
    var prevFunction: Function? = null
    /**
     * Created in setSessionId from a raw string; clean() does not reset it, so it can outlive the
     * responses it was obtained with.
     */
    private var sessionId: SessionId? = null

    fun getSessionId(): SessionId? = sessionId

    /**
     * Set only through setSsid and kept across clean().
     */
    private var ssid: String? = null

    fun setSsid(ssid: String) {
        this.ssid = ssid
    }

    fun getSsid(): String? = ssid

    /**
     * The getter maps the state's raw function value through Function.getFromValue. No stored
     * state or a null value gives Function.NORMAL, while a value getFromValue cannot map makes the
     * !! throw NullPointerException.
     */
    var function
        get() = getStateObject()?.function?.let { Function.getFromValue(it)!! }
                ?: Function.NORMAL
        set(value) {
            // Stores the enum's raw value into the state object; with no state stored the write is
            // skipped, and a following get returns Function.NORMAL.
            getStateObject()?.function = value.value
        }
    /**
     * Both getter and setter go through stateResponse!!, so each throws NullPointerException when
     * no state is stored; call only after setStateObject or setState.
     */
    var cameraError
        get() = stateResponse!!.state.cameraError
        set(value) {
            stateResponse!!.state.cameraError = value
        }

    /**
     * Reads as true when no state is stored or its batteryInsert is null; the setter does nothing
     * when no state is stored.
     */
    var batteryInsert
        get() = getStateObject()?.batteryInsert ?: true
        set(value) {
            getStateObject()?.batteryInsert = value
        }

    /**
     * The getter reads the stored state directly and the setter goes through getStateObject; both
     * reach the same object, so with no state stored reads give null and writes are dropped.
     */
    var currentMicroPhone: String?
        get() {
            return stateResponse?.state?.currentMicrophone
        }
        set(value) {
            getStateObject()?.currentMicrophone = value
        }

    /**
     * Replaces the stored info outright; getModel, the capability checks and checkVersion see the
     * new model and firmware on their next call, with nothing cached in between.
     */
    fun setInfoObject(infoResponse: InfoResponse) {
        this.infoResponse = infoResponse
    }

    /**
     * setStateObject and setState do the same thing: each replaces the stored state response, and
     * every state-backed member reads the new one from then on.
     */
    fun setStateObject(stateResponse: StateResponse) {
        this.stateResponse = stateResponse
    }

    fun setState(stateResponse: StateResponse) {
        this.stateResponse = stateResponse
    }

    fun setCameraControlSource(cameraControlSource: CameraControlSource) {
        this.currentCameraControlSource = cameraControlSource
    }

    fun getCameraControlSource(): CameraControlSource? {
        return currentCameraControlSource
    }

    /**
     * Each call wraps the given string in a new SessionId and replaces the previous one; no check
     * is made on the string.
     */
    fun setSessionId(id: String) {
        sessionId = SessionId(id)
    }

    /**
     * Throws when no state is stored; a stored state whose mySettingChanged is null reads as
     * false.
     */
    fun isMySettingChanged(): Boolean =
            stateResponse!!.state.mySettingChanged ?: false

    /**
     * Writes into the stored state object through stateResponse!!, so it needs setStateObject or
     * setState first and throws otherwise.
     */
    fun setMySettingChanged(isMySettingChanged: Boolean) {
        stateResponse!!.state.mySettingChanged = isMySettingChanged
    }

    /**
     * After this, isConnected is false, getHostAddress returns AP_IP, every isX model check is
     * false and the capability checks log an error and return false. Session id, SSID, link
     * statuses, control source and the prev fields are left as they were.
     */
    fun clean() {
        this.infoResponse = null
        this.stateResponse = null
        this.hostAddress = null
    }

    /**
     * Compares the effective host, so an unset host counts as the access-point address: after
     * clean() or setInetAddress(null) this returns true.
     */
    fun isAP(): Boolean =
            if (getHostAddress() == AP_IP) true
            else false

    /**
     * Passing null clears the host, so getHostAddress falls back to AP_IP.
     */
    fun setInetAddress(hostAddress: String?) {
        this.hostAddress = hostAddress
    }

    fun getHostAddress(): String = hostAddress ?: AP_IP

    fun getApHostAddress(): String = AP_IP

    /**
     * The null-safe path to the stored state used by most state-backed members; it yields null
     * both when no response is stored and when none has been set since clean().
     */
    private fun getStateObject(): StateObject? = stateResponse?.state

    /**
     * Both link statuses start as DISCONNECTED and change only through setConnectWifiStatus and
     * setConnectBleStatus; clean() does not reset them.
     */
    private var connectWifiStatus: ConnectWifiStatus = ConnectWifiStatus.DISCONNECTED
    private var connectBleStatus: ConnectBleStatus = ConnectBleStatus.DISCONNECTED

    /**
     * Starts true, the same value batteryInsert reports when no state is stored; this object never
     * writes it.
     */
    var prevBatteryInsert: Boolean = true

    fun getBatteryLevel(): Float? = stateResponse?.state?.batteryLevel

    /**
     * The raw state value passed to BatteryState.getFromValue is null when no state is stored.
     */
    fun getBatteryState(): BatteryState? =
            BatteryState.getFromValue(stateResponse?.state?.batteryState)

    /**
     * Overwrites both previous-battery fields in one call, nulls included, so a later comparison
     * sees a matched pair.
     */
    fun saveBattery(state: BatteryState?, level: Float?) {
        prevBatteryState = state
        prevBatteryLevel = level
    }

    /**
     * Reads the status from the stored state rather than from currentCaptureStatus, so the two can
     * differ once a new state response replaces the one updateCaptureStatus wrote into.
     */
    fun getCaptureStatus(): CaptureStatus =
            CaptureStatus.getFromValue(this.getStateObject()?.captureStatus)

    /**
     * Throws when no state is stored; a null currentStorage gives null without calling
     * CurrentStatus.getFromValue.
     */
    fun getCurrentStatus() =
            stateResponse!!.state.currentStorage?.let { CurrentStatus.getFromValue(it) }

    /**
     * Writes the raw value into the stored state, if any, then shifts the tracked statuses.
     * Copying into prevCaptureStatus must come before currentCaptureStatus is overwritten: with
     * current A, updateCaptureStatus(B) leaves prev A and current B, and a following call with C
     * leaves prev B and current C.
     */
    fun updateCaptureStatus(captureStatus: CaptureStatus) {
        getStateObject()?.captureStatus = captureStatus.value
        ThetaObject.prevCaptureStatus = ThetaObject.currentCaptureStatus
        ThetaObject.currentCaptureStatus = captureStatus
    }

    /**
     * Null when no info is stored or ThetaModel.getFromValue cannot map the model and serial
     * number pair; every isX check below then compares null and returns false.
     */
    fun getModel() = infoResponse?.let { ThetaModel.getFromValue(it.model, it.serialNumber) }
    fun isTheta() = getModel() == ThetaModel.THETA
    fun isM15() = getModel() == ThetaModel.THETA_M15
    fun isS() = getModel() == ThetaModel.THETA_S
    fun isSC() = getModel() == ThetaModel.THETA_SC
    fun isV() = getModel() == ThetaModel.THETA_V
    fun isZ1() = getModel() == ThetaModel.THETA_Z1
    fun isSC2() = getModel() == ThetaModel.THETA_SC2
    fun isSC2B() = getModel() == ThetaModel.THETA_SC2_B2B
    fun isX() = getModel() == ThetaModel.THETA_X

    /**
     * The three groupings split the nine models with no overlap: THETA and THETA_M15, then THETA_S
     * and THETA_SC, then the remaining five. With an unknown model all three are false.
     */
    fun isV1() = isTheta() || isM15()
    fun isOSC1() = isS() || isSC()
    fun isOSC2() = isV() || isZ1() || isSC2() || isSC2B() || isX()

    /**
     * Both fall back to an empty string when no info is stored, and so does getWlanMacAddress
     * below.
     */
    fun getSerialNumber() = infoResponse?.serialNumber ?: ""
    fun getFirmwareVersion() = infoResponse?.firmwareVersion ?: ""

    fun getWlanMacAddress() = infoResponse?.wlanMacAddress ?: ""

    /**
     * The model is computed again from the stored info instead of through getModel, with the same
     * result.
     */
    fun getLivePreviewSize(): LivePreviewSize {
        return infoResponse?.let {
            when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                // THETA and THETA_M15 get SMALL, THETA_S and THETA_SC get MEDIUM, and the five
                // remaining models get LARGE.
                ThetaModel.THETA, ThetaModel.THETA_M15 -> LivePreviewSize.SMALL
                ThetaModel.THETA_S, ThetaModel.THETA_SC -> LivePreviewSize.MEDIUM
                ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> LivePreviewSize.LARGE
                // Returning null here makes the let yield null so the elvis fallback below runs;
                // having no info stored reaches the same fallback.
                null -> null
            }
        } ?: run {
            // An unknown or missing model still gets a preview size: the error is logged and LARGE
            // is returned rather than failing.
            Timber.e("Theta model define failed.")
            LivePreviewSize.LARGE
        }
    }

    /**
     * Needs both responses; clean() makes this false until both setInfoObject and setStateObject
     * or setState have been called again.
     */
    fun isConnected(): Boolean {
        return infoResponse != null && stateResponse != null
    }

    /**
     * Counts the plain, OSC1, OSC2 and CL connected states as Wi-Fi; PTPIP_CONNECTED does not
     * count here and has its own check below.
     */
    fun isConnectedWifi(): Boolean {
        return connectWifiStatus == ConnectWifiStatus.CONNECTED ||
                connectWifiStatus == ConnectWifiStatus.OSC1_CONNECTED ||
                connectWifiStatus == ConnectWifiStatus.OSC2_CONNECTED ||
                connectWifiStatus == ConnectWifiStatus.CL_CONNECTED
    }

    fun isConnectedPtpip(): Boolean {
        return connectWifiStatus == ConnectWifiStatus.PTPIP_CONNECTED
    }

    fun isConnectedOSC1(): Boolean {
        return connectWifiStatus == ConnectWifiStatus.OSC1_CONNECTED
    }

    fun isConnectedOSC2(): Boolean {
        return connectWifiStatus == ConnectWifiStatus.OSC2_CONNECTED
    }

    fun isConnectedBle(): Boolean {
        return connectBleStatus == ConnectBleStatus.CONNECTED
    }

    /**
     * True when BLE is connected and the Wi-Fi status is none of the four counted by
     * isConnectedWifi; for example BLE CONNECTED with Wi-Fi PTPIP_CONNECTED returns true.
     */
    fun isConnectedOnlyBle(): Boolean {
        return !isConnectedWifi() && isConnectedBle()
    }

    fun isConnectedCL(): Boolean {
        return connectWifiStatus == ConnectWifiStatus.CL_CONNECTED
    }

    /**
     * Reads the raw fields and is true when either link qualifies, whatever other Wi-Fi state is
     * set, so BLE connected with Wi-Fi OSC2_CONNECTED still returns true.
     */
    fun isConnectedBleOrCL(): Boolean {
        return connectBleStatus == ConnectBleStatus.CONNECTED ||
                connectWifiStatus == ConnectWifiStatus.CL_CONNECTED
    }

    fun setConnectWifiStatus(status: ConnectWifiStatus) {
        connectWifiStatus = status
    }

    fun setConnectBleStatus(status: ConnectBleStatus) {
        connectBleStatus = status
    }

    /**
     * Define to display LocalDateTime, Gps+TimeZone button.
     */
    fun isLocalDateTimeGpsInfo(): Boolean =
            infoResponse?.let {
                // The when is used as a value and lists every ThetaModel entry plus null, so
                // adding a model to ThetaModel stops this and the other checks from compiling
                // until each gets a branch. Here only THETA_SC2 can answer true, and only when
                // checkVersion finds its firmware at or above ThetaSC2.VERSION_01_20.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S,
                    ThetaModel.THETA_SC, ThetaModel.THETA_V, ThetaModel.THETA_Z1 -> false
                    ThetaModel.THETA_SC2 ->
                        checkVersion(ThetaSC2.VERSION_01_20.value)
                    ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> false
                    // Null lets the elvis fallback log and return false. A false from a known
                    // model is non-null, so it skips the fallback and is returned without logging.
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Update need for ExposureCompensationValue
     */
    fun isNeedSetExposureCompensationValue(): Boolean =
            infoResponse?.let {
                // THETA_S, THETA_SC, THETA_V, THETA_SC2 and THETA_SC2_B2B answer true; THETA,
                // THETA_M15, THETA_Z1 and THETA_X answer false. No firmware is compared, so the
                // answer depends only on the model.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15 -> false
                    ThetaModel.THETA_S, ThetaModel.THETA_SC, ThetaModel.THETA_V -> true
                    ThetaModel.THETA_Z1 -> false
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> true
                    ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Send Bracket parameter with 'existing setting' or not
     */
    fun isNeedSendBracketParameterBySettings(): Boolean =
            infoResponse?.let {
                // THETA_X is the only model that answers true, and isNewTypeBracketParameter and
                // isNeedSendTopBottomApplyAuto below use the same table.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S,
                    ThetaModel.THETA_SC, ThetaModel.THETA_V, ThetaModel.THETA_Z1,
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Need full set parameter of bracket or not
     */
    fun isNewTypeBracketParameter(): Boolean =
            infoResponse?.let {
                // Same table as isNeedSendBracketParameterBySettings, so callers that check both
                // get the same answer for every model.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S,
                    ThetaModel.THETA_SC, ThetaModel.THETA_V, ThetaModel.THETA_Z1,
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Need send top-bottom correction 'apply auto' or not
     */
    fun isNeedSendTopBottomApplyAuto(): Boolean =
            infoResponse?.let {
                // Again only THETA_X answers true; no info stored or an unknown model logs and
                // answers false.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S,
                    ThetaModel.THETA_SC, ThetaModel.THETA_V, ThetaModel.THETA_Z1,
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    fun isRunningPlugin(): Boolean =
            getStateObject()?.pluginRunning ?: false

    fun isPluginWebServer(): Boolean =
            getStateObject()?.pluginWebServer ?: false


    /**
     * Takes the model as an argument instead of reading the stored info, so it works before
     * setInfoObject and never logs. Since the argument is non-null, the when needs no null branch.
     */
    fun isVisibleBleButton(thetaModel: ThetaModel): Boolean =
            when (thetaModel) {
                ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S,
                ThetaModel.THETA_SC, ThetaModel.THETA_X -> false
                ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                ThetaModel.THETA_SC2_B2B -> true
            }

    /**
     * Differs from the BLE button table: THETA_X shows the CL button but not the BLE one, while
     * THETA_SC2 and THETA_SC2_B2B show BLE but not CL; THETA_V and THETA_Z1 show both.
     */
    fun isVisibleClButton(thetaModel: ThetaModel): Boolean =
            when (thetaModel) {
                ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S,
                ThetaModel.THETA_SC, ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_X -> true
            }

    /**
     * Picture control progress interval need adjust
     */
    fun isNeedAdjustCaptureInterval(): Boolean =
            infoResponse?.let {
                // The six models from THETA_S to THETA_SC2_B2B answer true; THETA, THETA_M15 and
                // THETA_X answer false.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15 -> false
                    ThetaModel.THETA_S, ThetaModel.THETA_SC, ThetaModel.THETA_V,
                    ThetaModel.THETA_Z1, ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> true
                    ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Show progress in bracket shootings
     */
    fun isNeedShowProgressInBracketShooting(): Boolean =
            infoResponse?.let {
                // Only THETA_X shows progress, the same model set that uses the new bracket
                // parameter format above.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S,
                    ThetaModel.THETA_SC, ThetaModel.THETA_V, ThetaModel.THETA_Z1,
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [Preset] in the settings
     */
    fun canUsePreset(): Boolean =
            infoResponse?.let {
                // Only THETA_SC2 and THETA_SC2_B2B offer presets; all other models and the unknown
                // case answer false.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S,
                    ThetaModel.THETA_SC, ThetaModel.THETA_V, ThetaModel.THETA_Z1 -> false
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> true
                    ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [DR-compensation, DR-contrast] in the settings
     */
    fun canUseDr(): Boolean =
            infoResponse?.let {
                // Every model from THETA_S to THETA_SC2_B2B answers true; THETA_X answers false
                // like the two first models.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15 -> false
                    ThetaModel.THETA_S, ThetaModel.THETA_SC, ThetaModel.THETA_V,
                    ThetaModel.THETA_Z1, ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> true
                    ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [HDR] in the settings
     */
    fun canUseHdr(): Boolean =
            infoResponse?.let {
                // THETA_S depends on firmware: checkVersion returns false when its firmware string
                // has a different number of dot-separated parts than ThetaS.VERSION_01_20's value,
                // even if it is newer.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15 -> false
                    ThetaModel.THETA_S -> checkVersion(ThetaS.VERSION_01_20.value)
                    // THETA_SC and every later model answer true without a firmware check.
                    ThetaModel.THETA_SC, ThetaModel.THETA_V, ThetaModel.THETA_Z1,
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [H.HDR] in the settings
     */
    fun canUseHHdr(): Boolean =
            infoResponse?.let {
                // Only THETA_V and THETA_Z1 can answer true, each against its own minimum version
                // constant, since firmware numbering differs per model.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V -> checkVersion(ThetaV.VERSION_3_10_1.value)
                    ThetaModel.THETA_Z1 -> checkVersion(ThetaZ1.VERSION_1_20_1.value)
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [4k/25p (Underwater)] in the settings
     */
    fun canUseUnderwater(): Boolean =
            infoResponse?.let {
                // THETA_V needs firmware at or above ThetaV.VERSION_3_20_1, THETA_Z1 answers
                // false, and THETA_SC2, THETA_SC2_B2B and THETA_X answer true outright.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V -> checkVersion(ThetaV.VERSION_3_20_1.value)
                    ThetaModel.THETA_Z1 -> false
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [White Balance - Color Temperature] in the settings
     */
    fun canUseColorTemperature(): Boolean =
            infoResponse?.let {
                // All models from THETA_S onward answer true with no firmware check; only THETA
                // and THETA_M15 answer false.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15 -> false
                    ThetaModel.THETA_S, ThetaModel.THETA_SC, ThetaModel.THETA_V, ThetaModel.THETA_Z1,
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [Aperture] in the settings
     */
    fun canUseAperture(): Boolean =
            infoResponse?.let {
                // THETA_Z1 is the only model that answers true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S,
                    ThetaModel.THETA_SC, ThetaModel.THETA_V, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> false
                    ThetaModel.THETA_Z1 -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [Manual exposure] in the settings
     */
    fun canUseManual(): Boolean =
            infoResponse?.let {
                // Same split as canUseColorTemperature: everything from THETA_S onward is true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15 -> false
                    ThetaModel.THETA_S, ThetaModel.THETA_SC, ThetaModel.THETA_V, ThetaModel.THETA_Z1,
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [changeMovieExposureProgram,exposureProgram] in the settings
     */
    fun canUseChangeEPOnVideo(): Boolean =
            infoResponse?.let {
                // THETA_V answers true only from ThetaV.VERSION_3_00_0 on; THETA_Z1 and THETA_X
                // answer true, and the SC2 pair false.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V -> checkVersion(ThetaV.VERSION_3_00_0.value)
                    ThetaModel.THETA_Z1 -> true
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [changeMovieParameter] in the settings
     */
    fun canUseChangeParameterOnVideo(): Boolean =
            infoResponse?.let {
                // THETA_V needs ThetaV.VERSION_1_10_1; THETA_Z1, THETA_SC2, THETA_SC2_B2B and
                // THETA_X answer true outright.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V -> checkVersion(ThetaV.VERSION_1_10_1.value)
                    ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [TimeShift] in the settings
     */
    fun canUseTimeShift(): Boolean =
            infoResponse?.let {
                // THETA_SC2_B2B is the only model that answers true; the shooting-method variant
                // below answers true for THETA_X alone, so no model passes both.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2 -> false
                    ThetaModel.THETA_SC2_B2B -> true
                    ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of timeShift in the shooting method
     */
    fun canUseTimeShiftInShootingMethod(): Boolean =
            infoResponse?.let {
                // Only THETA_X answers true here, unlike canUseTimeShift above.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of Composite in the settings
     */
    fun canUseComposite(): Boolean =
            infoResponse?.let {
                // THETA_S and THETA_SC each check their own version constant, THETA_Z1 answers
                // true, and THETA_V and the three newest models answer false.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15 -> false
                    ThetaModel.THETA_S -> checkVersion(ThetaS.VERSION_01_60.value)
                    ThetaModel.THETA_SC -> checkVersion(ThetaSC.VERSION_01_20.value)
                    ThetaModel.THETA_V -> false
                    ThetaModel.THETA_Z1 -> true
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [Bracket shooting] in the settings
     */
    fun canUseBracket(): Boolean =
            infoResponse?.let {
                // THETA_S and THETA_SC depend on firmware, and THETA_V and every later model
                // answer true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15 -> false
                    ThetaModel.THETA_S -> checkVersion(ThetaS.VERSION_01_82.value)
                    ThetaModel.THETA_SC -> checkVersion(ThetaSC.VERSION_01_20.value)
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of ISO Sensitivity and Shutter speed in New type [Bracket shooting parameter]
     */
    fun canUseBracketFullParameter(): Boolean =
            infoResponse?.let {
                // Only THETA_Z1 answers true; THETA_X uses the new bracket format per
                // isNewTypeBracketParameter but still answers false here.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S,
                    ThetaModel.THETA_SC, ThetaModel.THETA_V -> false
                    ThetaModel.THETA_Z1 -> true
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [captureMode,exposureDelay, shootVideoCount, shootIntervalSeconds, autoStitch, waterProof]
     * in the settings
     */
    fun canUseV3BracketParameter(): Boolean =
            infoResponse?.let {
                // THETA_V needs ThetaV.VERSION_3_00_0; THETA_Z1 and THETA_X answer true and the
                // SC2 pair false, the same table as canUseChangeEPOnVideo.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V -> checkVersion(ThetaV.VERSION_3_00_0.value)
                    ThetaModel.THETA_Z1 -> true
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [Codec] in the settings
     */
    fun canUseCodec(): Boolean =
            infoResponse?.let {
                // THETA_V, THETA_Z1 and THETA_X answer true; canUseDefaultCodec further down
                // answers true for exactly the SC2 pair instead.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1 -> true
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [Bitrate] in the settings
     */
    fun canUseBitrate(): Boolean =
            infoResponse?.let {
                // THETA_V depends on ThetaV.VERSION_3_00_0, while THETA_Z1, THETA_SC2,
                // THETA_SC2_B2B and THETA_X answer true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V -> checkVersion(ThetaV.VERSION_3_00_0.value)
                    ThetaModel.THETA_Z1, ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B,
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [Recordable Time] in the settings
     */
    fun canUseMaxRecordableTime(): Boolean =
            infoResponse?.let {
                // THETA_V, THETA_Z1 and THETA_X answer true; no firmware is compared.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1 -> true
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [Gain] in the settings
     */
    fun canUseGain(): Boolean =
            infoResponse?.let {
                // Every model from THETA_V onward answers true and all earlier ones false.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [Gain-Mute] in the settings
     */
    fun canUseGainMute(): Boolean =
            infoResponse?.let {
                // THETA_V depends on ThetaV.VERSION_2_50_1, THETA_Z1 and the SC2 pair answer true,
                // and THETA_X answers false.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V -> checkVersion(ThetaV.VERSION_2_50_1.value)
                    ThetaModel.THETA_Z1, ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> true
                    ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [Self-timer] in the settings
     */
    fun canUseSelfTimer(captureMode: CaptureMode): Boolean =
            if (captureMode.isImage()) canUseSelfTimerOnImage() else canUseSelfTimerOnVideo()

    /**
     * Whether to display of [Self-timer] for image in the settings
     */
    fun canUseSelfTimerOnImage(): Boolean =
            infoResponse?.let {
                // Only THETA_S depends on firmware; THETA_SC and all later models answer true.
                // canUseSelfTimer calls this one when the capture mode is an image mode.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15 -> false
                    ThetaModel.THETA_S -> checkVersion(ThetaS.VERSION_01_41.value)
                    ThetaModel.THETA_SC, ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [Self-timer] for video in the settings
     */
    fun canUseSelfTimerOnVideo(): Boolean =
            infoResponse?.let {
                // The video branch of canUseSelfTimer: THETA_V shares ThetaV.VERSION_2_50_1 with
                // canUseGainMute, and later models answer true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V -> checkVersion(ThetaV.VERSION_2_50_1.value)
                    ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [Shooting Method] in the settings
     */
    fun canUseShootingMethod(): Boolean =
            infoResponse?.let {
                // THETA_Z1 and THETA_X answer true; canUseFunction below uses the identical table.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V -> false
                    ThetaModel.THETA_Z1 -> true
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [Function] in the settings
     */
    fun canUseFunction(): Boolean =
            infoResponse?.let {
                // Same answers as canUseShootingMethod for every model.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V -> false
                    ThetaModel.THETA_Z1 -> true
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [Self-timer] in the [Function]
     */
    fun canUseSelfTimerOfFunction(): Boolean =
            infoResponse?.let {
                // Only THETA_Z1 answers true, so on THETA_X canUseFunction is true while this is
                // false.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V -> false
                    ThetaModel.THETA_Z1 -> true
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [My Setting] in the settings
     */
    fun canUseMySetting(): Boolean =
            infoResponse?.let {
                // Three models depend on firmware, each against its own constant; THETA_Z1 and
                // newer answer true outright.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15 -> false
                    ThetaModel.THETA_S -> checkVersion(ThetaS.VERSION_01_82.value)
                    ThetaModel.THETA_SC -> checkVersion(ThetaSC.VERSION_01_20.value)
                    ThetaModel.THETA_V -> checkVersion(ThetaV.VERSION_2_30_1.value)
                    ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * set video-stitching (movie_stitching)
     */
    fun canUseVideoStitching(): Boolean =
            infoResponse?.let {
                // THETA_V needs ThetaV.VERSION_1_10_1, THETA_Z1 answers true, and the SC2 pair and
                // THETA_X answer false.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V -> checkVersion(ThetaV.VERSION_1_10_1.value)
                    ThetaModel.THETA_Z1 -> true
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [ISO Auto High Limit] in the settings
     */
    fun canUseIsoAutoHighLimit(): Boolean =
            infoResponse?.let {
                // THETA_Z1, THETA_SC2, THETA_SC2_B2B and THETA_X answer true; THETA_V and earlier
                // answer false.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V -> false
                    ThetaModel.THETA_Z1, ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B,
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [AE bracket] in the settings
     */
    fun canUseAEBracket(): Boolean =
            infoResponse?.let {
                // Only THETA_Z1 can answer true, and only from ThetaZ1.VERSION_2_10_1 on.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S,
                    ThetaModel.THETA_SC, ThetaModel.THETA_V -> false
                    ThetaModel.THETA_Z1 -> checkVersion(ThetaZ1.VERSION_2_10_1.value)
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [WaterProof] in the settings
     */
    fun canUseWaterHousing(): Boolean =
            infoResponse?.let {
                // Only THETA_X can answer true, gated by ThetaX.VERSION_1_40_0.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> checkVersion(ThetaX.VERSION_1_40_0.value)
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [Visibility reduction] in the settings
     */
    fun canUseVisibilityReduction(): Boolean =
            infoResponse?.let {
                // Only THETA_Z1 can answer true, gated by ThetaZ1.VERSION_1_10_1.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S,
                    ThetaModel.THETA_SC, ThetaModel.THETA_V -> false
                    ThetaModel.THETA_Z1 -> checkVersion(ThetaZ1.VERSION_1_10_1.value)
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [Still image size] in the settings
     */
    fun canUseChangeStillImageSize(): Boolean =
            infoResponse?.let {
                // THETA_S, THETA_SC and THETA_X answer true; THETA_V through THETA_SC2_B2B answer
                // false.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15 -> false
                    ThetaModel.THETA_S, ThetaModel.THETA_SC -> true
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1,
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }


    /**
     * Whether to display of [White Balance - Color Temperature] in the image settings
     */
    fun canUseColorTemperatureOnImage(): Boolean =
            infoResponse?.let {
                // THETA_S and THETA_SC use the same version constants as canUseBracket and
                // canUseMySetting; THETA_V and later answer true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15 -> false
                    ThetaModel.THETA_S -> checkVersion(ThetaS.VERSION_01_82.value)
                    ThetaModel.THETA_SC -> checkVersion(ThetaSC.VERSION_01_20.value)
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }


    /**
     * Whether to display of [White Balance - Color Temperature] in the video settings
     */
    fun canUseColorTemperatureOnVideo(): Boolean =
            infoResponse?.let {
                // THETA_V needs ThetaV.VERSION_1_10_1; THETA_S and THETA_SC answer false here
                // though canUseColorTemperatureOnImage can be true for them.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V -> checkVersion(ThetaV.VERSION_1_10_1.value)
                    ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [Interval (Zenith correction)] in the settings
     */
    fun canUseIntervalZenith(): Boolean =
            infoResponse?.let {
                // Only THETA_V and THETA_Z1 can answer true, each against its own version
                // constant.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V -> checkVersion(ThetaV.VERSION_3_40_1.value)
                    ThetaModel.THETA_Z1 -> checkVersion(ThetaZ1.VERSION_1_50_1.value)
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [Extended shutter speed] in the settings
     */
    fun canUseExtendedShutterSpeed(): Boolean =
            infoResponse?.let {
                // Same firmware gates as canUseIntervalZenith for THETA_V and THETA_Z1, but
                // THETA_X answers true here without a version check.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V -> checkVersion(ThetaV.VERSION_3_40_1.value)
                    ThetaModel.THETA_Z1 -> checkVersion(ThetaZ1.VERSION_1_50_1.value)
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [Continuous Live Mode] in the settings
     */
    fun canUseCLMode(): Boolean =
            infoResponse?.let {
                // THETA_V needs ThetaV.VERSION_2_00_2, while isVisibleClButton shows the CL button
                // for THETA_V regardless of firmware; THETA_Z1 and THETA_X answer true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V -> checkVersion(ThetaV.VERSION_2_00_2.value)
                    ThetaModel.THETA_Z1 -> true
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display or init of [changeCameraWlanPassword] and [cameraWlanPassword] in the settings
     */
    fun canUseCameraWlanPassword(): Boolean =
            infoResponse?.let {
                // The only check that gates THETA on firmware, here Theta.VERSION_01_31; every
                // other model answers true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA -> checkVersion(Theta.VERSION_01_31.value)
                    ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display or init of [mySettingChanged] in the settings
     */
    fun canUseMySettingChanged(): Boolean =
            infoResponse?.let {
                // THETA_Z1 and THETA_X answer true; all other models answer false.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V -> false
                    ThetaModel.THETA_Z1 -> true
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display or init of [offDelay] in the settings
     */
    fun canUseOffDelay(): Boolean =
            infoResponse?.let {
                // THETA_V, THETA_Z1 and THETA_X answer true; the SC2 pair and earlier models
                // answer false.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1 -> true
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display or init of [Video top-bottom correction] in the settings
     */
    fun canUseVideoTopBottom(): Boolean =
            infoResponse?.let {
                // Only THETA_X answers true, the same table as isNeedSendTopBottomApplyAuto.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display or init of [batteryLevelPct] in the settings
     */
    fun canUseBatteryPercent(): Boolean =
            infoResponse?.let {
                // THETA_V, THETA_Z1 and THETA_X answer true, the same table as canUseOffDelay.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1 -> true
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [WLAN frequency] in the settings
     */
    fun canUseSupportWlanFrequency(): Boolean =
            infoResponse?.let {
                // Same table as canUseBatteryPercent, with no firmware check.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1 -> true
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [aiAutoThumbnailEnabled] in the settings
     */
    fun canUseAiAutoThumbnail(): Boolean =
            infoResponse?.let {
                // Only THETA_X answers true.
                when (ThetaModel.getFromValue(it.model!!, it.serialNumber!!)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [faceDetect] in the settings
     */
    fun canUseFaceDetect(): Boolean =
            infoResponse?.let {
                // Only THETA_X answers true, the same as canUseAiAutoThumbnail.
                when (ThetaModel.getFromValue(it.model!!, it.serialNumber!!)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [ShowCameraLicense] in the settings
     */
    fun canUseShowCameraLicense(): Boolean =
            infoResponse?.let {
                // Every model from THETA_V onward answers true; canUseFirmwareUpdate below has the
                // same table.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [FwFwVer] in the settings
     */
    fun canUseFirmwareUpdate(): Boolean =
            infoResponse?.let {
                // THETA_V and all later models answer true; THETA through THETA_SC answer false.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [BleRemoteController] in the settings
     */
    fun canUseBleRemoteController(): Boolean =
            infoResponse?.let {
                // Only THETA_V and THETA_Z1 can answer true, each against its own version
                // constant.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V -> checkVersion(ThetaV.VERSION_3_21_1.value)
                    ThetaModel.THETA_Z1 -> checkVersion(ThetaZ1.VERSION_1_31_1.value)
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [BluetoothRole] in the settings
     */
    fun canUseBluetoothRole(): Boolean =
            infoResponse?.let {
                // Only THETA_SC2 and THETA_SC2_B2B answer true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1 -> false
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> true
                    ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [HighIso in Video] in the settings
     */
    fun canUseHighIso(captureMode: CaptureMode?): Boolean =
            infoResponse?.let {
                // Only THETA_V can answer true, and only when captureMode is VIDEO; && evaluates
                // left to right, so checkVersion runs only for video, and a null captureMode gives
                // false.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V -> captureMode == CaptureMode.VIDEO &&
                            checkVersion(ThetaV.VERSION_3_00_1.value)
                    ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [plugin] in the settings
     */
    fun canUsePlugin(): Boolean =
            infoResponse?.let {
                // THETA_V, THETA_Z1 and THETA_X answer true without a firmware check.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1 -> true
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [plugin active change] in the settings
     */
    fun canUseChangePlugin(): Boolean =
            infoResponse?.let {
                // THETA_V needs ThetaV.VERSION_2_10_1, even though canUsePlugin is true for every
                // THETA_V.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V -> checkVersion(ThetaV.VERSION_2_10_1.value)
                    ThetaModel.THETA_Z1 -> true
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [multiPlugins] in the settings
     */
    fun canUseMultiPlugins(): Boolean =
            infoResponse?.let {
                // THETA_Z1 and THETA_X answer true; THETA_V answers false though it can use
                // plugins.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V -> false
                    ThetaModel.THETA_Z1 -> true
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether use command of [getFullFirm] in the settings
     */
    fun canUseOnlyGetFullFirm(thetaModel: ThetaModel?): Boolean =
            thetaModel?.let {
                // Reads the model passed in rather than the stored info, so a caller can ask
                // before setInfoObject; a null argument logs and answers false, and only THETA_SC2
                // and THETA_SC2_B2B answer true.
                when (it) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S,
                    ThetaModel.THETA_SC, ThetaModel.THETA_V, ThetaModel.THETA_Z1 -> false
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> true
                    ThetaModel.THETA_X -> false
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether display of [CaptureMode, Resolution, ] in the settings
     */
    fun canUseFullVideoSetting(): Boolean =
            infoResponse?.let {
                // THETA_V depends on ThetaV.VERSION_3_00_0; THETA_Z1 and THETA_X answer true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V -> checkVersion(ThetaV.VERSION_3_00_0.value)
                    ThetaModel.THETA_Z1 -> true
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [convertVideoFormat] in the settings
     */
    fun canUseConvertVideoFormat(): Boolean =
            infoResponse?.let {
                // THETA_V, THETA_Z1 and THETA_X answer true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1 -> true
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [BLE] in the settings
     */
    fun canUseBle(): Boolean =
            infoResponse?.let {
                // Same answers as isVisibleBleButton, but read from the stored info, and it logs
                // when no model is known.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> true
                    ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [ConvertVideoDownSize] in the settings
     */
    fun canUseVideoConvertDownSize(): Boolean =
            infoResponse?.let {
                // Only THETA_V and THETA_Z1 answer true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S,
                    ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1 -> true
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [videoZenithCorrection] in the settings.
     */
    fun canUseVideoZenithCorrection(): Boolean =
            infoResponse?.let {
                // THETA_V through THETA_SC2_B2B answer true; THETA_X answers false.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> true
                    ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [Setting gpsInfo] in the settings
     */
    fun canUseAGps(): Boolean =
            infoResponse?.let {
                // Only THETA_X answers true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [shutterReleaseCounts] in the settings
     */
    fun canUseReleaseCounts(): Boolean =
            infoResponse?.let {
                // THETA_V and THETA_Z1 depend on their own version constants; all other models
                // answer false.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V -> checkVersion(ThetaV.VERSION_3_20_1.value)
                    ThetaModel.THETA_Z1 -> checkVersion(ThetaZ1.VERSION_1_31_1.value)
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [lockTheta] in the settings
     */
    fun canUseLockTheta(): Boolean =
            infoResponse?.let {
                // Only THETA_X answers true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to Always use of [AlwaysUseShootingMethod] in the settings
     */
    fun canUseAlwaysUseShootingMethod(): Boolean =
            infoResponse?.let {
                // Only THETA_X answers true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [Bitrate economy] in the settings
     */
    fun canUseBitrateEconomy(): Boolean =
            infoResponse?.let {
                // Only THETA_X answers true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [powerSaving] in the settings
     */
    fun canUsePowerSaving(): Boolean =
            infoResponse?.let {
                // Only THETA_X answers true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [Animation photo] in the settings
     */
    fun canUseAnimationPhoto(): Boolean =
            infoResponse?.let {
                // The table is inverted from most others: every model except THETA_X answers true,
                // including THETA and THETA_M15, while an unknown model still falls back to false.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> true
                    ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [GainExternal] in the settings
     */
    fun canUseGainExternal(): Boolean =
            infoResponse?.let {
                // Only THETA_X answers true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [ContinuousShooting] in the settings
     */
    fun canUseContinuous(): Boolean =
            infoResponse?.let {
                // Only THETA_X answers true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to Always use of [getMySettingButton] in the settings
     */
    fun canUseGetMySettingButton(): Boolean =
            infoResponse?.let {
                // THETA_Z1 and THETA_X answer true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V -> false
                    ThetaModel.THETA_Z1 -> true
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether to display of [exposureDelayOffValue] in the settings
     */
    fun canUseExposureDelayOffValue(): Boolean =
            infoResponse?.let {
                // THETA_Z1 and THETA_X answer true, the same table as canUseGetMySettingButton.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V -> false
                    ThetaModel.THETA_Z1 -> true
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether 'filters' is include in the command or not
     */
    fun canUseSendFilterOnlyNormalProgram(): Boolean =
            infoResponse?.let {
                // THETA_Z1 and THETA_X answer true; every other model answers false.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V -> false
                    ThetaModel.THETA_Z1 -> true
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Answers true for THETA_Z1 and THETA_X and false for all other models; no info stored logs
     * and answers false.
     */
    fun canUseFileFormat(): Boolean =
            infoResponse?.let {
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V -> false
                    ThetaModel.THETA_Z1 -> true
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Display setting MySetting Gain
     */
    fun canUseSetMySettingGain(): Boolean =
            infoResponse?.let {
                // Only THETA_X answers true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Display pluginList
     */
    fun canUsePluginList(): Boolean =
            infoResponse?.let {
                // Only THETA_X answers true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Display filters-normalFilter
     */
    fun canUseFilter(): Boolean =
            infoResponse?.let {
                // Every model from THETA_S onward answers true; only THETA and THETA_M15 answer
                // false.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15 -> false
                    ThetaModel.THETA_S, ThetaModel.THETA_SC, ThetaModel.THETA_V, ThetaModel.THETA_Z1,
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether 'RAW' filter can be used or not
     */
    fun canUseFilterRaw(): Boolean =
            infoResponse?.let {
                // Only THETA_Z1 can answer true, from ThetaZ1.VERSION_2_00_0 on.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V -> false
                    ThetaModel.THETA_Z1 -> checkVersion(ThetaZ1.VERSION_2_00_0.value)
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether 5.7k can be used or not
     */
    fun canUse5point7k(): Boolean =
            infoResponse?.let {
                // Only THETA_X answers true, with no firmware check.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Convert video to 5.7k
     */
    fun canUseConvert5point7k(): Boolean =
            infoResponse?.let {
                // THETA_X needs ThetaX.VERSION_1_10_0, whereas canUse5point7k answers true for any
                // THETA_X firmware.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> checkVersion(ThetaX.VERSION_1_10_0.value)
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether 8k can be used or not
     */
    fun canUse8k(): Boolean =
            infoResponse?.let {
                // THETA_X needs ThetaX.VERSION_1_20_0; with firmware below that, checkVersion
                // finds a smaller part first and answers false.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> checkVersion(ThetaX.VERSION_1_20_0.value)
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Preview with dual-fish eye (no stitched)
     */
    fun canUseDualFishEye(): Boolean =
            infoResponse?.let {
                // THETA_S through THETA_SC2_B2B answer true; THETA_X answers false like the first
                // two models.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15 ->
                        false
                    ThetaModel.THETA_S, ThetaModel.THETA_SC, ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B ->
                        true
                    ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Abort bracket shooting during shooting
     */
    fun canUseCancelBracketShooting(): Boolean =
            infoResponse?.let {
                // Same table as canUseDualFishEye.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15 ->
                        false
                    ThetaModel.THETA_S, ThetaModel.THETA_SC, ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B ->
                        true
                    ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Answers true only for THETA_X; all other models and the unknown case answer false.
     */
    fun canUseFileFormatKilo(): Boolean =
            infoResponse?.let {
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * use mySetting bitrate
     */
    fun canUseBitrateInMySetting(): Boolean =
            infoResponse?.let {
                // Only THETA_X answers true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * use sdcard for capture
     */
    fun canUseSdCard(): Boolean =
            infoResponse?.let {
                // Only THETA_X answers true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Inverted table: every model except THETA_X answers true, and no info stored still answers
     * false through the fallback.
     */
    fun canUseShutterVolumeMax100(): Boolean =
            infoResponse?.let {
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> true
                    ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * frame rate setting
     */
    fun canUseFrameRate(): Boolean =
            infoResponse?.let {
                // Only THETA_X answers true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Answers true only for THETA_X, with no firmware check.
     */
    fun canUseConvertVideo5kFor4k(): Boolean =
            infoResponse?.let {
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * offset a few seconds from PC/tablet when change date.
     */
    fun canUseSettingDateOffByCamera(): Boolean =
            infoResponse?.let {
                // Only THETA_X answers true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * ISO AUTO HIGH LIMIT   100 setting
     */
    fun canUseIsoAutoHighLimit100(): Boolean =
            infoResponse?.let {
                // Only THETA_X answers true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * ISO AUTO HIGH LIMIT 6400 setting
     */
    fun canUseIsoAutoHighLimit6400(isImage: Boolean): Boolean =
            infoResponse?.let {
                // THETA_Z1 answers true for any mode, THETA_SC2 and THETA_SC2_B2B answer true only
                // when isImage is false, and THETA_X answers false.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S,
                    ThetaModel.THETA_SC, ThetaModel.THETA_V -> false
                    ThetaModel.THETA_Z1 -> true
                    ThetaModel.THETA_SC2 -> !isImage
                    ThetaModel.THETA_SC2_B2B -> !isImage
                    ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * THETA_V depends on ThetaV.VERSION_2_00_2, the same gate as canUseCLMode; THETA_Z1 answers
     * true, and THETA_X and the SC2 pair answer false.
     */
    fun canUseAccessPointSetting(): Boolean =
            infoResponse?.let {
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S,
                    ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V ->
                        checkVersion(ThetaV.VERSION_2_00_2.value)
                    ThetaModel.THETA_Z1 -> true
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether Shutter speed has 50 and 40 or not
     */
    fun canUseShutterSpeed50and40(): Boolean =
            infoResponse?.let {
                // Only THETA_X answers true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether Shutter speed can use shutter speed under 1/8000 or not
     */
    fun canUseShutterSpeedUnder0point000125(): Boolean =
            infoResponse?.let {
                // THETA_SC and every later model answer true; THETA_S answers false here.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S -> false
                    ThetaModel.THETA_SC, ThetaModel.THETA_V, ThetaModel.THETA_Z1,
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether Shutter speed can use shutter speed under 1/10000 or not
     */
    fun canUseShutterSpeedUnder0point0001(): Boolean =
            infoResponse?.let {
                // THETA_V and every later model answer true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B, ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether Shutter speed can use shutter speed 1/12800 or not
     */
    fun canUseShutterSpeed0point00007812(): Boolean =
            infoResponse?.let {
                // Only THETA_X answers true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether Shutter speed can use shutter speed under 1/20000 or not
     */
    fun canUseShutterSpeedUnder0point00005(): Boolean =
            infoResponse?.let {
                // THETA_V through THETA_SC2_B2B answer true; THETA_X answers false.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> true
                    ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether it can display Remove Battery in the settings or not
     */
    fun canUseRemoveBattery(): Boolean =
            infoResponse?.let {
                // Only THETA_X answers true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether it can display LivePreview In BracketSetting or not
     */
    fun canUseShowLivePreviewInBracketSetting(): Boolean {
        // Written with early returns instead of the elvis fallback, and gated on Wi-Fi: with
        // isConnectedWifi false the model is never looked at.
        if (isConnectedWifi()) {
            infoResponse?.let {
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    // Each return leaves the method directly from inside the let lambda, since let
                    // is inline.
                    ThetaModel.THETA, ThetaModel.THETA_M15 -> return false
                    ThetaModel.THETA_S, ThetaModel.THETA_SC, ThetaModel.THETA_V,
                    ThetaModel.THETA_Z1, ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B ->
                        return true
                    ThetaModel.THETA_X -> return false
                    // An unknown model does nothing here and drops out of the let to the log and
                    // false below.
                    null -> {}
                }
            }
        }
        // Reached with Wi-Fi not connected, with no info stored or with an unknown model; all
        // three log the same model error.
        Timber.e("Theta model define failed.")
        return false
    }

    /**
     * Whether it can use Image Top and Bottom Correction In settings or not
     */
    fun canUseImageTopBottomCorrection(): Boolean =
            infoResponse?.let {
                // THETA_V depends on ThetaV.VERSION_3_00_0; THETA_Z1 and THETA_X answer true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC -> false
                    ThetaModel.THETA_V ->
                        checkVersion(ThetaV.VERSION_3_00_0.value)
                    ThetaModel.THETA_Z1 -> true
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether it can use 11k Image Size In settings or not
     */
    fun canUse11kImageSize(): Boolean =
            infoResponse?.let {
                // Only THETA_X answers true.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S,
                    ThetaModel.THETA_SC, ThetaModel.THETA_V, ThetaModel.THETA_Z1,
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> true
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether it can use second authentication for bluetooth or not
     */
    fun canUseSecondAuthBluetooth(): Boolean =
            infoResponse?.let {
                // Only THETA_X can answer true, from ThetaX.VERSION_1_21_0 on.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1, ThetaModel.THETA_SC2,
                    ThetaModel.THETA_SC2_B2B -> false
                    ThetaModel.THETA_X -> checkVersion(ThetaX.VERSION_1_21_0.value)
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Whether it can use White Balance Auto Strength or not
     */
    fun canUseWhiteBalanceAutoStrength(): Boolean =
            infoResponse?.let {
                // THETA_Z1, THETA_SC2 and THETA_SC2_B2B each compare against their own version
                // constant; THETA_X and earlier models answer false.
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC, ThetaModel.THETA_V -> false
                    ThetaModel.THETA_Z1 ->
                        checkVersion(ThetaZ1.VERSION_2_20_3.value)
                    ThetaModel.THETA_SC2 ->
                        checkVersion(ThetaSC2.VERSION_01_82.value)
                    ThetaModel.THETA_SC2_B2B ->
                        checkVersion(ThetaSC2B.VERSION_06_52.value)
                    ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * THETA_SC2 and THETA_SC2_B2B answer true; among THETA_V and later this is the reverse of
     * canUseCodec.
     */
    fun canUseDefaultCodec(): Boolean =
            infoResponse?.let {
                when (ThetaModel.getFromValue(it.model, it.serialNumber)) {
                    ThetaModel.THETA, ThetaModel.THETA_M15, ThetaModel.THETA_S, ThetaModel.THETA_SC,
                    ThetaModel.THETA_V, ThetaModel.THETA_Z1 -> false
                    ThetaModel.THETA_SC2, ThetaModel.THETA_SC2_B2B -> true
                    ThetaModel.THETA_X -> false
                    null -> null
                }
            } ?: run {
                Timber.e("Theta model define failed.")
                false
            }

    /**
     * Returns true when the stored firmware version is at or above the given version, comparing
     * dot-separated parts as integers; it is called only from inside infoResponse?.let blocks, so
     * the info is present then.
     */
    private fun checkVersion(version: String): Boolean {
        // A part that is not a plain integer makes toInt throw NumberFormatException in the loop
        // below.
        val checkVersion = infoResponse!!.firmwareVersion.split(".")
        val thisVersion = version.split(".")

        // Strings with different part counts are never compared: firmware 1.20.1 against 1.20
        // returns false.
        if (checkVersion.size != thisVersion.size) return false

        // The first unequal part decides. Firmware 3.40.1 against 3.10.1: 3 equals 3, then 40 is
        // above 10 so it returns true; 3.05.1 against 3.10.1 returns false at the second part.
        // Leading zeros do not matter because parts are compared as numbers.
        checkVersion.forEachIndexed { index, s ->
            if (s.toInt() != thisVersion[index].toInt()) {
                return s.toInt() > thisVersion[index].toInt()
            }
        }

        // Every part equal means the versions match, which counts as supported.
        return true
    }
}

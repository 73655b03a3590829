/*
 * Gets the camera ready before the app moves to a screen chosen by a ConnectionType, and returns a
 * PrepareTransitionResult that says whether that move can go ahead. When ThetaObject.isV1() is
 * true, it reads values through ptpipRepository; otherwise it sends state, option and my-setting
 * queries through thetaRepository or networkRepository. What it reads is written into two places
 * other screens use: the ThetaObject globals and SharedRepository. The order of writes matters
 * because later steps read back what earlier steps stored, such as the capture mode, shooting
 * method and time-shift flag. On the non-V1 paths, a camera error of DISABLE_COMMAND becomes
 * DevicedBusyError and any other failure becomes Error.
 */
package com.galvitro.di.repository

import com.galvitro.common.results.NetworkResult
import com.galvitro.common.results.PrepareTransitionResult
import com.galvitro.ptpiplibrary.entity.StorageInfo
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.objects.Options
import com.galvitro.thetalibrary.values.Aperture
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.Errors
import com.galvitro.thetalibrary.values.ExposureCompensation
import com.galvitro.thetalibrary.values.ExposureDelay
import com.galvitro.thetalibrary.values.ExposureProgram
import com.galvitro.thetalibrary.values.Filter
import com.galvitro.thetalibrary.values.Function
import com.galvitro.thetalibrary.values.Iso
import com.galvitro.thetalibrary.values.MaxRecordableTime
import com.galvitro.thetalibrary.values.OptionsName
import com.galvitro.thetalibrary.values.ShootingMethod
import com.galvitro.thetalibrary.values.ShutterSpeed
import com.galvitro.thetalibrary.values.State
import com.galvitro.thetalibrary.values.WhiteBalance
import com.galvitro.thetalibrary.values.theta.ThetaModel
import com.galvitro.values.ConnectionType

import javax.inject.Inject
import javax.inject.Singleton

import timber.log.Timber

/**
 * Injected as a singleton and holds no fields of its own beyond the four repositories; all state
 * lives in ThetaObject and SharedRepository.
 */
@Singleton
class TransitionRepository @Inject constructor(
    private val networkRepository: NetworkRepository,
    private val thetaRepository: ThetaRepository,
    private val ptpipRepository: PtpipRepository,
    private val sharedRepository: SharedRepository
) {

    /**
     * Entry point. For non-V1 cameras it first refreshes ThetaObject's state, then dispatches on
     * connectionType; isNeedGetOptionForMySetting is only read on the MY_SETTING branch.
     */
    suspend fun prepareTransition(
        connectionType: ConnectionType,
        isNeedGetOptionForMySetting: Boolean = false
    ): PrepareTransitionResult {
        // A null state is ignored here, so a failed fetch does not stop the dispatch; branches
        // that need a fresh state fetch it again and fail on null themselves.
        if (!ThetaObject.isV1()) {
            val state = thetaRepository.getStateAsync()
            if (state != null) {
                ThetaObject.setState(state)
            }
        }
        // The when is exhaustive over ConnectionType with no else, so adding an enum value forces
        // a new branch here.
        return when (connectionType) {
            ConnectionType.SHOOTING -> prepareTransitionForShooting()
            ConnectionType.CAMERA -> prepareTransitionForCamera()
            ConnectionType.SHOOTING_SETTING -> prepareTransitionForShootingSetting()
            ConnectionType.CAMERA_SETTING -> prepareTransitionForCameraSetting()
            ConnectionType.FW_UPDATE -> prepareTransitionForFwUpdate()
            ConnectionType.MY_SETTING ->
                prepareTransitionMySetting(isNeedGetOptionForMySetting)

            // PREPARE needs no camera reads beyond the state refresh above and succeeds at once.
            ConnectionType.PREPARE -> PrepareTransitionResult.Success(ConnectionType.PREPARE)
        }
    }

    /**
     * Picks the PTP/IP or web-API preparation; both paths report success as Success(SHOOTING).
     */
    private suspend fun prepareTransitionForShooting(): PrepareTransitionResult {
        return if (ThetaObject.isV1()) {
            prepareTransitionForShootingV1()
        } else {
            prepareTransitionForShootingV2()
        }
    }

    /**
     * Order is state, then capture mode, then option queries chosen by capabilities and mode, then
     * my-setting refresh, then mode-specific remaining-capacity options. State or capture mode
     * missing is an immediate Error, while most later option failures are only logged.
     */
    private suspend fun prepareTransitionForShootingV2(): PrepareTransitionResult {
        val state = thetaRepository.getStateAsync()
        if (state == null) {
            return PrepareTransitionResult.Error
        } else {
            ThetaObject.setState(state)
        }

        // The capture mode is stored before being read back at the next step, so the option list
        // below is always built from the mode the camera just reported.
        val fetchedMode = thetaRepository.getCaptureModeAsync()
        if (fetchedMode != null) {
            sharedRepository.saveCaptureMode(fetchedMode)
        } else {
            return PrepareTransitionResult.Error
        }

        // Read from SharedRepository rather than using fetchedMode directly, so any conversion
        // done by save/load applies to the mode used below.
        val currentMode = sharedRepository.loadCaptureMode()

        // Cached once because it gates both the big exposure group here and the FILTER option in
        // the image branch below.
        val canUseLockTheta = ThetaObject.canUseLockTheta()
        val optionList: ArrayList<OptionsName> = arrayListOf()
        if (canUseLockTheta) {
            optionList.add(OptionsName.SHOOTING_METHOD)
            optionList.add(OptionsName.EXPOSURE_PROGRAM)
            optionList.add(OptionsName.APERTURE)
            optionList.add(OptionsName.SHUTTER_SPEED)
            optionList.add(OptionsName.ISO)
            optionList.add(OptionsName.EXPOSURE_COMPENSATION)
            optionList.add(OptionsName.WHITE_BALANCE)
            optionList.add(OptionsName.COLOR_TEMPERATURE)
            optionList.add(OptionsName.CAPTURE_INTERVAL)
            optionList.add(OptionsName.CAPTURE_NUMBER)
            optionList.add(OptionsName.AUTO_BRACKET)
        }

        // The list can hold the same name twice, for example CAPTURE_NUMBER when both lock-theta
        // and OSC2 apply; each capability check adds independently.
        if (ThetaObject.canUseFunction()) {
            optionList.add(OptionsName.FUNCTION)
        }

        if (ThetaObject.isOSC2()) {
            optionList.add(OptionsName.CAPTURE_NUMBER)
            optionList.add(OptionsName.CAPTURE_INTERVAL)
        }

        if (ThetaObject.canUseComposite()) {
            optionList.add(OptionsName.COMPOSITE_SHOOTING_TIME)
            optionList.add(OptionsName.COMPOSITE_SHOOTING_OUTPUT_INTERVAL)
        }

        // Self-timer (EXPOSURE_DELAY) is requested under a video capability in VIDEO mode and an
        // image capability in IMAGE, INTERVAL and PRESET; other modes add nothing here.
        when (currentMode) {
            CaptureMode.VIDEO -> {
                if (ThetaObject.canUseSelfTimerOnVideo()) {
                    optionList.add(OptionsName.EXPOSURE_DELAY)
                }
            }

            CaptureMode.IMAGE, CaptureMode.INTERVAL, CaptureMode.PRESET -> {
                if (ThetaObject.canUseSelfTimerOnImage()) {
                    optionList.add(OptionsName.EXPOSURE_DELAY)
                    // TIME_SHIFT is requested only inside the image self-timer branch, either for
                    // THETA_SC2_B2B in PRESET mode or when the model supports time shift as a
                    // shooting method.
                    if ((ThetaObject.getModel() == ThetaModel.THETA_SC2_B2B &&
                                currentMode == CaptureMode.PRESET) || ThetaObject.canUseTimeShiftInShootingMethod()) {
                        optionList.add(OptionsName.TIME_SHIFT)
                    }
                }
                if (ThetaObject.canUseContinuous()) {
                    optionList.add(OptionsName.CONTINUOUS_NUMBER)
                }
                if (canUseLockTheta) {
                    optionList.add(OptionsName.FILTER)
                }
            }

            else -> {}
        }

        // Skipped when no capability added anything, so a camera with none of these features makes
        // no options call here.
        if (optionList.isNotEmpty()) {
            val state = thetaRepository.getOptionsAsync(optionList)
            if (state is NetworkResult.Success) {
                // Each returned option is converted through its type's getFromValue and saved only
                // when both the raw value and the conversion are non-null; an absent option leaves
                // the stored value unchanged.
                state.commandsResponse.results?.options?.let { options ->
                    options?._shootingMethod?.let {
                        ShootingMethod.getFromValue(it)?.let { shootingMethod ->
                            sharedRepository.saveShootingMethod(shootingMethod)
                        }
                    }

                    // Compares the stored shooting method, which the step above just updated if
                    // the camera returned one; if it did not, the earlier stored value decides.
                    // Under BRACKET, exposure program and white balance are not saved.
                    if (sharedRepository.loadShootingMethod() != ShootingMethod.BRACKET) {
                        options?.exposureProgram?.let {
                            ExposureProgram.getFromValue(it)?.let { exposureProgram ->
                                sharedRepository.saveExposureProgram(exposureProgram)
                            }
                        }
                        options?.whiteBalance?.let {
                            WhiteBalance.getFromValue(it)?.let { whiteBalance ->
                                sharedRepository.saveWhiteBalance(whiteBalance)
                            }
                        }
                    }

                    options?.aperture?.let {
                        Aperture.getFromValue(it)?.let { aperture ->
                            sharedRepository.saveAperture(aperture)
                        }
                    }
                    options?.shutterSpeed?.let {
                        ShutterSpeed.getFromValue(it)?.let { shutterSpeed ->
                            sharedRepository.saveShutterSpeed(shutterSpeed)
                        }
                    }
                    options?.iso?.let {
                        Iso.getFromValue(it)?.let { iso ->
                            sharedRepository.saveIso(iso)
                        }
                    }
                    options?.exposureCompensation?.let {
                        ExposureCompensation.getFromValue(it)?.let { exposureCompensation ->
                            sharedRepository.saveExposureCompensation(exposureCompensation)
                        }
                    }
                    options?._colorTemperature?.let {
                        sharedRepository.saveColorTemperature(it)
                    }
                    options?._filter?.let {
                        Filter.getFromValue(it)?.let { filter ->
                            sharedRepository.saveFilter(filter)
                        }
                    }
                    options?.captureInterval?.let {
                        sharedRepository.saveCaptureInterval(it)
                    }
                    options?.captureNumber?.let {
                        sharedRepository.saveCaptureNumber(it)
                    }
                    // Bracket parameters are saved with false as the second argument; what that
                    // flag controls is decided inside SharedRepository.
                    options?._autoBracket?.let {
                        sharedRepository.saveBracketParametersList(it._bracketParameters, false)
                    }
                    // The delay is not saved when the current function is MY_SETTING and the
                    // stored my-setting uses BRACKET. In every other case it is saved.
                    options?.exposureDelay?.let {
                        // Reads ThetaObject.function as it stood before this response's _function
                        // is applied further down, so the check uses the previous function value.
                        val isMySetting = ThetaObject.function == Function.MY_SETTING
                        if (!(isMySetting &&
                                    ShootingMethod.getFromValue(sharedRepository.loadMySetting()?._shootingMethod) == ShootingMethod.BRACKET)
                        ) {
                            sharedRepository.saveExposureDelay(ExposureDelay.getFromValue(it).value)
                            // The time-shift flag is only derived for THETA_SC2_B2B in PRESET mode
                            // and only when the response included time-shift data.
                            if (options._timeShift != null
                                && ThetaObject.getModel() == ThetaModel.THETA_SC2_B2B
                                && currentMode == CaptureMode.PRESET
                            ) {
                                // Flag is true only for a positive delay and a positive first
                                // interval. For example, a delay of 5 with firstInterval 3 gives
                                // true, a delay of 5 with firstInterval 0 gives false, and a delay
                                // of 0 gives false whatever the interval.
                                val timeShiftFlag =
                                    if (it <= 0) false else {
                                        if (options._timeShift!!.firstInterval!! > 0) true else false
                                    }
                                sharedRepository.saveTimeShiftFlag(timeShiftFlag)
                            }
                        }
                    }
                    // Updates the global function after the checks above, so later steps,
                    // including the MY_SETTING early return, see the camera's reported function.
                    options?._function?.let {
                        ThetaObject.function = Function.getFromValue(it)!!
                    }
                    options?.continuousNumber?.let {
                        sharedRepository.saveContinuousNumber(it)
                    }
                    // Time shift is saved as a whole object here, separately from the flag above,
                    // for models that support it as a shooting method.
                    if ((options?._timeShift != null) && ThetaObject.canUseTimeShiftInShootingMethod()) {
                        sharedRepository.saveTimeShift(options._timeShift!!)
                    }
                }
            } else if (state is NetworkResult.Error) {
                // An error result carrying no error detail is treated as a hard failure.
                if (state.errors == null) {
                    return PrepareTransitionResult.Error
                }
                // A disabled-command error means the camera refused the request, so the caller
                // gets DevicedBusyError instead of a generic Error.
                if (Errors.getFromValue(state.errors!!.value) == Errors.DISABLE_COMMAND) {
                    return PrepareTransitionResult.DevicedBusyError
                }
                // Any other error is only logged and preparation continues with whatever was
                // already stored.
                Timber.e(state.errors!!.value)
            }
        }

        // The my-setting is fetched when the model supports the changed flag, unless the flag is
        // set and a setting is already stored. For example, flag true with a stored setting skips
        // the fetch, while flag true with nothing stored still fetches.
        if (ThetaObject.canUseMySettingChanged() &&
            !(ThetaObject.isMySettingChanged() && sharedRepository.loadMySetting() != null)) {
            val myImageSettingResponse =
                thetaRepository.getMySettingAsync(CaptureMode.IMAGE)
            // A missing response or one whose state is not DONE clears the stored image my-setting
            // instead of leaving an old one.
            if (myImageSettingResponse == null ||
                myImageSettingResponse.state != State.DONE.value
            ) {
                sharedRepository.saveMySetting(null, CaptureMode.IMAGE)
            } else {
                // Under the MY_SETTING function, the image my-setting is not overwritten when the
                // stored one uses BRACKET; otherwise it is always replaced by the camera's.
                myImageSettingResponse.results?.options?.let { options ->
                    if (ThetaObject.function == Function.MY_SETTING) {
                        if (ShootingMethod.BRACKET != ShootingMethod.getFromValue(
                                sharedRepository.loadMySetting()?._shootingMethod)
                        ) {
                            sharedRepository.saveMySetting(options, CaptureMode.IMAGE)
                        }
                    } else {
                        sharedRepository.saveMySetting(options, CaptureMode.IMAGE)
                    }
                }
            }

            // The video my-setting is handled the same way but without the bracket exception.
            val myVideoSettingResponse =
                thetaRepository.getMySettingAsync(CaptureMode.VIDEO)
            if (myVideoSettingResponse == null ||
                myVideoSettingResponse.state != State.DONE.value
            ) {
                sharedRepository.saveMySetting(null, CaptureMode.VIDEO)
            } else {
                myVideoSettingResponse.results?.options?.let { options ->
                    sharedRepository.saveMySetting(options, CaptureMode.VIDEO)
                }
            }
        }

        // In MY_SETTING function the remaining-capacity queries below are skipped and shooting
        // preparation succeeds here.
        if (ThetaObject.function == Function.MY_SETTING) {
            return PrepareTransitionResult.Success(ConnectionType.SHOOTING)
        }

        // Reloads the capture mode for a second round of options: remaining pictures or video
        // seconds plus file format, chosen per mode.
        when (sharedRepository.loadCaptureMode()) {
            CaptureMode.IMAGE, CaptureMode.INTERVAL -> {
                val optionList = mutableListOf(
                    OptionsName.REMAINING_PICTURES,
                    OptionsName.FILE_FORMAT
                )
                // Error handling in this block matches the first options call: missing detail or
                // DISABLE_COMMAND returns early, and anything else is only logged.
                val state = thetaRepository.getOptionsAsync(optionList)
                if (state is NetworkResult.Success) {
                    state.commandsResponse.results?.options?.let { options ->
                        sharedRepository.updateOptions(options)
                    }
                } else if (state is NetworkResult.Error) {
                    if (state.errors == null) {
                        return PrepareTransitionResult.Error
                    }
                    if (Errors.getFromValue(state.errors!!.value) == Errors.DISABLE_COMMAND) {
                        return PrepareTransitionResult.DevicedBusyError
                    }
                    Timber.e(state.errors!!.value)
                }
            }

            // VIDEO asks for remaining seconds instead of remaining pictures, and OSC2 cameras
            // also report their max recordable time.
            CaptureMode.VIDEO -> {
                val optionList = mutableListOf(
                    OptionsName.FILE_FORMAT,
                    OptionsName.REMAINING_VIDEO_SECONDS
                )
                if (ThetaObject.isOSC2()) {
                    optionList.add(OptionsName.MAX_RECORDABLE_TIME)
                }
                val state = thetaRepository.getOptionsAsync(optionList)
                if (state is NetworkResult.Success) {
                    state.commandsResponse.results?.options?.let { options ->
                        sharedRepository.updateOptions(options)
                    }
                } else if (state is NetworkResult.Error) {
                    if (state.errors == null) {
                        return PrepareTransitionResult.Error
                    }
                    if (Errors.getFromValue(state.errors!!.value) == Errors.DISABLE_COMMAND) {
                        return PrepareTransitionResult.DevicedBusyError
                    }
                    Timber.e(state.errors!!.value)
                }
            }

            // PRESET adds preset and time-shift options only when the model supports them.
            CaptureMode.PRESET -> {
                val optionList = mutableListOf(
                    OptionsName.FILE_FORMAT,
                    OptionsName.REMAINING_PICTURES
                )
                if (ThetaObject.canUsePreset()) {
                    optionList.add(OptionsName.PRESET)
                }
                if (ThetaObject.canUseTimeShift()) {
                    optionList.add(OptionsName.TIME_SHIFT)
                }
                val state = thetaRepository.getOptionsAsync(optionList)
                if (state is NetworkResult.Success) {
                    state.commandsResponse.results?.options?.let { options ->
                        sharedRepository.updateOptions(options)
                        // The flag may have been set by this call's exposure-delay step; when it
                        // is true, the shooting method is reset to NORMAL after the options are
                        // stored.
                        if (sharedRepository.loadTimeShiftFlag()) {
                            sharedRepository.saveShootingMethod(ShootingMethod.NORMAL)
                        }
                    }
                } else if (state is NetworkResult.Error) {
                    if (state.errors == null) {
                        return PrepareTransitionResult.Error
                    }
                    if (Errors.getFromValue(state.errors!!.value) == Errors.DISABLE_COMMAND) {
                        return PrepareTransitionResult.DevicedBusyError
                    }
                    Timber.e(state.errors!!.value)
                }
            }

            else -> {}
        }
        // Reached after any non-fatal option error and also for capture modes that match no
        // branch.
        return PrepareTransitionResult.Success(ConnectionType.SHOOTING)
    }

    /**
     * PTP/IP path. It stores the capture mode, then loads either the remaining recording time or
     * the storage info, depending on the mode. Only Error or Success(SHOOTING) can come back,
     * which the shooting-setting V1 path depends on.
     */
    private suspend fun prepareTransitionForShootingV1(): PrepareTransitionResult {
        val captureMode = ptpipRepository.getCaptureMode()
        if (captureMode != null) {
            sharedRepository.saveCaptureMode(captureMode)
        } else {
            return PrepareTransitionResult.Error
        }
        val currentMode = sharedRepository.loadCaptureMode()
        // Modes for which isImage() is false take the recording-time branch; the others take the
        // storage branch.
        if (!currentMode.isImage()) {
            val remainingTime = ptpipRepository.getRemainingRecordingTime()
            if (remainingTime != null) {
                // The Options constructor is called positionally, and every argument except the
                // max recordable time constant and remainingTime is null. Moving either value to
                // another position would set a different option.
                val options =
                    Options(
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null,
                        MaxRecordableTime.RECORDABLE_TIME_5.value, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, remainingTime, null,
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null,
                    )
                // Only the two non-null values are meant to be applied here.
                sharedRepository.updateOptions(options)
            } else {
                return PrepareTransitionResult.Error
            }
            return PrepareTransitionResult.Success(ConnectionType.SHOOTING)
        } else {
            // An INTERVAL mode also fixes the stored shooting method to INTERVAL before storage is
            // read.
            if (currentMode == CaptureMode.INTERVAL) {
                sharedRepository.saveShootingMethod(ShootingMethod.INTERVAL)
            }
            val storageInfo: StorageInfo? = ptpipRepository.getStorageInfo()
            if (storageInfo != null) {
                // Built the same positional way, with storageInfo.freeSpaceInImages as the only
                // non-null argument.
                val options = Options(
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, storageInfo.freeSpaceInImages, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                )
                sharedRepository.updateOptions(options)
            } else {
                return PrepareTransitionResult.Error
            }
            return PrepareTransitionResult.Success(ConnectionType.SHOOTING)
        }
    }

    /**
     * Camera screen preparation. V1 needs no reads, and other models only refresh state.
     */
    private suspend fun prepareTransitionForCamera(): PrepareTransitionResult {
        if (ThetaObject.isV1()) {
            return PrepareTransitionResult.Success(ConnectionType.CAMERA)
        } else {
            // Uses networkRepository here, unlike the thetaRepository call in prepareTransition,
            // so non-V1 cameras get a second state fetch on this path.
            val state = networkRepository.getStateAsync()
            if (state == null) {
                return PrepareTransitionResult.Error
            } else {
                ThetaObject.setState(state)
            }
        }
        return PrepareTransitionResult.Success(ConnectionType.CAMERA)
    }

    private suspend fun prepareTransitionForShootingSetting(): PrepareTransitionResult {
        return if (ThetaObject.isV1()) {
            prepareTransitionForShootingSettingV1()
        } else {
            prepareTransitionForShootingSettingV2()
        }
    }

    /**
     * One options request per capture mode, built from a base list plus capability-gated names.
     * Unlike the shooting path, any error here stops preparation.
     */
    private suspend fun prepareTransitionForShootingSettingV2(): PrepareTransitionResult {
        // Null for capture modes with no branch, in which case neither result check matches and
        // the method reports success.
        val state: NetworkResult? =
            when (sharedRepository.loadCaptureMode()) {
                CaptureMode.IMAGE, CaptureMode.INTERVAL -> {
                    val optionList: MutableList<OptionsName> = mutableListOf(
                        OptionsName.FILE_FORMAT,
                        OptionsName.REMAINING_PICTURES,
                        OptionsName.SHUTTER_VOLUME
                    )
                    if (ThetaObject.canUseLockTheta()) {
                        optionList.add(OptionsName.SHOOTING_METHOD)
                        optionList.add(OptionsName.EXPOSURE_DELAY)
                    }
                    if (ThetaObject.isOSC2()) {
                        optionList.add(OptionsName.CAPTURE_NUMBER)
                        optionList.add(OptionsName.CAPTURE_INTERVAL)
                    }
                    if (ThetaObject.canUseComposite()) {
                        optionList.add(OptionsName.COMPOSITE_SHOOTING_TIME)
                        optionList.add(OptionsName.COMPOSITE_SHOOTING_OUTPUT_INTERVAL)
                    }
                    if (ThetaObject.canUseVisibilityReduction()) {
                        optionList.add(OptionsName.VISIBILITY_REDUCTION)
                    }
                    if (ThetaObject.canUseIsoAutoHighLimit()) {
                        optionList.add(OptionsName.ISO_AUTO_HIGH_LIMIT)
                    }
                    if (ThetaObject.canUseAiAutoThumbnail()) {
                        optionList.add(OptionsName.AI_AUTO_THUMBNAIL)
                    }
                    if (ThetaObject.canUseFaceDetect()) {
                        optionList.add(OptionsName.FACE_DETECT)
                    }
                    if (ThetaObject.canUseTimeShiftInShootingMethod()) {
                        optionList.add(OptionsName.TIME_SHIFT)
                    }
                    if (ThetaObject.canUseWaterHousing()) {
                        optionList.add(OptionsName.WATER_HOUSING)
                        optionList.add(OptionsName.WATER_HOUSING_STITCHING)
                    }
                    if (ThetaObject.canUseWhiteBalanceAutoStrength()) {
                        optionList.add(OptionsName.WHITE_BALANCE_AUTO_STRENGTH)
                    }
                    thetaRepository.getOptionsAsync(optionList)
                }

                CaptureMode.PRESET -> {
                    val optionList: MutableList<OptionsName> = mutableListOf(
                        OptionsName.CAPTURE_NUMBER,
                        OptionsName.CAPTURE_INTERVAL,
                        OptionsName.FILE_FORMAT,
                        OptionsName.REMAINING_PICTURES,
                        OptionsName.SHUTTER_VOLUME
                    )
                    if (ThetaObject.canUseIsoAutoHighLimit()) {
                        optionList.add(OptionsName.ISO_AUTO_HIGH_LIMIT)
                    }
                    thetaRepository.getOptionsAsync(optionList)
                }

                CaptureMode.VIDEO -> {
                    val optionList: MutableList<OptionsName> = mutableListOf(
                        OptionsName.FILE_FORMAT,
                        OptionsName.SHUTTER_VOLUME,
                        OptionsName.REMAINING_VIDEO_SECONDS
                    )
                    if (ThetaObject.canUseLockTheta()) {
                        optionList.add(OptionsName.EXPOSURE_DELAY)
                    }
                    if (ThetaObject.canUseBitrate()) {
                        optionList.add(OptionsName.BITRATE)
                    }
                    if (ThetaObject.canUseMaxRecordableTime()) {
                        optionList.add(OptionsName.MAX_RECORDABLE_TIME)
                    }
                    if (ThetaObject.canUseGain()) {
                        optionList.add(OptionsName.GAIN)
                    }
                    if (ThetaObject.canUseIsoAutoHighLimit()) {
                        optionList.add(OptionsName.ISO_AUTO_HIGH_LIMIT)
                    }
                    if (ThetaObject.canUseVideoStitching()) {
                        optionList.add(OptionsName.VIDEO_STITCHING)
                    }
                    if (ThetaObject.canUseVideoTopBottom()) {
                        optionList.add(OptionsName.TOP_BOTTOM_CORRECTION)
                    }
                    if (ThetaObject.canUseGainExternal()) {
                        optionList.add(OptionsName.MICROPHONE)
                        optionList.add(OptionsName.GAIN_EXTERNAL)
                    }
                    thetaRepository.getOptionsAsync(optionList)
                }

                else -> null
            }
        // Only options the camera returned are passed to updateOptions; a success with no options
        // stores nothing.
        if (state is NetworkResult.Success) {
            state.commandsResponse.results?.options?.let { options ->
                sharedRepository.updateOptions(options)
            }
        } else if (state is NetworkResult.Error) {
            if (state.errors == null) {
                Timber.e("Illegal parameter appeared Error")
                return PrepareTransitionResult.Error
            }
            if (Errors.getFromValue(state.errors!!.value) == Errors.DISABLE_COMMAND) {
                return PrepareTransitionResult.DevicedBusyError
            }
            Timber.e(state.errors!!.value)
            // An error that isn't DISABLE_COMMAND is logged and still fails the transition.
            return PrepareTransitionResult.Error
        }
        return PrepareTransitionResult.Success(ConnectionType.SHOOTING_SETTING)
    }

    /**
     * Stores the shutter volume first, then runs the full V1 shooting preparation so capture mode
     * and capacity are also current.
     */
    private suspend fun prepareTransitionForShootingSettingV1(): PrepareTransitionResult {
        val soundLevel = ptpipRepository.getShutterVolume()
        if (soundLevel != null) {
            // Positional Options with soundLevel as the only non-null argument.
            val options = Options(
                null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null,
                null, null, soundLevel, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null
            )
            sharedRepository.updateOptions(options)
        } else {
            return PrepareTransitionResult.Error
        }
        val prepareTransitionResult = prepareTransitionForShootingV1()
        // Only Error is checked, which covers every failure because prepareTransitionForShootingV1
        // returns nothing but Error or Success.
        if (prepareTransitionResult == PrepareTransitionResult.Error) {
            return PrepareTransitionResult.Error
        }
        return PrepareTransitionResult.Success(ConnectionType.SHOOTING_SETTING)
    }

    private suspend fun prepareTransitionForCameraSetting(): PrepareTransitionResult {
        return if (ThetaObject.isV1()) {
            prepareTransitionForCameraSettingV1()
        } else {
            prepareTransitionForCameraSettingV2()
        }
    }

    /**
     * Queries volume, sleep and off delays, plus WLAN frequency and power saving when supported.
     * Any error fails the transition.
     */
    private suspend fun prepareTransitionForCameraSettingV2(): PrepareTransitionResult {
        val optionList: MutableList<OptionsName> = mutableListOf(
            OptionsName.SHUTTER_VOLUME,
            OptionsName.SLEEP_DELAY,
            OptionsName.OFF_DELAY
        )
        if (ThetaObject.canUseSupportWlanFrequency()) {
            optionList.add(OptionsName.WLAN_FREQUENCY)
            optionList.add(OptionsName.WLAN_FREQUENCY_SUPPORT)
        }
        if (ThetaObject.canUsePowerSaving()) {
            optionList.add(OptionsName.POWER_SAVING)
        }
        // All names go in one request, so a rejected request stores none of them.
        val state = thetaRepository.getOptionsAsync(optionList)
        if (state is NetworkResult.Success) {
            state.commandsResponse.results?.options?.let { options ->
                sharedRepository.updateOptions(options)
            }
        } else if (state is NetworkResult.Error) {
            if (state.errors == null) {
                Timber.e("Illegal parameter appeared Error")
                return PrepareTransitionResult.Error
            }
            if (Errors.getFromValue(state.errors!!.value) == Errors.DISABLE_COMMAND) {
                return PrepareTransitionResult.DevicedBusyError
            }
            Timber.e(state.errors!!.value)
            return PrepareTransitionResult.Error
        }
        return PrepareTransitionResult.Success(ConnectionType.CAMERA_SETTING)
    }

    /**
     * Two PTP/IP reads, sleep delay then shutter volume, each stored in its own single-value
     * Options. If the second read fails, the sleep delay from the first is already stored.
     */
    private suspend fun prepareTransitionForCameraSettingV1(): PrepareTransitionResult {
        val sleepDelay = ptpipRepository.getSleepDelay()
        if (sleepDelay != null) {
            val options =
                Options(
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, sleepDelay, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null
                )
            sharedRepository.updateOptions(options)
        } else {
            return PrepareTransitionResult.Error
        }
        val soundLevel = ptpipRepository.getShutterVolume()
        if (soundLevel != null) {
            // The same positional layout as the shooting-setting V1 volume options, with
            // soundLevel as the only non-null argument.
            val options =
                Options(
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, soundLevel, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null
                )
            sharedRepository.updateOptions(options)
        } else {
            return PrepareTransitionResult.Error
        }
        return PrepareTransitionResult.Success(ConnectionType.CAMERA_SETTING)
    }

    /**
     * Firmware update only needs a fresh state in ThetaObject.
     */
    private suspend fun prepareTransitionForFwUpdate(): PrepareTransitionResult {
        val state = networkRepository.getStateAsync()
        if (state == null) {
            return PrepareTransitionResult.Error
        } else {
            ThetaObject.setState(state)
        }
        // Reports PREPARE as the resulting connection type, not FW_UPDATE.
        return PrepareTransitionResult.Success(ConnectionType.PREPARE)
    }

    /**
     * Optionally runs the full shooting and shooting-setting preparations first, then loads the
     * my-setting for the stored capture mode.
     */
    private suspend fun prepareTransitionMySetting(isNeedGetOptionForMySetting: Boolean): PrepareTransitionResult {
        if (isNeedGetOptionForMySetting) {
            val shootingRes = prepareTransitionForShooting()
            // Each step's result is compared by equality with the expected Success value, so any
            // other outcome, including DevicedBusyError, is returned to the caller unchanged.
            if (shootingRes == PrepareTransitionResult.Success(ConnectionType.SHOOTING)) {
                val shootingSettingRes = prepareTransitionForShootingSetting()
                if (shootingSettingRes == PrepareTransitionResult.Success(
                        ConnectionType.SHOOTING_SETTING
                    )
                ) {
                } else {
                    return shootingSettingRes
                }
            } else {
                return shootingRes
            }
        }

        // The capture mode comes from SharedRepository, which the optional shooting preparation
        // above may just have updated.
        val state =
            networkRepository.getMySettingAsync(sharedRepository.loadCaptureMode())
        // A missing or unfinished response clears the stored my-setting for that mode.
        if (state == null || state.state != State.DONE.value) {
            sharedRepository.saveMySetting(null, sharedRepository.loadCaptureMode())
        } else {
            // While ThetaObject reports the my-setting as changed, the stored one is kept and the
            // camera's copy is ignored.
            if (!ThetaObject.isMySettingChanged()) {
                state.results?.options?.let { options ->
                    sharedRepository.saveMySetting(
                        options,
                        sharedRepository.loadCaptureMode()
                    )
                }
            }
        }
        // Succeeds even when the my-setting was cleared or left unchanged above; only failures in
        // the optional preparations end this path early.
        return PrepareTransitionResult.Success(ConnectionType.MY_SETTING)
    }
}

/*
 * Turns app and camera actions into Firebase Analytics events, one public method per reported
 * action. Callers pass nothing, a flag or an enum that picks an event name from the companion
 * constants, or values that get packed into short parameter strings. The shooting-related methods
 * instead read the current settings from SharedRepository and camera state from ThetaObject at
 * call time, so each event reflects what is stored at that moment. Every event goes through
 * FirebaseAnalytics.logEvent, either directly with a bundle or through the private track helper
 * with no parameters. sendReleaseCounts is the only method that keeps state: it stores the
 * year-month keys it has already sent in SharedRepository so that each is reported once.
 */
package com.galvitro.di.repository

import android.content.Context

import androidx.core.os.bundleOf

import com.google.firebase.analytics.FirebaseAnalytics
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.objects.BurstOptionObject
import com.galvitro.thetalibrary.objects.WaterHousingObject
import com.galvitro.thetalibrary.objects.firebase.ReleaseCountDateMonths
import com.galvitro.thetalibrary.values.AiAutoThumbnail
import com.galvitro.thetalibrary.values.BurstBracketOrder
import com.galvitro.thetalibrary.values.CameraControlSource
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.CurrentStatus
import com.galvitro.thetalibrary.values.ExposureCompensation
import com.galvitro.thetalibrary.values.ExposureDelay
import com.galvitro.thetalibrary.values.FaceDetect
import com.galvitro.thetalibrary.values.IntervalZenith
import com.galvitro.thetalibrary.values.Preset
import com.galvitro.thetalibrary.values.ShootingMethod
import com.galvitro.thetalibrary.values.TopBottomCorrection
import com.galvitro.thetalibrary.values.Transfer
import com.galvitro.thetalibrary.values.WhiteBalance
import com.galvitro.thetalibrary.values.WhiteBalanceAutoStrength
import com.galvitro.thetalibrary.values.firebase.ActiveType
import com.galvitro.thetalibrary.values.firebase.RecordingTimeLabel
import com.galvitro.thetalibrary.values.theta.ThetaModel
import com.galvitro.values.ConnectMethodType
import com.galvitro.values.ListFilter
import com.galvitro.values.RegisterCameraType
import com.galvitro.values.ViewMode

import org.threeten.bp.LocalDateTime

import timber.log.Timber

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Single injected instance that wraps FirebaseAnalytics. It holds no fields of its own beyond the
 * two dependencies, so calls from different screens share one analytics client and one settings
 * source.
 */
@Singleton
class FirebaseRepository @Inject constructor(
    private val firebaseAnalytics: FirebaseAnalytics,
    private val sharedRepository: SharedRepository
) {
    /**
     * Reports a duration bucketed into a label by RecordingTimeLabel.makeRecordingTimeLabel, so
     * the event carries that label under the time key rather than the raw number.
     */
    fun sendMovieLength(duration: Long) {
        firebaseAnalytics.logEvent("movie_length", bundleOf("time" to RecordingTimeLabel.makeRecordingTimeLabel(duration)))
    }

    /**
     * Flattens the plugin order into one string, because a bundle parameter here holds a single
     * text value.
     */
    fun sendPluginOrderChanged(pluginOrders: List<String>) {
        val orderInOrder = StringBuilder()
        // The entry at index 0 is written before the opening parenthesis whether or not it is
        // empty. Each later entry is written only when non-empty, prefixed with a comma and space.
        for (i in pluginOrders.indices) {
            if (i == 0) {
                orderInOrder.append(pluginOrders[0]).append("(")
            } else {
                if (pluginOrders[i].isNotEmpty()) {
                    orderInOrder.append(", ").append(pluginOrders[i])
                }
            }
        }
        // The closing parenthesis is appended after the loop, so it is present for any list
        // length, including an empty one.
        orderInOrder.append(")")
        firebaseAnalytics.logEvent(EVENT_PLUGIN_ORDER_CHANGED, bundleOf(PARAM_ORDER to orderInOrder.toString()))
    }

    fun sendUnInstallPlugin(packageName: String) {
        firebaseAnalytics.logEvent(EVENT_PLUGIN_UNINSTALLED, bundleOf("name" to packageName))
    }

    /**
     * The three access-point connect methods below share the model parameter key and differ only
     * in the event name, so reports can split Bluetooth failure, success and wake by model.
     */
    fun sendApModeConnectBtFail(modelName: String) {
        firebaseAnalytics.logEvent(EVENT_AP_MODE_CONNECT_BT_FAIL, bundleOf("model" to modelName))
    }

    fun sendApModeConnectBtSuccess(modelName: String) {
        firebaseAnalytics.logEvent(EVENT_AP_MODE_CONNECT_BT_SUCEESS, bundleOf("model" to modelName))
    }

    fun sendApModeConnectWithWake(modelName: String) {
        firebaseAnalytics.logEvent(EVENT_AP_MODE_CONNECT_WITH_WAKE, bundleOf("model" to modelName))
    }

    /**
     * Maps the flag to one of two parameterless events instead of sending a boolean parameter.
     */
    fun sendStitchingVideo(isOnDevice: Boolean) {
        if (isOnDevice) {
            track(EVENT_STITCHING_ENABLED)
        } else {
            track(EVENT_STITCHING_DISABLED)
        }
    }

    fun sendVideoTopBottom(isApply: Boolean) {
        if (isApply) {
            track(EVENT_SHOOT_TOPBOTTOM_CORRECTION_ENABLED)
        } else {
            track(EVENT_SHOOT_TOPBOTTOM_CORRECTION_DISABLED)
        }
    }

    /**
     * Only APP and CAMERA produce an event; any other CameraControlSource value is dropped without
     * logging.
     */
    fun sendCameraControlSource(cameraControlSource: CameraControlSource) {
        when (cameraControlSource) {
            CameraControlSource.APP -> track(EVENT_CONTROL_SOURCE_APP)
            CameraControlSource.CAMERA -> track(EVENT_CONTROL_SOURCE_CAMERA)
            else -> {}
        }
    }

    /**
     * Only FRONT and AI_AUTO are reported. Other AiAutoThumbnail values log nothing.
     */
    fun sendAiAutoThumbnail(fromValue: AiAutoThumbnail) {
        when (fromValue) {
            AiAutoThumbnail.FRONT -> track(EVENT_INITIAL_VIEW_FRONT)
            AiAutoThumbnail.AI_AUTO -> track(EVENT_INITIAL_VIEW_AI_AUTO)
            else -> {}
        }
    }

    /**
     * WEAK is reported as the disabled event and STRONG as the enabled one; any other strength
     * logs nothing.
     */
    fun sendWhiteBalanceAutoStrength(fromValue: WhiteBalanceAutoStrength) {
        when (fromValue) {
            WhiteBalanceAutoStrength.WEAK -> track(EVENT_WHITE_BALANCE_STRENGTH_DISABLED)
            WhiteBalanceAutoStrength.STRONG -> track(EVENT_WHITE_BALANCE_STRENGTH_ENABLED)
            else -> {}
        }
    }

    /**
     * ON and OFF map to the enabled and disabled events; other FaceDetect values are ignored.
     */
    fun sendFaceDetect(faceDetect: FaceDetect) {
        when (faceDetect) {
            FaceDetect.ON -> track(EVENT_FACE_DETECT_ENABLED)
            FaceDetect.OFF -> track(EVENT_FACE_DETECT_DISABLED)
            else -> {}
        }
    }

    fun sendVisibilityReduction(isEnable: Boolean) {
        if (isEnable) {
            track(EVENT_VISIBILITY_REDUCTION_ENABLED)
        } else {
            track(EVENT_VISIBILITY_REDUCTION_DISABLED)
        }
    }

    /**
     * Packs model, firmware version and connection method into one model parameter, shaped as
     * model value, the version in parentheses, a comma and space, then the method value.
     */
    fun sendConnection(thetaModel: ThetaModel, version: String, methodType: ConnectMethodType) {
        val data = thetaModel.value + "(" + version + ")" + ", " + methodType.value
        firebaseAnalytics.logEvent(EVENT_CONNECT_ACTION, bundleOf(PARAM_MODEL to data))
    }

    /**
     * Reports how the camera was registered, using the enum's value string under the by key.
     */
    fun sendRegisterCamera(registerCameraType: RegisterCameraType) {
        firebaseAnalytics.logEvent(EVENT_REGISTER_CAMERA, bundleOf(PARAM_BY to registerCameraType.value))
    }

    fun sendFavoriteChanged(isAdd: Boolean) {
        if (isAdd) {
            track(EVENT_FAVORITE_ADD)
        } else {
            track(EVENT_FAVORITE_REMOVE)
        }
    }

    /**
     * The flag selects the external event for an SD card and the internal event otherwise.
     */
    fun sendStorageLocation(isSdCard: Boolean) {
        if (isSdCard) {
            track(EVENT_STORAGE_LOCATION_EXTERNAL)
        } else {
            track(EVENT_STORAGE_LOCATION_INTERNAL)
        }
    }

    /**
     * Uses the same m: prefix and fireBaseName as the data string in sendTakePicture, so both
     * events describe the model the same way.
     */
    fun sendTakeAnimation(thetaModel: ThetaModel) {
        val data = "m:" + thetaModel.fireBaseName
        firebaseAnalytics.logEvent(EVENT_TAKE_ANIMATION_PHOTO, bundleOf(PARAM_DATA to data))
    }

    /**
     * Both branches log the same event name; only the data value differs between the whileUsing
     * and never constants.
     */
    fun sendAuthOfLocation(isUsing: Boolean) {
        if (isUsing) {
            firebaseAnalytics.logEvent(EVENT_AUTH_OF_LOCATION, bundleOf(PARAM_DATA to VALUE_AUTH_OF_LOCATION_WHILE_USING))
        } else {
            firebaseAnalytics.logEvent(EVENT_AUTH_OF_LOCATION, bundleOf(PARAM_DATA to VALUE_AUTH_OF_LOCATION_NEVER))
        }
    }

    /**
     * The model and preset parts are fixed to THETA_SC2_B2B and Preset.ROOM. Only white balance,
     * exposure compensation and exposure delay come from the arguments.
     */
    fun sendStartTimeShift(wb: WhiteBalance, ec: ExposureCompensation, ed: ExposureDelay) {
        val data = "m:" + ThetaModel.THETA_SC2_B2B.value +
            ",wb:" + wb.value +
            ",ev:" + ec.value +
            ",ed:" + ed.value +
            ",pre:" + Preset.ROOM.short
        firebaseAnalytics.logEvent(EVENT_START_TIMESHIFT, bundleOf(PARAM_DATA to data))
    }

    /**
     * Requires _burstOrder to match a BurstBracketOrder value: the !! below throws if getFromValue
     * returns null.
     */
    fun sendStartAeBracket(burstOptionObject: BurstOptionObject, context: Context) {
        val order = BurstBracketOrder.getFromValue(burstOptionObject._burstOrder)
        // The order label is resolved through the Context, so the logged text is the string
        // resource for the device's current locale, not a fixed key.
        val data = "num:" + burstOptionObject._burstCaptureNum +
            ",order:" + context.getString(order!!.stringId)
        firebaseAnalytics.logEvent(EVENT_START_AE_BRACKET, bundleOf(PARAM_DATA to data))
    }

    /**
     * Reduces a byte count to a coarse size label so that transfers of similar size share one
     * parameter value.
     */
    fun sendTransport(isVideo: Boolean, length: Long) {
        val remSize: String = if (length > 1024 * 1024 * 1024) {
            (length / (1024 * 1024 * 100)).toInt().toString() + "(GB)"
        } else {
            // Below 1 MB the size is reported as 1. Below 50 MB it is whole megabytes, so 30 MB
            // gives 30(MB). From 50 MB up it is rounded down to a multiple of 50, so 130 MB gives
            // 130 / 50 = 2, times 50, which is 100(MB).
            var size = when {
                length < 1024 * 1024 * 50 ->
                    (if (length < 1024 * 1024) 1 else length / (1024 * 1024)).toLong()
                else -> length / (1024 * 1024 * 50) * 50
            }.toInt()
            size.toString() + "(MB)"
        }
        // The same size label goes to either the movie or the start event, chosen only by the
        // isVideo flag.
        val event: String = when {
            isVideo -> EVENT_TRANSPORT_MOVIE
            else -> EVENT_TRANSPORT_START
        }
        firebaseAnalytics.logEvent(event, bundleOf(PARAM_SIZE to remSize))
    }

    /**
     * Any value other than APPLY, including values that are not NONE-like, is logged as not
     * applied.
     */
    fun sendBottomCorrection(topBottomCorrection: TopBottomCorrection) {
        if (topBottomCorrection == TopBottomCorrection.APPLY) {
            track(EVENT_TOP_BOTTOM_CORRECTION_APPLIED)
        } else {
            track(EVENT_TOP_BOTTOM_CORRECTION_NOT_APPLIED)
        }
    }

    /**
     * Storage is read from ThetaObject rather than passed in. Statuses other than IN and SD log
     * nothing.
     */
    fun sendOpenCamImages() {
        when (ThetaObject.getCurrentStatus()) {
            CurrentStatus.IN -> track(EVENT_OPEN_CAM_IMAGES_IN_STORAGE)
            CurrentStatus.SD -> track(EVENT_OPEN_CAM_IMAGES_SD_STORAGE)
            else -> {}
        }
    }

    /**
     * Compares the raw string against the Transfer enum values. Strings matching neither COPY nor
     * MOVE log nothing.
     */
    fun sendTransferMethod(value: String) {
        if (value == Transfer.COPY.value) {
            track(EVENT_TRANSFER_METHOD_COPY)
        } else if (value == Transfer.MOVE.value) {
            track(EVENT_TRANSFER_METHOD_MOVE)
        }
    }

    /**
     * The delay string is forwarded unchanged under the offDelay key.
     */
    fun sendChangeOffDelay(delay: String) {
        firebaseAnalytics.logEvent(EVENT_CHANGE_OFF_DELAY, bundleOf(PARAM_OFF_DELAY to delay))
    }

    /**
     * Each of the four view modes has its own event; any other ViewMode value logs nothing.
     */
    fun sendPresentationMode(viewModel: ViewMode) {
        when (viewModel) {
            ViewMode.FULLSCREEN -> track(EVENT_PRESENTATION_MODE_NORMAL)
            ViewMode.TWO_PANE -> track(EVENT_PRESENTATION_MODE_DOUBLE_SCREEN)
            ViewMode.VR_TWO_PANE -> track(EVENT_PRESENTATION_MODE_VR_TWO)
            ViewMode.VR_FULLSCREEN -> track(EVENT_PRESENTATION_MODE_VR_ONE)
            else -> {}
        }
    }

    /**
     * Builds a snapshot of the current capture settings from SharedRepository at the moment of the
     * shot.
     */
    fun sendTakePicture(model: ThetaModel) {
        val imageFileFormat = sharedRepository.getImageFileFormat()
        // Size is width and height joined with " x ", taken from the stored image file format.
        val size = imageFileFormat.width.toString() + " x " + imageFileFormat.height
        val postview = if (sharedRepository.loadTimeLapsePost()) "On" else "Off"
        // The data string uses short comma-separated key:value pairs to keep many settings in a
        // single parameter value.
        var data = "m:" + model.fireBaseName +
            ",expg:" + sharedRepository.loadExposureProgram().short +
            ",ss:" + sharedRepository.loadShutterSpeed().value +
            ",wb:" + sharedRepository.loadWhiteBalance().value +
            ",ev:" + sharedRepository.loadExposureCompensation().value +
            ",iso:" + sharedRepository.loadIso().value +
            ",f:" + sharedRepository.loadAperture().value +
            ",ed:" + sharedRepository.loadExposureDelay().value +
            ",func:" + ThetaObject.currentFunction?.value
        // The preset pair is added only for the two SC2 models; other models get the string
        // unchanged.
        data = when {
            model == ThetaModel.THETA_SC2 || model == ThetaModel.THETA_SC2_B2B -> data + ",pre:" + sharedRepository.loadPreset().short
            else -> data
        }
        // Sends three parameters in one event: size, postview On/Off from the time-lapse post
        // setting, and the settings string.
        firebaseAnalytics.logEvent(EVENT_TAKE_PICTURE, bundleOf(PARAM_SIZE to size, PARAM_POSTVIEW to postview, PARAM_DATA to data))
    }

    fun sendStartComposite() {
        // The stored composite shooting time is sent as is under the time key.
        firebaseAnalytics.logEvent(EVENT_START_COMPOSITE, bundleOf(PARAM_TIME to sharedRepository.loadCompositeShootingTime()))
    }

    /**
     * Picks the stop event from stored settings, not from the caller.
     */
    fun sendStopCapture() {
        val mode: CaptureMode = sharedRepository.loadCaptureMode()
        val method: ShootingMethod = sharedRepository.loadShootingMethod()
        // Video mode takes precedence: any shooting method is ignored while the capture mode is
        // VIDEO.
        if (mode == CaptureMode.VIDEO) {
            track(EVENT_STOP_RECORDING)
        } else {
            when (method) {
                ShootingMethod.COMPOSITE -> track(EVENT_STOP_COMPOSITE)
                ShootingMethod.BRACKET -> track(EVENT_STOP_BRACKET)
                ShootingMethod.INTERVAL -> {
                    // When the camera supports interval zenith, the stored zenith setting splits
                    // the stop event into fixed and moving interval. Otherwise the plain interval
                    // stop is logged.
                    if (ThetaObject.canUseIntervalZenith()) {
                        val zenith: IntervalZenith = sharedRepository.loadIntervalZenith()
                        when (zenith) {
                            IntervalZenith.FIXED -> track(EVENT_STOP_FIXED_INTERVAL)
                            IntervalZenith.NORMAL -> track(EVENT_STOP_MOVE_INTERVAL)
                            else -> {}
                        }
                    } else {
                        track(EVENT_STOP_INTERVAL)
                    }
                }
                else -> {}
            }
        }
    }

    fun sendStartBracket() {
        val bracketList = sharedRepository.loadBracketParametersList()
        // A null bracket list logs nothing. Otherwise the event carries the number of bracket
        // steps as a Long.
        if (bracketList != null) {
            firebaseAnalytics.logEvent(EVENT_START_BRACKET, bundleOf(PARAM_SHOTS to bracketList.size.toLong()))
        }
    }

    /**
     * Mirrors the interval branch of sendStopCapture, so start and stop events for one interval
     * run use matching fixed, moving or plain names as long as the zenith setting is unchanged
     * between the two calls.
     */
    fun sendStartInterval() {
        // The capture count is widened to Long for each event below.
        val number = sharedRepository.loadCaptureNumber()
        if (ThetaObject.canUseIntervalZenith()) {
            val zenith: IntervalZenith = sharedRepository.loadIntervalZenith()
            when (zenith) {
                IntervalZenith.FIXED -> firebaseAnalytics.logEvent(EVENT_START_FIXED_INTERVAL, bundleOf(PARAM_SHOTS to number.toLong()))
                IntervalZenith.NORMAL -> firebaseAnalytics.logEvent(EVENT_START_MOVE_INTERVAL, bundleOf(PARAM_SHOTS to number.toLong()))
                else -> {}
            }
        } else {
            firebaseAnalytics.logEvent(EVENT_START_INTERVAL, bundleOf(PARAM_SHOTS to number.toLong()))
        }
    }

    fun sendContinuousShooting() {
        // The stored continuous-shot count is sent as a Long under the shots key.
        val numbers = sharedRepository.loadContinuousNumber()
        firebaseAnalytics.logEvent(EVENT_START_CONTINUOUS_SHOOTING, bundleOf(PARAM_SHOTS to numbers.toLong()))
    }

    fun sendTimeshiftShooting() {
        val result = sharedRepository.loadTimeShift()
        // Both time-shift intervals are joined as first, space-colon-space, second.
        val time = result.firstInterval.toString() + " : " + result.secondInterval
        firebaseAnalytics.logEvent(EVENT_START_TIMESHIFT_SHOOTING, bundleOf(PARAM_TIME to time))
    }

    fun sendStartRecording() {
        val videoFileFormat = sharedRepository.getVideoFileFormat()
        // Size is taken from the stored video file format in the same width x height form as
        // sendTakePicture.
        val size = videoFileFormat.width.toString() + " x " + videoFileFormat.height
        firebaseAnalytics.logEvent(EVENT_START_RECORDING, bundleOf(PARAM_SIZE to size))
    }

    /**
     * The share methods for images and movies use the same activityType key with the ActiveType
     * value string.
     */
    fun sendShareImage(type: ActiveType) {
        firebaseAnalytics.logEvent(EVENT_SHARE_IMAGE, bundleOf(PARAM_ACTIVITY_TYPE to type.value))
    }

    fun sendShareMovie(type: ActiveType) {
        firebaseAnalytics.logEvent(EVENT_SHARE_MOVIE, bundleOf(PARAM_ACTIVITY_TYPE to type.value))
    }

    fun sendListAll(total: Int) {
        // The total is widened from Int to Long before it is put in the bundle.
        firebaseAnalytics.logEvent(EVENT_LIST_ALL, bundleOf(PARAM_TOTAL to total.toLong()))
    }

    fun sendPluginBootSuccess(name: String) {
        firebaseAnalytics.logEvent(EVENT_PLUGIN_BOOT_SUCCESS, bundleOf(PARAM_NAME to name))
    }

    fun sendPluginBootFailed(name: String) {
        firebaseAnalytics.logEvent(EVENT_PLUGIN_BOOT_FAILED, bundleOf(PARAM_NAME to name))
    }

    fun sendReleaseCounts(releaseCounts: Map<String, Map<String, ReleaseCountDateMonths>>) {
        // Nothing happens for cameras where ThetaObject reports release counts as unsupported, and
        // no stored keys are read or written.
        if (!ThetaObject.canUseReleaseCounts()) return
        try {
            val now = LocalDateTime.now()
            // Counts may be sent only from day DAY_OF_SEND_RELEASE_COUNTS of the month onward;
            // earlier days skip the whole upload.
            val canCount_ = now.dayOfMonth >= DAY_OF_SEND_RELEASE_COUNTS
            val lastMonth = now.plusMonths(-1)
            // Builds the key for the previous month as the year followed by a two-digit month, so
            // a previous month of March gives the year followed by 03.
            val month_ = String.format("%s%02d", lastMonth.year, lastMonth.month.value)
            var dates: List<String> = sharedRepository.loadReleaseCountsDates()

            // The upload runs only if that previous-month key is not stored yet. Once it has been
            // sent and saved, later calls that month skip the loop, provided the map's keys form
            // the same year-month text.
            if (canCount_ && !dates.contains(month_)) {
                // The outer map key is the year and the inner map key the month; their texts are
                // joined without padding to form each entry's key.
                for ((key, counts) in releaseCounts) {
                    val year = key

                    for ((key, value) in counts) {
                        val month = key
                        val count: ReleaseCountDateMonths = value
                        val date = String.format("%s%s", year, month)
                        // Model and firmware are read from ThetaObject on each entry. When the
                        // model is null the model parameter is an empty string.
                        val model = ThetaObject.getModel()
                        val version = ThetaObject.getFirmwareVersion()
                        val model_ = if (model != null) String.format("%s(%s)", model, version) else ""
                        val imageCount = count.image
                        // Each counter group is flattened to short key:value pairs, so a single
                        // string parameter carries all buckets of that group.
                        val image = "a:" + imageCount.all +
                            ",m:" + imageCount.mySetting +
                            ",s:" + imageCount.selfTimer +
                            ",p:" + imageCount.preset
                        val videoCount = count.video
                        val video = "a:" + videoCount.all +
                            ",m:" + videoCount.mySetting +
                            ",s:" + videoCount.selfTimer +
                            ",20s:" + videoCount.under20sec +
                            ",40s:" + videoCount.under40sec +
                            ",1:" + videoCount.under1min +
                            ",3:" + videoCount.under3min +
                            ",5:" + videoCount.under5min +
                            ",10:" + videoCount.under10min +
                            ",25:" + videoCount.under25min +
                            ",o25:" + videoCount.over25min
                        val streamCount = count.stream
                        val stream = "a:" + streamCount.all +
                            ",1:" + streamCount.under1min +
                            ",3:" + streamCount.under3min +
                            ",10:" + streamCount.under10min +
                            ",o10:" + streamCount.over10min

                        // Entries whose key is already stored are skipped, so a month is logged at
                        // most once across calls.
                        if (!dates.contains(date)) {
                            // Skips the entry whose year is the current year and whose month is
                            // the current month, so this entry is neither marked as sent nor
                            // logged.
                            if (now.year == year.toInt() && now.month.value == month.toInt()) {
                                continue
                            }
                            // The grown list is saved before the event is logged, so each entry is
                            // recorded as sent as soon as it is processed. Entries handled before
                            // a later exception stay saved.
                            dates = dates + date
                            sharedRepository.saveReleaseCountsDates(dates)
                            firebaseAnalytics.logEvent(
                                EVENT_RELEASE_COUNTS, bundleOf(
                                    PARAM_DATE to date,
                                    PARAM_MODEL to model_,
                                    PARAM_IMAGE_COUNTS to image,
                                    PARAM_VIDEO_COUNTS to video,
                                    PARAM_STREAM_COUNTS to stream
                                )
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * The housing flag is checked first. With housing on, land wins over underWater, and if
     * neither is set no event is logged.
     */
    fun sendWaterHousing(waterHousing: WaterHousingObject) {
        if (waterHousing.waterHousing) {
            when {
                waterHousing.land -> track(EVENT_WATER_HOUSING_LAND)
                waterHousing.underWater -> track(EVENT_WATER_HOUSING_UNDERWATER)
            }
        } else {
            track(EVENT_WATER_HOUSING_OFF)
        }
    }

    /**
     * Success and failure of a Weibo share map to two parameterless events; the WeChat method
     * below follows the same pattern.
     */
    fun trackWeibo(isSuccess: Boolean) {
        if (isSuccess) {
            track(EVENT_SHARE_IMAGE_TO_WEIBO_SUCCESS)
        } else {
            track(EVENT_SHARE_IMAGE_TO_WEIBO_FAIL)
        }
    }

    fun trackWechat(isSuccess: Boolean) {
        if (isSuccess) {
            track(EVENT_SHARE_IMAGE_TO_WECHAT_SUCCESS)
        } else {
            track(EVENT_SHARE_IMAGE_TO_WECHAT_FAIL)
        }
    }

    /**
     * The methods from here on each forward a single fixed event name to track, with no
     * parameters.
     */
    fun trackFromThetaPlus() {
        track(EVENT_FROM_THETA_PLUS)
    }

    fun trackEditWithThetaPlus() {
        track(EVENT_EDIT_WITH_THETA_PLUS)
    }

    fun trackEditImageWithThetaPlus() {
        track(EVENT_EDIT_IMAGE_WITH_THETA_PLUS)
    }

    fun sendTransportCompleted() {
        track(EVENT_TRANSPORT_COMPLETED)
    }

    fun trackFWUploadStart() {
        track(EVENT_FW_UPLOAD_START)
    }

    fun trackFWUploadSucceeded() {
        track(EVENT_FW_UPLOAD_SUCCEEDED)
    }

    fun trackFWUploadFailed() {
        track(EVENT_FW_UPLOAD_FAILED)
    }

    fun trackFWDownloadStart() {
        track(EVENT_FW_DOWNLOAD_START)
    }

    fun trackFWDownloadSucceeded() {
        track(EVENT_FW_DOWNLOAD_SUCCEEDED)
    }

    fun trackFWDownloadFailed() {
        track(EVENT_FW_DOWNLOAD_FAILED)
    }

    fun trackFWDownloadCancelled() {
        track(EVENT_FW_DOWNLOAD_CANCELLED)
    }

    fun trackFWUploadCancelled() {
        track(EVENT_FW_UPLOAD_CANCELLED)
    }

    fun trackWifiPasswordChanged() {
        track(EVENT_WIFI_PASSWORD_CHANGED)
    }

    /**
     * The event name comes from the filter itself, so each ListFilter value must carry its own
     * firebaseEvent string.
     */
    fun trackFilter(listFilter: ListFilter) {
        track(listFilter.firebaseEvent)
    }

    fun trackNotAppThumbnail() {
        track(EVENT_NOT_APP_THUMBNAIL)
    }

    fun trackTransportCancelled() {
        track(EVENT_TRANSPORT_CANCELLED)
    }

    fun trackPluginOpenWebUI() {
        track(EVENT_PLUGIN_OPEN_WEBUI)
    }

    fun trackExifShow() {
        track(EVENT_EXIF_SHOW)
    }

    fun trackOpenCaptureViewController() {
        track(EVENT_OPEN_CAPTURE_VIEW_CONTROLLER)
    }

    fun trackImport() {
        track(EVENT_IMPORT)
    }

    fun trackShutterTabTapped() {
        track(EVENT_SHUTTER_TAB_TAPPED)
    }

    fun trackVolumeShutter() {
        track(EVENT_VOLUME_SHUTTER)
    }

    fun trackStoreReview() {
        track(EVENT_STORE_REVIEW)
    }

    fun trackMenuButtonTapped() {
        track(EVENT_MENU_BUTTON_TAPPED)
    }

    fun trackThumbnailCustomized() {
        track(EVENT_THUMBNAIL_CUSTOMIZED)
    }

    fun trackThumbnailReset() {
        track(EVENT_THUMBNAIL_RESET)
    }

    fun trackTrimSucceeded() {
        track(EVENT_TRIM_SUCCEEDED)
    }

    fun trackTrimFailed() {
        track(EVENT_TRIM_FAILED)
    }

    fun trackShowShareMovie() {
        track(EVENT_SHOW_SHARE_MOVIE)
    }

    fun trackShareImageToTwitterSuccess() {
        track(EVENT_SHARE_IMAGE_TO_TWITTER_SUCCESS)
    }

    fun trackShareImageToTwitterFail() {
        track(EVENT_SHARE_IMAGE_TO_TWITTER_FAIL)
    }

    fun trackMysettingLoaded() {
        track(EVENT_MYSETTING_LOADED)
    }

    fun trackMysettingRegistered() {
        track(EVENT_MYSETTING_REGISTERED)
    }

    fun trackMysettingDeleted() {
        track(EVENT_MYSETTING_DELETED)
    }

    fun trackMysettingReset() {
        track(EVENT_MYSETTING_RESET)
    }

    fun trackPlayMovieFromDownload() {
        track(EVENT_PLAY_MOVIE_FROM_DOWNLOAD)
    }

    fun trackTrimStart() {
        track(EVENT_TRIM_START)
    }

    fun trackPostWithZenithCorrection() {
        track(EVENT_POST_WITH_ZENITH_CORRECTION)
    }

    fun trackPlayWithZenithCorrection() {
        track(EVENT_PLAY_WITH_ZENITH_CORRECTION)
    }

    fun trackPlayWithPauseViewing() {
        track(EVENT_PLAY_WITH_PAUSE_VIEWING)
    }

    /**
     * Logs an event with a null bundle, meaning the event is recorded with no custom parameters.
     */
    private fun track(event: String) {
        firebaseAnalytics.logEvent(event, null)
    }

    /**
     * Event and parameter names as sent to Firebase. Changing a string's value makes the event
     * show up under a different name in analytics, separate from data already recorded under the
     * old one.
     */
    companion object {
        /**
         * Day of the month from which sendReleaseCounts is allowed to upload last month's counts.
         */
        private const val DAY_OF_SEND_RELEASE_COUNTS = 5
        private const val EVENT_STITCHING_ENABLED = "stitching_enabled"
        private const val EVENT_STITCHING_DISABLED = "stitching_disabled"
        private const val EVENT_SHOOT_TOPBOTTOM_CORRECTION_ENABLED = "shoot_topbottom_correction_enabled"
        private const val EVENT_SHOOT_TOPBOTTOM_CORRECTION_DISABLED = "shoot_topbottom_correction_disabled"
        private const val EVENT_CONTROL_SOURCE_APP = "control_source_app"
        private const val EVENT_CONTROL_SOURCE_CAMERA = "control_source_camera"
        private const val EVENT_INITIAL_VIEW_FRONT = "initial_view_front"
        private const val EVENT_INITIAL_VIEW_AI_AUTO = "initial_view_ai_auto"
        private const val EVENT_WHITE_BALANCE_STRENGTH_DISABLED = "white_balance_strength_disabled"
        private const val EVENT_WHITE_BALANCE_STRENGTH_ENABLED = "white_balance_strength_enabled"
        private const val EVENT_FACE_DETECT_ENABLED = "face_detect_enabled"
        private const val EVENT_FACE_DETECT_DISABLED = "face_detect_disabled"
        private const val EVENT_VISIBILITY_REDUCTION_ENABLED = "visibility_reduction_enabled"
        private const val EVENT_VISIBILITY_REDUCTION_DISABLED = "visibility_reduction_disabled"
        private const val EVENT_REGISTER_CAMERA = "register_camera"
        private const val EVENT_CONNECT_ACTION = "connect_action"
        private const val EVENT_FAVORITE_ADD = "favorite_add"
        private const val EVENT_FAVORITE_REMOVE = "favorite_remove"
        private const val EVENT_STORAGE_LOCATION_EXTERNAL = "storage_location_external"
        private const val EVENT_STORAGE_LOCATION_INTERNAL = "storage_location_internal"
        private const val EVENT_RELEASE_COUNTS = "release_counts"
        private const val EVENT_MOVIE_LENGTH = "movie_length"
        private const val EVENT_SHARE_IMAGE = "share_image"
        private const val EVENT_SHARE_MOVIE = "share_movie"
        private const val EVENT_TAKE_PICTURE = "take_picture"
        private const val EVENT_START_AE_BRACKET = "start_ae_bracket"
        private const val EVENT_START_BRACKET = "start_bracket"
        private const val EVENT_START_INTERVAL = "start_interval"
        private const val EVENT_START_FIXED_INTERVAL = "start_fixed_interval"
        private const val EVENT_START_MOVE_INTERVAL = "start_move_interval"
        private const val EVENT_START_COMPOSITE = "start_composite"
        private const val EVENT_START_CONTINUOUS_SHOOTING = "start_continuous_shooting"
        private const val EVENT_START_TIMESHIFT = "start_timeshift"
        private const val EVENT_START_TIMESHIFT_SHOOTING = "start_timeshift_shooting"
        private const val EVENT_START_RECORDING = "start_recording"
        private const val EVENT_STOP_BRACKET = "stop_bracket"
        private const val EVENT_STOP_INTERVAL = "stop_interval"
        private const val EVENT_STOP_FIXED_INTERVAL = "stop_fixed_interval"
        private const val EVENT_STOP_MOVE_INTERVAL = "stop_move_interval"
        private const val EVENT_STOP_COMPOSITE = "stop_composite"
        private const val EVENT_STOP_RECORDING = "stop_recording"
        private const val EVENT_LIST_ALL = "list_all"
        private const val EVENT_PLUGIN_ORDER_CHANGED = "plugin_order_changed"
        private const val EVENT_PLUGIN_UNINSTALLED = "plugin_uninstalled"
        private const val EVENT_PLUGIN_BOOT_SUCCESS = "plugin_boot_success"
        private const val EVENT_PLUGIN_BOOT_FAILED = "plugin_boot_failed"
        private const val EVENT_AP_MODE_CONNECT_BT_FAIL = "ap_mode_connect_bt_fail"
        private const val EVENT_AP_MODE_CONNECT_BT_SUCEESS = "ap_mode_connect_bt_suceess"
        private const val EVENT_AP_MODE_CONNECT_WITH_WAKE = "ap_mode_connect_with_wake"
        private const val EVENT_TAKE_ANIMATION_PHOTO = "take_animation_photo"
        private const val EVENT_AUTH_OF_LOCATION = "auth_of_location"
        /**
         * These two values go in the data parameter of the auth_of_location event rather than
         * naming separate events.
         */
        private const val VALUE_AUTH_OF_LOCATION_WHILE_USING = "whileUsing"
        private const val VALUE_AUTH_OF_LOCATION_NEVER = "never"
        private const val EVENT_WATER_HOUSING_OFF = "water_housing_off"
        private const val EVENT_WATER_HOUSING_LAND = "water_housing_land"
        private const val EVENT_WATER_HOUSING_UNDERWATER = "water_housing_underwater"
        private const val EVENT_SHARE_IMAGE_TO_WEIBO_SUCCESS = "share_image_to_Weibo_success"
        private const val EVENT_SHARE_IMAGE_TO_WEIBO_FAIL = "share_image_to_Weibo_fail"
        private const val EVENT_SHARE_IMAGE_TO_WECHAT_SUCCESS = "share_image_to_WeChat_success"
        private const val EVENT_SHARE_IMAGE_TO_WECHAT_FAIL = "share_image_to_WeChat_fail"
        private const val EVENT_SHARE_IMAGE_TO_TWITTER_SUCCESS = "share_image_to_Twitter_success"
        private const val EVENT_SHARE_IMAGE_TO_TWITTER_FAIL = "share_image_to_Twitter_fail"
        private const val EVENT_FROM_THETA_PLUS = "share_from_THETAPlus"
        private const val EVENT_EDIT_WITH_THETA_PLUS = "edit_with_theta_plus"
        private const val EVENT_EDIT_IMAGE_WITH_THETA_PLUS = "edit_image_with_theta_plus"
        private const val EVENT_CHANGE_OFF_DELAY = "change_off_delay"
        private const val EVENT_PRESENTATION_MODE_NORMAL = "presentation_mode_normal"
        private const val EVENT_PRESENTATION_MODE_DOUBLE_SCREEN = "presentation_mode_double_screen"
        private const val EVENT_PRESENTATION_MODE_VR_TWO = "presentation_mode_VR_two"
        private const val EVENT_PRESENTATION_MODE_VR_ONE = "presentation_mode_VR_one"
        private const val EVENT_OPEN_CAM_IMAGES_IN_STORAGE = "open_cam_images_in_storage"
        private const val EVENT_OPEN_CAM_IMAGES_SD_STORAGE = "open_cam_images_sd_storage"
        private const val EVENT_TRANSPORT_START = "transport_start"
        private const val EVENT_TRANSPORT_MOVIE = "transport_movie"
        private const val EVENT_TOP_BOTTOM_CORRECTION_APPLIED = "top_bottom_correction_applied"
        private const val EVENT_TOP_BOTTOM_CORRECTION_NOT_APPLIED = "top_bottom_correction_not_applied"
        private const val EVENT_TRANSFER_METHOD_COPY = "transfer_method_copy"
        private const val EVENT_TRANSFER_METHOD_MOVE = "transfer_method_move"
        private const val EVENT_TRANSPORT_COMPLETED = "transport_completed"
        private const val EVENT_FW_UPLOAD_START = "fw_upload_start"
        private const val EVENT_FW_UPLOAD_SUCCEEDED = "fw_upload_succeeded"
        private const val EVENT_FW_UPLOAD_FAILED = "fw_upload_failed"
        private const val EVENT_FW_DOWNLOAD_START = "fw_download_start"
        private const val EVENT_FW_DOWNLOAD_SUCCEEDED = "fw_download_succeeded"
        private const val EVENT_FW_DOWNLOAD_FAILED = "fw_download_failed"
        private const val EVENT_FW_DOWNLOAD_CANCELLED = "fw_download_cancelled"
        private const val EVENT_FW_UPLOAD_CANCELLED = "fw_upload_cancelled"
        private const val EVENT_WIFI_PASSWORD_CHANGED = "wifi_password_changed"
        private const val EVENT_NOT_APP_THUMBNAIL = "not_app_thumbnail"
        private const val EVENT_TRANSPORT_CANCELLED = "transport_cancelled"
        private const val EVENT_PLUGIN_OPEN_WEBUI = "plugin_open_webui"
        private const val EVENT_EXIF_SHOW = "exif_show"
        private const val EVENT_OPEN_CAPTURE_VIEW_CONTROLLER = "open_capture_view_controller"
        private const val EVENT_IMPORT = "import"
        private const val EVENT_SHUTTER_TAB_TAPPED = "shutter_tab_tapped"
        private const val EVENT_VOLUME_SHUTTER = "volume_shutter"
        private const val EVENT_STORE_REVIEW = "store_review"
        private const val EVENT_MENU_BUTTON_TAPPED = "menu_button_tapped"
        private const val EVENT_THUMBNAIL_CUSTOMIZED = "thumbnail_customized"
        private const val EVENT_THUMBNAIL_RESET = "thumbnail_reset"
        private const val EVENT_TRIM_SUCCEEDED = "trim_succeeded"
        private const val EVENT_TRIM_FAILED = "trim_failed"
        private const val EVENT_TRIM_START = "trim_start"
        private const val EVENT_SHOW_SHARE_MOVIE = "show_share_movie"
        private const val EVENT_MYSETTING_LOADED = "mysetting_loaded"
        private const val EVENT_MYSETTING_REGISTERED = "mysetting_registered"
        private const val EVENT_MYSETTING_DELETED = "mysetting_deleted"
        private const val EVENT_MYSETTING_RESET = "mysetting_reset"
        private const val EVENT_PLAY_MOVIE_FROM_DOWNLOAD = "play_movie_from_download"
        private const val EVENT_POST_WITH_ZENITH_CORRECTION = "post_with_zenith_correction"
        private const val EVENT_PLAY_WITH_ZENITH_CORRECTION = "play_with_zenith_correction"
        private const val EVENT_PLAY_WITH_PAUSE_VIEWING = "play_with_pause_viewing"
        /**
         * The parameter keys below are shared by several events, for example size for pictures,
         * recordings and transfers, and model for connection and release counts.
         */
        private const val PARAM_ACTIVITY_TYPE = "activityType"
        private const val PARAM_DATE = "date"
        private const val PARAM_TIME = "time"
        private const val PARAM_SIZE = "size"
        private const val PARAM_SHOTS = "shots"
        private const val PARAM_INTERVAL = "interval"
        private const val PARAM_MODEL = "model"
        private const val PARAM_POSTVIEW = "post"
        private const val PARAM_TOTAL = "total"
        private const val PARAM_DATA = "data"
        private const val PARAM_IMAGE_COUNTS = "image_counts"
        private const val PARAM_VIDEO_COUNTS = "video_counts"
        private const val PARAM_STREAM_COUNTS = "stream_counts"
        private const val PARAM_BY = "by"
        private const val PARAM_NAME = "name"
        private const val PARAM_ORDER = "order"
        private const val PARAM_OFF_DELAY = "offDelay"
        private const val PARAM_VIEW = "view"
    }
}

/*
 * Persists the app's user preferences and camera shooting settings in one injected
 * SharedPreferences, taking every key from a string resource except the one literal "video" key,
 * and storing structured values as JSON through adapters from MoshiRepository. Most camera
 * settings follow one pattern: when ThetaObject.function is MY_SETTING the value lives inside an
 * Options blob read by loadMySetting and rewritten by saveMySetting, otherwise it lives under a
 * plain key, often split by the stored CaptureMode into image, video and sometimes preset keys.
 * Both loadMySetting and those per-mode keys depend on loadCaptureMode, so the capture mode and
 * ThetaObject state must be set before a setting is read or written, or the value lands in another
 * slot. updateOptions takes an Options object and routes each non-null field through the matching
 * setter. The rest are independent flags, counters, share-service settings, saved SSID and
 * password pairs, and per-model firmware versions.
 */
package com.galvitro.di.repository

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

import androidx.core.content.edit

import com.galvitro.R
import com.galvitro.common.utils.FirmwareUtil
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.objects.BracketParametersObject
import com.galvitro.thetalibrary.objects.BurstOptionObject
import com.galvitro.thetalibrary.objects.ConnectInfo
import com.galvitro.thetalibrary.objects.FileFormatObject
import com.galvitro.thetalibrary.objects.Options
import com.galvitro.thetalibrary.objects.TimeShiftObject
import com.galvitro.thetalibrary.objects.TwitterItem
import com.galvitro.thetalibrary.objects.WaterHousingObject
import com.galvitro.thetalibrary.objects.WeiboItem
import com.galvitro.thetalibrary.objects.signin.Theta360AccessToken
import com.galvitro.thetalibrary.utils.DateTimeUtil
import com.galvitro.thetalibrary.values.AiAutoThumbnail
import com.galvitro.thetalibrary.values.Aperture
import com.galvitro.thetalibrary.values.Bitrate
import com.galvitro.thetalibrary.values.BurstBracketOrder
import com.galvitro.thetalibrary.values.BurstBracketStep
import com.galvitro.thetalibrary.values.BurstCaptureNum
import com.galvitro.thetalibrary.values.BurstCompensation
import com.galvitro.thetalibrary.values.BurstEnableIsoControl
import com.galvitro.thetalibrary.values.BurstMaxExposureTime
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.Codec
import com.galvitro.thetalibrary.values.ColorTemperature
import com.galvitro.thetalibrary.values.CompositeShootingOutputInterval
import com.galvitro.thetalibrary.values.CompositeShootingTime
import com.galvitro.thetalibrary.values.ExposureCompensation
import com.galvitro.thetalibrary.values.ExposureDelay
import com.galvitro.thetalibrary.values.ExposureProgram
import com.galvitro.thetalibrary.values.FaceDetect
import com.galvitro.thetalibrary.values.FileFormatType
import com.galvitro.thetalibrary.values.Filter
import com.galvitro.thetalibrary.values.Function
import com.galvitro.thetalibrary.values.FunctionNewNotification
import com.galvitro.thetalibrary.values.FunctionNotification
import com.galvitro.thetalibrary.values.Gain
import com.galvitro.thetalibrary.values.GainExternal
import com.galvitro.thetalibrary.values.GpsTagRecording
import com.galvitro.thetalibrary.values.ImageFileFormat
import com.galvitro.thetalibrary.values.IntervalZenith
import com.galvitro.thetalibrary.values.Iso
import com.galvitro.thetalibrary.values.IsoAutoHighLimit
import com.galvitro.thetalibrary.values.MaxRecordableTime
import com.galvitro.thetalibrary.values.Microphone
import com.galvitro.thetalibrary.values.OffDelay
import com.galvitro.thetalibrary.values.PowerSaving
import com.galvitro.thetalibrary.values.Preset
import com.galvitro.thetalibrary.values.ShootingMethod
import com.galvitro.thetalibrary.values.ShutterSpeed
import com.galvitro.thetalibrary.values.ShutterVolume
import com.galvitro.thetalibrary.values.SleepDelay
import com.galvitro.thetalibrary.values.ThreeDimensionsType
import com.galvitro.thetalibrary.values.TimeShift
import com.galvitro.thetalibrary.values.TopBottomCorrection
import com.galvitro.thetalibrary.values.Transfer
import com.galvitro.thetalibrary.values.VideoFileFormat
import com.galvitro.thetalibrary.values.VideoStitching
import com.galvitro.thetalibrary.values.VisibilityReduction
import com.galvitro.thetalibrary.values.WaterHousing
import com.galvitro.thetalibrary.values.WhiteBalance
import com.galvitro.thetalibrary.values.WhiteBalanceAutoStrength
import com.galvitro.thetalibrary.values.WlanFrequency
import com.galvitro.thetalibrary.values.theta.ThetaModel
import com.galvitro.values.ListFilter
import com.galvitro.values.PreviewType
import com.galvitro.values.RegisterCameraType

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.IOException
import java.util.Date
import java.util.UUID

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Application-wide singleton. The context serves only to resolve preference keys through
 * getString, so each key is a string resource, and changing a resource's text leaves data already
 * stored under the old text unreachable.
 */
@Singleton
class SharedRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val sharedPreferences: SharedPreferences,
    private val moshiRepository: MoshiRepository
) {

    /**
     * Stores the list-layout flag as a boolean preference; loadAppListLinear reads it back as
     * false until it has been saved once.
     */
    fun saveAppListLinear(isLinear: Boolean) {
        sharedPreferences.edit {
            putBoolean(context.getString(R.string.preference_app_thumbnail_type_key), isLinear)
        }
    }

    /**
     * Returns false when the key was never written.
     */
    fun loadAppListLinear(): Boolean {
        return sharedPreferences.getBoolean(
            context.getString(R.string.preference_app_thumbnail_type_key),
            false
        )
    }

    /**
     * Zenith correction for normal video playback; independent of the full-screen flag below, so
     * setting one never changes the other.
     */
    fun saveVideoZenithCorrection(isZenith: Boolean) {
        sharedPreferences.edit {
            putBoolean(context.getString(R.string.preference_video_zenith_correction_key), isZenith)
        }
    }

    /**
     * Defaults to false, unlike the full-screen variant, which defaults to true.
     */
    fun loadVideoZenithCorrection(): Boolean {
        return sharedPreferences.getBoolean(
            context.getString(R.string.preference_video_zenith_correction_key),
            false
        )
    }

    /**
     * Separate key for the full-screen case; read by loadVideoZenithCorrectionOnFullScreen.
     */
    fun saveVideoZenithCorrectionOnFullScreen(isZenith: Boolean) {
        sharedPreferences.edit {
            putBoolean(context.getString(R.string.preference_video_zenith_on_full_screen_key), isZenith)
        }
    }

    /**
     * Defaults to true when never saved, so full-screen correction starts enabled while the normal
     * one starts disabled.
     */
    fun loadVideoZenithCorrectionOnFullScreen(): Boolean {
        return sharedPreferences.getBoolean(
            context.getString(R.string.preference_video_zenith_on_full_screen_key),
            true
        )
    }

    /**
     * Boolean flag for the down-size option of video conversion; read back by
     * loadVideoConvertDownSize.
     */
    fun saveVideoConvertDownSize(isSizeDown: Boolean) {
        sharedPreferences.edit {
            putBoolean(context.getString(R.string.preference_video_convert_down_size_key), isSizeDown)
        }
    }

    /**
     * Defaults to false.
     */
    fun loadVideoConvertDownSize(): Boolean {
        return sharedPreferences.getBoolean(
            context.getString(R.string.preference_video_convert_down_size_key),
            false
        )
    }

    /**
     * Picks one of two keys from is5kFor4k. loadShowAgainDialog picks its key from
     * ThetaObject.canUseConvertVideo5kFor4k() instead, so callers must pass the same condition or
     * the saved flag is never read back.
     */
    fun saveShowAgainDialog(isShowAgain: Boolean, is5kFor4k: Boolean) {
        sharedPreferences.edit {
            if (is5kFor4k) {
                putBoolean(
                    context.getString(R.string.preference_show_again_dialog_5_7k_key),
                    isShowAgain
                )
            } else {
                putBoolean(context.getString(R.string.preference_show_again_dialog_key), isShowAgain)
            }
        }
    }

    fun loadShowAgainDialog(): Boolean {
        // The key is chosen from the connected camera's capability, not from any argument; both
        // keys default to false.
        return if (ThetaObject.canUseConvertVideo5kFor4k()) {
            sharedPreferences.getBoolean(
                context.getString(R.string.preference_show_again_dialog_5_7k_key),
                false
            )
        } else {
            sharedPreferences.getBoolean(
                context.getString(R.string.preference_show_again_dialog_key),
                false
            )
        }
    }

    /**
     * On API 30 (Build.VERSION_CODES.R) and later, image and video locations get separate keys
     * unless isMigration is set. Below R, or whenever isMigration is true, both go to the single
     * legacy key, which loadStorageUri only reads below R. The Uri is stored as its toString text.
     */
    fun saveStorageUri(uri: Uri, isImage: Boolean = true, isMigration: Boolean = false) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !isMigration) {
            if (isImage) {
                sharedPreferences.edit {
                    putString(
                        context.getString(R.string.preference_storage_uri_30_image_key),
                        uri.toString()
                    )
                }
            } else {
                sharedPreferences.edit {
                    putString(
                        context.getString(R.string.preference_storage_uri_30_video_key),
                        uri.toString()
                    )
                }
            }
        } else {
            sharedPreferences.edit {
                putString(context.getString(R.string.preference_storage_uri_key), uri.toString())
            }
        }
    }

    /**
     * The key choice mirrors saveStorageUri without the migration case, so on API 30 and later
     * only the image or video key is consulted.
     */
    fun loadStorageUri(isImage: Boolean): Uri? {
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (isImage) {
                sharedPreferences.getString(
                    context.getString(R.string.preference_storage_uri_30_image_key),
                    ""
                )
            } else {
                sharedPreferences.getString(
                    context.getString(R.string.preference_storage_uri_30_video_key),
                    ""
                )
            }
        } else {
            sharedPreferences.getString(context.getString(R.string.preference_storage_uri_key), "")
        }

        // A missing key or an empty string both yield null; otherwise the stored text goes
        // straight to Uri.parse.
        return if (uri.isNullOrEmpty()) {
            null
        } else {
            Uri.parse(uri)
        }
    }

    /**
     * Kept as the text of a Boolean rather than a boolean preference. Missing or empty yields
     * false; any other text goes through toBoolean, which is true only for "true" in any letter
     * case.
     */
    fun isSdCard(): Boolean {
        val isSdCard = sharedPreferences.getString(
            context.getString(R.string.preference_sd_card_key),
            ""
        )

        return if (isSdCard.isNullOrEmpty()) {
            false
        } else {
            isSdCard.toBoolean()
        }
    }

    /**
     * Must stay a string write: isSdCard reads with getString, and SharedPreferences throws
     * ClassCastException when a key is read with a different type than it was written with.
     */
    fun saveSdCard(isSdCard: Boolean) {
        sharedPreferences.edit {
            putString(
                context.getString(R.string.preference_sd_card_key),
                isSdCard.toString()
            )
        }
    }

    /**
     * Nearly every mode-dependent getter and setter calls this, so each call re-reads and
     * re-parses the JSON. Empty or missing means CaptureMode.IMAGE.
     */
    fun loadCaptureMode(): CaptureMode {
        val json = sharedPreferences.getString(
            context.getString(R.string.preference_capture_mode_key),
            ""
        )
        return if (json.isNullOrEmpty()) {
            CaptureMode.IMAGE
        } else {
            // The adapter's fromJson result is forced non-null, so stored JSON that decodes to
            // null throws here.
            moshiRepository.getCaptureModeAdapter().fromJson(json)!!
        }
    }

    /**
     * Encoded with the same adapter loadCaptureMode decodes with. Once saved, loadMySetting and
     * every per-mode getter switch to the slots of the new mode.
     */
    fun saveCaptureMode(captureMode: CaptureMode) {
        val json = moshiRepository.getCaptureModeAdapter().toJson(captureMode)
        sharedPreferences.edit {
            putString(context.getString(R.string.preference_capture_mode_key), json)
        }
    }

    /**
     * Float-valued; MY_SETTING reads the blob, other functions read a preference, and the final
     * lookup maps the float back to an Aperture constant.
     */
    fun loadAperture(): Aperture {
        val aperture = if (ThetaObject.function == Function.MY_SETTING) {
            val options = loadMySetting()
            // A blob aperture of exactly 0F counts as unset and is replaced by the default, as is
            // a missing blob or field.
            options?.aperture?.takeIf { it != 0F } ?: Aperture.getDefaultValue().value
        } else {
            when (loadCaptureMode()) {
                CaptureMode.IMAGE, CaptureMode.INTERVAL -> {
                    sharedPreferences.getFloat(
                        context.getString(R.string.preference_image_aperture_key),
                        Aperture.getDefaultValue().value
                    )
                }
                CaptureMode.VIDEO -> {
                    sharedPreferences.getFloat(
                        context.getString(R.string.preference_image_aperture_key),
                        Aperture.getDefaultValue().value
                    )
                }
                // Preset mode has no stored aperture and always yields the default.
                CaptureMode.PRESET -> Aperture.getDefaultValue().value
            }
        }
        // Throws if the stored float matches no Aperture constant.
        return Aperture.getFromValue(aperture)!!
    }

    /**
     * In MY_SETTING this is a read-modify-write of the blob for the current capture mode; when
     * loadMySetting returns null nothing is written and the value is dropped. Other setters below
     * behave the same way in MY_SETTING.
     */
    fun saveAperture(aperture: Aperture) {
        if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?.apply {
                this.aperture = aperture.value
                saveMySetting(this, loadCaptureMode())
            }
        } else {
            when (loadCaptureMode()) {
                CaptureMode.IMAGE, CaptureMode.INTERVAL -> {
                    sharedPreferences.edit {
                        putFloat(
                            context.getString(R.string.preference_image_aperture_key),
                            aperture.value
                        )
                    }
                }
                CaptureMode.VIDEO -> {
                    sharedPreferences.edit {
                        putFloat(
                            context.getString(R.string.preference_image_aperture_key),
                            aperture.value
                        )
                    }
                }
                // Preset mode stores no aperture, matching loadAperture's fixed default for that
                // mode.
                CaptureMode.PRESET -> Unit
            }
        }
    }

    fun loadShutterSpeed(): ShutterSpeed {
        val value =
            if (ThetaObject.function == Function.MY_SETTING) {
                // In the blob, a missing speed or one that ShutterSpeed.getFromValue does not
                // recognise falls back to ShutterSpeed.defaultValue.
                loadMySetting()?.shutterSpeed?.let { ShutterSpeed.getFromValue(it) }
                    ?: ShutterSpeed.defaultValue
            } else {
                val shutterSpeed = when (loadCaptureMode()) {
                    CaptureMode.IMAGE, CaptureMode.INTERVAL -> {
                        sharedPreferences.getString(
                            context.getString(R.string.preference_image_shutter_speed_key),
                            ""
                        )!!
                    }
                    CaptureMode.VIDEO -> {
                        sharedPreferences.getString(
                            context.getString(R.string.preference_video_shutter_speed_key),
                            ""
                        )!!
                    }
                    // Preset mode yields an empty string, which takes the default branch below.
                    CaptureMode.PRESET -> ""
                }
                if (shutterSpeed.isNotEmpty()) {
                    ShutterSpeed.getFromValue(shutterSpeed.toDouble())!!
                } else {
                    ShutterSpeed.defaultValue
                }
            }
        return value
    }

    /**
     * Image and interval modes share one key, video has its own, and preset mode stores nothing.
     */
    fun saveShutterSpeed(shutterSpeed: ShutterSpeed) {
        if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?.apply {
                this.shutterSpeed = shutterSpeed.value
                saveMySetting(this, loadCaptureMode())
            }
        } else {
            when (loadCaptureMode()) {
                CaptureMode.IMAGE, CaptureMode.INTERVAL -> {
                    sharedPreferences.edit {
                        putString(
                            context.getString(R.string.preference_image_shutter_speed_key),
                            shutterSpeed.value.toString()
                        )
                    }
                }
                CaptureMode.VIDEO -> {
                    sharedPreferences.edit {
                        putString(
                            context.getString(R.string.preference_video_shutter_speed_key),
                            shutterSpeed.value.toString()
                        )
                    }
                }
                else -> Unit
            }
        }
    }

    /**
     * Written only when the connected camera is an SC2B model; on any other model the call does
     * nothing.
     */
    fun saveTimeShiftFlag(isTimeShift: Boolean) {
        if (ThetaObject.isSC2B()) {
            sharedPreferences.edit {
                putBoolean(context.getString(R.string.preference_available_time_shift_key), isTimeShift)
            }
        }
    }

    /**
     * Any other model yields false whatever was stored earlier, so the flag only takes effect for
     * SC2B models.
     */
    fun loadTimeShiftFlag(): Boolean {
        return if (ThetaObject.isSC2B()) {
            sharedPreferences.getBoolean(context.getString(R.string.preference_available_time_shift_key), false)
        } else {
            false
        }
    }

    /**
     * MY_SETTING keeps the whole object in the blob's _timeShift; otherwise it is stored as JSON
     * under its own key, with no split by capture mode.
     */
    fun saveTimeShift(timeShift: TimeShiftObject) {
        if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?.apply {
                this._timeShift = timeShift
                saveMySetting(this, loadCaptureMode())
            }
        } else {
            var json = moshiRepository.getTimeShiftObjectAdapter().toJson(timeShift)
            sharedPreferences.edit {
                putString(context.getString(R.string.preference_time_shift_key), json)
            }
        }
    }

    /**
     * Returns early from the blob or the stored JSON; a missing blob, a null _timeShift or an
     * empty key all reach TimeShift.getDefaultValue().
     */
    fun loadTimeShift(): TimeShiftObject {
        if (ThetaObject.function == Function.MY_SETTING) {
            val options = loadMySetting()
            options?._timeShift?.let { return@loadTimeShift it }
        } else {
            val timeShift = sharedPreferences.getString(
                context.getString(R.string.preference_time_shift_key),
                ""
            )!!

            if (timeShift.isNotEmpty()) {
                // fromJson is forced non-null, so JSON that decodes to null throws.
                return moshiRepository.getTimeShiftObjectAdapter().fromJson(timeShift)!!
            }
        }
        return TimeShift.getDefaultValue()
    }

    /**
     * In MY_SETTING the one object is split into two Options fields, _waterHousing and
     * _waterHousingStitching, through the WaterHousing converters; loadWaterHousing rebuilds it
     * only when both are present.
     */
    fun saveWaterHousing(waterHousingObject: WaterHousingObject) {
        if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?.apply {
                this._waterHousing = WaterHousing.convertWaterHousingOptions(waterHousingObject)
                this._waterHousingStitching =
                    WaterHousing.convertWaterHousingStitchingOptions(waterHousingObject)
                saveMySetting(this, loadCaptureMode())
            }
        } else {
            val adapter = moshiRepository.getWaterHousingObjectAdapter()
            val json = adapter.toJson(waterHousingObject)

            sharedPreferences.edit {
                putString(context.getString(R.string.preference_water_housing_key), json)
            }
        }
    }

    /**
     * The reverse of saveWaterHousing: in MY_SETTING both blob fields must be non-null to rebuild
     * the object; if either is missing, or the plain key is empty, the default is returned.
     */
    fun loadWaterHousing(): WaterHousingObject {
        if (ThetaObject.function == Function.MY_SETTING) {
            val options = loadMySetting()
            val waterHousing = options?._waterHousing
            val waterHousingStitching = options?._waterHousingStitching
            if (waterHousing != null && waterHousingStitching != null) {
                return WaterHousing.convertWaterHousingObject(
                    waterHousing,
                    waterHousingStitching
                )
            }
        } else {
            val json = sharedPreferences.getString(
                context.getString(R.string.preference_water_housing_key),
                ""
            )!!
            if (json.isNotEmpty()) {
                return moshiRepository.getWaterHousingObjectAdapter().fromJson(json)!!
            }
        }
        return WaterHousing.getDefaultValue()
    }

    /**
     * A camera where ThetaObject.isV1() is true always reports JPEG_2048_1024 whatever was saved.
     * Other models map the stored FileFormatObject, falling back to JPEG_6720_3360 when none is
     * stored; a stored object that maps to no ImageFileFormat throws.
     */
    fun getImageFileFormat(): ImageFileFormat =
        if (ThetaObject.isV1()) {
            ImageFileFormat.JPEG_2048_1024
        } else {
            (loadFileFormatObject(CaptureMode.IMAGE)?.let {
                ImageFileFormat.getFromValue(it)!!
            } ?: ImageFileFormat.JPEG_6720_3360)
        }

    /**
     * Reads the video slot explicitly, independent of the current capture mode, except in
     * MY_SETTING, where loadFileFormatObject returns the blob's format for the current mode.
     */
    fun getVideoFileFormat(): VideoFileFormat {
        loadFileFormatObject(CaptureMode.VIDEO)?.run {
            // On SC2, SC2B and M15 models a stored format with no codec is treated as H264 before
            // the lookup. The change is made on the freshly parsed object and is not persisted.
            if (this.codec == null && (ThetaObject.isSC2() || ThetaObject.isSC2B() || ThetaObject.isM15())) {
                this.codec = Codec.H264.value
            }
            return VideoFileFormat.getFromValue(this)!!
        }
        // With nothing stored, the fallback depends on whether the connected camera matches
        // ThetaObject.isConnectedOSC1().
        return if (ThetaObject.isConnectedOSC1()) {
            VideoFileFormat.MP4_1920_1080
        } else {
            VideoFileFormat.MP4_3840_1920_264
        }
    }

    /**
     * Returns the stored FileFormatObject, or null when none exists.
     */
    fun loadFileFormatObject(captureMode: CaptureMode?): FileFormatObject? {
        // loadMySetting is parsed on every call, even when the function is not MY_SETTING. In
        // MY_SETTING with a blob, the blob's fileFormat is returned as is, even when null, and the
        // captureMode argument is ignored; without a blob the method falls through to the plain
        // keys.
        loadMySetting()?.let { myOption ->
            if (ThetaObject.function == Function.MY_SETTING) {
                return myOption.fileFormat
            }
        }
        // A null argument means the currently stored capture mode; image, interval and preset
        // modes share the image key.
        val mode = captureMode ?: loadCaptureMode()
        val json = when (mode) {
            CaptureMode.IMAGE, CaptureMode.INTERVAL, CaptureMode.PRESET -> {
                sharedPreferences.getString(
                    context.getString(R.string.preference_image_file_format_object_key),
                    ""
                )!!
            }
            CaptureMode.VIDEO -> {
                sharedPreferences.getString(
                    context.getString(R.string.preference_video_file_format_object_key),
                    ""
                )!!
            }
        }

        if (json.isNotEmpty()) {
            // The adapter may return null, which callers treat the same as nothing stored.
            return moshiRepository.getFileFormatObjectAdapter().fromJson(json)
        }

        return null
    }

    /**
     * Unlike most setters, MY_SETTING does not replace the plain write: the blob is updated, when
     * one exists, and the plain key below is written as well.
     */
    fun saveFileFormatObject(fileFormat: FileFormatObject) {
        if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?.apply {
                this.fileFormat = fileFormat
                saveMySetting(this, loadCaptureMode())
            }
        }

        // The key follows the current capture mode, not the kind of format passed in, so a video
        // format saved while the mode is IMAGE lands in the image slot.
        val preferenceKey = when (loadCaptureMode()) {
            CaptureMode.IMAGE, CaptureMode.INTERVAL, CaptureMode.PRESET -> {
                context.getString(R.string.preference_image_file_format_object_key)
            }
            CaptureMode.VIDEO -> {
                context.getString(R.string.preference_video_file_format_object_key)
            }
        }

        val adapter = moshiRepository.getFileFormatObjectAdapter()
        val json = adapter.toJson(fileFormat)

        sharedPreferences.edit {
            putString(preferenceKey, json)
        }
    }

    /**
     * The blob is used only when ThetaObject.canUseSetMySettingGain() and MY_SETTING both hold. In
     * MY_SETTING on a camera without that capability, the plain key is read instead.
     */
    fun loadGain(): Gain {
        if (ThetaObject.canUseSetMySettingGain() &&
            ThetaObject.function == Function.MY_SETTING
        ) {
            val options = loadMySetting()
            options?._gain?.let {
                // A blob gain that Gain.getFromValue does not recognise throws; a null _gain falls
                // through to Gain.defaultValue.
                return Gain.getFromValue(it)!!
            }
        } else {
            val gain = sharedPreferences.getString(
                context.getString(R.string.preference_gain_key),
                ""
            )!!
            if (gain.isNotEmpty()) {
                return Gain.getFromValue(gain)!!
            }
        }
        return Gain.defaultValue
    }

    /**
     * Same gate as loadGain, so both sides agree on whether the value lives in the blob or in the
     * plain key.
     */
    fun saveGain(gain: Gain) {
        if (ThetaObject.canUseSetMySettingGain() &&
            ThetaObject.function == Function.MY_SETTING
        ) {
            loadMySetting()?.apply {
                this._gain = gain.value
                saveMySetting(this, loadCaptureMode())
            }
        } else {
            sharedPreferences.edit {
                putString(context.getString(R.string.preference_gain_key), gain.value)
            }
        }
    }

    /**
     * Goes through loadShootingMethod, so it follows the MY_SETTING routing and the NORMAL
     * default.
     */
    fun isShootingMethodBracket(): Boolean = loadShootingMethod() == ShootingMethod.BRACKET

    /**
     * A missing blob, a missing field or an empty plain key all mean ShootingMethod.NORMAL; an
     * unrecognised stored value throws.
     */
    fun loadShootingMethod(): ShootingMethod {
        if (ThetaObject.function == Function.MY_SETTING) {
            val options = loadMySetting()
            val shootingMethod =
                options?._shootingMethod ?: return ShootingMethod.NORMAL
            return ShootingMethod.getFromValue(shootingMethod)!!
        } else {
            val value =
                sharedPreferences.getString(
                    context.getString(R.string.preference_shooting_method_key),
                    ""
                )!!
            return if (value.isEmpty()) {
                ShootingMethod.NORMAL
            } else {
                ShootingMethod.getFromValue(value)!!
            }
        }
    }

    /**
     * Stored as the enum's value text, under a single plain key that is not split by capture mode.
     */
    fun saveShootingMethod(shootingMethod: ShootingMethod) {
        if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?.apply {
                this._shootingMethod = shootingMethod.value
                // Written into the blob for the current capture mode.
                saveMySetting(this, loadCaptureMode())
            }
        } else {
            sharedPreferences.edit {
                putString(
                    context.getString(R.string.preference_shooting_method_key),
                    shootingMethod.value
                )
            }
        }
    }

    /**
     * Uses the same gate as loadGain. When the gate holds but the blob has no _bitrate, the result
     * is Bitrate.defaultValue and the plain key is not consulted.
     */
    fun loadBitrate(): Bitrate {
        if (ThetaObject.canUseSetMySettingGain() &&
            ThetaObject.function == Function.MY_SETTING
        ) {
            val options = loadMySetting()
            options?._bitrate?.let {
                return Bitrate.getFromValue(it)!!
            }
        } else {
            val bitrate = sharedPreferences.getString(
                context.getString(R.string.preference_bitrate_key),
                ""
            )!!
            if (bitrate.isNotEmpty()) {
                return Bitrate.getFromValue(bitrate)!!
            }
        }
        return Bitrate.defaultValue
    }

    /**
     * Stored as the text of an Int, written only by the private saveShutterVolume.
     */
    fun loadShutterVolume(): ShutterVolume {
        val shutterVolume = sharedPreferences.getString(
            context.getString(R.string.preference_shutter_volume_key),
            ""
        )!!

        return if (shutterVolume.isNotEmpty()) {
            // toInt throws NumberFormatException on non-numeric text.
            ShutterVolume.getFromValue(shutterVolume.toInt())
        } else {
            // With nothing stored, the result is whatever ShutterVolume.getFromValue returns for
            // null.
            ShutterVolume.getFromValue(null)
        }
    }

    /**
     * Plain Int counter, 0 when never saved; updateOptions refreshes it from the Options it
     * receives.
     */
    fun loadRemainingVideoSeconds(): Int {
        return sharedPreferences.getInt(
            context.getString(R.string.preference_remaining_video_time),
            0
        )
    }

    /**
     * Not routed through MY_SETTING; always the plain key.
     */
    fun saveRemainingVideoSeconds(remainingVideoSeconds: Int) {
        sharedPreferences.edit {
            putInt(context.getString(R.string.preference_remaining_video_time), remainingVideoSeconds)
        }
    }

    /**
     * In MY_SETTING a stored 0 counts as unset and falls through to the default, as does a missing
     * blob or field.
     */
    fun loadMaxRecordableTime(): MaxRecordableTime {
        if (ThetaObject.function == Function.MY_SETTING) {
            val options = loadMySetting()
            options?._maxRecordableTime?.let { maxRecordableTime ->
                if (maxRecordableTime != 0) {
                    return MaxRecordableTime.getFromValue(maxRecordableTime)!!
                }
            }
        } else {
            val maxRecordableTime = sharedPreferences.getString(
                context.getString(R.string.preference_max_recordable_time_key),
                ""
            )!!
            if (maxRecordableTime.isNotEmpty()) {
                // Outside MY_SETTING the value is decimal text written by saveMaxRecordableTime;
                // toInt and the forced lookup both throw on bad data.
                return MaxRecordableTime.getFromValue(maxRecordableTime.toInt())!!
            }
        }
        return MaxRecordableTime.getDefaultValue()!!
    }

    /**
     * In MY_SETTING a blob must exist for the current capture mode, since it is dereferenced with
     * !!; a null field in it reads as 0.
     */
    fun loadCompositeShootingOutputInterval(): Int {
        return if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()!!._compositeShootingOutputInterval ?: 0
        } else {
            // Outside MY_SETTING, CompositeShootingOutputInterval.getDefaultValue() applies when
            // the key was never written.
            sharedPreferences.getInt(
                context.getString(R.string.preference_composite_shooting_output_interval_key),
                CompositeShootingOutputInterval.getDefaultValue()
            )
        }
    }

    /**
     * Same read-modify-write of the current mode's blob as the other setters; plain Int key
     * otherwise.
     */
    fun saveCompositeShootingOutputInterval(compositeShootingOutputInterval: Int) {
        if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?.apply {
                this._compositeShootingOutputInterval = compositeShootingOutputInterval
                saveMySetting(this, loadCaptureMode())
            }
        } else {
            sharedPreferences.edit {
                putInt(
                    context.getString(R.string.preference_composite_shooting_output_interval_key),
                    compositeShootingOutputInterval
                )
            }
        }
    }

    /**
     * Same contract as loadCompositeShootingOutputInterval: a blob is required in MY_SETTING, and
     * a null field reads as 0.
     */
    fun loadCompositeShootingTime(): Int {
        return if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()!!._compositeShootingTime ?: 0
        } else {
            sharedPreferences.getInt(
                context.getString(R.string.preference_composite_shooting_time_key),
                CompositeShootingTime.getDefaultValue()
            )
        }
    }

    /**
     * Stored as an Int preference outside MY_SETTING.
     */
    fun saveCompositeShootingTime(compositeShootingTime: Int) {
        if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?.apply {
                this._compositeShootingTime = compositeShootingTime
                // Written into the blob for the current capture mode.
                saveMySetting(this, loadCaptureMode())
            }
        } else {
            sharedPreferences.edit {
                putInt(context.getString(R.string.preference_composite_shooting_time_key), compositeShootingTime)
            }
        }
    }

    /**
     * The two paths differ: MY_SETTING returns the blob's captureInterval, or 0, unchanged, while
     * the plain path is raised to the model minimum.
     */
    fun loadCaptureInterval(): Int {
        if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?.apply {
                this.captureInterval?.let {
                    return it
                }
            }
            return 0
        } else {
            val value = sharedPreferences.getInt(
                context.getString(R.string.preference_capture_interval_key),
                DEFAULT_CAPTURE_INTERVAL
            )
            // Example: on a camera where isV() holds, the minimum is 4, so a stored 3 reads as 4
            // and a stored 10 as 10. With nothing stored, the default 8 is raised to 10 on a Z1
            // whose image format is not jpegSize. The raised value is not written back.
            return if (value < getCaptureIntervalMinimumTime()) {
                getCaptureIntervalMinimumTime()
            } else {
                value
            }
        }
    }

    /**
     * Stores the value as given; the model minimum is applied only when reading.
     */
    fun saveCaptureInterval(setCaptureInterval: Int) {
        if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?.apply {
                captureInterval = setCaptureInterval
                saveMySetting(this, loadCaptureMode())
            }
        } else {
            sharedPreferences.edit {
                putInt(context.getString(R.string.preference_capture_interval_key), setCaptureInterval)
            }
        }
    }

    /**
     * Both paths default to 0: a missing blob or field in MY_SETTING, a missing key otherwise.
     */
    fun loadCaptureNumber(): Int {
        return if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?.captureNumber ?: 0
        } else {
            sharedPreferences.getInt(context.getString(R.string.preference_capture_number_key), 0)
        }
    }

    /**
     * Same MY_SETTING read-modify-write; the plain key is not split by capture mode.
     */
    fun saveCaptureNumber(captureNumber: Int) {
        if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?.apply {
                this.captureNumber = captureNumber
                saveMySetting(this, loadCaptureMode())
            }
        } else {
            sharedPreferences.edit {
                putInt(context.getString(R.string.preference_capture_number_key), captureNumber)
            }
        }
    }

    /**
     * Plain Int counter, 0 when never saved; updateOptions refreshes it.
     */
    fun loadRemainingPictures(): Int {
        return sharedPreferences.getInt(
            context.getString(R.string.preference_remaining_pictures_key),
            0
        )
    }

    /**
     * Always the plain key, whatever the current function.
     */
    fun saveRemainingPictures(remainingPictures: Int) {
        sharedPreferences.edit {
            putInt(context.getString(R.string.preference_remaining_pictures_key), remainingPictures)
        }
    }

    /**
     * Int-valued. In MY_SETTING, a missing blob, a missing field or an unrecognised value all fall
     * back to Iso.getDefaultValue().
     */
    fun loadIso(): Iso {
        return if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?.iso?.let { iso ->
                Iso.getFromValue(iso)
            } ?: Iso.getDefaultValue()
        } else {
            val iso = when (loadCaptureMode()) {
                CaptureMode.IMAGE, CaptureMode.INTERVAL -> {
                    sharedPreferences.getInt(
                        context.getString(R.string.preference_image_iso_key),
                        Iso.getDefaultValue().value
                    )
                }
                CaptureMode.VIDEO -> {
                    sharedPreferences.getInt(
                        context.getString(R.string.preference_video_iso_key),
                        Iso.getDefaultValue().value
                    )
                }
                // Preset mode has no ISO key and uses the default.
                CaptureMode.PRESET -> Iso.getDefaultValue().value
            }
            // The forced lookup throws when a stored Int matches no Iso constant.
            Iso.getFromValue(iso)!!
        }
    }

    /**
     * Image and interval share a key, video has its own, and preset mode stores nothing.
     */
    fun saveIso(iso: Iso) {
        if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?.apply {
                this.iso = iso.value
                saveMySetting(this, loadCaptureMode())
            }
        } else {
            when (loadCaptureMode()) {
                CaptureMode.IMAGE, CaptureMode.INTERVAL -> {
                    sharedPreferences.edit {
                        putInt(
                            context.getString(R.string.preference_image_iso_key),
                            iso.value
                        )
                    }
                }
                CaptureMode.VIDEO -> {
                    sharedPreferences.edit {
                        putInt(
                            context.getString(R.string.preference_video_iso_key),
                            iso.value
                        )
                    }
                }
                else -> Unit
            }
        }
    }

    /**
     * In MY_SETTING an unrecognised blob value maps to the default, and a null _filter skips to
     * the default at the end.
     */
    fun loadFilter(): Filter {
        if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?._filter?.let { filter ->
                return Filter.getFromValue(filter) ?: Filter.getDefaultValue()
            }
        } else {
            val filter = when (loadCaptureMode()) {
                CaptureMode.IMAGE, CaptureMode.INTERVAL -> {
                    sharedPreferences.getString(
                        context.getString(R.string.preference_image_filter_key),
                        Filter.getDefaultValue().value
                    )!!
                }
                CaptureMode.VIDEO -> {
                    sharedPreferences.getString(
                        context.getString(R.string.preference_video_filter_key),
                        Filter.getDefaultValue().value
                    )!!
                }
                CaptureMode.PRESET -> Filter.getDefaultValue().value
            }
            // The plain path defaults to the default filter's text and then forces the lookup, so
            // only an unrecognised stored text throws.
            return Filter.getFromValue(filter)!!
        }
        return Filter.getDefaultValue()
    }

    /**
     * Preset mode stores nothing, matching loadFilter's fixed default for that mode.
     */
    fun saveFilter(filter: Filter) {
        if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?.let {
                it._filter = filter.value
                saveMySetting(it, loadCaptureMode())
            }
        } else {
            when (loadCaptureMode()) {
                CaptureMode.IMAGE, CaptureMode.INTERVAL -> {
                    sharedPreferences.edit {
                        putString(
                            context.getString(R.string.preference_image_filter_key),
                            filter.value
                        )
                    }
                }
                CaptureMode.VIDEO -> {
                    sharedPreferences.edit {
                        putString(
                            context.getString(R.string.preference_video_filter_key),
                            filter.value
                        )
                    }
                }
                else -> Unit
            }
        }
    }

    /**
     * One key for all modes and functions; the stored text must match a Preset value or the forced
     * lookup throws.
     */
    fun loadPreset(): Preset {
        val preset =
            sharedPreferences.getString(
                context.getString(R.string.preference_preset_key),
                Preset.getDefaultValue().value
            )!!
        return Preset.getFromValue(preset)!!
    }

    /**
     * Not routed through MY_SETTING; updateOptions calls this whenever the incoming Options
     * carries a _preset.
     */
    fun savePreset(preset: Preset) {
        sharedPreferences.edit {
            putString(context.getString(R.string.preference_preset_key), preset.value)
        }
    }

    /**
     * In MY_SETTING any missing or unrecognised value falls back to WhiteBalance.AUTO rather than
     * WhiteBalance.getDefaultValue(). Unlike ISO and filter, preset mode here has its own key.
     */
    fun loadWhiteBalance(): WhiteBalance {
        return if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?.whiteBalance?.let {
                WhiteBalance.getFromValue(it) ?: WhiteBalance.AUTO
            } ?: WhiteBalance.AUTO
        } else {
            val whiteBalance = when (loadCaptureMode()) {
                CaptureMode.IMAGE, CaptureMode.INTERVAL -> {
                    sharedPreferences.getString(
                        context.getString(R.string.preference_image_white_balance_key),
                        WhiteBalance.getDefaultValue().value
                    )!!
                }
                CaptureMode.VIDEO -> {
                    sharedPreferences.getString(
                        context.getString(R.string.preference_video_white_balance_key),
                        WhiteBalance.getDefaultValue().value
                    )!!
                }
                CaptureMode.PRESET -> {
                    sharedPreferences.getString(
                        context.getString(R.string.preference_preset_white_balance_key),
                        WhiteBalance.getDefaultValue().value
                    )!!
                }
            }
            WhiteBalance.getFromValue(whiteBalance)!!
        }
    }

    /**
     * Writes all three mode keys, preset included, which is the set loadWhiteBalance reads.
     */
    fun saveWhiteBalance(whiteBalance: WhiteBalance) {
        if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?.apply {
                this.whiteBalance = whiteBalance.value
                saveMySetting(this, loadCaptureMode())
            }
        } else {
            when (loadCaptureMode()) {
                CaptureMode.IMAGE, CaptureMode.INTERVAL -> {
                    sharedPreferences.edit {
                        putString(
                            context.getString(R.string.preference_image_white_balance_key),
                            whiteBalance.value
                        )
                    }
                }
                CaptureMode.VIDEO -> {
                    sharedPreferences.edit {
                        putString(
                            context.getString(R.string.preference_video_white_balance_key),
                            whiteBalance.value
                        )
                    }
                }
                CaptureMode.PRESET -> {
                    sharedPreferences.edit {
                        putString(
                            context.getString(R.string.preference_preset_white_balance_key),
                            whiteBalance.value
                        )
                    }
                }
            }
        }
    }

    /**
     * In MY_SETTING an Int the ExposureProgram lookup rejects is replaced by the default Int
     * first, so the forced lookup below can only throw on the plain path.
     */
    fun loadExposureProgram(): ExposureProgram {
        val exposureProgram =
            if (ThetaObject.function == Function.MY_SETTING) {
                loadMySetting()?.exposureProgram?.let {
                    val fromValue = ExposureProgram.getFromValue(it)
                    if (fromValue == null) {
                        ExposureProgram.getDefaultValue().value
                    } else {
                        it
                    }
                } ?: ExposureProgram.getDefaultValue().value
            } else {
                when (loadCaptureMode()) {
                    CaptureMode.IMAGE, CaptureMode.INTERVAL -> {
                        sharedPreferences.getInt(
                            context.getString(R.string.preference_image_exposure_program_key),
                            ExposureProgram.getDefaultValue().value
                        )
                    }
                    CaptureMode.VIDEO -> {
                        sharedPreferences.getInt(
                            context.getString(R.string.preference_video_exposure_program_key),
                            ExposureProgram.getDefaultValue().value
                        )
                    }
                    // Preset mode has no key for this setting and uses the default.
                    CaptureMode.PRESET -> ExposureProgram.getDefaultValue().value
                }
            }
        return ExposureProgram.getFromValue(exposureProgram)!!
    }

    /**
     * Preset mode stores nothing; image and interval share a key.
     */
    fun saveExposureProgram(exposureProgram: ExposureProgram) {
        if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?.apply {
                this.exposureProgram = exposureProgram.value
                saveMySetting(this, loadCaptureMode())
            }
        } else {
            when (loadCaptureMode()) {
                CaptureMode.IMAGE, CaptureMode.INTERVAL -> {
                    sharedPreferences.edit {
                        putInt(
                            context.getString(R.string.preference_image_exposure_program_key),
                            exposureProgram.value
                        )
                    }
                }
                CaptureMode.VIDEO -> {
                    sharedPreferences.edit {
                        putInt(
                            context.getString(R.string.preference_video_exposure_program_key),
                            exposureProgram.value
                        )
                    }
                }
                else -> Unit
            }
        }
    }

    /**
     * In MY_SETTING a blob value of exactly 0F counts as unset and reads as the default, so a zero
     * stored in the blob does not come back as 0F unless the default is also 0F.
     */
    fun loadExposureCompensation(): ExposureCompensation {
        val exposureProgram =
            if (ThetaObject.function == Function.MY_SETTING) {
                loadMySetting()?.exposureCompensation?.takeIf { it != 0F } ?: ExposureCompensation.getDefaultValue().value
            } else {
                when (loadCaptureMode()) {
                    CaptureMode.IMAGE, CaptureMode.INTERVAL -> {
                        sharedPreferences.getFloat(
                            context.getString(R.string.preference_image_exposure_compensation_key),
                            ExposureCompensation.getDefaultValue().value
                        )
                    }
                    CaptureMode.VIDEO -> {
                        sharedPreferences.getFloat(
                            context.getString(R.string.preference_video_exposure_compensation_key),
                            ExposureCompensation.getDefaultValue().value
                        )
                    }
                    // Preset mode has its own compensation key, unlike aperture and ISO.
                    CaptureMode.PRESET -> {
                        sharedPreferences.getFloat(
                            context.getString(R.string.preference_preset_exposure_compensation_key),
                            ExposureCompensation.getDefaultValue().value
                        )
                    }
                }
            }
        // Throws when the stored float matches no ExposureCompensation constant.
        return ExposureCompensation.getFromValue(exposureProgram)!!
    }

    /**
     * Writes the same three per-mode keys loadExposureCompensation reads; in MY_SETTING only the
     * blob is updated.
     */
    fun saveExposureCompensation(exposureCompensation: ExposureCompensation) {
        if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?.apply {
                this.exposureCompensation = exposureCompensation.value
                saveMySetting(this, loadCaptureMode())
            }
        } else {
            when (loadCaptureMode()) {
                CaptureMode.IMAGE, CaptureMode.INTERVAL -> {
                    sharedPreferences.edit {
                        putFloat(
                            context.getString(R.string.preference_image_exposure_compensation_key),
                            exposureCompensation.value
                        )
                    }
                }
                CaptureMode.VIDEO -> {
                    sharedPreferences.edit {
                        putFloat(
                            context.getString(R.string.preference_video_exposure_compensation_key),
                            exposureCompensation.value
                        )
                    }
                }
                CaptureMode.PRESET -> {
                    sharedPreferences.edit {
                        putFloat(
                            context.getString(R.string.preference_preset_exposure_compensation_key),
                            exposureCompensation.value
                        )
                    }
                }
            }
        }
    }

    /**
     * Returns the raw Int rather than an enum. In MY_SETTING a blob must exist for the current
     * mode, since it is dereferenced with !!; only a null field falls back to the mode defaults.
     */
    fun loadIsoAutoHighLimit(): Int {
        val isoAutoHighLimit = if (ThetaObject.function == Function.MY_SETTING) {
            val options = loadMySetting()
            val isoAutoHighLimit = options!!.isoAutoHighLimit
            if (isoAutoHighLimit != null) {
                isoAutoHighLimit
            } else {
                when (loadCaptureMode()) {
                    CaptureMode.IMAGE, CaptureMode.INTERVAL -> {
                        // The image default depends on whether the current image format counts as
                        // 11K through ImageFileFormat.is11KImage, so changing the image format
                        // changes this default. getImageFileFormat may itself read the blob's
                        // fileFormat.
                        val is11K = ImageFileFormat.is11KImage(getImageFileFormat())
                        IsoAutoHighLimit.getImageDefaultValue(is11K).value
                    }
                    CaptureMode.VIDEO -> {
                        IsoAutoHighLimit.getVideoDefaultValue().value
                    }
                    CaptureMode.PRESET -> IsoAutoHighLimit.getPresetDefaultValue().value
                }
            }
        } else {
            when (loadCaptureMode()) {
                CaptureMode.IMAGE, CaptureMode.INTERVAL -> {
                    val is11K = ImageFileFormat.is11KImage(getImageFileFormat())
                    sharedPreferences.getInt(
                        context.getString(R.string.preference_image_iso_auto_high_limit_key),
                        IsoAutoHighLimit.getImageDefaultValue(is11K).value
                    )
                }
                CaptureMode.VIDEO -> {
                    sharedPreferences.getInt(
                        context.getString(R.string.preference_video_iso_auto_high_limit_key),
                        IsoAutoHighLimit.getVideoDefaultValue().value
                    )
                }
                // Preset mode reads its own key, which is filled by saveIsoAutoHighLightLimit.
                CaptureMode.PRESET -> {
                    sharedPreferences.getInt(
                        context.getString(R.string.preference_preset_iso_auto_high_limit_key),
                        IsoAutoHighLimit.getPresetDefaultValue().value
                    )
                }
            }
        }
        return isoAutoHighLimit
    }

    /**
     * Values travel as decimal text on both paths before a final toInt and lookup.
     */
    fun loadExposureDelay(): ExposureDelay {
        val exposureDelay =
            if (ThetaObject.function == Function.MY_SETTING) {
                loadMySetting()?.exposureDelay?.let {
                    // In MY_SETTING a blob value equal to EXPOSURE_DELAY_OFF is replaced by the
                    // default, so OFF never comes back from the blob.
                    if (it != ExposureDelay.EXPOSURE_DELAY_OFF.value) {
                        it.toString()
                    } else {
                        ExposureDelay.getDefaultValue().value.toString()
                    }
                } ?: ExposureDelay.getDefaultValue().value.toString()
            } else {
                when (loadCaptureMode()) {
                    // Preset mode shares the image key here.
                    CaptureMode.IMAGE, CaptureMode.INTERVAL, CaptureMode.PRESET -> {
                        sharedPreferences.getString(
                            context.getString(R.string.preference_image_exposure_delay_key),
                            ExposureDelay.getDefaultValue().value.toString()
                        )!!
                    }
                    CaptureMode.VIDEO -> {
                        sharedPreferences.getString(
                            context.getString(R.string.preference_video_exposure_delay_key),
                            ExposureDelay.getDefaultValue().value.toString()
                        )!!
                    }
                }
            }
        // An empty stored text means EXPOSURE_DELAY_OFF; any other text must be numeric or toInt
        // throws NumberFormatException.
        return if (exposureDelay.isEmpty()) {
            ExposureDelay.EXPOSURE_DELAY_OFF
        } else {
            ExposureDelay.getFromValue(exposureDelay.toInt())
        }
    }

    /**
     * Takes a raw Int and stores its decimal text, so loadExposureDelay can parse it back.
     */
    fun saveExposureDelay(exposureDelay: Int) {
        if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?.apply {
                this.exposureDelay = exposureDelay
                saveMySetting(this, loadCaptureMode())
            }
        } else {
            when (loadCaptureMode()) {
                CaptureMode.IMAGE, CaptureMode.INTERVAL, CaptureMode.PRESET -> {
                    sharedPreferences.edit {
                        putString(
                            context.getString(R.string.preference_image_exposure_delay_key),
                            exposureDelay.toString()
                        )
                    }
                }
                CaptureMode.VIDEO -> {
                    sharedPreferences.edit {
                        putString(
                            context.getString(R.string.preference_video_exposure_delay_key),
                            exposureDelay.toString()
                        )
                    }
                }
            }
        }
    }

    /**
     * Enum value text stored in the blob or under one plain key that is not split by capture mode.
     */
    fun saveAiAutoThumbnail(aiAutoThumbnail: AiAutoThumbnail) {
        if (Function.MY_SETTING == ThetaObject.function) {
            loadMySetting()?.let {
                it._aiAutoThumbnail = aiAutoThumbnail.value
                saveMySetting(it, loadCaptureMode())
            }
        } else {
            sharedPreferences.edit {
                putString(
                    context.getString(R.string.preference_ai_auto_thumbnail_key),
                    aiAutoThumbnail.value
                )
            }
        }
    }

    /**
     * A blob whose _aiAutoThumbnail is null, or an empty plain key, yields
     * AiAutoThumbnail.getDefaultValue().
     */
    fun loadAiAutoThumbnail(): AiAutoThumbnail {
        if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?.let {
                if (it._aiAutoThumbnail != null) {
                    // Reloads and re-parses the blob to read the field again; an unrecognised
                    // value throws through the forced lookup.
                    return AiAutoThumbnail.getFromValue(loadMySetting()?._aiAutoThumbnail!!)!!
                }
            }
        } else {
            val value = sharedPreferences.getString(
                context.getString(R.string.preference_ai_auto_thumbnail_key),
                ""
            )!!
            if (value.isNotEmpty()) {
                return AiAutoThumbnail.getFromValue(value)!!
            }
        }
        return AiAutoThumbnail.getDefaultValue()
    }

    /**
     * Same pattern as saveAiAutoThumbnail: blob field in MY_SETTING, otherwise one plain key.
     */
    fun saveWhiteBalanceAutoStrength(whiteBalanceAutoStrength: WhiteBalanceAutoStrength) {
        if (Function.MY_SETTING == ThetaObject.function) {
            loadMySetting()?.let {
                it._whiteBalanceAutoStrength = whiteBalanceAutoStrength.value
                saveMySetting(it, loadCaptureMode())
            }
        } else {
            sharedPreferences.edit {
                putString(
                    context.getString(R.string.preference_white_balance_auto_strength_key),
                    whiteBalanceAutoStrength.value
                )
            }
        }
    }

    /**
     * Same default and lookup rules as loadAiAutoThumbnail.
     */
    fun loadWhiteBalanceAutoStrength(): WhiteBalanceAutoStrength {
        if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?.let {
                if (it._whiteBalanceAutoStrength != null) {
                    // Re-parses the blob; a value WhiteBalanceAutoStrength.getFromValue rejects
                    // throws.
                    return WhiteBalanceAutoStrength.getFromValue(loadMySetting()?._whiteBalanceAutoStrength!!)!!
                }
            }
        } else {
            val value = sharedPreferences.getString(
                context.getString(R.string.preference_white_balance_auto_strength_key),
                ""
            )!!
            if (value.isNotEmpty()) {
                return WhiteBalanceAutoStrength.getFromValue(value)!!
            }
        }
        return WhiteBalanceAutoStrength.getDefaultValue()
    }

    /**
     * Returns the blob's _burstOption or the JSON under the plain key; otherwise a new object
     * built from each burst value's default.
     */
    fun loadBurstOption(): BurstOptionObject {
        if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?._burstOption?.let { burstOption ->
                return burstOption
            }
        } else {
            val burstOption = sharedPreferences.getString(
                context.getString(R.string.preference_burst_option_key),
                ""
            )!!
            if (burstOption.isNotEmpty()) {
                // fromJson is forced non-null, so stored JSON that decodes to null throws.
                return moshiRepository.getBurstOptionAdapter().fromJson(burstOption)!!
            }
        }
        return BurstOptionObject(
            BurstCaptureNum.default.value,
            BurstBracketStep.default.value,
            BurstCompensation.default.value,
            BurstMaxExposureTime.getDefault().value,
            BurstEnableIsoControl.getDefault().value,
            BurstBracketOrder.default.value
        )
    }

    /**
     * The whole BurstOptionObject is stored, in the blob or as JSON, with no split by capture
     * mode.
     */
    fun saveBurstOption(burstOption: BurstOptionObject) {
        if (Function.MY_SETTING == ThetaObject.function) {
            loadMySetting()?.let {
                it._burstOption = burstOption
                saveMySetting(it, loadCaptureMode())
            }
        } else {
            val json = moshiRepository.getBurstOptionAdapter().toJson(burstOption)
            sharedPreferences.edit {
                putString(context.getString(R.string.preference_burst_option_key), json)
            }
        }
    }

    /**
     * Only GpsTagRecording.ON is stored as true; every other value becomes false.
     * loadGpsTagRecording returns that Boolean rather than the enum.
     */
    fun saveGpsTagRecording(gpsTagRecording: GpsTagRecording) {
        val isGps = gpsTagRecording == GpsTagRecording.ON
        sharedPreferences.edit {
            putBoolean(context.getString(R.string.preference_gps_tag_recording_key), isGps)
        }
    }

    fun loadGpsTagRecording(): Boolean {
        return sharedPreferences.getBoolean(
            context.getString(R.string.preference_gps_tag_recording_key),
            false
        )
    }

    /**
     * The two stores differ in form: the blob keeps the enum's value, while the plain key keeps a
     * boolean that is true only for FaceDetect.ON.
     */
    fun saveFaceDetect(faceDetect: FaceDetect) {
        val isFaceDetect = faceDetect == FaceDetect.ON
        if (Function.MY_SETTING == ThetaObject.function) {
            loadMySetting()?.let {
                it._faceDetect = faceDetect.value
                saveMySetting(it, loadCaptureMode())
            }
        } else {
            sharedPreferences.edit {
                putBoolean(context.getString(R.string.preference_face_detect_key), isFaceDetect)
            }
        }
    }

    /**
     * In MY_SETTING an unrecognised or missing blob value, or a missing blob, ends at
     * FaceDetect.getDefaultValue(); outside it the boolean maps straight to ON or OFF.
     */
    fun loadFaceDetect(): FaceDetect {
        if (ThetaObject.function == Function.MY_SETTING) {
            val faceDetect = loadMySetting()?._faceDetect
            faceDetect?.let { findValue ->
                FaceDetect.getFromValue(findValue)?.let {
                    return@loadFaceDetect it
                }
            }
        } else {
            val isFaceDetect = sharedPreferences.getBoolean(
                context.getString(R.string.preference_face_detect_key),
                false
            )
            return if (isFaceDetect) {
                FaceDetect.ON
            } else {
                FaceDetect.OFF
            }
        }
        return FaceDetect.getDefaultValue()
    }

    /**
     * The when lists both constants with no else, so adding a PowerSaving constant stops this from
     * compiling until it is handled.
     */
    fun savePowerSaving(powerSaving: PowerSaving) {
        sharedPreferences.edit {
            putBoolean(
                context.getString(R.string.preference_power_saving),
                when (powerSaving) {
                    PowerSaving.ON -> true
                    PowerSaving.OFF -> false
                }
            )
        }
    }

    /**
     * Never routed through MY_SETTING; false when never saved, mapped by the Boolean overload of
     * PowerSaving.getFromValue.
     */
    fun loadPowerSaving(): PowerSaving {
        return PowerSaving.getFromValue(
            sharedPreferences.getBoolean(
                context.getString(R.string.preference_power_saving),
                false
            )
        )
    }

    /**
     * position -1 appends; any other index replaces that entry. Example: with 3 stored entries, -1
     * gives 4 entries, 1 replaces the second, and 3 throws IndexOutOfBoundsException. With no list
     * at all, a new one-element list is saved and position is ignored.
     */
    fun saveBracketParameters(
        position: Int,
        bracketParameters: BracketParametersObject
    ) {
        // The blob's list is copied with toMutableList, so edits affect only the copy until
        // saveBracketParametersList writes it back.
        var bracketParametersList = if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?._autoBracket?._bracketParameters?.toMutableList()
        } else {
            loadBracketParametersList()
        }

        if (bracketParametersList != null) {
            if (position == -1) {
                bracketParametersList.add(bracketParameters)
            } else {
                bracketParametersList[position] = bracketParameters
            }
        } else {
            bracketParametersList = ArrayList<BracketParametersObject>()
            bracketParametersList.add(bracketParameters)
        }
        saveBracketParametersList(bracketParametersList!!)
    }

    /**
     * removeAt throws IndexOutOfBoundsException for an index outside the list; with no stored
     * list, nothing happens.
     */
    fun deleteBracketParameters(index: Int) {
        val bracketParametersList = if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?._autoBracket?._bracketParameters?.toMutableList()
        } else {
            loadBracketParametersList()
        }
        if (bracketParametersList != null) {
            bracketParametersList.removeAt(index)
            saveBracketParametersList(bracketParametersList)
        }
    }

    /**
     * True only when a list exists with at least BRACKET_MIN_SIZE entries, so a single stored
     * entry yields false.
     */
    fun checkBracketParameters(): Boolean {
        val bracketParametersList = if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?._autoBracket?._bracketParameters?.toMutableList()
        } else {
            loadBracketParametersList()
        }
        return bracketParametersList != null && bracketParametersList.size >= BRACKET_MIN_SIZE
    }

    /**
     * In MY_SETTING the blob's list is returned as a mutable copy, or null, and isMigration is
     * ignored. Otherwise the key comes from getBracketPreferenceKey, and isMigration forces the
     * legacy key.
     */
    fun loadBracketParametersList(isMigration: Boolean = false): MutableList<BracketParametersObject>? {
        if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?.let { myOption ->
                myOption._autoBracket?._bracketParameters?.let { bracketParameters ->
                    return@loadBracketParametersList bracketParameters.toMutableList()
                }
            }
            return null
        } else {
            val json = sharedPreferences.getString(
                getBracketPreferenceKey(isMigration = isMigration),
                ""
            )!!

            if (json.isNotEmpty()) {
                try {
                    // Parsing happens inside try, so malformed JSON or a forced-null result lands
                    // in the catch instead of propagating.
                    return moshiRepository.getBracketParametersObjectListAdapter().fromJson(json)!!
                        .toMutableList()
                } catch (e: Exception) {
                    // On any parse failure, the list under the key chosen by
                    // getBracketPreferenceKey with default arguments is cleared, and the method
                    // then returns null.
                    clearBracketParametersList()
                }
            }
        }
        return null
    }

    /**
     * Stores the UUID text as given; loadBleUuid later parses it with UUID.fromString.
     */
    fun saveBleUuid(uuid: String) {
        sharedPreferences.edit {
            putString(context.getString(R.string.preference_ble_uuid_key), uuid)
        }
    }

    /**
     * Generates and persists a random UUID on the first call, so later calls return the same
     * value.
     */
    fun loadBleUuid(): UUID {
        val uuid = sharedPreferences.getString(
            context.getString(R.string.preference_ble_uuid_key),
            ""
        )
        if (!uuid.isNullOrEmpty()) {
            // UUID.fromString throws IllegalArgumentException if the stored text is not a valid
            // UUID.
            return UUID.fromString(uuid)
        }
        val newUuid = UUID.randomUUID().toString()
        saveBleUuid(newUuid)
        return UUID.fromString(newUuid)
    }

    /**
     * Stored under the literal key "video" instead of a string resource; read back by loadSleep.
     */
    fun saveSleep(isLinear: Boolean) {
        sharedPreferences.edit {
            putBoolean("video", isLinear)
        }
    }

    /**
     * Defaults to false.
     */
    fun loadSleep(): Boolean {
        return sharedPreferences.getBoolean("video", false)
    }

    fun saveAlwaysSendGps(isGps: Boolean) {
        sharedPreferences.edit {
            putBoolean(
                context.getString(R.string.preference_always_send_gps_key),
                isGps
            )
        }
    }

    fun loadAlwaysSendGps(): Boolean {
        return sharedPreferences.getBoolean(
            context.getString(R.string.preference_always_send_gps_key),
            false
        )
    }

    /**
     * When never saved, the Int 1 is passed to PreviewType.getFromValue.
     */
    fun loadPreviewType(): PreviewType =
        PreviewType.getFromValue(
            sharedPreferences.getInt(
                context.getString(R.string.preference_preview_type_key),
                1
            )
        )

    /**
     * Stores previewType.value, the same Int form loadPreviewType reads.
     */
    fun savePreviewType(previewType: PreviewType) {
        sharedPreferences.edit {
            putInt(
                context.getString(R.string.preference_preview_type_key),
                previewType.value
            )
        }
    }

    /**
     * An empty string, which clearTwitterShareSetting writes, means no setting; the adapter may
     * also return null.
     */
    fun loadTwitterShareSetting(): TwitterItem? {
        val twitterItem = sharedPreferences.getString(
            context.getString(R.string.preference_twitter_share_setting_key),
            ""
        )!!

        if (twitterItem.isNotEmpty()) {
            return moshiRepository.getTwitterItemAdapter().fromJson(twitterItem)
        }

        return null
    }

    /**
     * Saving a setting also switches the post-to-Twitter flag on; the Weibo save below does not do
     * the same.
     */
    fun saveTwitterShareSetting(twitterItem: TwitterItem) {
        val json = moshiRepository.getTwitterItemAdapter().toJson(twitterItem)
        sharedPreferences.edit {
            putString(context.getString(R.string.preference_twitter_share_setting_key), json)
        }
        saveIsPostTwitter(true)
    }

    /**
     * Writes an empty string rather than removing the key; loadTwitterShareSetting treats that as
     * no setting.
     */
    fun clearTwitterShareSetting() {
        sharedPreferences.edit {
            putString(context.getString(R.string.preference_twitter_share_setting_key), "")
        }
    }

    /**
     * Same empty-means-none rule as loadTwitterShareSetting.
     */
    fun loadWeiboShareSetting(): WeiboItem? {
        val weiboItem = sharedPreferences.getString(
            context.getString(R.string.preference_weibo_share_setting_key),
            ""
        )!!

        if (weiboItem.isNotEmpty()) {
            return moshiRepository.getWeiboItemAdapter().fromJson(weiboItem)
        }
        return null
    }

    /**
     * Only the JSON is written; the post-to-Weibo flag is left unchanged.
     */
    fun saveWeiboShareSetting(weiboItem: WeiboItem) {
        val json = moshiRepository.getWeiboItemAdapter().toJson(weiboItem)
        sharedPreferences.edit {
            putString(context.getString(R.string.preference_weibo_share_setting_key), json)
        }
    }

    /**
     * Empty string marks no setting; deleteAuthenticationInfo does not touch this key.
     */
    fun clearWeiboShareSetting() {
        sharedPreferences.edit {
            putString(context.getString(R.string.preference_weibo_share_setting_key), "")
        }
    }

    /**
     * Defaults to an empty string when never saved or after deleteAuthenticationInfo.
     */
    fun loadFacebookUserName(): String {
        return sharedPreferences.getString(
            context.getString(R.string.preference_facebook_user_name_key),
            ""
        )!!
    }

    /**
     * Stored as given, and removed by deleteAuthenticationInfo.
     */
    fun saveFacebookUserName(userName: String) {
        sharedPreferences.edit {
            putString(context.getString(R.string.preference_facebook_user_name_key), userName)
        }
    }

    /**
     * Defaults to true; written by saveTimeLapsePost.
     */
    fun loadTimeLapsePost(): Boolean =
        sharedPreferences.getBoolean(
            context.getString(R.string.preference_timelapse_post_key),
            true
        )

    /**
     * In MY_SETTING only the blob is updated; otherwise each of the three modes has its own key,
     * preset included.
     */
    fun saveColorTemperature(colorTemperature: Int) {
        if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?.apply {
                this._colorTemperature = colorTemperature
                saveMySetting(this, loadCaptureMode())
            }
        } else {
            when (loadCaptureMode()) {
                CaptureMode.IMAGE, CaptureMode.INTERVAL -> {
                    sharedPreferences.edit {
                        putInt(
                            context.getString(R.string.preference_image_color_temperature_key),
                            colorTemperature
                        )
                    }
                }
                CaptureMode.VIDEO -> {
                    sharedPreferences.edit {
                        putInt(
                            context.getString(R.string.preference_video_color_temperature_key),
                            colorTemperature
                        )
                    }
                }
                CaptureMode.PRESET -> {
                    sharedPreferences.edit {
                        putInt(
                            context.getString(R.string.preference_preset_color_temperature_key),
                            colorTemperature
                        )
                    }
                }
            }
        }
    }

    /**
     * Returns ColorTemperature.getDefaultValue() for a missing blob or field, or a missing key.
     */
    fun loadColorTemperature(): Int {
        return if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?._colorTemperature
                ?: ColorTemperature.getDefaultValue()
        } else {
            when (loadCaptureMode()) {
                CaptureMode.IMAGE, CaptureMode.INTERVAL -> {
                    sharedPreferences.getInt(
                        context.getString(R.string.preference_image_color_temperature_key),
                        ColorTemperature.getDefaultValue()
                    )
                }
                CaptureMode.VIDEO -> {
                    sharedPreferences.getInt(
                        context.getString(R.string.preference_video_color_temperature_key),
                        ColorTemperature.getDefaultValue()
                    )
                }
                CaptureMode.PRESET -> {
                    sharedPreferences.getInt(
                        context.getString(R.string.preference_preset_color_temperature_key),
                        ColorTemperature.getDefaultValue()
                    )
                }
            }
        }
    }

    /**
     * The stored text is not decoded as JSON despite the variable's name; it goes straight to
     * FileFormatType.getFromValue, and an unrecognised value throws. Empty means
     * FileFormatType.IMAGE.
     */
    fun loadImageFileFormat(): FileFormatType {
        val json = sharedPreferences.getString(
            context.getString(R.string.preference_image_file_format_key),
            ""
        )
        return if (json.isNullOrEmpty()) {
            FileFormatType.IMAGE
        } else {
            FileFormatType.getFromValue(json)!!
        }
    }

    /**
     * Boolean key mapped to ON or OFF; false, and so OFF, when never saved.
     */
    fun loadVisibilityReduction(): VisibilityReduction {
        return if (sharedPreferences.getBoolean(
                context.getString(R.string.preference_camera_visibility_reduction_key),
                false
            )
        ) {
            VisibilityReduction.ON
        } else {
            VisibilityReduction.OFF
        }
    }

    /**
     * Private; called only from updateOptions. Only VisibilityReduction.ON is stored as true.
     */
    private fun saveVisibilityReduction(visibilityReduction: VisibilityReduction) {
        val isVisibilityReduction = visibilityReduction == VisibilityReduction.ON
        sharedPreferences.edit {
            putBoolean(
                context.getString(R.string.preference_camera_visibility_reduction_key),
                isVisibilityReduction
            )
        }
    }

    /**
     * True maps to ONDEVICE and anything else to NONE.
     */
    fun loadVideoStitching(): VideoStitching {
        return if (sharedPreferences.getBoolean(
                context.getString(R.string.preference_stitching_key),
                false
            )
        ) {
            VideoStitching.ONDEVICE
        } else {
            VideoStitching.NONE
        }
    }

    /**
     * Private; called only from updateOptions. Only ONDEVICE is stored as true.
     */
    private fun saveVideoStitching(videoStitching: VideoStitching) {
        val isOnDevice = videoStitching == VideoStitching.ONDEVICE
        sharedPreferences.edit {
            putBoolean(context.getString(R.string.preference_stitching_key), isOnDevice)
        }
    }

    /**
     * In MY_SETTING the return inside let leaves the whole method with the blob's value, and an
     * unrecognised value throws. A null field or a missing blob gives
     * TopBottomCorrection.getDefaultValue().
     */
    fun loadVideoTopBottom(): TopBottomCorrection {
        return if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?._topBottomCorrection?.let {
                return TopBottomCorrection.getFromValue(it)!!
            }
            TopBottomCorrection.getDefaultValue()
        } else {
            // Outside MY_SETTING only two outcomes exist, matching what saveVideoTopBottom stores.
            if (sharedPreferences.getBoolean(
                    context.getString(R.string.preference_video_top_bottom_key),
                    false
                )
            ) {
                TopBottomCorrection.APPLY_AUTO
            } else {
                TopBottomCorrection.DISAPPLY
            }
        }
    }

    /**
     * Private; called only from updateOptions.
     */
    private fun saveVideoTopBottom(topBottomCorrection: TopBottomCorrection) {
        // Every value other than APPLY_AUTO is stored as DISAPPLY. In MY_SETTING it is written into
        // the blob for the current capture mode.
        val isCorrectionVideo = topBottomCorrection == TopBottomCorrection.APPLY_AUTO
        if (Function.MY_SETTING == ThetaObject.function) {
            loadMySetting()?.let {
                it._topBottomCorrection = if (isCorrectionVideo) {
                    TopBottomCorrection.APPLY_AUTO.value
                } else {
                    TopBottomCorrection.DISAPPLY.value
                }
                saveMySetting(it, loadCaptureMode())
            }
        } else {
            sharedPreferences.edit {
                putBoolean(
                    context.getString(R.string.preference_video_top_bottom_key),
                    isCorrectionVideo
                )
            }
        }
    }

    /**
     * The key follows the captureMode argument, not the stored mode; every setter in this class
     * passes loadCaptureMode(). Image, interval and preset modes share one blob.
     */
    fun saveMySetting(
        options: Options?,
        captureMode: CaptureMode
    ) {
        val key = when (captureMode) {
            CaptureMode.IMAGE, CaptureMode.INTERVAL, CaptureMode.PRESET -> {
                context.getString(R.string.preference_image_my_setting_key)
            }
            CaptureMode.VIDEO -> {
                context.getString(R.string.preference_video_my_setting_key)
            }
        }
        options?.let {
            val json = moshiRepository.getOptionsAdapter().toJson(options)
            sharedPreferences.edit {
                putString(key, json)
            }
        } ?: sharedPreferences.edit {
            putString(key, "")
        }
    }

    /**
     * Parses a new Options on every call with no caching, so changes to a returned object persist
     * only after saveMySetting. Each setter therefore does its own read-modify-write.
     */
    fun loadMySetting(): Options? {
        val key = when (loadCaptureMode()) {
            CaptureMode.IMAGE, CaptureMode.INTERVAL, CaptureMode.PRESET -> {
                sharedPreferences.getString(
                    context.getString(R.string.preference_image_my_setting_key),
                    ""
                )!!
            }
            CaptureMode.VIDEO -> {
                sharedPreferences.getString(
                    context.getString(R.string.preference_video_my_setting_key),
                    ""
                )!!
            }
        }
        // The variable holds the stored JSON, not a key. Empty means no blob; otherwise the
        // adapter's result is returned, which may be null, and malformed JSON makes the adapter
        // throw.
        if (key.isNotEmpty()) {
            return moshiRepository.getOptionsAdapter().fromJson(key)
        }
        return null
    }

    /**
     * Parses the blob for the current capture mode to answer, so the result changes when the
     * capture mode changes.
     */
    fun hasMySetting(): Boolean {
        return loadMySetting() != null
    }

    /**
     * Boolean key mapped to FIXED when true and NORMAL otherwise.
     */
    fun loadIntervalZenith(): IntervalZenith {
        return if (sharedPreferences.getBoolean(
                context.getString(R.string.preference_interval_zenith_key),
                false
            )
        ) {
            IntervalZenith.FIXED
        } else {
            IntervalZenith.NORMAL
        }
    }

    /**
     * Private; called only from updateOptions with the camera's raw bitrate text.
     */
    private fun saveBitrate(bitrate: String) {
        if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?.apply {
                _bitrate = bitrate
                saveMySetting(this, loadCaptureMode())
            }
        } else {
            sharedPreferences.edit {
                putString(context.getString(R.string.preference_bitrate_key), bitrate)
            }
        }
    }

    /**
     * Private; called only from updateOptions. Stores the value's text, which loadShutterVolume
     * parses back with toInt.
     */
    private fun saveShutterVolume(shutterVolume: ShutterVolume) {
        sharedPreferences.edit {
            putString(
                context.getString(R.string.preference_shutter_volume_key),
                shutterVolume.value.toString()
            )
        }
    }

    /**
     * Private; called only from updateOptions. Outside MY_SETTING the Int is stored as decimal
     * text for loadMaxRecordableTime.
     */
    private fun saveMaxRecordableTime(maxRecordableTime: Int) {
        if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?.apply {
                _maxRecordableTime = maxRecordableTime
                saveMySetting(this, loadCaptureMode())
            }
        } else {
            sharedPreferences.edit {
                putString(
                    context.getString(R.string.preference_max_recordable_time_key),
                    maxRecordableTime.toString()
                )
            }
        }
    }

    /**
     * Private; called only from updateOptions. Stores the value's text, which loadOffDelay parses
     * back with toInt.
     */
    private fun saveOffDelay(offDelay: OffDelay) {
        sharedPreferences.edit {
            putString(
                context.getString(R.string.preference_off_delay_key),
                offDelay.value.toString()
            )
        }
    }

    /**
     * Private; called only from updateOptions. Stored as text and parsed by loadSleepDelay.
     */
    private fun saveSleepDelay(sleepDelay: SleepDelay) {
        sharedPreferences.edit {
            putString(
                context.getString(R.string.preference_sleep_delay_key),
                sleepDelay.value.toString()
            )
        }
    }

    /**
     * Private; called only from updateOptions. The value's text is parsed back with toFloat in
     * loadWlanFrequency.
     */
    private fun saveWlanFrequency(wlanFrequency: WlanFrequency) {
        sharedPreferences.edit {
            putString(
                context.getString(R.string.preference_wlan_frequency_key),
                wlanFrequency.value.toString()
            )
        }
    }

    /**
     * Private; called only from updateOptions.
     */
    private fun saveIsSupportedWlanFrequency(isSupportedWlanFrequency: Boolean) {
        sharedPreferences.edit {
            putBoolean(
                context.getString(R.string.preference_wlan_frequency_support_key),
                isSupportedWlanFrequency
            )
        }
    }

    /**
     * Private; called only from updateOptions. Writes the same per-mode keys loadIsoAutoHighLimit
     * reads, preset included.
     */
    private fun saveIsoAutoHighLightLimit(isoAutoHighLimit: Int) {
        if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?.apply {
                this.isoAutoHighLimit = isoAutoHighLimit
                saveMySetting(this, loadCaptureMode())
            }
        } else {
            when (loadCaptureMode()) {
                CaptureMode.IMAGE, CaptureMode.INTERVAL -> {
                    sharedPreferences.edit {
                        putInt(
                            context.getString(R.string.preference_image_iso_auto_high_limit_key),
                            isoAutoHighLimit
                        )
                    }
                }
                CaptureMode.VIDEO -> {
                    sharedPreferences.edit {
                        putInt(
                            context.getString(R.string.preference_video_iso_auto_high_limit_key),
                            isoAutoHighLimit
                        )
                    }
                }
                CaptureMode.PRESET -> {
                    sharedPreferences.edit {
                        putInt(
                            context.getString(R.string.preference_preset_iso_auto_high_limit_key),
                            isoAutoHighLimit
                        )
                    }
                }
            }
        }
    }

    /**
     * Each non-null field goes through its setter in this fixed order, so MY_SETTING routing and
     * the current capture mode apply to every one of them, and null fields leave stored values
     * untouched. Each setter commits its own edit, so when a forced lookup throws on an unknown
     * value, the fields already handled stay saved and the rest are skipped.
     */
    fun updateOptions(options: Options) {
        options._preset?.let {
            savePreset(Preset.getFromValue(it)!!)
        }
        options._timeShift?.let { timeShift ->
            saveTimeShift(timeShift)
        }
        options.remainingPictures?.let { remainingPictures ->
            saveRemainingPictures(remainingPictures)
        }
        options._maxRecordableTime?.let { maxRecordableTime ->
            saveMaxRecordableTime(maxRecordableTime)
        }
        // Goes to the slot of the current capture mode, as saveFileFormatObject decides, and also
        // to the blob in MY_SETTING.
        options.fileFormat?.let { fileFormat ->
            saveFileFormatObject(fileFormat)
        }
        options.remainingVideoSeconds?.let { remainingVideoSeconds ->
            saveRemainingVideoSeconds(remainingVideoSeconds)
        }
        options.captureNumber?.let { captureNumber ->
            saveCaptureNumber(captureNumber)
        }
        options.captureInterval?.let { captureInterval ->
            saveCaptureInterval(captureInterval)
        }
        // Uses the default isFullParam, so the plain key is chosen from the connected model.
        options._autoBracket?.let { autoBracket ->
            saveBracketParametersList(autoBracket._bracketParameters)
        }
        options._compositeShootingTime?.let { compositeShootingTime ->
            saveCompositeShootingTime(compositeShootingTime)
        }
        options._compositeShootingOutputInterval?.let { compositeShootingInterval ->
            saveCompositeShootingOutputInterval(compositeShootingInterval)
        }
        options.isoAutoHighLimit?.let { isoAutoHighLimit ->
            saveIsoAutoHighLightLimit(isoAutoHighLimit)
        }
        options._shutterVolume?.let { shutterVolume ->
            saveShutterVolume(ShutterVolume.getFromValue(shutterVolume))
        }
        options._bitrate?.let { bitrate ->
            saveBitrate(bitrate)
        }
        // An unrecognised gain text throws here, stopping the remaining fields.
        options._gain?.let { gain ->
            saveGain(Gain.getFromValue(gain)!!)
        }
        options._visibilityReduction?.let { visibilityReduction ->
            saveVisibilityReduction(VisibilityReduction.getFromValue(visibilityReduction)!!)
        }
        options.videoStitching?.let { videoStitching ->
            saveVideoStitching(VideoStitching.getFromValue(videoStitching)!!)
        }
        options.offDelay?.let { offDelay ->
            saveOffDelay(OffDelay.getFromValue(offDelay))
        }
        options.sleepDelay?.let { sleepDelay ->
            saveSleepDelay(SleepDelay.getFromValue(sleepDelay))
        }
        options._wlanFrequency?.let { wifi ->
            saveWlanFrequency(WlanFrequency.getFromValue(wifi)!!)
        }
        // The one field that writes even when absent: a missing list stores false. A list that
        // contains WlanFrequency.FREQ_5.value stores true.
        options._wlanFrequencySupport?.let { support ->
            saveIsSupportedWlanFrequency(support.contains(WlanFrequency.FREQ_5.value))
        } ?: saveIsSupportedWlanFrequency(false)
        options._aiAutoThumbnail?.let { aiAutoThumbnail ->
            saveAiAutoThumbnail(AiAutoThumbnail.getFromValue(aiAutoThumbnail)!!)
        }
        // FaceDetect, PowerSaving and ShootingMethod values the lookup rejects are skipped instead
        // of throwing.
        options._faceDetect?.let { faceDetect ->
            FaceDetect.getFromValue(faceDetect)?.let {
                saveFaceDetect(it)
            }
        }
        options._topBottomCorrection?.let { topBottomCorrection ->
            saveVideoTopBottom(TopBottomCorrection.getFromValue(topBottomCorrection)!!)
        }
        // Microphone goes only to the plain key, whatever the function.
        options._microphone?.let { microPhone ->
            saveMicroPhone(Microphone.getFromValue(microPhone))
        }
        options._gainExternal?.let { externalMic ->
            saveGainExternal(externalMic)
        }
        options._powerSaving?.let {
            PowerSaving.getFromValue(it)?.let { powerSaving ->
                savePowerSaving(powerSaving)
            }
        }
        options._shootingMethod?.let {
            ShootingMethod.getFromValue(it)?.let { shootingMethod ->
                saveShootingMethod(shootingMethod)
            }
        }
        options.exposureDelay?.let { exposureDelay ->
            saveExposureDelay(exposureDelay)
        }
        // Saved only when both water-housing parts are present, matching the rule in
        // loadWaterHousing.
        options._waterHousing?.let { waterHousing ->
            options._waterHousingStitching?.let { waterHousingStitching ->
                saveWaterHousing(
                    WaterHousing.convertWaterHousingObject(
                        waterHousing,
                        waterHousingStitching
                    )
                )
            }
        }
    }

    /**
     * In MY_SETTING _bracketNumber is set to the list size alongside the list. If the blob has no
     * _autoBracket, neither assignment happens, but the unchanged blob is still rewritten.
     */
    fun saveBracketParametersList(
        bracketParametersList: List<BracketParametersObject>,
        isFullParam: Boolean? = null
    ) {
        if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?.apply {
                this._autoBracket?._bracketNumber = bracketParametersList.size
                this._autoBracket?._bracketParameters = bracketParametersList
                saveMySetting(this, loadCaptureMode())
            }
        } else {
            // A non-null isFullParam decides directly whether the full-parameter key is used; null
            // leaves the choice to the connected model.
            val json =
                moshiRepository.getBracketParametersObjectListAdapter().toJson(bracketParametersList)
            sharedPreferences.edit {
                putString(
                    getBracketPreferenceKey(isFullParam),
                    json
                )
            }
        }
    }

    /**
     * Writes an empty string under the model-chosen key only; MY_SETTING blobs are not touched,
     * and an empty string reads back as no list.
     */
    fun clearBracketParametersList() {
        sharedPreferences.edit {
            putString(
                getBracketPreferenceKey(),
                ""
            )
        }
    }

    /**
     * Stores listFilter.value; loadListFilter passes 0 to getFromValue when never saved.
     */
    fun saveListFilter(listFilter: ListFilter) {
        sharedPreferences.edit {
            putInt(context.getString(R.string.preference_list_filter), listFilter.value)
        }
    }

    fun loadListFilter(): ListFilter =
        ListFilter.getFromValue(
            sharedPreferences.getInt(
                context.getString(R.string.preference_list_filter),
                0
            )
        )

    /**
     * Re-reads the filter on every call. Example: under VIDEO, a video entry whose
     * threeDimensionsType counts as three-dimensional is rejected, while THREE_DIMENSIONS accepts
     * such an entry whatever its mimeType. The IMAGE and VIDEO cases fall through to false when
     * they do not match.
     */
    fun isMatchFilter(thetaEntity: ThetaEntity): Boolean {
        when (loadListFilter()) {
            ListFilter.ALL -> return true
            ListFilter.IMAGE -> {
                // mimeType is compared against MediaStore's integer media-type constants, not
                // against MIME text.
                if (thetaEntity.mimeType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    return true
                }
            }
            ListFilter.VIDEO -> {
                if (!ThreeDimensionsType.isThreeDimensions(thetaEntity.threeDimensionsType) &&
                    thetaEntity.mimeType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                ) {
                    return true
                }
            }
            ListFilter.FAVORITE -> {
                return thetaEntity.favorite
            }
            ListFilter.THREE_DIMENSIONS -> {
                return ThreeDimensionsType.isThreeDimensions(thetaEntity.threeDimensionsType)
            }
        }
        return false
    }

    /**
     * Boolean flag, read back by loadExifShow with false as default.
     */
    fun saveExifShow(isExifShow: Boolean) {
        sharedPreferences.edit {
            putBoolean(
                context.getString(R.string.preference_exif_show),
                isExifShow
            )
        }
    }

    fun loadExifShow(): Boolean {
        return sharedPreferences.getBoolean(
            context.getString(R.string.preference_exif_show),
            false
        )
    }

    /**
     * Boolean flag, read back by loadPauseViewing with false as default.
     */
    fun savePauseViewing(isPauseViewing: Boolean) {
        sharedPreferences.edit {
            putBoolean(
                context.getString(R.string.preference_pause_viewing),
                isPauseViewing
            )
        }
    }

    fun loadPauseViewing(): Boolean {
        return sharedPreferences.getBoolean(
            context.getString(R.string.preference_pause_viewing),
            false
        )
    }

    /**
     * Only refreshes the timestamp of an entry already saved for this SSID; an unknown SSID writes
     * nothing.
     */
    fun saveConnectedThetaDate(ssid: String) {
        val connectedThetaList = loadConnectedThetaList()
        val index = connectedThetaList.indexOfFirst { it.ssid == ssid }
        if (index >= 0) {
            connectedThetaList[index].dateTime = DateTimeUtil.getDateTimeZone()
            val json = moshiRepository.getConnectInfoListAdapter().toJson(connectedThetaList)
            sharedPreferences.edit {
                putString(context.getString(R.string.preference_connected_theta_list), json)
            }
        }
    }

    /**
     * Inserts or updates by SSID: the first matching entry gets the new password and time,
     * otherwise a new entry is appended. The whole list is then rewritten as JSON.
     */
    fun saveConnectedTheta(ssid: String, password: String) {
        val connectedThetaList = loadConnectedThetaList()
        val connectInfo = connectedThetaList.firstOrNull {
            it.ssid == ssid
        }
        if (connectInfo == null) {
            connectedThetaList.add(
                ConnectInfo(
                    ssid,
                    password,
                    DateTimeUtil.getDateTimeZone()
                )
            )
        } else {
            connectInfo.password = password
            connectInfo.dateTime = DateTimeUtil.getDateTimeZone()
        }
        val json = moshiRepository.getConnectInfoListAdapter().toJson(connectedThetaList)
        sharedPreferences.edit {
            putString(context.getString(R.string.preference_connected_theta_list), json)
        }
    }

    /**
     * first throws NoSuchElementException when the SSID was never saved, so callers must know the
     * SSID is in the list.
     */
    fun getConnectedThetaPassword(ssid: String): String {
        val connectedThetaList = loadConnectedThetaList()
        return connectedThetaList.first {
            it.ssid == ssid
        }.password
    }

    /**
     * A null default tells never-saved apart from stored JSON. Stored JSON is forced non-null
     * after parsing and copied into a mutable list for the callers above to edit.
     */
    fun loadConnectedThetaList(): MutableList<ConnectInfo> {
        val json =
            sharedPreferences.getString(context.getString(R.string.preference_connected_theta_list), null)
        return if (json != null) {
            moshiRepository.getConnectInfoListAdapter().fromJson(json)!!.toMutableList()
        } else {
            mutableListOf()
        }
    }

    /**
     * Stored as given, and never removed by deleteAuthenticationInfo.
     */
    fun saveCLPassword(password: String) {
        sharedPreferences.edit {
            putString(
                context.getString(R.string.preference_cl_password),
                password
            )
        }
    }

    /**
     * Empty string when never saved.
     */
    fun loadCLPassword(): String {
        return sharedPreferences.getString(
            context.getString(R.string.preference_cl_password),
            ""
        )!!
    }

    /**
     * Writes the username key with the text passed in.
     */
    fun saveCLUsername(password: String) {
        sharedPreferences.edit {
            putString(
                context.getString(R.string.preference_cl_username),
                password
            )
        }
    }

    /**
     * Empty string when never saved.
     */
    fun loadCLUsername(): String {
        return sharedPreferences.getString(
            context.getString(R.string.preference_cl_username),
            ""
        )!!
    }

    /**
     * Does nothing when no list is stored. Otherwise the list is rewritten even when no entry
     * matched, leaving its contents unchanged.
     */
    fun removeConnectedTheta(ssid: String) {
        val connectedThetaList = loadConnectedThetaList()
        if (connectedThetaList.isNotEmpty()) {
            val connectInfo = connectedThetaList.firstOrNull {
                it.ssid == ssid
            }
            connectInfo?.let {
                connectedThetaList.remove(it)
            }

            val json = moshiRepository.getConnectInfoListAdapter().toJson(connectedThetaList)
            sharedPreferences.edit {
                putString(
                    context.getString(R.string.preference_connected_theta_list),
                    json
                )
            }
        }
    }

    /**
     * Defaults to true, unlike loadAlwaysSendGps, which defaults to false.
     */
    fun loadGpsInfo(): Boolean =
        sharedPreferences.getBoolean(
            context.getString(R.string.preference_gps_info_key),
            true
        )

    /**
     * Boolean flag read back by loadGpsInfo.
     */
    fun saveGpsInfo(sendGpsInfo: Boolean) {
        sharedPreferences.edit {
            putBoolean(
                context.getString(R.string.preference_gps_info_key),
                sendGpsInfo
            )
        }
    }

    /**
     * Off Delay 自動切断
     */
    fun loadOffDelay(): OffDelay {
        // Empty means OFF_DELAY_OFF; other text must be numeric or toInt throws
        // NumberFormatException.
        val offDelay = sharedPreferences.getString(
            context.getString(R.string.preference_off_delay_key),
            ""
        )!!

        return if (offDelay.isEmpty()) {
            OffDelay.OFF_DELAY_OFF
        } else {
            OffDelay.getFromValue(offDelay.toInt())
        }
    }

    /**
     * スリーブ自動切断
     */
    fun loadSleepDelay(): SleepDelay {
        // Same rule as loadOffDelay: empty means SLEEP_DELAY_OFF, and non-numeric text throws.
        val sleepDelay =
            sharedPreferences.getString(
                context.getString(R.string.preference_sleep_delay_key),
                ""
            )!!

        return if (sleepDelay.isEmpty()) {
            SleepDelay.SLEEP_DELAY_OFF
        } else {
            SleepDelay.getFromValue(sleepDelay.toInt())
        }
    }

    /**
     * Stored as float text; empty or missing means FREQ_2_4, and a float that matches no constant
     * throws.
     */
    fun loadWlanFrequency(): WlanFrequency {
        val wlanFrequency = sharedPreferences.getString(
            context.getString(R.string.preference_wlan_frequency_key),
            ""
        )

        return if (wlanFrequency.isNullOrEmpty()) {
            WlanFrequency.FREQ_2_4
        } else {
            WlanFrequency.getFromValue(wlanFrequency.toFloat())!!
        }
    }

    /**
     * 5G WLAN周波数のサポート状況
     */
    fun isSupportedWlanFrequency(): Boolean {
        // Written only through updateOptions, where a missing support list stores false.
        return sharedPreferences.getBoolean(
            context.getString(R.string.preference_wlan_frequency_support_key),
            false
        )
    }

    /**
     * The token object is stored as JSON; deleteAuthenticationInfo removes it.
     */
    fun saveAccessToken(accessToken: Theta360AccessToken) {
        val json = moshiRepository.getTheta360AccessTokenAdapter().toJson(accessToken)
        sharedPreferences.edit {
            putString(
                context.getString(R.string.preference_access_token_key),
                json
            )
        }
    }

    /**
     * Empty or missing yields null, and the adapter may also return null.
     */
    fun loadAccessToken(): Theta360AccessToken? {
        val json =
            sharedPreferences.getString(context.getString(R.string.preference_access_token_key), "")!!
        return if (json.isNotEmpty()) {
            moshiRepository.getTheta360AccessTokenAdapter().fromJson(json)
        } else {
            null
        }
    }

    /**
     * Set to true automatically by saveTwitterShareSetting; false when never saved.
     */
    fun saveIsPostTwitter(isChecked: Boolean) {
        sharedPreferences.edit {
            putBoolean(
                context.getString(R.string.preference_is_share_twitter_key),
                isChecked
            )
        }
    }

    fun loadIsPostTwitter(): Boolean {
        return sharedPreferences.getBoolean(
            context.getString(R.string.preference_is_share_twitter_key),
            false
        )
    }

    /**
     * Independent of saveWeiboShareSetting, which does not set it.
     */
    fun saveIsPostWeibo(isChecked: Boolean) {
        sharedPreferences.edit {
            putBoolean(
                context.getString(R.string.preference_is_share_weibo_key),
                isChecked
            )
        }
    }

    /**
     * Defaults to false.
     */
    fun loadIsPostWeibo(): Boolean =
        sharedPreferences.getBoolean(
            context.getString(R.string.preference_is_share_weibo_key),
            false
        )

    /**
     * Requires a saved Weibo setting, since the load is forced non-null. Date().time is
     * milliseconds since the epoch, so mExpiresTime must be in the same unit; an exactly equal
     * time counts as not expired.
     */
    fun loadIsWeiboTokenExpired(): Boolean {
        val weiboItemItem = loadWeiboShareSetting()!!
        val nowTime = Date().time
        return nowTime > (weiboItemItem.mExpiresTime)
    }

    /**
     * Boolean flag read back by loadIsPostWechat with false as default.
     */
    fun saveIsPostWechat(isChecked: Boolean) {
        sharedPreferences.edit {
            putBoolean(
                context.getString(R.string.preference_is_share_wechat_key),
                isChecked
            )
        }
    }

    fun loadIsPostWechat(): Boolean {
        return sharedPreferences.getBoolean(
            context.getString(R.string.preference_is_share_wechat_key),
            false
        )
    }

    /**
     * Separate from the local hash-tag switch; each has its own key and defaults to false.
     */
    fun saveHashTagSwitch(isChecked: Boolean) {
        sharedPreferences.edit {
            putBoolean(
                context.getString(R.string.preference_is_checked_hash_tag_key),
                isChecked
            )
        }
    }

    /**
     * Boolean flag read back by loadLocalHashTagSwitch.
     */
    fun saveLocalHashTagSwitch(isChecked: Boolean) {
        sharedPreferences.edit {
            putBoolean(
                context.getString(R.string.preference_is_checked_local_hash_tag_key),
                isChecked
            )
        }
    }

    /**
     * Defaults to false.
     */
    fun loadHashTagSwitch(): Boolean {
        return sharedPreferences.getBoolean(
            context.getString(R.string.preference_is_checked_hash_tag_key),
            false
        )
    }

    /**
     * Defaults to false.
     */
    fun loadLocalHashTagSwitch(): Boolean {
        return sharedPreferences.getBoolean(
            context.getString(R.string.preference_is_checked_local_hash_tag_key),
            false
        )
    }

    /**
     * Empty string when never saved or after deleteAuthenticationInfo.
     */
    fun loadAccountName(): String {
        return sharedPreferences.getString(
            context.getString(R.string.preference_account_name_key),
            ""
        )!!
    }

    /**
     * Stored as given.
     */
    fun saveAccountName(name: String) {
        sharedPreferences.edit {
            putString(
                context.getString(R.string.preference_account_name_key),
                name
            )
        }
    }

    /**
     * Completion flag, false until set.
     */
    fun saveDoneReview(isDone: Boolean) {
        sharedPreferences.edit {
            putBoolean(context.getString(R.string.preference_done_review), isDone)
        }
    }

    /**
     * Defaults to false.
     */
    fun loadDoneReview(): Boolean {
        return sharedPreferences.getBoolean(context.getString(R.string.preference_done_review), false)
    }

    /**
     * Called with no argument it adds one to the stored album count; any other argument is stored
     * as is. Example: with 3 stored, a call with no argument stores 4 and a call with 0 stores 0.
     * Passing the sentinel explicitly also increments.
     */
    fun saveReviewCountAlbum(count: Int = INIT_REVIEW_COUNT) {
        sharedPreferences.edit {
            putInt(
                context.getString(R.string.preference_count_review_album),
                if (count == INIT_REVIEW_COUNT) {
                    loadReviewCountAlbum() + 1
                } else {
                    count
                }
            )
        }
    }

    /**
     * Defaults to 0, so the first increment stores 1.
     */
    fun loadReviewCountAlbum(): Int {
        return sharedPreferences.getInt(context.getString(R.string.preference_count_review_album), 0)
    }

    /**
     * Same sentinel rule as the album counter, applied to the share counter.
     */
    fun saveReviewCountShare(count: Int = INIT_REVIEW_COUNT) {
        sharedPreferences.edit {
            putInt(
                context.getString(R.string.preference_count_review_share),
                if (count == INIT_REVIEW_COUNT) {
                    loadReviewCountShare() + 1
                } else {
                    count
                }
            )
        }
    }

    /**
     * Defaults to 0.
     */
    fun loadReviewCountShare(): Int {
        return sharedPreferences.getInt(context.getString(R.string.preference_count_review_share), 0)
    }

    /**
     * Removes four keys in one commit. The Weibo share setting, the CL credentials, the saved SSID
     * list and the post flags are left in place.
     */
    fun deleteAuthenticationInfo() {
        sharedPreferences.edit {
            remove(context.getString(R.string.preference_account_name_key))
            remove(context.getString(R.string.preference_access_token_key))
            remove(context.getString(R.string.preference_facebook_user_name_key))
            remove(context.getString(R.string.preference_twitter_share_setting_key))
        }
    }

    /**
     * One-way flag: only true is ever written, under the key named by the notification's stringId
     * resource.
     */
    fun saveFunctionNotification(notification: FunctionNotification) {
        sharedPreferences.edit {
            putBoolean(
                context.getString(notification.stringId),
                true
            )
        }
    }

    /**
     * False until saveFunctionNotification has run for this notification.
     */
    fun loadFunctionNotification(notification: FunctionNotification): Boolean {
        return sharedPreferences.getBoolean(
            context.getString(notification.stringId),
            false
        )
    }

    /**
     * Same one-way pattern, keyed by the notification's preferenceId resource.
     */
    fun saveFunctionNewNotification(notification: FunctionNewNotification) {
        sharedPreferences.edit {
            putBoolean(
                context.getString(notification.preferenceId),
                true
            )
        }
    }

    /**
     * False until saveFunctionNewNotification has run for this notification.
     */
    fun loadFunctionNewNotification(notification: FunctionNewNotification): Boolean {
        return sharedPreferences.getBoolean(
            context.getString(notification.preferenceId),
            false
        )
    }

    /**
     * Device identifier text, stored as given.
     */
    fun saveBleDeviceInfo(deviceId: String) {
        sharedPreferences.edit {
            putString(
                context.getString(R.string.preference_ble_device_key),
                deviceId
            )
        }
    }

    /**
     * Empty string when never saved.
     */
    fun loadBleDeviceInfo(): String {
        return sharedPreferences.getString(
            context.getString(R.string.preference_ble_device_key),
            ""
        )!!
    }

    /**
     * Stored as given; loadBluetoothPower returns an empty string until then.
     */
    fun saveBluetoothPower(bluetoothPower: String) {
        sharedPreferences.edit {
            putString(
                context.getString(R.string.preference_bluetooth_power_key),
                bluetoothPower
            )
        }
    }

    fun loadBluetoothPower(): String {
        return sharedPreferences.getString(
            context.getString(R.string.preference_bluetooth_power_key),
            ""
        )!!
    }

    /**
     * Stored as given; loadBluetoothRole returns an empty string until then.
     */
    fun saveBluetoothRole(bluetoothRole: String) {
        sharedPreferences.edit {
            putString(
                context.getString(R.string.preference_bluetooth_role_key),
                bluetoothRole
            )
        }
    }

    fun loadBluetoothRole(): String {
        return sharedPreferences.getString(
            context.getString(R.string.preference_bluetooth_role_key),
            ""
        )!!
    }

    /**
     * Boolean flag, read back by loadShowAnimationShutterDialog.
     */
    fun saveShowAnimationShutterDialog(isShow: Boolean) {
        sharedPreferences.edit {
            putBoolean(
                context.getString(R.string.preference_show_animation_shutter_dialog),
                isShow
            )
        }
    }

    /**
     * Defaults to true, so the dialog is shown until switched off.
     */
    fun loadShowAnimationShutterDialog(): Boolean {
        return sharedPreferences.getBoolean(
            context.getString(R.string.preference_show_animation_shutter_dialog),
            true
        )
    }

    /**
     * Only five models have a key; a version passed for any other ThetaModel is silently ignored.
     */
    fun saveLatestFirmwareVersion(model: ThetaModel, version: String) {
        when (model) {
            ThetaModel.THETA_V -> sharedPreferences.edit {
                putString(
                    context.getString(R.string.preference_latest_firmware_v_key),
                    version
                )
            }
            ThetaModel.THETA_Z1 -> sharedPreferences.edit {
                putString(
                    context.getString(R.string.preference_latest_firmware_z1_key),
                    version
                )
            }
            ThetaModel.THETA_X -> sharedPreferences.edit {
                putString(
                    context.getString(R.string.preference_latest_firmware_x_key),
                    version
                )
            }
            ThetaModel.THETA_SC2 -> sharedPreferences.edit {
                putString(
                    context.getString(R.string.preference_latest_firmware_sc2_key),
                    version
                )
            }
            ThetaModel.THETA_SC2_B2B -> sharedPreferences.edit {
                putString(
                    context.getString(R.string.preference_latest_firmware_sc2b_key),
                    version
                )
            }
            else -> { Unit }
        }
    }

    /**
     * Private; called only from isLatestFirmUnder. Models without a key, and models never saved,
     * yield an empty string.
     */
    private fun loadVLatestFirmwareVersion(model: ThetaModel): String {
        return when (model) {
            ThetaModel.THETA_V -> sharedPreferences.getString(
                context.getString(R.string.preference_latest_firmware_v_key),
                ""
            )!!
            ThetaModel.THETA_Z1 -> sharedPreferences.getString(
                context.getString(R.string.preference_latest_firmware_z1_key),
                ""
            )!!
            ThetaModel.THETA_X -> sharedPreferences.getString(
                context.getString(R.string.preference_latest_firmware_x_key),
                ""
            )!!
            ThetaModel.THETA_SC2 -> sharedPreferences.getString(
                context.getString(R.string.preference_latest_firmware_sc2_key),
                ""
            )!!
            ThetaModel.THETA_SC2_B2B -> sharedPreferences.getString(
                context.getString(R.string.preference_latest_firmware_sc2b_key),
                ""
            )!!
            else -> {
                ""
            }
        }
    }

    /**
     * THETAとスマホが接続されている時のみ使える fun: 最新ファームバージョンと比較して、小さい場合true,
     * 接続されてないとき、ThetaのモデルがNullの時は、ファームバージョン参照できないので、false
     */
    fun isLatestFirmUnder(): Boolean {
        // Without a connection, with a null model, or with no stored version for the model, the
        // result is false. Otherwise the answer comes from FirmwareUtil.comparedFirmVersion with
        // the camera's current version, the stored version and the model.
        if (ThetaObject.isConnected()) {
            ThetaObject.getModel()?.let {
                val version = loadVLatestFirmwareVersion(it)
                if (version.isNotEmpty()) {
                    return FirmwareUtil.comparedFirmVersion(
                        ThetaObject.getFirmwareVersion(),
                        version,
                        it
                    )
                }
            }
        }
        return false
    }

    /**
     * Defaults to the text of Transfer.COPY; a stored text that matches no Transfer value throws.
     */
    fun loadTransfer(): Transfer {
        return Transfer.getFromValue(
            sharedPreferences.getString(
                context.getString(R.string.preference_transfer_key),
                Transfer.COPY.value
            )
        )!!
    }

    /**
     * Maps the Boolean to Transfer.MOVE or Transfer.COPY text, the form loadTransfer reads.
     */
    fun saveTransferMove(isMove: Boolean) {
        val value = if (isMove) {
            Transfer.MOVE.value
        } else {
            Transfer.COPY.value
        }
        sharedPreferences.edit {
            putString(
                context.getString(R.string.preference_transfer_key),
                value
            )
        }
    }

    /**
     * Boolean flag read by loadTimeLapsePost, which defaults to true.
     */
    fun saveTimeLapsePost(isTimeLapsePost: Boolean) {
        sharedPreferences.edit {
            putBoolean(
                context.getString(R.string.preference_timelapse_post_key),
                isTimeLapsePost
            )
        }
    }

    /**
     * Passing null writes a null string, which Android's SharedPreferences editor treats like
     * remove, so loadRegisterCameraType then passes null to getFromValue.
     */
    fun saveRegisterCameraType(registerCameraType: RegisterCameraType?) {
        if (registerCameraType != null) {
            sharedPreferences.edit {
                putString(
                    context.getString(R.string.preference_register_camera_type_key),
                    registerCameraType.value
                )
            }
        } else {
            sharedPreferences.edit {
                putString(
                    context.getString(R.string.preference_register_camera_type_key),
                    null
                )
            }
        }
    }

    /**
     * A missing key reaches RegisterCameraType.getFromValue as null.
     */
    fun loadRegisterCameraType(): RegisterCameraType? =
        RegisterCameraType.getFromValue(
            sharedPreferences.getString(
                context.getString(R.string.preference_register_camera_type_key),
                null
            )
        )

    /**
     * Boolean flag, read back by loadVideoRepeatMode.
     */
    fun saveVideoRepeatMode(isRepeat: Boolean) {
        sharedPreferences.edit {
            putBoolean(
                context.getString(R.string.preference_video_repeat_key),
                isRepeat
            )
        }
    }

    /**
     * Defaults to true, so repeat starts enabled.
     */
    fun loadVideoRepeatMode(): Boolean {
        return sharedPreferences.getBoolean(
            context.getString(R.string.preference_video_repeat_key),
            true
        )
    }

    /**
     * Boolean flag, read back by loadShowAlertFileSizeDialog.
     */
    fun saveShowAlertFileSizeDialog(isShow: Boolean) {
        sharedPreferences.edit {
            putBoolean(
                context.getString(R.string.preference_show_alert_file_size_dialog_key),
                isShow
            )
        }
    }

    /**
     * Defaults to true.
     */
    fun loadShowAlertFileSizeDialog(): Boolean {
        return sharedPreferences.getBoolean(
            context.getString(R.string.preference_show_alert_file_size_dialog_key),
            true
        )
    }

    /**
     * When nothing is stored this returns a one-element list holding an empty string, not an empty
     * list. The adapter's fromJson may throw IOException, declared here, and its result is forced
     * non-null.
     */
    @Throws(IOException::class)
    fun loadReleaseCountsDates(): List<String> {
        val json = sharedPreferences.getString(context.getString(R.string.preference_release_counts_dates), "")!!
        if (json.isNotEmpty()) {
            return moshiRepository.getStringListAdapter().fromJson(json)!!
        }
        return mutableListOf("")
    }

    /**
     * The whole list is replaced on every save.
     */
    fun saveReleaseCountsDates(countsDates: List<String>) {
        val json = moshiRepository.getStringListAdapter().toJson(countsDates)
        sharedPreferences.edit {
            putString(context.getString(R.string.preference_release_counts_dates), json)
        }
    }

    /**
     * Completion flag, false until set.
     */
    fun saveMigratePreference(isDone: Boolean) {
        sharedPreferences.edit {
            putBoolean(context.getString(R.string.preference_done_migrate), isDone)
        }
    }

    /**
     * Defaults to false.
     */
    fun loadMigratePreference(): Boolean {
        return sharedPreferences.getBoolean(context.getString(R.string.preference_done_migrate), false)
    }

    /**
     * Never routed through MY_SETTING; one key for all modes.
     */
    fun saveMicroPhone(microPhone: Microphone) {
        sharedPreferences.edit {
            putString(context.getString(R.string.preference_micro_phone_key), microPhone.value)
        }
    }

    /**
     * When never saved, an empty string is passed to Microphone.getFromValue.
     */
    fun loadMicroPhone(): Microphone {
        return Microphone.getFromValue(
            sharedPreferences.getString(
                context.getString(R.string.preference_micro_phone_key),
                ""
            )!!
        )
    }

    /**
     * Raw text in the blob's _gainExternal in MY_SETTING, otherwise under one plain key.
     */
    fun saveGainExternal(gainExternal: String) {
        if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?.let {
                it._gainExternal = gainExternal
                saveMySetting(it, loadCaptureMode())
            }
        } else {
            sharedPreferences.edit {
                putString(
                    context.getString(R.string.preference_gain_external_key),
                    gainExternal
                )
            }
        }
    }

    /**
     * A missing blob, a null field or an empty plain value all yield GainExternal.defaultValue.
     */
    fun loadGainExternal(): String {
        if (ThetaObject.function == Function.MY_SETTING) {
            loadMySetting()?._gainExternal?.let {
                return it
            }
        } else {
            val gainExternal = sharedPreferences.getString(
                context.getString(R.string.preference_gain_external_key),
                ""
            )!!
            if (gainExternal.isNotEmpty()) {
                return gainExternal
            }
        }
        return GainExternal.defaultValue
    }

    /**
     * Boolean flag read back by loadAGpsFlag.
     */
    fun saveAGpsFlag(isOn: Boolean) {
        sharedPreferences.edit {
            putBoolean(
                context.getString(R.string.preference_agps_flag_key),
                isOn
            )
        }
    }

    /**
     * Defaults to true.
     */
    fun loadAGpsFlag(): Boolean {
        return sharedPreferences.getBoolean(
            context.getString(R.string.preference_agps_flag_key),
            true
        )
    }

    /**
     * Plain Int, read back by loadContinuousNumber with 0 as default.
     */
    fun saveContinuousNumber(continuousNumber: Int) {
        sharedPreferences.edit {
            putInt(
                context.getString(R.string.preference_continuous_number_key),
                continuousNumber
            )
        }
    }

    fun loadContinuousNumber(): Int {
        return sharedPreferences.getInt(
            context.getString(R.string.preference_continuous_number_key),
            0
        )
    }

    /**
     * A null dateTime removes the key through putString, so loadDateTimeAgps returns null again.
     */
    fun saveDateTimeAgps(dateTime: String?) {
        sharedPreferences.edit {
            putString(
                context.getString(R.string.preference_agps_date_time_key),
                dateTime
            )
        }
    }

    /**
     * Null when never saved or after a null save.
     */
    fun loadDateTimeAgps(): String? {
        return sharedPreferences.getString(
            context.getString(R.string.preference_agps_date_time_key),
            null
        )
    }

    /**
     * False until saveIsPermissionExplanation runs; nothing here sets it back to false.
     */
    fun loadIsPermissionExplanation(): Boolean {
        return sharedPreferences.getBoolean(
            context.getString(R.string.preference_is_permission_explanation_key),
            false
        )
    }

    /**
     * One-way: only true is ever written.
     */
    fun saveIsPermissionExplanation() {
        sharedPreferences.edit {
            putBoolean(
                context.getString(R.string.preference_is_permission_explanation_key),
                true
            )
        }
    }

    /**
     * False until saveIsRequestBluetoothPermission runs.
     */
    fun loadIsRequestBluetoothPermission(): Boolean {
        return sharedPreferences.getBoolean(
            context.getString(R.string.preference_is_request_bluetooth_permission_key),
            false
        )
    }

    /**
     * One-way: only true is ever written.
     */
    fun saveIsRequestBluetoothPermission() {
        sharedPreferences.edit {
            putBoolean(
                context.getString(R.string.preference_is_request_bluetooth_permission_key),
                true
            )
        }
    }

    /**
     * Branches are tested in order and the first match wins. S/SC and Z1 also depend on the
     * current image format: Z1 gives 6 when the format equals jpegSize() and 10 otherwise, and any
     * unmatched model gives 8. loadCaptureInterval uses this as its floor.
     */
    fun getCaptureIntervalMinimumTime(): Int =
        when {
            ThetaObject.isV1() -> 5
            ThetaObject.isS() || ThetaObject.isSC() -> {
                if (getImageFileFormat() == ImageFileFormat.fineSize()) {
                    8
                } else {
                    5
                }
            }
            ThetaObject.isV() -> 4
            ThetaObject.isZ1() -> {
                if (getImageFileFormat() == ImageFileFormat.jpegSize()) {
                    6
                } else {
                    10
                }
            }
            ThetaObject.isSC2() || ThetaObject.isSC2B() -> 8
            ThetaObject.isX() -> 6
            else -> 8
        }

    /**
     * Precedence: isMigration selects the legacy key; next, a non-null isFullParam, or otherwise
     * the model's full-parameter capability, selects the full-parameter key; then new-type, then
     * v3, else legacy. Example: isFullParam false on a full-parameter model skips that key and
     * goes on to the new-type and v3 checks.
     */
    private fun getBracketPreferenceKey(
        isFullParam: Boolean? = null,
        isMigration: Boolean = false
    ): String {
        return when {
            isMigration -> context.getString(R.string.preference_bracket_key)
            isFullParam ?: ThetaObject.canUseBracketFullParameter() -> context.getString(R.string.preference_bracket_full_param_key)
            ThetaObject.isNewTypeBracketParameter() -> context.getString(R.string.preference_bracket_new_type_param_key)
            ThetaObject.canUseV3BracketParameter() -> context.getString(R.string.preference_bracket_v3_param_key)
            else -> context.getString(R.string.preference_bracket_key)
        }
    }

    /**
     * Flag for the bracket list migration, separate from the general one.
     */
    fun saveMigrateBracketPreference(isDone: Boolean) {
        sharedPreferences.edit {
            putBoolean(context.getString(R.string.bracket_preference_done_migrate), isDone)
        }
    }

    /**
     * Defaults to false.
     */
    fun loadMigrateBracketPreference(): Boolean {
        return sharedPreferences.getBoolean(context.getString(R.string.bracket_preference_done_migrate), false)
    }

    /**
     * Stores the Int version passed in.
     */
    fun saveTermOfServicePreference(version: Int) {
        sharedPreferences.edit {
            putInt(context.getString(R.string.preference_term_of_service), version)
        }
    }

    /**
     * Returns 0 when never saved.
     */
    fun loadTermOfServicePreference(): Int {
        return sharedPreferences.getInt(context.getString(R.string.preference_term_of_service), 0)
    }

    companion object {
        /**
         * Used when no interval is stored; loadCaptureInterval still raises it to the model
         * minimum, so it reads as 10 on a Z1 whose image format is not jpegSize.
         */
        private const val DEFAULT_CAPTURE_INTERVAL = 8
        /**
         * Sentinel for "add one" in the two counter setters; since it also means increment when
         * passed explicitly, it can never be stored.
         */
        private const val INIT_REVIEW_COUNT = -999
        /**
         * Smallest list size checkBracketParameters accepts.
         */
        private const val BRACKET_MIN_SIZE = 2
    }
}

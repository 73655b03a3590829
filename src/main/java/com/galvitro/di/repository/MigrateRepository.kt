/*
 * Moves data kept by the earlier app generation into the current storage. Rows from the V2Dao
 * table become ThetaEntity records handed to PhotoRepository. Values from a separate
 * SharedPreferences file are read, reshaped and written through SharedRepository. migrateDatabase
 * checks each row with checkValue, converts the rows that pass, inserts them as one batch, and
 * clears the old table only after the insert flow reports completion. migratePreference runs the
 * private load helpers in a fixed sequence, decodes stored JSON shooting parameters with
 * MoshiRepository adapters, and finally records that preference migration is done.
 */
package com.galvitro.di.repository

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.provider.MediaStore

import com.galvitro.R
import com.galvitro.common.results.ImportResult
import com.galvitro.db.dao.V2Dao
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.db.entity.V2Entity
import com.galvitro.thetalibrary.objects.AutoBracketObject
import com.galvitro.thetalibrary.objects.Options
import com.galvitro.thetalibrary.objects.OptionsMigration
import com.galvitro.thetalibrary.objects.TwitterItem
import com.galvitro.thetalibrary.objects.signin.Theta360AccessToken
import com.galvitro.thetalibrary.utils.DateTimeUtil
import com.galvitro.thetalibrary.values.Aperture
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.ExposureCompensation
import com.galvitro.thetalibrary.values.ExposureProgram
import com.galvitro.thetalibrary.values.Filter
import com.galvitro.thetalibrary.values.FunctionNotification
import com.galvitro.thetalibrary.values.Iso
import com.galvitro.thetalibrary.values.Preset
import com.galvitro.thetalibrary.values.ShootingMethod
import com.galvitro.thetalibrary.values.ShutterSpeed
import com.galvitro.thetalibrary.values.WhiteBalance
import com.galvitro.thetalibrary.values.theta.ThetaModel
import com.galvitro.values.ListFilter

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import timber.log.Timber

/**
 * Singleton, so every injection point shares one instance and one handle on the old preferences
 * file. The application context is used both to open that file and to resolve every preference key
 * from string resources.
 */
@Singleton
class MigrateRepository
@Inject
constructor(
    @ApplicationContext private val context: Context,
    private val sharedRepository: SharedRepository,
    private val photoRepository: PhotoRepository,
    private val moshiRepository: MoshiRepository,
    val v2Dao: V2Dao,
) {
    // Read-only source for migratePreference: the file name comes from a string resource, and
    // MODE_PRIVATE keeps the file app-local. Nothing in this class writes to or clears it, so
    // running migratePreference twice reads the same old values again.
    private val v2Preferences: SharedPreferences =
        context.getSharedPreferences(context.getString(R.string.preference_v2_name), Context.MODE_PRIVATE)

    // Its result has the same List<V2Entity> type that migrateDatabase takes.
    suspend fun findTransferred() : List<V2Entity> {
        return v2Dao.findTransferred()
    }

    // Builds the whole converted list before any database work, so a single insertMigrationData
    // call carries the batch. Rows failing checkValue are only logged and left out. An empty or
    // fully rejected list still reaches insertMigrationData as an empty list. Because collect
    // suspends until the returned flow finishes, the function returns only after the import has
    // ended.
    suspend fun migrateDatabase(list: List<V2Entity>) {
        val thetaEntityList = mutableListOf<ThetaEntity>()
        for (v2Entity in list) {
            // checkValue guarantees every field that the !! operators below dereference, so those
            // assertions cannot fire for a row that passes. videoFileName is only required, and
            // only dereferenced, for non-JPG rows.
            if (checkValue(v2Entity)) {
                // 変換チェック（1: 静止画, 3: 動画）
                val contentType = if (v2Entity.objectFormat!! == "JPG") {
                    MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                } else {
                    MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                }
                // A null favorite flag in the old row becomes false rather than being dropped.
                val favorite = v2Entity.favorite ?: false
                // ファイル名チェック
                val name = if (contentType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    // Takes the segment after the last slash: "a/b/R001.JPG" splits into three
                    // parts, and index 2 gives "R001.JPG". A path without a slash yields the whole
                    // string, and a trailing slash yields an empty name.
                    v2Entity.imageFilePath!!.split("/")[v2Entity.imageFilePath!!.split("/").size - 1]
                } else {
                    v2Entity.videoFileName!!.split("/")[v2Entity.videoFileName!!.split("/").size - 1]
                }
                // Only video rows carry imageFilePath into its own constructor argument; image
                // rows pass null there and keep just the name extracted above.
                val newFilePath = if (contentType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    v2Entity.imageFilePath
                } else {
                    null
                }
                // Arguments are positional, so their order must follow the ThetaEntity constructor
                // exactly. The stored size goes through toFloat(), and the capture date is
                // reformatted by DateTimeUtil.changeMigrateDateTime.
                val thetaEntity = ThetaEntity(
                    null,
                    v2Entity.serialNumber!!,
                    contentType,
                    v2Entity.objectCompressedSize!!.toFloat(),
                    DateTimeUtil.changeMigrateDateTime(v2Entity.captureDate!!),
                    v2Entity.fileName!!,
                    name,
                    v2Entity.appThumbFileName,
                    newFilePath,
                    v2Entity.cameraThumbFileName,
                    null,
                    0,
                    "dummy",
                    v2Entity.videoPlayTime,
                    true,
                    favorite,
                    "dummy",
                    "dummy",
                    false,
                    null,
                    null,
                    null,
                )
                thetaEntityList.add(thetaEntity)
                Timber.d("Migration Add -> ${v2Entity.imageFilePath}")
            } else {
                Timber.d("Migration Skip -> ${v2Entity.imageFilePath} cause of Invalid Parameters.")
            }
        }
        // The insert reports its course as ImportResult events. Only Complete deletes the old
        // rows, so after Failed the V2 table stays untouched.
        photoRepository.insertMigrationData(thetaEntityList)
            .collect {
                when (it) {
                    is ImportResult.Start -> {
                        Timber.d("start")
                    }
                    is ImportResult.Progress -> {
                        Timber.d("progress:${it.progress}")
                    }
                    is ImportResult.Complete -> {
                        Timber.d("complete")
                        // Deleting inside the Complete branch ties the clean-up to a finished
                        // import. deleteAll also removes the rows that checkValue skipped, not
                        // just the converted ones.
                        v2Dao.deleteAll()
                    }
                    is ImportResult.Failed -> {
                        Timber.e("error")
                    }
                }
            }
    }

    // Copies the old preferences into SharedRepository in a fixed sequence and sets the migrate
    // flag as its last step. If an earlier step throws, such as a JSON parse in one of the
    // parameter loaders, the flag stays unset. Values missing from the old file fall back to each
    // loader's default, and nullable loaders skip the save entirely.
    fun migratePreference() {
        // v2 の値は反転して保存する
        sharedRepository.saveAppListLinear(!loadAppListLinear())

        sharedRepository.saveVideoZenithCorrection(loadVideoZenithCorrection())
        sharedRepository.saveVideoConvertDownSize(loadVideoConvertDownSize())
        sharedRepository.saveShowAgainDialog(loadShowAgainDialog(), false)

        // An empty or missing old URI string gives null, so no storage URI is written.
        loadStorageUri()?.let {
            sharedRepository.saveStorageUri(it, false, true)
        }
        sharedRepository.saveSdCard(isSdCard())

        // 静止画撮影パラメータをマイグレーション
        loadShootingParameter()?.let {
            // Each parameter block stores a capture mode before saving its values, so the mode
            // left at the end belongs to the last block that found data. With only movie and
            // preset JSON stored, PRESET remains; any bracket entry switches it back to IMAGE.
            sharedRepository.saveCaptureMode(CaptureMode.IMAGE)
            migrateShootingParameter(it)
        }

        // 動画撮影パラメータをマイグレーション
        loadVideoParameter()?.let {
            sharedRepository.saveCaptureMode(CaptureMode.VIDEO)
            migrateShootingParameter(it)
        }

        // プリセット撮影パラメータをマイグレーション
        loadPresetParameter()?.let {
            sharedRepository.saveCaptureMode(CaptureMode.PRESET)
            migrateShootingParameter(it)
        }

        // ブラケットパラメータをマイグレーション
        loadBracketParameter()?.let {
            // isFullParam is false for the older bracket key and true for the newer one. When both
            // exist, the newer list is saved second.
            sharedRepository.saveCaptureMode(CaptureMode.IMAGE)
            migrateBracketParameter(it, false)
        }
        loadNewBracketParameter()?.let {
            sharedRepository.saveCaptureMode(CaptureMode.IMAGE)
            migrateBracketParameter(it, true)
        }

        loadAccessToken()?.let {
            sharedRepository.saveAccessToken(it)
        }
        loadAccountName()?.let {
            sharedRepository.saveAccountName(it)
        }

        sharedRepository.saveTransferMove(loadTransferMove())
        sharedRepository.saveTimeLapsePost(loadTimeLapsePost())

        sharedRepository.saveReviewCountAlbum(loadReviewCountAlbum())
        sharedRepository.saveReviewCountShare(loadReviewCountShare())
        sharedRepository.saveDoneReview(loadDoneReview())

        sharedRepository.saveExifShow(loadExifShow())
        sharedRepository.savePauseViewing(loadPauseViewing())

        // A model's firmware version is saved only when the old file holds a string for it; a
        // missing key leaves that model out.
        loadLatestFirmVersionV()?.let {
            sharedRepository.saveLatestFirmwareVersion(
                ThetaModel.THETA_V, it,
            )
        }
        loadLatestFirmVersionZ1()?.let {
            sharedRepository.saveLatestFirmwareVersion(
                ThetaModel.THETA_Z1, it,
            )
        }
        loadLatestFirmVersionSC2()?.let {
            sharedRepository.saveLatestFirmwareVersion(
                ThetaModel.THETA_SC2, it,
            )
        }
        loadLatestFirmVersionSC2B()?.let {
            sharedRepository.saveLatestFirmwareVersion(
                ThetaModel.THETA_SC2_B2B, it,
            )
        }

        // Each hint flag that is true adds one FunctionNotification, and false or missing flags
        // add nothing, so up to five notifications can be saved here.
        if (loadHint360TAB()) {
            sharedRepository.saveFunctionNotification(FunctionNotification.NOTICE_360TAB)
        }

        if (loadHintCameraSetting()) {
            sharedRepository.saveFunctionNotification(FunctionNotification.NOTICE_CAMERA_SETTING_BUTTON_OSC2)
        }
        if (loadHintCameraSettingCopy()) {
            sharedRepository.saveFunctionNotification(FunctionNotification.NOTICE_CAMERA_SETTING_BUTTON_OSC1)
        }

        if (loadHintSingleMenu()) {
            sharedRepository.saveFunctionNotification(FunctionNotification.NOTICE_SPHERE_MENU)
        }

        if (loadHintFirmUpdate()) {
            sharedRepository.saveFunctionNotification(FunctionNotification.NOTICE_FIRM_UPDATE)
        }


        // The three post flags are always written and default to false. The share setting below is
        // written only when loadTwitterItem finds all four account strings.
        sharedRepository.saveIsPostTwitter(loadIsPostTwitter())
        sharedRepository.saveIsPostWechat(loadIsPostWechat())
        sharedRepository.saveIsPostWeibo(loadIsPostWeibo())
        loadTwitterItem()?.let {
            sharedRepository.saveTwitterShareSetting(it)
        }

        sharedRepository.saveTimeShiftFlag(loadTimeShiftFlag())

        // loadFilter always returns a ListFilter, using the value mapped from 0 when nothing is
        // stored.
        sharedRepository.saveListFilter(loadFilter())

        sharedRepository.saveVideoRepeatMode(loadVideoRepeatMode())
        sharedRepository.saveAlwaysSendGps(loadGpsAlwaysSend())

        sharedRepository.saveVideoZenithCorrectionOnFullScreen(loadSc2TopBottom())

        // 移行が終わったことを設定する
        sharedRepository.saveMigratePreference(true)
    }

    // Saves each option field that is present. Enum-backed fields go through getFromValue, and a
    // null result, such as a value with no match, skips that field instead of failing. Color
    // temperature, capture number and interval, composite times, time shift and file format are
    // saved as they come.
    private fun migrateShootingParameter(options: Options) {
        options.exposureProgram?.let {
            ExposureProgram.getFromValue(it)?.let { program ->
                sharedRepository.saveExposureProgram(program)
            }
        }
        options.aperture?.let {
            Aperture.getFromValue(it)?.let { aperture ->
                sharedRepository.saveAperture(aperture)
            }
        }
        options.shutterSpeed?.let {
            ShutterSpeed.getFromValue(it)?.let { shutterSpeed ->
                sharedRepository.saveShutterSpeed(shutterSpeed)
            }
        }
        options.iso?.let {
            Iso.getFromValue(it)?.let { iso ->
                sharedRepository.saveIso(iso)
            }
        }
        options.exposureCompensation?.let {
            ExposureCompensation.getFromValue(it)?.let { exposure ->
                sharedRepository.saveExposureCompensation(exposure)
            }
        }
        options.whiteBalance?.let {
            WhiteBalance.getFromValue(it)?.let { whiteBalance ->
                sharedRepository.saveWhiteBalance(whiteBalance)
            }
        }
        options._colorTemperature?.let {
            sharedRepository.saveColorTemperature(it)
        }
        options._filter?.let {
            Filter.getFromValue(it)?.let { filter ->
                sharedRepository.saveFilter(filter)
            }
        }
        options.captureNumber?.let {
            sharedRepository.saveCaptureNumber(it)
        }
        options.captureInterval?.let {
            sharedRepository.saveCaptureInterval(it)
        }
        // The bracket list is saved with the full-parameter flag set only when these options also
        // carry an aperture.
        options._autoBracket?.let {
            sharedRepository.saveBracketParametersList(it._bracketParameters, options.aperture != null)
        }
        options._compositeShootingTime?.let {
            sharedRepository.saveCompositeShootingTime(it)
        }
        options._compositeShootingOutputInterval?.let {
            sharedRepository.saveCompositeShootingOutputInterval(it)
        }
        options._timeShift?.let {
            sharedRepository.saveTimeShift(it)
        }
        options.fileFormat?.let {
            sharedRepository.saveFileFormatObject(it)
        }
        options._shootingMethod?.let {
            ShootingMethod.getFromValue(it)?.let { shootingMethod ->
                sharedRepository.saveShootingMethod(shootingMethod)
            }
        }
        options._preset?.let {
            Preset.getFromValue(it)?.let { preset ->
                sharedRepository.savePreset(preset)
            }
        }
    }

    // Forwards the bracket list with the caller's flag: false for the older key and true for the
    // newer one.
    private fun migrateBracketParameter(autoBracketObject: AutoBracketObject, isFullParam: Boolean) {
        sharedRepository.saveBracketParametersList(autoBracketObject._bracketParameters, isFullParam)
    }

    // Defaults to true, which migratePreference inverts before saving.
    private fun loadAppListLinear(): Boolean {
        return v2Preferences.getBoolean(context.getString(R.string.preference_v2_is_timeline), true)
    }

    private fun loadVideoZenithCorrection(): Boolean {
        return v2Preferences.getBoolean(
            context.getString(R.string.preference_v2_top_bottom_correction),
            false,
        )
    }

    private fun loadVideoConvertDownSize(): Boolean {
        return v2Preferences.getBoolean(
            context.getString(R.string.preference_v2_movie_down_size),
            false,
        )
    }

    private fun loadShowAgainDialog(): Boolean {
        return v2Preferences.getBoolean(
            context.getString(R.string.preference_v2_do_not_show_again_convert),
            false,
        )
    }

    // Both a missing key and an empty string map to null, so Uri.parse only ever sees a non-empty
    // value.
    private fun loadStorageUri(): Uri? {
        val path = v2Preferences.getString(context.getString(R.string.preference_v2_sd_uri), "")
        return if (path.isNullOrEmpty()) {
            null
        } else {
            Uri.parse(path)
        }
    }

    // The old file stores this as an int, and only exactly 1 means true; 0, 2 or a missing key all
    // give false.
    private fun isSdCard(): Boolean {
        return v2Preferences.getInt(context.getString(R.string.preference_v2_use_sd), 0) == 1
    }

    // Decodes the stored JSON through the migration adapter, then converts it with replaceOptions.
    // A missing key returns null. Malformed JSON throws from fromJson, and a JSON null makes the
    // !! throw.
    private fun loadShootingParameter(): Options? {
        val parameterString = v2Preferences.getString(
            context.getString(R.string.preference_v2_shooting_parameter),
            null,
        )
        if (parameterString != null) {
            moshiRepository.getOptionsMigrationAdapter().fromJson(parameterString)!!.let {
                return replaceOptions(it)
            }
        }
        return null
    }

    // Same steps as loadShootingParameter, reading the movie parameter key instead.
    private fun loadVideoParameter(): Options? {
        val parameterString = v2Preferences.getString(
            context.getString(R.string.preference_v2_movie_parameter),
            null,
        )
        if (parameterString != null) {
            moshiRepository.getOptionsMigrationAdapter().fromJson(parameterString)!!.let {
                return replaceOptions(it)
            }
        }
        return null
    }

    // Unlike the two loaders above, parses directly into Options without replaceOptions. The
    // underscore fallbacks for capture interval, capture number and remaining videos are therefore
    // not applied, and a JSON null yields null instead of throwing.
    private fun loadPresetParameter(): Options? {
        val parameterString = v2Preferences.getString(
            context.getString(R.string.preference_v2_preset_parameter),
            null,
        )
        return if (parameterString != null) {
            moshiRepository.getOptionsAdapter().fromJson(parameterString)
        } else {
            null
        }
    }

    // Parses the older bracket key. A missing key gives null, and a null result from fromJson
    // passes through as well.
    private fun loadBracketParameter(): AutoBracketObject? {
        val parameterString = v2Preferences.getString(
            context.getString(R.string.preference_v2_bracket_parameter),
            null,
        )
        if (parameterString != null) {
            return moshiRepository.getAutoBracketObjectAdapter().fromJson(parameterString)
        }
        return null
    }

    // Same parsing for the newer bracket key, whose result migratePreference saves with
    // isFullParam true.
    private fun loadNewBracketParameter(): AutoBracketObject? {
        val parameterString = v2Preferences.getString(
            context.getString(R.string.preference_v2_bracket_new_parameter),
            null,
        )
        if (parameterString != null) {
            return moshiRepository.getAutoBracketObjectAdapter().fromJson(parameterString)
        }
        return null
    }

    // Builds a token only when both key strings exist; a lone key id or a lone secret yields null.
    // The expiry is read as an int and becomes 0 when absent.
    private fun loadAccessToken(): Theta360AccessToken? {
        val accessKeyId = v2Preferences.getString(
            context.getString(R.string.preference_v2_access_key_id),
            null,
        )
        val secretAccessKey = v2Preferences.getString(
            context.getString(R.string.preference_v2_secret_access_key),
            null,
        )
        val expireDate = v2Preferences.getInt(
            context.getString(R.string.preference_v2_expire_date),
            0,
        )
        return if (accessKeyId != null && secretAccessKey != null) {
            Theta360AccessToken(
                accessKeyId,
                secretAccessKey,
                expireDate,
            )
        } else {
            null
        }
    }

    private fun loadAccountName(): String? {
        return v2Preferences.getString(
            context.getString(R.string.preference_v2_account_name),
            null,
        )
    }

    private fun loadTransferMove(): Boolean {
        return v2Preferences.getBoolean(context.getString(R.string.preference_v2_transfer_move), false)
    }

    // Unlike most flags here, this one defaults to true when absent.
    private fun loadTimeLapsePost(): Boolean {
        return v2Preferences.getBoolean(context.getString(R.string.preference_v2_timelapse_post), true)
    }

    // Counts default to 0, so an install with no stored counts migrates zeros.
    private fun loadReviewCountAlbum(): Int {
        return v2Preferences.getInt(context.getString(R.string.preference_v2_count_review_album), 0)
    }

    private fun loadReviewCountShare(): Int {
        return v2Preferences.getInt(context.getString(R.string.preference_v2_count_review_share), 0)
    }

    private fun loadDoneReview(): Boolean {
        return v2Preferences.getBoolean(context.getString(R.string.preference_v2_done_review), false)
    }

    private fun loadExifShow(): Boolean {
        return v2Preferences.getBoolean(context.getString(R.string.preference_v2_exif_show), false)
    }

    private fun loadPauseViewing(): Boolean {
        return v2Preferences.getBoolean(context.getString(R.string.preference_v2_pause_viewing), false)
    }

    // Returns null when absent, which tells migratePreference to skip that model.
    private fun loadLatestFirmVersionV(): String? {
        return v2Preferences.getString(
            context.getString(R.string.preference_v2_latest_firm_version_v),
            null,
        )
    }

    private fun loadLatestFirmVersionZ1(): String? {
        return v2Preferences.getString(
            context.getString(R.string.preference_v2_latest_firm_version_z1),
            null,
        )
    }

    private fun loadLatestFirmVersionSC2(): String? {
        return v2Preferences.getString(
            context.getString(R.string.preference_v2_latest_firm_version_sc2),
            null,
        )
    }

    private fun loadLatestFirmVersionSC2B(): String? {
        return v2Preferences.getString(
            context.getString(R.string.preference_v2_latest_firm_version_sc2b),
            null,
        )
    }

    private fun loadHint360TAB(): Boolean {
        return v2Preferences.getBoolean(context.getString(R.string.preference_v2_hint_360tab), false)
    }

    private fun loadHintSingleMenu(): Boolean {
        return v2Preferences.getBoolean(context.getString(R.string.preference_v2_hint_single_menu), false)
    }

    // migratePreference maps this flag to the OSC2 notice, while the copy variant below maps to
    // OSC1.
    private fun loadHintCameraSetting(): Boolean {
        return v2Preferences.getBoolean(context.getString(R.string.preference_v2_hint_camera_setting), false)
    }

    private fun loadHintCameraSettingCopy(): Boolean {
        return v2Preferences.getBoolean(context.getString(R.string.preference_v2_hint_camera_setting_copy), false)
    }

    private fun loadHintFirmUpdate(): Boolean {
        return v2Preferences.getBoolean(context.getString(R.string.preference_v2_hint_firm_update), false)
    }

    private fun loadIsPostTwitter(): Boolean {
        return v2Preferences.getBoolean(context.getString(R.string.preference_v2_is_post_twitter), false)
    }

    private fun loadIsPostWechat(): Boolean {
        return v2Preferences.getBoolean(context.getString(R.string.preference_v2_is_post_wechat), false)
    }

    private fun loadIsPostWeibo(): Boolean {
        return v2Preferences.getBoolean(context.getString(R.string.preference_v2_is_post_weibo), false)
    }

    // All four strings must be present; if any one is missing, none of the account is migrated.
    private fun loadTwitterItem(): TwitterItem? {
        val token = v2Preferences.getString(
            context.getString(R.string.preference_v2_twitter_token),
            null,
        )
        val tokenSecret = v2Preferences.getString(
            context.getString(R.string.preference_v2_twitter_secret),
            null,
        )
        val screenName = v2Preferences.getString(
            context.getString(R.string.preference_v2_screen_name),
            null,
        )
        val userName = v2Preferences.getString(
            context.getString(R.string.preference_v2_twitter_name),
            null,
        )
        return if (token != null && tokenSecret != null && screenName != null && userName != null) {
            TwitterItem(
                token = token,
                tokenSecret = tokenSecret,
                screenName = screenName,
                name = userName,
            )
        } else {
            null
        }
    }

    private fun loadTimeShiftFlag(): Boolean {
        return v2Preferences.getBoolean(
            context.getString(R.string.preference_v2_time_shift_flag),
            false,
        )
    }

    // A missing key reads as 0 and still goes through ListFilter.getFromValue, so this returns a
    // ListFilter even when nothing was stored.
    private fun loadFilter(): ListFilter {
        val filter = v2Preferences.getInt(
            context.getString(R.string.preference_v2_filter),
            0,
        )
        return ListFilter.getFromValue(filter)
    }

    // Feeds saveVideoZenithCorrectionOnFullScreen, separately from the top_bottom_correction flag
    // that loadVideoZenithCorrection reads.
    private fun loadSc2TopBottom(): Boolean {
        return v2Preferences.getBoolean(
            context.getString(R.string.preference_v2_sc2_top_bottom),
            false,
        )
    }

    // Defaults to true when absent, like loadTimeLapsePost.
    private fun loadVideoRepeatMode(): Boolean {
        return v2Preferences.getBoolean(context.getString(R.string.preference_v2_movie_repeating), true)
    }

    private fun loadGpsAlwaysSend(): Boolean {
        return v2Preferences.getBoolean(
            context.getString(R.string.preference_v2_gps_always_send),
            false,
        )
    }

    // Copies the migration model into Options field by field, and most fields map one-to-one by
    // name. Three values can appear in both a plain and an underscore-prefixed form in the old
    // JSON, and these are resolved after construction.
    private fun replaceOptions(optionsMigration: OptionsMigration): Options {
        val options = Options(
            captureMode = optionsMigration.captureMode,
            _shootingMethod = optionsMigration._shootingMethod,
            exposureProgram = optionsMigration.exposureProgram,
            iso = optionsMigration.iso,
            isoAutoHighLimit = optionsMigration.isoAutoHighLimit,
            shutterSpeed = optionsMigration.shutterSpeed,
            aperture = optionsMigration.aperture,
            whiteBalance = optionsMigration.whiteBalance,
            _colorTemperature = optionsMigration._colorTemperature,
            exposureCompensation = optionsMigration.exposureCompensation,
            fileFormat = optionsMigration.fileFormat,
            _topBottomCorrection = optionsMigration._topBottomCorrection,
            _imageStitching = optionsMigration._imageStitching,
            _bitrate = optionsMigration._bitrate,
            videoStitching = optionsMigration.videoStitching,
            _maxRecordableTime = optionsMigration._maxRecordableTime,
            _timeShift = optionsMigration._timeShift,
            previewFormat = optionsMigration.previewFormat,
            exposureDelay = optionsMigration.exposureDelay,
            _latestEnabledExposureDelayTime = optionsMigration._latestEnabledExposureDelayTime,
            sleepDelay = optionsMigration.sleepDelay,
            offDelay = optionsMigration.offDelay,
            totalSpace = optionsMigration.totalSpace,
            remainingSpace = optionsMigration.remainingSpace,
            remainingPictures = optionsMigration.remainingPictures,
            pollingDelay = optionsMigration.pollingDelay,
            gpsInfo = optionsMigration.gpsInfo,
            dateTimeZone = optionsMigration.dateTimeZone,
            hdr = optionsMigration.hdr,
            exposureBracket = optionsMigration.exposureBracket,
            gyro = optionsMigration.gyro,
            gps = optionsMigration.gps,
            imageStabilization = optionsMigration.imageStabilization,
            _shutterVolume = optionsMigration._shutterVolume,
            _ssid = optionsMigration._ssid,
            wifiPassword = optionsMigration.wifiPassword,
            delayProcessing = optionsMigration.delayProcessing,
            clientVersion = optionsMigration.clientVersion,
            _wlanFrequency = optionsMigration._wlanFrequency,
            _networkType = optionsMigration._networkType,
            _username = optionsMigration._username,
            _password = optionsMigration._password,
            _filter = optionsMigration._filter,
            _preset = optionsMigration._preset,
            _autoBracket = optionsMigration._autoBracket,
            _microphoneChannel = optionsMigration._microphoneChannel,
            _microphone = optionsMigration._microphone,
            _gain = optionsMigration._gain,
            _language = optionsMigration._language,
            _bluetoothPower = optionsMigration._bluetoothPower,
            _bluetoothRole = optionsMigration._bluetoothRole,
            _authentication = optionsMigration._authentication,
            _supportedFunctions = optionsMigration._supportedFunctions,
            _compositeShootingTime = optionsMigration._compositeShootingTime,
            _compositeShootingOutputInterval = optionsMigration._compositeShootingOutputInterval,
            _visibilityReduction = optionsMigration._visibilityReduction,
            _function = optionsMigration._function,
        )
        // Prefers captureInterval and falls back to _captureInterval. A null plain value with an
        // underscore value of 10 gives 10; when both are present the plain value wins; when both
        // are null the result is null.
        options.captureInterval =
            if (optionsMigration.captureInterval != null) {
                optionsMigration.captureInterval
            } else if (optionsMigration._captureInterval != null) {
                optionsMigration._captureInterval
            } else {
                null
            }

        // Same precedence for the capture count: plain captureNumber first, then _captureNumber.
        options.captureNumber =
            if (optionsMigration.captureNumber != null) {
                optionsMigration.captureNumber
            } else if (optionsMigration._captureNumber != null) {
                optionsMigration._captureNumber
            } else {
                null
            }

        // Same precedence, except that the fallback field has a different name, _remainingVideos,
        // and fills remainingVideoSeconds.
        options.remainingVideoSeconds =
            if (optionsMigration.remainingVideoSeconds != null) {
                optionsMigration.remainingVideoSeconds
            } else if (optionsMigration._remainingVideos != null) {
                optionsMigration._remainingVideos
            } else {
                null
            }
        return options
    }

    // Requires every field that migrateDatabase dereferences with !!, with videoFileName needed
    // only when objectFormat is not exactly "JPG". For example, a row with format "MP4" and no
    // videoFileName fails and is skipped, while a "JPG" row without one passes.
    private fun checkValue(v2Entity: V2Entity): Boolean {
        return v2Entity.serialNumber != null &&
                v2Entity.captureDate != null &&
                v2Entity.objectFormat != null &&
                v2Entity.objectCompressedSize != null &&
                v2Entity.imageFilePath != null &&
                v2Entity.fileName != null &&
                (v2Entity.objectFormat == "JPG" || v2Entity.videoFileName != null)
    }
}

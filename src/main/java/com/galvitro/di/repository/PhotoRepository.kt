/*
 * Keeps the app album in step across three stores: the media files (MediaStore on the phone, or a
 * document tree on the SD card), one ThetaEntity row per file in ThetaDao, and thumbnail files in
 * the app's private files folder. A row has a camera side (cameraFileName, fileUrl or
 * objectHandle, and the camera thumbnail) and an app side (appFileName, fileUri and the app
 * thumbnails). The create and delete methods fill or clear one side and remove the row once both
 * sides are empty. Saving copies a downloaded temp file into a new album entry, publishes it on
 * Android 10 and later, draws its thumbnails and then stores the row. Failed ContentResolver
 * queries are logged and read as missing data.
 */
package com.galvitro.di.repository

import android.app.RecoverableSecurityException
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.IntentSender
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import androidx.documentfile.provider.DocumentFile
import com.galvitro.common.results.DesiredFileResult
import com.galvitro.common.results.ImportResult
import com.galvitro.common.results.MediaStoreResult
import com.galvitro.common.results.ThumbnailResult
import com.galvitro.common.utils.PhotoUtil
import com.galvitro.common.utils.ThetaEntityUtil
import com.galvitro.db.dao.ThetaDao
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.exiflibrary.objects.Xmp
import com.galvitro.exiflibrary.utils.XmpUtil
import com.galvitro.ptpiplibrary.entity.ObjectInfo
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.objects.EntriesObject
import com.galvitro.thetalibrary.utils.DateTimeUtil
import com.galvitro.thetalibrary.utils.PackageUtil
import com.galvitro.thetalibrary.values.ProjectionType
import com.galvitro.thetalibrary.values.Transfer
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The app album on the phone: the pictures and videos saved from the camera (MediaStore, or the
 * SD card folder the user chose), their rows in ThetaDao, and their thumbnails in the app's files.
 */
@Singleton
class PhotoRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val contentResolver: ContentResolver,
    private val sharedRepository: SharedRepository,
    private val storageRepository: StorageRepository,
    private val thetaDao: ThetaDao,
) {
    // ============================================
    // Records
    // ============================================

    suspend fun findCameraThumbnail(serialNumber: String): List<ThetaEntity> =
        thetaDao.findCameraThumbnail(serialNumber)

    suspend fun findCameraThumbnail(serialNumber: String, isTransferred: Boolean): List<ThetaEntity> =
        thetaDao.findCameraThumbnail(serialNumber, isTransferred)

    /**
     * Only the first match is used when several rows share the serial number and camera file name.
     */
    suspend fun findEntity(serialNumber: String, fileName: String): ThetaEntity? =
        thetaDao.findByCameraFileName(serialNumber, fileName).firstOrNull()

    suspend fun updateEntity(thetaEntity: ThetaEntity) {
        thetaDao.update(thetaEntity)
    }

    /**
     * Removes only the row; the media file and the thumbnail files are left in place.
     */
    suspend fun deleteRecord(thetaEntity: ThetaEntity) {
        thetaDao.delete(thetaEntity)
    }

    /**
     * Records a file listed by an OSC2 camera that the app has not seen yet.
     */
    suspend fun createRecordsV2(entriesObject: EntriesObject) {
        // dateTimeZone must be present. take(19) keeps the date and time and drops the zone, so
        // "2020:01:02 03:04:05+09:00" becomes "2020:01:02 03:04:05". The row starts with only its
        // camera side, not transferred and not a favorite.
        thetaDao.insert(
            ThetaEntity(
                id = null,
                serialNumber = ThetaObject.getSerialNumber(),
                mimeType = PhotoUtil.getMimeType(entriesObject.name),
                fileSize = entriesObject.size,
                dateTime = DateTimeUtil.changeDateTime(entriesObject.dateTimeZone!!.take(DATE_TIME_LENGTH)),
                cameraFileName = entriesObject.name,
                appFileName = null,
                appImageThumbFileName = null,
                appVideoThumbFileName = null,
                cameraThumbFileName = null,
                fileUrl = entriesObject.fileUrl,
                width = entriesObject.width ?: 0,
                projectionType = entriesObject.projectionType,
                recordTime = entriesObject.recordTime,
                transferred = false,
                favorite = false,
                fileUri = null,
                threeDimensionsType = "",
                favoriteCamera = entriesObject.favorite ?: false,
                objectHandle = null,
                objectFormat = null,
                thumbCompressedSize = null,
            )
        )
    }

    /**
     * Records an object listed over PTP/IP by an older camera that the app has not seen yet.
     */
    suspend fun createRecordsV1(objectHandle: Int, objectInfo: ObjectInfo) {
        val fileName = objectInfo.filename!!
        // filename and captureDate must be set. take(15) drops the tenths of a PTP date, so
        // "20200102T030405.0" becomes "20200102T030405"; the size starts at 0 and the projection
        // at dual fisheye.
        thetaDao.insert(
            ThetaEntity(
                id = null,
                serialNumber = ThetaObject.getSerialNumber(),
                mimeType = PhotoUtil.getMimeType(fileName),
                fileSize = 0f,
                dateTime = DateTimeUtil.changeDateTimeV1(objectInfo.captureDate!!.take(DATE_TIME_V1_LENGTH)),
                cameraFileName = fileName,
                appFileName = null,
                appImageThumbFileName = null,
                appVideoThumbFileName = null,
                cameraThumbFileName = null,
                fileUrl = null,
                width = 0,
                projectionType = ProjectionType.DUAL_FISHEYE.value,
                recordTime = null,
                transferred = false,
                favorite = false,
                fileUri = null,
                threeDimensionsType = "",
                favoriteCamera = false,
                objectHandle = objectHandle,
                objectFormat = objectInfo.objectFormat,
                thumbCompressedSize = objectInfo.thumbCompressedSize,
            )
        )
    }

    /**
     * Files deleted on the camera: rows without a saved copy go, rows with one only lose their
     * camera side.
     */
    suspend fun deleteRecords(deleteFileList: List<ThetaEntity>, deleteAppFileList: List<ThetaEntity>) {
        // These rows have no saved copy, so each row and its camera thumbnail file are removed
        // outright.
        deleteFileList.forEach {
            deleteThumbFile(it.cameraThumbFileName)
            thetaDao.delete(it)
        }
        // Rows with a saved copy keep it and lose only their camera side.
        deleteCameraFileName(deleteAppFileList)
    }

    /**
     * The files are no longer on the camera (moved to the phone): their rows keep only the app side.
     */
    suspend fun deleteCameraFileName(list: List<ThetaEntity>) {
        // The camera thumbnail file is deleted before its name is cleared, since the name is the
        // only link to that file.
        list.forEach {
            deleteThumbFile(it.cameraThumbFileName)
            it.cameraThumbFileName = null
            it.fileUrl = null
            it.objectHandle = null
            // Once cameraFileName is null, a later updateAndDeleteEntity removes the row instead
            // of keeping it.
            it.cameraFileName = null
            thetaDao.update(it)
        }
    }

    /**
     * The saved copy of thetaEntity was deleted: the row loses its app side, and goes when the
     * camera no longer has the file either.
     */
    suspend fun updateAndDeleteEntity(thetaEntity: ThetaEntity) {
        // Both app thumbnail files are deleted in either case.
        deleteThumbFile(thetaEntity.appImageThumbFileName)
        deleteThumbFile(thetaEntity.appVideoThumbFileName)
        // With no camera side left, nothing would remain in the row, so it is deleted.
        if (thetaEntity.cameraFileName.isNullOrEmpty()) {
            thetaDao.delete(thetaEntity)
        } else {
            // Keeps the camera side and resets the row to its not-yet-saved state, so the file can
            // be saved again.
            thetaEntity.appFileName = null
            thetaEntity.appImageThumbFileName = null
            thetaEntity.appVideoThumbFileName = null
            thetaEntity.fileUri = null
            thetaEntity.transferred = false
            thetaEntity.favorite = false
            thetaDao.update(thetaEntity)
        }
    }

    suspend fun findOlderAndNewerFile(currentId: Long, dateTime: String?): DesiredFileResult {
        val map = mutableMapOf<String, ThetaEntity>()
        // Without a dateTime no neighbour is looked up, and Fail is returned.
        if (dateTime != null) {
            // Each query's first row is used, and the map holds only the neighbours found, so one
            // of the two keys may be missing.
            thetaDao.findOlderFiles(currentId, dateTime)?.firstOrNull()?.let {
                map[MAP_KEY_OLDER] = it
            }
            thetaDao.findNewerFiles(currentId, dateTime)?.firstOrNull()?.let {
                map[MAP_KEY_NEWER] = it
            }
        }
        return if (map.isEmpty()) DesiredFileResult.Fail else DesiredFileResult.Success(map)
    }

    /**
     * The saved files, newest first. isQuery is false when the album could not be read (no
     * permission); rows whose file is gone are dropped.
     */
    suspend fun getAppThumbnail(): ThumbnailResult.AppThumbnailResult = withContext(Dispatchers.IO) {
        // Read before the try, so the unfiltered rows are still at hand when the permission check
        // fails.
        val list = thetaDao.findAppThumbnail()
        try {
            // isExistFile is told to rethrow SecurityException, so a single refused file switches
            // the whole result to the unfiltered list with isQuery false.
            ThumbnailResult.AppThumbnailResult(list.filter { isExistFile(it, true) }, true)
        } catch (e: SecurityException) {
            Timber.e(e)
            ThumbnailResult.AppThumbnailResult(list, false)
        }
    }

    /**
     * Inserts the rows of the older app's database, reporting the progress.
     */
    fun insertMigrationData(thetaEntityList: List<ThetaEntity>): Flow<ImportResult> = flow {
        // The total goes first so progress can be shown against it: three rows give Start(3),
        // Progress(1), Progress(2), Progress(3), Complete.
        emit(ImportResult.Start(thetaEntityList.size))
        try {
            thetaEntityList.forEachIndexed { index, thetaEntity ->
                thetaDao.insert(thetaEntity)
                emit(ImportResult.Progress(index + 1))
            }
            emit(ImportResult.Complete)
        } catch (e: Exception) {
            // A failing insert ends the flow with Failed; the rows inserted before it stay.
            Timber.e(e)
            emit(ImportResult.Failed)
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Adds to the album every 360° picture and video of the phone's gallery that it does not hold
     * yet.
     */
    fun importAll(): Flow<ImportResult> = flow {
        try {
            // Uris already in the album, as stored strings; a gallery file whose uri string
            // matches one of them is skipped.
            val known = thetaDao.findAll().mapNotNull { it.fileUri }.toSet()
            // Pictures and videos are listed separately, each limited to the single MIME type that
            // PhotoUtil gives for it.
            val found = queryGallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true) +
                queryGallery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false)
            // isThetaImage opens each remaining file to measure it, so this step costs one decode
            // or metadata read per file.
            val candidates = found.filter { it.first.toString() !in known && isThetaImage(it.first) }
            emit(ImportResult.Start(candidates.size))
            candidates.forEachIndexed { index, (uri, name, dateAdded) ->
                val isImage = PhotoUtil.getMimeType(name) == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                // DATE_ADDED, already in milliseconds from queryGallery, becomes the row's date
                // string.
                val dateTime = DateTimeUtil.changeDateTime(DateTimeUtil.getDateAdded(dateAdded))
                val thetaEntity = createAppEntity(uri, name, dateTime, isImage)
                thetaEntity.appImageThumbFileName = ThetaEntityUtil.getAppThumbFileName(name)
                // A picture's app thumbnail is a downscaled decode and a video's comes from its
                // first frame; a video also keeps that frame at full size below.
                saveAppThumb(thetaEntity.appImageThumbFileName!!, uri, isImage)
                if (!isImage) {
                    thetaEntity.appVideoThumbFileName = ThetaEntityUtil.getAppFirstFrameFileName(name)
                    saveVideoFirstFrame(thetaEntity.appVideoThumbFileName!!, uri)
                }
                // A row is stored only after its thumbnails. An exception in any file stops the
                // import with Failed, keeping the rows stored before it.
                thetaDao.insert(thetaEntity)
                emit(ImportResult.Progress(index + 1))
            }
            emit(ImportResult.Complete)
        } catch (e: Exception) {
            Timber.e(e)
            emit(ImportResult.Failed)
        }
    }.flowOn(Dispatchers.IO)

    // ============================================
    // Files
    // ============================================

    fun isExistFile(thetaEntity: ThetaEntity, throwsNoPermission: Boolean = false): Boolean {
        // No uri means no saved copy.
        val fileUri = thetaEntity.fileUri ?: return false
        return try {
            // The file counts as present when it can be opened for reading; the descriptor is
            // closed at once.
            contentResolver.openFileDescriptor(Uri.parse(fileUri), "r")?.use { true } ?: false
        } catch (e: SecurityException) {
            // Rethrown only for callers that need to tell a missing permission from a missing
            // file, as getAppThumbnail does.
            if (throwsNoPermission) throw e
            Timber.e(e)
            false
        } catch (e: Exception) {
            Timber.e(e)
            false
        }
    }

    /**
     * Whether the phone can hold another copy of a file of fileSize bytes (a conversion or an
     * export).
     */
    fun hasFreeSpace(fileSize: Float): Boolean = context.filesDir.usableSpace > fileSize

    fun includesSDCard(thetaEntityList: List<ThetaEntity>): Boolean =
        thetaEntityList.any { entity ->
            entity.fileUri?.let { isOnSdCard(Uri.parse(it)) } ?: false
        }

    fun isTransferModeMove(): Boolean = sharedRepository.loadTransfer() == Transfer.MOVE

    /**
     * Whether uri holds a 360° picture or video: its size is one of the camera's formats.
     */
    fun isThetaImage(uri: Uri): Boolean {
        val isImage = contentResolver.getType(uri)?.startsWith("image") ?: uri.toString().contains("image")
        // A file whose size cannot be read is not counted.
        val size = getSize(uri, isImage) ?: return false
        return PhotoUtil.isThetaFormat(size.first, size.second, isImage)
    }

    /**
     * The file name of uri; a name made from the time when the gallery gives none.
     */
    fun getFileName(uri: Uri, isImage: Boolean): String =
        queryDisplayName(uri)
            ?: "${System.currentTimeMillis()}.${if (isImage) PhotoUtil.EXTENSION_JPG else PhotoUtil.EXTENSION_MP4}"

    /**
     * Whether the file at uri is a 360° video that is converted before it is shared.
     */
    fun isNeedShareConvert(uri: Uri): Boolean {
        // Only videos are considered; a picture or an unknown type never needs conversion.
        if (contentResolver.getType(uri)?.startsWith("video") != true) return false
        val size = getSize(uri, false) ?: return false
        return PhotoUtil.isThetaFormat(size.first, size.second, false)
    }

    /**
     * Draws the first frame of the video just downloaded to the app's temp file; Fail when the
     * phone cannot decode it.
     */
    fun tryDrawFirstFrame(): MediaStoreResult {
        val retriever = MediaMetadataRetriever()
        return try {
            // Reads the same PhotoUtil.TEMP_FILE that saveFile copies by default, so this must run
            // before saveFile deletes that file.
            retriever.setDataSource(File(context.filesDir, PhotoUtil.TEMP_FILE).absolutePath)
            // A null frame is how the retriever reports a video it cannot draw.
            if (retriever.getFrameAtTime(0) != null) MediaStoreResult.Success else MediaStoreResult.Fail
        } catch (e: Exception) {
            Timber.e(e)
            MediaStoreResult.Fail
        } finally {
            // The retriever is released on every path.
            retriever.release()
        }
    }

    /**
     * Saves the file downloaded to the app's file tempName into the album, and records the copy on
     * thetaEntity (name, uri, thumbnail, transferred).
     */
    suspend fun saveFile(thetaEntity: ThetaEntity, tempName: String = PhotoUtil.TEMP_FILE): MediaStoreResult =
        withContext(Dispatchers.IO) {
            val temp = File(context.filesDir, tempName)
            try {
                val isImage = thetaEntity.mimeType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                // dateTime and cameraFileName must be set, because the album name is built from
                // both.
                val appFileName = ThetaEntityUtil.getAppFileName(thetaEntity.dateTime!!, thetaEntity.cameraFileName!!)
                // Null when no album entry can be made, for example when saving to the SD card
                // with no folder chosen.
                val uri = insertAlbumFile(appFileName, isImage) ?: return@withContext MediaStoreResult.Fail
                // On the MediaStore path the new entry is still pending here, so the gallery does
                // not show a half-written file.
                contentResolver.openOutputStream(uri)!!.use { output ->
                    temp.inputStream().use { it.copyTo(output) }
                }
                // Publishing clears the pending flag on Android 10 and later; the thumbnails below
                // are drawn from the published file.
                publish(uri)
                thetaEntity.appFileName = appFileName
                thetaEntity.fileUri = uri.toString()
                thetaEntity.transferred = true
                // App thumbnail names follow the album name, not the camera's.
                thetaEntity.appImageThumbFileName = ThetaEntityUtil.getAppThumbFileName(appFileName)
                saveAppThumb(thetaEntity.appImageThumbFileName!!, uri, isImage)
                if (!isImage) {
                    thetaEntity.appVideoThumbFileName = ThetaEntityUtil.getAppFirstFrameFileName(appFileName)
                    saveVideoFirstFrame(thetaEntity.appVideoThumbFileName!!, uri)
                }
                // A row without an id is new and is inserted; otherwise the existing row is
                // updated.
                if (thetaEntity.id == null) thetaDao.insert(thetaEntity) else thetaDao.update(thetaEntity)
                // The temp file is deleted only once the row is stored; after an exception it
                // stays.
                temp.delete()
                MediaStoreResult.Success
            } catch (e: Exception) {
                Timber.e(e)
                MediaStoreResult.Fail
            }
        }

    suspend fun saveCameraThumb(thetaEntity: ThetaEntity, bitmap: Bitmap) = withContext(Dispatchers.IO) {
        // The name comes from dateTime and cameraFileName, and both are required.
        val name = ThetaEntityUtil.getCameraThumbFileName(thetaEntity.dateTime!!, thetaEntity.cameraFileName!!)
        // Written as a private file in filesDir as a JPEG at quality 100; deleteThumbFile removes
        // thumbnail files from this same folder.
        context.openFileOutput(name, Context.MODE_PRIVATE).use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, THUMB_QUALITY, it)
        }
        thetaEntity.cameraThumbFileName = name
        thetaDao.update(thetaEntity)
    }

    /**
     * Makes the app thumbnail appImageThumbFileName again from the saved picture, or from the first
     * frame of the saved video.
     */
    suspend fun saveAppThumb(appImageThumbFileName: String, uri: Uri, isImage: Boolean) = withContext(Dispatchers.IO) {
        // Any decode error gives no bitmap, and then no thumbnail file is written; no exception
        // reaches the caller.
        val bitmap = try {
            if (isImage) {
                contentResolver.openInputStream(uri)?.use {
                    // An inSampleSize of 8 decodes at an eighth of each side, so 5376×2688 becomes
                    // 672×336.
                    BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = THUMB_SAMPLE_SIZE })
                }
            } else {
                // A video's app thumbnail is its first frame at full size.
                firstFrame(uri)
            }
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
        bitmap?.let { PhotoUtil.saveAppThumbFile(context, appImageThumbFileName, it) }
    }

    /**
     * Keeps the first frame of the saved video at full size as appVideoThumbFileName, the picture the
     * sphere shows for a video; nothing is kept when the phone cannot decode it.
     */
    private fun saveVideoFirstFrame(appVideoThumbFileName: String, uri: Uri) {
        try {
            // firstFrame throws on unreadable files; the error is only logged.
            firstFrame(uri)?.let { PhotoUtil.saveVideoFirstFrameFile(context, appVideoThumbFileName, it) }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /** The first frame of the saved video at uri; throws when the phone cannot read it. */
    private fun firstFrame(uri: Uri): Bitmap? = MediaMetadataRetriever().run {
        try {
            setDataSource(context, uri)
            // The frame at time 0, or null when the retriever can draw no frame.
            getFrameAtTime(0)
        } finally {
            release()
        }
    }

    /**
     * Keeps bitmap, the view the user chose, as the app thumbnail of thetaEntity.
     */
    @Suppress("UNUSED_PARAMETER")
    suspend fun updateThumbnail(
        thetaEntity: ThetaEntity,
        bitmap: Bitmap,
        elevationAngle: Float,
        horizontalAngle: Float,
        yaw: Float,
        pitch: Float,
        angle: Float,
    ) = withContext(Dispatchers.IO) {
        // Reuses the existing thumbnail name so the old file is overwritten; without one,
        // appFileName must be set to derive the name.
        val name = thetaEntity.appImageThumbFileName ?: ThetaEntityUtil.getAppThumbFileName(thetaEntity.appFileName!!)
        PhotoUtil.saveAppThumbFile(context, name, bitmap)
        thetaEntity.appImageThumbFileName = name
        thetaDao.update(thetaEntity)
    }

    /**
     * Writes the initial view (yaw and pitch, or the front when not given) into the XMP of the
     * saved picture. Returns the system's request to let the app write the file when the app may
     * not; null when written.
     */
    suspend fun updateInitialView(thetaEntity: ThetaEntity, xmp: Xmp, yaw: Float? = null, pitch: Float? = null): IntentSender? =
        withContext(Dispatchers.IO) {
            // Needs the row's saved copy.
            val uri = Uri.parse(thetaEntity.fileUri!!)
            // A missing angle becomes 0, the front. Both values are set on the given xmp before it
            // is encoded.
            xmp.initialHeadDegrees = (yaw ?: 0f).toDouble()
            xmp.initialPitchDegrees = (pitch ?: 0f).toDouble()
            // The new file is built in the cache folder first, because the source is still being
            // read while the result is written.
            val temp = File(context.cacheDir, INITIAL_VIEW_TEMP)
            try {
                contentResolver.openInputStream(uri)!!.use { input ->
                    FileOutputStream(temp).use { output ->
                        XmpUtil.updateXmp(input, output, XmpUtil.decodeToString(xmp, PackageUtil.getVersionName(context)))
                    }
                }
                // Mode "wt" truncates the file, so a shorter result leaves none of the old bytes
                // behind.
                contentResolver.openOutputStream(uri, "wt")!!.use { output ->
                    temp.inputStream().use { it.copyTo(output) }
                }
                null
            } catch (e: RecoverableSecurityException) {
                // Android 10 and later raise this when the app may not change a file it does not
                // own; the sender lets the caller ask the user for that permission.
                e.userAction.actionIntent.intentSender
            } catch (e: Exception) {
                Timber.e(e)
                null
            } finally {
                // The temp file is deleted on every path, also when the sender is returned.
                temp.delete()
            }
        }

    /**
     * Deletes the saved copies. From Android 11 the system asks the user first: the request is
     * returned and the rows are updated after it (updateAndDeleteEntity).
     */
    suspend fun deleteFile(thetaEntityList: List<ThetaEntity>): MediaStoreResult = withContext(Dispatchers.IO) {
        // Rows without a uri are not deleted from storage, though on the direct path below their
        // rows are still updated.
        val uris = thetaEntityList.mapNotNull { it.fileUri }.map { Uri.parse(it) }
        try {
            // The system request covers MediaStore uris only. A single SD card uri in the list
            // sends every file through direct deletion instead, on every Android version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && uris.none { isOnSdCard(it) }) {
                return@withContext MediaStoreResult.IntentSender(
                    MediaStore.createDeleteRequest(contentResolver, uris).intentSender
                )
            }
            // Files are deleted first; if one deletion fails, the catch returns Fail and no row is
            // updated.
            uris.forEach { deleteFile(it) }
            thetaEntityList.forEach { updateAndDeleteEntity(it) }
            MediaStoreResult.Success
        } catch (e: Exception) {
            Timber.e(e)
            MediaStoreResult.Fail
        }
    }

    fun deleteFile(uri: Uri) {
        // Document uris (the SD card) go through DocumentsContract; MediaStore uris go through the
        // resolver.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            DocumentsContract.deleteDocument(contentResolver, uri)
        } else {
            contentResolver.delete(uri, null, null)
        }
    }

    /**
     * A placeholder entity for a file that is not in the album (shared from another app, or none).
     */
    @Suppress("UNUSED_PARAMETER")
    fun createDummyEntity(fileUri: Uri?, isDummy: Boolean, name: String = DUMMY): ThetaEntity =
        ThetaEntity(
            id = null,
            serialNumber = null,
            mimeType = fileUri?.let { if (contentResolver.getType(it)?.startsWith("video") == true) MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO else MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE } ?: MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE,
            fileSize = 0f,
            dateTime = null,
            cameraFileName = null,
            appFileName = fileUri?.let { queryDisplayName(it) } ?: name,
            appImageThumbFileName = null,
            appVideoThumbFileName = null,
            cameraThumbFileName = null,
            fileUrl = null,
            width = 0,
            projectionType = null,
            recordTime = null,
            transferred = false,
            favorite = false,
            fileUri = fileUri?.toString(),
            threeDimensionsType = "",
            favoriteCamera = false,
            objectHandle = null,
            objectFormat = null,
            thumbCompressedSize = null,
        )

    fun createAnimationPhotoDisplayName(appFileName: String): String {
        val file = File(appFileName)
        // Any folder in appFileName is dropped: "R0010001.MP4" gives "R0010001_ANIMATION" followed
        // by a dot and PhotoUtil.EXTENSION_JPG.
        return "${file.nameWithoutExtension}_$ANIMATION.${PhotoUtil.EXTENSION_JPG}"
    }

    /**
     * Saves the animation video rendered to the app's file tempFileName into the album.
     */
    suspend fun saveAnimation(tempFileName: String, displayName: String) = withContext(Dispatchers.IO) {
        val temp = File(context.filesDir, tempFileName)
        // The save is dropped without notice when no album entry can be made.
        val uri = insertAlbumFile(displayName, false) ?: return@withContext
        contentResolver.openOutputStream(uri)?.use { output ->
            temp.inputStream().use { it.copyTo(output) }
        }
        publish(uri)
        // The row is dated now, since the animation has no capture time.
        val thetaEntity = createAppEntity(uri, displayName, DateTimeUtil.changeDateTime(DateTimeUtil.getDateAdded(System.currentTimeMillis())), false)
        thetaEntity.appImageThumbFileName = ThetaEntityUtil.getAppThumbFileName(displayName)
        // Only the image thumbnail is drawn, from the video's first frame; no full-size frame is
        // kept, unlike for saved videos.
        saveAppThumb(thetaEntity.appImageThumbFileName!!, uri, false)
        thetaDao.insert(thetaEntity)
    }

    /**
     * Copies the picture at animationPhotoTempUri into the phone's gallery.
     */
    fun saveAnimationImageToGallery(animationPhotoTempUri: Uri) {
        // Without a display name, the current time in milliseconds becomes the name.
        val name = queryDisplayName(animationPhotoTempUri) ?: "${System.currentTimeMillis()}.${PhotoUtil.EXTENSION_JPG}"
        val uri = insertAlbumFile(name, true) ?: return
        contentResolver.openOutputStream(uri)?.use { output ->
            contentResolver.openInputStream(animationPhotoTempUri)?.use { it.copyTo(output) }
        }
        publish(uri)
    }

    /**
     * appFileName with a numbered suffix, e.g. "R0010001_20200102030405_0.MP4".
     */
    fun createDisplayNameWithSuffix(appFileName: String, isImage: Boolean, index: Int): String {
        // Any folder in appFileName is dropped, and the extension chosen by isImage replaces the
        // old one.
        val extension = if (isImage) PhotoUtil.EXTENSION_JPG else PhotoUtil.EXTENSION_MP4
        return "${File(appFileName).nameWithoutExtension}_$index.$extension"
    }

    /**
     * A new, pending video in the exported-videos folder to write an export (trim, conversion) to.
     */
    fun getInsertUriTrimmedToLocal(filename: String): Uri? {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
            put(MediaStore.MediaColumns.MIME_TYPE, PhotoUtil.getMimeTypeString(false))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Exports go to a folder of their own under Movies, apart from the album's videos.
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/" + PhotoUtil.RICOH_THETA_EXPORTED)
                // Stays hidden from the gallery until insertFile publishes it once the export is
                // written.
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            } else {
                // Before Android 10 the file path is given directly, and there is no pending
                // state.
                @Suppress("DEPRECATION")
                put(MediaStore.MediaColumns.DATA, PhotoUtil.makeExportedFile(filename))
            }
        }
        // Null when the provider refuses the insert.
        return contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
    }

    /**
     * Writes the export rendered to the app's file tempName into outputUri.
     */
    fun saveExportedVideo(outputUri: Uri, tempName: String) {
        val temp = File(context.filesDir, tempName)
        contentResolver.openOutputStream(outputUri)?.use { output ->
            temp.inputStream().use { it.copyTo(output) }
        }
        // The temp file is deleted after copying, and also when outputUri could not be opened.
        temp.delete()
    }

    /**
     * Makes a file written to a pending uri visible to the gallery.
     */
    fun insertFile(uri: Uri) {
        // Call after saveExportedVideo for uris from getInsertUriTrimmedToLocal.
        publish(uri)
    }

    // ============================================
    // private
    // ============================================

    private fun createAppEntity(uri: Uri, name: String, dateTime: String, isImage: Boolean): ThetaEntity {
        // Only the width is kept from the measured size; it is 0 when the size cannot be read.
        val size = getSize(uri, isImage)
        // An app-only row: no serial number and no camera side, transferred true and an
        // equirectangular projection. The size comes from the provider's SIZE column and is 0 when
        // not given.
        return ThetaEntity(
            id = null,
            serialNumber = null,
            mimeType = if (isImage) MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE else MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO,
            fileSize = queryLong(uri, OpenableColumns.SIZE)?.toFloat() ?: 0f,
            dateTime = dateTime,
            cameraFileName = null,
            appFileName = name,
            appImageThumbFileName = null,
            appVideoThumbFileName = null,
            cameraThumbFileName = null,
            fileUrl = null,
            width = size?.first ?: 0,
            projectionType = ProjectionType.EQUIRECTANGULAR.value,
            recordTime = null,
            transferred = true,
            favorite = false,
            fileUri = uri.toString(),
            threeDimensionsType = "",
            favoriteCamera = false,
            objectHandle = null,
            objectFormat = null,
            thumbCompressedSize = null,
        )
    }

    /**
     * A new file in the album: in the SD card folder the user chose when saving there, else in the
     * app's folder of Pictures or Movies (pending until published).
     */
    private fun insertAlbumFile(displayName: String, isImage: Boolean): Uri? {
        val mimeType = PhotoUtil.getMimeTypeString(isImage)
        // Saving to the SD card is chosen separately for pictures and videos.
        if (storageRepository.isSaveToSdCard(isImage)) {
            // No chosen folder, or one that no longer opens, gives null and the save fails.
            val tree = sharedRepository.loadStorageUri(isImage) ?: return null
            return DocumentFile.fromTreeUri(context, tree)?.createFile(mimeType, displayName)?.uri
        }
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            // From Android 10 files are placed by relative path and start pending; earlier
            // versions write to an explicit path from PhotoUtil.makeFile.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val folder = if (isImage) Environment.DIRECTORY_PICTURES else Environment.DIRECTORY_MOVIES
                put(MediaStore.MediaColumns.RELATIVE_PATH, folder + "/" + PhotoUtil.RICOH_THETA)
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            } else {
                @Suppress("DEPRECATION")
                put(MediaStore.MediaColumns.DATA, PhotoUtil.makeFile(isImage, displayName))
            }
        }
        val collection = if (isImage) MediaStore.Images.Media.EXTERNAL_CONTENT_URI else MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        return contentResolver.insert(collection, values)
    }

    private fun publish(uri: Uri) {
        // Document uris have no pending flag, and before Android 10 an entry is never pending.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !DocumentsContract.isDocumentUri(context, uri)) {
            contentResolver.update(uri, ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }, null, null)
        }
    }

    /**
     * The SD card means a document uri or, on Android 10 and later, a MediaStore uri on a volume
     * other than the primary external one.
     */
    private fun isOnSdCard(uri: Uri): Boolean =
        DocumentsContract.isDocumentUri(context, uri) ||
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                uri.authority == MediaStore.AUTHORITY &&
                MediaStore.getVolumeName(uri) !in setOf(MediaStore.VOLUME_EXTERNAL, MediaStore.VOLUME_EXTERNAL_PRIMARY))

    private fun getSize(uri: Uri, isImage: Boolean): Pair<Int, Int>? = try {
        if (isImage) {
            // inJustDecodeBounds reads only the header, so no pixels are decoded.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            // outWidth stays at or below 0 when the stream is not a picture, which gives null.
            if (options.outWidth > 0) Pair(options.outWidth, options.outHeight) else null
        } else {
            // Videos report their size through metadata strings; a missing width or height gives
            // null.
            MediaMetadataRetriever().run {
                try {
                    setDataSource(context, uri)
                    val width = extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt()
                    val height = extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt()
                    if (width != null && height != null) Pair(width, height) else null
                } finally {
                    release()
                }
            }
        }
    } catch (e: Exception) {
        Timber.e(e)
        null
    }

    /**
     * Any query failure is logged and read as no name.
     */
    private fun queryDisplayName(uri: Uri): String? = try {
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            // Only the first row counts; an empty cursor gives null.
            if (it.moveToFirst()) it.getString(0) else null
        }
    } catch (e: Exception) {
        Timber.e(e)
        null
    }

    private fun queryLong(uri: Uri, column: String): Long? = try {
        contentResolver.query(uri, arrayOf(column), null, null, null)?.use {
            // A NULL column gives null rather than 0.
            if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else null
        }
    } catch (e: Exception) {
        Timber.e(e)
        null
    }

    /**
     * The gallery's files of collection: uri, display name and the time added (milliseconds).
     */
    private fun queryGallery(collection: Uri, isImage: Boolean): List<Triple<Uri, String, Long>> {
        // Rows without a display name are skipped.
        val result = mutableListOf<Triple<Uri, String, Long>>()
        contentResolver.query(
            collection,
            arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED),
            "${MediaStore.MediaColumns.MIME_TYPE} = ?",
            arrayOf(PhotoUtil.getMimeTypeString(isImage)),
            null
        )?.use {
            while (it.moveToNext()) {
                val name = it.getString(1) ?: continue
                // The item uri is the collection plus its _ID. DATE_ADDED is in seconds and is
                // turned into milliseconds, so 1577934245 becomes 1577934245000.
                result.add(Triple(ContentUris.withAppendedId(collection, it.getLong(0)), name, it.getLong(2) * 1000))
            }
        }
        return result
    }

    /**
     * Null or empty names are ignored, and a file that is already gone is not an error.
     */
    private fun deleteThumbFile(name: String?) {
        if (!name.isNullOrEmpty()) File(context.filesDir, name).delete()
    }

    companion object {
        /**
         * Length of the date and time, without the zone, in an OSC2 dateTimeZone.
         */
        private const val DATE_TIME_LENGTH = 19
        /**
         * Length of a PTP date and time without the tenths.
         */
        private const val DATE_TIME_V1_LENGTH = 15
        private const val THUMB_QUALITY = 100
        /**
         * Downscale factor for decoding app picture thumbnails.
         */
        private const val THUMB_SAMPLE_SIZE = 8
        /**
         * Cache file used by updateInitialView and deleted after each call.
         */
        private const val INITIAL_VIEW_TEMP = "initial_view.jpg"
        private const val ANIMATION = "ANIMATION"
        private const val DUMMY = "dummy"

        /**
         * The keys of findOlderAndNewerFile's map (those that FullscreenActivity reads).
         */
        private const val MAP_KEY_NEWER = "newerEntity"
        private const val MAP_KEY_OLDER = "olderEntity"
    }
}

/*
 * Drives the main screen: it mirrors the connected camera's file list into the local photo
 * database, downloads files and converts videos, deletes files on the device or on the camera,
 * checks the connection before screen changes, and reports each outcome through LiveData fields
 * the UI observes. Camera work branches on ThetaObject.isV1() between PTP/IP calls on
 * ptpipRepository and command calls on networkRepository. Long work runs in viewModelScope
 * coroutines whose Job handles, and the current Convert, are kept in shared fields so that later
 * calls can cancel them. A download runs startDownload, then optionally convertVideoFormat, then
 * download, whose coroutine bodies are package functions that receive this instance. The spinner
 * flag is written only through post(), which will not show it while the download state is Start.
 */
package com.galvitro.ui.main

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkRequest
import com.galvitro.common.event.Event
import com.galvitro.common.live.ConnectivityLiveData
import com.galvitro.common.results.ConnectionResult
import com.galvitro.common.results.DownloadResult
import com.galvitro.common.results.DownloadStateResult
import com.galvitro.common.results.MediaStoreResult
import com.galvitro.common.results.PrepareTransitionResult
import com.galvitro.common.results.PtpipResult
import com.galvitro.common.results.ShareResult
import com.galvitro.common.results.ThumbnailResult
import com.galvitro.common.utils.PhotoUtil
import com.galvitro.common.worker.ImportWorker
import com.galvitro.convertlibrary.BaseCoroutine
import com.galvitro.convertlibrary.Convert
import com.galvitro.convertlibrary.values.ConvertResult
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.di.repository.AgpsRepository
import com.galvitro.di.repository.DisconnectRepository
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.FirmwareRepository
import com.galvitro.di.repository.NetworkRepository
import com.galvitro.di.repository.NotificationRepository
import com.galvitro.di.repository.PhotoRepository
import com.galvitro.di.repository.PtpipRepository
import com.galvitro.di.repository.SharedRepository
import com.galvitro.di.repository.ThetaRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.di.repository.TransitionRepository
import com.galvitro.di.repository.WifiRepository
import com.galvitro.exiflibrary.Exif
import com.galvitro.ptpiplibrary.entity.ObjectInfo
import com.galvitro.ptpiplibrary.values.ResponseCode
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.objects.EntriesObject
import com.galvitro.thetalibrary.utils.DateTimeUtil
import com.galvitro.thetalibrary.utils.ImageUtility
import com.galvitro.thetalibrary.values.Codec
import com.galvitro.thetalibrary.values.DisconnectStatus
import com.galvitro.thetalibrary.values.DownloadErrors
import com.galvitro.thetalibrary.values.Errors
import com.galvitro.thetalibrary.values.FileType
import com.galvitro.thetalibrary.values.FirmwareModelUrls
import com.galvitro.thetalibrary.values.ProjectionType
import com.galvitro.thetalibrary.values.Share
import com.galvitro.thetalibrary.values.Size
import com.galvitro.thetalibrary.values.State
import com.galvitro.thetalibrary.values.TopBottomCorrection
import com.galvitro.thetalibrary.values.VideoFileFormat
import com.galvitro.ui.main.camera.CameraThumbnailItem
import com.galvitro.ui.main.getCameraThumbnail as getCameraThumbnailFiles
import com.galvitro.ui.main.postProcessDelete as postProcessDeleteRecords
import com.galvitro.ui.shooting.ShootingViewModel
import com.galvitro.values.CameraAlbumType
import com.galvitro.values.ConnectionError
import com.galvitro.values.ConnectionType
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Built through its injected constructor, with the context qualified as the application context,
 * so the WorkManager handle and the file and EXIF work below are not tied to an activity.
 */
class MainViewModel @Inject constructor(
    @ApplicationContext internal val context: Context,
    val connectivityLiveData: ConnectivityLiveData,
    private val thetaRepository: ThetaRepository,
    internal val photoRepository: PhotoRepository,
    internal val networkRepository: NetworkRepository,
    private val sharedRepository: SharedRepository,
    private val notificationRepository: NotificationRepository,
    private val transitionRepository: TransitionRepository,
    private val firmwareRepository: FirmwareRepository,
    private val wifiRepository: WifiRepository,
    private val disconnectRepository: DisconnectRepository,
    internal val firebaseRepository: FirebaseRepository,
    private val toastRepository: ToastRepository,
    private val agpsRepository: AgpsRepository,
    internal val ptpipRepository: PtpipRepository
) : ViewModel() {

    /**
     * Taken from the application context once and reused by import() and by the observer below.
     */
    private val workManager = WorkManager.getInstance(context)
    /**
     * Watches the unique work named IMPORT_WORKER, the same name import() enqueues under, so the
     * UI sees the progress of the import started there.
     */
    val outputWorkInfoLiveData = workManager.getWorkInfosForUniqueWorkLiveData(IMPORT_WORKER)

    val appThumbnailLiveData = MutableLiveData<Event<ThumbnailResult.AppThumbnailItemResult>>()
    val allEntitiesLiveData = MutableLiveData<Event<List<ThetaEntity>>>()
    val cameraThumbnailLiveData = MutableLiveData<List<CameraThumbnailItem>>()

    val downloadProgressLiveData = MutableLiveData<Float>()
    val shareLiveData = MutableLiveData<Event<ShareResult>>()
    /**
     * Besides reporting to the UI, its latest content is read with peekContent by post() and by
     * both listing paths to tell whether a download has started.
     */
    val downloadStateLiveData = MutableLiveData<Event<DownloadStateResult>>()
    val deleteResultLiveData = MutableLiveData<Event<MediaStoreResult>>()
    val deleteFromCameraLiveData = MutableLiveData<Event<Boolean>>()
    /**
     * Written only through post(), so while the download state is Start a request to show it is
     * dropped and only hiding goes through.
     */
    val progressSpinnerLiveData = MutableLiveData<Boolean>()
    val isNeedReloadLiveData = MutableLiveData<Event<Unit>>()
    val errorDeviceBusyLiveData = MutableLiveData<Event<Unit>>()
    val moveShootingLiveData = MutableLiveData<Event<PrepareTransitionResult>>()
    val downloadFileThumbLiveData = MutableLiveData<Event<ThetaEntity>>()
    val getListFilesLiveData = MutableLiveData<Event<Unit>>()
    val cameraLiveData = MutableLiveData<Unit>()
    val connectedLiveData = MutableLiveData<Event<ConnectionType>>()
    val connectionErrorLiveData = MutableLiveData<Event<ConnectionError>>()
    val prepareTransitionLiveData = MutableLiveData<Event<PrepareTransitionResult>>()
    val pluginRunningLiveData = MutableLiveData<Unit>()
    /**
     * Each job field holds the newest launch of its kind and is replaced on every launch;
     * cancelAllJob clears all of them together with convert.
     */
    var listFilesJob: Job? = null
    var cameraThumbnailJob: Job? = null
    var downloadJob: Job? = null
    var convertJob: Job? = null
    /**
     * Set by laterConvert, and cleared in its completion callback, in cancelFromLaterConvert and
     * in cancelAllJob, so that a cancel request can reach a running conversion.
     */
    private var convert: Convert? = null

    /** The firmware file the firmware screens downloaded last. */
    val firmwareFileName: String get() = firmwareRepository.fileName

    /**
     * Refreshes the local records for the connected camera, choosing the PTP/IP path or the
     * command path; the results arrive later through getListFilesLiveData, errorDeviceBusyLiveData
     * and the spinner.
     */
    fun getListFiles() {
        // Any running listing is cancelled before a new one starts. The cancel is launched on IO,
        // on the job running at this call, so it can't reach the new one.
        stopListFiles()
        Timber.d("getListFiles")
        if (ThetaObject.isV1()) {
            getListFilesV1()
        } else {
            getListFilesV2()
        }
    }

    /**
     * Runs on the Default dispatcher and stores the coroutine in listFilesJob so that
     * stopListFiles can reach it. Known files only have their camera favorite flag synced; unknown
     * files are filtered by what this camera's videos can be and then recorded.
     */
    private fun getListFilesV2() {
        listFilesJob = viewModelScope.launch(Dispatchers.Default) {
            var total = 0
            var offset = 0
            var continuationToken: String? = null
            val allEntriesNameList = mutableListOf<String>()

            // キャッシュがない、かつスピナーが有効の場合 スピナーを表示する
            var isSpinner = false
            // The spinner is only shown when this camera has no cached records, and isSpinner
            // stays false when a download is running, so the hide calls below also stay silent in
            // that case.
            val entities = photoRepository.findCameraThumbnail(ThetaObject.getSerialNumber())
            if (entities.isEmpty()) {
                if (downloadStateLiveData.value?.peekContent() != DownloadStateResult.Start) {
                    post(progressSpinnerLiveData, true)
                    isSpinner = true
                }
            }

            // Pages of MAX_FILE_COUNT entries are fetched until offset reaches totalEntries. For
            // example, 120 files take three requests: 50, 50 and 20. Files deleted on the camera
            // during listing can drop the total below offset, which also ends the loop.
            do {
                // A cancel from stopListFiles takes effect here between pages, so a cancelled pass
                // ends without the deletion sweep or the completion event.
                ensureActive()
                // includeThumb is false because thumbnails are fetched separately; the filters
                // below read width, codec, projection type, frame rate and favorite from each
                // entry.
                val response = networkRepository.getListFilesAsync(
                    fileType = FileType.ALL,
                    startPosition = offset,
                    maxThumbSize = null,
                    maxFileCount = MAX_FILE_COUNT,
                    continuationToken = continuationToken,
                    includeThumb = false,
                    detail = true
                )
                val totalEntries = response?.results?.totalEntries
                // A missing response or total ends listing early. Deleted-entry cleanup and the
                // completion event are skipped then; a spinner shown above is hidden.
                if (response == null || totalEntries == null) {
                    if (isSpinner) post(progressSpinnerLiveData, false)
                    return@launch
                }
                // DISABLE_COMMAND is reported as a busy device rather than as a listing failure.
                if (response.state == State.ERROR.value && Errors.getFromValue(response.error!!.code) == Errors.DISABLE_COMMAND) {
                    errorDeviceBusyLiveData.postValue(Event(Unit))
                    if (isSpinner) post(progressSpinnerLiveData, false)
                    return@launch
                }

                // The total is taken again from every page, so a total that drops while paging
                // ends the loop sooner.
                total = totalEntries
                val entriesObjects = response.results?.entries
                val entriesCache = mutableListOf<EntriesObject>()
                entriesObjects?.forEach { item ->
                    val theta = photoRepository.findEntity(ThetaObject.getSerialNumber(), item.name)
                    if (theta != null) {
                        item.favorite?.let { isFavorite -> // 端末保存済ファイルのお気に入り状態が変更されい場合は更新する
                            if (theta.favoriteCamera != isFavorite) {
                                theta.favoriteCamera = isFavorite
                                photoRepository.updateEntity(theta)
                            }
                        }
                    } else {
                        // An entry without width is never recorded, but it still goes into the
                        // name list below, so its existing record is not swept as deleted.
                        item.width?.let {
                            val isVideo =
                                PhotoUtil.isVideo(PhotoUtil.getCameraFileName(item.fileUrl))
                            // Width beyond the MP4_3840_1920_264 format marks a video this 4K
                            // branch does not record.
                            val isOverLimit = it > VideoFileFormat.MP4_3840_1920_264.width
                            val isH265 = item.codec == Codec.H265.value
                            val isEquirectangular =
                                item.projectionType == ProjectionType.EQUIRECTANGULAR.value
                            val needListFileFrameRate =
                                VideoFileFormat.isNeedListFileFrameRate(it, item.frameRate)
                            // On a 5.7K-capable camera a still is recorded only if
                            // equirectangular, and a video only if it is also not H.265 and
                            // isNeedListFileFrameRate accepts it. On other cameras every still is
                            // recorded, and a video only up to that width limit. For example, a
                            // dual-fisheye still is skipped on a 5.7K camera but recorded on a 4K
                            // one.
                            if (ThetaObject.canUse5point7k()) {
                                //5.7Kカメラ
                                if ((isVideo && isH265.not() && isEquirectangular && needListFileFrameRate) || (isVideo.not() && isEquirectangular)) {
                                    entriesCache.add(item)
                                }
                            } else {
                                //4Kカメラ
                                if ((isVideo.not()) || (isVideo && isOverLimit.not())) {
                                    entriesCache.add(item)
                                }
                            }
                        } ?: kotlin.run {
                            Timber.d("entry width null ${item.fileUrl}")
                        }
                    }
                    // Every entry name is collected, recorded or not, because the sweep after
                    // listing deletes any record whose name is missing here.
                    allEntriesNameList.add(item.name)
                }
                // New entries are written in the order the comparator gives; one with an empty or
                // null dateTimeZone gets no record.
                entriesCache.sortedWith(ListFilesV2DateTimeZoneComparator<Any>()).forEach { entriesObject ->
                    if (!entriesObject.dateTimeZone.isNullOrEmpty()) {
                        photoRepository.createRecordsV2(entriesObject)
                    }
                }
                // The offset moves by the count actually returned, and the continuation token from
                // this page is sent with the next request.
                offset += entriesObjects?.size!!
                continuationToken = response.results?.continuationToken

            } while (offset < total)

            // カメラから消えたものが無いかチェックする
            updateEntityDeletedByCamera(allEntriesNameList)

            // Reached only after every page was read; the early returns above skip both the sweep
            // and this event, so a partial list never removes records.
            getListFilesLiveData.postValue(Event(Unit))
            // Reports the total from the last page, not the number of records created.
            firebaseRepository.sendListAll(total)

            if (isSpinner)
                post(progressSpinnerLiveData, false)
        }
    }

    /**
     * PTP/IP variant: the camera's thumbnail keys pair an object handle with its ObjectInfo, and
     * unknown objects are recorded in capture-date order.
     */
    private fun getListFilesV1() {
        listFilesJob = viewModelScope.launch(Dispatchers.Default) {
            // Fetched before the spinner check, so the list is read even when the spinner stays
            // hidden.
            val thumbnailKey = ptpipRepository.getThumbnailKey()
            val newThumbnailKey = mutableListOf<Pair<Int, ObjectInfo>>()
            val allEntriesNameList = mutableListOf<String>()

            var isSpinner = false
            val entities = photoRepository.findCameraThumbnail(ThetaObject.getSerialNumber())
            if (entities.isEmpty()) {
                if (downloadStateLiveData.value?.peekContent() != DownloadStateResult.Start) {
                    post(progressSpinnerLiveData, true)
                    isSpinner = true
                }
            }
            thumbnailKey?.forEach { key ->
                val entity = photoRepository.findEntity(
                    ThetaObject.getSerialNumber(), key.second.filename!!
                )

                if (entity == null) {
                    // Only unknown objects of format 0x3801 are considered; one whose compressed
                    // thumbnail size is zero is passed to deleteObject by its handle instead of
                    // being recorded.
                    if (key.second.objectFormat == 0x3801) {
                        if (key.second.thumbCompressedSize == 0) {
                            ptpipRepository.deleteObject(key.first)
                        } else {
                            newThumbnailKey.add(key)
                        }
                    }
                }
                // As in the V2 path, every file name is kept so that the sweep only removes
                // records whose file is really gone.
                allEntriesNameList.add(key.second.filename!!)
            }
            newThumbnailKey.sortedWith(ListFilesV1CaptureDateComparator<Any>()).forEach { key ->
                photoRepository.createRecordsV1(key.first, key.second)
            }

            // カメラから消えたものが無いかチェックする
            updateEntityDeletedByCamera(allEntriesNameList)

            getListFilesLiveData.postValue(Event(Unit))
            // The count of keys is sent, or 0 when the camera returned no key list.
            firebaseRepository.sendListAll(thumbnailKey?.size ?: 0)
            if (isSpinner)
                post(progressSpinnerLiveData, false)
        }
    }

    /**
     * Picks between converting on the camera, plain download, and download with conversion on the
     * phone afterwards. Because && binds tighter than ||, a 5.7K video is converted whenever the
     * camera can convert, whatever the other flags say.
     */
    fun startDownload(thetaEntity: ThetaEntity) {
        val isDualFisheye = thetaEntity.projectionType == ProjectionType.DUAL_FISHEYE.value
        val is4kVideo =
            PhotoUtil.is4KVideo(thetaEntity.cameraFileName, thetaEntity.width)
        val is5point7kVideo =
            PhotoUtil.is5point7KVideo(thetaEntity.cameraFileName, thetaEntity.width)
        val isConvertDownSize = sharedRepository.loadVideoConvertDownSize()
        val isZenith = sharedRepository.loadVideoZenithCorrection()
        Timber.d("isZenith = $isZenith")
        if (PhotoUtil.isVideo(thetaEntity.cameraFileName)) {
            if (ThetaObject.canUseConvertVideoFormat()) {
                // Example: a camera with conversion and zenith support, an equirectangular 4K
                // video, down-size on and zenith off meets the condition, and is sent as FORMAT_2K
                // (4K without down-size is not the case here) with DISAPPLY. A 5.7K video goes as
                // FORMAT_4K with no correction value.
                if (ThetaObject.canUseVideoZenithCorrection() && (isDualFisheye || isZenith || (is4kVideo && isConvertDownSize)) || is5point7kVideo) {
                    convertVideoFormat(
                        thetaEntity,
                        if ((is4kVideo && isConvertDownSize.not()) || is5point7kVideo) Size.FORMAT_4K else Size.FORMAT_2K,
                        if (is5point7kVideo) null else if (isZenith) TopBottomCorrection.APPLY else TopBottomCorrection.DISAPPLY
                    )
                } else {
                    download(thetaEntity)
                }
            } else {
                // Cameras that cannot convert get the zenith setting as isLaterConvert, so the
                // correction, if wanted, is applied on the phone after the transfer.
                download(thetaEntity, isLaterConvert = isZenith)
            }
        } else {
            download(thetaEntity)
        }
    }

    /**
     * Removes the chosen files from the device through photoRepository and posts its
     * MediaStoreResult, with the spinner up around the call.
     */
    fun delete(thetaEntityList: List<ThetaEntity>) {
        viewModelScope.launch {
            post(progressSpinnerLiveData, true)
            val result = photoRepository.deleteFile(thetaEntityList)
            deleteResultLiveData.postValue(Event(result))
            post(progressSpinnerLiveData, false)
        }
    }

    /**
     * Deletes on the camera in batches and removes local records only for batches the camera
     * reports DONE. For example, 300 files go as batches of 127, 127 and 46. A failing batch stops
     * the loop, so records of earlier batches are gone and later ones stay. An empty list posts
     * true without any request.
     */
    fun deleteFromCameraV2(thetaEntityList: List<ThetaEntity>) {
        viewModelScope.launch {
            post(progressSpinnerLiveData, true)
            val deleteFileList = mutableListOf<ThetaEntity>()
            val deleteAppFileList = mutableListOf<ThetaEntity>()
            thetaEntityList.forEach { thetaEntity ->

                if (thetaEntity.appFileName.isNullOrEmpty()) {
                    // Entities are split by whether they have an app file, since deleteRecords
                    // takes the two groups apart.
                    deleteFileList.add(thetaEntity)
                } else {
                    deleteAppFileList.add(thetaEntity)
                }

                // 127件ごと、または最後の要素でまとめて削除する
                if (thetaEntity == thetaEntityList.last() || (deleteFileList.size + deleteAppFileList.size == 127)) {
                    // One request carries both groups, those without an app file first.
                    val response = networkRepository.deleteAsync(deleteFileList + deleteAppFileList)

                    // A null response (no answer from the camera) fails the deletion like an error.
                    response.let {
                        if (it?.state != State.DONE.value) {
                            if (it?.state == State.ERROR.value && Errors.getFromValue(
                                    it.error!!.code
                                ) == Errors.DISABLE_COMMAND) {
                                // A busy camera posts only the busy event, not a false result, so
                                // the UI can tell the two apart.
                                errorDeviceBusyLiveData.postValue(Event(Unit))
                                post(progressSpinnerLiveData, false)
                                return@launch
                            }
                            deleteFromCameraLiveData.postValue(Event(false))
                            post(progressSpinnerLiveData, false)
                            return@launch
                        } else {
                            // The lists are emptied after each removal so the next batch counts
                            // from zero toward 127.
                            photoRepository.deleteRecords(deleteFileList, deleteAppFileList)
                            deleteFileList.clear()
                            deleteAppFileList.clear()
                        }
                    }
                }
            }
            deleteFromCameraLiveData.postValue(Event(true))
            post(progressSpinnerLiveData, false)
        }
    }

    /**
     * PTP/IP variant: one deleteObject call per file, removing that file's record as soon as the
     * camera accepts it, and stopping at the first error.
     */
    fun deleteFromCameraV1(thetaEntityList: List<ThetaEntity>) {
        viewModelScope.launch {
            post(progressSpinnerLiveData, true)
            val deleteFileList = mutableListOf<ThetaEntity>()
            val deleteAppFileList = mutableListOf<ThetaEntity>()
            thetaEntityList.forEach { thetaEntity ->
                if (thetaEntity.appFileName.isNullOrEmpty()) {
                    deleteFileList.add(thetaEntity)
                } else {
                    deleteAppFileList.add(thetaEntity)
                }
                // objectHandle is filled for records created by the PTP/IP listing, which is the
                // path this method belongs to.
                val result = ptpipRepository.deleteObject(thetaEntity.objectHandle!!)
                if (result == PtpipResult.Success) {
                    photoRepository.deleteRecords(deleteFileList, deleteAppFileList)
                    deleteFileList.clear()
                    deleteAppFileList.clear()
                } else if (result is PtpipResult.Error) {
                    // DEVICE_BUSY is reported through the busy event; any other error code posts a
                    // false result.
                    if (result.responseCode == ResponseCode.DEVICE_BUSY) {
                        errorDeviceBusyLiveData.postValue(Event(Unit))
                    } else {
                        deleteFromCameraLiveData.postValue(Event(false))
                    }
                    post(progressSpinnerLiveData, false)
                    return@launch
                }
            }
            deleteFromCameraLiveData.postValue(Event(true))
            post(progressSpinnerLiveData, false)
        }
    }

    /**
     * Builds the list of saved files for the device album: records are grouped by local date in
     * first-seen order, and a date header is added only when at least one record of that date
     * matches the saved filter. The spinner is shown on the caller's thread before the work moves
     * to IO.
     */
    fun getAppThumbnail() {
        post(progressSpinnerLiveData, true)
        viewModelScope.launch(Dispatchers.IO) {
            val result = photoRepository.getAppThumbnail()
            val mutableList = mutableListOf<AppThumbnailItem>()
            result.list.groupBy {
                DateTimeUtil.toLocalDate(context, it.dateTime)
            }.forEach { (date, thetaEntities) ->
                if (thetaEntities.any { sharedRepository.isMatchFilter(it) }) {
                    mutableList.add(AppThumbnailItem.Section(date))
                    thetaEntities.forEach {
                        if (sharedRepository.isMatchFilter(it)) {
                            // A bitmap is made only for images that have no saved app thumbnail
                            // file, by rounding the EXIF thumbnail; all others, and images without
                            // an EXIF thumbnail, carry null.
                            val bitmap = if (it.appImageThumbFileName == null) {
                                if (it.mimeType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                                    val uri = Uri.parse(it.fileUri!!)
                                    val exif = Exif(context, uri, true)
                                    exif.thumbnail?.let { thumb ->
                                        ImageUtility.createCircleThumb(thumb)
                                    }
                                } else {
                                    null
                                }
                            } else {
                                null
                            }
                            mutableList.add(
                                AppThumbnailItem.Thumbnail(
                                    thetaEntity = it,
                                    bitmap = bitmap
                                )
                            )
                        }
                    }
                }
            }
            // The spinner is hidden before the result is posted, and the filter is tracked
            // afterwards.
            post(progressSpinnerLiveData, false)
            appThumbnailLiveData.postValue(
                Event(
                    ThumbnailResult.AppThumbnailItemResult(
                        mutableList,
                        result.isQuery
                    )
                )
            )
            firebaseRepository.trackFilter(sharedRepository.loadListFilter())
        }
    }

    /**
     * Starts a new thumbnail fetch on IO after cancelling the previous one; the handle kept in
     * cameraThumbnailJob lets a later call cancel this one.
     */
    fun getCameraThumbnail(list: List<CameraThumbnailItem>) {
        cancelCameraThumbnailDownload()
        Timber.d("getCameraThumbnail")
        cameraThumbnailJob = viewModelScope.launch(Dispatchers.IO) {
            // The alias resolves to the package function, not to this member.
            getCameraThumbnailFiles(list)
        }
    }

    /**
     * Asks the UI to reload only when records already exist for that serial number; an empty
     * result posts nothing.
     */
    fun judgeIsNeedReload(serialNumber: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val entities = photoRepository.findCameraThumbnail(serialNumber)
            if (entities.isNotEmpty())
                isNeedReloadLiveData.postValue(Event(Unit))
        }
    }

    fun getThetaEntityList(serialNumber: String, cameraAlbumType: CameraAlbumType) {
        viewModelScope.launch(Dispatchers.IO) {
            // The swapped argument order selects the package function with that name instead of
            // calling this member again.
            getThetaEntityList(cameraAlbumType, serialNumber)
        }
    }

    fun getThetaEntityMap(serialNumber: String, cameraAlbumType: CameraAlbumType) {
        Timber.d("getThetaEntityMap")
        viewModelScope.launch(Dispatchers.IO) {
            // Same pattern: the argument order picks the package function.
            getThetaEntityMap(cameraAlbumType, serialNumber)
        }
    }

    fun setShowAgainDialog(isShowAgainDialog: Boolean) {
        // The dialog choice is saved together with whether this camera can convert 5K video to 4K.
        sharedRepository.saveShowAgainDialog(
            isShowAgainDialog,
            ThetaObject.canUseConvertVideo5kFor4k()
        )
    }

    fun showNewsNotification(newsSum: Int) {
        // Counts of zero or below show no notification.
        if (newsSum > 0) {
            notificationRepository.showNewsNotification(newsSum)
        }
    }

    /**
     * Checks that the camera can be used for shooting before the screen moves. A running plugin
     * only shows a toast; any other error disconnects everything and posts the error. A result
     * that is neither Success nor Error just hides the spinner.
     */
    fun moveShooting() {
        viewModelScope.launch {
            post(progressSpinnerLiveData, true)
            val result = thetaRepository.isConnection(ConnectionType.SHOOTING)
            if (result !is ConnectionResult.Success) {
                if (result is ConnectionResult.Error) {
                    when (result.connectionError) {
                        ConnectionError.PLUGIN_RUNNING -> {
                            toastRepository.showRunningPluginToast()
                        }

                        else -> {
                            disconnectRepository.disconnected(DisconnectStatus.ALL)
                            connectionErrorLiveData.postValue(Event(result.connectionError))
                        }
                    }
                }
                post(progressSpinnerLiveData, false)
                return@launch
            }

            // Only a successful check reaches the transition preparation, whose result the UI uses
            // to open the shooting screen.
            val prepareTransitionResult =
                transitionRepository.prepareTransition(ConnectionType.SHOOTING)
            moveShootingLiveData.postValue(Event(prepareTransitionResult))
            post(progressSpinnerLiveData, false)
        }
    }

    /**
     * Same check as moveShooting for any connection type, but success posts the connected type and
     * a running plugin also notifies pluginRunningLiveData, with no transition prepared.
     */
    fun isConnection(connectionType: ConnectionType) {
        viewModelScope.launch {
            post(progressSpinnerLiveData, true)
            when (val result = thetaRepository.isConnection(connectionType)) {
                is ConnectionResult.Success -> {
                    connectedLiveData.postValue(Event(result.connectionType))
                }

                is ConnectionResult.Error -> {
                    when (result.connectionError) {
                        ConnectionError.PLUGIN_RUNNING -> {
                            toastRepository.showRunningPluginToast()
                            pluginRunningLiveData.postValue(Unit)
                        }

                        else -> {
                            disconnectRepository.disconnected(DisconnectStatus.ALL)
                            connectionErrorLiveData.postValue(Event(result.connectionError))
                        }
                    }
                }
            }
            post(progressSpinnerLiveData, false)
        }
    }

    /**
     * Stops whatever stage is running. On PTP/IP the payload cancel goes out on the caller's
     * thread at once. With no camera conversion job, the download and any phone-side Convert are
     * cancelled. Otherwise the camera is told to stop converting, the conversion job is cancelled
     * and the download is cancelled too.
     */
    fun cancelFromConversion() {
        if (ThetaObject.isV1()) {
            ptpipRepository.payloadCancel()
        }
        viewModelScope.launch(Dispatchers.IO) {
            if (convertJob == null) {
                cancelDownLoad()
                cancelFromLaterConvert()
                return@launch
            }
            networkRepository.cancelVideoConversion()
            convertJob?.cancel()
            convertJob = null
            cancelDownLoad()
        }
    }

    /**
     * Lets the UI ask PTP/IP whether a payload cancel is in effect.
     */
    fun downloadCancelState() = ptpipRepository.getPayloadCancelState()

    /**
     * Captures the handle first, so the cancel launched on IO reaches only the fetch running at
     * this call. The field is cleared only if no newer fetch has replaced it. The running listing
     * is stopped as well.
     */
    fun cancelCameraThumbnailDownload() {
        val job = cameraThumbnailJob
        viewModelScope.launch(Dispatchers.IO) {
            job?.cancel()
            if (cameraThumbnailJob == job) cameraThumbnailJob = null
            stopListFiles()
        }
    }

    /**
     * For each model in FirmwareModelUrls, saves the version of the first entry of its firmware
     * list; a model whose list comes back null is skipped.
     */
    fun checkLastFirmware() {
        viewModelScope.launch {
            FirmwareModelUrls.values().forEach { type ->
                firmwareRepository.getFirmwareList(type.model)?.let {
                    sharedRepository.saveLatestFirmwareVersion(type.model, it.firmwares[0].version)
                }
            }
        }
    }

    fun updateEntity(thetaEntity: ThetaEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            photoRepository.updateEntity(thetaEntity)
        }
    }

    fun postProcessDelete(thetaEntityList: List<ThetaEntity>) {
        viewModelScope.launch(Dispatchers.IO) {
            // A mutable copy is passed, so the caller's list is left alone.
            postProcessDeleteRecords(thetaEntityList.toMutableList())
        }
    }

    /**
     * KEEP makes this a no-op while an import under the same unique name is still pending or
     * running, so repeated taps never queue a second import.
     */
    fun import() {
        val importWork: WorkRequest =
            OneTimeWorkRequestBuilder<ImportWorker>().build()
        workManager.enqueueUniqueWork(
            IMPORT_WORKER,
            ExistingWorkPolicy.KEEP,
            importWork as OneTimeWorkRequest
        )
    }

    /**
     * Prepares the move to another screen for the given connection type, without the connection
     * check moveShooting does first.
     */
    fun prepareTransition(connectionType: ConnectionType) {
        viewModelScope.launch {
            post(progressSpinnerLiveData, true)
            val prepareTransitionResult =
                transitionRepository.prepareTransition(connectionType)
            prepareTransitionLiveData.postValue(Event(prepareTransitionResult))
            post(progressSpinnerLiveData, false)
        }
    }

    /**
     * Only judges connectivity: the same share, entity and view angles go out as Success or
     * Failed, and the UI does the sharing.
     */
    fun judgeEnabledNetwork(share: Share, thetaEntity: ThetaEntity, yaw: Double, pitch: Double) {
        if (wifiRepository.isConnectedToInternet()) {
            shareLiveData.postValue(Event(ShareResult.Success(share, thetaEntity, yaw, pitch)))
        } else {
            shareLiveData.postValue(Event(ShareResult.Failed(share, thetaEntity, yaw, pitch)))
        }
    }

    /**
     * viewModelScope dispatches on Main.immediate, so a call from the main thread cancels and
     * clears every job before returning. That is why download and convertVideoFormat can store
     * their new job right after calling this.
     */
    fun cancelAllJob() {
        viewModelScope.launch {
            listFilesJob?.cancel()
            listFilesJob = null
            cameraThumbnailJob?.cancel()
            cameraThumbnailJob = null
            downloadJob?.cancel()
            downloadJob = null
            convertJob?.cancel()
            convertJob = null
            convert?.cancel()
            convert = null
        }
    }

    /**
     * Sends the A-GPS file to the camera only when it is on Wi-Fi, supports A-GPS and the user has
     * enabled it. Each state of the transfer is only logged, and nothing is posted to the UI.
     */
    fun writeFileAGps() {
        Timber.d("writeFileAgps")
        if (!ThetaObject.isConnectedWifi() || !ThetaObject.canUseAGps()) {
            return
        }
        if (!sharedRepository.loadAGpsFlag()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            Timber.d("writeFileAgps start")
            val fileName = agpsRepository.getFileName()
            networkRepository.writeFile(fileName, true).collect { state ->
                when (state) {
                    is DownloadResult.Progress -> {
                        Timber.d("A-GPS progress $state")
                    }

                    is DownloadResult.Error, DownloadResult.Cancel -> {
                        Timber.e("A-GPS Error")
                    }

                    is DownloadResult.Success -> {
                        Timber.d("A-GPS OK")
                    }
                }
            }
        }
    }

    /**
     * Routes to the PTP/IP or command download; the PTP/IP branch ignores the URL and both
     * conversion flags.
     */
    private fun download(
        thetaEntity: ThetaEntity,
        fileUrl: String? = null,
        isLaterConvert: Boolean = false,
        isBeforeConvert: Boolean = false
    ) {
        if (ThetaObject.isV1()) {
            downloadV1(thetaEntity)
        } else {
            // fileUrl is the converted file's URL when called after a camera conversion, or null
            // for the original file.
            downloadV2(thetaEntity, fileUrl, isLaterConvert, isBeforeConvert)
        }
    }

    private fun downloadV2(
        thetaEntity: ThetaEntity,
        fileUrl: String?,
        isLaterConvert: Boolean,
        isBeforeConvert: Boolean
    ) {
        // DNG files are reported as completed at once and no transfer or job is started for them.
        if (PhotoUtil.isDNG(thetaEntity.cameraFileName)) {
            downloadStateLiveData.postValue(
                Event(
                    DownloadStateResult.Completed(thetaEntity)
                )
            )
            return
        }

        // Earlier listing, thumbnail, download and conversion work is cancelled first, so only one
        // transfer uses the camera.
        cancelAllJob()
        downloadJob = viewModelScope.launch(Dispatchers.IO) {
            downloadV2(this@MainViewModel, thetaEntity, fileUrl, isLaterConvert, isBeforeConvert)
        }
    }

    /**
     * PTP/IP download; the same cancel-then-launch order as downloadV2 applies.
     */
    private fun downloadV1(thetaEntity: ThetaEntity) {

        cancelAllJob()
        downloadJob = viewModelScope.launch(Dispatchers.IO) {
            downloadV1(this@MainViewModel, thetaEntity)
        }
    }

    // ============================================
    // 動画変換
    // ============================================
    private fun convertVideoFormat(
        thetaEntity: ThetaEntity,
        format: Size,
        topBottomCorrection: TopBottomCorrection?,
    ) {
        // Any other work is cancelled first, as in the downloads.
        cancelAllJob()
        convertJob = viewModelScope.launch {
            // Posting Start first keeps post() from showing the spinner for the whole conversion
            // and download.
            downloadStateLiveData.postValue(Event(DownloadStateResult.Start))

            // Only reported when a correction was chosen, which never happens for 5.7K video.
            topBottomCorrection?.let {
                firebaseRepository.sendBottomCorrection(it)
            }

            when (val response = networkRepository.convertVideoFormatsAsync(
                thetaEntity.fileUrl!!, format, topBottomCorrection
            )) {
                null -> {
                    downloadStateLiveData.postValue(
                        Event(DownloadStateResult.DownloadError(DownloadErrors.DISCONNECTED))
                    )
                    return@launch
                }

                else -> {
                    // A response without a command id means the camera answered at once: DONE
                    // downloads the converted file directly, ERROR is reported as busy or
                    // disconnected, and any other state returns without posting.
                    if (response.id == null) {
                        if (response.state == State.DONE.value) {
                            download(thetaEntity, response.results?.fileUrl)
                            return@launch
                        } else if (response.state == State.ERROR.value) {
                            if (Errors.getFromValue(response.error!!.code) == Errors.DISABLE_COMMAND) {
                                downloadStateLiveData.postValue(
                                    Event(DownloadStateResult.DownloadError(DownloadErrors.DEVICE_BUSY))
                                )
                            } else {
                                downloadStateLiveData.postValue(
                                    Event(DownloadStateResult.DownloadError(DownloadErrors.DISCONNECTED))
                                )
                            }
                            Timber.e(response.error.toString(), thetaEntity.cameraFileName)
                            return@launch
                        }
                        return@launch
                    }

                    // The camera conversion fills the first half of the bar: completion is scaled
                    // by PROGRESS_OFFSET, so a completion of 0.4 posts 20, and a conversion on the
                    // phone later fills 50 to 100.
                    downloadProgressLiveData.postValue(0f)

                    if (!isActive) return@launch

                    // The status is polled until DONE or ERROR, and a null answer at any time ends
                    // in a disconnected error.
                    var commandsResponse = networkRepository.getStatusAsync(response.id!!)
                    do {
                        if (commandsResponse == null) {
                            downloadStateLiveData.postValue(
                                Event(DownloadStateResult.DownloadError(DownloadErrors.DISCONNECTED))
                            )
                            return@launch
                        }
                        commandsResponse.let {
                            if (it.state == State.DONE.value) {
                                // A conversion finished while polling is downloaded with
                                // isBeforeConvert set, unlike the immediate DONE case above.
                                download(
                                    thetaEntity,
                                    it.results?.fileUrl,
                                    isBeforeConvert = true
                                )
                                return@launch
                            } else if (it.state == State.IN_PROGRESS.value) {
                                val c =
                                    it.progress!!.completion.times(PROGRESS_OFFSET)
                                downloadProgressLiveData.postValue(c)
                            } else if (it.state == State.ERROR.value) {
                                downloadStateLiveData.postValue(
                                    Event(DownloadStateResult.DownloadError(DownloadErrors.DISCONNECTED))
                                )
                                Timber.e(it.error.toString(), thetaEntity.cameraFileName)
                                // On an error the camera is also asked to cancel the conversion
                                // and the download state is cleared through cancelFromConversion.
                                cancelFromConversion()
                                return@launch
                            }
                        }
                        if (thetaEntity.recordTime != null) {
                            // The wait grows with the clip: recordTime times 3 divided by 100 in
                            // whole seconds, at least 1. A 120-second clip waits 3000 ms, while a
                            // 20-second clip gives 0 and so waits 1000 ms.
                            delay(max(1, thetaEntity.recordTime!! * 3 / 100) * 1000L)
                        } else {
                            delay(ShootingViewModel.INTERVAL_TIME)
                        }
                        // A cancel during the wait stops polling before another status request
                        // goes out.
                        if (!isActive) return@launch
                        commandsResponse = networkRepository.getStatusAsync(response.id!!)
                    } while (true)
                }
            }
        }
    }

    // ============================================
    // private
    // ============================================
    internal fun saveThumb(thetaEntity: ThetaEntity, bitmap: Bitmap) {
        // Saving runs in viewModelScope, so a thumbnail still being saved when the view model is
        // cleared is abandoned.
        viewModelScope.launch {
            photoRepository.saveCameraThumb(thetaEntity, bitmap)
        }
    }

    /**
     * Filters spinner updates against the download state: while it is Start, true is dropped and
     * false still goes out; in every other state, both values go out.
     */
    private fun post(liveData: MutableLiveData<Boolean>, value: Boolean) {
        val downloadState = downloadStateLiveData.value?.peekContent()
        if (downloadState != DownloadStateResult.Start) {
            liveData.postValue(value)
        } else {
            if (value.not()) liveData.postValue(
                value
            )
        }
    }

    /**
     * Runs on IO and cancels the phone-side converter only if one exists, then drops it so it
     * can't be cancelled twice.
     */
    private fun cancelFromLaterConvert() {
        viewModelScope.launch(Dispatchers.IO) {
            convert?.let {
                it.cancel()
                convert = null
            }
        }
    }

    /**
     * cancelAndJoin waits for the download coroutine to finish before the field is cleared; the
     * cancel is tracked even when no download was running.
     */
    private fun cancelDownLoad() {
        viewModelScope.launch(Dispatchers.IO) {
            downloadJob?.cancelAndJoin()
            downloadJob = null
            firebaseRepository.trackTransportCancelled()
        }
    }

    /**
     * Captures the current handle before launching, so a listing started right after this call is
     * not the one cancelled.
     */
    private fun stopListFiles() {
        val job = listFilesJob
        viewModelScope.launch(Dispatchers.IO) {
            job?.cancel()
        }
    }

    /**
     * Converts the downloaded temporary MP4 in filesDir into the converted temporary file,
     * deleting an old output first so the completion step never picks up a file left from an
     * earlier run. Progress fills the second half of the bar: a progress of 0.5 posts 75. The
     * Convert is stored in convert so the cancel paths can reach it.
     */
    internal fun laterConvert(thetaEntity: ThetaEntity) {
        val file = File(context.filesDir, TEMP_MP4)
        val convertedFile = File(context.filesDir, TEMP_CONVERTED_MP4)
        if (convertedFile.exists()) convertedFile.delete()
        val listener = object : BaseCoroutine.OnConvertListener {
            override fun onProgress(progress: Double) {
                val p = 50f + progress.toFloat().times(50f)
                downloadProgressLiveData.postValue(p)
            }

            // The result value is not checked here; the field is cleared and the converted file is
            // handed to laterConvertOnComplete on IO.
            override fun onComplete(convertResult: ConvertResult) {
                convert = null
                viewModelScope.launch(Dispatchers.IO) {
                    laterConvertOnComplete(thetaEntity, convertedFile)
                }
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            convert = Convert(
                context,
                Uri.fromFile(file),
                TEMP_CONVERTED_MP4,
                listener
            )
        }
    }

    /**
     * Removes the records of this camera whose camera file name is not in the list just read,
     * split by whether an app file exists, as deleteRecords expects. For example, records for A, B
     * and C with names A and C listed remove only B. Each record is checked against the whole
     * list.
     */
    private suspend fun updateEntityDeletedByCamera(allEntriesNameList: MutableList<String>) {
        val deleteFileList = mutableListOf<ThetaEntity>()
        val deleteAppFileList = mutableListOf<ThetaEntity>()
        val entities = photoRepository.findCameraThumbnail(ThetaObject.getSerialNumber())
        entities.forEach {
            if (allEntriesNameList.none { name -> name == it.cameraFileName }) {
                if (it.appFileName.isNullOrEmpty()) {
                    deleteFileList.add(it)
                } else {
                    deleteAppFileList.add(it)
                }
            }
        }
        photoRepository.deleteRecords(deleteFileList, deleteAppFileList)
    }

    companion object {
        /**
         * Page size of each listing request in getListFilesV2.
         */
        private const val MAX_FILE_COUNT = 50
        /**
         * Both file names are resolved under filesDir, the input and the output of laterConvert.
         */
        private const val TEMP_MP4 = "temp"
        private const val TEMP_CONVERTED_MP4 = "temp_converted"
        /**
         * Public so code outside this class can scale progress the same way: camera conversion
         * uses 0 to 50 of the bar.
         */
        const val PROGRESS_OFFSET = 50
        /**
         * Unique work name shared by import() and outputWorkInfoLiveData.
         */
        private const val IMPORT_WORKER = "ImportWorker"
    }
}

/*
 * Drives a firmware update flow for the camera: it fetches per-model firmware lists and file
 * sizes, works out the update type from the revision gap, downloads the chosen file, checks the
 * connected camera and then uploads the file to it. Cached state (the info list, camera model and
 * version, file name and chosen FirmwareData) lives in FirmwareRepository rather than in this
 * class, so clearOnCreate must run before a fresh check. getFirmwareJson's cached branch relies on
 * getModel and getVersion having filled that state. All work runs in viewModelScope coroutines on
 * Dispatchers.IO, so every result reaches the view through postValue, and one-shot results are
 * wrapped in Event.
 */
package com.galvitro.ui.firmware

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galvitro.common.event.Event
import com.galvitro.common.live.ConnectivityLiveData
import com.galvitro.common.results.DownloadResult
import com.galvitro.common.results.NetworkResult
import com.galvitro.common.utils.FirmUpManagerUtil
import com.galvitro.common.utils.FirmwareUtil
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.FirmwareRepository
import com.galvitro.di.repository.NetworkRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.objects.FirmwareInfo
import com.galvitro.thetalibrary.objects.FirmwareObject
import com.galvitro.thetalibrary.utils.DateTimeUtil
import com.galvitro.thetalibrary.values.DownloadErrors
import com.galvitro.thetalibrary.values.FirmwareCheckUpResult
import com.galvitro.thetalibrary.values.FirmwareModelUrls
import com.galvitro.thetalibrary.values.FirmwareUpType
import com.galvitro.thetalibrary.values.OptionsName
import com.galvitro.thetalibrary.values.theta.ThetaModel
import timber.log.Timber
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

/**
 * Dependencies are constructor-injected; connectivityLiveData is public so the view can observe it
 * directly.
 */
class FirmwareViewModel @Inject constructor(
    val connectivityLiveData: ConnectivityLiveData,
    private val firmwareRepository: FirmwareRepository,
    private val networkRepository: NetworkRepository,
    private val firebaseRepository: FirebaseRepository,
) : ViewModel() {

    /**
     * Posted with the repository's own updateInfoList, which is the same list the fetch methods
     * append to and sort.
     */
    val firmwareListLiveData = MutableLiveData<Event<List<FirmwareInfo>>>()
    /**
     * Carries a plain FirmwareData rather than an Event.
     */
    val firmwareDLListLiveData = MutableLiveData<FirmwareData>()
    val downloadCompletedLiveData = MutableLiveData<Event<Unit>>()
    val downloadProgressLiveData = MutableLiveData<Float>()
    val downloadErrorLiveData = MutableLiveData<Event<Unit>>()
    val uploadCompletedLiveData = MutableLiveData<Event<Unit>>()
    val uploadProgressLiveData = MutableLiveData<Float>()
    /**
     * Unlike the other error streams, carries the DownloadErrors value from the failed write
     * result.
     */
    val uploadErrorLiveData = MutableLiveData<DownloadErrors>()
    val checkUpStateLiveData = MutableLiveData<Event<FirmwareCheckUpResult>>()
    val errorLiveData = MutableLiveData<Event<Unit>>()
    val progressSpinnerLiveData = MutableLiveData<Boolean>()
    val isRunningPluginLiveData = MutableLiveData<Event<Unit>>()

    /**
     * Holds the running transfer coroutine so the cancel methods can cancelAndJoin it; it is set
     * to null on Success and after a cancel, but an Error result leaves it set.
     */
    var downloadJob: Job? = null
    var uploadJob: Job? = null

    /**
     * Resets the repository cache so that getModel and getVersion query the camera again and
     * getAllFirmwareJson refetches every model.
     */
    fun clearOnCreate() {
        firmwareRepository.updateInfoList.clear()
        firmwareRepository.thetaModel = null
        firmwareRepository.thetaVersion = null
    }

    /**
     * Returns the repository's list itself, so changes made by a caller show up in the cache.
     */
    fun geUpdateInfoList(): MutableList<FirmwareInfo> {
        return firmwareRepository.updateInfoList
    }

    /**
     * Lazily caches the camera model; the !! throws if ThetaObject reports no model, and a cached
     * value is kept until clearOnCreate.
     */
    fun getModel(): ThetaModel? {
        if (firmwareRepository.thetaModel == null) {
            firmwareRepository.thetaModel = ThetaObject.getModel()!!
        }
        return firmwareRepository.thetaModel
    }

    /**
     * A null version is stored as null, so the camera is queried again on the next call.
     */
    fun getVersion(): String? {
        if (firmwareRepository.thetaVersion == null) {
            firmwareRepository.thetaVersion = ThetaObject.getFirmwareVersion()
        }
        return firmwareRepository.thetaVersion
    }

    /**
     * Backed by the repository, so the value is not held in this ViewModel.
     */
    var fileName: String
        get() = firmwareRepository.fileName
        set(fileName) {
            firmwareRepository.fileName = fileName
        }

    /**
     * Where locking is available, the camera state is read first, and a running plugin stops the
     * upload before any write. Otherwise the writeFile flow is collected, with Progress, Success
     * and Error mapped to the upload LiveData and Cancel ignored.
     */
    fun uploadFirmware(fileName: String) {
        uploadJob = viewModelScope.launch(Dispatchers.IO) {
            firebaseRepository.trackFWUploadStart()
            if (ThetaObject.canUseLockTheta()) {
                val response = networkRepository.getStateAsync()
                // The == true test lets a null response or null state go on to the upload.
                if (response?.state?.pluginRunning == true) {
                    isRunningPluginLiveData.postValue(Event(Unit))
                    return@launch
                }
            }
            networkRepository.writeFile(fileName, false).collect { result ->
                when (result) {
                    is DownloadResult.Success -> {
                        uploadCompletedLiveData.postValue(Event(Unit))
                        uploadJob = null
                        firebaseRepository.trackFWUploadSucceeded()
                    }
                    is DownloadResult.Progress -> {
                        uploadProgressLiveData.postValue(result.progress)
                    }
                    is DownloadResult.Error -> {
                        uploadErrorLiveData.postValue(result.error)
                        firebaseRepository.trackFWUploadFailed()
                    }
                    is DownloadResult.Cancel -> {
                    }
                }
            }
        }
    }

    /**
     * Fetches only when the cache is empty; a null list or a failed size request skips that model
     * through continue. The list is sorted and posted in every case, with the spinner turned on
     * and off around the work.
     */
    fun getAllFirmwareJson() {
        viewModelScope.launch(Dispatchers.IO) {
            progressSpinnerLiveData.postValue(true)
            if (firmwareRepository.updateInfoList.isEmpty()) {
                for (firmwareModelUrl in FirmwareModelUrls.values()) {
                    val firmwareList =
                        firmwareRepository.getFirmwareList(firmwareModelUrl.model) ?: continue
                    // A patch size is fetched only for THETA_V and THETA_Z1; every other model
                    // uses 0L here.
                    val fileSize = if (firmwareModelUrl.model === ThetaModel.THETA_V
                        || firmwareModelUrl.model === ThetaModel.THETA_Z1
                    ) {
                        // Index 0 is taken as the newest entry, so an empty firmwares list throws
                        // here, and a null path throws at the !!.
                        firmwareRepository.getFirmwareSize(firmwareList.firmwares[0].patchFilePath!!)
                            ?: continue
                    } else {
                        0L
                    }
                    val fullFirmFileSize: Long?
                    fullFirmFileSize = if (firmwareModelUrl.model === ThetaModel.THETA_X) {
                        firmwareList.firmwares[0].fileSize
                    } else {
                        firmwareRepository.getFirmwareSize(firmwareList.firmwares[0].filePath!!)
                            ?: continue
                    }
                    val patchFileSize: Long? =
                        if (firmwareModelUrl.model === ThetaModel.THETA_X) {
                            firmwareList.firmwares[0].patchFileSize
                        } else {
                            fileSize
                        }
                    val firmwareInfo = FirmwareInfo(
                        firmwareModelUrl.model,
                        firmwareList.firmwares,
                        fullFirmFileSize,
                        patchFileSize,
                        null
                    )
                    firmwareRepository.updateInfoList.add(firmwareInfo)
                }
            }
            // Newest release date of each model's first entry comes first, and models with equal
            // dates are ordered by higher releaseNumber; entries with a null date compare lowest
            // and so sort last.
            firmwareRepository.updateInfoList.sortWith(
                compareByDescending<FirmwareInfo> {
                    val array = it.firmwareList[0].date?.let { date ->
                        DateTimeUtil.getLatestReleaseDateForCompare(date)
                    }
                    array
                }
                    .thenByDescending { it.model.releaseNumber }
            )
            firmwareListLiveData.postValue(Event(firmwareRepository.updateInfoList))
            progressSpinnerLiveData.postValue(false)
        }
    }

    /**
     * With an empty cache, fetches only the given model and posts the list. With a filled cache,
     * ignores the parameter and builds FirmwareData for the entry whose model equals
     * firmwareRepository.thetaModel.
     */
    fun getFirmwareJson(model: ThetaModel) {
        if (firmwareRepository.updateInfoList.isEmpty()) {
            viewModelScope.launch(Dispatchers.IO) {
                progressSpinnerLiveData.postValue(true)
                val firmwareList =
                    firmwareRepository.getFirmwareList(model)
                if (firmwareList != null) {
                    // Unlike getAllFirmwareJson, failed size requests here leave nulls instead of
                    // skipping; the check before the add filters them out.
                    val fileSize = if (model === ThetaModel.THETA_V
                        || model === ThetaModel.THETA_Z1
                    ) {
                        firmwareRepository.getFirmwareSize(firmwareList.firmwares[0].patchFilePath!!)
                    } else {
                        0L
                    }
                    val fullFirmFileSize: Long?
                    fullFirmFileSize = if (model === ThetaModel.THETA_X) {
                        firmwareList.firmwares[0].fileSize
                    } else {
                        firmwareRepository.getFirmwareSize(firmwareList.firmwares[0].filePath!!)
                    }
                    val patchFileSize: Long? =
                        if (model === ThetaModel.THETA_X) {
                            firmwareList.firmwares[0].patchFileSize
                        } else {
                            fileSize
                        }
                    val firmwareInfo = FirmwareInfo(
                        model,
                        firmwareList.firmwares,
                        fullFirmFileSize,
                        patchFileSize,
                        null,
                    )
                    // A size request that failed skips the model, as a failed list does.
                    if (fileSize != null && (fullFirmFileSize != null || model === ThetaModel.THETA_X)) {
                        firmwareRepository.updateInfoList.add(firmwareInfo)
                    }
                }
                // Posted even when nothing was added, so observers can receive an empty list.
                firmwareListLiveData.postValue(Event(firmwareRepository.updateInfoList))
                progressSpinnerLiveData.postValue(false)
            }
        } else {
            // The loop does not break, so the last matching entry wins.
            var firmware: FirmwareInfo? = null
            for (fInfo: FirmwareInfo in firmwareRepository.updateInfoList) {
                if (fInfo.model == firmwareRepository.thetaModel) {
                    firmware = fInfo
                }
            }
            if (firmware != null) {
                val thetaVersion = firmwareRepository.thetaVersion
                // With no cached version, or with no matching entry, nothing is posted at all.
                if (thetaVersion != null) {
                    // Finds the list entry for the camera's current version; no match posts
                    // downloadErrorLiveData.
                    val fireObject = FirmwareUtil.getFromVersion(
                        firmware.firmwareList,
                        thetaVersion,
                    )
                    if (fireObject != null) {
                        val updateType =
                            checkUpdateType(fireObject, firmware.firmwareList)
                        // The !! throws when the chosen size is null, such as a DIFF type whose
                        // patch size is null.
                        val fileSize = getFileSize(firmware, updateType)!!
                        // Sizes under 0x100000 bytes show as "1"; larger ones are rounded to whole
                        // MB, for example 52,428,800 bytes gives "50" and 1,572,864 bytes (1.5 MB)
                        // gives "2".
                        val fileSizeMB: String = if (0x100000 > fileSize) "1" else String.format(
                            "%.0f",
                            fileSize.toFloat() / (1024 * 1024),
                        )
                        val firmwareDLData = FirmwareData(
                            firmware,
                            fileSizeMB,
                            fileSize,
                            updateType,
                        )
                        firmwareDLListLiveData.postValue(firmwareDLData)
                        firmwareRepository.firmwareData = firmwareDLData
                    } else {
                        downloadErrorLiveData.postValue(Event(Unit))
                    }
                }
            }
        }
    }

    /**
     * Compares the newest entry's revision with the target's: newest 5 and target 5 gives LATEST;
     * target 4 gives DIFF, or FULL when the cached model can only take full firmware; target 2
     * gives FULL.
     */
    fun checkUpdateType(
        target: FirmwareObject,
        firmwares: List<FirmwareObject>,
    ): FirmwareUpType {
        return when (firmwares[0].revision - target.revision) {
            0 -> {
                FirmwareUpType.LATEST
            }
            1 -> {
                if (ThetaObject.canUseOnlyGetFullFirm(firmwareRepository.thetaModel)) {
                    FirmwareUpType.FULL
                } else {
                    FirmwareUpType.DIFF
                }
            }
            else -> {
                // Reached for gaps above 1 and for negative gaps, so a target newer than the list
                // head also counts as LATEST.
                if (firmwares[0].revision - target.revision > 1) {
                    FirmwareUpType.FULL
                } else {
                    FirmwareUpType.LATEST
                }
            }
        }
    }

    /**
     * LATEST and any other type fall back to the full firmware size.
     */
    private fun getFileSize(
        fire: FirmwareInfo,
        type: FirmwareUpType,
    ): Long? {
        return when (type) {
            FirmwareUpType.FULL -> {
                fire.fullFirmFileSize
            }
            FirmwareUpType.DIFF -> {
                fire.diffFirmFileSize
            }
            else -> {
                fire.fullFirmFileSize
            }
        }
    }

    /**
     * Mirrors uploadFirmware without the plugin check; Cancel results are ignored and the job
     * reference is cleared only on Success.
     */
    fun downloadFirmware(fileUrl: String, fileName: String) {
        downloadJob = viewModelScope.launch(Dispatchers.IO) {
            firebaseRepository.trackFWDownloadStart()
            networkRepository.downloadFile(fileUrl, fileName).collect { result ->
                when (result) {
                    is DownloadResult.Success -> {
                        downloadCompletedLiveData.postValue(Event(Unit))
                        firebaseRepository.trackFWDownloadSucceeded()
                        downloadJob = null
                    }
                    is DownloadResult.Progress -> {
                        downloadProgressLiveData.postValue(result.progress)
                    }
                    is DownloadResult.Error -> {
                        downloadErrorLiveData.postValue(Event(Unit))
                        firebaseRepository.trackFWDownloadFailed()
                    }
                    is DownloadResult.Cancel -> {
                    }
                }
            }
        }
    }

    /**
     * Runs in its own coroutine because cancelAndJoin suspends until the download coroutine has
     * finished; the cancel event is tracked even when no job was running.
     */
    fun cancelDownLoad() {
        viewModelScope.launch(Dispatchers.IO) {
            downloadJob?.cancelAndJoin()
            downloadJob = null
            firebaseRepository.trackFWDownloadCancelled()
        }
    }

    fun cancelUpload() {
        viewModelScope.launch(Dispatchers.IO) {
            uploadJob?.cancelAndJoin()
            uploadJob = null
            firebaseRepository.trackFWUploadCancelled()
        }
    }

    /**
     * Runs an ordered series of gates, and the first one that fails posts its result and returns.
     * Connection state is checked before the model and version are read from the camera. Only when
     * every gate passes is UPLOAD posted; the upload itself is not started here.
     */
    fun checkFirmUp(
        firmwareInfo: FirmwareInfo,
        fileName: String,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            if (!ThetaObject.isConnected()) {
                checkUpStateLiveData.postValue(Event(FirmwareCheckUpResult.DISCONNECT))
                return@launch
            }
            if (ThetaObject.isConnectedOnlyBle()) {
                checkUpStateLiveData.postValue(Event(FirmwareCheckUpResult.CONNECT_BLUETOOTH_ONLY))
                return@launch
            }
            if (!ThetaObject.canUseFirmwareUpdate()) {
                checkUpStateLiveData.postValue(Event(FirmwareCheckUpResult.UNSUPPORTED_MODEL))
                return@launch
            }
            if (firmwareInfo.model !== ThetaObject.getModel()) {
                checkUpStateLiveData.postValue(Event(FirmwareCheckUpResult.DIFFERENT_MODEL))
                return@launch
            }
            // The pair's first value is the list entry matching the chosen file, and its second is
            // the file's update type.
            val android = FirmwareUtil.getFromFileName(firmwareInfo, fileName)
            if (android.first == null) {
                checkUpStateLiveData.postValue(Event(FirmwareCheckUpResult.CANNOT))
                return@launch
            }
            val fromVersion = FirmwareUtil.getFromVersion(firmwareInfo.firmwareList, ThetaObject.getFirmwareVersion())
            if (fromVersion == null) {
                checkUpStateLiveData.postValue(Event(FirmwareCheckUpResult.CANNOT))
                return@launch
            }
            // A camera already on the newest revision is reported as LATEST before the file is
            // compared.
            if (fromVersion.revision == firmwareInfo.firmwareList[0].revision) {
                checkUpStateLiveData.postValue(Event(FirmwareCheckUpResult.LATEST))
                return@launch
            }
            // The chosen file must carry the newest revision in the list.
            if (android.first?.revision != firmwareInfo.firmwareList[0].revision) {
                checkUpStateLiveData.postValue(Event(FirmwareCheckUpResult.DIFFERENT_FIRM))
                return@launch
            }
            // A FULL file on a one-revision gap is rejected unless the camera is SC2 or SC2B, and
            // a DIFF file on a larger gap is rejected. For example, with newest 7 and camera 4 a
            // DIFF file gives a gap of 3 and posts DIFFERENT_FIRM, while LATEST and other types
            // pass on.
            when (android.second) {
                FirmwareUpType.FULL -> {
                    if (firmwareInfo.firmwareList[0].revision - fromVersion.revision == 1) {
                        if (!ThetaObject.isSC2() && !ThetaObject.isSC2B()) {
                            checkUpStateLiveData.postValue(Event(FirmwareCheckUpResult.DIFFERENT_FIRM))
                            return@launch
                        }
                    }
                }
                FirmwareUpType.DIFF -> {
                    if (firmwareInfo.firmwareList[0].revision - fromVersion.revision > 1) {
                        checkUpStateLiveData.postValue(Event(FirmwareCheckUpResult.DIFFERENT_FIRM))
                        return@launch
                    }
                }
                else -> {
                }
            }
            // Levels at or below BATTERY_LEVEL stop the update; a null
            // battery level throws here and ends this coroutine.
            if (ThetaObject.getBatteryLevel()!! <= BATTERY_LEVEL) {
                checkUpStateLiveData.postValue(Event(FirmwareCheckUpResult.BATTERY_LOW))
                return@launch
            }

            // android.first is non-null here because the null case returned earlier.
            val capacityCheckRequired: Boolean = FirmUpManagerUtil.capacityCheckRequired(android.first!!)
            var remainingSpace: Long? = null

            if (capacityCheckRequired) {
                // An Error result either logs its errors or, when none are given, also posts
                // errorLiveData; either way remainingSpace stays null.
                val result = networkRepository.getOptionsAsync(mutableListOf(OptionsName.REMAINING_SPACE))
                if (result is NetworkResult.Success) {
                    remainingSpace = result.commandsResponse.results?.options?.remainingSpace
                } else if (result is NetworkResult.Error) {
                    if (result.errors != null) {
                        Timber.e(result.errors.value)
                    } else {
                        errorLiveData.postValue(Event(Unit))
                    }
                }

                // remainingSpace is still null when the options request failed or returned no
                // value, so CANNOT is posted in those cases.
                if (remainingSpace == null) {
                    checkUpStateLiveData.postValue(Event(FirmwareCheckUpResult.CANNOT))
                    return@launch
                }
                // Compared against CAPACITY_AVAILABLE, which is 3,221,225,472.
                if (remainingSpace < CAPACITY_AVAILABLE) {
                    checkUpStateLiveData.postValue(Event(FirmwareCheckUpResult.INSUFFICIENT_CAPACITY))
                    return@launch
                }
            }
            checkUpStateLiveData.postValue(Event(FirmwareCheckUpResult.UPLOAD))
        }
    }

    companion object {
        /**
         * The inner product 1024 * 1024 * 1024 is the Int 1,073,741,824, which fits, and
         * multiplying by 3L makes the result a Long, so it does not overflow.
         */
        const val CAPACITY_AVAILABLE: Long = 3L * (1024 * 1024 * 1024)
        /**
         * Battery threshold used inclusively, so a level equal to it also posts BATTERY_LOW.
         */
        const val BATTERY_LEVEL = 0.34f
    }
}

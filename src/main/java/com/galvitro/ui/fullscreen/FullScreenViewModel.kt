/*
 * Backs a full-screen viewer for a single photo or movie entity. Each action starts a coroutine
 * that calls a repository and reports back through a LiveData, mostly wrapped in Event. Thumbnail
 * edits go through updateThumbnail, which on Android 11 and later may post an IntentSender asking
 * for write access; calling again with retry set skips that request. Animation export starts in
 * writeAnimation, which builds an Animation with a listener that reports progress and the result.
 * cancelWrite acts on whichever Animation was built most recently.
 */
package com.galvitro.ui.fullscreen

import android.content.ContentResolver
import android.content.Context
import android.content.IntentSender
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galvitro.common.event.Event
import com.galvitro.common.results.DesiredFileResult
import com.galvitro.common.results.MediaStoreResult
import com.galvitro.common.results.ShareResult
import com.galvitro.convertlibrary.Animation
import com.galvitro.convertlibrary.values.ConvertResult
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.NetworkRepository
import com.galvitro.di.repository.PhotoRepository
import com.galvitro.di.repository.ThetaRepository
import com.galvitro.di.repository.WifiRepository
import com.galvitro.exiflibrary.objects.Xmp
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.objects.Theta360ComApiResult
import com.galvitro.thetalibrary.values.Share
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class FullScreenViewModel @Inject constructor(
    internal val photoRepository: PhotoRepository,
    private val thetaRepository: ThetaRepository,
    private val firebaseRepository: FirebaseRepository,
    private val networkRepository: NetworkRepository,
    private val contentResolver: ContentResolver,
    private val wifiRepository: WifiRepository,
) : ViewModel() {
    /**
     * Holds the latest Animation built by writeAnimation. cancelWrite does nothing while this is
     * null.
     */
    private var animation: Animation? = null
    val deleteResultLiveData = MutableLiveData<Event<MediaStoreResult>>()
    val updateThumbnailLiveData = MutableLiveData<Event<Unit>>()
    val thetaEntityLiveData = MutableLiveData<Event<MutableMap<String, ThetaEntity>>>()
    val updateFavoriteLiveData = MutableLiveData<Event<Boolean>>()
    val shareLiveData = MutableLiveData<Event<ShareResult>>()
    /**
     * Posted as a raw Int, not an Event, so an observer that reattaches receives the last progress
     * value again.
     */
    val animationPhotoProgressLiveData = MutableLiveData<Int>()
    val visibleAnimationPhotoDialogLiveData = MutableLiveData<Event<Boolean>>()
    val animationPhotoResultLiveData = MutableLiveData<Event<Boolean>>()
    val theta360UriLiveData = MutableLiveData<Theta360ComApiResult>()
    /**
     * Only filled by updateThumbnail, with the sender from MediaStore.createWriteRequest for the
     * entity's fileUri.
     */
    val needsPermissionLiveData: MutableLiveData<IntentSender> = MutableLiveData()

    fun updateEntity(thetaEntity: ThetaEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            photoRepository.updateEntity(thetaEntity)
        }
    }

    /**
     * Both fileUri and appImageThumbFileName are forced with !!, so a null value throws inside the
     * coroutine and no event is posted. The third argument is true only when mimeType equals
     * MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.
     */
    fun resetThumbnail(thetaEntity: ThetaEntity, xmp: Xmp) {
        viewModelScope.launch {
            photoRepository.saveAppThumb(
                thetaEntity.appImageThumbFileName!!,
                Uri.parse(thetaEntity.fileUri!!),
                thetaEntity.mimeType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
            )
            // Runs after the app thumbnail is saved, using only the entity and xmp. The angle
            // values that updateThumbnail passes are not used here.
            photoRepository.updateInitialView(thetaEntity, xmp)
            updateThumbnailLiveData.postValue(Event(Unit))
        }
    }

    fun updateThumbnail(
        thetaEntity: ThetaEntity,
        xmp: Xmp,
        elevationAngle: Float,
        horizontalAngle: Float,
        yaw: Float,
        pitch: Float,
        angle: Float,
        bitmap: Bitmap,
        retry: Boolean = false
    ) {
        viewModelScope.launch {
            photoRepository.updateThumbnail(
                thetaEntity,
                bitmap,
                elevationAngle,
                horizontalAngle,
                yaw,
                pitch,
                angle
            )
            // The write request is chosen only when all three conditions hold: a non-null result,
            // API 30 or later, and retry false. For example, on API 29, or with retry true,
            // control always goes to the else branch.
            if (photoRepository.updateInitialView(
                    thetaEntity,
                    xmp,
                    yaw,
                    pitch
                ) != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !retry
            ) {
                // Ask the user for write access to the media file
                needsPermissionLiveData.postValue(
                    MediaStore.createWriteRequest(
                        contentResolver,
                        mutableListOf(Uri.parse(thetaEntity.fileUri!!))
                    ).intentSender
                )
            } else {
                // In this branch updateInitialView is called again with the same arguments before
                // observers are notified.
                photoRepository.updateInitialView(thetaEntity, xmp, yaw, pitch)
                updateThumbnailLiveData.postValue(Event(Unit))
            }
        }
    }

    /**
     * Posts whatever MediaStoreResult the repository returns. Entity cleanup is a separate step in
     * postProcessDelete.
     */
    fun delete(thetaEntity: ThetaEntity) {
        viewModelScope.launch {
            val result = photoRepository.deleteFile(listOf(thetaEntity))
            deleteResultLiveData.postValue(Event(result))
        }
    }

    fun postProcessDelete(thetaEntity: ThetaEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            photoRepository.updateAndDeleteEntity(thetaEntity)
            // Success is posted without inspecting anything that updateAndDeleteEntity returns.
            deleteResultLiveData.postValue(Event(MediaStoreResult.Success))
        }
    }

    /**
     * Checks synchronously and returns at once. When the file is gone, its record is deleted in
     * the background, and false is returned before that deletion finishes.
     */
    fun isExistFile(thetaEntity: ThetaEntity): Boolean {
        return when (photoRepository.isExistFile(thetaEntity)) {
            true -> true
            false -> {
                viewModelScope.launch(Dispatchers.IO) {
                    photoRepository.deleteRecord(thetaEntity)
                }
                false
            }
        }
    }

    fun findOlderAndNewerFile(thetaEntity: ThetaEntity) {
        viewModelScope.launch {
            when (
                val olderAndNewerFile =
                    photoRepository.findOlderAndNewerFile(thetaEntity.id!!, thetaEntity.dateTime)
            ) {
                is DesiredFileResult.Success -> {
                    thetaEntityLiveData.postValue(Event(olderAndNewerFile.thetaEntityMap.toMutableMap()))
                }
                is DesiredFileResult.Fail -> {
                    // On Fail an empty map is still posted, so the observer gets an event it can
                    // handle as "nothing to navigate to".
                    thetaEntityLiveData.postValue(Event(mutableMapOf()))
                    Timber.e("no image or movie to navigate to")
                }
            }
        }
    }

    fun turnFavorite(thetaEntity: ThetaEntity) {
        // Flips the flag on the caller's object synchronously, before it is persisted, so that
        // object shows the new value immediately.
        thetaEntity.favorite = !thetaEntity.favorite
        viewModelScope.launch(Dispatchers.IO) {
            photoRepository.updateEntity(thetaEntity)
            firebaseRepository.sendFavoriteChanged(thetaEntity.favorite)
            updateFavoriteLiveData.postValue(Event(thetaEntity.favorite))
        }
    }

    /**
     * Does not share anything itself. It posts Success or Failed carrying the same four arguments,
     * depending on whether there is an internet connection.
     */
    fun judgeEnabledNetwork(share: Share, thetaEntity: ThetaEntity, yaw: Double, pitch: Double) {
        if (wifiRepository.isConnectedToInternet()) {
            shareLiveData.postValue(Event(ShareResult.Success(share, thetaEntity, yaw, pitch)))
        } else {
            shareLiveData.postValue(
                Event(
                    ShareResult.Failed(
                        share,
                        thetaEntity,
                        yaw,
                        pitch
                    )
                )
            )
        }
    }

    /**
     * The progress dialog is requested first. Output goes to temp.mp4 in the app's files
     * directory. The display name has every "JPG" replaced by "MP4", so "A.JPG" becomes "A.MP4".
     */
    fun writeAnimation(context: Context, thetaEntity: ThetaEntity, thumbnailUri: Uri) {
        visibleAnimationPhotoDialogLiveData.postValue(Event(true))
        val displayName =
            photoRepository.createAnimationPhotoDisplayName(thetaEntity.appFileName!!)
        val tempFile = File(context.filesDir, TEMP_FILE_NAME)
        val listener = object : Animation.OnListener {
            override fun onComplete(result: ConvertResult) {
                Timber.d("onComplete($result)")
                when (result) {
                    // On success the temp file is deleted only after saveAnimation returns inside
                    // the coroutine. For any other result it is deleted at once.
                    ConvertResult.SUCCESS -> viewModelScope.launch {
                        photoRepository.saveAnimation(
                            TEMP_FILE_NAME,
                            displayName.replace(
                                "JPG",
                                "MP4"
                            )
                        )
                        tempFile.delete()
                    }
                    else -> tempFile.delete()
                }
                // Posted without waiting for the save coroutine, so true can reach observers
                // before the MP4 is saved.
                animationPhotoResultLiveData.postValue(
                    Event(
                        when (result) {
                            ConvertResult.SUCCESS -> true
                            else -> false
                        }
                    )
                )
                // Sent on every completion, whether or not it succeeded, but only when a model is
                // available.
                ThetaObject.getModel()?.let {
                    firebaseRepository.sendTakeAnimation(it)
                }
            }

            override fun onProgress(progress: Int) {
                Timber.d("onProgress(progress: $progress)")
                animationPhotoProgressLiveData.postValue(progress)
            }
        }
        // The new instance replaces any earlier reference, so an earlier Animation can no longer
        // be cancelled from here.
        animation = Animation(
            context,
            Uri.parse(thetaEntity.fileUri!!),
            TEMP_FILE_NAME,
            thumbnailUri,
            listener
        )
    }

    fun cancelWrite() {
        viewModelScope.launch {
            // Runs on viewModelScope's default dispatcher, not IO.
            animation?.cancel()
        }
    }

    fun saveAnimationImageToGallery(animationPhotoTempUri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            photoRepository.saveAnimationImageToGallery(animationPhotoTempUri)
        }
    }

    fun getTheta360MovieUrl(uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            // Posted as a raw value rather than an Event, so observers receive the latest result
            // again when they reattach.
            theta360UriLiveData.postValue(
                networkRepository.getTheta360ApiResult(
                    uri
                )
            )
        }
    }

    companion object {
        /**
         * The Animation output, the saveAnimation source and the file deleted afterwards are all
         * this same name, so they refer to the same file.
         */
        private const val TEMP_FILE_NAME = "temp.mp4"
    }
}

/*
 * Finishes a deferred conversion by saving the entity to the MediaStore. The converted file is
 * deleted whether or not that save worked. In move mode the camera copy is then deleted. Any
 * failure posts a DownloadError Event and returns early, which skips both cancelAllJob and the
 * Completed event.
 */
package com.galvitro.ui.main

import com.galvitro.common.event.Event
import com.galvitro.common.results.DownloadStateResult
import com.galvitro.common.results.MediaStoreResult
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.thetalibrary.values.DownloadErrors
import com.galvitro.thetalibrary.values.State
import java.io.File

/**
 * Saves the converted file to the MediaStore and, in move mode, deletes it from the camera.
 *
 * @param entity Entity
 * @param converted Converted file
 */
internal suspend fun MainViewModel.laterConvertOnComplete(entity: ThetaEntity, converted: File) {
    val mediaStoreResult = photoRepository.saveFile(entity, "temp_converted")
    converted.delete()
    when (mediaStoreResult) {
        MediaStoreResult.Fail -> {
            downloadStateLiveData.postValue(Event(DownloadStateResult.DownloadError(DownloadErrors.FAIL_SAVE)))
            return
        }
        else -> Unit
    }

    if (photoRepository.isTransferModeMove()) {
        val list = mutableListOf(entity)
        val response = networkRepository.deleteAsync(list)
        // A null response also counts as a failure and is reported as DISCONNECTED. Camera file
        // names are cleared only after the camera reports DONE.
        if (response?.state != State.DONE.value) {
            downloadStateLiveData.postValue(Event(DownloadStateResult.DownloadError(DownloadErrors.DISCONNECTED)))
            return
        }
        photoRepository.deleteCameraFileName(list)
    }

    cancelAllJob()
    downloadStateLiveData.postValue(Event(DownloadStateResult.Completed(entity)))
}

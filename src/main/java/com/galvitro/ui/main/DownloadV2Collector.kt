/*
 * Turns each DownloadResult emitted by the network download flow into view model state. The first
 * emission posts Start once. Progress values are rescaled when a conversion shares the progress
 * range, Error posts the error, and Cancel posts nothing. On Success, non-image files must first
 * pass a first-frame draw. Then either a later conversion is handed to the view model on SC2 or
 * SC2B, or the file is saved and, in move mode, deleted from the camera before Completed is
 * posted.
 */
package com.galvitro.ui.main

import android.provider.MediaStore
import com.galvitro.common.event.Event
import com.galvitro.common.results.DownloadResult
import com.galvitro.common.results.DownloadStateResult
import com.galvitro.common.results.MediaStoreResult
import com.galvitro.common.utils.PhotoUtil
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.values.DownloadErrors
import com.galvitro.thetalibrary.values.State
import kotlinx.coroutines.flow.FlowCollector

class DownloadV2Collector(
    private val model: MainViewModel,
    private val thetaEntity: ThetaEntity,
    private val isLaterConvert: Boolean,
    private val isBeforeConvert: Boolean
) : FlowCollector<DownloadResult> {
    override suspend fun emit(value: DownloadResult) {
        // Checked on every emission, so Start and the transport event are posted only while the
        // current state is something other than Start.
        if (model.downloadStateLiveData.value?.peekContent() != DownloadStateResult.Start) {
            model.downloadStateLiveData.postValue(
                Event(DownloadStateResult.Start)
            )
            model.firebaseRepository.sendTransport(
                PhotoUtil.isVideo(thetaEntity.cameraFileName),
                thetaEntity.fileSize.toLong()
            )
        }
        if (value is DownloadResult.Success) {
            val isSuccess: Boolean
            // Non-image media need a drawable first frame, and a Fail result is reported as
            // FAIL_PLAY; images skip this check.
            if (thetaEntity.mimeType != MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                val result = model.photoRepository.tryDrawFirstFrame()
                isSuccess = (result != MediaStoreResult.Fail)
            } else {
                isSuccess = true
            }
            if (!isSuccess) {
                model.downloadStateLiveData.postValue(
                    Event(
                        DownloadStateResult.DownloadError(
                            DownloadErrors.FAIL_PLAY
                        )
                    )
                )
                return
            } else if (isLaterConvert && (ThetaObject.isSC2() || ThetaObject.isSC2B())) {
                model.laterConvert(thetaEntity)
                model.firebaseRepository.sendTransportCompleted()
                return
            }
            val saveResult = model.photoRepository.saveFile(thetaEntity)
            if (saveResult == MediaStoreResult.Fail) {
                model.downloadStateLiveData.postValue(
                    Event(
                        DownloadStateResult.DownloadError(
                            DownloadErrors.FAIL_SAVE
                        )
                    )
                )
                return
            }
            if (model.photoRepository.isTransferModeMove()) {
                val list = mutableListOf<ThetaEntity>().also { list ->
                    list.add(thetaEntity)
                }

                // A null delete response also fails this check, because a null state never equals
                // the DONE value, so it is reported as DISCONNECTED.
                if (model.networkRepository.deleteAsync(list)?.state != State.DONE.value) {
                    model.downloadStateLiveData.postValue(
                        Event(
                            DownloadStateResult.DownloadError(
                                DownloadErrors.DISCONNECTED
                            )
                        )
                    )
                    return
                } else {
                    model.photoRepository.deleteCameraFileName(list)
                }
            }
            model.downloadStateLiveData.postValue(Event(DownloadStateResult.Completed(thetaEntity)))
            model.downloadJob = null
            model.firebaseRepository.sendTransportCompleted()
            return
        } else if (value is DownloadResult.Progress) {
            // With a conversion in the same transfer, the download covers only half of the progress range
            val progress = if (isBeforeConvert) {
                (value.progress / 2) + 50
            } else {
                // isBeforeConvert is checked first and wins if both flags are set. With the
                // conversion before, the +50 offset maps 40 to 70 in the upper half; with it
                // after, 40 becomes 20 in the lower half.
                if (isLaterConvert) {
                    value.progress / 2
                } else {
                    value.progress
                }
            }
            model.downloadProgressLiveData.postValue(progress)
            return
        } else if (value is DownloadResult.Error) {
            val error = value.error!!
            model.downloadStateLiveData.postValue(Event(DownloadStateResult.DownloadError(error)))
            return
        } else if (value is DownloadResult.Cancel) {
            // Cancel returns without posting anything, unlike downloadV1, which posts
            // DownloadCancel.
            return
        }
    }
}

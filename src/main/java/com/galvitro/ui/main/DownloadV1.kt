/*
 * Downloads one camera object over PTP/IP and reports the outcome through the view model's
 * download state LiveData. It posts Start once and fetches the file, routing progress through
 * DownLoadResultListener. On success it re-reads the object info, saves the file through the photo
 * repository and, in move mode, deletes the object from the camera. Each failing step posts a
 * DownloadError and returns early, so Completed is posted only when every step succeeded.
 */
package com.galvitro.ui.main

import com.galvitro.common.event.Event
import com.galvitro.common.results.DownloadResult
import com.galvitro.common.results.DownloadStateResult
import com.galvitro.common.results.MediaStoreResult
import com.galvitro.common.results.PtpipResult
import com.galvitro.common.utils.PhotoUtil
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.thetalibrary.values.DownloadErrors

suspend fun downloadV1(model: MainViewModel, thetaEntity: ThetaEntity) {
    // Non-null asserted: a null objectHandle throws before any state is posted.
    val objectHandle = thetaEntity.objectHandle!!
    // Start and the transport event are sent only when the current state is not already Start, so
    // consecutive calls while Start is current do not repeat them.
    if (model.downloadStateLiveData.value?.peekContent() != DownloadStateResult.Start) {
        model.downloadStateLiveData.postValue(
            Event(DownloadStateResult.Start)
        )
        model.firebaseRepository.sendTransport(
            PhotoUtil.isVideo(thetaEntity.cameraFileName),
            thetaEntity.fileSize.toLong()
        )
    }

    val downloadResult = model.ptpipRepository.downloadFile(
        objectHandle,
        model.context,
        DownLoadResultListener(model)
    )

    when (downloadResult) {
        is DownloadResult.Success -> {
            // Object info is re-read after the transfer, and a null result is reported as
            // DISCONNECTED.
            val objectInfo = model.ptpipRepository.getObjectInfo(objectHandle)
            if (objectInfo == null) {
                model.downloadStateLiveData.postValue(
                    Event(
                        DownloadStateResult.DownloadError(
                            DownloadErrors.DISCONNECTED
                        )
                    )
                )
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
            // The camera copy is deleted only after the local save succeeded, so a failed save
            // never removes the file from the camera.
            if (model.photoRepository.isTransferModeMove()) {
                val deleteResult = model.ptpipRepository.deleteObject(objectHandle)
                if (deleteResult != PtpipResult.Success) {
                    model.downloadStateLiveData.postValue(
                        Event(
                            DownloadStateResult.DownloadError(
                                DownloadErrors.DISCONNECTED
                            )
                        )
                    )
                    return
                }

                val list = mutableListOf(thetaEntity)
                model.photoRepository.deleteCameraFileName(list)
            }
            model.downloadStateLiveData.postValue(Event(DownloadStateResult.Completed(thetaEntity)))
            model.firebaseRepository.sendTransportCompleted()
            // downloadJob is cleared only on this success path; the error and cancel paths leave
            // it set.
            model.downloadJob = null
        }
        is DownloadResult.Error -> {
            // The error payload is non-null asserted, so a null error throws instead of posting.
            val error = downloadResult.error!!
            model.downloadStateLiveData.postValue(Event(DownloadStateResult.DownloadError(error)))
            return
        }
        is DownloadResult.Cancel -> {
            model.downloadStateLiveData.postValue(Event(DownloadStateResult.DownloadCancel))
            return
        }
        else -> {}
    }
}

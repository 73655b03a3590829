/*
 * Forwards callbacks from a conversion coroutine to the share view model. Progress goes to a
 * LiveData. On completion the output file is saved or deleted and the outcome is tracked, then the
 * result is posted as a one-shot event.
 */
package com.galvitro.ui.share

import android.net.Uri
import android.os.Build

import com.galvitro.common.event.Event
import com.galvitro.convertlibrary.BaseCoroutine
import com.galvitro.convertlibrary.values.ConvertResult

import kotlinx.coroutines.isActive

class TrimVideoListener(
    private val model: ShareViewModel,
    private val outputUri: Uri
) : BaseCoroutine.OnConvertListener {

    override fun onProgress(progress: Double) {
        // toInt truncates, so a progress of 42.9 is posted as 42.
        model.progressTrimmerLiveData.postValue(progress.toInt())
    }

    override fun onComplete(convertResult: ConvertResult) {
        if (convertResult == ConvertResult.SUCCESS) {
            model.photoRepository.saveExportedVideo(outputUri, "temp_exported2.mp4")
            // The output is inserted as a file only on Android 10 (API 29) and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                model.photoRepository.insertFile(outputUri)
            }
            model.firebaseRepository.trackTrimSucceeded()
        } else {
            model.photoRepository.deleteFile(outputUri)
            model.firebaseRepository.trackTrimFailed()
        }

        // The result is posted only while the view model still holds a trimmer that is active; a
        // null or inactive trimmer gets no event.
        model.trimmer?.let {
            if (it.isActive) {
                model.trimmingResultLiveData.postValue(Event(convertResult))
            }
        }
    }
}

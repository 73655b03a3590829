/*
 * Receives callbacks from a conversion run and forwards them to the share view model. Progress
 * goes out as a whole-number percentage. On completion the output file is either kept and
 * registered or deleted, then the result event is posted and the model's conversion reference is
 * cleared.
 */
package com.galvitro.ui.share

import android.net.Uri
import android.os.Build
import com.galvitro.common.event.Event
import com.galvitro.convertlibrary.BaseCoroutine
import com.galvitro.convertlibrary.values.ConvertResult
import kotlinx.coroutines.isActive

internal class ConvertListener(
    private val model: ShareViewModel,
    private val outputUri: Uri
) : BaseCoroutine.OnConvertListener {

    override fun onProgress(progress: Double) {
        // Progress arrives as a fraction; 0.456 becomes 45, because toInt truncates instead of
        // rounding.
        model.progressConvertLiveData.postValue((progress * 100).toInt())
    }

    override fun onComplete(convertResult: ConvertResult) {
        if (convertResult == ConvertResult.SUCCESS) {
            model.photoRepository.saveExportedVideo(outputUri, "temp_exported1.mp4")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                model.photoRepository.insertFile(outputUri)
            }
        } else {
            model.photoRepository.deleteFile(outputUri)
        }
        // Report the result only while the conversion is still active
        model.convert?.also {
            if (it.isActive) {
                model.convertResultLiveData.postValue(Event(convertResult))
            }
        }
        model.convert = null
    }
}

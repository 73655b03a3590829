/*
 * Walks the camera thumbnail items in order and fetches each missing thumbnail, inside a
 * coroutineScope so cancellation can stop the loop. Section items are skipped, and so are entities
 * that already have a cameraThumbFileName. When ThetaObject.isV1() is true the image comes from
 * ptpipRepository and is cropped to a circle; otherwise it is downloaded through networkRepository
 * using fileUrl and projectionType. Each saved thumbnail posts an Event carrying the entity.
 */
package com.galvitro.ui.main

import com.galvitro.common.event.Event
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.utils.ImageUtility
import com.galvitro.ui.main.camera.CameraThumbnailItem
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive

/**
 * Acquire thumbnail File from the camera.
 *
 */
internal suspend fun MainViewModel.getCameraThumbnail(list: List<CameraThumbnailItem>) = coroutineScope {
    list.forEach {
        // Checked once per item, so a cancelled scope throws before another camera request starts.
        ensureActive()
        if (it !is CameraThumbnailItem.Thumbnail) {
            return@forEach
        }
        if (!it.thetaEntity.cameraThumbFileName.isNullOrEmpty()) {
            return@forEach
        }
        if (ThetaObject.isV1()) {
            val thumbObject = ptpipRepository.getThumb(it.thetaEntity.objectHandle!!)
            if (thumbObject != null) {
                val circleThumb = ImageUtility.createCircleThumb(thumbObject.imageObject)
                if (circleThumb != null) {
                    saveThumb(it.thetaEntity, circleThumb)
                    downloadFileThumbLiveData.postValue(Event(it.thetaEntity))
                }
            }
        } else {
            if (it.thetaEntity.fileUrl != null) {
                val thumbBitmap = networkRepository.downloadFileThumb(it.thetaEntity.fileUrl!!, it.thetaEntity.projectionType!!)
                thumbBitmap?.let { bitmap ->
                    saveThumb(it.thetaEntity, bitmap)
                    downloadFileThumbLiveData.postValue(Event(it.thetaEntity))
                }
            }
        }
    }
}

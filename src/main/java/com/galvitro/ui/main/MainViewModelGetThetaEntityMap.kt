/*
 * Loads a camera's thumbnail entities the same way as the flat list does. It groups them by the
 * local date string DateTimeUtil returns for each dateTime, then posts one flat list in which each
 * date Section is followed by its Thumbnail items.
 */
package com.galvitro.ui.main

import com.galvitro.db.entity.ThetaEntity
import com.galvitro.thetalibrary.utils.DateTimeUtil
import com.galvitro.ui.main.camera.CameraThumbnailItem
import com.galvitro.values.CameraAlbumType

/**
 * Acquire a Map of ThetaEntity.
 * @param cameraAlbumType Camera Album Type
 * @param serialNumber Serial number
 */
internal suspend fun MainViewModel.getThetaEntityMap(cameraAlbumType: CameraAlbumType, serialNumber: String) {
    val list: MutableList<ThetaEntity> = when (cameraAlbumType) {
        CameraAlbumType.NOT_TRANSFERRED -> {
            photoRepository.findCameraThumbnail(serialNumber, false).toMutableList()
        }
        CameraAlbumType.TRANSFERRED -> {
            photoRepository.findCameraThumbnail(serialNumber, true).toMutableList()
        }
        CameraAlbumType.ALL -> {
            photoRepository.findCameraThumbnail(serialNumber).toMutableList()
        }
    }
    val map = mutableMapOf<String, MutableList<ThetaEntity>>()
    for (item in list) {
        // mutableMapOf keeps keys in first-seen order, so sections follow the row order of the
        // repository result. An entity whose date already has a key is appended to that date's
        // list.
        if (map[DateTimeUtil.toLocalDate(context, item.dateTime)] != null) {
            map[DateTimeUtil.toLocalDate(context, item.dateTime)]?.add(item)
            map[DateTimeUtil.toLocalDate(context, item.dateTime)] = map[DateTimeUtil.toLocalDate(context, item.dateTime)]!!
        } else {
            map[DateTimeUtil.toLocalDate(context, item.dateTime)] = mutableListOf(item)
        }
    }

    val mapList = mutableListOf<CameraThumbnailItem>()
    for ((k, v) in map) {
        mapList.add(CameraThumbnailItem.Section(k))
        for (thetaEntity in v) {
            // Every thumbnail starts with both flags false.
            mapList.add(CameraThumbnailItem.Thumbnail(thetaEntity, false, false))
        }
    }

    cameraThumbnailLiveData.postValue(mapList)
}

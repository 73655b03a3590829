/*
 * Loads the stored thumbnail entities for one camera serial number, filtered by album type. The
 * boolean passed to findCameraThumbnail selects transferred (true) or not transferred (false)
 * entities, and ALL leaves it out. The result is posted once as an Event on allEntitiesLiveData.
 */
package com.galvitro.ui.main

import com.galvitro.common.event.Event
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.values.CameraAlbumType

/**
 * Acquire a ThetaEntity list.
 * @param cameraAlbumType Camera Album Type
 * @param serialNumber Serial number
 */
internal suspend fun MainViewModel.getThetaEntityList(cameraAlbumType: CameraAlbumType, serialNumber: String) {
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
    allEntitiesLiveData.postValue(Event(list))
}

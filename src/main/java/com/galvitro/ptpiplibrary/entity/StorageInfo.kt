package com.galvitro.ptpiplibrary.entity

import com.galvitro.thetalibrary.utils.ByteUtil

/**
 * PTP StorageInfo dataset: storage type, filesystem type and access capability (2 bytes each),
 * max capacity and free space in bytes (8 bytes each), then free space in images (4 bytes).
 */
class StorageInfo(payload: ByteArray) {
    val freeSpaceInImages: Int = ByteUtil.decodeByteToInt(payload, FREE_SPACE_IN_IMAGES_OFFSET)

    companion object {
        private const val FREE_SPACE_IN_IMAGES_OFFSET = 22
    }
}

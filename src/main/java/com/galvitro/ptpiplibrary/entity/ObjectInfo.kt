package com.galvitro.ptpiplibrary.entity

import com.galvitro.thetalibrary.utils.ByteUtil

/**
 * PTP ObjectInfo dataset: fixed fields up to the sequence number (52 bytes), then the file name
 * and the capture date as PTP strings ("YYYYMMDDThhmmss", so they sort by time).
 */
class ObjectInfo(payload: ByteArray) {
    val objectFormat: Int = ByteUtil.decodeByteToShort(payload, OBJECT_FORMAT_OFFSET).toInt() and 0xFFFF
    val thumbCompressedSize: Int = ByteUtil.decodeByteToInt(payload, THUMB_COMPRESSED_SIZE_OFFSET)
    val filename: String
    val captureDate: String

    init {
        var offset = FILENAME_OFFSET
        filename = ByteUtil.decodeByteToString(payload, offset)
        offset += ByteUtil.loadOffsetAfterString(filename)
        captureDate = ByteUtil.decodeByteToString(payload, offset)
    }

    companion object {
        private const val OBJECT_FORMAT_OFFSET = 4
        private const val THUMB_COMPRESSED_SIZE_OFFSET = 14
        private const val FILENAME_OFFSET = 52
    }
}

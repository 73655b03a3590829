package com.galvitro.ptpiplibrary.entity

// The first 4 bytes of the payload hold the packet size, the rest the storage IDs.
class StorageIds(payload: ByteArray) {
    private val sizePacket = ByteArray(4)
    /**
     * A payload shorter than 4 bytes gives a negative size here, so construction throws
     * NegativeArraySizeException.
     */
    private val storageIds = ByteArray(payload.size - 4)

    init {
        var index = 0
        payload.forEachIndexed { i, byte ->
            if (i < 4) {
                sizePacket[i] = byte
            } else {
                // Byte i of the payload lands at i - 4.
                storageIds[index] = byte
                index++
            }
        }
    }

    fun getStorageId() {

    }

}

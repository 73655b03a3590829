package com.galvitro.ptpiplibrary.entity

import com.galvitro.thetalibrary.utils.ByteUtil

/**
 * PTP ObjectHandle array: the number of handles (4 bytes), then one 4-byte handle each.
 */
class ObjectHandles(private val payload: ByteArray) {
    val size: Int = ByteUtil.decodeByteToInt(payload, 0)

    fun getObjectHandle(index: Int): Int = ByteUtil.decodeByteToInt(payload, 4 + index * 4)
}

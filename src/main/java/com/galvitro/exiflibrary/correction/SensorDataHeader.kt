/*
 * Reads the header of a sensor block: the two bytes at offset 8 select the byte order, and then
 * count, samplingRate and unitSize are read from offsets 0, 4 and 6.
 */
package com.galvitro.exiflibrary.correction

import java.nio.ByteBuffer
import java.nio.ByteOrder

class SensorDataHeader(byteArray: ByteArray) {
    companion object {
        private const val HEADER_INDEX_ENDIAN = 8
        private val BYTES_LITTLE_ENDIAN = byteArrayOf(0x23, 0x01)
    }

    val count: Int
    private val samplingRate: Short
    val unitSize: Short
    val byteOrder: ByteOrder

    init {
        val byteBuffer = ByteBuffer.wrap(byteArray)
        byteBuffer.position(HEADER_INDEX_ENDIAN)

        val endian = ByteArray(2)
        byteBuffer.get(endian)

        // Any other pair of bytes, including a damaged one, falls back to big-endian.
        byteOrder = if (endian.contentEquals(BYTES_LITTLE_ENDIAN)) {
            ByteOrder.LITTLE_ENDIAN
        } else {
            ByteOrder.BIG_ENDIAN
        }

        byteBuffer.position(0)
        // The order must be set before the reads below, or the multi-byte fields come out
        // byte-swapped.
        byteBuffer.order(byteOrder)

        count = byteBuffer.getInt()
        samplingRate = byteBuffer.getShort()
        unitSize = byteBuffer.getShort()
    }
}

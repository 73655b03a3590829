/*
 * Extracts the total data length from a data-packet body once, at construction.
 */
package com.galvitro.ptpiplibrary.response

import com.galvitro.thetalibrary.utils.ByteUtil
import java.nio.ByteOrder

class DataPacketResponse(
    header: ByteArray,
    val body: ByteArray
) : Response(header) {

    val totalDataLength: Int = loadTotalDataLength(body)

    private fun loadTotalDataLength(body: ByteArray): Int {
        var j = 0
        val start = NUMBER_OF_ELEMENTS_LENGTH
        val totalLengthByte = ByteArray(8)
        // Copies up to eight bytes from offset 4. If the body is short, the remaining bytes stay
        // zero, and the little-endian long is narrowed to Int.
        for(i in start until minOf(body.size, start + totalLengthByte.size)) {
            totalLengthByte[j] = body[i]
            j++
        }
        return ByteUtil.decodeByteToLong(totalLengthByte, 0, ByteOrder.LITTLE_ENDIAN).toInt()
    }

    companion object {
    }
}

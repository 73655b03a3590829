/*
 * Decodes the common 8-byte packet header, a 4-byte length followed by a 4-byte packet type.
 * Subclass init blocks run after these fields are set. responseType gives null for unknown types.
 */
package com.galvitro.ptpiplibrary.response

import com.galvitro.ptpiplibrary.values.ResponseType
import com.galvitro.thetalibrary.utils.ByteUtil

open class Response(
    byteArray: ByteArray
) {
    val length: Int = loadPacketLength(byteArray)
    private val packetType: Int = loadPacketType(byteArray)

    val responseType
        get() = ResponseType.getFromValue(packetType)

    private fun loadPacketLength(header: ByteArray): Int {
        // copyOf pads with zeros when the header is shorter than four bytes.
        return ByteUtil.decodeByteToInt(header.copyOf(NUMBER_OF_ELEMENTS_LENGTH), 0)
    }

    private fun loadPacketType(header: ByteArray): Int {
        return ByteUtil.decodeByteToInt(header.copyOfRange(NUMBER_OF_ELEMENTS_LENGTH, PACKET_HEADER_LENGTH), 0)
    }

    companion object {
        const val PACKET_HEADER_LENGTH = 8
        const val NUMBER_OF_ELEMENTS_LENGTH = 4
    }
}

/*
 * Each field is written through ByteUtil into one ByteArrayOutputStream, so the order of the
 * writes in createPayload is the order on the wire. An instance built with the default arguments
 * gets a new random GUID.
 */
package com.galvitro.ptpiplibrary.request

import com.galvitro.thetalibrary.utils.ByteUtil
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.UUID

/**
 * PTP/IP Init Command Request packet: length, packet type 1, a 16-byte GUID, the friendly name
 * in null-terminated UTF-16LE and the protocol version 1.0.
 */
class CommandRequest(
    private val guid: UUID = UUID.randomUUID(),
    private val friendlyName: String = FRIENDLY_NAME
) {
    @Throws(IOException::class)
    fun createPayload(): ByteArray {
        // The NUL is appended before encoding, so it takes two bytes like every other character:
        // the default name "Android" plus NUL is 8 characters, or 16 bytes.
        val name = (friendlyName + "\u0000").toByteArray(Charsets.UTF_16LE)
        val byteArrayOutputStream = ByteArrayOutputStream()
        // The length field counts the whole packet: 0x1C (28) fixed bytes (length 4, type 4, GUID
        // 16, version 4) plus the encoded name. For the default name that is 28 + 16 = 44.
        byteArrayOutputStream.write(ByteUtil.encodeIntTo4bytes(COMMAND_REQUEST_LENGTH + name.size))
        byteArrayOutputStream.write(ByteUtil.encodeIntTo4bytes(COMMAND_REQUEST))
        byteArrayOutputStream.write(ByteUtil.encodeLongToByte(guid.mostSignificantBits))
        byteArrayOutputStream.write(ByteUtil.encodeLongToByte(guid.leastSignificantBits))
        byteArrayOutputStream.write(name)
        byteArrayOutputStream.write(ByteUtil.encodeIntTo4bytes(PROTOCOL_VERSION))
        return byteArrayOutputStream.toByteArray()
    }

    companion object {
        private const val COMMAND_REQUEST_LENGTH = 0x1C
        private const val COMMAND_REQUEST = 0x1
        private const val PROTOCOL_VERSION = 0x00010000
        private const val FRIENDLY_NAME = "Android"
    }
}

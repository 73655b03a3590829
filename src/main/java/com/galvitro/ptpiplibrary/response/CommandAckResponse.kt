/*
 * Parses an init command ack body at fixed offsets: connection number, GUID, friendly name, then
 * protocol version. It reads this.length, which the Response constructor has already decoded from
 * the header. All parsing runs once in init, so the properties are read-only afterwards.
 */
package com.galvitro.ptpiplibrary.response

import com.galvitro.thetalibrary.utils.ByteUtil

class CommandAckResponse(
    header: ByteArray,
    val body: ByteArray
) : Response(header) {

    var guid: String = ""
        private set
    var friendlyName: String = ""
        private set
    var connectionNumber: Int = 0
        private set
    var protocolVersion: Int = 0
        private set

    init {
        var i = 0
        var j = 0
        guid = ""
        friendlyName = ""

        // Bytes 0 to 15 must exist: four for the connection number, eight for the GUID and at
        // least four more. A shorter body throws IllegalArgumentException.
        require(body.size >= 16) { "Invalid command ack body size: ${body.size}" }

        val connectionNumberByte = ByteArray(4)
        while (i < 4) {
            connectionNumberByte[j] = body[i]
            i++
            j++
        }
        connectionNumber = ByteUtil.decodeByteToInt(connectionNumberByte, 0)

        i = 4
        j = 0
        val guidByte = ByteArray(8)
        while (i < 12) {
            guidByte[j] = body[i]
            i++
            j++
        }
        guid = ByteUtil.decodeBytesForGUID(guidByte)

        i = 12
        j = 0
        // The name ends four bytes before the packet end, measured as length minus the 8-byte
        // header or as the body size, whichever is smaller, and never before offset 12. Example:
        // length 40 and body 32 give min(28, 28) = 28, so the name is bytes 12..27 and the version
        // is bytes 28..31.
        val friendlyNameLimit = minOf(this.length - PACKET_HEADER_LENGTH - 4, body.size - 4).coerceAtLeast(12)
        val friendlyNameByte = ByteArray(friendlyNameLimit + 4)
        while (i < friendlyNameLimit) {
            friendlyNameByte[j] = body[i]
            i++
            j++
        }
        friendlyName = String(friendlyNameByte, Charsets.UTF_8)

        i = friendlyNameLimit
        j = 0
        val protocolVersionByte = ByteArray(NUMBER_OF_ELEMENTS_LENGTH)
        val protocolVersionLimit = friendlyNameLimit + 4
        while (i < protocolVersionLimit) {
            protocolVersionByte[j] = body[i]
            i++
            j++
        }
        protocolVersion = ByteUtil.decodeByteToInt(protocolVersionByte, 0)
    }

    companion object {
    }
}

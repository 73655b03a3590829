/*
 * Builds the data-phase packets that follow an Operation Request with the same transactionId. The
 * parent's createPayload builds the request itself. createStartDataPacket announces data.size, and
 * createEndDataPacket then carries the bytes of data. The two packets must therefore be built from
 * the same data.
 */
package com.galvitro.ptpiplibrary.request

import com.galvitro.thetalibrary.utils.ByteUtil
import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * An Operation Request followed by the data it sends: a Start Data packet (type 9) with the
 * total length, then an End Data packet (type 0xC) that carries the data.
 */
class SendDataRequest : OperationRequest() {
    var data: ByteArray = ByteArray(0)

    @Throws(IOException::class)
    fun createStartDataPacket(): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        byteArrayOutputStream.write(ByteUtil.encodeIntTo4bytes(START_DATA_PACKET_LENGTH))
        byteArrayOutputStream.write(ByteUtil.encodeIntTo4bytes(START_DATA_PACKET))
        byteArrayOutputStream.write(ByteUtil.encodeIntTo4bytes(transactionId))
        // The size is followed by four zero bytes. That makes five 4-byte fields, the 0x14 (20) of
        // START_DATA_PACKET_LENGTH.
        byteArrayOutputStream.write(ByteUtil.encodeIntTo4bytes(data.size))
        byteArrayOutputStream.write(ByteUtil.encodeIntTo4bytes(0))
        return byteArrayOutputStream.toByteArray()
    }

    @Throws(IOException::class)
    fun createEndDataPacket(): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // The length covers the three 4-byte fields (0xC = 12) plus the data, so 100 bytes of data
        // give 112.
        byteArrayOutputStream.write(ByteUtil.encodeIntTo4bytes(END_DATA_PACKET_LENGTH + data.size))
        byteArrayOutputStream.write(ByteUtil.encodeIntTo4bytes(END_DATA_PACKET))
        byteArrayOutputStream.write(ByteUtil.encodeIntTo4bytes(transactionId))
        byteArrayOutputStream.write(data)
        return byteArrayOutputStream.toByteArray()
    }

    companion object {
        private const val START_DATA_PACKET_LENGTH = 0x14
        private const val START_DATA_PACKET = 0x9
        private const val END_DATA_PACKET_LENGTH = 0xC
        private const val END_DATA_PACKET = 0xC
    }
}

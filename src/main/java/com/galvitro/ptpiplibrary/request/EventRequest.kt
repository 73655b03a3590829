/*
 * Builds an event request packet from three 4-byte integer fields written in order: total length,
 * request type, and the connection number given at construction.
 */
package com.galvitro.ptpiplibrary.request

import com.galvitro.thetalibrary.utils.ByteUtil
import java.io.ByteArrayOutputStream
import java.io.IOException

class EventRequest(private val connectionNumber: Int) {
    companion object {
        /**
         * Equals 12, which is the three 4-byte fields together.
         */
        private const val EVENT_REQUEST_LENGTH = 0xC
        private const val EVENT_REQUEST = 0x3
    }

    @Throws(IOException::class)
    fun createPayload(): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        byteArrayOutputStream.write(ByteUtil.encodeIntTo4bytes(EVENT_REQUEST_LENGTH))
        byteArrayOutputStream.write(ByteUtil.encodeIntTo4bytes(EVENT_REQUEST))
        byteArrayOutputStream.write(ByteUtil.encodeIntTo4bytes(connectionNumber))

        return byteArrayOutputStream.toByteArray()
    }
}

/*
 * Builds the bytes of one PTP/IP Operation Request from the fields set on an instance.
 * createPayload writes a fixed 18-byte header and then 4 bytes for each non-null parameter. The
 * first field holds that total length.
 */
package com.galvitro.ptpiplibrary.request

import com.galvitro.ptpiplibrary.values.OperationCode
import com.galvitro.thetalibrary.utils.ByteUtil
import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * PTP/IP Operation Request packet: length, packet type 6, data phase info, operation code,
 * transaction id and the parameters that were set, in order.
 */
open class OperationRequest {
    var operationCode: OperationCode? = null
    var transactionId: Int = 0
    var dataPhaseInfo: Int = 0
    var parameter1: Int? = null
    var parameter2: Int? = null
    var parameter3: Int? = null
    var parameter4: Int? = null
    var parameter5: Int? = null

    @Throws(IOException::class)
    fun createPayload(): ByteArray {
        // A null parameter is skipped wherever it sits. If parameter1 and parameter3 are set, two
        // parameters are sent, and parameter3's value lands in the second slot.
        val parameters = listOfNotNull(parameter1, parameter2, parameter3, parameter4, parameter5)
        val byteArrayOutputStream = ByteArrayOutputStream()
        // 0x12 is the 18 header bytes written below (4 + 4 + 4 + 2 + 4). With two parameters the
        // length is 18 + 8 = 26.
        byteArrayOutputStream.write(ByteUtil.encodeIntTo4bytes(OPERATION_REQUEST_LENGTH + parameters.size * 4))
        byteArrayOutputStream.write(ByteUtil.encodeIntTo4bytes(OPERATION_REQUEST))
        byteArrayOutputStream.write(ByteUtil.encodeIntTo4bytes(dataPhaseInfo))
        // operationCode must be set before this call, or the !! throws.
        byteArrayOutputStream.write(ByteUtil.encodeShortTo2bytes(operationCode!!.value))
        byteArrayOutputStream.write(ByteUtil.encodeIntTo4bytes(transactionId))
        for (parameter in parameters) {
            byteArrayOutputStream.write(ByteUtil.encodeIntTo4bytes(parameter))
        }
        return byteArrayOutputStream.toByteArray()
    }

    companion object {
        private const val OPERATION_REQUEST_LENGTH = 0x12
        private const val OPERATION_REQUEST = 0x6
    }
}

/*
 * Decodes the two-byte response code at the start of the body; codes missing from ResponseCode
 * give null.
 */
package com.galvitro.ptpiplibrary.response

import com.galvitro.ptpiplibrary.values.ResponseCode
import com.galvitro.thetalibrary.utils.ByteUtil

class CommandResponse(
    header: ByteArray,
    val body: ByteArray
) : Response(header) {

    private var responseCodeValue: Int = loadResponseCode(body)

    val responseCode
        get() = ResponseCode.getFromValue(responseCodeValue)

    private fun loadResponseCode(body: ByteArray): Int {
        // Masking with 0xFFFF keeps codes above 0x7FFF, such as 0xA001, positive.
        return ByteUtil.decodeByteToShort(body.copyOfRange(0, 2), 0).toInt() and 0xFFFF
    }

    companion object {
        private const val CMD_ACK_PACKET_GUID_OFFSET = 12 //8 + 4
    }
}

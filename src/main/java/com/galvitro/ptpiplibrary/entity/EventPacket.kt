package com.galvitro.ptpiplibrary.entity

import com.galvitro.thetalibrary.utils.ByteUtil

/**
 * PTP/IP Event packet: length (4), packet type (4), event code (2), transaction id (4) and
 * parameter 1..3 (4 each).
 */
class EventPacket(packet: ByteArray) {
    val eventCode: Short = ByteUtil.decodeByteToShort(packet, 8)
    val transactionId: Int = ByteUtil.decodeByteToInt(packet, 10)
    val parameter1: Int = ByteUtil.decodeByteToInt(packet, 14)
}

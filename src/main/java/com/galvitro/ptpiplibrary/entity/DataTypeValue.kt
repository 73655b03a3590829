/*
 * Turns the raw bytes of one property value into a Long, choosing the decoder from the DataType's
 * type code each time value is read.
 */
package com.galvitro.ptpiplibrary.entity

import com.galvitro.ptpiplibrary.values.DataType
import com.galvitro.thetalibrary.utils.ByteUtil
import java.nio.ByteOrder

class DataTypeValue internal constructor(private val payload: ByteArray, private val dataType: DataType) {

    val value: Long
        get() {
            // Odd type codes are decoded as signed data, even ones as raw longs
            return when (dataType.type.toInt()) {
                1 -> ByteUtil.decodeBytesToSignedData(payload)
                // Codes 2, 4 and 6 read the bytes little-endian from index 0, while code 8 reads
                // them big-endian.
                2 -> ByteUtil.decodeByteToLong(payload, 0, ByteOrder.LITTLE_ENDIAN)
                3 -> ByteUtil.decodeBytesToSignedData(payload)
                4 -> ByteUtil.decodeByteToLong(payload, 0, ByteOrder.LITTLE_ENDIAN)
                5 -> ByteUtil.decodeBytesToSignedData(payload)
                6 -> ByteUtil.decodeByteToLong(payload, 0, ByteOrder.LITTLE_ENDIAN)
                7 -> ByteUtil.decodeBytesToSignedData(payload)
                8 -> ByteUtil.decodeByteToLong(payload, 0, ByteOrder.BIG_ENDIAN)
                else -> {
                    throw RuntimeException()
                }

            }
        }
}

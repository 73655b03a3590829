/*
 * Maps a PTP data type code to the width of its value. For example, type 6 gives 4 bytes, while
 * the string code and any unlisted code give 0.
 */
package com.galvitro.ptpiplibrary.values

/**
 * PTP data type code of a device property: 1..8 are INT8, UINT8, INT16, UINT16, INT32, UINT32,
 * INT64, UINT64 (odd codes signed); -1 (0xFFFF) is a string. size is the value's width in bytes,
 * 0 for a string (its length is read from the data).
 */
class DataType(val type: Short) {
    val size: Int
        get() = when (type.toInt()) {
            1, 2 -> 1
            3, 4 -> 2
            5, 6 -> 4
            7, 8 -> 8
            else -> 0
        }
}

/*
 * Maps each numeric type code to its element size in bytes, and turns a type code read as a Short
 * back into its enum entry by scanning all entries.
 */
package com.galvitro.exiflibrary.values

enum class DataType(val type: Short, val length: Int) {
    BYTE(1, 1), // 8 bit
    ASCII(2, 1), // 8 bit
    SHORT(3, 2), // 16 bit
    LONG(4, 4), // 32 bit
    RATIONAL(5, 8), // 2 LONG
    SBYTE(6, 1), // 8 bit
    UNDEFINED(7, 1),
    SSHORT(8, 2), // 16 bit signed
    SLONG(9, 4), // 32 bit signed
    SRATIONAL(10, 8), // 2 SLONG
    FLOAT(11, 4), // 32 bit
    DFLOAT(12, 8); // 64 bit

    /**
     * Byte size of count elements, equal to count * length for every entry; e.g. SHORT with count
     * 3 gives 6.
     */
    fun getLength(count: Int): Int {
        return when (this) {
            BYTE, ASCII, SBYTE, UNDEFINED -> count
            SHORT, SSHORT -> count * 2
            LONG, SLONG, FLOAT -> count * 4
            RATIONAL, SRATIONAL, DFLOAT -> count * 8
        }
    }

    companion object {
        /**
         * A null value or an unknown code returns null.
         */
        fun getFromValue(value: Short?): DataType? {
            for (tag in DataType.values()) {
                if (value != null && tag.type == value) {
                    return tag
                }
            }

            return null
        }
    }
}

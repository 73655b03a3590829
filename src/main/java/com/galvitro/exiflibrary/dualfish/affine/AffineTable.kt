/*
 * Holds decoded sample points of a cols x rows grid; fromRowData parses a raw byte block, and
 * consumers index the points through get.
 */
package com.galvitro.exiflibrary.dualfish.affine

import com.galvitro.exiflibrary.dualfish.accelsensor.byteToSInt
import com.galvitro.exiflibrary.dualfish.accelsensor.byteToSShort
import com.galvitro.mathlibrary.math.Vector2

/**
 * Grid of cols x rows sample points stored row-major; element i is at row i / cols, column i %
 * cols.
 */
class AffineTable(val cols: Int, val rows: Int, private val table: Array<Vector2?>) {

    /**
     * No bounds check beyond the array's own; i must be below the table length.
     */
    operator fun get(i: Int): Vector2? = table[i]

    companion object {
        /**
         * Layout: cols and rows as shorts at offsets 4 and 6, then from offset 8 pairs of 4-byte
         * ints (x then y), 8 bytes per point, fixed point with 8 fractional bits.
         */
        fun fromRowData(data: ByteArray): AffineTable {
            // Bytes 0 to 3 are not read here.
            val cols = data.byteToSShort(4)
            val rows = data.byteToSShort(4 + 2)

            // Entry count comes from data length, not cols * rows.
            val table = arrayOfNulls<Vector2>((data.size - 8) / 2 / 4)
            // Example: 88 bytes give (88 - 8) / 2 / 4 = 10 points; trailing bytes short of a full
            // 8 are dropped by integer division.
            for (i in table.indices) {
                // The value is widened to double before the division by 256, so the
                // fractional 8 bits are kept.
                val x = data.byteToSInt(8 + i * 8).toDouble() / 256
                // 8 / 2 is 4, so y sits 4 bytes after x; a raw -128 gives -0.5.
                val y = data.byteToSInt(8 + i * 8 + 8 / 2).toDouble() / 256
                table[i] = Vector2(x, y)
            }
            // cols and rows are passed as read, not checked against the table length.
            return AffineTable(cols.toInt(), rows.toInt(), table)
        }
    }
}

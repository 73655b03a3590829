/*
 * Holds one orientation sample decoded from raw bytes and turns it into a 3x3 rotation matrix. The
 * init block reads w, x, y and z as floats and then a long timestamp in the given byte order, so
 * rawData needs at least 24 bytes. toMatrixf normalizes the stored components in place before
 * filling the matrix, so after any toMatrixf call check compares normalized values.
 */
package com.galvitro.exiflibrary.correction

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.pow
import kotlin.math.sqrt

class QuaternionData(rawData: ByteArray, byteOrder: ByteOrder) {
    private var w: Float
    private var x: Float
    private var y: Float
    private var z: Float
    private var timestamp: Long

    /**
     * Uses exact float equality on all four components; the timestamp is ignored.
     */
    fun check(q: QuaternionData): Boolean {
        if (x == q.x && y == q.y && z == q.z && w == q.w) {
            return true
        }
        return false
    }

    /**
     * Returns the matrix in row-major order, with index r*3+c holding row r, column c. For
     * example, w=2 with the rest zero normalizes to w=1 and yields the identity matrix.
     */
    fun toMatrixf(): FloatArray {
        val matrixs = FloatArray(9)
        toMatrixf(matrixs)
        return matrixs
    }


    private fun toMatrixf(matrixs: FloatArray) {
        val norm =
            sqrt((w * w + x * x + y * y + z * z).toDouble())
        // A zero quaternion skips the division, which avoids NaN, and yields an all-zero matrix.
        if (norm != 0.0) {
            w /= norm.toFloat()
            x /= norm.toFloat()
            y /= norm.toFloat()
            z /= norm.toFloat()
        }
        matrixs[0] =
            (w.toDouble().pow(2.0) + x.toDouble().pow(2.0) - y.toDouble().pow(2.0) - z.toDouble()
                .pow(2.0)).toFloat()
        matrixs[1] = ((2.0) * (x * y - z * w)).toFloat()
        matrixs[2] = ((2.0) * (x * z + y * w)).toFloat()
        matrixs[3] = ((2.0) * (x * y + z * w)).toFloat()
        matrixs[4] =
            (w.toDouble().pow(2.0) - x.toDouble().pow(2.0) + y.toDouble().pow(2.0) - z.toDouble()
                .pow(2.0)).toFloat()
        matrixs[5] = ((2.0) * (y * z - x * w)).toFloat()
        matrixs[6] = ((2.0) * (x * z - y * w)).toFloat()
        matrixs[7] = ((2.0) * (y * z + x * w)).toFloat()
        matrixs[8] =
            (w.toDouble().pow(2.0) - x.toDouble().pow(2.0) - y.toDouble().pow(2.0) + z.toDouble()
                .pow(2.0)).toFloat()
    }

    init {
        val byteBuffer = ByteBuffer.wrap(rawData)
        byteBuffer.order(byteOrder)
        w = byteBuffer.getFloat()
        x = byteBuffer.getFloat()
        y = byteBuffer.getFloat()
        z = byteBuffer.getFloat()
        timestamp = byteBuffer.getLong()
    }
}

/*
 * Holds a 3x3 double matrix in row-major fields mRC and builds matrix products, the transpose, the
 * inverse and rotations about one axis each. No method changes the receiver: each returns a new
 * Matrix3, Vector3 or array. multi2, multi4 and multi5 all start from the inverse. They then
 * either conjugate it with quarter-turn rotations, rebuild it from angles taken out by toVector,
 * or take angles out of it directly. toFloat and toFloatForUniform export the same nine values in
 * row-major and column-major order.
 */
package com.galvitro.mathlibrary.math

import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

class Matrix3 {
    private var m11 = 0.0
    private var m12 = 0.0
    private var m13 = 0.0
    private var m21 = 0.0
    private var m22 = 0.0
    private var m23 = 0.0
    private var m31 = 0.0
    private var m32 = 0.0
    private var m33 = 0.0

    constructor(
        m11: Double,
        m12: Double,
        m13: Double,
        m21: Double,
        m22: Double,
        m23: Double,
        m31: Double,
        m32: Double,
        m33: Double
    ) {
        this.m11 = m11
        this.m12 = m12
        this.m13 = m13

        this.m21 = m21
        this.m22 = m22
        this.m23 = m23

        this.m31 = m31
        this.m32 = m32
        this.m33 = m33

    }

    /**
     * The no-argument constructor gives the identity; toInverted and multi start from it and then
     * overwrite all nine entries.
     */
    constructor() {
        this.m11 = 1.0
        this.m12 = 0.0
        this.m13 = 0.0

        this.m21 = 0.0
        this.m22 = 1.0
        this.m23 = 0.0

        this.m31 = 0.0
        this.m32 = 0.0
        this.m33 = 1.0
    }

    constructor(
        m11: Float, m12: Float, m13: Float,
        m21: Float, m22: Float, m23: Float,
        m31: Float, m32: Float, m33: Float
    ) : this(
        m11.toDouble(), m12.toDouble(), m13.toDouble(),
        m21.toDouble(), m22.toDouble(), m23.toDouble(),
        m31.toDouble(), m32.toDouble(), m33.toDouble()
    )

    /**
     * Reads the first nine values row by row; a shorter array throws
     * ArrayIndexOutOfBoundsException and extra values are ignored.
     */
    constructor(array: FloatArray) {
        m11 = array[0].toDouble()
        m12 = array[1].toDouble()
        m13 = array[2].toDouble()

        m21 = array[3].toDouble()
        m22 = array[4].toDouble()
        m23 = array[5].toDouble()

        m31 = array[6].toDouble()
        m32 = array[7].toDouble()
        m33 = array[8].toDouble()
    }


    /**
     * rotatePitch turns about the x axis and rotateRoll about the z axis, so the result is
     * Rx(-90°)·Rz(-90°)·inv·Rz(90°)·Rx(90°), which is P⁻¹·inv·P with P = Rz(90°)·Rx(90°).
     */
    fun multi2(): Matrix3 {
        val base = toInverted()
        val rotateRoll1 = rotatePitch(Math.PI / 2)
        val rotateYaw1 = rotateRoll(Math.PI / 2)
        val rotateYaw2 = rotateRoll(-Math.PI / 2)
        val rotateRoll2 = rotatePitch(-Math.PI / 2)

        // Products apply right to left to a column vector, so Rx(90°) acts first.
        return rotateRoll2.multi(rotateYaw2).multi(base).multi(rotateYaw1).multi(rotateRoll1)
    }

    /**
     * Builds the inverse as the adjugate over the determinant. Each aRC is the 2x2 minor of
     * element (C, R), so the minors are already transposed, and the signs below follow the
     * checkerboard cofactor pattern.
     */
    private fun toInverted(): Matrix3 {
        val newMatrix = Matrix3()

        val a11 = m22 * m33 - m23 * m32
        val a21 = m21 * m33 - m23 * m31
        val a31 = m21 * m32 - m22 * m31

        val a12 = m12 * m33 - m13 * m32
        val a22 = m11 * m33 - m13 * m31
        val a32 = m11 * m32 - m12 * m31

        val a13 = m12 * m23 - m13 * m22
        val a23 = m11 * m23 - m13 * m21
        val a33 = m11 * m22 - m12 * m21

        newMatrix.m11 = a11
        newMatrix.m12 = -a12
        newMatrix.m13 = a13

        newMatrix.m21 = -a21
        newMatrix.m22 = a22
        newMatrix.m23 = -a23

        newMatrix.m31 = a31
        newMatrix.m32 = -a32
        newMatrix.m33 = a33

        // Cofactor-free expansion by the rule of Sarrus over the original entries.
        val determinant =
            m11 * m22 * m33 + m12 * m23 * m31 + m13 * m21 * m32 - m13 * m22 * m31 - m12 * m21 * m33 - m11 * m23 * m32

        // e.g. for diag(2, 4, 5) the determinant is 40 and a11 = 20, giving m11 = 0.5. When the
        // determinant is exactly 0 the division is skipped and the unscaled adjugate is returned.
        if (determinant != 0.0) {
            newMatrix.m11 = a11 / determinant
            newMatrix.m12 = -a12 / determinant
            newMatrix.m13 = a13 / determinant

            newMatrix.m21 = -a21 / determinant
            newMatrix.m22 = a22 / determinant
            newMatrix.m23 = -a23 / determinant

            newMatrix.m31 = a31 / determinant
            newMatrix.m32 = -a32 / determinant
            newMatrix.m33 = a33 / determinant
        }

        return newMatrix
    }

    /**
     * Computes this·mat: entry RC is row R of this dotted with column C of mat. For example,
     * rotateRoll(a).multi(rotateRoll(b)) equals rotateRoll(a + b).
     */
    fun multi(mat: Matrix3): Matrix3 {
        val newMatrix = Matrix3()

        newMatrix.m11 = m11 * mat.m11 + m12 * mat.m21 + m13 * mat.m31
        newMatrix.m12 = m11 * mat.m12 + m12 * mat.m22 + m13 * mat.m32
        newMatrix.m13 = m11 * mat.m13 + m12 * mat.m23 + m13 * mat.m33

        newMatrix.m21 = m21 * mat.m11 + m22 * mat.m21 + m23 * mat.m31
        newMatrix.m22 = m21 * mat.m12 + m22 * mat.m22 + m23 * mat.m32
        newMatrix.m23 = m21 * mat.m13 + m22 * mat.m23 + m23 * mat.m33

        newMatrix.m31 = m31 * mat.m11 + m32 * mat.m21 + m33 * mat.m31
        newMatrix.m32 = m31 * mat.m12 + m32 * mat.m22 + m33 * mat.m32
        newMatrix.m33 = m31 * mat.m13 + m32 * mat.m23 + m33 * mat.m33

        return newMatrix
    }

    /**
     * Treats vec as a column vector and returns this·vec.
     */
    fun multi(vec: Vector3): Vector3 {
        val newX = m11 * vec.x + m12 * vec.y + m13 * vec.z
        val newY = m21 * vec.x + m22 * vec.y + m23 * vec.z
        val newZ = m31 * vec.x + m32 * vec.y + m33 * vec.z
        return Vector3(newX, newY, newZ)
    }

    /**
     * Swaps rows and columns; for a pure rotation this equals the inverse.
     */
    fun transpose(): Matrix3 {
        return Matrix3(m11, m21, m31, m12, m22, m32, m13, m23, m33)
    }

    fun toFloat(): FloatArray {
        val data = FloatArray(9)
        data[0] = m11.toFloat()
        data[1] = m12.toFloat()
        data[2] = m13.toFloat()

        data[3] = m21.toFloat()
        data[4] = m22.toFloat()
        data[5] = m23.toFloat()

        data[6] = m31.toFloat()
        data[7] = m32.toFloat()
        data[8] = m33.toFloat()
        return data
    }

    /**
     * Exports in column-major order, so the first three values are the first column; e.g. m12
     * lands at index 3 rather than 1.
     */
    fun toFloatForUniform(): FloatArray {
        val data = FloatArray(9)
        data[0] = m11.toFloat()
        data[1] = m21.toFloat()
        data[2] = m31.toFloat()

        data[3] = m12.toFloat()
        data[4] = m22.toFloat()
        data[5] = m32.toFloat()

        data[6] = m13.toFloat()
        data[7] = m23.toFloat()
        data[8] = m33.toFloat()
        return data
    }

    /**
     * With x, y and z the components from toVector, the result is Rx(x)·Rz(y)·Ry(-z), since
     * rotatePitch, rotateRoll and rotateYaw turn about the x, z and y axes.
     */
    fun multi4(): Matrix3 {
        val gyroVec = toInverted().toVector()
        val rollRotation = rotateRoll(gyroVec.y)
        val yawRotation = rotateYaw(-gyroVec.z)
        val pitchRotation = rotatePitch(gyroVec.x)
        return pitchRotation.multi(rollRotation).multi(yawRotation)
    }

    /**
     * Uses the same formulas as the YXZ case in Eular: x = asin(-m23), y = atan2(m13, m33) and z =
     * atan2(m21, m22), read from the inverse.
     */
    fun multi5(): Vector3 {
        val mat = toInverted()
        val thetaX: Double
        var thetaY: Double
        var thetaZ = 0.0
        // the range check and the angles both use the inverted matrix
        if (mat.m23 < 1.0) {
            if (mat.m23 > -1.0) {
                thetaX = asin(-mat.m23)
                thetaY = atan2(mat.m13, mat.m33)
                thetaZ = atan2(mat.m21, mat.m22)
            } else {
                // m23 at -1 or below gives x = +90° and fixes z at 0, so y alone is taken from m12
                // and m11.
                thetaX = Math.PI / 2
                thetaY = -atan2(-mat.m12, mat.m11)
                thetaZ = 0.0
            }
        } else {
            // m23 at 1 or above gives x = -90°, with y found the same way.
            thetaX = -Math.PI / 2
            thetaY = -atan2(-mat.m12, mat.m11)
            thetaZ = 0.0
        }
        return Vector3(thetaX, thetaY, thetaZ)
    }

    /**
     * Takes the asin angle from m31 and returns it second; the angle from m32 and m33 comes first
     * and the angle from m21 and m11 comes third.
     */
    private fun toVector(): Vector3 {
        val myValue: Double
        var att0: Double
        var att1: Double
        var att2: Double
        val compareTop = m31.compareTo(1.0)
        val compareBottom = m31.compareTo(-1.0)
        // only values strictly between -1 and 1 take the general path
        if (compareTop == 0 || compareBottom == 0 || compareTop == compareBottom) {
            att2 = 0.0
            myValue = m12
            // At m31 = -1 or below att0 is -90°; in every other degenerate case att0 is +90°, and
            // att2 is fixed at 0.
            if (compareBottom <= 0) {
                att0 = -Math.PI / 2
                att1 = att2 + atan2(myValue, m13)
            } else {
                att0 = Math.PI / 2
                att1 = -att2 + atan2(-myValue, -m13)
            }
        } else {
            // Here |att0| < 90°, so cos(att0) is positive and dividing both atan2 arguments by it
            // leaves each angle unchanged. For example, the identity gives (0, 0, 0).
            att0 = asin(m31)
            val att0Cos = cos(att0)
            att1 = atan2(m32 / att0Cos, m33 / att0Cos)
            att2 = atan2(m21 / att0Cos, m11 / att0Cos)
        }

        return Vector3(att1, att0, att2)
    }

    companion object {
        fun identity(): Matrix3 {
            return Matrix3()
        }

        /**
         * Rotation about the z axis; e.g. roll = π/2 maps (1, 0, 0) to (0, 1, 0) through multi.
         */
        fun rotateRoll(roll: Double): Matrix3 {
            val cos = cos(roll)
            val sin = sin(roll)
            return Matrix3(
                cos, -sin, 0.0,  // row 1
                sin, cos, 0.0,  // row 2
                0.0, 0.0, 1.0
            ) // row 3
        }

        /**
         * Rotation about the y axis; e.g. yaw = π/2 maps (1, 0, 0) to (0, 0, -1).
         */
        fun rotateYaw(yaw: Double): Matrix3 {
            val cos = cos(yaw)
            val sin = sin(yaw)
            return Matrix3(
                cos, 0.0, sin,  // row 1
                0.0, 1.0, 0.0,  // row 2
                -sin, 0.0, cos
            ) // row 3
        }

        /**
         * Rotation about the x axis; e.g. pitch = π/2 maps (0, 1, 0) to (0, 0, 1).
         */
        fun rotatePitch(pitch: Double): Matrix3 {
            val cos = cos(pitch)
            val sin = sin(pitch)
            return Matrix3(
                1.0, 0.0, 0.0,  // row 1
                0.0, cos, -sin,  // row 2
                0.0, sin, cos
            ) // row 3
        }
    }
}

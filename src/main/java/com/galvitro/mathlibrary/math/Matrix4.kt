package com.galvitro.mathlibrary.math

/**
 * Row-major 4x4 matrix: mRC is the element in row R and column C. Starts as identity.
 */
class Matrix4() {
    var m11 = 1.0
    var m12 = 0.0
    var m13 = 0.0
    var m14 = 0.0
    var m21 = 0.0
    var m22 = 1.0
    var m23 = 0.0
    var m24 = 0.0
    var m31 = 0.0
    var m32 = 0.0
    var m33 = 1.0
    var m34 = 0.0
    var m41 = 0.0
    var m42 = 0.0
    var m43 = 0.0
    var m44 = 1.0

    /**
     * Widens a 3x3 matrix: its elements fill the upper left, the rest is identity.
     */
    constructor(matrix3: Matrix3) : this() {
        val m = matrix3.toFloat()
        m11 = m[0].toDouble(); m12 = m[1].toDouble(); m13 = m[2].toDouble()
        m21 = m[3].toDouble(); m22 = m[4].toDouble(); m23 = m[5].toDouble()
        m31 = m[6].toDouble(); m32 = m[7].toDouble(); m33 = m[8].toDouble()
    }

    /**
     * Sets the upper 3x3 to the rotation of the (unit) quaternion q; the rest becomes identity.
     */
    fun makeRotationFromQuaternion(q: Quaternion): Matrix4 {
        val x2 = q.x + q.x
        val y2 = q.y + q.y
        val z2 = q.z + q.z
        val xx = q.x * x2
        val xy = q.x * y2
        val xz = q.x * z2
        val yy = q.y * y2
        val yz = q.y * z2
        val zz = q.z * z2
        val wx = q.w * x2
        val wy = q.w * y2
        val wz = q.w * z2

        m11 = 1 - (yy + zz); m12 = xy - wz; m13 = xz + wy; m14 = 0.0
        m21 = xy + wz; m22 = 1 - (xx + zz); m23 = yz - wx; m24 = 0.0
        m31 = xz - wy; m32 = yz + wx; m33 = 1 - (xx + yy); m34 = 0.0
        m41 = 0.0; m42 = 0.0; m43 = 0.0; m44 = 1.0
        return this
    }

    /**
     * Column-major order, the layout expected by OpenGL uniform uploads.
     */
    fun toFloatForUniform(): FloatArray {
        return floatArrayOf(
            m11.toFloat(), m21.toFloat(), m31.toFloat(), m41.toFloat(),
            m12.toFloat(), m22.toFloat(), m32.toFloat(), m42.toFloat(),
            m13.toFloat(), m23.toFloat(), m33.toFloat(), m43.toFloat(),
            m14.toFloat(), m24.toFloat(), m34.toFloat(), m44.toFloat()
        )
    }
}

/*
 * Converts a rotation into three Euler angles in radians for a chosen axis order.
 * setFromQuaternion builds a Matrix4 from the quaternion, and setFromRotationMatrix then reads
 * nine of its entries and writes _x, _y, _z and the stored order. Each order takes one angle from
 * the asin of a single clamped entry and the other two from atan2 pairs. Near ±90° on that first
 * angle, each order switches to a fallback where one of the other two angles is fixed at 0.
 */
package com.galvitro.mathlibrary.math

import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.min

class Eular {
    enum class RotationOrders {
        XYZ, YZX, ZXY, XZY, YXZ, ZYX
    }

    private var _order: RotationOrders? = null
    var _x = 0.0
    var _y = 0.0
    var _z = 0.0


    /**
     * q must not be null; the !! throws a NullPointerException otherwise.
     */
    fun setFromQuaternion(q: Quaternion?, order: RotationOrders) {
        val matrix = Matrix4()
        matrix.makeRotationFromQuaternion(q!!)
        setFromRotationMatrix(matrix, order)
    }

    private fun setFromRotationMatrix(
        m: Matrix4,
        order: RotationOrders
    ) { // assumes the upper 3x3 of m is a pure rotation matrix (i.e, unscaled)
        // Only these nine entries are read; every case of the when below uses no others.
        val m11 = m.m11
        val m12 = m.m12
        val m13 = m.m13
        val m21 = m.m21
        val m22 = m.m22
        val m23 = m.m23
        val m31 = m.m31
        val m32 = m.m32
        val m33 = m.m33
        when (order) {
            RotationOrders.XYZ -> {
                // Clamping keeps rounding error, such as a value of 1.0000001, from making asin
                // return NaN.
                _y = asin(clamp(m13, -1.0, 1.0))
                // When |m13| nears 1, y is about ±90° and the pairs (-m23, m33) and (-m12, m11)
                // both shrink towards 0, so x and z can no longer be told apart; z is set to 0 and
                // x takes the whole remaining turn from m32 and m22.
                if (abs(m13) < 0.9999999) {
                    _x = atan2(-m23, m33)
                    _z = atan2(-m12, m11)
                } else {
                    _x = atan2(m32, m22)
                    _z = 0.0
                }
            }

            RotationOrders.YXZ -> {
                _x = asin(-clamp(m23, -1.0, 1.0))
                if (abs(m23) < 0.9999999) {
                    _y = atan2(m13, m33)
                    _z = atan2(m21, m22)
                } else {
                    _y = atan2(-m31, m11)
                    _z = 0.0
                }
            }

            RotationOrders.ZXY -> {
                _x = asin(clamp(m32, -1.0, 1.0))
                if (abs(m32) < 0.9999999) {
                    _y = atan2(-m31, m33)
                    _z = atan2(-m12, m22)
                } else {
                    _y = 0.0
                    _z = atan2(m21, m11)
                }
            }

            RotationOrders.ZYX -> {
                _y = asin(-clamp(m31, -1.0, 1.0))
                if (abs(m31) < 0.9999999) {
                    _x = atan2(m32, m33)
                    _z = atan2(m21, m11)
                } else {
                    _x = 0.0
                    _z = atan2(-m12, m22)
                }
            }

            RotationOrders.YZX -> {
                _z = asin(clamp(m21, -1.0, 1.0))
                if (abs(m21) < 0.9999999) {
                    _x = atan2(-m23, m22)
                    _y = atan2(-m31, m11)
                } else {
                    _x = 0.0
                    _y = atan2(m13, m33)
                }
            }

            RotationOrders.XZY -> {
                _z = asin(-clamp(m12, -1.0, 1.0))
                if (abs(m12) < 0.9999999) {
                    _x = atan2(m32, m22)
                    _y = atan2(m13, m11)
                } else {
                    _x = atan2(-m23, m33)
                    _y = 0.0
                }
            }
        }
        // The order is recorded only after all three angles are written.
        _order = order
    }

    /**
     * Limits value to the range [min, max]; e.g. 1.2 with -1.0 and 1.0 gives 1.0.
     */
    private fun clamp(value: Double, min: Double, max: Double): Double {
        return max(min, min(max, value))
    }

}

package com.galvitro.mathlibrary.math

import kotlin.math.sqrt

/**
 * Mutable double-precision 3D vector; arithmetic methods return new instances and leave both
 * operands unchanged.
 */
data class Vector3(
    var x: Double = 0.0,
    var y: Double = 0.0,
    var z: Double = 0.0
) {
    constructor(x: Float, y: Float, z: Float) : this(x.toDouble(), y.toDouble(), z.toDouble())

    fun length(): Double = sqrt(x * x + y * y + z * z)

    fun add(vec: Vector3): Vector3 = Vector3(x + vec.x, y + vec.y, z + vec.z)

    fun divide(v: Double): Vector3 = Vector3(x / v, y / v, z / v)

    /**
     * Right-handed cross product; x.cross(y) of unit axes gives the unit z axis.
     */
    fun cross(vec: Vector3): Vector3 =
        Vector3(y * vec.z - vec.y * z, z * vec.x - x * vec.z, x * vec.y - y * vec.x)

    fun dot(vec: Vector3): Double = x * vec.x + y * vec.y + z * vec.z

    fun toFloat(): FloatArray = floatArrayOf(x.toFloat(), y.toFloat(), z.toFloat())
}

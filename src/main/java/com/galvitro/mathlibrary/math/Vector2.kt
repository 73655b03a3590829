package com.galvitro.mathlibrary.math

/**
 * Mutable double-precision 2D vector (texture coordinates, view rotations).
 */
data class Vector2(
    var x: Double = 0.0,
    var y: Double = 0.0
) {
    constructor(x: Float, y: Float) : this(x.toDouble(), y.toDouble())

    fun subtract(vec: Vector2): Vector2 = Vector2(x - vec.x, y - vec.y)

    fun divide(v: Double): Vector2 = Vector2(x / v, y / v)
}

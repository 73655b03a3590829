package com.galvitro.mathlibrary.math

/**
 * Rotation quaternion (x, y, z) + w.
 */
data class Quaternion(
    var x: Double = 0.0,
    var y: Double = 0.0,
    var z: Double = 0.0,
    var w: Double = 1.0
)

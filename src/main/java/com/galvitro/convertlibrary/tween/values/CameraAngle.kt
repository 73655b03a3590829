/*
 * Holds a view position and an angle of view, plus a rotation that callers may reassign.
 */
package com.galvitro.convertlibrary.tween.values

import com.galvitro.mathlibrary.math.Vector2

data class CameraAngle(
    val posXInView: Double,
    val posYInView: Double,
    val angleOfView: Double,
    var rotation: Vector2,
)

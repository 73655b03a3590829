package com.galvitro.convertlibrary.tween.values

import com.galvitro.mathlibrary.math.Vector2

data class CameraAngle(
    val posXInView: Double,
    val posYInView: Double,
    val angleOfView: Double,
    private var rotation: Vector2,
) {
    fun getRotation(): Vector2 = rotation

    /**
     * Changing rotation changes equals and hashCode, because it is a constructor property.
     */
    fun setRotation(vector2: Vector2) {
        rotation = vector2
    }
}

/*
 * A mutable holder for three angles, each a Double that defaults to 0.0.
 */
package com.galvitro.exiflibrary.objects

data class OmniInfo(
        var horizontalAngle: Double = 0.0,
        var elevationAngle: Double = 0.0,
        var orientationAngle: Double = 0.0
)

/*
 * Pairs a projection type with an ordered list of view points.
 */
package com.galvitro.convertlibrary.tween.values

import com.galvitro.convertlibrary.tween.ViewPoint

data class AnimationInfo(
    val projectionType: ProjectionType,
    val viewPoints: List<ViewPoint>
)

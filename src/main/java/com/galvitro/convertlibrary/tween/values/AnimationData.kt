/*
 * Holds one animation's duration, direction, easing function and start delay.
 */
package com.galvitro.convertlibrary.tween.values

data class AnimationData(
    val duration: Double,
    val direction: AnimationDirection,
    val easingType: TimingFunction,
    val delayTime: Double,
)

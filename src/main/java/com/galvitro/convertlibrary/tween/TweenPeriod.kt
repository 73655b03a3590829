/*
 * Holds an animation's values and timing plus the tweenedValue that Tween.update writes;
 * startOffset changes only by adding to it.
 */
package com.galvitro.convertlibrary.tween

open class TweenPeriod(val startValue: Double, val endValue: Double, var duration: Double, startOffset: Double, var delay: Double, var tweenedValue: Double) {

    var startOffset = startOffset
        private set

    fun addStartOffset(newOffset: Double) {
        startOffset += newOffset
    }
}

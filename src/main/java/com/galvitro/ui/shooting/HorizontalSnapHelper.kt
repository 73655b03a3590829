package com.galvitro.ui.shooting

import android.view.View

import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.abs

/**
 * A LinearSnapHelper that preferences horizontal snap points.
 */
class HorizontalSnapHelper : LinearSnapHelper() {
    override fun findSnapView(layoutManager: RecyclerView.LayoutManager?): View? {
        /**
         * Orientation helpers are helper classes over [RecyclerView.LayoutManager]
         * They help to simplify calculations related to orientation.
         * We can define your helpers with the attached [RecyclerView.LayoutManager].
         * There are two static methods to create standard [OrientationHelper]
         */
        val orientationHelper = OrientationHelper.createHorizontalHelper(layoutManager)
        val childCount = layoutManager!!.childCount
        if (childCount == 0) {
            return null
        }
        var closestChild: View? = null
        // Horizontal midpoint of the usable area, e.g. padding 16 and space 1000 give 516.
        val center =
            orientationHelper.startAfterPadding + orientationHelper.totalSpace / 2
        // Starts at the maximum so the first candidate always replaces it.
        var absClosest = Int.MAX_VALUE
        for (i in 0 until childCount) {
            val child = layoutManager.getChildAt(i)
            val childCenter =
                orientationHelper.getDecoratedStart(child) + orientationHelper.getDecoratedMeasurement(
                    child
                ) / 2
            // A positive distance means the child's center is left of the parent's center.
            val distance = center - childCenter
            val absDistance = abs(distance)

            /** a child left of the center must be closer than the previous closest; otherwise it must lie within half its width of the center, or be the first child  */
            if (if (distance > 0) absDistance < absClosest else absDistance < child!!.width / 2 || i == 0) {
                absClosest = absDistance
                closestChild = child
            }
        }
        // Null if no child met the rule.
        return closestChild
    }
}

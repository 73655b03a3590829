/*
 * Gives every item of the RecyclerView equal left and right spacing and no vertical spacing.
 */
package com.galvitro.ui.shooting

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of the shooting parameter wheel: a gap of ITEM_SPACE_DP on each side of every value.
 */
class ShootingControlItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Dp become pixels, truncated: 4 dp at density 2.625 is 10.5, so 10 px per side.
        val space = (ITEM_SPACE_DP * parent.resources.displayMetrics.density).toInt()
        outRect.set(space, 0, space, 0)
    }

    companion object {
        private const val ITEM_SPACE_DP = 4
    }
}

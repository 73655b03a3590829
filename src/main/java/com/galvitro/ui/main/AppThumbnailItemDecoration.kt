/*
 * Gives every grid item the same inset on all four sides, computed as half of edge.
 */
package com.galvitro.ui.main

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of the app album's thumbnail grid: half the edge margin around every item, so
 * neighbouring thumbnails are one margin apart.
 */
class AppThumbnailItemDecoration(private val edge: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Integer division rounds down. For example, edge 9 gives 4 per side, so adjacent items
        // end up 8 apart, not 9.
        val half = edge / 2
        outRect.set(half, half, half, half)
    }
}

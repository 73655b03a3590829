/*
 * Applies the same offsets to every item, whatever its position, so only the first item has no gap
 * above it.
 */
package com.galvitro.ui.main

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of the app album's timeline: the edge margin left and right of every item and below it.
 */
class AppTimelineItemDecoration(private val edge: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Rect order is left, top, right, bottom. For example, edge 16 gives 16, 0, 16, 16, so
        // consecutive items are 16 apart.
        outRect.set(edge, 0, edge, edge)
    }
}

/*
 * A horizontal LinearLayoutManager that scrolls to its fixed position and offset before every
 * layout pass in which there is at least one item, so the list is repositioned there on each
 * layout.
 */
package com.galvitro.ui.shooting

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class NoScrollManager(context: Context, val position: Int, private val offset: Int) :
    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        if (state!!.itemCount > 0) {
            this.scrollToPositionWithOffset(position, offset)
        }
        super.onLayoutChildren(recycler, state)
    }
}

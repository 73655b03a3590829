/*
 * Reports, through OnListener.changeListener, the adapter position a SnapHelper settles on once a
 * RecyclerView scroll comes to rest, and only when it differs from the last reported position.
 */
package com.galvitro.ui.shooting

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/**
 * Tells the listener the adapter position of the item the snap helper settled on, each time the
 * list comes to rest on a different item.
 */
class SnapOnScrollListener(
    private val snapHelper: SnapHelper,
    private val listener: OnListener
) : RecyclerView.OnScrollListener() {

    interface OnListener {
        fun changeListener(position: Int)
    }

    /**
     * The last reported position. Because it starts at NO_POSITION, the first settle on any real
     * item is always reported.
     */
    private var snapPosition = RecyclerView.NO_POSITION

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        val layoutManager = recyclerView.layoutManager ?: return
        // If the snap helper finds no view (for example, the list is empty), the position becomes
        // NO_POSITION, and that change is reported too.
        val position = snapHelper.findSnapView(layoutManager)
            ?.let { layoutManager.getPosition(it) }
            ?: RecyclerView.NO_POSITION
        if (position != snapPosition) {
            snapPosition = position
            listener.changeListener(position)
        }
    }
}

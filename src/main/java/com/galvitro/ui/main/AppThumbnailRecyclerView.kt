/*
 * A RecyclerView that decides for each gesture whether a drag is mainly horizontal or vertical,
 * and claims only vertical drags, leaving horizontal ones to child views. The start coordinates
 * and the locked direction are fields shared across calls to onInterceptTouchEvent; ACTION_DOWN
 * resets them and ACTION_UP clears the lock.
 */
package com.galvitro.ui.main

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.galvitro.values.ScrollDirection
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlin.math.abs

class AppThumbnailRecyclerView
@Inject
constructor(
    @ApplicationContext context: Context,
    attributeSet: AttributeSet
) : RecyclerView(context, attributeSet) {

    private var startX = 0f

    private var startY = 0f

    private var directions = ScrollDirection.STOPPED

    // Twelve density-independent pixels converted to screen pixels; at density 3.0 this is 36 px.
    private val threshold = 12 * context.resources.displayMetrics.density

    /**
     * Locks the gesture direction once it passes the threshold; only vertical gestures are intercepted.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                directions = ScrollDirection.STOPPED
                startX = event.x
                startY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                val moveX = event.x
                val moveY = event.y
                var distanceX = moveX - startX
                var distanceY = moveY - startY
                distanceX = abs(distanceX)
                distanceY = abs(distanceY)
                when (directions) {
                    ScrollDirection.STOPPED -> {
                        // Horizontal is tested first, so a diagonal move that passes the threshold
                        // on both axes at once locks as horizontal; for example, dx 40 and dy 50
                        // with a threshold of 36 gives HORIZONTAL.
                        if (distanceX > threshold && directions == ScrollDirection.STOPPED) {
                            directions = ScrollDirection.HORIZONTAL
                        } else if (distanceY > threshold) {
                            directions = ScrollDirection.VERTICAL
                        }
                    }
                    // Once the direction is locked, each later move returns at once without
                    // calling super, until the next down or up event.
                    ScrollDirection.VERTICAL -> return true
                    else -> return false
                }
            }
            MotionEvent.ACTION_UP -> {
                directions = ScrollDirection.STOPPED
            }
        }
        return super.onInterceptTouchEvent(event)
    }

}

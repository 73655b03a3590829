package com.galvitro.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class HitRectListView extends ListView {

    public HitRectListView(Context context) {
        super(context);
    }

    public HitRectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HitRectListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the index among the currently visible children, not the adapter position, or -1 when
     * no child contains the point. Coordinates are screen pixels.
     */
    public int getTouchChildIndex(int rawX, int rawY) {

        // location on the screen
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];

        int visibleChildCount = getChildCount();

        // find the visible child whose hit rect contains the point
        Rect rect = new Rect();
        for (int i = 0; i < visibleChildCount; i++) {
            View child = this.getChildAt(i);
            child.getHitRect(rect);
            // Hit rects are relative to this list, so the list's screen left and top are added.
            rect.offset(left, top);
            if (rect.contains(rawX, rawY)) {
                return i;
            }
        }
        return -1;
    }
}

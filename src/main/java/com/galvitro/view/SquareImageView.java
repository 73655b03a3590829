/*
 * An ImageView for grid thumbnails that measures itself square and carries a load status set by
 * its callers. isOnScreen tells whether the view's top-left corner lies within a given screen
 * rectangle.
 */
package com.galvitro.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Square Image View for GridView Image
 */
public class SquareImageView extends ImageView {
    public enum ThumbStatus {
        LOADED,
        LOADING,
        NOT_LOADED
    }
    /**
     * Only stored here; starts NOT_LOADED.
     */
    private ThumbStatus thumbStatus = ThumbStatus.NOT_LOADED;

    /**
     * Constructor
     * @param context Context
     * @param attrs AttributeSet
     */
    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions, so the measured height equals the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /**
     * Clear image
     */
    public void clearImageDrawable() {
        setImageResource(android.R.color.transparent);
    }

    public ThumbStatus getThumbStatus() {
        return thumbStatus;
    }

    public void setThumbStatus(ThumbStatus thumbStatus) {
        this.thumbStatus = thumbStatus;
    }

    /**
     * imageがdisplayの範囲に収まっているかの判定処理
     */
    public boolean isOnScreen(final Rect displayRect) {
        // Tests only the view's top-left corner in screen coordinates against the rect, edges
        // inclusive.
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        final int x = location[0];
        final int y = location[1];
        return (displayRect.left <= x) && (x <= displayRect.right) && (displayRect.top <= y) && (y <= displayRect.bottom);
    }
}

/*
 * Draws a divider drawable under each visible RecyclerView child and adds a left inset to every
 * item. The drawable comes either from the theme's listDivider attribute or from a drawable
 * resource id. Only the resource constructor sets the inset, so the theme constructor leaves it at
 * zero. Each divider spans the parent's width inside its padding and starts just below the child's
 * bottom margin.
 */
package com.galvitro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.galvitro.R;

public class CLDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * A one-entry attribute array, so the styled result holds the divider drawable at index 0.
     */
    private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

    private Drawable mDivider;

    /**
     * The left inset applied to every item; it stays 0 unless the resource constructor reads
     * common_padding.
     */
    private int spacingInPixels;

    public CLDividerItemDecoration(Context context) {

        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        mDivider = styledAttributes.getDrawable(0);
        // The TypedArray is returned to the framework as soon as the drawable has been read out of
        // it.
        styledAttributes.recycle();
    }

    public CLDividerItemDecoration(Context context, int resId) {
        mDivider = ContextCompat.getDrawable(context, resId);
        spacingInPixels = context.getResources().getDimensionPixelSize(R.dimen.common_padding);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
            // The two-argument overload is the one RecyclerView's default three-argument onDraw
            // forwards to, so this runs on every frame of the list.
            drawVertical(c, parent);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        // Only the left edge is set, so the other sides keep the values RecyclerView passed in and
        // no space is reserved for the divider's height.
        outRect.left = spacingInPixels;
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
          // Example: a child whose bottom is 200 with a bottom margin of 4 and a divider 2 px tall
          // gets bounds from 204 to 206.
          final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}

/*
 * Drawable whose geometry is fixed at construction: the constructor computes one or two paths from
 * the rectangle, the arrow sizes and the direction, and draw only paints them. With a positive
 * stroke width, the fill path is inset by that width and a second, uninset path in the stroke
 * colour is drawn beneath it, so the outline is the band between the two. The intrinsic size comes
 * from the rectangle, not from the drawable's bounds.
 */
package com.galvitro.view.hint;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The shape BalloonLayout draws behind its children: a rounded rectangle filling the bounds less
 * the arrow's depth, with a triangular arrow on the given side at the given offset, filled with
 * the balloon colour and, when the stroke width is positive, outlined with the stroke colour.
 */
public class Balloon extends Drawable {

    /**
     * Outer bounds of the whole balloon, arrow included; the reference is kept as passed in.
     */
    private final RectF mRect;
    private final Path mPath = new Path();
    private final Path mStrokePath;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint;
    /**
     * mArrowWidth is the arrow's extent along x and mArrowHeight its extent along y on every side:
     * a left or right arrow is mArrowWidth deep and mArrowHeight tall, a top or bottom arrow
     * mArrowHeight deep and mArrowWidth wide.
     */
    private final float mArrowWidth;
    private final float mCornersRadius;
    private final float mArrowHeight;
    /**
     * Used as an absolute coordinate in mRect's space (y for left and right arrows, x for top and
     * bottom), not as an offset from mRect's top or left.
     */
    private final float mArrowPosition;

    /**
     * previouslyDrawnWidth is the layout's width when the balloon is built; rect already spans it.
     */
    public Balloon(RectF rect, float arrowWidth, float cornersRadius, float arrowHeight,
                   float arrowPosition, float strokeWidth, int strokeColor, int balloonColor,
                   ArrowDirection arrowDirection, int previouslyDrawnWidth) {
        mRect = rect;
        mArrowWidth = arrowWidth;
        mCornersRadius = cornersRadius;
        mArrowHeight = arrowHeight;
        mArrowPosition = arrowPosition;
        mPaint.setColor(balloonColor);
        // The fill path is inset by strokeWidth and the stroke path is not, e.g. a width of 2
        // leaves a 2-unit band of stroke colour around the fill.
        if (strokeWidth > 0) {
            mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mStrokePaint.setColor(strokeColor);
            mStrokePath = new Path();
            initPath(arrowDirection, mPath, strokeWidth);
            initPath(arrowDirection, mStrokePath, 0);
        } else {
            // Without a stroke only the fill path is built, and draw skips the stroke.
            mStrokePaint = null;
            mStrokePath = null;
            initPath(arrowDirection, mPath, 0);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The stroke is the same shape drawn larger underneath the fill.
        if (mStrokePath != null) {
            canvas.drawPath(mStrokePath, mStrokePaint);
        }
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Both paints take the alpha so that outline and fill fade together.
        mPaint.setAlpha(alpha);
        if (mStrokePaint != null) {
            mStrokePaint.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the rounded corners and the area beside the arrow leave parts of the
        // bounds unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) mRect.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) mRect.height();
    }

    /**
     * Builds the outline inset by {@code inset} on every side (the stroke shows around it).
     */
    private void initPath(ArrowDirection direction, Path path, float inset) {
        // Example for LEFT with rect 0,0 to 200,100, arrow width 20, height 10 and position 30: at
        // inset 0 the body is 20,0 to 200,100 and the arrow runs 20,30 to tip 0,35 to 20,40; at
        // inset 2 the body is 22,2 to 198,98 and the arrow runs 22,32 to 2,37 to 22,42.
        RectF body = new RectF(mRect.left + inset, mRect.top + inset,
                mRect.right - inset, mRect.bottom - inset);
        // The body gives up the arrow's depth on the arrow's side only; the *_CENTER constants are
        // handled exactly like their plain sides here.
        switch (direction) {
            case LEFT:
            case LEFT_CENTER:
                body.left += mArrowWidth;
                break;
            case RIGHT:
            case RIGHT_CENTER:
                body.right -= mArrowWidth;
                break;
            case TOP:
            case TOP_CENTER:
                body.top += mArrowHeight;
                break;
            case BOTTOM:
            case BOTTOM_CENTER:
                body.bottom -= mArrowHeight;
                break;
        }
        // The rounded rectangle is one closed subpath, and the arrow added next is a second one
        // that touches its edge, so filling paints both.
        path.addRoundRect(body, mCornersRadius, mCornersRadius, Path.Direction.CW);

        // The arrow: its base lies on the body's edge, its tip at the outer bounds.
        float position = mArrowPosition + inset;
        switch (direction) {
            case LEFT:
            case LEFT_CENTER:
                path.moveTo(body.left, position);
                path.lineTo(mRect.left + inset, position + mArrowHeight / 2);
                path.lineTo(body.left, position + mArrowHeight);
                break;
            case RIGHT:
            case RIGHT_CENTER:
                path.moveTo(body.right, position);
                path.lineTo(mRect.right - inset, position + mArrowHeight / 2);
                path.lineTo(body.right, position + mArrowHeight);
                break;
            case TOP:
            case TOP_CENTER:
                path.moveTo(position, body.top);
                path.lineTo(position + mArrowWidth / 2, mRect.top + inset);
                path.lineTo(position + mArrowWidth, body.top);
                break;
            case BOTTOM:
            case BOTTOM_CENTER:
                path.moveTo(position, body.bottom);
                path.lineTo(position + mArrowWidth / 2, mRect.bottom - inset);
                path.lineTo(position + mArrowWidth, body.bottom);
                break;
        }
        // Closes the triangle from its second base corner back to its start on the body's edge.
        path.close();
    }
}

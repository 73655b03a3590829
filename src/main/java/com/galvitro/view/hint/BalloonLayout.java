/*
 * A FrameLayout that draws a speech-balloon background behind its children, with an arrow on the
 * side given by an ArrowDirection. The constructor fills the fields from styled attributes, with
 * dp-based defaults for the arrow size and position. Padding grows on the arrow side by the
 * arrow's width or height, and on every side by a positive stroke width, so children sit inside
 * the balloon body. Each layout pass builds a new Balloon from the current fields and the view
 * size, and dispatchDraw paints it before the children. Setters that affect padding remove the old
 * padding before changing a field and add it again afterwards.
 */
package com.galvitro.view.hint;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import cn.galvitro.R;

/**
 * Create a balloon layout, you can show content in the balloon region.
 */
public class BalloonLayout extends FrameLayout {

    /**
     * if no border, set stroke width as -1.
     */
    static public float DEFAULT_STROKE_WIDTH = -1;

    /**
     * Built on every layout and null until the first onLayout; dispatchDraw skips drawing while it
     * is null.
     */
    private Balloon mBalloon;
    private float mArrowWidth;
    private float mCornersRadius;
    private float mArrowHeight;
    /**
     * Offset of the arrow along its side, in pixels; for the centered directions each layout
     * overwrites it.
     */
    private float mArrowPosition;
    private int mBalloonColor;
    /**
     * A value of zero or less means no border, and then no stroke padding is added.
     */
    private float mStrokeWidth;
    private int mStrokeColor;
    private ArrowDirection mArrowDirection;

    public BalloonLayout(Context context) {
        this(context, null);
    }

    public BalloonLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BalloonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Arrow width and height default to 8dp, the arrow offset to 12dp, the corner radius to
        // zero and the stroke width to DEFAULT_STROKE_WIDTH.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BalloonLayout);
        mArrowWidth = a.getDimension(R.styleable.BalloonLayout_arrowWidth, convertDpToPixel(8f, context));
        mArrowHeight = a.getDimension(R.styleable.BalloonLayout_arrowHeight, convertDpToPixel(8f, context));
        mCornersRadius = a.getDimension(R.styleable.BalloonLayout_cornersRadius, 0f);
        mArrowPosition = a.getDimension(R.styleable.BalloonLayout_arrowPosition, convertDpToPixel(12f, context));
        mBalloonColor = a.getColor(R.styleable.BalloonLayout_balloonColor, ContextCompat.getColor(context, R.color.blue_action_bar));
        mStrokeWidth = a.getDimension(R.styleable.BalloonLayout_strokeWidth, DEFAULT_STROKE_WIDTH);
        mStrokeColor = a.getColor(R.styleable.BalloonLayout_strokeColor, ContextCompat.getColor(context, R.color.blue_action_bar));
        mArrowDirection = ArrowDirection.fromInt(a.getInt(R.styleable.BalloonLayout_arrowDirection, ArrowDirection.LEFT.getValue()));
        a.recycle();
        // Padding is set only after every field is read, because it depends on the direction, the
        // arrow size and the stroke width.
        initPadding();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The bounds always cover the whole view from its own origin, including the padding that
        // makes room for the arrow.
        initDrawable(0, getWidth(), 0, getHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The balloon is drawn before super.dispatchDraw so that the children paint on top of it.
        if (mBalloon != null) {
            mBalloon.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    private void initDrawable(int l, int r, int t, int b) {
        // With inverted bounds no Balloon is built, and the previous one stays in use.
        if (r >= l && b >= t) {
            RectF bounds = new RectF(l, t, r, b);
            switch (mArrowDirection) {
                case LEFT: break;
                case LEFT_CENTER:
                case RIGHT_CENTER:
                    // Centers the arrow on the vertical side. A height of 200 and an arrow height
                    // of 8 give 100 - 4 = 96. (b - t) / 2 is integer division, so an odd height
                    // drops the half pixel.
                    mArrowPosition = ((b - t) / 2) - (mArrowHeight / 2);
                    break;
                case RIGHT: break;
                case TOP: break;
                case TOP_CENTER:
                case BOTTOM_CENTER:
                    // Centers the arrow on the horizontal side. A width of 300 and an arrow width
                    // of 8 give 150 - 4 = 146.
                    mArrowPosition = ((r - l) / 2) - (mArrowWidth / 2);
                    break;
                case BOTTOM:
                    break;
            }
            // Callers pass 0 and getWidth for l and r, so this matches the width of the bounds.
            int previouslyDrawnWidth = getWidth();
            mBalloon = new Balloon(
                    bounds,
                    mArrowWidth,
                    mCornersRadius,
                    mArrowHeight,
                    mArrowPosition,
                    mStrokeWidth,
                    mStrokeColor,
                    mBalloonColor,
                    mArrowDirection,
                    previouslyDrawnWidth
            );
        }
    }

    /**
     * Adds the arrow size to the padding on the arrow side, and a positive stroke width to all
     * four sides, on top of the current padding. Because each call adds again, it must be paired
     * with resetPadding before any field it reads changes. Example: LEFT with padding 10, arrow
     * width 16 and stroke 2 gives a left padding of 28 and 12 on the other sides.
     */
    private void initPadding() {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        switch (mArrowDirection) {
            case LEFT:
            case LEFT_CENTER:
                paddingLeft = (int) (paddingLeft + mArrowWidth);
                break;
            case RIGHT:
            case RIGHT_CENTER:
                paddingRight = (int) (paddingRight + mArrowWidth);
                break;
            case TOP:
            case TOP_CENTER:
                paddingTop = (int) (paddingTop + mArrowHeight);
                break;
            case BOTTOM:
            case BOTTOM_CENTER:
                paddingBottom = (int) (paddingBottom + mArrowHeight);
                break;
        }
        if (mStrokeWidth > 0) {
            paddingLeft = (int) (paddingLeft + mStrokeWidth);
            paddingRight = (int) (paddingRight + mStrokeWidth);
            paddingTop = (int) (paddingTop + mStrokeWidth);
            paddingBottom = (int) (paddingBottom + mStrokeWidth);
        }
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Subtracts what initPadding added for the current field values. It has to run while the
     * fields still hold the values initPadding used, which is why the setters call it before
     * assigning.
     */
    private void resetPadding() {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        switch (mArrowDirection) {
            case LEFT:
            case LEFT_CENTER:
                paddingLeft = (int) (paddingLeft - mArrowWidth);
                break;
            case RIGHT:
            case RIGHT_CENTER:
                paddingRight = (int) (paddingRight - mArrowWidth);
                break;
            case TOP:
            case TOP_CENTER:
                paddingTop = (int) (paddingTop - mArrowHeight);
                break;
            case BOTTOM:
            case BOTTOM_CENTER:
                paddingBottom = (int) (paddingBottom - mArrowHeight);
                break;
        }
        if (mStrokeWidth > 0) {
            paddingLeft = (int) (paddingLeft - mStrokeWidth);
            paddingRight = (int) (paddingRight - mStrokeWidth);
            paddingTop = (int) (paddingTop - mStrokeWidth);
            paddingBottom = (int) (paddingBottom - mStrokeWidth);
        }
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Multiplies dp by densityDpi / DENSITY_DEFAULT, and that quotient is evaluated in int
     * arithmetic before the multiplication.
     */
    static float convertDpToPixel(float dp,Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float px = dp * (metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * Padding setters follow reset, assign, reapply. Any other order would leave padding built
     * from a mix of old and new values.
     */
    public BalloonLayout setArrowDirection(ArrowDirection direction) {
        resetPadding();
        mArrowDirection = direction;
        initPadding();
        return this;
    }

    public BalloonLayout setArrowWidth(float width) {
        resetPadding();
        mArrowWidth = width;
        initPadding();
        return this;
    }

    /**
     * Fields that only affect drawing request a layout, and the next onLayout builds the Balloon
     * with the new value.
     */
    public BalloonLayout setCornersRadius(float radius) {
        mCornersRadius = radius;
        requestLayout();
        return this;
    }

    public BalloonLayout setArrowHeight(float height) {
        resetPadding();
        mArrowHeight = height;
        initPadding();
        return this;
    }

    /**
     * Also builds the Balloon right away at the current size. For the centered directions that
     * build replaces the given position with the centered one.
     */
    public BalloonLayout setArrowPosition(float position) {
        resetPadding();
        mArrowPosition = position;
        initPadding();
        initDrawable(0, getWidth(), 0, getHeight());
        return this;
    }

    public BalloonLayout setBalloonColor(int color) {
        mBalloonColor = color;
        requestLayout();
        return this;
    }

    /**
     * Switching between a positive width and zero or less adds or removes the stroke padding on
     * all four sides.
     */
    public BalloonLayout setStrokeWidth(float width) {
        resetPadding();
        mStrokeWidth = width;
        initPadding();
        return this;
    }

    public BalloonLayout setStrokeColor(int color) {
        mStrokeColor = color;
        requestLayout();
        return this;
    }

    public ArrowDirection getArrowDirection() {
        return mArrowDirection;
    }

    public float getArrowWidth() {
        return mArrowWidth;
    }

    public float getCornersRadius() {
        return mCornersRadius;
    }

    public float getArrowHeight() {
        return mArrowHeight;
    }

    public float getArrowPosition() {
        return mArrowPosition;
    }

    public int getBalloonColor() {
        return mBalloonColor;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

}

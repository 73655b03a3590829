/*
 * The two times in milliseconds are the state, and the views follow them. setDuration,
 * setRightTime, drags and every layout end in placeViews, which turns each time into a 0..1
 * fraction through rate, hands it to its Thumb and stretches the range bar between the thumbs.
 * placeViews does nothing until onLayout has run once. Dragging works the other way: onTouchEvent
 * turns the dragged thumb's fraction back into milliseconds, stores it and tells only the listener
 * for that side.
 */
package com.galvitro.view.trimmovie;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Chooses a time range of a movie with two thumbs on a bar; the bar between them shows the range,
 * and a thin marker can show the playing position. Times are in milliseconds. Both thumbs map
 * their position onto 0..duration over the same span, the right thumb sitting one thumb width
 * further right, so the range never gets inverted.
 */
public class TimeRangeSelector extends FrameLayout {

    private static final int THUMB_WIDTH_DP = 16;
    private static final int HEIGHT_DP = 48;

    private final int thumbWidth;
    private final View rangeView;
    private final View positionView;
    private final Thumb leftThumb;
    private final Thumb rightThumb;
    private final RangeBar rangeBar = new RangeBar();
    private Thumb draggingThumb;
    private boolean laidOut;
    private int duration;
    private int leftTime;
    private int rightTime;
    private OnValueChangeListener onLeftValueChangeListener;
    private OnValueChangeListener onRightValueChangeListener;

    public TimeRangeSelector(Context context) {
        this(context, null);
    }

    public TimeRangeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // dp sizes are converted to pixels once. At density 2.0 a thumb is 32 px wide and the view
        // is at least 96 px tall.
        thumbWidth = (int) (THUMB_WIDTH_DP * density);
        setMinimumHeight((int) (HEIGHT_DP * density));

        rangeView = new View(context);
        rangeView.setBackgroundColor(Color.LTGRAY);
        // Children are added in drawing order. The range view is added first, so the position
        // marker and then both thumbs draw over it.
        addView(rangeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        positionView = new View(context);
        positionView.setBackgroundColor(Color.RED);
        // The marker stays hidden until showCurrentPosition is called.
        positionView.setVisibility(INVISIBLE);
        addView(positionView, new LayoutParams((int) (2 * density), LayoutParams.MATCH_PARENT));
        leftThumb = new Thumb(newThumbView(context));
        rightThumb = new Thumb(newThumbView(context));
    }

    private View newThumbView(Context context) {
        View view = new View(context);
        view.setBackgroundColor(Color.DKGRAY);
        // Adding the view here is a side effect of creating it. The left thumb is created first,
        // so the right thumb draws above it.
        addView(view, new LayoutParams(thumbWidth, LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The views are placed again from the times after every layout, which resets them.
        int width = right - left;
        // Both ranges are width - 2·thumbWidth long, and the right one starts one thumbWidth
        // further along. At width 400 with 32 px thumbs they are 0..336 and 32..368.
        leftThumb.setRange(0, width - 2 * thumbWidth);
        rightThumb.setRange(thumbWidth, width - thumbWidth);
        rangeBar.init(rangeView);
        // This must be set before the call, because placeViews returns at once while laidOut is
        // false.
        laidOut = true;
        placeViews();
    }

    private double rate(int time) {
        // A duration of zero or less gives 0, so nothing divides by zero. For example, 2500 of
        // 10000 ms gives 0.25.
        return duration > 0 ? (double) time / duration : 0;
    }

    /**
     * Before the first layout the views have no size; onLayout places them then.
     */
    private void placeViews() {
        if (!laidOut) {
            return;
        }
        leftThumb.setValue(rate(leftTime));
        rightThumb.setValue(rate(rightTime));
        // The bar runs from the left thumb's left edge to the right thumb's right edge, as
        // fractions of the view width. Math.max(1, ...) keeps a zero width from dividing by zero.
        rangeBar.updateRange(leftThumb.getView().getX() / Math.max(1, getWidth()),
                (rightThumb.getView().getX() + thumbWidth) / Math.max(1, getWidth()));
    }

    /**
     * Selects the whole movie.
     */
    public void setDuration(int duration) {
        this.duration = duration;
        // The range is reset to the whole movie without calling either listener.
        leftTime = 0;
        rightTime = duration;
        placeViews();
    }

    public int getLeftTime() {
        return leftTime;
    }

    public int getRightTime() {
        return rightTime;
    }

    /**
     * Kept between the left time and the duration; the listeners are not told.
     */
    public void setRightTime(int rightTime) {
        // With leftTime 1000 and duration 5000, a request for 7000 becomes 5000 and a request for
        // 500 becomes 1000.
        this.rightTime = Math.max(leftTime, Math.min(rightTime, duration));
        placeViews();
    }

    public void setCurrentPosition(int position) {
        // The marker uses the same span as the thumbs, shifted by one thumb width, and the
        // position is not clamped. At width 400 with 32 px thumbs, 2500 of 10000 ms gives 32 +
        // 0.25 × 336 = 116.
        positionView.setX((float) (thumbWidth + rate(position) * (getWidth() - 2 * thumbWidth)));
    }

    public void showCurrentPosition() {
        positionView.setVisibility(VISIBLE);
    }

    public void hideCurrentPosition() {
        positionView.setVisibility(INVISIBLE);
    }

    public void setOnLeftValueChangeListener(OnValueChangeListener listener) {
        onLeftValueChangeListener = listener;
    }

    public void setOnRightValueChangeListener(OnValueChangeListener listener) {
        onRightValueChangeListener = listener;
    }

    /**
     * A touch takes the nearer thumb, which then follows the finger up to the other thumb.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Ties go to the left thumb. The ranges are set again from the current width. The
                // limit is one thumb width short of the other thumb's x: with the right thumb at
                // 200 and 32 px thumbs, the left thumb's limit is 168.
                if (leftThumb.getDistance(x) <= rightThumb.getDistance(x)) {
                    draggingThumb = leftThumb;
                    leftThumb.setRange(0, getWidth() - 2 * thumbWidth);
                    leftThumb.setRightLimit(rightThumb.getView().getX() - thumbWidth);
                } else {
                    draggingThumb = rightThumb;
                    rightThumb.setRange(thumbWidth, getWidth() - thumbWidth);
                    rightThumb.setLeftLimit(leftThumb.getView().getX() + thumbWidth);
                }
                draggingThumb.startDrag(x);
                // Returning true on ACTION_DOWN makes Android send the rest of the gesture to this
                // view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggingThumb != null) {
                    draggingThumb.drag(x);
                    // The fraction is turned back into milliseconds and rounded: 0.25 of 10000
                    // gives 2500.
                    int time = (int) Math.round(draggingThumb.getValue() * duration);
                    // Only a changed time moves the views and calls that side's listener, so moves
                    // that round to the same millisecond stay silent.
                    if (draggingThumb == leftThumb && time != leftTime) {
                        leftTime = time;
                        placeViews();
                        if (onLeftValueChangeListener != null) {
                            onLeftValueChangeListener.onValueChange();
                        }
                    } else if (draggingThumb == rightThumb && time != rightTime) {
                        rightTime = time;
                        placeViews();
                        if (onRightValueChangeListener != null) {
                            onRightValueChangeListener.onValueChange();
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Once the drag ends, ACTION_MOVE events are ignored until the next ACTION_DOWN
                // picks a thumb again.
                draggingThumb = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnValueChangeListener {
        void onValueChange();
    }
}

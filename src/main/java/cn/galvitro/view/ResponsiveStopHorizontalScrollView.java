/*
 * Horizontal scroll view that forwards scroll changes and detects when scrolling has come to rest
 * after the finger lifts. On ACTION_UP it records the scroll offset and polls it every
 * CHECK_INTERVAL ms with a posted task, calling the stop listener once two reads match. It also
 * computes offsets that centre a chosen LinearLayout child, finds a child's index by its label
 * text, and ignores touch-driven scrolling while disabled.
 */
package cn.galvitro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvitro.R;

public class ResponsiveStopHorizontalScrollView extends HorizontalScrollView {

    private static final int CHECK_INTERVAL = 50;
    private static final int INDEX_UNKNOWN = -1;

    private ScrollViewListener scrollViewListener;
    private ResponsiveStopHorizontalScrollView.OnScrollStoppedListener onScrollStoppedListener;

    private int initialPosition;

    /**
     * Compares the offset with the one read CHECK_INTERVAL ms earlier. Reads of 300 then 300 mean
     * motion has ended and the listener fires once; 300 then 340 records 340 and checks again.
     */
    private Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            int newPosition = getScrollX();
            if (initialPosition == newPosition) {
                if (onScrollStoppedListener != null) {
                    onScrollStoppedListener.onScrollStopped();
                }
            } else {
                initialPosition = getScrollX();
                postDelayed(scrollerTask, CHECK_INTERVAL);
            }
        }
    };

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public ResponsiveStopHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    startScrollerTask();
                }
                // Returning false lets the scroll view still handle the touch itself.
                return false;
            }
        });
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY,
                                   int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {


        // When disabled, super is not called, so drags and flings do not move the content;
        // explicit scrollTo calls still do.
        return (isEnabled()) ? super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent) : false;
    }

    private void startScrollerTask() {
        initialPosition = getScrollX();
        postDelayed(scrollerTask, CHECK_INTERVAL);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public interface ScrollViewListener {
        void onScrollChanged(int x, int y, int oldx, int oldy);
    }

    public interface OnScrollStoppedListener {
        void onScrollStopped();
    }

    public void setOnScrollStoppedListener(ResponsiveStopHorizontalScrollView.OnScrollStoppedListener listener) {
        onScrollStoppedListener = listener;
    }

    public void smoothScrollTo(int elementIndex, LinearLayout elementContainer) {
        int x = getXOf(elementIndex, elementContainer);
        this.smoothScrollTo(x, 0);
    }

    public void scrollTo(int elementIndex, LinearLayout elementContainer) {
        int x = getXOf(elementIndex, elementContainer);
        this.scrollTo(x, 0);
    }

    /**
     * elementIndex must name an existing LinearLayout child of elementContainer.
     */
    private int getXOf(int elementIndex, LinearLayout elementContainer) {
        LinearLayout element = (LinearLayout) elementContainer.getChildAt(elementIndex);
        int windowWidthPx = getResources().getDisplayMetrics().widthPixels;
        // Centres the element on the display width: e.g. element at x 600, width 200, display 1080
        // gives 600 − (540 − 100) = 160. HorizontalScrollView clamps negative results for the
        // first elements.
        int x = (int) element.getX() - (windowWidthPx / 2 - element.getWidth() / 2);
        return x;
    }

    /**
     * Returns the index of the first LinearLayout child whose element_text label equals itemName,
     * or INDEX_UNKNOWN (-1). Children of other types are skipped.
     */
    public int getElementIndex(LinearLayout elementContainer, String itemName) {
        for (int i = 0; i < elementContainer.getChildCount(); i++) {
            View view = elementContainer.getChildAt(i);
            if (view instanceof LinearLayout) {
                LinearLayout element = (LinearLayout) view;
                TextView item = (TextView) element.findViewById(R.id.element_text);
                if (itemName.equals(item.getText().toString())) {
                    return i;
                }
            }
        }
        return INDEX_UNKNOWN;
    }
}

/*
 * Horizontal scroller that lays out setting values as icons or text and keeps the selected one in
 * the middle of the screen. makeValueList inflates the items, then innerMakeValueList waits for
 * layout to pad the row, jump to the start index and compute the right-edge boundaries that map a
 * scroll position to an index. While scrolling, the item under the screen center is enabled and
 * the rest are disabled. After the finger lifts, a polling task detects when scrolling stops,
 * snaps to the matched item and reports its index.
 */
package com.galvitro.view.shooting;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvitro.R;
import com.galvitro.view.shooting.container.SettingValueImageContainer;
import com.galvitro.view.shooting.container.SettingValueStringContainer;
import com.galvitro.view.shooting.listener.OnSelectorStoppedListener;

import java.util.List;

public class SettingValueListView extends HorizontalScrollView {

    private static final int INDEX_UNKNOWN = -1;
    /**
     * Poll period in milliseconds for detecting the end of a scroll after the finger lifts.
     */
    private static final int CHECK_INTERVAL = 50;
    /**
     * Screen width in pixels, read once at construction; all centering math below treats it as the
     * visible width.
     */
    private final int windowWidthPx = getResources().getDisplayMetrics().widthPixels;

    private Context context;

    private LinearLayout elementContainerLayout;
    private int initialPosition;
    private OnScrollStoppedListener onScrollStoppedListener;
    private ScrollViewListener scrollViewListener;

    /**
     * Right edge of each item plus one divider width, in content coordinates; all zeros until the
     * second layout pass fills it.
     */
    private int[] boundaries;

    private OnSelectorStoppedListener onSelectorStoppedListener;

    private Runnable scrollerTask;

    public SettingValueListView(Context context) {
        super(context);
        init(context);
    }

    public SettingValueListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setHorizontalScrollBarEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.setting_value_list_view, this);

        elementContainerLayout =
                (LinearLayout) findViewById(R.id.element_container_layout);

        // Compares scroll positions 50 ms apart: after a release at 300, a sample of 340
        // reschedules the task, and a second 340 means scrolling stopped and the callback fires.
        scrollerTask = new Runnable() {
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

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    startScrollerTask();
                }
                // Returning false leaves the touch to HorizontalScrollView, so dragging and
                // flinging still work; only the release is noted.
                return false;
            }
        });

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    private void startScrollerTask() {
        initialPosition = getScrollX();
        postDelayed(scrollerTask, CHECK_INTERVAL);
    }

    public void makeValueList(SettingValueImageContainer container) {
        List<Integer> resourceIdList = container.getIconResourceIdList();
        for (int resourceId : resourceIdList) {
            // Inflating with attachToRoot false gives the item the container's layout params, and
            // addView then attaches it.
            ImageView imageView = (ImageView) LayoutInflater.from(context)
                    .inflate(R.layout.setting_value_icon_view, elementContainerLayout, false);
            imageView.setImageResource(resourceId);
            elementContainerLayout.addView(imageView);
        }

        innerMakeValueList(resourceIdList.size(), container.getCurrentPosition());
    }

    public void makeValueList(SettingValueStringContainer container) {
        List<Integer> stringResourceIdList =
                container.getSettingValueResourceIdList();
        for (int resourceId : stringResourceIdList) {
            TextView textView = (TextView) LayoutInflater.from(context)
                    .inflate(R.layout.setting_value_text_view, elementContainerLayout, false);
            textView.setText(context.getString(resourceId));
            textView.setTextColor(getResources().getColorStateList(R.color.selector_text_color));
            elementContainerLayout.addView(textView);
        }

        innerMakeValueList(container.getSettingValueResourceIdList().size(),
                container.getCurrentPosition());
    }

    private void innerMakeValueList(int size, final int valueListPosition) {
        // Sized now so the scroll listener can index it before layout has computed the real edges.
        boundaries = new int[size];
        final ViewTreeObserver observer = elementContainerLayout.getViewTreeObserver();

        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing itself first makes this listener run once, since the padding set
                    // below triggers another layout that would otherwise run it again. Below Jelly
                    // Bean the older removal method is used because the newer one does not exist
                    // there.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        elementContainerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(
                                this);
                    } else {
                        elementContainerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(
                                this);
                    }

                    // Pads each end by half the screen minus half the end item, so both end items
                    // can sit at the center; with a 1080 px screen and a 200 px first item, the
                    // left padding is 440.
                    int leftPadding = windowWidthPx / 2 -
                            elementContainerLayout.getChildAt(0).getWidth() / 2;
                    int rightPadding = windowWidthPx / 2
                            - elementContainerLayout
                            .getChildAt(elementContainerLayout.getChildCount() - 1).getWidth() / 2;
                    elementContainerLayout
                            .setPadding(leftPadding, 0, rightPadding, 0);

                    // A second one-shot listener waits for the layout that applies the padding,
                    // because the scroll target and the boundaries depend on child positions that
                    // include it.
                    ViewTreeObserver observer = getViewTreeObserver();
                    if (observer.isAlive()) {
                        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                } else {
                                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }

                                // Jumps without animation to the start index, enables only that
                                // item, then records the boundaries.
                                scrollTo(valueListPosition, elementContainerLayout);
                                updateSettingValueAlpha(elementContainerLayout, valueListPosition);
                                boundaries = makeSettingBoundaries(elementContainerLayout);
                            }
                        });
                    }

                }
            });

            setScrollViewListener(new ScrollViewListener() {
                @Override
                public void onScrollChanged(int horizontalScrollPosition, int y, int oldx,
                        int oldy) {

                    int scrollX = getScrollX();
                    for (int i = 0; i < elementContainerLayout.getChildCount(); ++i) {
                        // scrollX plus half the screen is the screen center in content
                        // coordinates, so the first item whose right edge lies past it is the
                        // centered one. With a 1080 px screen and boundaries 660 and 880, scrollX
                        // 0 gives index 0 (0 < 120) and scrollX 200 gives index 1 (200 < 340).
                        if (scrollX < boundaries[i] - windowWidthPx / 2) {
                            updateSettingValueAlpha(elementContainerLayout, i);
                            break;
                        }
                    }
                }
            });

            setOnScrollStoppedListener(new OnScrollStoppedListener() {
                @Override
                public void onScrollStopped() {
                    int scrollX = getScrollX();
                    int stoppedIndex;

                    // Same center test as while scrolling; the matched item is then animated to
                    // the exact center.
                    for (stoppedIndex = 0; stoppedIndex < elementContainerLayout.getChildCount(); ++stoppedIndex) {
                        if (scrollX < boundaries[stoppedIndex] - windowWidthPx / 2) {
                            smoothScrollTo(stoppedIndex, elementContainerLayout);
                            break;
                        }
                    }

                    // The loop variable is declared outside the loop so the index it stopped at
                    // can be reported here.
                    if (onSelectorStoppedListener != null) {
                        onSelectorStoppedListener.onStopped(stoppedIndex);
                    }
                }
            });
        }
    }

    private void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    private void setOnScrollStoppedListener(OnScrollStoppedListener onScrollStoppedListener) {
        this.onScrollStoppedListener = onScrollStoppedListener;
    }

    public void setOnSelectorStoppedListener(OnSelectorStoppedListener listener) {
        onSelectorStoppedListener = listener;
    }

    private void smoothScrollTo(int position, LinearLayout linearLayout) {
        smoothScrollTo(getXOf(position, linearLayout), 0);
    }

    public void scrollTo(int position, LinearLayout linearLayout) {
        scrollTo(getXOf(position, linearLayout), 0);
    }

    /**
     * Scroll offset that centers a child: its X minus half the screen plus half its width. A child
     * at X 660 that is 200 px wide, on a 1080 px screen, gives 660 − 440 = 220.
     */
    private int getXOf(int position, LinearLayout linearLayout) {
        View targetView = linearLayout.getChildAt(position);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        return (int) (targetView.getX()) -
                (screenWidth / 2 - targetView.getWidth() / 2);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
            int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent) {
        // HorizontalScrollView applies drag and fling movement through overScrollBy, so when the
        // view is disabled, returning false without calling super keeps the row still.
        if (isEnabled()) {
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                    scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        } else {
            return false;
        }
    }

    /**
     * Marks the chosen item by enabling only it; the others take their disabled look, such as the
     * color state list given to text items.
     */
    private void updateSettingValueAlpha(LinearLayout linearLayout, int position) {
        for (int i = 0; i < linearLayout.getChildCount(); ++i) {
            linearLayout.getChildAt(i).setEnabled(i == position);
        }
    }

    /**
     * Each boundary adds the item width and one divider width to the previous boundary, starting
     * from the first item's X. Example: a first item at 440, 200 px wide, with a 20 px divider
     * gives 660, and a second 200 px item gives 880.
     */
    private int[] makeSettingBoundaries(LinearLayout linearLayout) {
        int[] boundaries = new int[linearLayout.getChildCount()];
        int dividerWidth = getResources().getDimensionPixelSize(R.dimen.divider_width);

        for (int i = 0; i < boundaries.length; ++i) {
            View childView = linearLayout.getChildAt(i);
            if (i == 0) {
                boundaries[i] = (int) (childView.getX()) +
                        childView.getWidth() + dividerWidth;
            } else {
                boundaries[i] = boundaries[i - 1] +
                        childView.getWidth() + dividerWidth;
            }
        }

        return boundaries;
    }

    /**
     * Internal hook through which onScrollChanged forwards each scroll step.
     */
    private interface ScrollViewListener {
        void onScrollChanged(int horizontalScrollPosition, int y, int oldx, int oldy);
    }

    /**
     * Internal hook fired by the polling task once two samples match.
     */
    private interface OnScrollStoppedListener {
        void onScrollStopped();
    }
}

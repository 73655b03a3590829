/*
 * Extends ScrollView so the content can be pulled down past its top by up to one sixth of the
 * display height, with the downward pull slowed by half. Every overScrollBy call sorts the
 * position into one of five statuses. refreshHeader then updates the header's text and visibility,
 * and refresh calls onRefresh once per pull that reaches the limit during a touch; when refresh is
 * enabled this also freezes scrolling until the next ACTION_DOWN. Registering the refresh listener
 * moves this view into a new FrameLayout with a header TextView beneath it. After a finger lifts,
 * a poll every 50 ms waits for scrolling to stop, then brings an offset beyond either end back to
 * the top or bottom, using heights captured by layout listeners and focus changes.
 */
package com.galvitro.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galvitro.R;
import com.galvitro.eventlistener.OnOverScrollRefreshListener;

import timber.log.Timber;

/**
 * ScrollView Library that enabled a function that pulling down top of scroll view.
 * You can display additional processing contents such as refresh and etc.
 */
public class OverScrollableScrollView extends ScrollView {
    //-------------------------------------------------------------------------------------
    // Constant and enum
    private static final int ID_SCROLLABLE_HEADER = 1;

    /**
     * Divisor for upward-scroll deltas (deltaY < 0) near or above the top, so the content moves
     * half as far as the finger; integer division truncates, e.g. -21 becomes -10.
     */
    private static final int SCROLL_SLOW_DOWN_RATIO = 2;

    // status of scroll
    private static final int SCROLL_STATUS_NORMALY_SCROLLED = 0;                //0は通常のスクロール状態
    private static final int SCROLL_STATUS_NOT_SCROLLED_ON_NEXT_TURN = 1;        //1は次のターンに全くスクロールしない状態
    private static final int SCROLL_STATUS_OVER_SCROLLED = 2;                    //2はoverしたときの状態
    private static final int SCROLL_STATUS_OVER_SCROLLED_TO_LIMIT_ON_NEXT_TURN = 3;//3は最大のoverScrollableDistanceに達した時の状態
    private static final int SCROLL_STATUS_OVER_SCROLLED_TO_LIMIT = 4;           //4は最大のoverScrollableDistanceに達してそれが変化させられない時の状態
    /**
     * Largest over-scroll passed to the base class and the threshold for the limit statuses, one
     * sixth of the display height, e.g. 1920 px gives 1920 / 3 / 2 = 320.
     */
    private final int OVER_SCROLLABLE_DISTANCE = (getResources().getDisplayMetrics().heightPixels / 3) / 2;
    //-------------------------------------------------------------------------------------
    // Instance variables
    private FrameLayout parent;
    private TextView header;                                                        //処理状態を表示するheaderのViewが入る
    private int scrollStatus = SCROLL_STATUS_NORMALY_SCROLLED;                    //現在のスクロールが今上の4つのどの状態かを表すフラグが入る
    private OnOverScrollRefreshListener onOverScrollRefreshListener = null;        //実際に実行される処理のインターフェース
    /**
     * Set once the wrapper is built, so registering the listener again does not wrap the view a
     * second time.
     */
    private boolean overScrollHeaderIsAvailable = false;
    /**
     * Latched by the first touch-driven call at the limit so onRefresh fires once per pull;
     * cleared by the next call that is not a touch at the limit.
     */
    private boolean alreadyRefreshing = false;
    /**
     * When false, overScrollBy passes zero deltas to the base class, freezing the position; reset
     * to true on each ACTION_DOWN.
     */
    private boolean scrollable = true;
    private boolean isRefreshEnable = true;

    /**
     * Poll task and the scroll offset it last recorded; the task reposts itself until two readings
     * match.
     */
    private Runnable scrollerTask;
    private int initialPosition;
    private OnScrollStoppedListener onScrollStoppedListener;

    /**
     * Cached heights used by getScrollableHeight, filled by the layout listeners and by window
     * focus changes; both stay 0 until the first layout.
     */
    private int childViewHeight;
    private int viewHeight;

    /**
     * Kept so enableHeader can build the header and wrapper after construction.
     */
    private Context context;
    //-------------------------------------------------------------------------------------
    //｜－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－｜
    //｜Constructors                                                                              ｜
    //｜－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－｜
    public OverScrollableScrollView(Context context) {
        super(context);
        // Each constructor ends in init, which installs the touch handling, the stop poll and the
        // size capture.
        init(context);
    }

    public OverScrollableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OverScrollableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    //-------------------------------------------------------------------------------------
    //｜－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－｜
    //｜要素の表示変更処理                                                                        ｜
    //｜－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－｜
    public void setAlbumThumbTouchEventListener(AlbumThumbTouchEventListener albumThumbTouchEventListener) {
        this.albumThumbTouchEventListener = albumThumbTouchEventListener;
    }

    //インターフェースをViewに配置すると共に、headerを動的に生成しaddViewして返す
    public void setOnOverScrollRefreshListener(OnOverScrollRefreshListener onOverScrollRefreshListener) {
        this.onOverScrollRefreshListener = onOverScrollRefreshListener;
        // Wrapping needs a parent; called before the view is attached, no header is built, but
        // refresh still runs because only the listener field is checked.
        enableHeader(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        //コンストラクタではヘッダーは動的生成されていないのでこのタイミングで。
        if (header != null) {
            // The header is created GONE; each layout pass sets it INVISIBLE, leaving
            // refreshHeader to switch between INVISIBLE and VISIBLE.
            header.setVisibility(INVISIBLE);
        }
    }

    //-------------------------------------------------------------------------------------
    //｜－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－｜
    //｜スクロールをコントロールするメソッド                                                            ｜
    //｜－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－｜
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                                   int maxOverScrollY, boolean isTouchEvent) {
        //下方向にスクロールしていたらスクロールを1/Nにする
        //この書き方はheaderを見せる仕様の場合・そうでない場合が混じっていて良くないかも
        //e.g.離すと上に戻るとか
        if (deltaY < 0 && scrollY < 0 || deltaY < 0 && scrollY > 0 && scrollY + deltaY < 0) {
            // Holds when scrolling toward the top while already above it, or when this step would
            // cross the top; e.g. scrollY 10 and deltaY -30 give -20 < 0, so the delta becomes
            // -15.
            deltaY = deltaY / SCROLL_SLOW_DOWN_RATIO;
        }
        // The status comes from the slowed delta, and refreshHeader and refresh both read it
        // afterwards.
        refreshScrollStatus(deltaY, scrollY);

        if (header != null) {
            refreshHeader(isTouchEvent);
        }

        if (onOverScrollRefreshListener != null) {
            refresh(isTouchEvent);
        }

        //スクロールメソッドを呼び出す
        boolean isSuperCalled = super.overScrollBy(scrollable ? deltaX : 0, scrollable ? deltaY : 0, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX, OVER_SCROLLABLE_DISTANCE, isTouchEvent);
        // The base class is given OVER_SCROLLABLE_DISTANCE in place of the caller's
        // maxOverScrollY, and zero deltas while a refresh holds scrolling.
        return isSuperCalled;
    }

    //スクロールの状態を更新する。
    private void refreshScrollStatus(int deltaY, int scrollY) {
        //スクロールのdeltaを本体の状態に足した値が現実のviewの状態を示す
        int currentY = deltaY + scrollY;
        //決められたOVER_SCROLLABLE_DISTANCEに達している場合は限界までスクロールした状態にする
        if (scrollY == -OVER_SCROLLABLE_DISTANCE) {
            // With a limit of 320: scrollY -320 gives LIMIT whatever the delta; scrollY -310 with
            // deltaY -20 gives currentY -330 and LIMIT_ON_NEXT_TURN; scrollY -100 with deltaY -20
            // gives OVER_SCROLLED; scrollY -20 with deltaY 20 gives currentY 0 and
            // NOT_SCROLLED_ON_NEXT_TURN.
            scrollStatus = SCROLL_STATUS_OVER_SCROLLED_TO_LIMIT;
        } else if (currentY <= -OVER_SCROLLABLE_DISTANCE) {
            scrollStatus = SCROLL_STATUS_OVER_SCROLLED_TO_LIMIT_ON_NEXT_TURN;
        } else if (scrollY < 0 && scrollY != -OVER_SCROLLABLE_DISTANCE && currentY != 0) {
            scrollStatus = SCROLL_STATUS_OVER_SCROLLED;
        } else if (currentY == 0) {
            scrollStatus = SCROLL_STATUS_NOT_SCROLLED_ON_NEXT_TURN;
        } else {
            // Reached only for a non-negative scrollY whose step does not land on 0, which covers
            // ordinary scrolling inside the content.
            scrollStatus = SCROLL_STATUS_NORMALY_SCROLLED;
        }
    }
    //-------------------------------------------------------------------------------------
    //｜－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－｜
    //｜要素の変更処理                                                                         　｜
    //｜－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－｜
    private static final int CHECK_INTERVAL = 50;

    protected void init(Context context) {
        this.context = context;
        // OVER_SCROLL_ALWAYS lets the base class over-scroll even when the content fits, which the
        // pull-down header depends on.
        setOverScrollMode(OVER_SCROLL_ALWAYS);
        scrollerTask = new Runnable() {
            public void run() {

                int newPosition = getScrollY();
                // Compares the offset with the one read 50 ms earlier; equal readings mean
                // scrolling, a fling included, has stopped. E.g. 120 then 120 fires
                // onScrollStopped, while 120 then 95 records 95 and checks again.
                if (initialPosition == newPosition) {
                    if (onScrollStoppedListener != null) {
                        onScrollStoppedListener.onScrollStopped();
                    }
                } else {
                    initialPosition = getScrollY();
                    OverScrollableScrollView.this.postDelayed(scrollerTask, CHECK_INTERVAL);
                }
            }
        };

        // The thumbnail listener sees each touch first and can consume it; otherwise false lets
        // the scroll view handle the touch, and ACTION_UP starts the stop poll.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (albumThumbTouchEventListener != null && albumThumbTouchEventListener.albumThumbOnTouch(motionEvent)) {
                    return true;
                } else {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        startScrollerTask();
                    }
                    return false;
                }
            }
        });


        // Once scrolling settles, an offset above the top is returned with fullScroll(FOCUS_UP)
        // and one past getScrollableHeight with fullScroll(FOCUS_DOWN); offsets inside the range
        // stay as they are.
        onScrollStoppedListener = new OnScrollStoppedListener() {
            @Override
            public void onScrollStopped() {
                OverScrollableScrollView scrollView = OverScrollableScrollView.this;
                int y = scrollView.getScrollY();
                if (y < 0) {
                    scrollView.fullScroll(FOCUS_UP);
                } else if (getScrollableHeight() < scrollView.getScrollY()) {
                    scrollView.fullScroll(FOCUS_DOWN);
                }
            }
        };
        setGlobalLayoutListener();
    }

    public boolean isRefreshEnable() {
        return isRefreshEnable;
    }

    public void setRefreshEnable(boolean refreshEnable) {
        // Read by refreshHeader and refresh: when false the header stays hidden and scrolling is
        // not frozen, though onRefresh still fires at the limit.
        isRefreshEnable = refreshEnable;
    }

    protected void startScrollerTask() {
        // Records the starting offset so the first poll can tell whether the view has moved since
        // the finger lifted.
        initialPosition = getScrollY();
        OverScrollableScrollView.this.postDelayed(scrollerTask, CHECK_INTERVAL);
    }

    private void refreshHeader(boolean isTouchEvent) {
        //header表示C：削除モードのときはheaderを表示しない
        if (isRefreshEnable) {
            // Touch-driven calls also set the text: the refreshing string once the next step
            // reaches the limit, the over-scrolled string before that; calls from flings only keep
            // the header visible with its last text.
            if (isTouchEvent && (scrollStatus == SCROLL_STATUS_OVER_SCROLLED_TO_LIMIT_ON_NEXT_TURN ||
                    scrollStatus == SCROLL_STATUS_OVER_SCROLLED_TO_LIMIT)) {
                header.setVisibility(VISIBLE);
                header.setText(getResources().getString(R.string.over_scrolled_refreshing));
            } else if (isTouchEvent && scrollStatus == SCROLL_STATUS_OVER_SCROLLED) {
                header.setText(getResources().getString(R.string.over_scrolled));
                header.setVisibility(VISIBLE);
            } else if (scrollStatus == SCROLL_STATUS_OVER_SCROLLED ||
                    scrollStatus == SCROLL_STATUS_OVER_SCROLLED_TO_LIMIT_ON_NEXT_TURN ||
                    scrollStatus == SCROLL_STATUS_OVER_SCROLLED_TO_LIMIT) {
                //上のクリックリスナ要素は触れられたイベントが返ってきたときだけなので、
                //更新状態がOVER_SCROLLになってしまったときViewが更新されない
                header.setVisibility(VISIBLE);
            } else {
                // Statuses 0 and 1, at or below the top, hide the header.
                header.setVisibility(INVISIBLE);
            }
        } else {
            header.setVisibility(INVISIBLE);
        }
    }

    private void refresh(boolean isTouchEvent) {
        //更新処理C：ViewがMAX OVERになっているにも関わらず更新処理が行われていない場合
        if (isTouchEvent && scrollStatus == SCROLL_STATUS_OVER_SCROLLED_TO_LIMIT && !alreadyRefreshing) {
            // First touch-driven call at the limit starts the refresh, and while refresh is
            // enabled it also stops scrolling until the next ACTION_DOWN.
            Timber.d("start refresh.");
            alreadyRefreshing = true;
            scrollable = isRefreshEnable ? false : true;
            onOverScrollRefreshListener.onRefresh();
        } else if (isTouchEvent && scrollStatus == SCROLL_STATUS_OVER_SCROLLED_TO_LIMIT && alreadyRefreshing) {
            // Still holding at the limit, so the latch stays set and onRefresh is not called
            // again.
            alreadyRefreshing = true;
        } else {
            //更新処理C：TouchEventでない場合
            alreadyRefreshing = false;
        }
    }

    //headerを動的に生成する処理

    private void enableHeader(Context context) {
        // Without a parent nothing changes and the flag stays false, so a later call can still
        // build the header.
        if (!overScrollHeaderIsAvailable) {
            Timber.d("enabling over scrollable view.");

            ViewGroup parent = ((ViewGroup) getParent());
            if (parent != null) {
                // The index is kept so the wrapper is inserted where this view was among its
                // siblings.
                int listViewIndex = parent.indexOfChild(this);
                // Detached first because a view can belong to only one parent before being added
                // to the wrapper.
                parent.removeView(this);

                // create header
                header = new TextView(context);
                header.setVisibility(GONE);

                header.setId(ID_SCROLLABLE_HEADER);

                // 40 dp converted to pixels, with + 0.5f rounding before the int cast; e.g.
                // density 2.75 gives 110.5, cast to 110.
                int height = (int) (40 * getResources().getDisplayMetrics().density + 0.5f);
                header.setGravity(Gravity.CENTER);
                header.setTextColor(getResources().getColor(R.color.status_text));
                FrameLayout.LayoutParams params
                        = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);

                // The MATCH_PARENT height from the constructor is replaced by the 40 dp height, so
                // the header is a strip across the top.
                params.width = LayoutParams.MATCH_PARENT;
                params.height = height;
                header.setLayoutParams(params);

                // wrap this view in FrameLayout
                this.parent = new FrameLayout(context);
                // The wrapper takes this view's layout params so it fills the same slot in the
                // original parent.
                this.parent.setLayoutParams(this.getLayoutParams());

                // put the over scroll header and this scrollview in the FrameLayout
                this.parent.addView(header);
                // Adding the header first puts it underneath this view in the FrameLayout's
                // drawing order.
                this.parent.addView(this);
                parent.addView(this.parent, listViewIndex);

                overScrollHeaderIsAvailable = true;

                Timber.d("over scrollable view was enabled.");
            }
        }
    }

    //-------------------------------------------------------------------------------------
    // サムネイルへのタッチイベントをスクロールより先に処理させるためのリスナ
    //
    AlbumThumbTouchEventListener albumThumbTouchEventListener;

    /**
     * Consulted both by the touch listener set in init and by onInterceptTouchEvent, so it can
     * claim a gesture before scrolling sees it.
     */
    public interface AlbumThumbTouchEventListener {
        /**
         * @param event
         * @return true:タッチイベントを消費する　false：タッチイベントを伝播させる
         */
        boolean albumThumbOnTouch(MotionEvent event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        //albumThumb一つ以上のタッチイベントを拾う。
        //タッチラップ要素のうえで行われるイベントを全て拾う。
        if (albumThumbTouchEventListener != null && albumThumbTouchEventListener.albumThumbOnTouch(event)) {
            // Returning true intercepts the gesture from the children, so the rest of it is
            // delivered to this view.
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Each new gesture re-enables scrolling after a refresh froze it.
            scrollable = true;
        }

        // The event is also fed to this view's own onTouchEvent before the base class decides on
        // interception.
        onTouchEvent(event);
        return super.onInterceptTouchEvent(event);
    }

    public interface OnScrollStoppedListener {
        void onScrollStopped();
    }

    /**
     * scrollable height
     *
     * @return a height
     */
    public int getScrollableHeight() {
        // Clamped at 0 when the child is shorter than the view; e.g. child 1500 and view 1000 give
        // 500, child 800 gives 0.
        return Math.max(0, childViewHeight - viewHeight);
    }

    /**
     * set height of this OverScrollableScrollView
     *
     * @param altViewHeight a height of OverScrollableScrollView
     */
    public void setViewHeight(int altViewHeight) {
        this.viewHeight = altViewHeight;
    }

    /**
     * set height of child height of OverScrollableScrollView
     * @param altChildViewHeight a height of the child view of OverScrollableScrollView
     */
    public void setChildViewHeight(int altChildViewHeight) {
        this.childViewHeight = altChildViewHeight;
    }

    /**
     * set global layout listener for getting size of this OverScrollableScrollView
     */
    public void setGlobalLayoutListener() {
        final ViewTreeObserver observer = getViewTreeObserver();
        // After its first call, the listener records both heights and hands ongoing child tracking
        // to setChildGlobalLayoutListener.
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {

                    // This listener removes itself, so it runs only once.
                    if (Build.VERSION.SDK_INT < 16) {
                        // removeGlobalOnLayoutListener is the name this call had before API 16.
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    setViewHeight(getHeight());

                    // Requires a child at index 0, since getChildAt returns null when there is
                    // none.
                    setChildViewHeight(getChildAt(0).getHeight());

                    setChildGlobalLayoutListener();
                }

            });
        }
    }

    /**
     * set global layout listener for getting size of child view of this OverScrollableScrollView
     */
    public void setChildGlobalLayoutListener() {
        final View child = this.getChildAt(0);

        final ViewTreeObserver observer2 = child.getViewTreeObserver();
        if (observer2.isAlive()) {
            // This listener is never removed, so the cached child height follows every layout of
            // the child's tree.
            observer2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {

                    setChildViewHeight(child.getHeight());
                }

            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Both heights are read again whenever the window regains focus, again requiring a
            // child at index 0.
            setViewHeight(getHeight());
            setChildViewHeight(getChildAt(0).getHeight());
        }
    }

}

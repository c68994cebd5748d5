/*
 * Estimates a ListView's vertical scroll offset in pixels by remembering each row's height as it
 * is seen and summing the rows above the first visible one. A private AbsListView.OnScrollListener
 * is installed at construction and forwards to any listener a caller sets, so every scroll runs
 * updateScrollPosition. The touch handlers track whether a finger is down and whether the next
 * scroll is the first after a press. updateScrollPosition reads those flags, derives the direction
 * from the change in offset and reports everything to the single OnScrollListener.
 */
package com.tallatix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 可观察滚动位置的 ListView：把累计的竖直滚动距离、滚动方向和按下/抬起事件报给 {@link OnScrollListener}
 */
public class ObservableListView extends ListView {

    /**
     * The single observer; while it is null, no touch state is tracked and nothing is reported.
     */
    private OnScrollListener mCallbacks;
    /**
     * Listener set by callers through setOnScrollListener, called before the internal handling.
     */
    private AbsListView.OnScrollListener mOriginalScrollListener;

    /**
     * 已见过的各位置条目高度，用来推算首个可见条目之上的总高度
     */
    private final SparseIntArray mChildHeights = new SparseIntArray();
    /**
     * First visible position at the previous update; comparing against it tells whether rows
     * scrolled off the top or came back.
     */
    private int mPrevFirstVisiblePosition;
    /**
     * -1 until a first row has been seen, so the first forward step adds nothing for it through
     * Math.max with 0.
     */
    private int mPrevFirstVisibleChildHeight = -1;
    /**
     * Estimated total height of the rows above the first visible one.
     */
    private int mPrevScrolledChildrenHeight;
    /**
     * Offset at the previous update, used to derive the direction and passed as the old value.
     */
    private int mPrevScrollY;
    private int mScrollY;
    /**
     * True from a press until the first scroll update after it.
     */
    private boolean mFirstScroll;
    /**
     * True while a finger is down.
     */
    private boolean mDragging;
    /**
     * Bottom state at the last update, so onScrollEnd fires on arriving at the bottom rather than
     * on every update there.
     */
    private boolean mAtBottom;
    /**
     * Last computed direction; it is kept when the offset does not change.
     */
    private ListScrollListener mScrollState = ListScrollListener.STOP;

    private final AbsListView.OnScrollListener mInternalScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mOriginalScrollListener != null) {
                mOriginalScrollListener.onScrollStateChanged(view, scrollState);
            }
            if (mCallbacks != null) {
                // Idle reports STOP; while moving, the last direction computed by
                // updateScrollPosition is reported.
                ListScrollListener state = scrollState == SCROLL_STATE_IDLE ? ListScrollListener.STOP : mScrollState;
                mCallbacks.onScrollStateChanged(state);
                mCallbacks.onListScrollState(state);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mOriginalScrollListener != null) {
                mOriginalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            // The caller's listener runs first; the offset is then recomputed from the current
            // children.
            updateScrollPosition();
        }
    };

    public ObservableListView(Context context) {
        super(context);
        init();
    }

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ObservableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The superclass setter is used because the override below only stores the caller's
        // listener.
        super.setOnScrollListener(mInternalScrollListener);
    }

    /**
     * 普通的 AbsListView 滚动监听照常收到回调
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // The internal listener stays installed and passes every event on to this one.
        mOriginalScrollListener = l;
    }

    public void setScrollListener(OnScrollListener listener) {
        mCallbacks = listener;
    }

    /**
     * 当前累计的竖直滚动距离（像素）
     */
    public int getCurrentScrollY() {
        return mScrollY;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ACTION_DOWN passes through here before reaching a child, so a press on a row that
        // handles its own touches is still reported.
        if (mCallbacks != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mFirstScroll = true;
            mDragging = true;
            mCallbacks.onDownMotionEvent();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mCallbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // 按下点在空白处时 onInterceptTouchEvent 可能没有收到
                    if (!mDragging) {
                        mFirstScroll = true;
                        mDragging = true;
                        mCallbacks.onDownMotionEvent();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mFirstScroll = false;
                    mDragging = false;
                    // The direction passed is the last one computed, which may date from an
                    // earlier gesture if this one did not scroll.
                    mCallbacks.onUpOrCancelMotionEvent(mScrollState);
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void updateScrollPosition() {
        // With no rows no offset can be estimated, and the previous values are kept.
        if (getChildCount() == 0) {
            return;
        }
        int firstVisiblePosition = getFirstVisiblePosition();
        // Adapter position i is on-screen child j, and every visible row's height is recorded
        // under its position.
        for (int i = firstVisiblePosition, j = 0; j < getChildCount(); i++, j++) {
            mChildHeights.put(i, getChildAt(j).getHeight());
        }
        View firstVisibleChild = getChildAt(0);
        // Moving from position 2 to 5, with a previous first-row height of 100 and remembered
        // heights of 80 for rows 3 and 4, adds 100 + 80 + 80 = 260 for rows 2, 3 and 4.
        if (mPrevFirstVisiblePosition < firstVisiblePosition) {
            // 向下翻过了若干条目：加上被翻过的条目高度
            int skippedChildrenHeight = 0;
            if (firstVisiblePosition - mPrevFirstVisiblePosition != 1) {
                for (int i = firstVisiblePosition - 1; i > mPrevFirstVisiblePosition; i--) {
                    // A position whose height was never recorded falls back to the current first
                    // child's height.
                    skippedChildrenHeight += mChildHeights.get(i, firstVisibleChild.getHeight());
                }
            }
            mPrevScrolledChildrenHeight += Math.max(mPrevFirstVisibleChildHeight, 0) + skippedChildrenHeight;
            mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
        } else if (firstVisiblePosition < mPrevFirstVisiblePosition) {
            // 向上翻回了若干条目：减去回到视野的条目高度
            int skippedChildrenHeight = 0;
            if (mPrevFirstVisiblePosition - firstVisiblePosition != 1) {
                for (int i = mPrevFirstVisiblePosition - 1; i > firstVisiblePosition; i--) {
                    skippedChildrenHeight += mChildHeights.get(i, firstVisibleChild.getHeight());
                }
            }
            // Moving back from 5 to 2, with row 2 now first at height 90 and rows 3 and 4
            // remembered at 80, subtracts 90 + 160 = 250.
            mPrevScrolledChildrenHeight -= firstVisibleChild.getHeight() + skippedChildrenHeight;
            mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
        } else if (firstVisiblePosition == 0) {
            mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
            mPrevScrolledChildrenHeight = 0;
        }
        // Remembered heights can differ from current ones and drive the estimate below zero, so it
        // is clamped; position 0 always means nothing lies above.
        if (mPrevScrolledChildrenHeight < 0 || firstVisiblePosition == 0) {
            mPrevScrolledChildrenHeight = 0;
        }
        // Offset is the rows above plus how far the first row is pushed past the top edge; rows
        // above 260, first child top -30 and padding 0 give 290, and an unscrolled first row at
        // top = paddingTop gives 0.
        mScrollY = mPrevScrolledChildrenHeight - firstVisibleChild.getTop() + getPaddingTop();
        mPrevFirstVisiblePosition = firstVisiblePosition;

        // Without a listener only the previous offset is kept, so the direction is correct once a
        // listener is set.
        if (mCallbacks == null) {
            mPrevScrollY = mScrollY;
            return;
        }
        int oldScrollY = mPrevScrollY;
        // A growing offset (content moving up) is UP; an unchanged offset keeps the last
        // direction.
        if (mScrollY > oldScrollY) {
            mScrollState = ListScrollListener.UP;
        } else if (mScrollY < oldScrollY) {
            mScrollState = ListScrollListener.DOWN;
        }
        // canScrollVertically(-1) false means the top is reached, and (1) false means the bottom.
        boolean atTop = !canScrollVertically(-1);
        boolean atBottom = !canScrollVertically(1);
        mCallbacks.onScrollChanged(mScrollY, mFirstScroll, mDragging, mScrollState);
        mCallbacks.onScroll(mScrollY, atTop, atBottom, mScrollState);
        if (mScrollY != oldScrollY) {
            // isFling is just not dragging: any change while no finger is down is reported as a
            // fling.
            mCallbacks.onListScrollDirection(oldScrollY, mDragging, !mDragging, mScrollState);
        }
        // Fires once on arriving at the bottom; requiring mScrollY > 0 keeps a list that fits
        // without scrolling from reporting it.
        if (atBottom && !mAtBottom && mScrollY > 0) {
            mCallbacks.onScrollEnd();
        }
        mAtBottom = atBottom;
        // Cleared after the first report, so only one update per press carries firstScroll true.
        if (mFirstScroll) {
            mFirstScroll = false;
        }
        mPrevScrollY = mScrollY;
    }

    /**
     * 滚动方向/状态：UP 为内容上移（向下浏览），DOWN 为内容下移（回到顶部方向），STOP 为停止
     */
    public enum ListScrollListener {
        STOP,
        UP,
        DOWN
    }

    /**
     * 滚动观察者，各方法按需覆写
     */
    public interface OnScrollListener {

        /**
         * 滚动位置变化
         *
         * @param scrollY     累计的竖直滚动距离
         * @param firstScroll 本次按下后的第一次滚动
         * @param dragging    手指是否按在屏幕上
         * @param state       当前滚动方向
         */
        default void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging, ListScrollListener state) {
        }

        /**
         * 滚动位置变化，带是否到顶、到底
         */
        default void onScroll(int scrollY, boolean isTop, boolean isBottom, ListScrollListener state) {
        }

        /**
         * 滚动距离变化时报告方向：oldScrollY 为变化前的距离，isTouch 为手指拖动，isFling 为惯性滑动
         */
        default void onListScrollDirection(int oldScrollY, boolean isTouch, boolean isFling, ListScrollListener direction) {
        }

        /**
         * 列表滚动状态变化，停止时为 STOP，否则为当前方向
         */
        default void onScrollStateChanged(ListScrollListener state) {
        }

        /**
         * 同 onScrollStateChanged
         */
        default void onListScrollState(ListScrollListener state) {
        }

        /**
         * 滚动到了底部
         */
        default void onScrollEnd() {
        }

        default void onDownMotionEvent() {
        }

        default void onUpOrCancelMotionEvent(ListScrollListener state) {
        }
    }
}

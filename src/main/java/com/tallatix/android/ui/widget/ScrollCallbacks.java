/*
 * Shared scroll bookkeeping for ObservableScrollView and ObservableWebView: the last scroll
 * direction, whether a finger is down, and whether the next scroll is the first after a press.
 * Views feed it new and old Y offsets from onScrollChanged and press/release from their touch
 * handlers. It passes each event to every registered listener in the order they were added.
 * Listeners are unique by equals, and null is never stored.
 */
package com.tallatix.android.ui.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * ObservableScrollView 与 ObservableWebView 共用的滚动回调分发：记录滚动方向和拖动状态，
 * 把滚动、按下、抬起交给挂着的 {@link ObservableListView.OnScrollListener}
 */
class ScrollCallbacks {

    private final List<ObservableListView.OnScrollListener> mCallbacks = new ArrayList<>();
    private ObservableListView.ListScrollListener mScrollState = ObservableListView.ListScrollListener.STOP;
    /**
     * True from a press until the next scroll dispatch.
     */
    private boolean mFirstScroll;
    /**
     * Set on press and cleared on release or cancel.
     */
    private boolean mDragging;

    /**
     * 只保留这一个监听，null 时清空
     */
    void set(ObservableListView.OnScrollListener listener) {
        mCallbacks.clear();
        add(listener);
    }

    void add(ObservableListView.OnScrollListener listener) {
        if (listener != null && !mCallbacks.contains(listener)) {
            mCallbacks.add(listener);
        }
    }

    void remove(ObservableListView.OnScrollListener listener) {
        mCallbacks.remove(listener);
    }

    boolean isEmpty() {
        return mCallbacks.isEmpty();
    }

    boolean isDragging() {
        return mDragging;
    }

    void onScrollChanged(View view, int t, int oldt) {
        if (mCallbacks.isEmpty()) {
            return;
        }
        // A larger t means the content moved up and is reported as UP; an unchanged offset keeps
        // the previous direction.
        if (t > oldt) {
            mScrollState = ObservableListView.ListScrollListener.UP;
        } else if (t < oldt) {
            mScrollState = ObservableListView.ListScrollListener.DOWN;
        }
        boolean atTop = !view.canScrollVertically(-1);
        boolean atBottom = !view.canScrollVertically(1);
        // 复制一份再回调，回调里增删监听不影响本次分发
        for (ObservableListView.OnScrollListener callback : new ArrayList<>(mCallbacks)) {
            callback.onScrollChanged(t, mFirstScroll, mDragging, mScrollState);
            callback.onScroll(t, atTop, atBottom, mScrollState);
            if (t != oldt) {
                // A change while no finger is down is reported as a fling.
                callback.onListScrollDirection(oldt, mDragging, !mDragging, mScrollState);
            }
            // Fires only for an update that moves toward the bottom and ends there; scrolling back
            // up while at the bottom does not fire it.
            if (atBottom && t > oldt) {
                callback.onScrollEnd();
            }
        }
        // Cleared after the dispatch, so only the first scroll after a press reports firstScroll
        // true.
        mFirstScroll = false;
    }

    void onDown() {
        mFirstScroll = true;
        mDragging = true;
        for (ObservableListView.OnScrollListener callback : new ArrayList<>(mCallbacks)) {
            callback.onDownMotionEvent();
        }
    }

    void onUpOrCancel() {
        mFirstScroll = false;
        mDragging = false;
        for (ObservableListView.OnScrollListener callback : new ArrayList<>(mCallbacks)) {
            callback.onUpOrCancelMotionEvent(mScrollState);
        }
    }
}

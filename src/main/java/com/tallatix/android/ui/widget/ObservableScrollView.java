package com.tallatix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 可观察滚动位置的 ScrollView，回调与 {@link ObservableListView.OnScrollListener} 相同
 */
public class ObservableScrollView extends ScrollView {

    private ObservableListView.OnScrollListener mCallbacks;
    private ObservableListView.ListScrollListener mScrollState = ObservableListView.ListScrollListener.STOP;
    private boolean mFirstScroll;
    private boolean mDragging;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollListener(ObservableListView.OnScrollListener listener) {
        mCallbacks = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mCallbacks == null) {
            return;
        }
        if (t > oldt) {
            mScrollState = ObservableListView.ListScrollListener.UP;
        } else if (t < oldt) {
            mScrollState = ObservableListView.ListScrollListener.DOWN;
        }
        boolean atTop = !canScrollVertically(-1);
        boolean atBottom = !canScrollVertically(1);
        mCallbacks.onScrollChanged(t, mFirstScroll, mDragging, mScrollState);
        mCallbacks.onScroll(t, atTop, atBottom, mScrollState);
        if (t != oldt) {
            mCallbacks.onListScrollDirection(oldt, mDragging, !mDragging, mScrollState);
        }
        if (atBottom && t > oldt) {
            mCallbacks.onScrollEnd();
        }
        mFirstScroll = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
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
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN && !mDragging) {
                mFirstScroll = true;
                mDragging = true;
                mCallbacks.onDownMotionEvent();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mFirstScroll = false;
                mDragging = false;
                mCallbacks.onUpOrCancelMotionEvent(mScrollState);
            }
        }
        return super.onTouchEvent(ev);
    }
}

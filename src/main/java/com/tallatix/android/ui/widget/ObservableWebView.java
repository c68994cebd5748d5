package com.tallatix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可观察滚动位置的 WebView，可挂多个 {@link ObservableListView.OnScrollListener}
 */
public class ObservableWebView extends WebView {

    private final List<ObservableListView.OnScrollListener> mCallbacks = new ArrayList<>();
    private ObservableListView.ListScrollListener mScrollState = ObservableListView.ListScrollListener.STOP;
    private boolean mFirstScroll;
    private boolean mDragging;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addScrollListener(ObservableListView.OnScrollListener listener) {
        if (listener != null && !mCallbacks.contains(listener)) {
            mCallbacks.add(listener);
        }
    }

    public void removeScrollListener(ObservableListView.OnScrollListener listener) {
        mCallbacks.remove(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mCallbacks.isEmpty()) {
            return;
        }
        if (t > oldt) {
            mScrollState = ObservableListView.ListScrollListener.UP;
        } else if (t < oldt) {
            mScrollState = ObservableListView.ListScrollListener.DOWN;
        }
        boolean atTop = !canScrollVertically(-1);
        boolean atBottom = !canScrollVertically(1);
        // 复制一份再回调，回调里增删监听不影响本次分发
        for (ObservableListView.OnScrollListener callback : new ArrayList<>(mCallbacks)) {
            callback.onScrollChanged(t, mFirstScroll, mDragging, mScrollState);
            callback.onScroll(t, atTop, atBottom, mScrollState);
            if (t != oldt) {
                callback.onListScrollDirection(oldt, mDragging, !mDragging, mScrollState);
            }
            if (atBottom && t > oldt) {
                callback.onScrollEnd();
            }
        }
        mFirstScroll = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mCallbacks.isEmpty()) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                mFirstScroll = true;
                mDragging = true;
                for (ObservableListView.OnScrollListener callback : new ArrayList<>(mCallbacks)) {
                    callback.onDownMotionEvent();
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mFirstScroll = false;
                mDragging = false;
                for (ObservableListView.OnScrollListener callback : new ArrayList<>(mCallbacks)) {
                    callback.onUpOrCancelMotionEvent(mScrollState);
                }
            }
        }
        return super.onTouchEvent(event);
    }
}

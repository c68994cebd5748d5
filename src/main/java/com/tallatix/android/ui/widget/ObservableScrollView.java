/*
 * ScrollView that reports its vertical scroll position and press/release to one OnScrollListener
 * through a ScrollCallbacks. onScrollChanged passes the new and old Y offsets, which ScrollView
 * gives directly in pixels. The touch overrides mark when a finger goes down and up, so the
 * callbacks can tell dragging from flinging.
 */
package com.tallatix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 可观察滚动位置的 ScrollView，回调与 {@link ObservableListView.OnScrollListener} 相同
 */
public class ObservableScrollView extends ScrollView {

    private final ScrollCallbacks mCallbacks = new ScrollCallbacks();

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * set replaces any earlier listener; null leaves none, which turns off the touch bookkeeping
     * below.
     */
    public void setScrollListener(ObservableListView.OnScrollListener listener) {
        mCallbacks.set(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        mCallbacks.onScrollChanged(this, t, oldt);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Presses are caught here first, so a press that lands on a child is still reported.
        if (!mCallbacks.isEmpty() && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mCallbacks.onDown();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mCallbacks.isEmpty()) {
            int action = ev.getActionMasked();
            // isDragging keeps a press already reported by onInterceptTouchEvent from being
            // reported twice.
            if (action == MotionEvent.ACTION_DOWN && !mCallbacks.isDragging()) {
                mCallbacks.onDown();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mCallbacks.onUpOrCancel();
            }
        }
        return super.onTouchEvent(ev);
    }
}

/*
 * WebView that reports its vertical scroll offsets and press/release to any number of
 * OnScrollListener instances held in a ScrollCallbacks. Listeners are added and removed one at a
 * time, and adding the same one twice has no effect.
 */
package com.tallatix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 可观察滚动位置的 WebView，可挂多个 {@link ObservableListView.OnScrollListener}
 */
public class ObservableWebView extends WebView {

    private final ScrollCallbacks mCallbacks = new ScrollCallbacks();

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
        mCallbacks.add(listener);
    }

    public void removeScrollListener(ObservableListView.OnScrollListener listener) {
        mCallbacks.remove(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // t and oldt are the new and previous Y offsets in pixels; ScrollCallbacks derives the
        // direction from them.
        mCallbacks.onScrollChanged(this, t, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listeners, touch state is not tracked; otherwise every ACTION_DOWN that reaches
        // onTouchEvent is reported, since this view has no intercept step.
        if (!mCallbacks.isEmpty()) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                mCallbacks.onDown();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mCallbacks.onUpOrCancel();
            }
        }
        return super.onTouchEvent(event);
    }
}

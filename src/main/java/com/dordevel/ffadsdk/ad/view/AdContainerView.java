/*
 * An invisible helper view placed inside an ad container that turns scroll, layout and
 * window-visibility events into show and hide calls on an AdListenerHolder. bind installs the
 * holder and decides whether visibility is tracked. Attaching to a window starts the tree-observer
 * listeners, and detaching removes them and reports a hide. Every check runs through checkVisible,
 * which compares the container's on-screen area with half its full size.
 */
package com.dordevel.ffadsdk.ad.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.dordevel.ffadsdk.ad.listener.AdListenerHolder;

/**
 * 放进广告容器的 0 尺寸视图，监视容器是否在屏幕上（可见面积过半算显示），
 * 并把显示/隐藏交给 AdListenerHolder 分发。
 */
public class AdContainerView extends View {

    private final ViewGroup container;
    private final Rect visibleRect = new Rect();
    /**
     * Replaced on each bind and null until the first one; while it is null, every check does
     * nothing.
     */
    private AdListenerHolder holder;
    private boolean checkVisibility;
    /**
     * Keeps the tree-observer listeners from being added or removed twice.
     */
    private boolean observing;

    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            checkVisible();
        }
    };

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            checkVisible();
        }
    };

    public AdContainerView(Context context, ViewGroup container) {
        super(context);
        this.container = container;
        // Nothing is drawn, and onMeasure reports 0 by 0, so the view takes no space in the
        // container.
        setWillNotDraw(true);
    }

    /**
     * @param checkVisibility 为 true 时监视容器的显示；为 false 时只在 close 时回调
     */
    public void bind(AdListenerHolder.AdListener listener, boolean checkVisibility) {
        this.holder = new AdListenerHolder(listener);
        this.checkVisibility = checkVisibility;
        // If the view was attached before bind, onAttachedToWindow found no holder and did not
        // start observing, so that step is done here.
        if (isAttachedToWindow()) {
            startObserving();
            checkVisible();
        }
    }

    /**
     * 通知广告被关闭
     */
    public void close() {
        if (holder != null) {
            holder.dispatchClose();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startObserving();
        // The first check is posted so it runs after the pending layout pass, when the container
        // has its real size.
        post(new Runnable() {
            @Override
            public void run() {
                checkVisible();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        stopObserving();
        // A detached ad counts as hidden; with tracking off this does nothing, because shown is
        // never set.
        if (holder != null) {
            holder.dispatchHide();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Covers window visibility changes, which bring no scroll or layout event of their own.
        checkVisible();
    }

    private void startObserving() {
        if (observing || holder == null || !checkVisibility) {
            return;
        }
        ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnScrollChangedListener(scrollListener);
        observer.addOnGlobalLayoutListener(layoutListener);
        observing = true;
    }

    private void stopObserving() {
        if (!observing) {
            return;
        }
        ViewTreeObserver observer = getViewTreeObserver();
        observer.removeOnScrollChangedListener(scrollListener);
        observer.removeOnGlobalLayoutListener(layoutListener);
        observing = false;
    }

    private void checkVisible() {
        if (holder == null || !checkVisibility) {
            return;
        }
        if (isContainerOnScreen()) {
            holder.dispatchShow();
        } else {
            holder.dispatchHide();
        }
    }

    private boolean isContainerOnScreen() {
        // The container counts as off screen if this view is not attached or the container, or one
        // of its ancestors, is not shown.
        if (container == null || !isAttachedToWindow() || !container.isShown()) {
            return false;
        }
        int width = container.getWidth();
        int height = container.getHeight();
        // A zero size would pass the half-area test with 0 >= 0, so it is rejected first; a false
        // result from getGlobalVisibleRect means nothing is visible.
        if (width <= 0 || height <= 0 || !container.getGlobalVisibleRect(visibleRect)) {
            return false;
        }
        // The products are computed in long so large views cannot overflow int. For example, a
        // 1080 by 400 container with 1080 by 200 visible gives 432000 against 432000 and counts as
        // shown, so exactly half is enough.
        long visibleArea = (long) visibleRect.width() * visibleRect.height();
        return visibleArea * 2 >= (long) width * height;
    }
}

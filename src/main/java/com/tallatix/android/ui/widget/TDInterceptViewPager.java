/*
 * A ViewPager that does not intercept a rightward horizontal drag while it shows its first page,
 * so views above it can still claim that gesture. It records the down point, and on each move it
 * compares the offset against the device's touch slop. Touch handling in the superclass is wrapped
 * so that an IllegalArgumentException is swallowed and reported as not handled.
 */
package com.tallatix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * 首页标签里的 ViewPager：停在第一页时不拦截向右的横滑，让外层（侧边栏）接手；
 * 其余情况与 ViewPager 相同。
 */
public class TDInterceptViewPager extends ViewPager {

    private final int touchSlop;
    private float downX;
    private float downY;

    public TDInterceptViewPager(Context context) {
        this(context, null);
    }

    public TDInterceptViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Touch slop in pixels: the distance a finger must move before the drag counts as a
        // scroll.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Example: slop 16, dx 30, dy -10 on page 0 gives 30 > 16 and 30 > 10, so the
                // pager declines. The superclass does not see this move here.
                if (getCurrentItem() == 0 && dx > touchSlop && dx > Math.abs(dy)) {
                    return false;
                }
                break;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // 多指切换时 ViewPager 偶发的 pointerIndex 越界
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}

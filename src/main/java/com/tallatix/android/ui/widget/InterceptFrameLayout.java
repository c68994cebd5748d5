/*
 * Controls, with two flags, whether children may stop the enclosing parent from intercepting
 * touches. With interception enabled and the browser inactive, children's disallow requests are
 * swallowed so the parent can still take over gestures. With the browser active, this layout asks
 * the parent not to intercept at the start of each gesture. With interception disabled, both
 * overrides step aside.
 */
package com.tallatix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 首页内容根布局，决定外层（侧边栏）能否接手横滑：
 * 开启拦截时，子View（网页、ViewPager 等）不能阻止外层拦截，侧边栏可从内容上拉出；
 * 网页锁定手势期间（setBrowserActive(true)）反过来阻止外层拦截，手势全部留给网页；
 * 关闭拦截时按普通布局处理。
 */
public class InterceptFrameLayout extends FrameLayout {

    private boolean interceptEnabled = true;
    private boolean browserActive;

    public InterceptFrameLayout(Context context) {
        super(context);
    }

    public InterceptFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setInterceptEnabled(boolean enabled) {
        this.interceptEnabled = enabled;
    }

    /**
     * 网页请求锁定（true）或释放（false）手势
     */
    public void setBrowserActive(boolean active) {
        this.browserActive = active;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The request is made on each ACTION_DOWN because ViewGroup clears the disallow flag at
        // the start of a gesture, so one request lasts a single gesture.
        if (interceptEnabled && browserActive && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Requests that allow interception (false) always pass up, so clearing the flag still
        // works while disallow requests are swallowed.
        if (disallowIntercept && interceptEnabled && !browserActive) {
            // 子View的请求不再上传，外层仍可拦截
            return;
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
}

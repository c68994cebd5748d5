/*
 * Vertical LinearLayout that measures itself one header taller than its visible area and scrolls
 * its own content by up to the header height, so the header slides off the top while the rest
 * stays in view. onInterceptTouchEvent takes over a vertical drag only while the header can still
 * move: upward until fully hidden, and downward when the press began on the header or the current
 * page reports being at its top. onTouchEvent turns drag distance into scrollBy and a fast release
 * into an OverScroller fling that computeScroll advances frame by frame. Every position change
 * goes through scrollTo, which clamps to 0..maxY, records currentY and tells the listener.
 */
package com.tallatix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

/**
 * 头部可整体上滑的竖直布局：第一个子View是头部，其后（标签栏、ViewPager 等）是内容。
 * 向上滑动时先把头部滑出（最多滑出头部高度），头部滑完后手势交给当前页的可滚动View；
 * 当前页滚回顶部后再下滑，头部重新滑入。当前页由 {@link #getHelper()} 设置。
 */
public class ScrollableLayout extends LinearLayout {

    private final OverScroller scroller;
    /**
     * Distance in pixels a finger must move before it counts as a drag.
     */
    private final int touchSlop;
    /**
     * Fling speed limits in pixels per second: slower releases do not fling, and faster ones are
     * capped.
     */
    private final int minimumVelocity;
    private final int maximumVelocity;
    /**
     * Created on the first touch event and recycled on up or cancel.
     */
    private VelocityTracker velocityTracker;

    private final ScrollableHelper helper = new ScrollableHelper();
    private OnScrollListener onScrollListener;

    private View headView;
    /**
     * Header height including its margins, recomputed on each measure; it is the largest allowed
     * scroll.
     */
    private int maxY;
    /**
     * Current scroll, always within 0..maxY once set through scrollTo.
     */
    private int currentY;
    /**
     * 内容区域（头部以下）的高度，未设置时为本布局的可用高度
     */
    private int contentHeight = -1;

    private float downX;
    private float downY;
    private float lastY;
    /**
     * Whether the current gesture is moving the header; set by the intercept or touch path and
     * cleared on up or cancel.
     */
    private boolean dragging;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public ScrollableHelper getHelper() {
        return helper;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    /**
     * 设置头部以下内容区域的高度（调用后 requestLayout 生效）
     */
    public void setContentHeight(int height) {
        this.contentHeight = height;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            headView = getChildAt(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Also picked up here for children added in code, where onFinishInflate does not run.
        if (headView == null && getChildCount() > 0) {
            headView = getChildAt(0);
        }
        int headHeight = 0;
        if (headView != null && headView.getVisibility() != GONE) {
            // An UNSPECIFIED height lets the header take its full wanted height however little
            // room the parent offers.
            measureChildWithMargins(headView, widthMeasureSpec, 0,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            LayoutParams lp = (LayoutParams) headView.getLayoutParams();
            headHeight = headView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        maxY = headHeight;
        // A header of 300 with no margins and a parent height of 1000 give maxY 300 and a measured
        // height of 1300.
        int available = contentHeight > 0 ? contentHeight : MeasureSpec.getSize(heightMeasureSpec);
        // 本布局比可见区域高出头部的高度，滑动即把头部移出
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(headHeight + available, MeasureSpec.EXACTLY));
        // When the header shrinks below the current scroll, the scroll is pulled back to the new
        // limit.
        if (currentY > maxY) {
            scrollTo(0, maxY);
        }
    }

    private boolean isSticked() {
        // Sticked means the header is fully hidden.
        return currentY >= maxY;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                // A press stops a running fling, so the finger catches the content.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Only a mainly vertical move beyond the slop is judged, and only once per
                // gesture; after dragging starts, later moves skip this check.
                if (!dragging && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    // downY is in view coordinates, and adding currentY gives the content
                    // position, so a result below maxY means the press landed on the still-visible
                    // header: downY 100, currentY 150 and maxY 300 give 250, inside it.
                    boolean inHead = downY + currentY < maxY;
                    boolean fingerUp = dy < 0;
                    // An upward finger takes the gesture while the header is not fully hidden; a
                    // downward one only when some header is hidden and either the press was on the
                    // header or the page is at its top, otherwise the page scrolls by itself.
                    if ((fingerUp && !isSticked()) || (!fingerUp && currentY > 0 && (inHead || helper.isTop()))) {
                        dragging = true;
                        // Reset here so the first scrollBy does not include the slop distance.
                        lastY = ev.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                // Taking the down lets touches that no child handled, such as on the header's
                // background, reach the drag code below.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    // Unlike the intercept path, only vertical distance is checked here.
                    if (Math.abs(ev.getY() - downY) > touchSlop) {
                        dragging = true;
                        lastY = ev.getY();
                    }
                    return true;
                }
                // lastY minus the current Y is positive when the finger moves up, which scrolls
                // the header further out.
                int deltaY = (int) (lastY - ev.getY());
                lastY = ev.getY();
                scrollBy(0, deltaY);
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    // Negated because a positive Y velocity from VelocityTracker is a downward
                    // finger, while a larger scroll means moving up.
                    int velocityY = (int) -velocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > minimumVelocity) {
                        // The fling is bounded to 0..maxY, so it can hide or reveal the header but
                        // never scroll beyond it.
                        scroller.fling(0, currentY, 0, velocityY, 0, 0, 0, maxY);
                        postInvalidateOnAnimation();
                    }
                }
                recycleVelocityTracker();
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                dragging = false;
                return true;
        }
        return true;
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Going through scrollTo keeps currentY and the listener in step with each fling
            // frame.
            scrollTo(0, scroller.getCurrY());
            // Requests another frame until the fling is finished.
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // x is ignored and y is clamped: -20 becomes 0, and 350 with maxY 300 becomes 300.
        int target = Math.max(0, Math.min(y, maxY));
        super.scrollTo(0, target);
        currentY = target;
        if (onScrollListener != null) {
            onScrollListener.onScroll(currentY, maxY);
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        // Routed through scrollTo so the clamp and the listener apply to relative moves as well.
        scrollTo(0, currentY + y);
    }

    /**
     * 当前页可滚动View的提供者
     */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    /**
     * 记录当前页，判断它是否已滚到顶部
     */
    public static class ScrollableHelper {

        /**
         * Set by the host when the shown page changes; null means there is no page to check.
         */
        private ScrollableContainer currentContainer;

        public void setCurrentScrollableContainer(ScrollableContainer container) {
            this.currentContainer = container;
        }

        /**
         * 当前页的可滚动View已在顶部（或没有可滚动View）
         */
        public boolean isTop() {
            View view = currentContainer == null ? null : currentContainer.getScrollableView();
            // A missing view counts as being at the top, which lets the header come back down.
            return view == null || !view.canScrollVertically(-1);
        }
    }

    public interface OnScrollListener {
        /**
         * @param currentY 头部已滑出的距离
         * @param maxY     头部可滑出的最大距离
         */
        void onScroll(int currentY, int maxY);
    }
}

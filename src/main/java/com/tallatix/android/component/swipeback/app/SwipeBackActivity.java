/*
 * Lets an activity be closed by dragging its content from the left screen edge. initSwipeBack
 * creates a SwipeBackLayout, onPostCreate moves the decor view's first child into it, and a
 * ViewDragHelper drives the drag: the content follows the finger horizontally, a fading scrim
 * covers the uncovered strip, and on release the content settles back to zero or fully off screen,
 * which finishes the activity. The enable flag lives in the activity, so it holds whether set
 * before or after the layout exists.
 */
package com.tallatix.android.component.swipeback.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * 可从屏幕左边缘向右滑动关闭的页面。
 * 子类在 onCreate 中调用 initSwipeBack()，内容设置完成后（onPostCreate）把 DecorView 的内容
 * 移入可拖动的 SwipeBackLayout；setSwipeBackEnable(false) 关闭手势。
 */
public abstract class SwipeBackActivity extends AppCompatActivity {

    private SwipeBackLayout mSwipeBackLayout;
    private boolean mSwipeBackEnable = true;

    /**
     * 创建滑动返回布局。窗口背景置为透明，滑动时才能露出下层页面（主题为半透明时）；
     * 原窗口背景在 attach 时交给内容视图。
     */
    protected void initSwipeBack() {
        // A second call keeps the first layout, which may already be attached.
        if (mSwipeBackLayout != null) {
            return;
        }
        mSwipeBackLayout = new SwipeBackLayout(this);
        mSwipeBackLayout.setEnableGesture(mSwipeBackEnable);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the content is set, so the decor view already holds it; a finishing activity
        // is left untouched.
        if (mSwipeBackLayout != null && !isFinishing()) {
            mSwipeBackLayout.attachToActivity(this);
        }
    }

    /**
     * 是否允许滑动返回；initSwipeBack 之前调用也会生效
     */
    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
        if (mSwipeBackLayout != null) {
            mSwipeBackLayout.setEnableGesture(enable);
        }
    }

    /**
     * 包住页面内容的布局：从左边缘拖动内容，超过阈值或快速右滑时结束页面
     */
    private static final class SwipeBackLayout extends FrameLayout {

        /**
         * 松手时滑出宽度超过该比例即关闭页面
         */
        private static final float SCROLL_THRESHOLD = 0.3f;
        private static final int MIN_FLING_VELOCITY = 400; // dp/s
        private static final int SCRIM_COLOR = 0x99000000;

        private final ViewDragHelper mDragHelper;
        private Activity mActivity;
        private View mContentView;
        private boolean mEnable = true;
        private float mScrollPercent;
        private int mContentLeft;
        private boolean mAttached;

        SwipeBackLayout(Context context) {
            super(context);
            mDragHelper = ViewDragHelper.create(this, new DragCallback());
            mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
            float density = context.getResources().getDisplayMetrics().density;
            // The minimum fling speed is given in dp per second and converted to pixels, e.g. 400
            // dp/s at density 3 is 1200 px/s.
            mDragHelper.setMinVelocity(MIN_FLING_VELOCITY * density);
        }

        void setEnableGesture(boolean enable) {
            mEnable = enable;
        }

        void attachToActivity(Activity activity) {
            // Only the first successful call moves views; an empty decor view returns before
            // mAttached is set, so a later call can still try.
            if (mAttached) {
                return;
            }
            mActivity = activity;
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            if (decor.getChildCount() == 0) {
                return;
            }
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            int background = a.getResourceId(0, 0);
            a.recycle();

            View decorChild = decor.getChildAt(0);
            // The theme's window background is copied onto the content only when the content has
            // none, so it still shows once the window turns transparent.
            if (background != 0 && decorChild.getBackground() == null) {
                decorChild.setBackgroundResource(background);
            }
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The content has to leave the decor view before addView, because a view that already
            // has a parent cannot be added elsewhere.
            decor.removeView(decorChild);
            addView(decorChild);
            mContentView = decorChild;
            decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mAttached = true;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if (!mEnable || mContentView == null) {
                return false;
            }
            try {
                // ViewDragHelper decides from edge touches whether a drag starts; once this
                // returns true, the rest of the gesture goes to onTouchEvent.
                return mDragHelper.shouldInterceptTouchEvent(event);
            } catch (ArrayIndexOutOfBoundsException e) {
                // 多指操作时 ViewDragHelper 可能越界，忽略本次事件
                return false;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!mEnable || mContentView == null) {
                return false;
            }
            mDragHelper.processTouchEvent(event);
            return true;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // A normal layout would put the content back at zero, so the dragged offset
            // mContentLeft is reapplied afterwards.
            if (mContentView != null && mContentLeft != 0) {
                mContentView.layout(mContentLeft, mContentView.getTop(),
                        mContentLeft + mContentView.getMeasuredWidth(),
                        mContentView.getTop() + mContentView.getMeasuredHeight());
            }
        }

        @Override
        protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
            boolean result = super.drawChild(canvas, child, drawingTime);
            // 内容左侧露出的区域画一层随滑动变淡的遮罩
            if (child == mContentView && mScrollPercent > 0 && mDragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
                // The alpha byte of SCRIM_COLOR is scaled by what is left of the drag, e.g. 0x99
                // is 153 and at 40% dragged becomes 91, while the RGB part stays black.
                int baseAlpha = (SCRIM_COLOR & 0xff000000) >>> 24;
                int alpha = (int) (baseAlpha * (1 - mScrollPercent));
                int color = alpha << 24 | (SCRIM_COLOR & 0xffffff);
                canvas.save();
                // The scrim covers only the strip left of the content's current left edge.
                canvas.clipRect(0, 0, child.getLeft(), getHeight());
                canvas.drawColor(color);
                canvas.restore();
            }
            return result;
        }

        @Override
        public void computeScroll() {
            // Keeps animating the settle started in onViewReleased until the content reaches its
            // target.
            if (mDragHelper.continueSettling(true)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }

        private final class DragCallback extends ViewDragHelper.Callback {

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the content view is captured, and only for a touch that began at the left
                // edge.
                return mEnable && child == mContentView
                        && mDragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // 非 0 时可点击的子视图也能被拖动
                return 1;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // The content may move between 0 and its own width, never past the left side of
                // the screen.
                return Math.max(0, Math.min(left, child.getWidth()));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return 0;
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                int width = changedView.getWidth();
                mContentLeft = left;
                // The drag fraction feeds the scrim and the release decision, e.g. 324 px of a
                // 1080 px width gives 0.3.
                mScrollPercent = width == 0 ? 0 : Math.abs((float) left / width);
                invalidate();
                // Reaching the full width, whether by the finger or by the settle animation,
                // finishes the activity once.
                if (mScrollPercent >= 1 && mActivity != null && !mActivity.isFinishing()) {
                    mActivity.finish();
                    // 内容已滑出屏幕，不再播放关闭动画
                    mActivity.overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                int width = releasedChild.getWidth();
                // Any reported rightward speed closes and any leftward one returns; with no speed,
                // more than 30% of the width closes, so exactly 0.3 returns.
                boolean close = xvel > 0 || (xvel == 0 && mScrollPercent > SCROLL_THRESHOLD);
                mDragHelper.settleCapturedViewAt(close ? width : 0, 0);
                invalidate();
            }
        }
    }
}

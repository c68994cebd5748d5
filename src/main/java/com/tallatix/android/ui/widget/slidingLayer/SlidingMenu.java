/*
 * Stacks a menu layer under a content layer and slides the content sideways by one offset kept
 * between 0 and the menu width; applyOffset is where that offset is clamped, the content
 * translated, the menu shown or hidden and changes reported. Animated show and hide calls and
 * released drags end in settle, which animates to fully closed or fully open and fires the opened
 * or closed callback when that end is reached. onInterceptTouchEvent claims a mostly horizontal
 * drag or a touch on exposed content, onTouchEvent follows the finger, and release picks open or
 * closed by fling speed or the halfway point. The menu is dimmed while partly open, and window
 * insets become padding unless a listener takes them.
 */
package com.tallatix.android.ui.widget.slidingLayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * 侧滑菜单布局：菜单（behind）在下层，内容（above）在上层；内容向一侧滑开露出菜单。
 * 支持手势拖动（按 touchModeAbove）、点击内容收起、菜单淡入，并报告滑开距离、打开/关闭和窗口边衬。
 */
public class SlidingMenu extends FrameLayout {

    /**
     * 菜单在左侧
     */
    public static final int LEFT = 0;
    /**
     * 菜单在右侧
     */
    public static final int RIGHT = 1;

    /**
     * 只能从内容边缘拉出菜单
     */
    public static final int TOUCHMODE_MARGIN = 0;
    /**
     * 在内容任意位置都能拉出菜单
     */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /**
     * 不能用手势拉出菜单
     */
    public static final int TOUCHMODE_NONE = 2;

    /**
     * Animation length in ms; the dp values are scaled by density in the constructor into the edge
     * strip width for margin mode and the fling speed in dp per second.
     */
    private static final int ANIM_DURATION = 250;
    private static final int MARGIN_DP = 48;
    private static final int MIN_FLING_DP = 400;

    /**
     * Menu container, added first so it draws below the content container.
     */
    private final FrameLayout behindView;
    private final FrameLayout aboveView;
    /**
     * Black paint whose alpha is set on each draw to dim the menu.
     */
    private final Paint fadePaint = new Paint();

    private int behindWidth;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private float fadeDegree = 0.33f;
    private boolean slidingEnabled = true;

    /**
     * 内容当前滑开的距离，0 ~ behindWidth
     */
    private int offset;
    /**
     * Changes only when settle or an instant show reaches an end; stays unchanged during drags.
     */
    private boolean menuShowing;
    private ValueAnimator animator;

    private final int touchSlop;
    private final int edgeMargin;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastX;
    /**
     * Offset when the drag began; finger displacement is added to it.
     */
    private int dragStartOffset;
    private boolean dragging;
    /**
     * Set when a touch lands on the exposed content of an open menu; any drag clears it, so only a
     * tap closes the menu this way.
     */
    private boolean tapToClose;

    private OnOffsetChangedListener offsetChangedListener;
    private OnOpenedListener openedListener;
    private OnClosedListener closedListener;
    private OnInsetsListener insetsListener;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeMargin = (int) (MARGIN_DP * density);
        minFlingVelocity = (int) (MIN_FLING_DP * density);
        // The menu defaults to 280dp wide.
        behindWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, getResources().getDisplayMetrics());

        behindView = new FrameLayout(context);
        aboveView = new FrameLayout(context);
        addView(behindView, new LayoutParams(behindWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(aboveView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Hidden while closed; applyOffset shows it as soon as the offset is positive.
        behindView.setVisibility(INVISIBLE);
        fadePaint.setColor(Color.BLACK);
        // Lets the framework deliver window insets to onApplyWindowInsets.
        setFitsSystemWindows(true);
    }

    /* ---------------- 内容与菜单 ---------------- */

    /**
     * 设置上层内容
     */
    public void setContent(View content) {
        // Replaces any previous content, so the container holds one child at most.
        aboveView.removeAllViews();
        aboveView.addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置下层菜单
     */
    public void setMenu(View menu) {
        behindView.removeAllViews();
        behindView.addView(menu, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setBehindWidth(int width) {
        // An open menu is re-applied at the new width; a closed one stays at 0.
        behindWidth = width;
        LayoutParams params = (LayoutParams) behindView.getLayoutParams();
        params.width = width;
        behindView.setLayoutParams(params);
        if (menuShowing) {
            applyOffset(width);
        }
    }

    /**
     * @param mode {@link #LEFT} 或 {@link #RIGHT}
     */
    public void setMode(int mode) {
        // Any value other than RIGHT means LEFT; the menu moves to the matching edge and the
        // current offset is re-applied so the content translation flips sign.
        this.mode = mode == RIGHT ? RIGHT : LEFT;
        LayoutParams params = (LayoutParams) behindView.getLayoutParams();
        params.gravity = this.mode == RIGHT ? android.view.Gravity.END : android.view.Gravity.START;
        behindView.setLayoutParams(params);
        applyOffset(offset);
    }

    /**
     * @param touchMode {@link #TOUCHMODE_MARGIN}、{@link #TOUCHMODE_FULLSCREEN} 或 {@link #TOUCHMODE_NONE}
     */
    public void setTouchModeAbove(int touchMode) {
        // Not checked; a value other than the three modes acts like TOUCHMODE_NONE in canOpenFrom.
        this.touchModeAbove = touchMode;
    }

    public int getTouchModeAbove() {
        return touchModeAbove;
    }

    /**
     * 菜单未完全打开时蒙在菜单上的暗度，0 ~ 1
     */
    public void setFadeDegree(float degree) {
        this.fadeDegree = Math.max(0f, Math.min(1f, degree));
        invalidate();
    }

    /**
     * 是否允许手势滑动（关闭后只能通过 showMenu/showContent 切换）
     */
    public void setSlidingEnabled(boolean enabled) {
        this.slidingEnabled = enabled;
        // An ongoing drag stops and animates back to whichever end was last reached.
        if (!enabled && dragging) {
            dragging = false;
            settle(menuShowing);
        }
    }

    /* ---------------- 打开与关闭 ---------------- */

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        showMenu(true);
    }

    public void showMenu(boolean animate) {
        if (animate) {
            settle(true);
        } else {
            // Any running animation is dropped first so it cannot overwrite the new offset.
            cancelAnimation();
            applyOffset(behindWidth);
            setMenuShowing(true);
        }
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        if (animate) {
            settle(false);
        } else {
            cancelAnimation();
            applyOffset(0);
            setMenuShowing(false);
        }
    }

    /**
     * 打开右侧菜单：菜单在右侧时同 showMenu
     */
    public void showSecondaryMenu() {
        // Does nothing in LEFT mode.
        if (mode == RIGHT) {
            showMenu();
        }
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private void setMenuShowing(boolean showing) {
        // Callbacks fire only on an actual change, so settling again to the same end stays quiet.
        if (menuShowing == showing) {
            return;
        }
        menuShowing = showing;
        if (showing) {
            if (openedListener != null) {
                openedListener.onOpened();
            }
        } else if (closedListener != null) {
            closedListener.onClosed();
        }
    }

    private void settle(boolean open) {
        cancelAnimation();
        // Target 0 closes and behindWidth opens; if already there, only the flag and callbacks are
        // updated.
        int target = open ? behindWidth : 0;
        if (offset == target) {
            setMenuShowing(open);
            return;
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(ANIM_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> applyOffset((Integer) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the field first so callbacks see no running animation, and sets the exact
                // target before the open/closed callback.
                animator = null;
                applyOffset(target);
                setMenuShowing(open);
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        // Listeners are removed before cancel so the cancelled animator neither moves the offset
        // nor sets menuShowing; the offset stays where it stopped.
        if (animator != null) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }

    private void applyOffset(int newOffset) {
        // Every offset passes this clamp. Example: behindWidth 840 and a drag to 900 gives 840, a
        // drag to -50 gives 0. In RIGHT mode the content moves left by the offset.
        newOffset = Math.max(0, Math.min(behindWidth, newOffset));
        boolean changed = newOffset != offset;
        offset = newOffset;
        aboveView.setTranslationX(mode == RIGHT ? -newOffset : newOffset);
        behindView.setVisibility(newOffset > 0 ? VISIBLE : INVISIBLE);
        invalidate();
        // The listener gets only real changes, while the redraw always happens so the dimming
        // follows.
        if (changed && offsetChangedListener != null) {
            offsetChangedListener.onOffsetChanged(newOffset);
        }
    }

    /* ---------------- 绘制：菜单淡入 ---------------- */

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        // Drawn right after the menu and before the content, so the dark rectangle covers only the
        // menu, and its alpha grows the further the menu is from fully open. Example: fadeDegree
        // 0.33 at half width gives closed 0.5 and alpha (int)(0.33 × 0.5 × 255) = 42; fully open
        // gives 0 and nothing is drawn.
        if (child == behindView && fadeDegree > 0 && offset > 0 && behindWidth > 0) {
            float closed = 1f - (float) offset / behindWidth;
            int alpha = (int) (fadeDegree * closed * 255);
            if (alpha > 0) {
                fadePaint.setAlpha(alpha);
                canvas.drawRect(behindView.getLeft(), behindView.getTop(), behindView.getRight(), behindView.getBottom(), fadePaint);
            }
        }
        return result;
    }

    /* ---------------- 窗口边衬 ---------------- */

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // With a listener the insets go only to it; otherwise they become this view's padding.
        // Either way they are consumed, so children do not receive them.
        Rect padding = new Rect(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        if (insetsListener != null) {
            insetsListener.onInsets(padding);
        } else {
            setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }
        return insets.consumeSystemWindowInsets();
    }

    /* ---------------- 手势 ---------------- */

    private boolean isOnContent(float x) {
        // x is in this layout's coordinates and the content begins offset pixels from the menu
        // side. Example: width 1080, RIGHT mode, offset 840: content covers x < 240.
        return mode == RIGHT ? x < getWidth() - offset : x > offset;
    }

    private boolean canOpenFrom(float x) {
        if (!slidingEnabled) {
            return false;
        }
        switch (touchModeAbove) {
            case TOUCHMODE_FULLSCREEN:
                return true;
            case TOUCHMODE_MARGIN:
                // Margin mode accepts a down only within edgeMargin of the menu side.
                return mode == RIGHT ? x > getWidth() - edgeMargin : x < edgeMargin;
            default:
                return false;
        }
    }

    /**
     * 手指下方的内容在该方向上还能否横向滚动（例如 ViewPager 不在第一页）
     */
    private boolean canScrollHorizontally(View view, int direction, float x, float y) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        // aboveView itself is not asked, only views inside it; the first visible view under the
        // point that can scroll decides.
        if (view != aboveView && view.canScrollHorizontally(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Subtracts translation as well as position, since aboveView is moved by
            // setTranslationX while open.
            float localX = x - view.getLeft() - view.getTranslationX() + view.getScrollX();
            float localY = y - view.getTop() - view.getTranslationY() + view.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (localX >= child.getLeft() && localX < child.getRight()
                        && localY >= child.getTop() && localY < child.getBottom()
                        && canScrollHorizontally(child, direction, localX, localY)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastX = downX;
                dragging = false;
                tapToClose = false;
                // A touch during an animation freezes the menu where it is and hands it to the
                // finger at once.
                if (animator != null) {
                    // 动画中按下：停在当前位置，由手指接管
                    cancelAnimation();
                    dragStartOffset = offset;
                    dragging = true;
                    return true;
                }
                if (menuShowing && isOnContent(downX)) {
                    // 菜单打开时点在内容上：拦下来，点击收起、拖动关闭
                    tapToClose = true;
                    // Dragging stays false here: a move past the slop in onTouchEvent starts the
                    // drag, while an up without one closes the menu.
                    dragStartOffset = offset;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Only a mostly horizontal move beyond the touch slop counts.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    // 朝打开方向为正
                    float openDx = mode == RIGHT ? -dx : dx;
                    // An open menu drags only in the closing direction. A closed one drags only in
                    // the opening direction, from an allowed start point, and when no content
                    // under the down point can still scroll in direction -1 for LEFT or 1 for
                    // RIGHT.
                    if (menuShowing && openDx < 0) {
                        startDrag(ev);
                    } else if (!menuShowing && openDx > 0 && canOpenFrom(downX)
                            && !canScrollHorizontally(aboveView, mode == RIGHT ? 1 : -1, downX, downY)) {
                        startDrag(ev);
                    }
                }
                break;
        }
        return dragging;
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        // Restarting downX at the current point keeps the slop distance out of the offset, so the
        // content does not jump when the drag starts.
        dragStartOffset = offset;
        downX = ev.getX();
        lastX = downX;
        cancelAnimation();
        if (getParent() != null) {
            // Ancestors are asked not to intercept the rest of this gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) {
            return false;
        }
        // One tracker per gesture, recycled in endTouch.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 落在未被子View消费的位置（例如菜单打开时的内容区域）
                downX = ev.getX();
                downY = ev.getY();
                dragStartOffset = offset;
                // Returning true keeps the gesture here when the menu is open, during a drag, or
                // when the down point may open the menu.
                return menuShowing || dragging || (canOpenFrom(downX) && !menuShowing);
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - downX;
                if (!dragging) {
                    // Past the slop the drag starts and the tap is dropped; moves before that are
                    // consumed without moving anything.
                    if (Math.abs(dx) > touchSlop) {
                        startDrag(ev);
                        tapToClose = false;
                    }
                    return true;
                }
                tapToClose = false;
                lastX = ev.getX();
                // Displacement is flipped for RIGHT mode so positive always opens. Example LEFT:
                // start 0 and the finger 300px right gives offset 300.
                float openDx = mode == RIGHT ? -(lastX - downX) : lastX - downX;
                applyOffset((int) (dragStartOffset + openDx));
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Velocity in px per second, flipped for RIGHT mode. A fling faster than
                    // minFlingVelocity decides by its direction; otherwise the menu opens past
                    // half its width. Example: behindWidth 840 and a slow release at 500 > 420
                    // opens.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    float openVelocity = mode == RIGHT ? -velocity : velocity;
                    boolean open;
                    if (Math.abs(openVelocity) > minFlingVelocity) {
                        open = openVelocity > 0;
                    } else {
                        open = offset > behindWidth / 2;
                    }
                    settle(open);
                } else if (tapToClose) {
                    showContent();
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // A cancelled gesture has no fling, so only the halfway rule applies.
                    settle(offset > behindWidth / 2);
                }
                endTouch();
                return true;
        }
        return true;
    }

    private void endTouch() {
        dragging = false;
        tapToClose = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops any animation without its end callback, so no opened or closed callback fires
        // after detach.
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    /* ---------------- 监听 ---------------- */

    public void setOnOffsetChangedListener(OnOffsetChangedListener listener) {
        this.offsetChangedListener = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        this.openedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        this.closedListener = listener;
    }

    /**
     * 设置后窗口边衬（状态栏、导航栏）交给监听处理，本View不再自己加 padding
     */
    public void setOnInsetsListener(OnInsetsListener listener) {
        this.insetsListener = listener;
    }

    /**
     * Called from applyOffset only when the clamped offset actually changes.
     */
    public interface OnOffsetChangedListener {
        /**
         * @param offset 内容滑开的距离（像素），0 为关闭，behindWidth 为完全打开
         */
        void onOffsetChanged(float offset);
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    /**
     * Gets the system window insets as left, top, right and bottom; the layout then adds no
     * padding itself.
     */
    public interface OnInsetsListener {
        void onInsets(Rect insets);
    }
}

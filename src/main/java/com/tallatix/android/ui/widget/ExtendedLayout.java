/*
 * Drives a drop-down panel and its dimmed mask from one float, value, which runs from 0 (closed)
 * to 1 (open). expand, close and collapse set the open flag first, then animateTo runs a
 * ValueAnimator from the current value to the target. Every frame goes through applyValue, which
 * sets the mask alpha, slides the children through applyTranslation, switches visibility and
 * notifies the listener. open changes at once while value trails behind during the animation, so
 * isOpen reports the target state. collapseImmediately skips the animator and jumps straight to 0.
 */
package com.tallatix.android.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * 从顶部下拉展开的浮层（筛选面板）：子View是面板内容，其余区域是半透明蒙版，点击蒙版收起。
 * 展开程度 0（收起）~ 1（展开）通过 {@link OnExtendedChangeListener} 报告；收起后本View为 GONE，不挡触摸。
 */
public class ExtendedLayout extends FrameLayout {

    /**
     * Animation length in milliseconds, passed to ValueAnimator.setDuration.
     */
    private static final int ANIM_DURATION = 250;
    /**
     * 完全展开时蒙版的不透明度
     */
    private static final int MASK_MAX_ALPHA = 0x80;

    /**
     * Current expansion fraction, always the last value given to applyValue; a new animation
     * starts from it, so a reversed animation resumes where the previous one stopped.
     */
    private float value;
    /**
     * Target state, set before the animation starts; a tap on the mask and collapse both decide
     * from it.
     */
    private boolean open;
    /**
     * Running animator, or null; cancelAnimation clears it.
     */
    private ValueAnimator animator;
    private OnExtendedChangeListener extendedChangeListener;

    public ExtendedLayout(Context context) {
        this(context, null);
    }

    public ExtendedLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtendedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starting at 0 leaves a freshly inflated layout GONE and transparent until expand is
        // called.
        applyValue(0f);
    }

    public void setOnExtendedChangeListener(OnExtendedChangeListener listener) {
        this.extendedChangeListener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isExpanded() {
        return open;
    }

    /**
     * 动画展开
     */
    public void expand() {
        open = true;
        animateTo(1f);
    }

    /**
     * 动画收起
     */
    public void close() {
        open = false;
        animateTo(0f);
    }

    /**
     * 动画切换：展开的收起，收起的展开
     */
    public void collapse() {
        if (open) {
            close();
        } else {
            expand();
        }
    }

    /**
     * 立即收起，无动画
     */
    public void collapseImmediately() {
        // The animator is cancelled first so a running expand cannot raise value again after the
        // jump to 0.
        cancelAnimation();
        open = false;
        applyValue(0f);
    }

    /**
     * 同 {@link #collapseImmediately()}
     */
    public void hide() {
        collapseImmediately();
    }

    private void cancelAnimation() {
        if (animator != null) {
            // Update listeners are removed before cancel, so the cancelled animator applies no
            // further frames.
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }

    private void animateTo(float target) {
        cancelAnimation();
        // When value already equals the target, no animator is made, but applyValue still runs so
        // the mask, visibility and listener match the target.
        if (value == target) {
            applyValue(target);
            return;
        }
        // Only an expanding target shows the view up front; a closing animation leaves it visible
        // until applyValue reaches 0 and sets GONE.
        if (target > 0) {
            setVisibility(VISIBLE);
        }
        animator = ValueAnimator.ofFloat(value, target);
        animator.setDuration(ANIM_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        // Each frame hands the interpolated fraction to applyValue, so the mask, the slide and the
        // listener all follow the decelerating curve.
        animator.addUpdateListener(animation -> applyValue((Float) animation.getAnimatedValue()));
        animator.start();
    }

    private void applyValue(float newValue) {
        value = newValue;
        // Mask alpha scales linearly with value: at 0.5 it is (int) (0x80 * 0.5) = 64, and at 1 it
        // is 0x80 = 128.
        setBackgroundColor(Color.argb((int) (MASK_MAX_ALPHA * newValue), 0, 0, 0));
        applyTranslation();
        // GONE only at exactly 0, so the collapsed layer stops drawing and stops taking touches.
        setVisibility(newValue > 0f ? VISIBLE : GONE);
        if (extendedChangeListener != null) {
            extendedChangeListener.onExtendedChanged(newValue);
        }
    }

    /**
     * 面板按展开程度从顶部滑出
     */
    private void applyTranslation() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The offset runs from -(height + top) at value 0, which puts the child's bottom edge
            // at this layout's top, to 0 at value 1; a child with top 0, height 400 and value 0.25
            // gets -(0.75 * 400) = -300.
            child.setTranslationY(-(1f - value) * (child.getHeight() + child.getTop()));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Child heights are only known after layout, so the offset is recomputed here; before the
        // first layout getHeight is 0.
        applyTranslation();
    }

    /**
     * 展开时吃掉所有触摸；点在面板外（蒙版上）收起
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finishing ACTION_UP closes, and only while open and outside every visible
        // child.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && open && !isOnChild(event.getX(), event.getY())) {
            close();
        }
        // Returning true consumes every touch that reaches this view, so nothing beneath the mask
        // receives it while the layout is shown.
        return true;
    }

    private boolean isOnChild(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // getTop and getBottom give the laid-out position, so translationY is added to test
            // against where the sliding panel is actually drawn.
            if (child.getVisibility() == VISIBLE
                    && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() + child.getTranslationY()
                    && y < child.getBottom() + child.getTranslationY()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator so it no longer updates a detached view.
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    public interface OnExtendedChangeListener {
        /**
         * @param value 展开程度，0 为收起，1 为完全展开
         */
        void onExtendedChanged(float value);
    }
}

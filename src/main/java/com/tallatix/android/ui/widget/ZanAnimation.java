/*
 * Each playAnimation call adds a new "+1" TextView at the given point, then runs a rise, fade and
 * scale-up together for 800 ms. The text view is removed when the animation ends. Several calls
 * can overlap because each one owns its own text view and animator set.
 */
package com.tallatix.android.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.toutouyuedu.R;

/**
 * 点赞区域：点赞时在给定位置飘出一个“+1”，上升并淡出后移除
 */
public class ZanAnimation extends RelativeLayout {

    private static final long DURATION = 800;
    private static final float RISE_DP = 40f;

    public ZanAnimation(Context context) {
        super(context);
    }

    public ZanAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZanAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 播放点赞动画
     *
     * @param x “+1”的水平中心，本布局坐标
     * @param y “+1”的起始上沿，本布局坐标
     */
    public void playAnimation(Context context, float x, float y) {
        // 允许“+1”飘出本布局的范围
        setClipChildren(false);
        // Only the direct parent's clipping is turned off; ancestors further up can still clip the
        // text.
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).setClipChildren(false);
        }

        final TextView plusOne = new TextView(context);
        plusOne.setText("+1");
        plusOne.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        plusOne.setTextColor(ContextCompat.getColor(context, R.color.zan_animation_text));
        // Measuring before layout gives the text's natural width, which the centering below needs.
        plusOne.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        addView(plusOne, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The child is laid out at the top-left of this RelativeLayout, so the translations act as
        // coordinates. For example, x 200 and width 40 give translationX 180.
        plusOne.setTranslationX(x - plusOne.getMeasuredWidth() / 2f);
        plusOne.setTranslationY(y);

        // 40dp at density 2 is 80px, so a start y of 300 ends at 220.
        float rise = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RISE_DP, getResources().getDisplayMetrics());
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(plusOne, View.TRANSLATION_Y, y, y - rise),
                ObjectAnimator.ofFloat(plusOne, View.ALPHA, 1f, 0f),
                ObjectAnimator.ofFloat(plusOne, View.SCALE_X, 1f, 1.4f),
                ObjectAnimator.ofFloat(plusOne, View.SCALE_Y, 1f, 1.4f));
        set.setDuration(DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Animator also calls onAnimationEnd after a cancel, so a cancelled animation
                // removes its text view as well.
                removeView(plusOne);
            }
        });
        set.start();
    }
}

/*
 * Fades a view from opaque to transparent and hides it as GONE or INVISIBLE only when the fade
 * runs to completion. Each callback is then passed on to the caller's optional listener, in the
 * end case after the view has been hidden.
 */
package com.tallatix.android.ui.widget;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * 视图动画工具
 */
public final class AnimUtils {

    private AnimUtils() {
    }

    /**
     * 淡出视图，结束后把它设为 GONE（gone 为 false 时设为 INVISIBLE）。
     * 动画被 cancel 时不改变可见性。
     *
     * @param view     要淡出的视图
     * @param duration 时长（毫秒）
     * @param listener 动画监听，可为 null
     * @param gone     结束后是否 GONE
     * @return 已开始的动画，可用于取消
     */
    public static AlphaAnimation fadeOut(final View view, long duration, final Animation.AnimationListener listener,
                                         final boolean gone) {
        final AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
                if (listener != null) {
                    listener.onAnimationStart(a);
                }
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // cancel() 也会回调到这里，此时 hasEnded() 还是 false，不隐藏视图
                if (animation.hasEnded()) {
                    // Without this step the view would show at full opacity again, because a view
                    // animation does not hold its last frame unless fill-after is set.
                    view.setVisibility(gone ? View.GONE : View.INVISIBLE);
                }
                if (listener != null) {
                    listener.onAnimationEnd(a);
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
                if (listener != null) {
                    listener.onAnimationRepeat(a);
                }
            }
        });
        view.startAnimation(animation);
        return animation;
    }
}

/*
 * Shows a full-screen popup, anchored at the bottom, whose background layout's children slide up
 * one after another and slide back down before the window closes. show inflates the content, hooks
 * its clicks to onClick and starts the slide-in. Cancel and background clicks run the slide-out,
 * and the last child's finished animation calls dismiss. The answer and question buttons close the
 * window at once and hand off to the activity. Every delayed slide goes through one Handler, and
 * dismiss clears it, so no queued slide runs after the window is gone.
 */
package com.tallatix.android.ui.view.yutang;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.ScreenUtils;
import com.tallatix.android.component.log.core.Logger;

public class YuTangPopupWindow extends PopupWindow implements View.OnClickListener {
    YuTangActivity activity;

    RelativeLayout bgLayout;

    /**
     * Shared by both animation loops so that dismiss can drop every pending delayed slide at once;
     * created on the thread that builds the popup and posts to that thread's looper.
     */
    Handler handler = new Handler();

    public YuTangPopupWindow(YuTangActivity activity) {
        this.activity = activity;
    }

    /**
     * show never sets a size, so the window keeps whatever width and height were last set here or
     * by the caller.
     */
    public void updateSize() {
        this.setWidth(ScreenUtils.getScreenWidth());
        this.setHeight(ScreenUtils.getScreenHeight(activity));
    }

    public void show(View parent) {
        // A fresh layout is inflated on every show, so bgLayout and all click listeners are bound
        // again each time.
        View view = LayoutInflater.from(activity).inflate(R.layout.yutang_popupwindow, null);
        setContentView(view);

        bgLayout = (RelativeLayout) view.findViewById(R.id.yutang_popup_image_bg);
        view.findViewById(R.id.yutang_popup_cancle).setOnClickListener(this);
        view.findViewById(R.id.yutang_popup_bg).setOnClickListener(this);

        animateIn(bgLayout);
        // Together with setOutsideTouchable and setFocusable, this lets a touch outside the window
        // or the back key close the popup.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Each child is hidden and then, after i * 100 ms, shown and moved from 600 px below to its
     * place over 300 ms. With 4 children the slides start at 0, 100, 200 and 300 ms, and the last
     * one settles at 600 ms. Every child also gets this click listener, so its buttons reach
     * onClick.
     */
    public void animateIn(final ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final View child = viewGroup.getChildAt(i);
            child.setOnClickListener(this);
            child.setVisibility(View.INVISIBLE);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    child.setVisibility(View.VISIBLE);
                    ValueAnimator animator = ObjectAnimator.ofFloat(child, "translationY", 600f, 0f);
                    animator.setDuration(300);
                    animator.start();
                }

            }, i * 100);
        }
    }

    /**
     * Uses the same 100 ms stagger as animateIn but moves each child 600 px down. With 4 children
     * the last slide starts at 300 ms and ends at 600 ms, and that is when the window closes.
     */
    public void animateOut(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final View child = viewGroup.getChildAt(i);
            final boolean last = i == viewGroup.getChildCount() - 1;
            child.setOnClickListener(this);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    child.setVisibility(View.VISIBLE);
                    ValueAnimator animator = ObjectAnimator.ofFloat(child, "translationY", 0f, 600f);
                    animator.setDuration(300);
                    animator.start();
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Only the last child closes the window, so every slide is seen
                            // to its end before the window closes.
                            if (last) {
                                dismiss();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }
                    });
                }

            }, i * 100);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yutang_popup_bg:
            case R.id.yutang_popup_cancle:
                animateOut(bgLayout);
                break;
            // Both of these close the window right away, with no slide-out, before the activity
            // opens the next page.
            case R.id.yutang_popup_anwser:
                dismiss();
                activity.openAnswerPage(1);
                break;
            case R.id.yutang_popup_question:
                dismiss();
                activity.openQuestionPage();
                break;
            default:
                Logger.debug("reader-log", "Can not find this view.");
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the base dismiss so that slides still queued from animateIn or animateOut
        // never start on a closed window.
        handler.removeCallbacksAndMessages(null);
    }
}

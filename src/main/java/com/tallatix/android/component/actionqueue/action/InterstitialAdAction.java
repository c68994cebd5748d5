/*
 * Presents an already loaded ad view, held as the badge, as the queued dialog. When the badge is
 * null, canShow refuses and the action finishes without a dialog. createDialog moves the view into
 * a centred container. onDestroy lets DialogAction tear down the dialog, then detaches the ad view
 * from any parent it is still in.
 */
package com.tallatix.android.component.actionqueue.action;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.toutouyuedu.R;
import com.tallatix.android.component.actionqueue.ActionIds;
import com.tallatix.android.component.ad.sdk.view.TDHomeInterstitialAdvertView;

/**
 * 首页插屏广告：广告加载成功后入队，轮到时以弹窗展示广告位；
 * 广告被点击或关闭时由页面调用 finish
 */
public class InterstitialAdAction extends DialogAction<TDHomeInterstitialAdvertView> {

    public InterstitialAdAction(Context context, TDHomeInterstitialAdvertView advertView) {
        super(context, advertView);
    }

    @Override
    public int createId() {
        return ActionIds.ACTION_INTERSTITIAL_ADVERT;
    }

    @Override
    protected boolean canShow() {
        return getBadge() != null;
    }

    @Override
    protected Dialog createDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.TANUNCStyle);
        View advertView = getBadge();
        // A view can have only one parent, so it is removed from any earlier parent first; addView
        // would throw otherwise.
        if (advertView.getParent() instanceof ViewGroup) {
            ((ViewGroup) advertView.getParent()).removeView(advertView);
        }
        FrameLayout container = new FrameLayout(context);
        container.addView(advertView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        dialog.setContentView(container);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        View advertView = getBadge();
        // The null check comes first, so a missing badge skips the detach step.
        if (advertView != null && advertView.getParent() instanceof ViewGroup) {
            ((ViewGroup) advertView.getParent()).removeView(advertView);
        }
    }
}

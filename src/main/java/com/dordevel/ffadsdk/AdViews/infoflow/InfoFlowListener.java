/*
 * Connects an info-flow ad to the host app: presenters and InfoFlowLoader call these methods as
 * loading, rendering, exposure and clicks happen.
 */
package com.dordevel.ffadsdk.AdViews.infoflow;

import com.dordevel.ffadsdk.AdViews.Layout.AdLayout;

import java.util.List;

/**
 * 用于实施广告加载过程以及广告状态回调的接口
 */
public interface InfoFlowListener {

    public void onAdShow(AdLayout AdLayout);

    public void onAdError(String error);

    /**
     * The list is reused between calls and holds one layout.
     */
    public void onAdLoaded(List<AdLayout> adViews);

    public void onAdClicked(AdLayout AdLayout);

    public void onAdRenderFailed(AdLayout AdLayout);

    public void onAdReady(AdLayout AdLayout);

    public void onAdDismissed(AdLayout AdLayout);

    public void onAdCancelled(AdLayout AdLayout);

    public void onAdRendered(AdLayout AdLayout);

    public void onAdExposed(AdLayout AdLayout);

}

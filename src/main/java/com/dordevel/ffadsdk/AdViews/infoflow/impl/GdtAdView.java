/*
 * Wraps NativeExpressAD as an info-flow presenter. onPrepare requests one full-width, auto-height
 * express ad. The first returned NativeExpressADView goes into data, then the layout is built and
 * the listener told it loaded. The caller's render call starts the SDK render, and the SDK's
 * render, exposure, click and close callbacks map onto the base class's reporting and notify
 * methods.
 */
package com.dordevel.ffadsdk.AdViews.infoflow.impl;

import android.content.Context;

import com.dordevel.ffadsdk.AdViews.infoflow.BaseInfoFlowAd;
import com.dordevel.ffadsdk.AdViews.infoflow.InfoFlowListener;
import com.dordevel.ffadsdk.ad.FFAdError;
import com.dordevel.ffadsdk.ad.model.AdConfig;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class GdtAdView extends BaseInfoFlowAd {
    private NativeExpressAD expressAd;
    private NativeExpressADView expressView;

    public GdtAdView(Context context, int adIndex, String appId, String posId, AdConfig adSource, InfoFlowListener listenerHolder) {
        super(context, adIndex, appId, posId, adSource, listenerHolder);
        // With autoplay set, bindAdView passes false as setAdListener's second argument.
        this.autoPlay = true;
    }

    @Override
    public void render() {
        // Does nothing until onADLoaded has stored the view.
        if (this.expressView != null) this.expressView.render();
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        NativeExpressAD.NativeExpressADListener NativeExpressAdListener =
                new NativeExpressAD.NativeExpressADListener() {
                    @Override
                    public void onNoAD(AdError error) {
                        fail(new FFAdError(10007,channelId,error.getErrorCode(),error.getErrorMsg()));
                    }

                    @Override
                    public void onADLoaded(List<NativeExpressADView> adList) {
                        if (adList == null || adList.isEmpty()) {
                            fail(new FFAdError(10007,channelId,0,"加载失败"));
                            return;
                        }
                        // Only the first view is used, matching the single ad asked of loadAD.
                        // bindView runs before bindAdView so the new layout gets data holding the
                        // express view.
                        expressView = adList.get(0);

                        bindView(expressView);
                        bindAdView();
                        completeSuccess();
                        notifyAdLoaded();

                    }

                    @Override
                    public void onRenderFail(NativeExpressADView adView) {

                        // Ends through finish with false and the error, not through fail.
                        finish(false,new FFAdError(10007,channelId,0,"渲染失败"));
                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView adView) {
                        // Here the exposed callback waits for a successful render. The other
                        // presenters send it right after loading.
                        notifyExposed();
                    }

                    @Override
                    public void onADExposure(NativeExpressADView adView) {
                        notifyShown();
                        reportExposure();

                    }

                    @Override
                    public void onADClicked(NativeExpressADView adView) {
                        reportClick();
                        notifyClicked();
                    }

                    @Override
                    public void onADClosed(NativeExpressADView adView) {

                         // Closing the ad reaches the listener as a render failure, the same as
                         // the layout's onClose in bindAdView.
                         notifyRenderFailed();
                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView adView) {

                    }

                    @Override
                    public void onADCloseOverlay(NativeExpressADView adView) {

                    }

                    @Override
                    public void onADOpenOverlay(NativeExpressADView adView) {

                    }
                };
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        expressAd = new NativeExpressAD(context, adSize, adSource.getUnion().getAppId(), adSource.getUnion().getPosId(), NativeExpressAdListener);
        expressAd.setVideoOption(new com.qq.e.ads.cfg.VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build());
        // Asks for a single ad; the result arrives in the listener above.
        expressAd.loadAD(1);
    }


    /**
     * Stores the source and the SDK view in data, where the layout can reach them.
     */
    protected void bindView(NativeExpressADView expressView) {
        //绑定广告
        data.setSource(adSource.getSource());
        data.setExpressView(expressView);
    }

    /**
     * The base release destroys the layout first. The SDK view is destroyed afterwards, but the
     * field keeps its reference.
     */
    @Override
    public void release() {
        super.release();
        if (expressView != null) {
            expressView.destroy();
        }
    }
}

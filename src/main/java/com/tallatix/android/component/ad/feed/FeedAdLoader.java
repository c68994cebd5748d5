/*
 * Requests one feed ad from the backup ad SDK. prepare builds the SDK ad object from the manager
 * holder, and an AdSlot from the slot id and the image size hooks. startLoad runs prepare on first
 * use, then sends the request, and results go to the listener given at construction. Subclasses
 * change only the slot id and the accepted image size.
 */
package com.tallatix.android.component.ad.feed;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.tallatix.android.component.ad.callback.AdvertController;
import com.tallatix.android.component.ad.gdt.sdk.BaseAdvert;
import com.tallatix.android.component.ad.sdk.controller.csj.TDAdManagerHolder;
import com.tallatix.android.component.log.core.Logger;

/**
 * 穿山甲信息流广告加载器：prepare 创建加载对象和广告参数，load 发起一次请求，结果经 adListener 返回
 */
public class FeedAdLoader extends BaseAdvert {

    private static final String CSJ_APP_ID = "YOUR_CSJ_APP_ID";

    private final String posId;
    private final TTAdNative.FeedAdListener adListener;

    private TTAdNative adNative;
    private AdSlot adSlot;

    public FeedAdLoader(AdvertController controller, Activity activity, ViewGroup container,
                        String posId, TTAdNative.FeedAdListener adListener) {
        super(controller, activity, container);
        this.posId = posId;
        this.adListener = adListener;
    }

    public void prepare() {
        // The manager is looked up with the application context and this class's app id, and the
        // ad object is then created for the current activity.
        adNative = TDAdManagerHolder.getInstance(activity.getApplicationContext(), getAppId()).createAdNative(activity);
        // The slot asks for exactly one ad. Width and height come from the overridable hooks, so a
        // subclass's size takes effect here.
        adSlot = new AdSlot.Builder()
                .setCodeId(getPlacementId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(getImageWidth(), getImageHeight())
                .setAdCount(1)
                .build();
    }

    public void load() {
        loadAdvert();
    }

    @Override
    public void startLoad() {
        // The lazy prepare lets callers skip prepare. An ad object already built by an explicit
        // prepare is kept, not rebuilt.
        if (adNative == null) {
            prepare();
        }
        adNative.loadFeedAd(adSlot, adListener);
        Logger.info("Load csj feed advert, pos id: " + getPlacementId());
    }

    @Override
    public boolean isEnabled() {
        return IS_ENABLED;
    }

    @Override
    public String getAppId() {
        return CSJ_APP_ID;
    }

    @Override
    public String getPlacementId() {
        return posId;
    }

    /**
     * 期望的广告图片尺寸（像素）
     */
    protected int getImageWidth() {
        return 640;
    }

    protected int getImageHeight() {
        return 320;
    }
}

/*
 * Supplies the backup slot id for a refresh and receives either an error code with its message or
 * the loaded feed ads.
 */
package com.tallatix.android.component.ad.callback;

import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.List;

/**
 * 穿山甲信息流（备用广告源）刷新广告时的广告位及结果
 */
public interface AdRefreshCallback {

    /**
     * 穿山甲信息流广告位 id
     */
    String getSecondaryPlacementId();

    void onFeedAdError(int code, String message);

    void onFeedAdLoaded(List<TTFeedAd> list);
}

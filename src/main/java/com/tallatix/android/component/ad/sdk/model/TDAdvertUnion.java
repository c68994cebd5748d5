/*
 * Wraps one ad object of one of three SDK types together with the time the wrapper was built. Each
 * constructor sets one reference and stamps that time. hasValidAdvert needs a non-null reference
 * and an age within TDAdvertConfig.SDK_EXPIRE_TIME, and destroy clears all three references.
 */
package com.tallatix.android.component.ad.sdk.model;

import com.baidu.a.a.e_2;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.ad.sdk.config.TDAdvertConfig;
import com.tallatix.android.component.log.core.Logger;

/**
 *  ClassName: TDAdvertUnion
 *  Description: 聚合广告类
 */
public class TDAdvertUnion {

    public NativeUnifiedADData dataRef; // 优量汇原生联盟广告or feed类型广告
    public TTFeedAd ttFeedAd; // 穿山甲信息流广告
    public e_2 nativeResponse; // 百度原生广告
    /**
     * Despite its name, holds the creation time from CommonUtils.getCurrentTime, not an expiry
     * moment.
     */
    public long expireTime; // 当前缓存时间

    public TDAdvertUnion(TTFeedAd ttFeedAd) {
        this.ttFeedAd = ttFeedAd;

        initExpireTime();
    }

    public TDAdvertUnion(NativeUnifiedADData dataRef) {
        this.dataRef = dataRef;

        initExpireTime();
    }

    public TDAdvertUnion(e_2 nativeResponse) {
        this.nativeResponse = nativeResponse;

        initExpireTime();
    }

    private void initExpireTime() {
        this.expireTime = CommonUtils.getCurrentTime();
    }

    public boolean isExpireTime() {
        // Math.abs makes a clock that moved backwards count toward age as well; an age equal to
        // the limit is not yet expired.
        boolean isExpire = Math.abs(CommonUtils.getCurrentTime() - this.expireTime) > TDAdvertConfig.SDK_EXPIRE_TIME;
        if (isExpire) Logger.debug("TD advert has expire.");
        return isExpire;
    }

    public boolean hasValidAdvert() {
        return ((dataRef != null || ttFeedAd != null || nativeResponse != null) && !isExpireTime());
    }

    public void resume() {
        if (dataRef != null) dataRef.resume();
    }

    public void feedAdDestroy() {
        // Only drops the reference, with no destroy call on the ad itself, unlike nativeAdDestroy;
        // nativeBdAdDestroy behaves the same way.
        if (ttFeedAd != null) ttFeedAd = null;
    }

    public void nativeAdDestroy() {
        if (dataRef != null) {
            dataRef.destroy();
            dataRef = null;
        }
    }

    public void nativeBdAdDestroy() {
        if (this.nativeResponse != null) this.nativeResponse = null;
    }

    /**
     * Afterwards all three references are null, so hasValidAdvert returns false.
     */
    public void destroy() {
        feedAdDestroy();
        nativeAdDestroy();
        nativeBdAdDestroy();
    }
}

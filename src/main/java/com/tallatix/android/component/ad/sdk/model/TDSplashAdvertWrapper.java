/*
 * Plain data holder for a splash-screen advert: its link, ids, click URLs and the TDAdvert behind
 * it, plus an int source that says which network supplied it. The source checks read that value,
 * and status tells whether the ad is still showing.
 */
package com.tallatix.android.component.ad.sdk.model;

import java.util.List;

public class TDSplashAdvertWrapper {
    public String id;
    public String link;
    public String orderId;

    public boolean isDownload;
    public int dspType;
    public String saleType = ""; // 广告售卖类型

    public String posId;
    public List<String> clickUrls;

    public TDAdvertStrategyResponse.TDAdvert tdAdvert;

    // 1-show
    public int status = 1;

    public boolean isShowing() {
        return status == 1;
    }

    /**
     * Starts at -1, which matches none of the source checks, so isSdkSource stays false until
     * setSource is called.
     */
    public int source = -1; // 0-直投，1-广点通，2-穿山甲，3-百度
    public void setSource(int source) {
        this.source = source;
    }

    public boolean sourceDirect() {
        return source == 0;
    }

    public boolean sourceCsj() {
        return source == 2;
    }

    public boolean sourceGdt() {
        return source == 1;
    }

    public boolean sourceBd() {
        return source == 3;
    }

    public boolean isSdkSource() {
        return sourceCsj() || sourceGdt() || sourceBd();
    }

    public String deepLink;
    public boolean isDsp;
}

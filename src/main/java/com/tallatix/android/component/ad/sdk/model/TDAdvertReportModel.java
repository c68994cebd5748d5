/*
 * An immutable carrier for a clicked dsp splash ad: all eight fields are final, the constructor
 * sets them, and the getters return them unchanged. A receiver can therefore send the click links
 * and, if that fails, report the failure with the same slot, order and sale details.
 */
package com.tallatix.android.component.ad.sdk.model;

import java.util.List;

/**
 * 开屏 dsp 广告点击后待上报的点击链接及上报失败时的行为参数，经 EventBus 交给首页上报
 */
public class TDAdvertReportModel {

    private final String posId;
    private final int adType;
    private final int positionType;
    private final String advertId;
    private final String advertOrderId;
    private final int dspType;
    /**
     * This is the same List object the caller passed in, not a copy, so later changes to that list
     * show here; it is null if null was passed.
     */
    private final List<String> clickUrls;
    private final String saleType;

    /**
     * Nothing is validated: any string or list may be null, and any int may be zero.
     */
    public TDAdvertReportModel(String posId, int adType, int positionType, String advertId, String advertOrderId,
                               int dspType, List<String> clickUrls, String saleType) {
        this.posId = posId;
        this.adType = adType;
        this.positionType = positionType;
        this.advertId = advertId;
        this.advertOrderId = advertOrderId;
        this.dspType = dspType;
        this.clickUrls = clickUrls;
        this.saleType = saleType;
    }

    public String getPosId() {
        return posId;
    }

    public int getAdType() {
        return adType;
    }

    public int getPositionType() {
        return positionType;
    }

    public String getAdvertId() {
        return advertId;
    }

    public String getAdvertOrderId() {
        return advertOrderId;
    }

    public int getDspType() {
        return dspType;
    }

    public List<String> getClickUrls() {
        return clickUrls;
    }

    public String getSaleType() {
        return saleType;
    }
}

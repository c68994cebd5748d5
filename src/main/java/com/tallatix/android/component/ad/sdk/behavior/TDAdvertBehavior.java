/*
 * Builds one log line for each ad behaviour. Each public method differs only in the LocalSubName
 * action it passes, with the same seven arguments, to post. post joins the slot type label, the
 * source label, the action, the slot id, the ad id, the order id and the sale type with
 * underscores. It then hands the string to TDAdvertBehaviorUtils. INSTANCE is the only instance,
 * because the constructor is private.
 */
package com.tallatix.android.component.ad.sdk.behavior;

import com.tallatix.android.component.ad.sdk.config.TDAdvertType;
import com.tallatix.android.component.log.behavior.config.LocalSubName;

/**
 * 广告行为埋点。每条行为写成 “广告位_广告来源_动作_广告位id_广告id_订单id_售卖类型”，
 * 如 "loadingPageAd_GDT_display_65__2030992201782650_"，交给 TDAdvertBehaviorManager 落盘上传。
 * 参数：posId 广告位 id，adType 广告来源（TDAdvertType.GDT/CSJ/BD/DSP/TADU），type 广告位类型，
 * advertId 自有广告 id，orderId 订单 id（SDK 广告为 SDK 广告位 id），dspType dsp 渠道，saleType 售卖类型。
 */
public final class TDAdvertBehavior {

    public static final TDAdvertBehavior INSTANCE = new TDAdvertBehavior();

    private TDAdvertBehavior() {
    }

    /**
     * Arguments are forwarded unchanged; request writes LocalSubName.REQUEST as the third field.
     */
    public void request(String posId, int adType, int type, String advertId, String orderId, int dspType, String saleType) {
        post(LocalSubName.REQUEST, posId, adType, type, advertId, orderId, dspType, saleType);
    }

    public void fill(String posId, int adType, int type, String advertId, String orderId, int dspType, String saleType) {
        post(LocalSubName.FILL, posId, adType, type, advertId, orderId, dspType, saleType);
    }

    public void display(String posId, int adType, int type, String advertId, String orderId, int dspType, String saleType) {
        post(LocalSubName.DISPLAY, posId, adType, type, advertId, orderId, dspType, saleType);
    }

    public void displayFailed(String posId, int adType, int type, String advertId, String orderId, int dspType, String saleType) {
        post(LocalSubName.DISPLAY_FAILED, posId, adType, type, advertId, orderId, dspType, saleType);
    }

    public void click(String posId, int adType, int type, String advertId, String orderId, int dspType, String saleType) {
        post(LocalSubName.CLICK, posId, adType, type, advertId, orderId, dspType, saleType);
    }

    public void skip(String posId, int adType, int type, String advertId, String orderId, int dspType, String saleType) {
        post(LocalSubName.SKIP, posId, adType, type, advertId, orderId, dspType, saleType);
    }

    /**
     * The two report-failure events write DISPLAY_REPORT_FAILED and CLICK_REPORT_FAILED as the
     * action.
     */
    public void dspDisplayReportFailed(String posId, int adType, int type, String advertId, String orderId, int dspType, String saleType) {
        post(LocalSubName.DISPLAY_REPORT_FAILED, posId, adType, type, advertId, orderId, dspType, saleType);
    }

    public void dspClickReportFailed(String posId, int adType, int type, String advertId, String orderId, int dspType, String saleType) {
        post(LocalSubName.CLICK_REPORT_FAILED, posId, adType, type, advertId, orderId, dspType, saleType);
    }

    public void play(String posId, int adType, int type, String advertId, String orderId, int dspType, String saleType) {
        post(LocalSubName.PLAY, posId, adType, type, advertId, orderId, dspType, saleType);
    }

    public void playComplete(String posId, int adType, int type, String advertId, String orderId, int dspType, String saleType) {
        post(LocalSubName.PLAY_COMPLETE, posId, adType, type, advertId, orderId, dspType, saleType);
    }

    public void loadingClosed(String posId, int adType, int type, String advertId, String orderId, int dspType, String saleType) {
        post(LocalSubName.LOADING_CLOSED, posId, adType, type, advertId, orderId, dspType, saleType);
    }

    /**
     * 空值按空字段写出，各字段位置不变
     */
    private void post(String action, String posId, int adType, int type, String advertId, String orderId,
                      int dspType, String saleType) {
        // dspType is not a field of its own; it only feeds the source label together with adType.
        // Example: posId "65", advertId null, orderId "9" and saleType null give
        // type_source_action_65__9_, keeping seven fields.
        String event = TDAdvertType.getBehaviorType(type)
                + "_" + TDAdvertType.getBehaviorAdType(adType, dspType)
                + "_" + action
                + "_" + valueOf(posId)
                + "_" + valueOf(advertId)
                + "_" + valueOf(orderId)
                + "_" + valueOf(saleType);
        TDAdvertBehaviorUtils.postLocalBehavior(event);
    }

    /**
     * Only null becomes empty; any other value, including one containing underscores, is written
     * unchanged.
     */
    private static String valueOf(String value) {
        return value == null ? "" : value;
    }
}

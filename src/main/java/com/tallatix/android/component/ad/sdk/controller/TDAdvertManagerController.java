/*
 * Central controller for the TD advert flow, kept as a lazily created singleton. It fetches and
 * stores an advert token, sends impression and click reports, and exposes the per-position adverts
 * and request records held by TDAdCache. Creating the instance first touches the cache, then
 * registers a preference listener that refetches the token when the
 * switchUserAndRefreshAdvertToken key changes during a session, then loads the saved token. The
 * token lives in tempToken and under td_advert_token. A failed fetch is signalled by writing a
 * fresh random value to an error key derived from the caller's notify tag.
 */
package com.tallatix.android.component.ad.sdk.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.database.ormlite.table.TDAdvertRequestModel;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.common.util.SP;
import com.tallatix.android.component.ad.sdk.cache.TDAdCache;
import com.tallatix.android.component.ad.sdk.interfaceservice.TDAdvertStrategyService;
import com.tallatix.android.component.ad.sdk.model.TDAdvertStrategyResponse;
import com.tallatix.android.component.ad.sdk.model.TDAdvertTokenResponse;
import com.tallatix.android.component.ad.sdk.network.BaseAdvertObserver;
import com.tallatix.android.component.ad.sdk.network.TDAdvertDataReport;
import com.tallatix.android.component.ad.sdk.network.TDApiFactory;
import com.tallatix.android.component.ad.sdk.utils.TDAdvertUtil;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.network.RxSchedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Description :广告逻辑管理类
 */
public class TDAdvertManagerController {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile TDAdvertManagerController instance;
    /**
     * Held in a field because SharedPreferences keeps only weak references to its listeners;
     * without this reference the listener could be garbage collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener changeListener;
    /** 广告token */
    private String tempToken;

    /**
     * Prefix that getAdvertNotify joins with the session id to form the notify tag for the current
     * session.
     */
    public static final String ADVERT_NOTIFY = "advert-notify";

    /** 获取实体 */
    public static TDAdvertManagerController getInstance() {
        // The outer check skips locking once the instance exists; the inner check under the class
        // lock stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (TDAdvertManagerController.class) {
                if (instance == null) {
                    instance = new TDAdvertManagerController();
                }
            }
        }
        return instance;
    }

    private TDAdvertManagerController() {
        // Touches the cache singleton first so it exists before the listener or a token fetch can
        // reach it.
        TDAdCache.getInstance();
        registerOnSharedPreferenceChangeListener();
        // Restores the last saved token, which is null if none was ever fetched.
        tempToken = PreferenceUtils.getString("td_advert_token", null);
    }

    public void registerOnSharedPreferenceChangeListener() {
        changeListener = (sharedPreferences, key) -> {
            // Null or empty keys are ignored. A refetch needs both a non-empty session id and
            // exactly the switchUserAndRefreshAdvertToken key, and it uses the current session's
            // notify tag.
            if (TextUtils.isEmpty(key)) {
                return;
            }
            if (!TextUtils.isEmpty(getSessionId())) {
                if (key.equals("switchUserAndRefreshAdvertToken")) {
                    getAdvertToken(getAdvertNotify());
                }
            }
        };
        PreferenceUtils.getSharedPreferences().registerOnSharedPreferenceChangeListener(changeListener);
    }

    /**
     * 获取广告策略token
     */
    public void getAdvertToken(String advertTypeNotify) {
        // Requests a token for the current session and user; the outcome is delivered to the
        // observer callbacks rather than returned, so callers read it later through getToken.
        TDApiFactory.getInstance().create(TDAdvertStrategyService.class)
                .getAdvertToken(getSessionId(), getUserId())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseAdvertObserver<TDAdvertTokenResponse>(ApplicationData.instance, advertTypeNotify) {
                    @Override
                    public void onError(Throwable e, String message, int netCode) {
                        Logger.info("Sync td advert get token error, the msg: " + message);
                        // Failures are only signalled when a tag was given. For session "abc", the
                        // tag "advert-notifyabc" writes td_advert_token_error, while any other
                        // tag, say "x", writes td_advert_token_errorx. A fresh random UUID each
                        // time makes every failure write a value different from the last one.
                        if (!TextUtils.isEmpty(advertTypeNotify)) {
                            if (advertTypeNotify.equals(TDAdvertManagerController.this.getAdvertNotify())) {
                                PreferenceUtils.putValue("td_advert_token_error", UUID.randomUUID().toString());
                            } else {
                                PreferenceUtils.putValue("td_advert_token_error" + advertTypeNotify, UUID.randomUUID().toString());
                            }
                        }
                    }

                    @Override
                    protected void onSuccess(TDAdvertTokenResponse data) {
                        Logger.info("Sync td advert get token success.");
                        // Keeps the token in memory for getToken and saves it under the key the
                        // constructor reads on the next start.
                        tempToken = data.getToken();
                        PreferenceUtils.putValue("td_advert_token", tempToken);
                    }
                });
    }

    /**
     * 曝光上报
     */
    public void reportImpress(Context context, final TDAdvertStrategyResponse.TDAdvert advert, TDAdvertDataReport.AdvertExposureReportListener listener) {
        // Sends the fields from buildReportParams, tagged with the advert's adspotid; the listener
        // hears only about failures, never about success.
        TDApiFactory.getInstance().create(TDAdvertStrategyService.class)
                .reportImpress(buildReportParams(advert))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseAdvertObserver<Object>(context, advert.getAdspotid()) {

                    @Override
                    public void onError(Throwable e, String message, int netCode) {
                        Logger.error("TDAdvert report impress failed, the code: " + netCode);
                        if (listener != null) {
                            listener.reportStatus(false, advert);
                        }
                    }

                    @Override
                    protected void onSuccess(Object data, String desc, int netCode) {
                        // A response that reaches onSuccess with any code other than 200 is still
                        // reported to the listener as a failure.
                        if (netCode != 200 && listener != null) {
                            Logger.error("TDAdvert report impress failed, the code: " + netCode);
                            listener.reportStatus(false, advert);
                        } else {
                            Logger.info("TDAdvert report impress success.");
                        }
                    }

                });
    }

    /**
     * 点击上报
     */
    public void reportClick(Context context, final TDAdvertStrategyResponse.TDAdvert advert, TDAdvertDataReport.AdvertExposureReportListener listener) {
        // Same flow as reportImpress, sent to the click call, with the same fields and the same
        // failure rules.
        TDApiFactory.getInstance().create(TDAdvertStrategyService.class)
                .reportClick(buildReportParams(advert))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BaseAdvertObserver<Object>(context, advert.getAdspotid()) {

                    @Override
                    public void onError(Throwable e, String message, int netCode) {
                        Logger.error("TDAdvert report click failed, the code: " + netCode);
                        if (listener != null) {
                            listener.reportStatus(false, advert);
                        }
                    }

                    @Override
                    protected void onSuccess(Object data, String desc, int netCode) {
                        if (netCode != 200 && listener != null) {
                            Logger.error("TDAdvert report click failed, the code: " + netCode);
                            listener.reportStatus(false, advert);
                        } else {
                            Logger.info("TDAdvert report click success.");
                        }
                    }

                });
    }

    /**
     * advert and its ad_creativity must be non-null, since both are read directly. packagename and
     * appver are fixed strings, time is taken at the moment of the call, and the remaining fields
     * come from the advert and its creativity.
     */
    private Map<String, String> buildReportParams(TDAdvertStrategyResponse.TDAdvert advert) {
        Map<String, String> map = new HashMap<>();
        map.put("appid", advert.getAppid());
        map.put("ad_position_id", advert.getAd_position_id());
        map.put("adspotid", advert.getAdspotid());
        map.put("packagename", "toutou");
        map.put("appver", "6.35");
        map.put("time", String.valueOf(CommonUtils.getCurrentTime()));
        map.put("order_id", advert.getAd_creativity().getOrder_id());
        map.put("creativity_id", advert.getAd_creativity().getId());
        map.put("demand_id", advert.getAd_creativity().getDemand_id());
        map.put("sale_type", String.valueOf(advert.getAd_creativity().getSale_type()));
        map.put("reqid", advert.getReqId());
        return map;
    }

    /**
     * 根据广告请求服务端返回的广告信息
     *
     * @param osmbPlatform 新平台配置类型
     */
    public int getAdvertPlatform(Integer osmbPlatform) {
        return TDAdCache.getInstance().getAdvertPlatform(osmbPlatform);
    }

    /**
     * 根据广告位请求实体
     *
     * @param posId 广告位请求id
     */
    public TDAdvertStrategyResponse.TDAdvert getTDAdvertByPosId(String posId) {
        // Casts whatever the memory cache holds under posId, so an entry of another type there
        // would throw ClassCastException.
        return (TDAdvertStrategyResponse.TDAdvert) TDAdCache.getInstance().getMemoryCache().get(posId);
    }

    public int getRequestOrderIdx(String posId) {
        TDAdvertRequestModel model = TDAdCache.getInstance().getRequestModelByPosId(posId);
        // Only positive indexes count, so both a missing record and an index of 0 or below give
        // -1.
        if (model != null && model.getOrderIdx() > 0) {
            return model.getOrderIdx();
        }
        return -1;
    }

    public String getRequestOrderTime(String posId) {
        TDAdvertRequestModel model = TDAdCache.getInstance().getRequestModelByPosId(posId);
        // Returns an empty string rather than null when there is no record or no stored date.
        if (model != null && !TextUtils.isEmpty(model.getReqDate())) {
            return model.getReqDate();
        }
        return "";
    }

    public void updateAdvert(String posId, TDAdvertStrategyResponse.TDAdvert advert) {
        TDAdCache.getInstance().updateSdkAdCache(posId, advert);
    }

    /**
     * 根据广告位请求实体删除
     *
     * @param tdAdvert 广告位请求id
     */
    public void deleteAdvertByPosId(String tdAdvert) {
        TDAdCache.getInstance().deleteAdvertByPosId(tdAdvert);
    }

    public void deleteByAdType(String adType) {
        TDAdCache.getInstance().deleteByAdType(adType);
    }

    public String getToken() {
        if (TextUtils.isEmpty(tempToken)) {
            // If the memory copy is empty, reads td_advert_token again through SP.INSTANCE; the
            // result can still be null or empty when no token was ever saved.
            tempToken = SP.INSTANCE.getStringValue("td_advert_token");
        }
        return tempToken;
    }

    public String getUserId() {
        return ApplicationData.instance.getDataManager().getUserInfo().getUsername();
    }

    public String getSessionId() {
        return ApplicationData.instance.getDataManager().getSessionId();
    }

    public String getAdvertNotify() {
        // Example: session id "abc" gives "advert-notifyabc", and a null session id gives
        // "advert-notifynull".
        return ADVERT_NOTIFY + getSessionId();
    }

    /**
     * 获取是否限免广告时间可用
     * @return  true -- 完成
     */
    public boolean isLimitTimeFreeAd() {
        long videoTime = TDAdCache.getInstance().getLatestWhatchRewardVideoTime();
        // A stored time of 0 means no reward video has been recorded, so the free period counts as
        // available.
        if (videoTime == 0) {
            return true;
        } else {
            // The configured value is in minutes and must parse as a long, or Long.parseLong
            // throws. Example: "30" gives 1,800,000 ms, and a video watched 40 minutes ago is
            // 2,400,000 ms away, which is more, so the result is true. Math.abs makes a timestamp
            // ahead of the clock count by its distance as well.
            long delTime = TimeUnit.MINUTES.toMillis(Long.parseLong(TDAdvertUtil.getLimitTimeFreeAdvertCacheTime()));
            return Math.abs(videoTime - System.currentTimeMillis()) > delTime;
        }
    }

    public String getAppId() {
        return "1";
    }

    public String getSspid() {
        return "1";
    }

    public String getVersionId() {
        return "4";
    }

    public String getFFAppId() {
        return "44";
    }


}

/*
 * Loads one ad for an app and placement by fetching the ad list, picking the matching entry and
 * then trying its ad sources one at a time. load validates state and input, starts an optional
 * overall timer and asks AdRequester for the list. A matching item leads to loadAdAt, which builds
 * a presenter through createPresenter and wires its callbacks back to tryNextAd, finishLoad or
 * onAdSuccess. adIndex and currentPresenter track the source being tried, and every failure ends
 * in finishLoad, which reports and then releases the timer, presenter and requester.
 */
package com.dordevel.ffadsdk.ad;

import android.content.Context;
import android.text.TextUtils;

import com.dordevel.ffadsdk.AdApp;
import com.dordevel.ffadsdk.Common.config.UrlConfig;
import com.dordevel.ffadsdk.Common.handler.HttpHelper;
import com.dordevel.ffadsdk.Common.ui.AdUtils;
import com.dordevel.ffadsdk.Common.ui.CountDownTimer2;
import com.dordevel.ffadsdk.Common.ui.Logger;
import com.dordevel.ffadsdk.ad.callback.AdCallback;
import com.dordevel.ffadsdk.ad.callback.AdListCallback;
import com.dordevel.ffadsdk.ad.model.AdConfig;
import com.dordevel.ffadsdk.ad.model.AdItem;
import com.dordevel.ffadsdk.ad.model.AdListResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class AdLoader {
    protected AdRequester adRequester;
    protected AdPresenter currentPresenter;
    protected String appId, placementId;
    protected String adType;
    protected Context context;
    protected CountDownTimer2 timeoutTimer;
    private long startTime;
    protected int adIndex;

    protected long requestStartTime; // 度量请求耗时
    protected long requestDuration; // 度量请求耗时

    public int timeoutSeconds = 0; // 占位ID超时时间；0 表示不生效
    /**
     * Set only when the response holds an item for the placement and type; getAdSources needs it.
     */
    private AdItem adItem;

    public AdLoader(Context context, String adType) {
        this.context = context;
        this.adType = adType;
        adRequester = new AdRequester(context);
    }

    public AdLoader(Context context, String adType, Boolean cacheEnabled, String cacheKey) {
        this.context = context;
        this.adType = adType;
        // The cache key is used only when it is enabled and non-null.
        if (cacheEnabled && cacheKey != null) {
            adRequester = new AdRequester(context, true, cacheKey);
        } else {
            adRequester = new AdRequester(context);
        }
    }

    protected ArrayList<AdConfig> getAdSources() {
        return adItem.getAdConfigs();
    }

    public String getCurrentChannelId() {
        if(currentPresenter == null) {
            return null;
        }
        return currentPresenter.channelId;
    }

    /**
     * Throws only when the SDK is not initialized; empty ids and a disabled SDK end through
     * finishLoad without a request.
     */
    public void load(final String appId, final String placementId) throws Exception {
        startTime = System.currentTimeMillis();
        Logger.info("开始调用");
        if (!AdApp.initialized) {
            throw new Exception("请在 Application onCreate() 执行FFAdInitConfig init~方法");
        }
        if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            finishLoad(new FFAdError(10002));
            return;
        }

        if(AdApp.disabled) {
            finishLoad(new FFAdError(0));
            return;
        }

        this.appId = appId;
        this.placementId = placementId;
        requestStartTime = System.currentTimeMillis();
        // Started before the request, so the overall timer covers the list fetch and every source
        // tried.
        startTimeout();
        adRequester.requestAds(appId, placementId, new AdListCallback() {
            @Override
            public void onResponse(AdListResponse response) {
                recordRequestDuration(true);

                if (appId.equals(response.getAppId())) {
                    ArrayList<AdItem> adItems = response.getAds();
                    Boolean finded = false;
                    // Only the first item with the requested placement is examined; the loop
                    // breaks there even when its type does not match, ending in 10005.
                    for (int i = 0; i < adItems.size(); i++) {
                        AdItem ad = adItems.get(i);
                        if (ad.getPlacementId().equals(placementId)) {
                            // For INFORMATION_FLOW loaders, items typed INFORMATION_FLOW or
                            // INFO_FLOW both count as a match.
                            if (adType == "INFORMATION_FLOW") {
                                if ("INFORMATION_FLOW".equals(ad.getAdType()) || "INFO_FLOW".equals(ad.getAdType())) {
                                    finded = true;
                                    adItem = ad;
                                }
                            } else if (adType.equals(ad.getAdType())) {
                                finded = true;
                                adItem = ad;
                            }
                            break;
                        }
                    }
                    if (finded) {
                        onAdListReady();
                    } else {
                        finishLoad(new FFAdError(10005));
                    }
                } else {
                    finishLoad(new FFAdError(10005));
                }
            }

            @Override
            public void onError(FFAdError error) {
                finishLoad(error);
                recordRequestDuration(false);

            }
        });
    }

    private void onAdListReady() {
        Logger.info("数据处理完毕");
        adIndex = 0;
        // An item with no sources fails with 10005 instead of indexing an empty list.
        if (getAdSources().isEmpty()) {
            finishLoad(new FFAdError(10005));
            return;
        }
        loadAdAt(adIndex);
    }

    private void tryNextAd(FFAdError error) {
        if(currentPresenter != null) {
            currentPresenter.release();
        }
        // With three sources, a failure at index 2 ends the load with that source's error, while
        // one at index 0 moves on to index 1.
        if (adIndex == getAdSources().size() - 1) {
            finishLoad(error);
        } else {

            Logger.info("切换下一个广告" + adIndex);
            adIndex++;
            loadAdAt(adIndex);
        }
    }

    private void loadAdAt(final int index) {
        currentPresenter = createPresenter(getAdSources().get(index));
        if (currentPresenter != null) {
            Logger.info("调用当前广告" +currentPresenter.getClass().getName() + "  "+index);
            // Every source except the last gets its own timeout and reports failure through
            // onTryNext; the last one fails through onAdFail and ends the load, e.g. with three
            // sources indexes 0 and 1 get true and 2 gets false.
            currentPresenter.setUseTimeout(index < getAdSources().size() - 1);
            currentPresenter.setCallback(new AdCallback() {
                @Override
                public void onAdSuccess() {
                    AdLoader.this.onAdSuccess();

                }

                @Override
                public void onAdFail(FFAdError error) {
                    finishLoad(error);

                }

                @Override
                public void onTryNext(FFAdError error) {
                    tryNextAd(error);

                }
            });
            currentPresenter.start();
        } else {
            Logger.info("广告器不存在");
            // A source with no presenter is skipped like a failed one, with code 10011.
            tryNextAd(new FFAdError(10011));

        }
    }

    private void onAdSuccess() {
        // The presenter stays alive after success; only the overall timer is stopped before the
        // success report.
        stopTimeout();
        Logger.info("广告响应成功"+(System.currentTimeMillis()-startTime)+"--"+adIndex);
        reportResult(true);
    }

    private void reportError(FFAdError error) {
        if (error.getCode() == 10006) {
            error.getSubCode();
        }
        AdUtils.reportError(context, this.appId, this.placementId, error.getCode(), error.getMessage(), error.getCount()+"");
    }
    private void recordRequestDuration(Boolean isSuccess) {
        requestDuration = System.currentTimeMillis() - requestStartTime;
        Logger.info("数据请求耗时"+requestDuration);
    }

    /**
     * Sends the outcome with cid fixed to FF, ctype 1 or 0, the time since load began in ctime and
     * the index of the last source tried.
     */
    private void reportResult(Boolean isSuccess) {
        long mills = System.currentTimeMillis()-startTime;
        int ctype = isSuccess ? 1:0;
        Map<String,Object> params = new HashMap<>();
        params.put("adid", placementId);
        params.put("cid", "FF");
        params.put("ctype", ctype);
        params.put("ctime", mills);
        params.put("idx", adIndex);
        HttpHelper.getWithParams(context, UrlConfig.getAdUrl(), params, null);
    }

    private void startTimeout() {
        try {
            // A timeoutSeconds of 5 gives a 5000 ms countdown; when it ends the load fails with
            // 100014 even if a presenter is still working.
            if(timeoutSeconds !=0) {
                timeoutTimer = new CountDownTimer2(context, timeoutSeconds *1000, timeoutSeconds *1000) {
                    @Override
                    public void onFinish() {
                        release();

                        finishLoad(new FFAdError(100014));
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }
                }.start();
            }
        } catch (Exception e) {
            // If the timer cannot be built the load fails at once with the same timeout code.
            finishLoad(new FFAdError(100014));
        }
    }
    private  void stopTimeout(){
        if(timeoutTimer !=null) {
            timeoutTimer.cancel();
        }
    }

    protected void finishLoad(FFAdError error) {
        stopTimeout();
        reportError(error);
        // Errors marked FLAG_FALLBACK by a presenter are reported as errors but send no failure
        // result.
        if(error.getHandled() == FFAdError.FLAG_NORMAL) {
            reportResult(false);
        }
        release();
    }

    protected void release() {
        // Fields are nulled after use, so repeat calls, such as from the timer and then
        // finishLoad, only cancel the timer again.
        stopTimeout();
        if(currentPresenter!=null) {
            currentPresenter.release();
            currentPresenter = null;
        }
        if(adRequester!=null) {
            adRequester.cancel();
            adRequester = null;
        }

    }

    /**
     * Returning null makes the loader skip this source.
     */
    protected abstract AdPresenter createPresenter(AdConfig config);

}

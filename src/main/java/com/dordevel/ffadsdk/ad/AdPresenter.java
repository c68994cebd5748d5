/*
 * Drives one ad source attempt and reports its outcome to the loader and to tracking endpoints.
 * start records the start time, arms an optional per-source timer and calls onPrepare, where a
 * subclass begins loading. The subclass later calls completeSuccess, fail or finish, and the
 * finished flag lets only the first success or failure reach the callback. The creative string in
 * ads, set through setAds, is sent with result reports and its digest is added to impression and
 * click tracking URLs; release drops the callback, so outcomes after it reach no one.
 */
package com.dordevel.ffadsdk.ad;

import android.content.Context;
import android.text.TextUtils;

import com.dordevel.ffadsdk.Common.config.UrlConfig;
import com.dordevel.ffadsdk.Common.handler.HttpHelper;
import com.dordevel.ffadsdk.Common.ui.AdUtils;
import com.dordevel.ffadsdk.Common.ui.CountDownTimer2;
import com.dordevel.ffadsdk.Common.ui.Logger;
import com.dordevel.ffadsdk.ad.callback.AdCallback;
import com.dordevel.ffadsdk.ad.model.AdConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class AdPresenter {
    private AdCallback callback;
    /**
     * Limits the success or failure event to one per presenter, whichever comes first.
     */
    private Boolean eventSent = false;
    private Boolean impressionSent = false;
    protected  Context context;
    protected String appId;
    protected   String adId;
    protected int index=0;
    protected String channelId;
    protected String ads="";
    protected AdConfig adSource;
    protected boolean useTimeout = false;
    protected boolean finished = false;
    protected boolean released = false;
    private int timeoutMillis;
    private Boolean timedOut = false;
    private CountDownTimer2 timeoutTimer;
    private long startTime;
    public AdPresenter(Context context, int index, String appId, String adId, AdConfig adSource)  {
        this.context = context;
        this.index = index;
        this.appId = appId;
        this.adId = adId;
        this.ads = "";
        this.adSource = adSource;
        released = false;
        timeoutMillis = adSource.getTimeout();
        // channelId is set only for type 1 sources; otherwise it stays null and reportResult sends
        // nothing.
        if(adSource.getType() == 1){
            channelId = adSource.getChannel().getId();
        }

    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    /**
     * setUseTimeout must be called before this, since startTimeout reads useTimeout only here.
     */
    protected void start() {
        startTime=System.currentTimeMillis();
        startTimeout();
        onPrepare();
    }

    protected void onPrepare() {

    }

    protected  void release() {
        ads = "";
        stopTimeout();
        callback = null;
        released = true;
    }


    protected void fail(FFAdError error) {
        finish(true, error);
    }

    protected void finish(Boolean failed, FFAdError error) {
        // A failure counts once: calls after finished is set do nothing.
        if(failed) {
            if(!finished) {
                long duration = System.currentTimeMillis()-startTime;
                reportResult(false, duration);
                reportEvent(false);
                // With a timeout the loader moves to the next source; without one the failure ends
                // the whole load.
                if(useTimeout) {
                    if(callback != null) {
                        callback.onTryNext(error);
                    }
                } else {
                    if(callback != null) {
                        callback.onAdFail(error);
                    }
                }
                finished = true;
            }
        } else {
            // This branch skips the finished check and marks the error so the loader reports it
            // without a failure result; error must not be null here.
            error.setHandled(FFAdError.FLAG_FALLBACK);
            if(callback != null) {
                callback.onAdFail(error);
            }
        }

    }

    protected void reportExposure() {
        sendExposureUrls();
    }

    protected void reportClick() {
        sendClickUrls();
    }

    protected void completeSuccess() {
        // Success after a failure or an earlier success is ignored, so the loader sees one outcome
        // per presenter.
        if(!finished) {
            reportEvent(true);
            long duration = System.currentTimeMillis()-startTime;
            reportResult(true, duration);
            if(callback != null) {
                callback.onAdSuccess();
            }
            finished = true;
        }
    }

    private void reportEvent(boolean isSuccess) {
        if(adSource == null || eventSent) return;
        String eventId = adSource.getAdSource();
        // Sources without an event id send no event and leave eventSent unset.
        if(TextUtils.isEmpty(eventId)) return;
        eventSent = true;
        if(isSuccess) {
            // Success is reported as code 10 and failure as 21, each with the source index.
            AdUtils.reportEvent(context, eventId, "10", "" + index);
        } else {
            AdUtils.reportEvent(context, eventId, "21", "" + index);
        }
    }

    private void sendExposureUrls() {
        if(!impressionSent) {
            impressionSent = true;
            ArrayList<String> urls = adSource.getImpressionUrls();
            // With a non-empty ads string each URL gets &crtivmd5= and AdUtils.digest(ads)
            // appended; with an empty one the configured URLs go out unchanged.
            if(!TextUtils.isEmpty(ads)) {
                ArrayList<String> newUrls = new ArrayList<>();
                for(int i=0; i<urls.size(); i++) {
                    newUrls.add(urls.get(i)+"&crtivmd5="+AdUtils.digest(ads));
                }
                urls = newUrls;
            }
            HttpHelper.sendLogs(context, urls);
            Logger.debug("发送曝光");
        }
    }

    private void sendClickUrls() {
        // Unlike exposure, clicks have no sent flag, so each call sends the click URLs again.
        ArrayList<String> urls = adSource.getClickUrls();
        if(!TextUtils.isEmpty(ads)) {
            ArrayList<String> newUrls = new ArrayList<>();
            for(int i=0; i<urls.size(); i++) {
                newUrls.add(urls.get(i)+"&crtivmd5="+AdUtils.digest(ads));
            }
            urls = newUrls;
        }
        HttpHelper.sendLogs(context,urls);
    }

     /**
      * Reports the creative string for this source without an outcome or timing.
      */
     protected  void reportAdInfo() {
        Map<String,Object> params = new HashMap<>();
        params.put("adid", adId);
        params.put("cid", channelId);
        params.put("ads", ads);
        params.put("idx", index);
        HttpHelper.getWithParams(context, UrlConfig.getAdUrl(), params, null);
    }
    private void startTimeout() {
        if(useTimeout) {
            try {
                timeoutTimer = new CountDownTimer2(context, timeoutMillis, timeoutMillis) {
                    @Override
                    public void onFinish() {
                        // Only records the timeout and a failure event; the callback is not
                        // called, and the event flag then blocks a later success event.
                        timedOut = true;
                        stopTimeout();
                        reportEvent(false);
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }
                }.start();
            } catch (Exception e) {
                stopTimeout();
            }
        }
    }
    protected void setAds(String ads) {
        this.ads = ads;
    }

    private  void stopTimeout(){
        if(timeoutTimer !=null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    protected void setUseTimeout(Boolean value) {
        this.useTimeout = value;
    }

    protected void reportResult(Boolean isSuccess, long mills) {
        Logger.debug( "广告响应耗时"+mills+" 结果："+isSuccess);
        int ctype = isSuccess ? 1:0;
        if(channelId != null) {
            Map<String,Object> params = new HashMap<>();
            params.put("adid", adId);
            params.put("cid", channelId);
            params.put("ctype", ctype);
            params.put("ads", ads);
            params.put("ctime", mills);
            params.put("idx", index);
            HttpHelper.getWithParams(context, UrlConfig.getAdUrl(), params, null);
        }
    }
}

/*
 * Base for the info-flow ad presenters. It owns the AdData that subclasses fill, builds the
 * AdLayout that shows it, and forwards events to the caller's InfoFlowListener. A subclass loads
 * in onPrepare, fills data, calls bindAdView and then the notify methods. Each notify method
 * returns early once the presenter is released or has no listener, and all but notifyAdLoaded also
 * skip while the layout is null.
 */
package com.dordevel.ffadsdk.AdViews.infoflow;

import android.content.Context;

import com.dordevel.ffadsdk.AdViews.Layout.AdLayout;
import com.dordevel.ffadsdk.AdViews.infoflow.data.AdData;
import com.dordevel.ffadsdk.Common.ui.AdUtils;
import com.dordevel.ffadsdk.ad.AdPresenter;
import com.dordevel.ffadsdk.ad.listener.AdListenerHolder;
import com.dordevel.ffadsdk.ad.model.AdConfig;

import java.net.URLEncoder;
import java.util.ArrayList;

public  abstract class  BaseInfoFlowAd extends AdPresenter {

    protected AdLayout adView;
    protected AdData data ;
    /**
     * GdtAdView and TouTiaoAdView set this true, and bindAdView passes its negation to
     * setAdListener.
     */
    protected Boolean autoPlay = false;
    private Boolean visible;
    private InfoFlowListener listener;
    /**
     * Created on first use and then reused, so the listener gets the same list instance on every
     * call.
     */
    private ArrayList<AdLayout> layouts;
    public BaseInfoFlowAd(Context context, int adIndex, String appId, String posId, AdConfig adSource, InfoFlowListener listenerHolder) {
        super(context, adIndex, appId, posId, adSource);
        this.listener =listenerHolder;
        this.data = new AdData();
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public abstract void render();

    public AdLayout getAdLayout(){
        return  this.adView;
    };
    /**
     * The list is cleared and refilled with only the current layout. Exceptions from the listener
     * are printed and swallowed, so they do not reach the loading code.
     */
    protected void notifyAdLoaded() {
        if (listener == null || this.released) return;
        if(layouts==null){
            layouts=new ArrayList<>();
        }else {
            layouts.clear();
        }
        layouts.add(adView);
        try {
            listener.onAdLoaded(layouts);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void notifyClicked() {
        if (listener == null || this.released) return;
        if (adView != null) {
            listener.onAdClicked(adView);
        }
    }

    protected void notifyExposed() {
        if (listener == null || this.released) return;
        if (adView != null) {
            listener.onAdExposed(adView);
        }
    }

    protected void notifyShown(){
        if (listener == null || this.released) return;
        if (adView != null) {
            listener.onAdShow(adView);
        }
    }
    protected void notifyRenderFailed(){
        if (listener == null || this.released) return;
        if (adView != null) {
            try {
                listener.onAdRenderFailed(adView);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    protected AdLayout getView() {
        return adView;
    }


    /**
     * Call this after data is filled. Each call creates a new layout that replaces the old one and
     * receives the shared data and this presenter. The layout's onShow triggers reportExposure,
     * which some subclasses override to notify the listener. onClose is reported as a render
     * failure.
     */
    protected void bindAdView(){
        this.adView = new AdLayout(context);
        if (adSource.getUnion() != null) {
            this.adView.setUnionAd(true);
            this.adView.setUnionName(adSource.getUnion().getName());
        }
        adView.visible =visible;
        this.adView.setAdListener(new AdListenerHolder.AdListener() {
            @Override
            public void onShow() {
                reportExposure();
            }

            @Override
            public void onClose() {
                notifyRenderFailed();
            }
        }, !autoPlay);

        this.adView.setAdData(this.data);
        this.adView.setPresenter(this);

    }

    /**
     * Reports only for ad type 1 when there is at least one image. The value is the title, then
     * each image URL, joined by commas and URL-encoded. Example: title T and images u1, u2 give
     * T,u1,u2, which is sent as T%2Cu1%2Cu2.
     */
    protected void reportImages(){
        if (data.getImages()!= null && data.getImages().size() > 0) {
            if (adSource.getAdType() == 1) {
                ArrayList<String > list = new ArrayList<>();
                list.add(data.getTitle());
                for (int i=0 ; i<data.getImages().size();i++){
                    list.add(data.getImages().get(i));
                }
                setAds(URLEncoder.encode(AdUtils.join(list,",")));
            }
        }
    }

    @Override
    protected void release() {
        super.release();
        if (this.adView != null){
            this.adView.destroy();
            this.adView = null;
        }
    }
}

/*
 * Loads a banner advert into the constructor's container, using the shared app id and this class's
 * placement id. The base loadAdvert decides whether startLoad runs; startLoad builds the view,
 * attaches the caller's listener, adds the view to the container and requests an ad. refresh
 * either repeats the request on the existing view or tears it down and goes through the full load
 * path again.
 */
package com.tallatix.android.component.ad.gdt.sdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.tallatix.android.component.ad.callback.AdvertController;

/**
 * 广告类
 */
public class BannerAdvert extends BaseAdvert {

    public static final String APP_ID = "YOUR_BANNER_POS_ID";

    private AbstractBannerADListener adListener;

    private BannerView bannerView;

    public BannerAdvert(AdvertController controller, Activity activity, ViewGroup container,
                        AbstractBannerADListener adListener) {
        super(controller, activity, container);
        this.adListener = adListener;
    }

    @Override
    public void startLoad() {
        bannerView = new BannerView(activity, ADSize.BANNER, getAppId(), getPlacementId());
        bannerView.setRefresh(45);
        bannerView.setADListener(adListener);
        container.addView(bannerView);
        bannerView.loadAD();
    }

    /**
     * With destory false and a live view, loadAD is simply repeated; otherwise the old view is
     * removed and rebuilt through loadAdvert, which also re-runs the enabled check and the
     * controller callback.
     */
    public void refresh(boolean destory) {
        if (bannerView == null || destory) {
            destroyBanner();
            loadAdvert();
        } else {
            bannerView.loadAD();
        }
    }

    /**
     * Does nothing when no view exists; nulling the field afterwards makes the next refresh build
     * a fresh view.
     */
    public void destroyBanner() {
        if (bannerView != null) {
            container.removeView(bannerView);
            bannerView.destroy();
            bannerView = null;
        }
    }

    @Override
    public boolean isEnabled() {
        return IS_ENABLED;
    }

    @Override
    public String getPlacementId() {
        return APP_ID;
    }

}

/*
 * Requests a native express advert for the placement id given at construction, sending results to
 * the caller's NativeExpressAdListenerAdapter. load goes through the base loadAdvert, so the
 * enabled check and controller callback apply and startLoad creates the NativeExpressAD object.
 * reload reuses that object when it exists and only repeats the request.
 */
package com.tallatix.android.component.ad.gdt.sdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.tallatix.android.component.ad.callback.AdvertController;
import com.tallatix.android.component.ad.callback.NativeExpressAdListenerAdapter;
import com.tallatix.android.component.log.core.Logger;

/**
 * 广点通原生模板广告
 */
public class NativeAdvert extends BaseAdvert {

    private String posId;

    private NativeExpressAdListenerAdapter adListener;

    private NativeExpressAD nativeExpressAD;

    public NativeAdvert(String posId, AdvertController controller, Activity activity, ViewGroup container, NativeExpressAdListenerAdapter adListener) {
        super(controller, activity, container);
        this.adListener = adListener;
        this.posId = posId;
    }

    @Override
    public void startLoad() {
        nativeExpressAD = new NativeExpressAD(activity, new ADSize(-1, -2),
                "YOUR_GDT_APP_ID", getPlacementId(), this.adListener);
        nativeExpressAD.setBrowserType(BrowserType.Inner);
        // A failing loadAD is caught and logged, so startLoad still returns normally and the info
        // log below still runs.
        try {
            nativeExpressAD.loadAD(1);
        } catch (Exception e) {
            Logger.error("nativeExpressAD loadAD Exception...");
        }
        Logger.info("Load native gdt advert init.");
    }


    public void load() {
        loadAdvert();
    }

    /**
     * Before any load nativeExpressAD is null and this takes the full load path; afterwards it
     * repeats the request on the same object, without the enabled check or the controller
     * callback.
     */
    public void reload() {
        if (nativeExpressAD == null) {
            load();
        } else {
            try {
                nativeExpressAD.loadAD(1);
            } catch (Exception e) {
                Logger.error("nativeExpressAD loadAD Exception...");
            }
        }
        Logger.info("Load native gdt advert reload.");
    }

    @Override
    public String getPlacementId() {
        return posId;
    }

    @Override
    public boolean isEnabled() {
        return IS_ENABLED;
    }
}

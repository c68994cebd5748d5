/*
 * Base for the advert loaders: holds the controller, activity and container, and supplies the app
 * id shared by every subclass. loadAdvert is the entry point: it runs the subclass's startLoad
 * only when isEnabled is true, then reports that result to the controller.
 */
package com.tallatix.android.component.ad.gdt.sdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.tallatix.android.component.ad.callback.AdvertController;
import com.tallatix.android.component.ad.callback.AdvertLoader;

/**
 * 腾讯广告顶一基类
 */
public abstract class BaseAdvert implements AdvertLoader {

    private static final String GDT_APP_ID = "YOUR_GDT_APP_ID";

    public static final boolean IS_ENABLED = true;

    private AdvertController controller;

    protected Activity activity;

    protected ViewGroup container;

    public BaseAdvert(AdvertController controller, Activity activity, ViewGroup container) {
        this.controller = controller;
        this.activity = activity;
        this.container = container;
    }

    public void loadAdvert() {
        boolean enabled = isEnabled();
        if (enabled) {
            startLoad();
        }
        // The controller is told the enabled result in both cases, after startLoad has been
        // started when enabled.
        controller.controllAdvert(enabled);
    }

    @Override
    public String getAppId() {
        return GDT_APP_ID;
    }

}

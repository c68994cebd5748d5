/*
 * Holds the state every Bd controller shares (app id, position id, activity, container and
 * behavior hook), set by this constructor and by subclasses.
 */
package com.tallatix.android.component.ad.sdk.controller.baidu;

import android.app.Activity;
import android.view.ViewGroup;

import com.tallatix.android.component.ad.sdk.impl.ITDAdvertSdkBehaviorImpl;
import com.tallatix.android.component.ad.sdk.impl.ITDBaseAdvertImpl;

/**
 * Description :百度广告抽象类：百度广告
 */
public abstract class TDBaseBdAdvertController implements ITDBaseAdvertImpl {
    public static final boolean ENABLE = true;
    public static final int INTERVAL_TIME = 45;
    protected String appId;

    protected String posId;
    protected Activity activity;


    protected ViewGroup viewGroup;

    protected ITDAdvertSdkBehaviorImpl sdkBehavior;

    public TDBaseBdAdvertController(Activity activity, ViewGroup viewGroup, ITDAdvertSdkBehaviorImpl iAdSdkBehaviorImpl) {
        this.activity = activity;
        this.viewGroup = viewGroup;
        sdkBehavior = iAdSdkBehaviorImpl;
    }

    public void addAdvert() {
        // init runs only when the subclass's enable() returns true.
        if (enable()) {
            init();
        }
    }

    @Override
    public int getPosType() {
        // No subclass shown overrides this, so each of them passes this fixed type to sdkRequest.
        return 5;
    }

}

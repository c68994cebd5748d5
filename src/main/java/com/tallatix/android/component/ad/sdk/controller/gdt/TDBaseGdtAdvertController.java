/*
 * Holds the state the GDT controllers share (host activity, target container, app and position ids
 * and the optional sdkBehavior reporter) and gates init behind the subclass enable() in addAdvert.
 */
package com.tallatix.android.component.ad.sdk.controller.gdt;

import android.app.Activity;
import android.view.ViewGroup;

import com.tallatix.android.component.ad.sdk.impl.ITDAdvertSdkBehaviorImpl;
import com.tallatix.android.component.ad.sdk.impl.ITDBaseAdvertImpl;

/**
 * 广点通SDK基类
 */
public abstract class TDBaseGdtAdvertController implements ITDBaseAdvertImpl {

    protected Activity activity;

    protected String appId;
    protected String posId;

    protected ViewGroup viewGroup;

    public static final boolean ENABLE = true;

    protected ITDAdvertSdkBehaviorImpl sdkBehavior;

    public TDBaseGdtAdvertController(Activity activity, ViewGroup viewGroup,
                                     ITDAdvertSdkBehaviorImpl sdkBehavior) {
        this.activity = activity;
        this.viewGroup = viewGroup;
        this.sdkBehavior = sdkBehavior;
    }

    public void addAdvert() {
        // 是否开启此类广告
        if (enable()) init();
    }

    /**
     * Reported as the position type in every GDT sdkRequest; it matches the value the GDT splash
     * controller passes to onPause.
     */
    @Override
    public int getPosType() {
        return 1;
    }
}

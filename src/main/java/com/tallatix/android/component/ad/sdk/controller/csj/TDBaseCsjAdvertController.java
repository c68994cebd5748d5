/*
 * Holds the state the CSJ controllers share: host activity, target ViewGroup, app and position
 * ids, the TTAdNative and AdSlot built by a subclass init, and the optional sdkBehavior reporter.
 * addAdvert is the gate to init, running it only when the subclass enable() returns true.
 */
package com.tallatix.android.component.ad.sdk.controller.csj;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.tallatix.android.component.ad.sdk.impl.ITDAdvertSdkBehaviorImpl;
import com.tallatix.android.component.ad.sdk.impl.ITDBaseAdvertImpl;

/**
 * 穿山甲 SDK 基类
 */
public abstract class TDBaseCsjAdvertController implements ITDBaseAdvertImpl {

    protected Activity activity;
    protected TTAdNative mTTAdNative;

    protected String appId;
    protected String posId;

    protected ViewGroup viewGroup;
    protected AdSlot adSlot;

    protected ITDAdvertSdkBehaviorImpl sdkBehavior;

    public static final boolean ENABLE = true;

    public static final int INTERVAL_TIME = 45;

    public TDBaseCsjAdvertController(Activity activity, ViewGroup viewGroup,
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
     * Reported as the position type in every CSJ sdkRequest call.
     */
    @Override
    public int getPosType() {
        return 2;
    }
}

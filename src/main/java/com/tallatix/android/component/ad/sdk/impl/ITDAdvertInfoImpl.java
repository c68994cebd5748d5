package com.tallatix.android.component.ad.sdk.impl;

/**
 * 广告位信息
 */
public interface ITDAdvertInfoImpl {

    /**
     * 广告位 id
     */
    String getPosId();

    /**
     * 广告位类型，见 TDAdvertType 的广告位常量
     */
    int getType();

    /**
     * 广告位开关
     */
    boolean getAdvertSwitch();
}

/*
 * Exposes one integer that callers read to choose the ad platform.
 */
package com.tallatix.android.component.ad.sdk.impl;

/**
 * 广告平台：1 为塔读广告平台（策略请求），其他为蜂飞
 */
public interface ITDAdvertPlatformImpl {

    int getPlatformType();
}

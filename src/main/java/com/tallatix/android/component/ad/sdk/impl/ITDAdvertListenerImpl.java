package com.tallatix.android.component.ad.sdk.impl;

/**
 * 广告状态变化：status 见 TDBaseStatus（1 展示，2 隐藏，3 关闭）
 */
public interface ITDAdvertListenerImpl {

    void notifyChanged(int status);
}

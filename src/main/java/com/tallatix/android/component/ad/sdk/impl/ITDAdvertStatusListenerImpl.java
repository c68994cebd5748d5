package com.tallatix.android.component.ad.sdk.impl;

/**
 * 广告位所在页面的回调：isClose 为 true 时广告未展示或已关闭，页面应收起广告位
 */
public interface ITDAdvertStatusListenerImpl {

    void closeAdvert(boolean isClose);
}

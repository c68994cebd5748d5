package com.tallatix.android.component.ad.sdk.impl;

/**
 * 蜂飞（ffadsdk）广告的加载与展示
 */
public interface IFFAdvertInfoImpl {

    /**
     * 向蜂飞请求广告，preload 在结果返回（成功或失败）后执行，可为 null
     */
    void loadFFAdvert(Runnable preload);

    /**
     * 把已加载的蜂飞广告注册到当前视图
     */
    void showFFAdvert();
}

package com.tallatix.android.component.ad.sdk.impl;

/**
 * 各展示样式对应的布局
 */
public interface ITDAdvertLayoutImpl {

    /**
     * 纯图（样式 5）
     */
    int getImgAdLayout();

    /**
     * 第三方 SDK 广告
     */
    int getSdkAdLayout();

    /**
     * 上图下文（样式 2）
     */
    int getImgTextAdLayout();

    /**
     * 左图右文（样式 1）
     */
    int getLeftImgRightTextAdLayout();

    /**
     * 文-图-文（样式 3、6、7）
     */
    int getTextImgFirstAdLayout();

    /**
     * 文-图-文（样式 4）
     */
    int getTextImgSecondAdLayout();
}

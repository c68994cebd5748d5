/*
 * Specializes FeedAdLoader for the banner slot. It fixes the slot id handed to the parent
 * constructor and overrides only the accepted image size: 600 by 90 pixels, instead of the
 * parent's 640 by 320. Loading, listener delivery and the enable check are inherited unchanged.
 */
package com.tallatix.android.component.ad.feed;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.tallatix.android.component.ad.callback.AdvertController;

/**
 * 横幅位的穿山甲信息流广告加载器，使用横幅广告位和横幅图片尺寸
 */
public class BannerFeedAdLoader extends FeedAdLoader {

    private static final String BANNER_POS_ID = "YOUR_CSJ_BANNER_POS_ID";

    public BannerFeedAdLoader(AdvertController controller, Activity activity, ViewGroup container,
                              TTAdNative.FeedAdListener adListener) {
        super(controller, activity, container, BANNER_POS_ID, adListener);
    }

    @Override
    protected int getImageWidth() {
        return 600;
    }

    @Override
    protected int getImageHeight() {
        return 90;
    }
}

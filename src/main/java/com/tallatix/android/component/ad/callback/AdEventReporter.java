package com.tallatix.android.component.ad.callback;

import android.view.View;

/**
 * 自有广告位的描述：广告位类型、展示视图、广告位id 及展示开关
 */
public interface AdEventReporter {

    /**
     * 广告位类型 id，见 AdvertType.toId
     */
    int getAdType();

    /**
     * 展示自有广告图片的视图，须包含 R.id.advert_img
     */
    View createAdView();

    /**
     * 广点通广告位 id
     */
    String getPlacementId();

    boolean canShowAdvert();

    /**
     * 广告位显示状态变化，invisible 为 true 时广告位隐藏
     */
    default void onVisibilityChanged(boolean invisible) {
    }

    /**
     * 广告状态变化
     */
    default void onStateChanged(boolean isAdvert) {
    }
}

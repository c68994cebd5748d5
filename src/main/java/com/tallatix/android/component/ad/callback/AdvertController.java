/*
 * A single-method callback. Its flag is reported once per load attempt.
 */
package com.tallatix.android.component.ad.callback;

/**
 * 广告加载开关回调：每次加载时告知是否真正发起了请求
 */
public interface AdvertController {

    void controllAdvert(boolean enabled);
}

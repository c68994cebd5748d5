/*
 * Callbacks reporting that an advert of a given int type was shown, hidden or failed.
 */
package com.tallatix.android.component.ad.callback;

/**
 * 广告事件监听接口
 */
public interface AdvertEventListener {

    void onAdvertShown(int type);

    void onAdvertHidden(int type);

    void onAdvertFailed(int type);

}

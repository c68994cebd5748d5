/*
 * Result channel for one ad source: success, final failure, or a failure that hands over to the
 * next source.
 */
package com.dordevel.ffadsdk.ad.callback;

import com.dordevel.ffadsdk.ad.FFAdError;

/**
 * 单个广告源（AdPresenter）的结果回调
 */
public interface AdCallback {

    void onAdSuccess();

    /**
     * 失败且不再尝试后续广告源
     */
    void onAdFail(FFAdError error);

    /**
     * 失败，交给下一个广告源
     */
    void onTryNext(FFAdError error);
}

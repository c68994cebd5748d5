/*
 * Receives the outcome of a placement-list request, either a parsed response or an FFAdError.
 */
package com.dordevel.ffadsdk.ad.callback;

import com.dordevel.ffadsdk.ad.FFAdError;
import com.dordevel.ffadsdk.ad.model.AdListResponse;

/**
 * 广告位列表请求回调，在主线程调用
 */
public interface AdListCallback {

    void onResponse(AdListResponse response);

    void onError(FFAdError error);
}

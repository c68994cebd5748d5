package com.tallatix.android.common.util;

/**
 * 广告接口请求的失败回调
 */
public interface AdvertCallback {

    /**
     * @param message 错误文字描述
     * @param code    错误码
     */
    void onError(String message, int code);
}

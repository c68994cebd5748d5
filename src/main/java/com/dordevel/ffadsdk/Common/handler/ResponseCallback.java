/*
 * String result callback paired with an error callback.
 */
package com.dordevel.ffadsdk.Common.handler;

/**
 * 文本响应回调，由 MainThreadCallback 在主线程调用
 */
public interface ResponseCallback {

    void onResult(String result);

    void onError(Exception e);
}

/*
 * Object result callback paired with an error callback.
 */
package com.dordevel.ffadsdk.Common.handler;

/**
 * 任意对象响应回调，由 MainThreadCallback 在主线程调用
 */
public interface ObjectCallback {

    void onResult(Object result);

    void onError(Exception e);
}

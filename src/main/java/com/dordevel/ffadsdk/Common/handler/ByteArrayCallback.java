/*
 * Byte-array result callback paired with an error callback.
 */
package com.dordevel.ffadsdk.Common.handler;

/**
 * 字节响应回调，由 MainThreadCallback 在主线程调用
 */
public interface ByteArrayCallback {

    void onResult(byte[] result);

    void onError(Exception e);
}

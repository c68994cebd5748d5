/*
 * Adapts the byte-array callback to onSuccess and onFailure. onResult and onError are final, so
 * subclasses can only override the two abstract methods. onSuccess receives the byte array typed
 * as Object.
 */
package com.dordevel.ffadsdk.Common.handler;

/**
 * HttpHelper.downloadBytes 的回调：把 ByteArrayCallback 的结果转给 onSuccess / onFailure，
 * onSuccess 收到的是响应的 byte[]
 */
public abstract class ByteCallback implements ByteArrayCallback {

    @Override
    public final void onResult(byte[] result) {
        onSuccess(result);
    }

    @Override
    public final void onError(Exception e) {
        onFailure(e);
    }

    public abstract void onSuccess(Object content);

    public abstract void onFailure(Exception e);
}

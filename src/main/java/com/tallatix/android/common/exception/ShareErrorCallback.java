/*
 * Single-method interface that takes the Throwable, so callers may pass a lambda.
 */
package com.tallatix.android.common.exception;

/**
 * 分享过程出错时的回调
 */
public interface ShareErrorCallback {

    void onShareError(Throwable throwable);
}

/*
 * Single-method interface that takes the Throwable, so a lambda can implement it.
 */
package com.tallatix.android.common.exception;

/**
 * 未捕获异常的监听，由 CrashHandler 回调
 */
public interface ExceptionListener {

    void onException(Throwable throwable);
}

package com.tallatix.android.common.helper;

/**
 * 账号请求（登录、登出、新老用户检查等）的结果回调。
 * 实现方覆盖 onResult 或 onComplete 其中之一；发起方只调用 onResult(result)，
 * 未覆盖 onResult 时它转给 onComplete。
 */
public interface LogoutCallback {

    default void onResult(Object result) {
        onComplete(result);
    }

    default void onComplete(Object result) {
    }
}

/*
 * Callback through which a successful login hands over its result.
 */
package com.tallatix.android.common.helper;

/**
 * 登录成功的回调，参数为登录结果
 */
public interface LoginCallback {

    void onSuccess(Object result);
}

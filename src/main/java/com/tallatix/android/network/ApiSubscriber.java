/*
 * Routes each BaseResponse to onSuccess or onError, and turns transport failures into onError with
 * CODE_NETWORK_ERROR. The onSuccess and onError overloads form chains, each handing off to a
 * narrower one, so a subclass overrides the level that gives it the arguments it needs; the
 * narrowest onError shows the server message as a toast. With a Context, each subscription is
 * registered with ActivityDisposables so disposing that page cancels it.
 */
package com.tallatix.android.network;

import android.content.Context;
import android.text.TextUtils;

import com.tallatix.android.common.exception.ErrorCodeException;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.log.core.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 主接口的订阅者：code 为 100 时回调 onSuccess，否则回调 onError；
 * 传入页面时，请求随页面销毁而取消
 */
public abstract class ApiSubscriber<T> implements Observer<BaseResponse<T>> {

    /**
     * 网络或解析失败时的错误码
     */
    public static final int CODE_NETWORK_ERROR = -1;

    /**
     * Held for the whole request; null means the request is not tied to a page.
     */
    private final Context mContext;

    public ApiSubscriber() {
        this(null);
    }

    public ApiSubscriber(Context context) {
        mContext = context;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Without a Context the Disposable is not stored anywhere, so only the caller can cancel
        // the request.
        if (mContext != null) {
            ActivityDisposables.add(mContext, d);
        }
    }

    @Override
    public void onNext(BaseResponse<T> response) {
        if (response == null) {
            // A null response carries a null message, so the default onError(String, int) shows no
            // toast.
            onError(new ErrorCodeException("empty response", CODE_NETWORK_ERROR), null, CODE_NETWORK_ERROR, null);
        } else if (response.isSuccess()) {
            // Only code 100 gets here; data may still be null.
            onSuccess(response.getData(), response.getMessage());
        } else {
            // Server failures pass the server's message and code on, plus any data, so a subclass
            // can read the body of a failed call.
            onError(new ErrorCodeException(response.getMessage(), response.getCode()),
                    response.getMessage(), response.getCode(), response.getData());
        }
    }

    @Override
    public void onError(Throwable e) {
        Logger.error("ApiSubscriber", String.valueOf(e));
        // Network and parse failures all arrive with code -1 and a null message, so by default the
        // user sees no toast for them.
        onError(e, null, CODE_NETWORK_ERROR, null);
    }

    @Override
    public void onComplete() {
    }

    /**
     * Overriding this one skips onSuccess(T) unless the override calls super.
     */
    public void onSuccess(T data, String message) {
        onSuccess(data);
    }

    /**
     * Does nothing by default.
     */
    protected void onSuccess(T data) {
    }

    /**
     * Each onError overload drops one argument and calls the next; overriding an upper one cuts
     * off the default toast below it.
     */
    public void onError(Throwable e, String message, int code, T data) {
        onError(e, message, code);
    }

    public void onError(Throwable e, String message, int code) {
        onError(message, code);
    }

    /**
     * 默认提示服务器给出的信息
     */
    public void onError(String message, int code) {
        // An empty or null message shows nothing.
        if (!TextUtils.isEmpty(message)) {
            CommonUtils.showToast(message, false);
        }
    }
}

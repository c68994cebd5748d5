/*
 * Base RxJava observer that takes the whole response body as it arrives. Each item goes through
 * onResult to onSuccess, both hooks a subclass overrides, and errors are only logged. With a
 * non-null context the subscription is handed to ActivityDisposables under that context.
 */
package com.tallatix.android.network;

import android.content.Context;

import com.tallatix.android.component.log.core.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 直接接收整个返回体的订阅者（不要求 BaseResponse 结构）
 */
public abstract class ResponseCallback<T> implements Observer<T> {

    private final Context mContext;

    public ResponseCallback(Context context) {
        mContext = context;
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (mContext != null) {
            ActivityDisposables.add(mContext, d);
        }
    }

    @Override
    public void onNext(T t) {
        onResult(t);
    }

    /**
     * Overriding this instead of onSuccess lets a subclass inspect the item first; calling super
     * passes it on.
     */
    protected void onResult(T t) {
        onSuccess(t);
    }

    protected void onSuccess(T t) {
    }

    @Override
    public void onError(Throwable e) {
        Logger.error("ResponseCallback", String.valueOf(e));
    }

    @Override
    public void onComplete() {
    }
}

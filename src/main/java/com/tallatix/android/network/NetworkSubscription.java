/*
 * Immutable pair of a page key, as made by ActivityDisposables.getKey, and one Disposable, used to
 * pass both into ActivityDisposables.add.
 */
package com.tallatix.android.network;

import io.reactivex.disposables.Disposable;

/**
 * 一个请求的订阅，以及它所属页面的 key
 */
public class NetworkSubscription {

    private final String mKey;
    /**
     * May be null; ActivityDisposables.add then ignores the whole subscription.
     */
    private final Disposable mDisposable;

    public NetworkSubscription(String key, Disposable disposable) {
        mKey = key;
        mDisposable = disposable;
    }

    public String getKey() {
        return mKey;
    }

    public Disposable getDisposable() {
        return mDisposable;
    }
}

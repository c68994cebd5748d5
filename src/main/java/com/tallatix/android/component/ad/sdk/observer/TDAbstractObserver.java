package com.tallatix.android.component.ad.sdk.observer;

/**
 * 广告状态观察者：initialize 时注册到广告视图的 observable，
 * observable 每次 notifyChanged 都会回调 onChanged()，子类取出最新状态交给 onChanged(T)。
 */
public abstract class TDAbstractObserver<T> {

    /**
     * 注册到 observable
     */
    public abstract void initialize(TDAdvertAbstractObservable observable);

    /**
     * observable 状态已变化
     */
    public void onChanged() {
    }

    /**
     * 最新的广告状态
     */
    public abstract void onChanged(T data);

    /**
     * 从 observable 注销
     */
    public abstract void unRegisterAdvertObserver();
}

/*
 * Follows one Integer-valued observable for the reader's insert-page adverts. initialize stores
 * and registers the observable, onChanged hands its current getInfo value to the subclass, and
 * unRegisterAdvertObserver removes the registration.
 */
package com.tallatix.android.component.ad.sdk.observer;

import com.tallatix.android.component.log.core.Logger;

/**
 * @description 阅读器插屏广告监听类
 */
public abstract class TDReaderInsertPageAdvertObserver extends TDAbstractObserver<Integer> {
    private TDAdvertAbstractObservable<Integer> observable;

    @Override
    public void initialize(TDAdvertAbstractObservable observable) {
        if (observable == null) {
            Logger.error("tadu-wenxue", "Observable can not null.");
            return;
        }
        this.observable = observable;
        // The field is stored before registering, so any later onChanged callback can read the
        // observable's value.
        this.observable.registerObserver(this);
    }


    @Override
    public void onChanged() {
        super.onChanged();
        onChanged(observable.getInfo());
    }

    /**
     * 注销广告
     */
    @Override
    public void unRegisterAdvertObserver() {
        if (observable == null) {
            Logger.error("tadu-wenxue", "UnRegister observable can not null.");
            return;
        }
        observable.unregisterObserver(this);
    }
}

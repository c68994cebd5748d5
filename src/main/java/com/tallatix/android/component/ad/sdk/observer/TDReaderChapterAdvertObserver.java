/*
 * Follows one observable whose value is a TDReaderChapterStatus for the reader's chapter adverts.
 * initialize stores and registers it, each change notification forwards the current status to the
 * typed callback, and unRegisterAdvertObserver detaches the observer.
 */
package com.tallatix.android.component.ad.sdk.observer;

import com.tallatix.android.component.ad.sdk.config.TDReaderChapterStatus;
import com.tallatix.android.component.log.core.Logger;

/**
 * @description 阅读器章节广告监听类
 */
public abstract class TDReaderChapterAdvertObserver extends TDAbstractObserver<TDReaderChapterStatus> {
    /**
     * Set only by a successful initialize. Both onChanged and unRegisterAdvertObserver read it.
     */
    private TDAdvertAbstractObservable<TDReaderChapterStatus> observable;

    @Override
    public void initialize(TDAdvertAbstractObservable observable) {
        if (observable == null) {
            Logger.error("tadu-wenxue", "Reader observable can not null.");
            return;
        }
        this.observable = observable;
        this.observable.registerObserver(this);
    }


    @Override
    public void onChanged() {
        super.onChanged();
        onChanged(observable.getInfo());
    }

    /**
     * Detaches this observer from the stored observable. Before a successful initialize, it only
     * logs an error.
     */
    @Override
    public void unRegisterAdvertObserver() {
        if (observable == null) {
            Logger.error("tadu-wenxue", "UnRegister reader observable can not null.");
            return;
        }
        observable.unregisterObserver(this);
    }
}

/*
 * Keeps a list of observers and, on notifyChanged, calls each one's argument-free onChanged, so
 * the new state is not pushed; observers pull it through getInfo, which subclasses supply.
 */
package com.tallatix.android.component.ad.sdk.observer;

import com.tallatix.android.component.log.core.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 广告状态的被观察者：由广告视图持有，getInfo 给出当前状态，notifyChanged 通知所有已注册的观察者。
 */
public abstract class TDAdvertAbstractObservable<T> {

    private final String name;
    /**
     * CopyOnWriteArrayList lets observers register or unregister during notifyChanged without a
     * ConcurrentModificationException; the loop walks the list as it stood when iteration began.
     */
    private final List<TDAbstractObserver> observers = new CopyOnWriteArrayList<>();

    public TDAdvertAbstractObservable(String name) {
        this.name = name;
    }

    /**
     * 当前广告状态
     */
    public abstract T getInfo();

    public void registerObserver(TDAbstractObserver observer) {
        if (observer == null) {
            return;
        }
        // Duplicates are ignored, so an observer registered twice is still notified once per
        // change.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(TDAbstractObserver observer) {
        // Removing an observer that was never registered, or null, does nothing.
        observers.remove(observer);
    }

    public void notifyChanged() {
        Logger.info("TD observable " + name + " notify " + observers.size() + " observer(s).");
        for (TDAbstractObserver observer : observers) {
            observer.onChanged();
        }
    }
}

/*
 * Holds observable ad state. Each observer registers once and is told to reread getValue whenever
 * notifyChanged runs.
 */
package com.tallatix.android.component.ad.gdt;

import com.tallatix.android.component.log.core.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 广告状态数据源：持有当前值，notifyChanged 时通知所有已加入的观察者读取新值。
 */
public abstract class AdDataAdapter<T> {

    private final String name;
    /**
     * CopyOnWriteArrayList lets observers add or remove themselves inside onChanged. The running
     * loop keeps iterating the list as it was when notifyChanged began.
     */
    private final List<AdAttachable<T>> observers = new CopyOnWriteArrayList<>();

    public AdDataAdapter(String name) {
        this.name = name;
    }

    /**
     * 当前值，观察者在 onChanged 中读取
     */
    public abstract T getValue();

    public void addObserver(AdAttachable<T> observer) {
        // Null and an observer already present by equals are ignored, so each observer is notified
        // once per change.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(AdAttachable<T> observer) {
        observers.remove(observer);
    }

    public void notifyChanged() {
        Logger.debug("Ad data adapter " + name + " changed, observers: " + observers.size());
        for (AdAttachable<T> observer : observers) {
            observer.onChanged();
        }
    }
}

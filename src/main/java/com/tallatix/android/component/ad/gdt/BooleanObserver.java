/*
 * Mirrors the adapter's Boolean value: attach stores the adapter and registers this observer,
 * onChanged copies the adapter's current value via setValue, and unregister detaches. A null
 * adapter in attach is logged and leaves the observer unbound.
 */
package com.tallatix.android.component.ad.gdt;

import com.tallatix.android.component.log.core.Logger;

public abstract class BooleanObserver extends AdAttachable<Boolean> {

    private AdDataAdapter<Boolean> observable;

    @Override
    public void attach(AdDataAdapter adAdapter) {
        if (adAdapter == null) {
            Logger.error("tadu-wenxue", "Observable can not null.");
            return;
        }
        observable = adAdapter;
        observable.addObserver(this);
    }

    @Override
    public void onChanged() {
        super.onChanged();
        setValue(observable.getValue());
    }

    public void unregister() {
        if (observable == null) {
            Logger.error("tadu-wenxue", "UnRegister observable can not null.");
            return;
        }
        observable.removeObserver(this);
    }
}

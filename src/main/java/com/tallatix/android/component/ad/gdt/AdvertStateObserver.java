/*
 * Binds to one AdDataAdapter of AdStatus: attach registers this observer, each change notification
 * copies the adapter's current value in through setValue, and unregister removes it. onChanged
 * reads the stored adapter, so attach must have succeeded first.
 */
package com.tallatix.android.component.ad.gdt;

import com.tallatix.android.component.log.core.Logger;

public abstract class AdvertStateObserver extends AdAttachable<AdStatus> {
    private AdDataAdapter<AdStatus> observable;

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

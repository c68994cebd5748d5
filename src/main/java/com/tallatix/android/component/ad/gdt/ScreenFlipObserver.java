/*
 * Follows one AdDataAdapter of ScreenAdState: attach keeps the adapter and registers this
 * observer, every change notification copies the adapter's current state through setValue, and
 * unregister removes the observer. A null adapter in attach is only logged, leaving nothing
 * stored.
 */
package com.tallatix.android.component.ad.gdt;

import com.tallatix.android.component.ad.gdt.view.ScreenAdvertView;
import com.tallatix.android.component.log.core.Logger;

public abstract class ScreenFlipObserver extends AdAttachable<ScreenAdvertView.ScreenAdState> {

    private AdDataAdapter<ScreenAdvertView.ScreenAdState> observable;

    @Override
    public void attach(AdDataAdapter adAdapter) {
        if (adAdapter == null) {
            Logger.error("tadu-wenxue", "Screen observable can not null.");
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
        // Logs and returns when attach never stored an adapter.
        if (observable == null) {
            Logger.error("tadu-wenxue", "UnRegister screen observable can not null.");
            return;
        }
        observable.removeObserver(this);
    }
}

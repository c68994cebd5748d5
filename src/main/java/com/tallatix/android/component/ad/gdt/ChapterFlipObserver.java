/*
 * Follows one AdDataAdapter of ChapterAdState: attach keeps the adapter and adds this observer to
 * it, each change copies the adapter's current state in through setValue, and unregister removes
 * the observer. Passing null to attach only logs an error, so no adapter is stored.
 */
package com.tallatix.android.component.ad.gdt;

import com.tallatix.android.component.ad.gdt.view.ChapterAdvertView;
import com.tallatix.android.component.log.core.Logger;

public abstract class ChapterFlipObserver extends AdAttachable<ChapterAdvertView.ChapterAdState> {
    private AdDataAdapter<ChapterAdvertView.ChapterAdState> observable;

    @Override
    public void attach(AdDataAdapter adAdapter) {
        if (adAdapter == null) {
            Logger.error("tadu-wenxue", "Flip observable can not null.");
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
            Logger.error("tadu-wenxue", "UnRegister flip observable can not null.");
            return;
        }
        observable.removeObserver(this);
    }
}

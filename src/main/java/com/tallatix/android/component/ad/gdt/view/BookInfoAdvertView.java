/*
 * Native advert view for the book info page that gives the parent class its placement id, type id
 * and layout and relays visibility to an optional listener. It also adds a settings check to the
 * parent's canShowAdvert rule.
 */
package com.tallatix.android.component.ad.gdt.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.component.ad.callback.AdVisibilityListener;
import com.tallatix.android.provider.advert.AdvertType;

/**
 * @description 书籍信息页广告
 */
public class BookInfoAdvertView extends NativeGdtAdvertView {

    public BookInfoAdvertView(Context context, AdVisibilityListener listener) {
        super(context);
        visibilityListener = listener;
    }

    @Override
    public String getPlacementId() {
        return "2080095261988770";
    }

    @Override
    public int getAdType() {
        return AdvertType.toId(AdvertType.BOOK_INFO);
    }

    @Override
    public View createAdView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        return inflater.inflate(R.layout.view_book_info_advert, null, false);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Guarded because the listener given to the constructor may be null.
        if (visibilityListener != null) {
            visibilityListener.setVisible(visible);
        }
    }

    @Override
    public boolean canShowAdvert() {
        // The advert may show only when the settings-manager flag and the parent's own check are
        // both true; the flag is read first, so a false flag skips the parent check.
        return ApplicationData.instance.getDataManager().getSettingsManager() && super.canShowAdvert();
    }
}

/*
 * Native advert view for the extended book info slot that reuses the book info layout but reports
 * its own placement id and type id. It relays visibility to an optional listener and shows only
 * when the settings flag and the parent's check both allow it.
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
 * @description 书籍深度拓展广告
 */
public class BookInfoExtraAdvertView extends NativeGdtAdvertView {

    public BookInfoExtraAdvertView(Context context, AdVisibilityListener listener) {
        super(context);
        visibilityListener = listener;
    }

    @Override
    public String getPlacementId() {
        return "2000297261883783";
    }

    @Override
    public int getAdType() {
        return AdvertType.toId(AdvertType.BOOK_INFO_EXTRA);
    }

    @Override
    public View createAdView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Same layout resource as BookInfoAdvertView, so both slots render with one item design.
        return inflater.inflate(R.layout.view_book_info_advert, null, false);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visibilityListener != null) {
            visibilityListener.setVisible(visible);
        }
    }

    @Override
    public boolean canShowAdvert() {
        // Short-circuit evaluation: the parent check runs only when the settings flag is true.
        return ApplicationData.instance.getDataManager().getSettingsManager() && super.canShowAdvert();
    }
}

/*
 * Native advert view for the book-end slot that gives the parent class its placement id, type id
 * and inflated layout, and forwards visibility changes to an optional listener.
 */
package com.tallatix.android.component.ad.gdt.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.android.toutouyuedu.R;
import com.tallatix.android.component.ad.callback.AdVisibilityListener;
import com.tallatix.android.provider.advert.AdvertType;

/**
 * @description 读完广告
 */
public class BookEndAdvertView extends NativeGdtAdvertView {

    public BookEndAdvertView(Context context, AdVisibilityListener listener) {
        super(context);
        // Stored in the inherited visibilityListener field; it may be null, which
        // onVisibilityChanged checks before each call.
        visibilityListener = listener;
    }

    @Override
    public String getPlacementId() {
        return "2080899231584775";
    }

    @Override
    public int getAdType() {
        return AdvertType.toId(AdvertType.BOOK_END);
    }

    @Override
    public View createAdView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A null root with attachToRoot false returns an unattached view, so the caller decides
        // where it is placed.
        return inflater.inflate(R.layout.view_book_end_advert, null, false);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visibilityListener != null) {
            visibilityListener.setVisible(visible);
        }
    }
}

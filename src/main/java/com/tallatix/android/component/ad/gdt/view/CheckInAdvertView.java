/*
 * Native advert view for the check-in page that gives the parent class a type id and inflated
 * layout and forwards visibility changes to an optional listener.
 */
package com.tallatix.android.component.ad.gdt.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.android.toutouyuedu.R;
import com.tallatix.android.component.ad.callback.AdVisibilityListener;
import com.tallatix.android.provider.advert.AdvertType;

/**
 * @description 签到页广告
 */
public class CheckInAdvertView extends NativeGdtAdvertView {

    public CheckInAdvertView(Context context, AdVisibilityListener listener) {
        super(context);
        visibilityListener = listener;
    }

    @Override
    public String getPlacementId() {
        return "";
    }

    @Override
    public int getAdType() {
        return AdvertType.toId(AdvertType.SING_IN);
    }

    @Override
    public View createAdView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without a parent, so the caller chooses where the returned view is attached.
        return inflater.inflate(R.layout.view_check_in_advert, null, false);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // A null listener means visibility changes are dropped here.
        if (visibilityListener != null) {
            visibilityListener.setVisible(visible);
        }
    }
}

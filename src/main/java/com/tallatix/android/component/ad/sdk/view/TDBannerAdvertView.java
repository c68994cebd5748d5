/*
 * Base for banner ads that shows every server response's creative directly. The SDK ids are null,
 * the SDK show methods are empty and status changes are ignored, so subclasses add any SDK or
 * status handling they need.
 */
package com.tallatix.android.component.ad.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tallatix.android.component.ad.sdk.model.TDAdvertStrategyResponse;

/**
 * 横幅广告
 */
public abstract class TDBannerAdvertView extends TDBaseAdvertView {

    public TDBannerAdvertView(@NonNull Context context) {
        super(context);
    }

    public TDBannerAdvertView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TDBannerAdvertView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void handleAdvertResponse(TDAdvertStrategyResponse.TDAdvert tdAdvert) {
        // Shows the creative whether or not the advert is an SDK one.
        showAdvert(tdAdvert.getAd_creativity());
    }

    @Override
    protected String getCsjPosId() {
        return null;
    }

    @Override
    protected String getBdPosId() {
        return null;
    }

    @Override
    protected String getGdtPosId() {
        return null;
    }
    @Override
    protected void showCsjAdvert() {
    }

    @Override
    protected void showGdtAdvert() {
    }

    @Override
    protected void showBdAdvert() {
    }

    @Override
    public void notifyChanged(int status) {

    }
}

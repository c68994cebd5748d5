/*
 * Configures a banner advert on TDBannerAdvertView, supplying default SDK identifiers, a fixed
 * position id of "72", type 10 and its own log name.
 */
package com.tallatix.android.component.ad.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

public class TDCheckInBannerView extends TDBannerAdvertView {

    public TDCheckInBannerView(Context context) {
        super(context);
    }

    public TDCheckInBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TDCheckInBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getDefaultSdkMediaId() {
        return "YOUR_MEDIA_ID_1";
    }

    @Override
    protected String getDefaultSdkPosId() {
        return "";
    }

    @Override
    protected int getDefaultSdkType() {
        return 1;
    }

    /**
     * Both layout getters return 0, which Android never assigns to a resource, so this view names
     * no image or SDK layout of its own.
     */
    @Override
    public int getImgAdLayout() {
        return 0;
    }

    @Override
    protected String getLogName() {
        return "TDCheckInBannerView";
    }

    @Override
    public String getPosId() {
        return "72";
    }

    @Override
    public int getSdkAdLayout() {
        return 0;
    }

    @Override
    public int getType() {
        return 10;
    }

    /**
     * Empty overrides: nothing is released or re-themed here, and the superclass versions are not
     * called.
     */
    @Override
    protected void onDestroy() {

    }

    @Override
    protected void setWidgetResource(boolean reInit) {

    }

}

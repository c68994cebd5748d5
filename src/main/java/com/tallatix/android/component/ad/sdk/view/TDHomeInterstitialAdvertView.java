/*
 * Configures an interstitial advert on TDAbstractInterstitialAdvertView with position id "85",
 * type 12 and its own log name, skipping data setup and leaving loading to the parent.
 */
package com.tallatix.android.component.ad.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tallatix.android.component.ad.sdk.impl.ITDAdvertStatusListenerImpl;

public class TDHomeInterstitialAdvertView extends TDAbstractInterstitialAdvertView {


    /**
     * The status listener is set after super(context) returns, so it is unset during parent
     * construction.
     */
    public TDHomeInterstitialAdvertView(Context context, ITDAdvertStatusListenerImpl statusListener) {
        super(context);
        this.statusListener = statusListener;
    }

    public TDHomeInterstitialAdvertView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public TDHomeInterstitialAdvertView(Context context, AttributeSet attributeSet, int n) {
        super(context, attributeSet, n);
    }


    /**
     * Empty, so this view does no data setup of its own.
     */
    @Override
    protected void initData() {

    }

    @Override
    public void loadAdvert() {
        super.loadAdvert();
    }

    @Override
    protected String getLogName() {
        return "TDHomeInterstitialAdvertView";
    }

    @Override
    public String getPosId() {
        return "85";
    }

    @Override
    public int getType() {
        return 12;
    }
}

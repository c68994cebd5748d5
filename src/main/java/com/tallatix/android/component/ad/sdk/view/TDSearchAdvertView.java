/*
 * Search-page advert view on the native-render base. It fixes its default SDK type, media and
 * position ids, ad type 4 and its layouts, and picks its position id by platform. One constructor
 * also stores a status listener.
 */
package com.tallatix.android.component.ad.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.toutouyuedu.R;
import com.tallatix.android.component.ad.sdk.impl.ITDAdvertStatusListenerImpl;
import com.tallatix.android.component.ad.sdk.model.TDNativeParams;

public class TDSearchAdvertView extends TDNativeRenderAdvertView {

    public TDSearchAdvertView(Context context) {
        super(context);
    }

    public TDSearchAdvertView(Context context, ITDAdvertStatusListenerImpl listener) {
        super(context);
        // Only this constructor sets statusListener; the other constructors leave whatever the
        // parent assigns.
        this.statusListener = listener;
    }

    public TDSearchAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TDSearchAdvertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getLogName() {
        return "TDSearchAdvertView";
    }

    @Override
    protected int getDefaultSdkType() {
        return 1;
    }

    @Override
    protected String getDefaultSdkMediaId() {
        return "GDT_MEDIA_ID_PLACEHOLDER";
    }

    @Override
    protected String getDefaultSdkPosId() {
        return "GDT_POS_ID_PLACEHOLDER";
    }

    @Override
    public String getPosId() {
        // isTaduAdPlatfrom picks between the two position ids, so the same view reports under a
        // different id on each platform.
        return isTaduAdPlatfrom() ? "75" : "242";
    }

    @Override
    protected void setNightMode() {
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    protected TDNativeParams getNativeParams() {
        // Reuses the text-image-first native params, which match the text-image-first SDK layout
        // returned below.
        return getTextImgFirstNativeParams();
    }

    @Override
    public int getSdkAdLayout() {
        return R.layout.view_text_img_first_sdk_advert;
    }

    @Override
    public int getImgAdLayout() {
        return R.layout.view_img_large_advert;
    }
}

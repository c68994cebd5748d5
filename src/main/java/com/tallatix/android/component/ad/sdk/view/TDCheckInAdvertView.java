/*
 * Configures a native-rendered left-image, right-text advert, giving TDNativeRenderAdvertView its
 * layouts, render parameters, default SDK identifiers, log name and type, while keeping the
 * inherited advert switch unchanged.
 */
package com.tallatix.android.component.ad.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.toutouyuedu.R;
import com.tallatix.android.component.ad.sdk.impl.ITDAdvertStatusListenerImpl;
import com.tallatix.android.component.ad.sdk.model.TDNativeParams;

public class TDCheckInAdvertView extends TDNativeRenderAdvertView {

    /**
     * Code-built instances get the status listener after the parent constructor has run; the XML
     * constructors leave it as inherited.
     */
    public TDCheckInAdvertView(Context context, ITDAdvertStatusListenerImpl statusListener) {
        super(context);
        this.statusListener = statusListener;
    }

    public TDCheckInAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TDCheckInAdvertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getSdkAdLayout() {
        return getLeftImgRightTextAdLayout();
    }

    @Override
    protected TDNativeParams getNativeParams() {
        return getLeftImgRightTextNativeParams();
    }

    @Override
    protected String getDefaultSdkMediaId() {
        return "YOUR_MEDIA_ID_1";
    }

    /**
     * Unlike the book-info view, the default SDK position id here is an empty string.
     */
    @Override
    protected String getDefaultSdkPosId() {
        return "";
    }

    @Override
    protected int getDefaultSdkType() {
        return 1;
    }

    @Override
    public int getImgAdLayout() {
        return R.layout.view_img_small_advert;
    }

    @Override
    protected String getLogName() {
        return "TDCheckInAdvertView";
    }

    /**
     * Returns null as the position id on every platform.
     */
    @Override
    public String getPosId() {
        return null;
    }

    @Override
    public int getType() {
        return 1;
    }

}

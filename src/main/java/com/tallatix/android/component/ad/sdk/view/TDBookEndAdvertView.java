/*
 * Ad view placed at the end of a book. It uses the book-end native parameters, a book-end SDK
 * layout and a large image layout, and picks its position id by ad platform. The first constructor
 * stores a status listener, so the view can report load results to its caller.
 */
package com.tallatix.android.component.ad.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.toutouyuedu.R;
import com.tallatix.android.component.ad.sdk.impl.ITDAdvertStatusListenerImpl;
import com.tallatix.android.component.ad.sdk.model.TDNativeParams;

/**
 * 书籍末尾广告视图
 */
public class TDBookEndAdvertView extends TDNativeRenderAdvertView {

    public TDBookEndAdvertView(@NonNull Context context, ITDAdvertStatusListenerImpl statusListener) {
        super(context);
        // The listener is set after the parent constructor runs, so it is still null while that
        // constructor runs.
        this.statusListener = statusListener;
    }

    public TDBookEndAdvertView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TDBookEndAdvertView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void fillCsjData(String mediaId, String posId) {
        super.fillCsjData(posId, mediaId);
    }

    @Override
    protected void fillGdtData(String mediaId, String posId) {
        super.fillGdtData(posId, mediaId);
    }

    @Override
    public String getPosId(){
        // The position id depends on which ad platform isTaduAdPlatfrom() reports.
        return isTaduAdPlatfrom() ? "76" : "241";
    }

    @Override
    protected TDNativeParams getNativeParams() {
        return getBookEndSdkParams();
    }

    @Override
    protected String getDefaultSdkMediaId() {
        return "YOUR_SDK_MEDIA_ID";
    }

    @Override
    protected String getDefaultSdkPosId() {
        return "YOUR_BOOK_END_SDK_POS_ID";
    }

    @Override
    protected int getDefaultSdkType() {
        // Default SDK type used when no SDK setting comes from the server.
        return 1;
    }

    @Override
    public int getSdkAdLayout() {
        return R.layout.view_book_end_sdk_advert;
    }

    @Override
    public int getImgAdLayout() {
        return R.layout.view_img_large_advert;
    }

    @Override
    public int getType() {
        // Type 3 marks this view as the book-end ad.
        return 3;
    }

    @Override
    protected String getLogName() {
        return "TDBookEndAdvertView";
    }
}

/*
 * Ad view on the book details page. Its impression hooks are empty, so impressions are counted
 * only by reportImpressionIfVisible, which the host calls as the view scrolls into sight. It uses
 * text-first native parameters, and it shows only when the book info flag and the parent switch
 * are both on.
 */
package com.tallatix.android.component.ad.sdk.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.component.ad.sdk.impl.ITDAdvertStatusListenerImpl;
import com.tallatix.android.component.ad.sdk.model.TDAdvertStrategyResponse;
import com.tallatix.android.component.ad.sdk.model.TDNativeParams;

/**
 * 书籍详情页广告视图
 */
public class TDBookInfoAdvertView extends TDNativeRenderAdvertView {

    public TDBookInfoAdvertView(@NonNull Context context, ITDAdvertStatusListenerImpl statusListener) {
        super(context);
        // Stores the listener that receives this view's load results.
        this.statusListener = statusListener;
    }

    public TDBookInfoAdvertView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TDBookInfoAdvertView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void reportImpressDsp(TDAdvertStrategyResponse.TDAdvert tdAdvert) {

    }

    @Override
    public String getPosId(){
        return isTaduAdPlatfrom() ? "66" : "239";
    }

    @Override
    protected TDNativeParams getNativeParams() {
        return getTextImgFirstNativeParams();
    }

    @Override
    public boolean getAdvertSwitch() {
        // The book info flag is checked first, so the parent switch is read only when it is on.
        return ApplicationData.instance.getDataManager().isBookInfoAdvertOpen() && super.getAdvertSwitch();
    }

    @Override
    protected String getDefaultSdkMediaId() {
        return "YOUR_SDK_MEDIA_ID";
    }

    @Override
    protected String getDefaultSdkPosId() {
        return "YOUR_BOOK_INFO_SDK_POS_ID";
    }

    @Override
    protected int getDefaultSdkType() {
        return 1;
    }

    @Override
    protected void displayBd() {

    }

    /**
     * 广告完整可见时上报曝光
     */
    public void reportImpressionIfVisible() {
        // DSP creatives report at most once: the isDspHasImpress flag is set after the first
        // report. Baidu SDK ads use the displayBd flag on the current SDK the same way.
        if (getAdvertSwitch() && tdAdvert != null && tdAdvert.isDspAd() && tdAdvert.getAd_creativity() != null && !tdAdvert.getAd_creativity().isDspHasImpress()) {
            Rect rect = new Rect();
            getLocalVisibleRect(rect);
            // The view's top must not be clipped and at least 200 px must be visible: a visible
            // rect of 0 to 180 reports nothing, 0 to 250 reports.
            if (rect.top == 0 && rect.bottom >= 200) {
                reportImpress(tdAdvert);
                tdAdvert.getAd_creativity().setDspHasImpress(true);
            }
        } else if (getAdvertSwitch() && tdAdvert != null && tdAdvert.isSdkAd() && currentAdvertSdk != null && currentAdvertSdk.isBd() && !currentAdvertSdk.displayBd){
            Rect rect = new Rect();
            getLocalVisibleRect(rect);
            if (rect.top == 0 && rect.bottom >= 200) {
                // The flag is set before the report, so repeat scroll calls skip this branch.
                currentAdvertSdk.displayBd = true;
                displayBehavior(bdController.getPosType(), bdController.getPosId());
            }
        }
    }

    @Override
    public int getSdkAdLayout() {
        return R.layout.view_text_img_first_sdk_advert;
    }

    @Override
    public int getImgAdLayout() {
        return R.layout.view_img_large_advert;
    }

    @Override
    public int getType() {
        // Type 2 marks this view as the book details ad.
        return 2;
    }

    @Override
    protected String getLogName() {
        return "TDBookInfoAdvertView";
    }
}

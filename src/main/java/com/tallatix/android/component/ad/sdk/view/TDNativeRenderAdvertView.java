/*
 * Renders native adverts from three SDKs (Gdt, Csj, Bd) into the view's own widgets. Each
 * init*Controller builds a native-render controller, which hands results to the matching
 * handle*Ad; that keeps the first ad in advertUnion and passes it to an exposure method. Exposure
 * adds the advert view, fills title, description, image and icon, updates the creative button and
 * registers the ad with its SDK. Subclasses pick layouts and native parameters through
 * getSdkAdLayout and getNativeParams.
 */
package com.tallatix.android.component.ad.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.a.a.e_2;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.tallatix.android.component.ad.sdk.controller.baidu.TDNativeRenderBdAdvertController;
import com.tallatix.android.component.ad.sdk.controller.csj.TDNativeRenderCsjAdvertController;
import com.tallatix.android.component.ad.sdk.controller.gdt.TDNativeRenderGdtAdvertController;
import com.tallatix.android.component.ad.sdk.model.TDAdvertUnion;
import com.tallatix.android.component.ad.sdk.model.TDNativeParams;

import java.util.ArrayList;
import java.util.List;

public abstract class TDNativeRenderAdvertView extends TDAbstractAdvertView {

    public TDNativeRenderAdvertView(Context context) {
        super(context);
    }

    public TDNativeRenderAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TDNativeRenderAdvertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A new controller is built only when none exists or checkSameSdkInfo rejects the current one;
     * otherwise it is reused. mContext must be an Activity, or the cast throws.
     */
    @Override
    protected void initGdtController() {
        super.initGdtController();
        if (gdtController == null || !checkSameSdkInfo(gdtController)) {
            gdtController = new TDNativeRenderGdtAdvertController((Activity) mContext, this, this,
                    getSdkAppId(), getSdkPosId(), this);
        }
    }

    @Override
    protected void initCsjController() {
        super.initCsjController();
        if (csjController == null || !checkSameSdkInfo(csjController)) {
            csjController = new TDNativeRenderCsjAdvertController((Activity) mContext, this, this,
                    getSdkAppId(), getSdkPosId(), this);
        }
    }

    @Override
    protected void initBdController() {
        super.initBdController();
        if (bdController == null || !checkSameSdkInfo(bdController)) {
            bdController = new TDNativeRenderBdAdvertController((Activity) mContext, this, this,
                    getSdkAppId(), getSdkPosId(), this);
        }
    }

    /**
     * Only the first result is used, so the list must hold at least one ad; the previous Gdt data
     * is reset before advertUnion is replaced.
     */
    @Override
    protected void handleGdtAd(List<NativeUnifiedADData> resultList) {
        resetNativeUnifiedADData();
        advertUnion = new TDAdvertUnion(resultList.get(0));
        exposureGdt(advertUnion.dataRef);
    }

    @Override
    protected void handleCsjAd(List<TTFeedAd> resultList) {
        resetFeed();
        advertUnion = new TDAdvertUnion(resultList.get(0));
        exposureCsj(advertUnion.ttFeedAd);
    }

    @Override
    protected void handleBdAd(List<e_2> resultList) {
        resetNativeBdAd();
        advertUnion = new TDAdvertUnion(resultList.get(0));
        exposureBd(advertUnion.nativeResponse);
    }

    /**
     * Csj exposure shows the advert word, loads the first image only when it is valid, and shows
     * the icon only when its URL is non-empty and the interaction type is 4; the ad is then
     * registered on adLayout.
     */
    protected void exposureCsj(TTFeedAd ad) {
        addAdvertView(true);
        if (advertWord != null) advertWord.setVisibility(View.VISIBLE);
        fillCsjData(ad.getDescription(), ad.getTitle());
        if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
            TTImage image = ad.getImageList().get(0);
            if (image != null && image.isValid()) {
                mCQuery.id(advertImg).image(image.getImageUrl());
            }
        }

        if (advertLogo != null) {
            if (ad.getIcon() != null && !TextUtils.isEmpty(ad.getIcon().getImageUrl()) && 4 == ad.getInteractionType()) {
                advertLogo.setVisibility(View.VISIBLE);
                mCQuery.id(advertLogo).image(ad.getIcon().getImageUrl());
            } else {
                advertLogo.setVisibility(View.GONE);
            }
        }
        registerCsj(ad, adLayout);
    }

    /**
     * The fill methods skip any title or description view the inflated layout lacks.
     */
    protected void fillCsjData(String description, String title) {
        if (advertTitle != null) advertTitle.setText(description);
        if (advertDesc != null) advertDesc.setText(title);
    }

    protected void fillGdtData(String title, String desc) {
        if (advertTitle != null) mGQuery.id(advertTitle).text(title);
        if (advertDesc != null) mGQuery.id(advertDesc).text(desc);
    }

    protected void fillBdData(String title, String desc) {
        if (advertTitle != null) mBdQuery.id(advertTitle).text(title);
        if (advertDesc != null) mBdQuery.id(advertDesc).text(desc);
    }

    /**
     * Gdt exposure hides the advert word and takes getImgUrl, falling back to the first entry of
     * getImgList; with neither, the image view is left untouched. The icon is shown only for app
     * ads with an icon URL.
     */
    protected void exposureGdt(final NativeUnifiedADData data) {
        addAdvertView(false);
        if (advertWord != null) advertWord.setVisibility(View.GONE);
        String imgUrl = data.getImgUrl();
        if (TextUtils.isEmpty(imgUrl) && data.getImgList().size() > 0) {
            imgUrl = data.getImgList().get(0);
        }
        if (!TextUtils.isEmpty(imgUrl)) {
            mGQuery.id(advertImg).image(imgUrl);
        }
        fillGdtData(data.getDesc(), data.getTitle());
        if (advertLogo != null) {
            if (!TextUtils.isEmpty(data.getIconUrl()) && data.isAppAd()) {
                advertLogo.setVisibility(View.VISIBLE);
                mGQuery.id(advertLogo).image(data.getIconUrl());
            } else {
                advertLogo.setVisibility(View.GONE);
            }
        }

        // The ad binds to adContainer with the creative button (when present) and adLayout as
        // click targets; the layout params take width, height, gravity and all four margins from
        // getNativeParams.
        TDNativeParams nativeParams = getNativeParams();
        List<View> clickableViews = new ArrayList<>();
        if (creative != null) {
            changeGdtCreativeStatus(data, creative);
            clickableViews.add(creative);
        }
        clickableViews.add(adLayout);
        setAdLogo(false, false);
        FrameLayout.LayoutParams moduleAdSize = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        moduleAdSize.width = nativeParams.width;
        moduleAdSize.height = nativeParams.height;
        moduleAdSize.gravity = nativeParams.gravity;
        moduleAdSize.setMargins(nativeParams.left, nativeParams.top, nativeParams.right, nativeParams.bottom);
        data.bindAdToView(getContext(), adContainer, moduleAdSize, clickableViews);
        setNightMode();
        registerGdt(data);
    }

    /**
     * Bd exposure sets the click listener first, then picks the image as the first non-empty of
     * d(), the first entry of n(), and c().
     */
    protected void exposureBd(e_2 nativeResponse) {
        addAdvertView(true);
        setBdAdvertClickListener(nativeResponse);
        if (advertWord != null) {
            advertWord.setVisibility(View.VISIBLE);
        }
        String imgUrl = nativeResponse.d();
        if (TextUtils.isEmpty(imgUrl) && nativeResponse.n() != null && nativeResponse.n().size() > 0) {
            imgUrl = nativeResponse.n().get(0);
        } else if (TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(nativeResponse.c())) {
            imgUrl = nativeResponse.c();
        }
        if (!TextUtils.isEmpty(imgUrl)) {
            mBdQuery.id(advertImg).image(imgUrl);
        }
        fillBdData(nativeResponse.b(), nativeResponse.a());
        if (advertLogo != null) {
            if (!TextUtils.isEmpty(nativeResponse.c()) && nativeResponse.j()) {
                advertLogo.setVisibility(View.VISIBLE);
                mBdQuery.id(advertLogo).image(nativeResponse.c());
            } else {
                advertLogo.setVisibility(View.GONE);
            }
        }
        // Registration uses advertLayout here, not adLayout as in the Csj path, and displayBd
        // reports the display last.
        if (creative != null) {
            changeBdCreativeStatus(nativeResponse, creative);
        }
        setAdLogo(false, true);
        registerBd(nativeResponse, advertLayout);
        displayBd();
    }

    /**
     * Reports the display with the Bd controller's position type and id, so bdController must
     * already exist.
     */
    protected void displayBd() {
        displayBehavior(bdController.getPosType(), bdController.getPosId());
    }

    /**
     * Empty, so the call at the end of Gdt exposure does nothing unless a subclass overrides it.
     */
    @Override
    protected void setNightMode() {

    }

    /**
     * Ignores needInit and always rebuilds the extra advert view.
     */
    @Override
    protected void setWidgetResource(boolean needInit) {
        initExtraAdvertView();
    }

}

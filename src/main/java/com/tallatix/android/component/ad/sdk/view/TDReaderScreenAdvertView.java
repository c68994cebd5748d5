/*
 * Reader-page screen advert view built on the local-render advert base. It inflates its own root
 * layout, creates its queues and a load counter, then starts loading adverts when screen ads are
 * on and the hosting BookActivity allows them. Each response goes either to a third-party SDK load
 * or to own-ad rendering. Fill failures and empty SDK queues trigger reloads until localCount
 * reaches FIRST_LOAD_COUNT. A reused SDK controller is handed a clone of the current advert
 * instead of reloading.
 */
package com.tallatix.android.component.ad.sdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.ad.sdk.behavior.TDAdvertBehavior;
import com.tallatix.android.component.ad.sdk.controller.baidu.TDLocalRenderBdAdvertController;
import com.tallatix.android.component.ad.sdk.controller.csj.TDLocalRenderCsjAdvertController;
import com.tallatix.android.component.ad.sdk.controller.gdt.TDLocalRenderGdtAdvertController;
import com.tallatix.android.component.ad.sdk.model.TDAdvertStrategyResponse;
import com.tallatix.android.component.ad.sdk.model.TDNativeParams;
import com.tallatix.android.component.ad.sdk.model.TDReaderScreenWrapper;
import com.tallatix.android.component.ad.sdk.utils.TDAdvertUtil;
import com.tallatix.android.ui.view.reader.BookActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.PriorityQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class TDReaderScreenAdvertView extends TDLocalRenderAdvertView {
    public final static int ADVERT_HEIGHT = 270;
    public final static int FIRST_LOAD_COUNT = 3;

    /**
     * Counts loads that ended in a fill failure or an empty SDK queue; it gates further loads and
     * is capped by atomicIncrement.
     */
    protected AtomicInteger localCount;

    public TDReaderScreenAdvertView(Context context) {
        super(context);
    }

    public TDReaderScreenAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TDReaderScreenAdvertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // mRoot is set before super.initView() runs, and adRoot is looked up only afterwards, from
        // this same inflated tree.
        mRoot = LayoutInflater.from(mContext).inflate(R.layout.view_reader_screen_root, null, false);
        super.initView();
        adRoot = (ViewGroup) mRoot.findViewById(R.id.advert_root);
    }

    @Override
    protected void initData() {
        // The collections and the counter are built before startLoadAdvert, so the retry paths
        // that read localCount find it set from the very first load.
        drawAdvert = new HashMap<>();
        requestAdvert = new HashMap<>();
        defaultAdvertType = new ArrayList<>();
        successOwnAdvert = new PriorityQueue<>();
        successGdtAdQueue = new PriorityQueue<>();
        successCsjAdQueue = new PriorityQueue<>();
        successBdAdQueue = new PriorityQueue<>();
        localCount = new AtomicInteger(0);
        startLoadAdvert();
    }

    @Override
    protected String getLogName() {
        return "TDReaderScreenAdvertView";
    }

    @Override
    protected int getDefaultSdkType() {
        return 2;
    }

    @Override
    protected String getDefaultSdkMediaId() {
        return "CSJ_MEDIA_ID_PLACEHOLDER";
    }

    @Override
    protected String getDefaultSdkPosId() {
        return "CSJ_POS_ID_PLACEHOLDER";
    }

    public void startLoadAdvert() {
        // isScreenAd is checked first, so the context is cast to BookActivity only when screen ads
        // are enabled; in that case the context must be a BookActivity or the cast throws.
        if (isScreenAd() && ((BookActivity) getContext()).isAdvertEnabled()) {
            // Loads three adverts one after another
            loadAdvert(() -> loadAdvert(() -> loadAdvert(() -> {})));
        }
    }

    @Override
    protected void handleAdvertResponse(TDAdvertStrategyResponse.TDAdvert advert) {
        // Own adverts whose tempAdvertType is known and is none of the three SDK kinds start fully
        // transparent; an SDK advert or a null tempAdvertType leaves the alpha unchanged.
        if (!advert.isSdkAd() && tempAdvertType != null && !tempAdvertType.isCsjAdvert()
                && !tempAdvertType.isGdtAdvert() && !tempAdvertType.isBdAdvert()) {
            adRoot.setAlpha(0.0f);
        }
        setTdAdvert(advert);
        notifyChanged(1);
        // Routing happens only after the advert is stored and the change is notified.
        if (advert.isSdkAd()) {
            loadThirdAdvert(advert);
        } else {
            setOwnAdData(advert);
        }
    }

    @Override
    protected void atomicIncrement() {
        // Caps the counter at 4: values 0 to 3 step up by one, and at 4 the call does nothing, so
        // repeated failures cannot grow it further.
        if (localCount.get() <= 3) {
            localCount.incrementAndGet();
        }
    }

    @Override
    public void sdkFillBehavior(int errorCode, String message) {
        TDAdvertBehavior.INSTANCE.fill(getPosId(), errorCode, getType(), getTdAdvertId(), message, getDspType(), getSaleType());
        // The failure is reported first, then counted; a reload follows only while the counter
        // stays below FIRST_LOAD_COUNT. For example, failures that move it 0→1 and 1→2 reload, but
        // 2→3 stops.
        atomicIncrement();
        if (localCount.get() < TDReaderScreenAdvertView.FIRST_LOAD_COUNT) {
            loadAdvert();
        }
    }

    @Override
    public void noReturnBehavior() {
        // Acts only when an SDK queue exists and is empty. Unlike sdkFillBehavior, the limit is
        // checked before incrementing, so at count 2 it increments to 3 and still loads once more.
        if (sdkQueue != null && sdkQueue.size() == 0) {
            if (localCount.get() < TDReaderScreenAdvertView.FIRST_LOAD_COUNT) {
                atomicIncrement();
                loadAdvert();
            }
        }
    }

    @Override
    public void displayBehavior() {
        // Reports a display with the SDK kind and the SDK position id when the current advert type
        // is an SDK one.
        TDAdvertBehavior.INSTANCE.display(getPosId(), getThirdAdType(), getType(), getTdAdvertId(), getThirdPosId(), getDspType(), getSaleType());
    }

    private int getThirdAdType() {
        // Maps the SDK kind to a code: Csj gives 2, Gdt gives 1 and any other SDK gives 5. Non-SDK
        // or null types fall back to the parent's ad type.
        if (tempAdvertType != null && tempAdvertType.isSdkAdvert()) {
            if (tempAdvertType.isCsjAdvert()) {
                return 2;
            } else if (tempAdvertType.isGdtAdvert()) {
                return 1;
            } else {
                return 5;
            }
        }
        return super.getAdType();
    }

    private String getThirdPosId() {
        // The SDK's own posId is used only when it is non-empty; otherwise the parent's advert
        // order id is reported.
        if (tempAdvertType != null && tempAdvertType.isSdkAdvert() && !TextUtils.isEmpty(tempAdvertType.posId)) {
            return tempAdvertType.posId;
        }
        return super.getAdvertOrderId();
    }

    @Override
    public String getPosId() {
        return "68";
    }

    @Override
    public int getType() {
        return 8;
    }

    public boolean isScreenAd() {
        return ApplicationData.instance.getDataManager().isScreenAdEnabled();
    }

    @Override
    protected boolean isLimitTimeFreePeriod() {
        return TDAdvertUtil.isLimitTimeFreePeriod();
    }


    public View findViewByStyle(TDReaderScreenWrapper wrapper, int id) {
        int rootId;
        // Own adverts pick a container by creative style, e.g. style 3 searches inside
        // view_text_img_first_screen_advert, and unknown styles use the image layout. SDK adverts
        // search under advert_root.
        if (wrapper.isOwnAdvert()) {
            switch (wrapper.tdadvert.getAd_creativity().getStyle()) {
                case 2: {
                    rootId = R.id.view_img_text_screen_advert;
                    break;
                }
                case 3: {
                    rootId = R.id.view_text_img_first_screen_advert;
                    break;
                }
                case 4: {
                    rootId = R.id.view_text_img_second_screen_advert;
                    break;
                }
                default: {
                    rootId = R.id.view_img_screen_advert;
                }
            }
        } else {
            rootId = R.id.advert_root;
        }
        return mRoot.findViewById(rootId).findViewById(id);
    }

    @Override
    protected void showGdtAdvert() {
        advertWrapperMap.setGdtMode();
        // The existing controller is reused only when the activity needs no reload and its SDK
        // info matches; it is then handed a clone of the current advert. Otherwise the parent
        // builds and loads a new one.
        if (gdtController != null && !checkGdtReload((BookActivity) mContext) && checkSameSdkInfo(gdtController)) {
            ((TDLocalRenderGdtAdvertController) gdtController).setTdAdvert(tdAdvert.clone());
        } else {
            super.showGdtAdvert();
        }
    }

    @Override
    protected void showCsjAdvert() {
        advertWrapperMap.setCsjMode();
        // Same reuse rule as showGdtAdvert, applied to the Csj controller after switching the
        // wrapper map to Csj mode.
        if (csjController != null && !checkCsjReload((BookActivity) mContext) && checkSameSdkInfo(csjController)) {
            ((TDLocalRenderCsjAdvertController) csjController).setTdAdvert(tdAdvert.clone());
        } else {
            super.showCsjAdvert();
        }
    }

    @Override
    protected void showBdAdvert() {
        advertWrapperMap.setBdMode();
        // Same reuse rule as showGdtAdvert, applied to the Bd controller after switching the
        // wrapper map to Bd mode.
        if (bdController != null && !checkBdReload((BookActivity) mContext) && checkSameSdkInfo(bdController)) {
            ((TDLocalRenderBdAdvertController) bdController).setTdAdvert(tdAdvert.clone());
        } else {
            super.showBdAdvert();
        }
    }

    @Override
    protected void setAdvertWordStatus() {
    }

    @Override
    protected TDNativeParams getNativeParams() {
        TDNativeParams nativeParams = new TDNativeParams();
        // The badge area takes the intrinsic size of the ad_type_gdt_temp drawable and is pinned
        // to the bottom-right corner, inset 15dp from the right and 35dp from the bottom.
        Drawable logo = getResources().getDrawable(R.drawable.ad_type_gdt_temp);
        int logoWidth = logo.getIntrinsicWidth(), logoHeight = logo.getIntrinsicHeight();
        nativeParams.width = logoWidth;
        nativeParams.height = logoHeight;
        nativeParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        nativeParams.right = CommonUtils.dpToPx(15.0f);
        nativeParams.bottom = CommonUtils.dpToPx(35.0f);
        return nativeParams;
    }

    @Override
    protected void advertOffline(int errorCode) {
        // After the parent handles the offline code, the wrapper map switches to fallback and
        // drawAdvert is emptied, so no earlier drawn advert stays in it.
        super.advertOffline(errorCode);
        advertWrapperMap.setFallbackMode();
        drawAdvert.clear();
    }

    @Override
    public int getSdkAdLayout() {
        return R.layout.view_reader_screen_advert;
    }

    @Override
    public int getImgAdLayout() {
        return R.layout.view_img_screen_advert;
    }

    @Override
    public int getImgTextAdLayout() {
        return R.layout.view_img_text_screen_advert;
    }

    @Override
    public int getTextImgFirstAdLayout() {
        return R.layout.view_text_img_first_screen_advert;
    }

    @Override
    public int getTextImgSecondAdLayout() {
        return R.layout.view_text_img_second_screen_advert;
    }
}

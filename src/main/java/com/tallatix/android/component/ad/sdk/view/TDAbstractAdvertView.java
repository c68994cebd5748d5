/*
 * Base view for most ad slots: it takes an advert strategy and either shows a direct creative or
 * loads a native ad through one of three SDK channels (GDT, CSJ, Bd). handleAdvertResponse stores
 * the advert and branches. Each show*Advert method sets the channel mode on advertWrapperMap and
 * reloads through that channel's controller. The SDK answers through the listener callbacks this
 * class implements: on success it records a fill and passes the list to the abstract handle*Ad
 * method, and on failure it records no-return and calls showThirdAdvert. The register* methods
 * attach display and click tracking and report status 1 through notifyChanged, while destroy and
 * onDestroy release the union and the Bd controller.
 */
package com.tallatix.android.component.ad.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.androidquery.AQuery;
import com.baidu.a.a.a_2;
import com.baidu.a.a.d_2;
import com.baidu.a.a.e_2;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.ScreenUtils;
import com.tallatix.android.component.ad.gdt.AdvertChannelManager;
import com.tallatix.android.component.ad.sdk.config.TDAdvertStatus;
import com.tallatix.android.component.ad.sdk.config.TDAdvertType;
import com.tallatix.android.component.ad.sdk.config.TDBaseStatus;
import com.tallatix.android.component.ad.sdk.controller.baidu.TDAbstractBdAdvertController;
import com.tallatix.android.component.ad.sdk.controller.csj.TDAbstractCsjAdvertController;
import com.tallatix.android.component.ad.sdk.controller.gdt.TDAbstractGdtAdvertController;
import com.tallatix.android.component.ad.sdk.impl.ITDBaseAdvertImpl;
import com.tallatix.android.component.ad.sdk.model.TDAdvertStrategyResponse;
import com.tallatix.android.component.ad.sdk.model.TDAdvertUnion;
import com.tallatix.android.component.ad.sdk.model.TDNativeParams;
import com.tallatix.android.component.log.core.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容页，tab页，阅读页 广告等大部分 广告页面
 *
 */

public abstract class TDAbstractAdvertView extends TDBaseAdvertView implements a_2.b_2, TTAdNative.FeedAdListener, NativeADUnifiedListener {

    /**
     * 广点通相关
     */
    protected TDAbstractGdtAdvertController gdtController;
    /**
     * Created in initView; the load and failure callbacks remove their channel from it, and
     * notifyChanged clears its current adverts.
     */
    protected AdvertChannelManager advertWrapperMap;
    /**
     * Created lazily by initGdtController and bound to this view; mCQuery and mBdQuery follow the
     * same pattern for CSJ and Bd.
     */
    protected AQuery mGQuery;

    /**
     * 穿山甲相关
     */
    protected TDAbstractCsjAdvertController csjController;

    protected AQuery mCQuery;
    /**
     * 百度相关
     */
    protected TDAbstractBdAdvertController bdController;

    protected AQuery mBdQuery;
    /**
     * 聚合
     */
    protected TDAdvertUnion advertUnion;

    public TDAbstractAdvertView(Context context) {
        super(context);
    }

    public TDAbstractAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TDAbstractAdvertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        super.initView();
        advertWrapperMap = new AdvertChannelManager();
        // advertLayout is this view itself, so addAdvertView and destroy add and remove this
        // view's own children.
        advertLayout = this;
    }

    /**
     * init GDT Controller
     */
    protected void initGdtController() {
        // Created only once, so repeated showGdtAdvert calls reuse the same AQuery.
        if (null == mGQuery) {
            mGQuery = new AQuery(this);
        }
    }

    /**
     * init Csj Controller
     */
    protected void initCsjController() {
        if (null == mCQuery) {
            mCQuery = new AQuery(this);
        }
    }


    /**
     * init Bd Controller
     */
    protected void initBdController() {
        if (null == mBdQuery) {
            mBdQuery = new AQuery(this);
        }
    }


    @Override
    protected void showGdtAdvert() {
        // Order is mode, then AQuery, then reload; the result comes back through onADLoaded or
        // onNoAD.
        advertWrapperMap.setGdtMode();
        initGdtController();
        gdtController.reloadAdvert();
    }

    @Override
    protected void showCsjAdvert() {
        // The CSJ result comes back through onFeedAdLoad or onError.
        advertWrapperMap.setCsjMode();
        initCsjController();
        csjController.reloadAdvert();
    }

    @Override
    protected void showBdAdvert() {
        // The Bd result comes back through onNativeLoad or onNativeFail.
        advertWrapperMap.setBdMode();
        initBdController();
        bdController.reloadAdvert();

    }

    protected boolean checkSameSdkInfo(ITDBaseAdvertImpl strategyIdChannel) {

        // True only when every reference is non-null, the stored advert is an SDK ad, and the
        // current SDK position id equals the channel's pos id. For example, a current position id
        // of "p1" against a channel pos id of "p2" gives false.
        return strategyIdChannel != null && tdAdvert != null && tdAdvert.isSdkAd() && null != currentAdvertSdk && currentAdvertSdk.getPosition_id().equals(strategyIdChannel.getPosId());
    }


    /**
     * 处理广告返回
     * 展示或者获取第三方数据
     */
    @Override
    protected void handleAdvertResponse(TDAdvertStrategyResponse.TDAdvert tdAdvert) {
        // The advert is stored before branching, so later SDK callbacks and notifyChanged see it
        // through tdAdvert.
        setTdAdvert(tdAdvert);
        if (tdAdvert.isSdkAd()) {
            loadThirdAdvert(tdAdvert);
        } else {
            showAdvert(tdAdvert.getAd_creativity());
        }
    }


    /**
     * gdtSdk 广告回调
     */
    @Override
    public void onADLoaded(List<NativeUnifiedADData> nativeADDataRefs) {
        try {
            Logger.info("On " + getLogName() + " advert onADLoaded.");
            // The channel entry is removed before the list is checked, so it is cleared on an
            // empty result as well. A null list throws inside the try; the exception is only
            // logged, and notifyChanged is not called.
            TDAbstractAdvertView.this.advertWrapperMap.removeGdtAdvert();
            // Only the first element is checked. If the list is empty or starts with null, status
            // 2 is reported and no fill is recorded.
            if (nativeADDataRefs.size() == 0 || nativeADDataRefs.get(0) == null) {
                Logger.info("On " + getLogName() + " advert NativeUnifiedADData, List is empty.");
                notifyChanged(2);
                return;
            }
            // The fill is recorded before the list reaches the subclass, so it counts even if
            // handleGdtAd later throws.
            sdkFillBehavior(gdtController.getPosType(), gdtController.getPosId());
            handleGdtAd(nativeADDataRefs);
            Logger.info("On " + getLogName() + " advert NativeUnifiedADData, List size: " + nativeADDataRefs.size());
        } catch (Exception e) {
            Logger.error("load " + getLogName() + " NativeUnifiedADData advert error, the message is: " + e.getMessage());
        }
    }

    /**
     * gdtSDK 广告失败回调
     *
     * @param adError Ad Load Error
     */
    @Override
    public void onNoAD(AdError adError) {
        if (adError != null) {
            Logger.info("On " + getLogName() + " gdt advert onNoAD, " + adError.getErrorMsg() + " " + adError.getErrorCode());
        }
        // The failure path records no-return and removes the GDT channel entry before calling
        // showThirdAdvert. A null error only skips the log line.
        noReturnBehavior();
        advertWrapperMap.removeGdtAdvert();
        showThirdAdvert();
    }


    /**
     * 穿山甲 获取广告失败回调
     */
    @Override
    public void onError(int code, String message) {
        Logger.error("load " + getLogName() + " advert csj error : " + code + ", " + message);
        advertWrapperMap.removeCsjAdvert();
        noReturnBehavior();
        showThirdAdvert();
    }


    /**
     * 穿山甲 加载广告回调
     *
     * @param ads The list of ad objects
     */
    @Override
    public void onFeedAdLoad(List<TTFeedAd> ads) {
        try {
            // Same pattern as onADLoaded: remove the CSJ entry first, then report status 2 on an
            // empty result or record the fill and delegate to handleCsjAd.
            TDAbstractAdvertView.this.advertWrapperMap.removeCsjAdvert();
            if (ads.size() == 0 || ads.get(0) == null) {
                Logger.info("On " + getLogName() + " advert onFeedAdLoad, List is empty.");
                notifyChanged(2);
                return;
            }
            sdkFillBehavior(csjController.getPosType(), csjController.getPosId());
            Logger.info("On " + getLogName() + " advert onFeedAdLoad.");
            handleCsjAd(ads);
        } catch (Exception e) {
            Logger.error("load " + getLogName() + " advert error, the message is: " + e.getMessage());
        }
    }


    @Override
    public void onNativeLoad(List<e_2> nativeResponses) {
        try {
            // Same pattern for Bd; the log line includes v() of the first element.
            TDAbstractAdvertView.this.advertWrapperMap.removeBdAdvert();
            if (nativeResponses.size() == 0 || nativeResponses.get(0) == null) {
                Logger.info("On " + getLogName() + " advert onNativeLoad, List is empty.");
                notifyChanged(2);
                return;
            }
            sdkFillBehavior(bdController.getPosType(), bdController.getPosId());
            Logger.info("On " + getLogName() + " advert onNativeLoad, type: " + nativeResponses.get(0).v());
            handleBdAd(nativeResponses);
        } catch (Exception e) {
            Logger.error("load " + getLogName() + " advert onNativeLoad error, the message is: " + e.getMessage());
        }
    }

    @Override
    public void onNativeFail(d_2 baiduNativeError) {
        // A null error still runs the failure path; only the log line is skipped.
        if (baiduNativeError != null) {
            Logger.error("load " + getLogName() + " advert onNativeLoad error : " + baiduNativeError.toString());
        }
        advertWrapperMap.removeBdAdvert();
        noReturnBehavior();
        showThirdAdvert();
    }

    /**
     * 注册Gdt广告
     */
    protected void registerGdt(NativeUnifiedADData adData) {
        // Exposure maps to displayBehavior, click to clickBehavior, and error to
        // displayFailedBehavior. All three read the position from gdtController when the event
        // fires.
        adData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                displayBehavior(gdtController.getPosType(), gdtController.getPosId());
                Logger.info("On " + getLogName() + " advert onADExposed");
            }

            @Override
            public void onADClicked() {
                clickBehavior(gdtController.getPosType(), gdtController.getPosId());
                Logger.info("On " + getLogName() + " gdt advert onADClicked");
            }

            @Override
            public void onADError(AdError adError) {
                displayFailedBehavior(gdtController.getPosType(), gdtController.getPosId());
                Logger.info("On " + getLogName()
                        + " gdt advert onADError error code :" + adError.getErrorCode() + "  error msg: " + adError.getErrorMsg());
            }

            @Override
            public void onADStatusChanged() {
            }
        });
        // Status 1 is reported as soon as the listener is attached, without waiting for exposure.
        notifyChanged(1);
    }


    /**
     * 修改穿山甲广告样式
     */
    protected void changeCreativeStatus(TTFeedAd ad, TextView tvAdCreativeButton) {
        // Types 2 and 3 show the default label, type 4 shows the download label, and type 5 shows
        // the call label; any other value hides the button and is logged.
        switch (ad.getInteractionType()) {
            case 2:
            case 3:
                tvAdCreativeButton.setVisibility(VISIBLE);
                tvAdCreativeButton.setText(CommonUtils.getString(R.string.advert_click_creative_def));
                break;
            case 4:
                // The Activity is handed over only when mContext is an Activity; otherwise the
                // download label is still shown.
                if (mContext instanceof Activity) {
                    ad.setActivityForDownloadApp((Activity) mContext);
                }
                tvAdCreativeButton.setText("立即下载");
                tvAdCreativeButton.setVisibility(VISIBLE);
                break;
            case 5:
                tvAdCreativeButton.setText("立即拨打");
                tvAdCreativeButton.setVisibility(VISIBLE);
                break;
            default:
                tvAdCreativeButton.setVisibility(GONE);
                Logger.info("On " + getLogName() + " advert 交互类型异常");
                break;
        }
        Logger.info("On " + getLogName() + " advert interaction type(%d)", ad.getInteractionType());
    }


    protected void changeGdtCreativeStatus(NativeUnifiedADData adData, TextView tvAdCreativeButton) {
        // isAppAd true gives the download label; false gives the default string resource.
        setCreativeValue(adData.isAppAd(), tvAdCreativeButton);
    }


    protected void changeBdCreativeStatus(e_2 nreponse, TextView tvAdCreativeButton) {
        // The boolean from j() selects the label through setCreativeValue.
        setCreativeValue(nreponse.j(), tvAdCreativeButton);
    }


    private void setCreativeValue(boolean nreponse, TextView tvAdCreativeButton) {
        // Only the text changes. Unlike changeCreativeStatus, the button's visibility is left as
        // it is.
        String creativeValue = nreponse ? "立即下载" : CommonUtils.getString(R.string.advert_click_creative_def);
        tvAdCreativeButton.setText(creativeValue);
    }

    /**
     * 穿山甲 广告点击注册
     */
    protected void registerCsj(TTFeedAd ad, View container) {
        // Shows the CSJ logo and hides the Bd logo.
        setAdLogo(true, false);
        List<View> clickViews = new ArrayList<>();                           // 可点击的View，必传
        clickViews.add(adLayout);                                            // 任意View传递至自渲染处理Banner中
        List<View> creativeViews = new ArrayList<>();
        // Without a creative button, adLayout serves as both the click view and the creative view.
        if (creative != null) {
            changeCreativeStatus(ad, creative);
            creativeViews.add(creative);       // 点击后变成下载按钮的View，必传
        } else {
            creativeViews.add(adLayout);
        }
        // Night mode is applied before registration, after the creative label has been set.
        setNightMode();
        // A normal click and a creative click both record clickBehavior; onAdShow records
        // displayBehavior.
        ad.registerViewForInteraction((ViewGroup) container, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                Logger.info("On " + getLogName() + " advert onAdClicked");
                clickBehavior(csjController.getPosType(), csjController.getPosId());
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                Logger.info("On " + getLogName() + " advert onAdCreativeClick");
                clickBehavior(csjController.getPosType(), csjController.getPosId());
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                Logger.info("On " + getLogName() + " advert onAdShow");
                displayBehavior(csjController.getPosType(), csjController.getPosId());
            }
        });
        notifyChanged(1);
    }


    protected void setBdAdvertClickListener(e_2 r) {
        // The ad is kept as the view's tag, so the click listener always acts on the most recently
        // tagged object, even though the lambda is set again on every call.
        advertRoot.setTag(r);
        advertRoot.setOnClickListener(v -> {
            // instanceof also rejects null. A failure in the click handling is logged and does not
            // propagate.
            if (v.getTag() != null && v.getTag() instanceof e_2) {
                try {
                    clickBehavior(bdController.getPosType(), bdController.getPosId());
                    ((e_2) v.getTag()).b(advertLayout);
                } catch (Exception e) {
                    Logger.error("novel-reader", "TD advert %s click error, the msg: " + e.getMessage(), getLogName());
                }
            }
        });
    }

    protected void registerBd(e_2 nativeResponse, View mAdContainer) {
        // Records the impression and then reports status 1; click handling is wired separately by
        // setBdAdvertClickListener.
        recordImpression(nativeResponse, mAdContainer);
        Logger.info("On " + getLogName() + " bd advert onAdShow");

        notifyChanged(1);
    }


    @Override
    protected String getGdtPosId() {
        // Returns an empty string when the controller has not been set; getCsjPosId and getBdPosId
        // do the same.
        return gdtController != null ? gdtController.getPosId() : "";
    }

    @Override
    protected String getCsjPosId() {
        return csjController != null ? csjController.getPosId() : "";
    }

    @Override
    protected String getBdPosId() {
        return bdController != null ? bdController.getPosId() : "";
    }

    public void addAdvertView(boolean recycle) {
        addAdvertView();
    }

    public void addAdvertView() {
        // Removing all children first detaches advertRoot if it is already inside this view.
        // Android's addView throws when the child still has a parent.
        setWidgetResource(true);
        advertLayout.removeAllViews();
        advertLayout.addView(advertRoot);
    }


    protected void setAdLogo(boolean... logos) {

        // Needs at least two booleans: the first controls the CSJ logo and the second the Bd logo.
        // Alpha 0 hides a logo but keeps its layout space.
        View logoCsj = advertRoot.findViewById(R.id.advert_logo_csj);
        View logoBd = advertRoot.findViewById(R.id.advert_logo_bd);
        logoCsj.setAlpha(logos[0] ? 1 : 0);
        logoBd.setAlpha(logos[1] ? 1 : 0);
    }

    /**
     * The impression of nativeResponse.
     *
     * @param nativeResponse the loaded Baidu native ad
     * @param container      the view showing the ad
     */
    protected void recordImpression(e_2 nativeResponse,
                                    View container) {
        // Does nothing when either argument is null.
        if (nativeResponse == null || container == null) {
            return;
        }
        nativeResponse.a(container);
    }

    protected void resetNativeUnifiedADData() {
        // Releases only native data; resetFeed and resetNativeBdAd do the same for the feed and Bd
        // ads.
        if (advertUnion != null) advertUnion.nativeAdDestroy();
    }

    protected void destroy() {

        // Destroys the union, empties this view, then destroys the Bd controller.
        if (advertUnion != null) advertUnion.destroy();
        if (advertLayout != null && advertLayout.getChildCount() > 0) {
            advertLayout.removeAllViews();
        }
        if (null != bdController) bdController.destroy();
    }


    protected void resetFeed() {
        if (advertUnion != null) advertUnion.feedAdDestroy();
    }

    protected void resetNativeBdAd() {
        if (advertUnion != null) advertUnion.nativeBdAdDestroy();
    }

    protected abstract void handleGdtAd(List<NativeUnifiedADData> nativeADDataRefs);

    protected abstract void handleCsjAd(List<TTFeedAd> ads);

    protected abstract void handleBdAd(List<e_2> nativeResponses);

    protected abstract void setNightMode();

    protected void initExtraAdvertView() {
        initAdvertView();
    }

    protected abstract TDNativeParams getNativeParams();

    /**
     * 摆放样式
     * 只管摆放
     */
    protected TDNativeParams getLeftImgRightTextNativeParams() {
        TDNativeParams tdNativeParams = new TDNativeParams();
        Drawable ad_type_gdt_temp = getResources().getDrawable(R.drawable.ad_type_gdt_temp);
        int width = ad_type_gdt_temp.getIntrinsicWidth();
        int dp80 = CommonUtils.dpToPx(135.0F);
        // The left margin ends the logo at the 135 dp mark. For example, if dpToPx(135) is 270 and
        // the drawable is 60 px wide, left is 210.
        int alignLeft = dp80 - width;

        tdNativeParams.width = ad_type_gdt_temp.getIntrinsicWidth();
        tdNativeParams.height = ad_type_gdt_temp.getIntrinsicHeight();
        tdNativeParams.bottom = CommonUtils.dpToPx(10.0F);
        tdNativeParams.top = 0;
        tdNativeParams.right = 0;
        tdNativeParams.left = alignLeft;
        tdNativeParams.gravity = Gravity.BOTTOM | Gravity.LEFT;

        return tdNativeParams;
    }

    protected TDNativeParams getImgTextNativeParams() {
        TDNativeParams tdNativeParams = new TDNativeParams();
        Drawable ad_type_gdt_temp = getResources().getDrawable(R.drawable.ad_type_gdt_temp);
        // The title is measured as the paint would lay it out, wrapped at screen width minus 30
        // dp.
        TextPaint paint = advertTitle.getPaint();
        String text = advertTitle.getText().toString();
        int screenWidth = ScreenUtils.getScreenWidth();
        int width = screenWidth - CommonUtils.dpToPx(30.0F);
        // Uses a line-spacing multiplier of 1.0, no extra spacing, and font padding included, so
        // the height matches a TextView using the same paint.
        StaticLayout staticLayout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        int height = staticLayout.getHeight();
        // For example, a title 100 px high with dpToPx(36) of 108 and dpToPx(15) of 45 gives
        // bottom = 208 + 45 = 253, placing the logo above the text block.
        int textHeight = height + CommonUtils.dpToPx(36.0F);
        int dp15 = CommonUtils.dpToPx(15.0F);
        tdNativeParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        tdNativeParams.bottom = textHeight + dp15;
        tdNativeParams.right = dp15;
        tdNativeParams.width = ad_type_gdt_temp.getIntrinsicWidth();
        tdNativeParams.height = ad_type_gdt_temp.getIntrinsicHeight();
        return tdNativeParams;
    }

    protected TDNativeParams getTextImgFirstNativeParams() {
        TDNativeParams tdNativeParams = new TDNativeParams();
        Drawable ad_type_gdt_temp = getResources().getDrawable(R.drawable.ad_type_gdt_temp);
        int dp26 = CommonUtils.dpToPx(26.0F);
        int dp15 = CommonUtils.dpToPx(15.0F);
        tdNativeParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // A fixed offset of 26 dp plus 15 dp, converted separately and summed.
        tdNativeParams.bottom = dp26 + dp15;
        tdNativeParams.right = dp15;
        tdNativeParams.width = ad_type_gdt_temp.getIntrinsicWidth();
        tdNativeParams.height = ad_type_gdt_temp.getIntrinsicHeight();
        return tdNativeParams;
    }

    protected TDNativeParams getBookEndSdkParams() {
        TDNativeParams tdNativeParams = new TDNativeParams();
        Drawable ad_type_gdt_temp = getResources().getDrawable(R.drawable.ad_type_gdt_temp);
        tdNativeParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        tdNativeParams.bottom = CommonUtils.dpToPx(41.0F);
        tdNativeParams.right = CommonUtils.dpToPx(15.0F);
        tdNativeParams.width = ad_type_gdt_temp.getIntrinsicWidth();
        tdNativeParams.height = ad_type_gdt_temp.getIntrinsicHeight();
        return tdNativeParams;
    }


    @Override
    public void notifyChanged(int status) {

        // The listener is told to close on any status that TDBaseStatus.success rejects, and
        // current adverts are cleared for every status.
        if (null != statusListener) statusListener.closeAdvert(!TDBaseStatus.success(status));
        if (null != advertWrapperMap) advertWrapperMap.clearCurrentAdverts();
        // Behaviour reporting here applies only to direct ads; SDK ads report through their own
        // listeners.
        if (null != tdAdvert && tdAdvert.isDirectAd()) {
            if (TDAdvertStatus.fail(status)) {
                displayFailedBehavior();
            } else if (TDAdvertStatus.success(status) && !TDAdvertType.isPreLoadType(getType())) {
                displayBehavior();
            }
        }
    }

    protected String getSdkAppId() {
        // Requires currentAdvertSdk to be set; getSdkPosId has the same requirement.
        return currentAdvertSdk.getMedia_id();
    }

    protected String getSdkPosId() {
        return currentAdvertSdk.getPosition_id();
    }

    public void resume() {
        if (advertUnion != null) advertUnion.resume();
    }

    @Override
    public void onDestroy() {
        // Runs destroy first, which already calls bdController.destroy, then
        // bdController.onDestroy, and finally removes all children.
        destroy();
        if (null != bdController)
            bdController.onDestroy();

        removeAllViews();
    }
}

/*
 * Shows one banner ad described by server JSON, either by laying out image and text from a
 * template inside the JSON or by asking third-party ad SDKs in turn. loadAd picks the path. For
 * SDK alliances, a countdown timer calls switchAlliance on each tick; it moves to the next entry
 * of "alliances" once a failure callback has set switchPending, and stops when the current entry's
 * rto budget runs out. allianceIndex, remainingTimeout, switchPending and the click and impression
 * URL arrays are shared by the SDK callbacks, the timer and the view's own click and visibility
 * handlers. Results go to the AdViewListener and to tracking URLs through AdUtils and HttpHelper.
 */
package com.dordevel.ffadsdk.AdViews.Layout;

import android.app.Activity;
import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dordevel.ffadsdk.AdApp;
import com.dordevel.ffadsdk.AdViews.adview.AdViewListener;
import com.dordevel.ffadsdk.Common.config.Constants;
import com.dordevel.ffadsdk.Common.Downloader.ImageDownloader;
import com.dordevel.ffadsdk.Common.handler.ByteCallback;
import com.dordevel.ffadsdk.Common.handler.HttpHelper;
import com.dordevel.ffadsdk.Common.jump.UrlJumper;
import com.dordevel.ffadsdk.Common.ui.AdUtils;
import com.dordevel.ffadsdk.Common.ui.CountDownTimer2;
import com.dordevel.ffadsdk.Common.ui.DisplayUtils;
import com.dordevel.ffadsdk.Common.ui.Logger;
import com.dordevel.ffadsdk.R;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context passed in must be an Activity, because the constructor and the SDK branches cast it;
 * call destroy when the banner is discarded so the timer and SDK views are released.
 */
public class BannerAdView extends RelativeLayout {
    private String appId = "";
    private String adId = "";
    private AdViewListener listener;             // 广告事件监听器
    private CountDownTimer2 countdownTimer;       // 计时器
    /**
     * Also sent as the last argument of every alliance status report. Once the chain runs past the
     * last entry it is left equal to the array length.
     */
    private int allianceIndex;                    // 联盟下标
    /**
     * Set to true only by an SDK failure callback. The next timer tick reads it in switchAlliance,
     * which clears it when it moves to the next alliance.
     */
    private boolean switchPending;                // 是否切换联盟
    /**
     * Lowered by Constants.TICK_INTERVAL on each tick and reset to the next entry's rto on a
     * switch. Once it is at or below zero, reportAllianceResult drops late results.
     */
    private int remainingTimeout;                 // 联盟广告请求超时时间
    private Context context;                      // 上下文对象
    private int screenHeight = 854;               // 手机分辨率
    private int screenWidth = 480;                  // 手机分辨率
    private double density;                     // 分辨率密度
    private int defaultHeight = 38;

    private UnifiedBannerView unifiedBannerView;        // Q联盟
    private com.baidu.mobads.d_2 baiduView;      // 百度联盟

    private int pendingCount = 0;
    private int retryCount = 0;

    /**
     * inflate with this view as root attaches the layout and returns this view, so removeBanner
     * takes the whole banner out of its parent.
     */
    private View rootView = null;
    private TextView titleLabel = null;   // 标题，推广语
    private TextView descLabel = null;            // 描述

    private Button closeButton;
    /**
     * Set only by renderBanner. SDK-served ads leave it empty, so a click on the container then
     * only logs.
     */
    private String landingUrl;
    /**
     * clickUrls and monitorUrls are replaced whenever a new ad or alliance entry is chosen, so
     * click and impression reports always follow the entry currently shown or being tried.
     */
    private JSONArray clickUrls;
    private JSONArray monitorUrls;
    private TTAdNative adNative;

    private RelativeLayout adContainer;
    private RelativeLayout contentLayout;
    private Boolean monitorsSent = false;
    /**
     * Set only when a toutiao express ad finishes rendering; this class never adds it to its own
     * layout.
     */
    private View expressView;

    /**
     * 自定义 banner 广告
     *
     * @param context  上下文
     * @param listener 广告事件监听器
     */
    public BannerAdView(Context context, AdViewListener listener) {
        super(context);

        this.listener = listener;
        this.monitorsSent = false;

        // The cast throws unless the context is an Activity.
        density = AdUtils.getDensity((Activity) context);// 获取手机密度
        this.screenWidth = AdUtils.getScreenSize(context.getApplicationContext());
        this.screenHeight = AdUtils.getScreenSize(context.getApplicationContext());

        this.context = context;

        rootView = inflate(context, R.layout.ff_adview_layout, this);

        adContainer = (RelativeLayout) findViewById(R.id.adview_container);
        contentLayout = findViewById(R.id.content);

        titleLabel = (TextView) findViewById(R.id.adview_title_lbl);
        descLabel = (TextView) findViewById(R.id.adview_desc_lbl);

        // A click on the template area always notifies the listener, and only opens a page when
        // renderBanner has found a clickthrough URL.
        adContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(null);
                if (TextUtils.isEmpty(landingUrl)) {
                    Logger.info("ffsdk banner 落地页 == null");
                } else {
                    reportClickUrls();
                    UrlJumper.getInstance().openUrl(context, landingUrl);
                    // Opening the landing page also closes the banner, which sends onAdClosed to
                    // the listener.
                    removeBanner(context);
                }
            }
        });
    }

    /**
     * Hands each entry of clickUrls to HttpHelper.downloadBytes and ignores the outcome. Unlike
     * impressions there is no send-once flag, so every click reports again. An entry that cannot
     * be read is skipped, and a null array sends nothing.
     */
    private void reportClickUrls() {
        if (clickUrls != null) {
            for (int i = 0; i < clickUrls.length(); i++) {
                try {
                    final String rurl = (String) clickUrls.get(i);
                    HttpHelper.downloadBytes(context, rurl, new ByteCallback() {
                        @Override
                        public void onSuccess(Object content) {
                        }

                        @Override
                        public void onFailure(Exception e) {
                        }
                    });
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Sends impression URLs at most once per view, though several paths reach here (SDK exposure
     * callbacks, the window turning visible). monitorsSent is only cleared in the constructor, so
     * a second loadAd on the same view sends none. A null monitorUrls sends nothing. Requests are
     * fire-and-forget, and a failed one is not retried.
     */
    private void reportMonitorUrls() {
        if (this.monitorsSent || monitorUrls == null) {
            return;
        }
        for (int i = 0; i < monitorUrls.length(); i++) {
            try {
                final String murl = (String) monitorUrls.get(i);
                HttpHelper.downloadBytes(context, murl, new ByteCallback() {
                    @Override
                    public void onSuccess(Object content) {
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
            } catch (JSONException e) {
            }

        }
        // Set after the loop, so an empty array also counts as sent.
        this.monitorsSent = true;
    }

    /**
     * Clearing the field makes repeated calls harmless. Success callbacks, tryAlliance and
     * switchAlliance may all call this after the timer is already gone.
     */
    private void cancelTimer() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Reads only the first entry of "ads". A styletype other than BANNER is reported and nothing
     * is shown. Type 2 draws the JSON template directly, type 3 starts the alliance chain at index
     * 0, and any other type does nothing.
     */
    public void loadAd(final JSONObject json) {
        final JSONArray array = json.optJSONArray("ads");
        this.appId = json.optString("appid");
        final JSONObject ad = array.optJSONObject(0);
        this.adId = ad.optString("adid");
        final String adType = ad.optString("styletype");
        if (!adType.equals("BANNER")) {
            Logger.info("广告形式错误，此广告形式应为 banner");
            AdUtils.reportAdError(context, appId, adId, 10008, "", "");
            return;
        }
        int type = ad.optInt("type");
        switch (type) {
            case 2:  // 直投
                // The listener hears onAdReady before the template is parsed, so it still fires
                // when renderBanner then fails.
                listener.onAdReady(null);
                clickUrls = ad.optJSONArray("acurls");
                monitorUrls = ad.optJSONArray("murls");
                renderBanner(ad, null);

                break;
            case 3:  // 联盟
                final JSONArray arr = ad.optJSONArray("alliances");
                if (arr == null) {
                    Logger.info("ffsdk banner sdk arr  === null");
                    AdUtils.reportAdError(context, appId, adId, 10010, "", "");
                    return;
                }
                // Resets the chain so a reused view starts from the first alliance with no stale
                // failure flag.
                this.allianceIndex = 0;
                this.switchPending = false;
                final JSONObject unionObj = arr.optJSONObject(allianceIndex);
                if (unionObj == null) {
                    Logger.info("ffsdk banner unionObj obj === null");
                    AdUtils.reportAdError(context, appId, adId, 10011, "", "");
                    return;
                }

                int atype = unionObj.optInt("atype");
                if (atype == 1) {
                    final JSONObject sdkobj = unionObj.optJSONObject("sdk");
                    // The first entry's rto becomes the budget that switchAlliance counts down.
                    this.remainingTimeout = sdkobj.optInt("rto");           // 过期时间
                    //  开一个倒计时, 用来控制联盟轮询
                    cancelTimer();
                    // 100000 is only an outer cap. The chain normally ends earlier through
                    // cancelTimer on success, timeout or running out of entries. The timer is
                    // created before the SDK load so a success callback's cancelTimer has a timer
                    // to stop.
                    this.countdownTimer = new CountDownTimer2(context, 100000, Constants.TICK_INTERVAL) {
                        @Override
                        public void onTick(long l) {
                            switchAlliance(ad);
                        }

                        @Override
                        public void onFinish() {

                        }
                    }.start();

                    this.loadAllianceSdk(ad);
                } else if (atype == 2) {
                    // An atype 2 entry is shown at once from its template, with no timer.
                    tryAlliance(ad, unionObj);

                }
                break;
        }
    }

    /**
     * Runs once per tick. For example, with an rto of three ticks and no failure, the budget drops
     * to two, one and then zero ticks; at zero the timer stops and the current entry is reported.
     * If a failure sets switchPending before the second tick, that tick moves to index 1 and, for
     * atype 1, reloads the budget from that entry's rto.
     */
    private void switchAlliance(JSONObject ad) {

        remainingTimeout -= Constants.TICK_INTERVAL;
        final JSONArray arr = ad.optJSONArray("alliances");

        if (remainingTimeout >= 0 && this.switchPending) {
            allianceIndex += 1;
            // Past the last entry the chain ends and nothing more is reported or shown.
            if (allianceIndex >= arr.length()) {
                cancelTimer();                          // 联盟没下发数据
                return;
            }
            this.switchPending = false;
            JSONObject unionObj = arr.optJSONObject(allianceIndex);
            int atype = unionObj.optInt("atype");
            if (atype == 1) {
                JSONObject sdkobj = unionObj.optJSONObject("sdk");
                // Each atype 1 entry gets its own budget, not what was left of the previous one.
                remainingTimeout = sdkobj.optInt("rto");
                loadAllianceSdk(ad);
            } else if (atype == 2) {
                tryAlliance(ad, unionObj);
            }
        } else if (remainingTimeout <= 0) {
            cancelTimer();
            // 请求联盟超时了,监测最后请求的那个联盟
            if (allianceIndex < arr.length()) {
                JSONObject unionObj = arr.optJSONObject(allianceIndex);
                int atype = unionObj.optInt("atype");
                if (atype == 1) {
                    String requrl = unionObj.optString("requrl");
                    // On timeout an atype 1 entry is reported with status "10" and its index.
                    AdUtils.reportUrl(context, requrl, "10", "" + allianceIndex);
                } else if (atype == 2) {
                    // An atype 2 entry reached at timeout is still shown from its template.
                    tryAlliance(ad, unionObj);
                }
            }
        }
    }

    /**
     * Ends the chain by showing an entry whose content is a template in its "code" field. The
     * timer is stopped, this entry's URLs are used, and its requrl is reported with status "10"
     * and the current index.
     */
    private void tryAlliance(JSONObject ad, JSONObject unionObj) {
        cancelTimer();
        listener.onAdReady(null);
        clickUrls = unionObj.optJSONArray("acurls");
        monitorUrls = unionObj.optJSONArray("murls");
        renderBanner(ad, unionObj);
        String requrl = unionObj.optString("requrl");
        AdUtils.reportUrl(context, requrl, "10", "" + allianceIndex);
    }

    /**
     * Starts the SDK named by the current entry's sdk.sn. Click and impression URLs switch to this
     * entry before any SDK answers. Success callbacks report and stop the timer; failure callbacks
     * set switchPending and report, and the next tick moves on. An unknown sn loads nothing and
     * never sets switchPending, so the chain only ends when the budget runs out.
     */
    private void loadAllianceSdk(JSONObject ad) {
        final JSONArray arr = ad.optJSONArray("alliances");
        if (allianceIndex >= arr.length()) {
            cancelTimer();
            return;
        }
        final JSONObject jobject = arr.optJSONObject(allianceIndex);

        clickUrls = jobject.optJSONArray("acurls");
        monitorUrls = jobject.optJSONArray("murls");

        JSONObject sdkobj = jobject.optJSONObject("sdk");
        final String unionName = sdkobj.optString("sn");

        if (unionName.equals("UNION_BAIDU")) {
            String appid = sdkobj.optString("sappid");
            String adid = sdkobj.optString("sadid");
            // The static call with the alliance app id is made before the view is constructed.
            com.baidu.mobads.d_2.a(context, appid);

            baiduView = new com.baidu.mobads.d_2(context, adid);

            Logger.debug("baiduView ==== 开始 ");

            // Here onAdReady fires before the SDK has answered. The view is not added to this
            // layout; getBaiduView exposes it.
            listener.onAdReady(null);

            // Of the callbacks below, the one taking the view reports success and stops the timer,
            // the one taking a String is the failure path, and those taking a JSONObject forward
            // exposure, click and close.
            baiduView.a(new com.baidu.mobads.e_2() {
                @Override
                public void a(com.baidu.mobads.d_2 adview) {
                    reportAllianceResult(true, ad);
                    cancelTimer();
                    Logger.debug("onAdReady ==== null ");
                }

                @Override
                public void a() {
                    Logger.debug("onAdSwitch ==== null ");
                }

                @Override
                public void a(String reason) {
                    switchPending = true;
                    reportAllianceResult(false, ad);
                    listener.onAdError(reason);
                    AdUtils.reportAdError(context, appId, adId, 0, unionName, reason);
                }

                @Override
                public void a(JSONObject inapp) {
                    listener.onAdExposed(null);
                    reportMonitorUrls();
                }

                @Override
                public void b(JSONObject inapp) {
                    listener.onAdClicked(null);
                    reportClickUrls();
                }

                @Override
                public void c(JSONObject inapp) {
                    Logger.debug("onAdClose ==== null ");
                }
            });

        } else if (unionName.equals("UNION_QQ")) {
            String appid = sdkobj.optString("sappid");
            String adid = sdkobj.optString("sadid");

            // The UnifiedBannerView is not added to this layout; getUnifiedBannerView exposes it.
            unifiedBannerView = new UnifiedBannerView((Activity) context, appid, adid, new UnifiedBannerADListener() {

                @Override
                public void onNoAD(AdError adError) {
                    listener.onAdError(adError.getErrorMsg());

                    switchPending = true;	// 标记可切换联盟
                    // 上报请求联盟失败
                    AdUtils.reportAdError(context, appId, adId, 0, unionName, adError.getErrorCode() + "");
                    // The failure is reported only while budget remains and the index is in range;
                    // see reportAllianceResult.
                    reportAllianceResult(false, ad);
                }

                @Override
                public void onADReceive() {
                    reportAllianceResult(true, ad);
                    cancelTimer();
                    // For this SDK the listener hears onAdReady only after an ad arrives, unlike
                    // the UNION_BAIDU branch.
                    listener.onAdReady(null);
                }

                @Override
                public void onADExposure() {
                    listener.onAdExposed(null);
                    reportMonitorUrls();
                }

                @Override
                public void onADClosed() {
                    listener.onAdClosed(null);
                }

                @Override
                public void onADClicked() {
                    listener.onAdClicked(null);
                    reportClickUrls();
                }

                @Override
                public void onADLeftApplication() {

                }

                @Override
                public void onADOpenOverlay() {
                }

                @Override
                public void onADCloseOverlay() {
                }
            });
            // 设置广告轮播时的刷新间隔
            unifiedBannerView.setRefresh(30);
            unifiedBannerView.loadAD();
        } else if (unionName.equals("UNION_TOUTIAO")) {
            String appid = sdkobj.optString("sappid");
            String adid = sdkobj.optString("sadid");

            // The sdk app id and ad id are passed on; toutiao handles success and failure in its
            // own callbacks.
            loadToutiaoAd(ad, appid, adid, unionName);

        }

    }

    /**
     * 用模板渲染方式
     *
     * @param ad       广告数据
     * @param alliance 联盟数据
     */
    private void renderBanner(final JSONObject ad, final JSONObject alliance) {
        // Direct ads keep the template JSON in "html" and alliance entries keep it in "code". If
        // it does not parse, or it has no "data" array, an error is reported and nothing is drawn,
        // and onAdExposed is not sent.
        String html = alliance == null ? ad.optString("html") : alliance.optString("code");

        JSONObject object = null;
        try {
            object = new JSONObject(html);
        } catch (JSONException e) {
            AdUtils.reportAdError(context, appId, adId, 10009, "", "");
            Logger.debug("模板数据 ==== null ");
            return;
        }

        // Becomes the page the container's click handler opens.
        landingUrl = object.optString("clickthrough");
        String style = ad.optString("style");
        JSONArray array = object.optJSONArray("data");
        if (array == null) {
            AdUtils.reportAdError(context, appId, adId, 10009, "", "");
            return;
        }

        int width = object.optInt("w");
        int height = object.optInt("h");
        int offsetY = object.optInt("y");
        int offsetX = object.optInt("x");
        // Integer division keeps only the whole part of the aspect ratio: w 640 and h 100 give r
        // 6, so on a 1080 pixel wide screen the banner is 180 high, not about 169.
        int r = width / height;

        MarginLayoutParams params = new MarginLayoutParams(adContainer.getLayoutParams());
        params.topMargin = offsetY;
        params.leftMargin = offsetX;
        // The banner always spans the screen width; the template's w and h only set the ratio,
        // while x and y become the margins.
        params.width = screenWidth;
        params.height = params.width / r;

        LayoutParams layoutParams = new LayoutParams(params);
        adContainer.setLayoutParams(layoutParams);
        // The container and the content layout share the same size and margins.
        contentLayout.setLayoutParams(layoutParams);

        // The tips label text comes from icon.text. INVISIBLE is used when it is empty, so the
        // label keeps its place in the layout.
        JSONObject icon = alliance == null ? ad.optJSONObject("icon") : alliance.optJSONObject("icon");

        TextView tipsLabel = (TextView) findViewById(R.id.ad_tips_lbl);
        String tipsText = icon.optString("text");
        tipsLabel.setVisibility(TextUtils.isEmpty(tipsText) ? View.INVISIBLE : View.VISIBLE);
        tipsLabel.setText(TextUtils.isEmpty(tipsText) ? "" : tipsText);

        // The text's drawn width in pixels, used to pin the label to the bottom-right corner.
        int lineWidth = (int) Layout.getDesiredWidth(tipsLabel.getText(), tipsLabel.getPaint());
        MarginLayoutParams tipLayoutParams = new MarginLayoutParams(tipsLabel.getLayoutParams());
        tipLayoutParams.height = 40;
        // For example, a banner 180 high, 1080 wide and a text 30 wide give a top margin of 124, a
        // left margin of 1004 and a width of 64.
        tipLayoutParams.topMargin = params.height - tipLayoutParams.height - 16;
        tipLayoutParams.leftMargin = params.width - lineWidth * 2 - 16;
        tipLayoutParams.width = (lineWidth + 2) * 2;
        LayoutParams tipTextLayoutParams = new LayoutParams(tipLayoutParams);
        tipsLabel.setLayoutParams(tipTextLayoutParams);

        // The style picks which views are filled from "data". An unknown style leaves them
        // untouched but still lays out the tips label and sends onAdExposed.
        if (style.equals("B_ONLY_IMAGE")) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject material = array.optJSONObject(i);
                int type = material.optInt("type");
                if (type != 0) {
                    continue;
                }

                // Every type 0 material targets the same ImageView, so the last one loads over
                // earlier ones. The view takes the banner's full size rather than the material's
                // own box.
                ImageView imageView = (ImageView) findViewById(R.id.banner_image_view1);
                imageView.setVisibility(VISIBLE);
                int w = material.optInt("w");
                int h = material.optInt("h");
                int y = material.optInt("y");
                int x = material.optInt("x");
                imageView.setLayoutParams(layoutParams);
                String imgUrl = material.optString("content");
                Logger.info("imgString ======= " + imgUrl);
                new ImageDownloader(context, imageView).execute(imgUrl);
            }

        } else if (style.equals("B_IMAGE_TEXT")) {
            // At most two materials are read; type 0 fills the image and type 1 the title, and
            // other types are ignored.
            int length = array.length() < 2 ? array.length() : 2;
            for (int i = 0; i < length; i++) {
                JSONObject material = array.optJSONObject(i);
                int type = material.optInt("type");
                int w, h, y, x;
                switch (type) {
                    case 0:
                        ImageView imageView = (ImageView) findViewById(R.id.banner_image_view1);
                        w = material.optInt("w");
                        h = material.optInt("h");
                        y = material.optInt("y");
                        x = material.optInt("x");

                        MarginLayoutParams marginLayoutParams1 = new MarginLayoutParams(imageView.getLayoutParams());
                        // Material boxes scale by screenWidth/750: on a 1080 pixel wide screen x
                        // 375 becomes a 540 pixel margin and w 100 becomes 144 pixels.
                        marginLayoutParams1.topMargin = y * screenWidth / 750;
                        marginLayoutParams1.leftMargin = x * screenWidth / 750;
                        marginLayoutParams1.width = w * screenWidth / 750;
                        marginLayoutParams1.height = h * screenWidth / 750;
                        LayoutParams layoutParams1 = new LayoutParams(marginLayoutParams1);
                        imageView.setLayoutParams(layoutParams1);

                        imageView.setVisibility(VISIBLE);
                        String imgUrl = material.optString("content");
                        Logger.info("imgString ======= " + imgUrl);

                        new ImageDownloader(context, imageView).execute(imgUrl);
                        break;
                    case 1:
                        w = material.optInt("w");
                        h = material.optInt("h");
                        y = material.optInt("y");
                        x = material.optInt("x");

                        MarginLayoutParams marginLayoutParams2 = new MarginLayoutParams(titleLabel.getLayoutParams());
                        marginLayoutParams2.topMargin = y * screenWidth / 750;
                        marginLayoutParams2.leftMargin = x * screenWidth / 750;
                        marginLayoutParams2.width = w * screenWidth / 750;
                        // The title gets 20 pixels beyond its scaled height here, and 10 in the
                        // text-only styles below.
                        marginLayoutParams2.height = h * screenWidth / 750 + 20;
                        LayoutParams layoutParams2 = new LayoutParams(marginLayoutParams2);
                        titleLabel.setLayoutParams(layoutParams2);

                        titleLabel.setText(material.optString("content"));
                        titleLabel.setVisibility(VISIBLE);
                        break;
                }
            }
        } else if (style.equals("B_DOUBLE_TEXT")) {
            int length = array.length() < 2 ? array.length() : 2;
            for (int i = 0; i < length; i++) {
                JSONObject material = array.optJSONObject(i);
                int w, h, y, x;
                // Unlike B_IMAGE_TEXT, the role comes from position: the first material is the
                // title and the second the description, whatever their type.
                switch (i) {
                    case 0:    //标题
                        w = material.optInt("w");
                        h = material.optInt("h");
                        y = material.optInt("y");
                        x = material.optInt("x");

                        MarginLayoutParams marginLayoutParams1 = new MarginLayoutParams(titleLabel.getLayoutParams());
                        marginLayoutParams1.topMargin = y * screenWidth / 750;
                        marginLayoutParams1.leftMargin = x * screenWidth / 750;
                        marginLayoutParams1.width = w * screenWidth / 750;
                        marginLayoutParams1.height = h * screenWidth / 750 + 10;
                        LayoutParams layoutParams1 = new LayoutParams(marginLayoutParams1);
                        titleLabel.setLayoutParams(layoutParams1);

                        titleLabel.setText(material.optString("content"));
                        titleLabel.setVisibility(VISIBLE);
                        break;
                    case 1:   //描述
                        w = material.optInt("w");
                        h = material.optInt("h");
                        y = material.optInt("y");
                        x = material.optInt("x");

                        MarginLayoutParams marginLayoutParams2 = new MarginLayoutParams(descLabel.getLayoutParams());
                        marginLayoutParams2.topMargin = y * screenWidth / 750;
                        marginLayoutParams2.leftMargin = x * screenWidth / 750;
                        marginLayoutParams2.width = w * screenWidth / 750;
                        marginLayoutParams2.height = h * screenWidth / 750 + 10;
                        LayoutParams layoutParams2 = new LayoutParams(marginLayoutParams2);
                        descLabel.setLayoutParams(layoutParams2);

                        descLabel.setText(material.optString("content"));
                        descLabel.setVisibility(VISIBLE);
                        break;
                }
            }

        } else if (style.equals("B_ONLY_TEXT")) {
            int length = array.length() < 2 ? array.length() : 2;
            for (int i = 0; i < length; i++) {
                JSONObject material = array.optJSONObject(i);
                // Only the first material is used; a second one is read past and ignored.
                if (i == 0) {
                    int w = material.optInt("w");
                    int h = material.optInt("h");
                    int y = material.optInt("y");
                    int x = material.optInt("x");

                    MarginLayoutParams marginLayoutParams1 = new MarginLayoutParams(titleLabel.getLayoutParams());
                    marginLayoutParams1.topMargin = y * screenWidth / 750;
                    marginLayoutParams1.leftMargin = x * screenWidth / 750;
                    marginLayoutParams1.width = w * screenWidth / 750;
                    marginLayoutParams1.height = h * screenWidth / 750 + 10;
                    LayoutParams layoutParams1 = new LayoutParams(marginLayoutParams1);
                    titleLabel.setLayoutParams(layoutParams1);

                    titleLabel.setText(material.optString("content"));
                    titleLabel.setVisibility(VISIBLE);
                }
            }
        }
        // Sent once the layout is done, whatever the style. Impression URLs are not sent here;
        // onWindowVisibilityChanged sends them.
        listener.onAdExposed(null);
    }

    /**
     * Initialises TTAdSdk with the alliance app id on every call, then requests one banner express
     * ad at a width from DisplayUtils for the screen size and a height of 0. On load it reports
     * success, stops the timer and renders the first ad. The listener hears onAdReady only after
     * rendering succeeds.
     */
    private void loadToutiaoAd(final JSONObject ad, String appid, String codeid, final String unionName) {
        TTAdConfig config = new TTAdConfig.Builder()
                .appId(appid)
                .useTextureView(false)
                .appName(AdUtils.getAppName(context))
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(true).directDownloadNetworkType(4, 3)
                .supportMultiProcess(false)//是否支持多进程
                .build();
        // Initialisation uses AdApp's application context, while createAdNative below uses this
        // view's context.
        TTAdSdk.init(AdApp.getAppContext(), config);

        adNative = TTAdSdk.getAdManager().createAdNative(context);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeid)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 90)
                .setExpressViewAcceptedSize(DisplayUtils.getExpressWidth(context, AdUtils.getScreenSize(context)), 0)    //期望模板广告view的size,单位dp
                .build();

        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.debug("load error : " + code + ", " + message);

                // 设置一步步往下加载联盟
                switchPending = true;
                reportAllianceResult(false, ad);
                // 上报请求联盟失败
                AdUtils.reportAdError(context, appId, adId, 0, unionName, code + "");
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result returns without setting switchPending, so the chain does not
                // move to the next alliance and only the timeout ends it.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Success is reported and the timer stopped before the first element is checked
                // for null.
                reportAllianceResult(true, ad);
                cancelTimer();
                TTNativeExpressAd ttNativeExpressAd = ads.get(0);
                if (ttNativeExpressAd == null){
                    return;
                }
                //设置轮播的时间间隔
                ttNativeExpressAd.setSlideIntervalTime(30 * 1000);
                ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        listener.onAdClicked(null);
                        reportClickUrls();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        listener.onAdExposed(null);
                        reportMonitorUrls();
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        //返回view的宽高 单位 dp
                        expressView = view;
                        // The rendered view is kept for getExpressView; it is not attached to this
                        // layout.
                        listener.onAdReady(null);
                    }
                });
                //dislike设置
                ttNativeExpressAd.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value) {
                        // Choosing a dislike reason is passed to the listener as a close.
                        listener.onAdClosed(null);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // Rendering runs after the interaction listener is set, so onRenderSuccess can
                // reach it.
                ttNativeExpressAd.render();

                // 只有下载类广告才设置下载监听
                if (ttNativeExpressAd.getInteractionType() != 4) {
                    return;
                }
                ttNativeExpressAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                    }
                });
            }
        });
    }

    /**
     * 把联盟的获取结果上报给接口
     *
     * @param result 结果
     * @param json   数据
     */
    private void reportAllianceResult(boolean result, JSONObject json) {
        // Reports the current entry's requrl with status "10" on success or "21" on failure, plus
        // the index. Results that arrive after the budget has run out or past the last entry are
        // dropped and the timer stopped, because switchAlliance's timeout branch already made the
        // final report.
        final JSONArray arr = json.optJSONArray("alliances");
        if (allianceIndex >= arr.length() || remainingTimeout <= 0) {
            cancelTimer();
            return;
        }
        JSONObject unionObj = arr.optJSONObject(allianceIndex);
        if (result) {
            String requrl = unionObj.optString("requrl");
            AdUtils.reportUrl(context, requrl, "10", allianceIndex + "");
        } else {
            String requrl = unionObj.optString("requrl");
            AdUtils.reportUrl(context, requrl, "21", allianceIndex + "");
        }
    }

    /**
     * For template ads this is where impression URLs go out, as renderBanner only notifies the
     * listener. For SDK entries, monitorUrls is set before the SDK answers, so becoming visible
     * can also send them. monitorsSent stops later visibility changes from sending them again.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE && monitorUrls != null) {
            reportMonitorUrls();
        }
    }

    /**
     * The listener hears onAdClosed before the banner is detached from its parent.
     */
    private void removeBanner(Context ctx) {
        listener.onAdClosed(null);
        ViewGroup parent = (ViewGroup) rootView.getParent();
        parent.removeView(rootView);

    }

    /**
     * Stops the timer first so no later tick reaches switchAlliance, then releases whichever SDK
     * banner views were created.
     */
    public void destroy() {
        cancelTimer();
        if (unifiedBannerView != null) {
            unifiedBannerView.destroy();
        }

        if (baiduView != null) {
            baiduView.a();
        }
    }

    /**
     * Index of the alliance most recently tried, or the array length once the chain has run past
     * the end.
     */
    public int getAllianceIndex() {
        return allianceIndex;
    }

    /**
     * Null until the UNION_BAIDU branch has run.
     */
    public com.baidu.mobads.d_2 getBaiduView() {
        return baiduView;
    }

    /**
     * Null until the UNION_QQ branch has run.
     */
    public UnifiedBannerView getUnifiedBannerView() {
        return unifiedBannerView;
    }

    /**
     * Null until a toutiao express ad has rendered successfully.
     */
    public View getExpressView() {
        return expressView;
    }
}

/*
 * Wraps one reader-screen advert together with whichever source object it was built from: a
 * TTFeedAd, a NativeUnifiedADData, an e_2, a TDAdvert, or only an image link. The int type picks
 * which source applies. getTitle, getDescription and getCreativeText branch on the type and fall
 * back when the matching object is null. The three SDK constructors stamp the creation time that
 * isExpireTime measures from, and clear drops the references once the ad is no longer needed.
 */
package com.tallatix.android.component.ad.sdk.model;

import android.graphics.drawable.Drawable;

import com.android.toutouyuedu.R;
import com.baidu.a.a.e_2;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.ad.sdk.config.TDAdvertConfig;
import com.tallatix.android.model.json.result.AdvertConfigInfo;

public class TDReaderScreenWrapper implements Comparable {
    public static final int ADVERT_DEFAULT = 4; // 默认广告
    public static final int ADVERT_OWN = 3; // 自有广告
    public static final int ADVERT_GDT = 1; // 广点通广告
    public static final int ADVERT_CSJ = 2; // 穿山甲广告
    public static final int ADVERT_BD = 5; // 百度广告
    /**
     * Default only; every constructor overwrites it with its type argument, and the is...Advert
     * checks below recognise only the values 1 to 5.
     */
    public int type = ADVERT_CSJ;
    /**
     * Only the value 1 makes isShowSubscript true; only the TDAdvert constructor sets it.
     */
    public int showSub = 0;
    public String imageLink; // 广告的图片链接
    public Drawable glideDrawable;
    /**
     * Holds the creation time set by initExpireTime, not an expiry moment; the image-link and
     * TDAdvert constructors leave it at 0.
     */
    public long expireTime;

    public String desc; // 广告描述
    public boolean show;

    public TTFeedAd ttFeedAd;
    public NativeUnifiedADData dataRef;
    public e_2 nativeResponse;
    public TDAdvertStrategyResponse.TDAdvert tdadvert;
    public AdvertConfigInfo.RemainWidget remainWidget;

    public String posId;

    public TDReaderScreenWrapper(TTFeedAd ttFeedAd, int type, String posId, TDAdvertStrategyResponse.TDAdvert tdadvert) {
        this.ttFeedAd = ttFeedAd;
        this.type = type;
        this.tdadvert = tdadvert;
        this.posId = posId;
        initExpireTime();
    }

    public TDReaderScreenWrapper(NativeUnifiedADData dataRef, int type, String posId, TDAdvertStrategyResponse.TDAdvert tdadvert) {
        this.dataRef = dataRef;
        this.type = type;
        this.tdadvert = tdadvert;
        this.posId = posId;
        initExpireTime();
    }

    public TDReaderScreenWrapper(e_2 nativeResponse, int type, String posId, TDAdvertStrategyResponse.TDAdvert tdadvert) {
        this.nativeResponse = nativeResponse;
        this.type = type;
        this.tdadvert = tdadvert;
        this.posId = posId;
        initExpireTime();
    }

    public TDReaderScreenWrapper(String imageLink, int type) {
        this.imageLink = imageLink;
        this.type = type;
    }

    public TDReaderScreenWrapper(TDAdvertStrategyResponse.TDAdvert tdadvert, int type, int showSub) {
        this.tdadvert = tdadvert;
        this.type = type;
        this.showSub = showSub;
    }

    public void setRemainWidget(AdvertConfigInfo.RemainWidget remainWidget) {
        this.remainWidget = remainWidget;
    }

    /**
     * Called only by the three SDK constructors, so only SDK-built wrappers age from their
     * creation.
     */
    private void initExpireTime() {
        this.expireTime = CommonUtils.getCurrentTime();
    }

    public boolean isExpireTime() {
        // Age is measured from expireTime; with expireTime at 0 the age equals the whole current
        // time value. Math.abs makes a clock moved backwards count as elapsed time too.
        return Math.abs(CommonUtils.getCurrentTime() - expireTime) > TDAdvertConfig.SDK_EXPIRE_TIME;
    }

    public Drawable getGlideDrawable() {
        return glideDrawable;
    }

    public void setGlideDrawable(Drawable glideDrawable) {
        this.glideDrawable = glideDrawable;
    }

    public String getDescription() {
        // Own adverts read the creativity without a null check, so tdadvert and its creativity
        // must be set; after clear(false) tdadvert is null.
        if (isOwnAdvert()) {
            return tdadvert.getAd_creativity().getSubtitle();
        } else if (isCsjAdvert() && ttFeedAd != null) {
            return ttFeedAd.getDescription();
        } else if (isGdtAdvert() && dataRef != null) {
            return dataRef.getDesc();
        } else if (isBdAdvert() && nativeResponse != null) {
            return nativeResponse.b();
        }
        // Reached for the default type, or when the matching SDK object is null, and returns
        // whatever desc holds, possibly null.
        return desc;
    }

    public String getTitle() {
        if (isOwnAdvert()) {
            return tdadvert.getAd_creativity().getTitle();
        } else if (isCsjAdvert() && ttFeedAd != null) {
            return ttFeedAd.getTitle();
        } else if (isGdtAdvert() && dataRef != null) {
            return dataRef.getTitle();
        } else if (isBdAdvert() && nativeResponse != null) {
            return nativeResponse.a();
        }
        // Unlike getDescription, an unmatched type gives an empty string rather than a field
        // value.
        return "";
    }

    public String getCreativeText() {
        if (isOwnAdvert()) {
            return getOwnCreativeText();
        } else if (isCsjAdvert() && ttFeedAd != null) {
            return getCsjCreativeText(ttFeedAd);
        } else if (isGdtAdvert() && dataRef != null) {
            return getGdtCreativeText(dataRef);
        } else if (isBdAdvert() && nativeResponse != null) {
            return getBdCreativeText(nativeResponse);
        }
        return "";
    }

    private String getCsjCreativeText(TTFeedAd ttFeedAd) {
        // Example: interaction type 4 gives the download label, 5 gives the call label, and any
        // other value, such as 3, gives the default label from the string resource.
        switch (ttFeedAd.getInteractionType()) {
            case 4: // 下载类
                return "立即下载";
            case 5: // 拨打电话类
                return "立即拨打";
            default:
                return CommonUtils.getString(R.string.advert_click_creative_def);
        }
    }

    private String getGdtCreativeText(NativeUnifiedADData dataRef) {
        return getCreativeText(dataRef != null && dataRef.isAppAd());
    }

    private String getBdCreativeText(e_2 data) {
        return getCreativeText(data != null && data.j());
    }

    private String getOwnCreativeText() {
        return getCreativeText(tdadvert != null && tdadvert.getAd_creativity() != null && tdadvert.getAd_creativity().isDownload());
    }

    /**
     * Shared by the GDT, e_2 and own-advert paths: only a download ad gets the download label.
     */
    private String getCreativeText(boolean isDownload) {
        return isDownload ? "立即下载" : CommonUtils.getString(R.string.advert_click_creative_def);
    }

    public boolean isCsjAdvert() {
        // The literal 2 equals ADVERT_CSJ; likewise 1, 4, 3 and 5 below match ADVERT_GDT,
        // ADVERT_DEFAULT, ADVERT_OWN and ADVERT_BD.
        return type == 2;
    }

    public boolean isGdtAdvert() {
        return type == 1;
    }

    public boolean isDefaultAdvert() {
        return type == 4;
    }

    public boolean isOwnAdvert() {
        return type == 3;
    }

    public boolean isBdAdvert() {
        return type == 5;
    }

    public boolean isSdkAdvert() {
        return isCsjAdvert() || isGdtAdvert() || isBdAdvert();
    }

    public boolean isOnlyImgStyle() {
        if (isOwnAdvert()) {
            // tdadvert is checked for null but its creativity is not, so the creativity must be
            // set for own adverts.
            if (null != tdadvert && tdadvert.getAd_creativity().styleImg()) {
                return true;
            }
        }
        return false;
    }

    public boolean isShowSubscript() {
        return showSub == 1;
    }

    /**
     * With isScreenOff true, the only effect is resuming GDT data and nothing is released. With
     * false, a GDT ad is destroyed first, then the drawable and source references are dropped for
     * types 1, 2, 3 and 5, while default adverts keep their fields. Synchronized so two clears on
     * one wrapper do not interleave.
     */
    public synchronized void clear(boolean isScreenOff) {

        if (isGdtAdvert() && dataRef != null) {
            if (isScreenOff) {
                dataRef.resume();
            } else {
                dataRef.destroy();
                tdadvert = null;
                dataRef = null;
                nativeResponse = null;
            }
        }

        if (!isScreenOff) {
            if (isCsjAdvert() || isGdtAdvert() || isOwnAdvert() || isBdAdvert()) {
                glideDrawable = null;
                ttFeedAd = null;
                tdadvert = null;
                nativeResponse = null;
            }
        }
    }

    @Override
    public int compareTo(Object o) {
        // Every pair of wrappers compares as equal, so a stable sort keeps their existing order.
        return 0;
    }
}

/*
 * Static helpers the advert code uses to decide whether a slot is the splash slot, whether a
 * cached SDK advert is due for reload, which kind of network is active, and the cache time and
 * state of the limited-time-free mode. Configuration comes from TDAdvertManagerController,
 * TDAdCache and the user manager.
 */
package com.tallatix.android.component.ad.sdk.utils;

import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.manager.UserManager;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.ad.sdk.cache.TDAdCache;
import com.tallatix.android.component.ad.sdk.controller.TDAdvertManagerController;
import com.tallatix.android.component.ad.sdk.model.TDAdvertStrategyResponse;
import com.tallatix.android.model.NetworkInfo;

/**
 * @description 广告帮助类
 */
public class TDAdvertUtil {
    /**
     * A private constructor keeps this class static-only.
     */
    private TDAdvertUtil() {
    }

    /**
     * A null or empty ID returns false. Any other ID must equal the literal exactly.
     */
    public static boolean isSplashAd(String posId) {
        if (TextUtils.isEmpty(posId)) {
            return false;
        }
        return TextUtils.equals("65", posId);
    }


    /**
     * SDK广告是否已到达缓存重新加载周期
     *
     * @return true:表示到达重新加载广告周期 ; false:表示未达到
     */
    public static boolean isReLoadSdkAdvert(String posId, TDAdvertStrategyResponse.TDAdvert advert) {
        // This short-circuits: a non-SDK advert returns false without consulting the cache. The
        // advert must be non-null.
        return advert.isSdkAd() && TDAdCache.getInstance().isReLoadSdkOrCptAdvert(posId);
    }

    /**
     * sdk 广告或者cpt广告是否已过期
     *
     * @return true:已过期，需要重新拉取
     */
    public static boolean isSdkOrCptCacheAdvertTimeOut(String posId) {
        TDAdvertStrategyResponse.TDAdvert advert = TDAdvertManagerController.getInstance().getTDAdvertByPosId(posId);
        //没有获取到广告位信息
        if (advert == null) {
            return true;
        }
        return isReLoadSdkAdvert(posId, advert);
    }


    /**
     * 是否是wifi环境
     */
    public static boolean isWifiNet() {
        NetworkInfo networkInfo = CommonUtils.getNetworkInfo();
        if (networkInfo.isConnectToNetwork() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * This is not the negation of isWifiNet: with no connection, both return false.
     */
    public static boolean isNotWifiNet() {
        NetworkInfo networkInfo = CommonUtils.getNetworkInfo();
        if (networkInfo.isConnectToNetwork() && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }


    public static String getLimitTimeFreeAdvertCacheTime() {
        String expireTime;
        UserManager userManager = ApplicationData.instance.getDataManager();
        // A null manager or an empty stored value falls back to the string "20", so callers always
        // get a non-empty value.
        if (userManager == null || TextUtils.isEmpty(userManager.getLimitTimeFreeCacheTime())) {
            expireTime = String.valueOf(20);
        } else {
            expireTime = userManager.getLimitTimeFreeCacheTime();
        }
        return expireTime;
    }

    public static boolean isLimitTimeFreePeriod() {
        return TDAdvertManagerController.getInstance().isLimitTimeFreeAd();
    }
}

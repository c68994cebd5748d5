/*
 * Runs a third-party login in two steps: the social SDK fetches the chosen platform's
 * authorization and profile, then BuyBookHelper logs in to the server with them. The three public
 * methods differ only in the SDK platform and the platform string sent to the server. The profile
 * is also copied into the static fields of ApiUrls. The error and cancel paths both end with
 * callback(null).
 */
package com.tallatix.android.common.manager;

import android.app.Activity;

import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.model.CallBackInterface;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 第三方登录：先经友盟取得平台授权和用户信息，再登录服务器，结果（RegisterLoginInfo）交给回调
 */
public class ThirdPartyLoginManager {

    public void qqLogin(Activity activity, CallBackInterface callback, String type) {
        login(activity, SHARE_MEDIA.QQ, "tecent_qq", callback, type);
    }

    public void weiboLogin(Activity activity, CallBackInterface callback, String type) {
        login(activity, SHARE_MEDIA.SINA, "sina_weibo", callback, type);
    }

    public void wechatLogin(Activity activity, CallBackInterface callback, String type) {
        login(activity, SHARE_MEDIA.WEIXIN, "tecent_wx", callback, type);
    }

    private void login(Activity activity, SHARE_MEDIA media, String platform, CallBackInterface callback, String type) {
        UMShareAPI.get(activity).getPlatformInfo(activity, media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share, int action, Map<String, String> data) {
                // uid, accessToken, name and iconurl are read from the SDK's profile map; a
                // missing key leaves that field null.
                ApiUrls.openId = data.get("uid");
                ApiUrls.accessToken = data.get("accessToken");
                ApiUrls.nickname = data.get("name");
                ApiUrls.avatarUrl = data.get("iconurl");
                new BuyBookHelper().thirdPartyLogin(activity, platform, ApiUrls.openId, ApiUrls.accessToken,
                        ApiUrls.nickname, ApiUrls.avatarUrl, true, callback, type);
            }

            @Override
            public void onError(SHARE_MEDIA share, int action, Throwable t) {
                CommonUtils.showToast("授权失败", false);
                callback.callBack(null);
            }

            @Override
            public void onCancel(SHARE_MEDIA share, int action) {
                // Cancelling shows no toast; the caller only gets the null result.
                callback.callBack(null);
            }
        });
    }
}

/*
 * Static holders that third-party authorization fills; they stay null until the first
 * authorization and are read for the server login.
 */
package com.tallatix.android.common.manager;

/**
 * 第三方登录授权后取得的账号信息，发起三方登录（DialogHelper.startThirdPartyLogin）时读取。
 */
public class ApiUrls {

    public static String openId;
    public static String accessToken;
    public static String nickname;
    public static String avatarUrl;

    private ApiUrls() {
    }
}

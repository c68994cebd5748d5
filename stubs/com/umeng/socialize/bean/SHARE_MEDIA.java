/*
 * Stand-in for the closed Umeng share SDK's com.umeng.socialize.bean.SHARE_MEDIA, which no
 * package registry serves. Only the platforms the project shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA("com.sina.weibo"),
    QZONE("com.tencent.mobileqq"),
    QQ("com.tencent.mobileqq"),
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm");

    private final String mClientPackage;

    SHARE_MEDIA(String clientPackage) {
        mClientPackage = clientPackage;
    }

    /**
     * The package of the client app a share to this platform goes through.
     */
    public String getClientPackage() {
        return mClientPackage;
    }
}

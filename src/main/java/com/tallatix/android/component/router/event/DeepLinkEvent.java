/*
 * Immutable event carrying a type, a URL and an optional deep link from outside entry points to
 * the home page; the values are fixed in the constructor and only read through getters.
 */
package com.tallatix.android.component.router.event;

/**
 * 从外部（scheme、开屏广告点击）带进来、待首页打开的链接
 */
public class DeepLinkEvent {

    /**
     * 事件类型，首页只处理 69634
     */
    private final int type;
    /**
     * 要打开的地址（交给 UrlRouter）
     */
    private final String url;
    /**
     * 广告带的应用内直达链接，可为空
     */
    private final String deepLink;

    public DeepLinkEvent(int type, String url, String deepLink) {
        this.type = type;
        this.url = url;
        this.deepLink = deepLink;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getDeepLink() {
        return deepLink;
    }
}

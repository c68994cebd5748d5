/*
 * Stand-in for the closed Tencent GDT SDK: com.qq.e.ads.banner.ADSize, the size of the legacy
 * BannerView. Only the members this project calls.
 */
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}

/*
 * Shelf item of the ad type that holds display text and a target link. The default placeholder has
 * a fixed caption and no link, and copyAdInfo can fill it in later by copying fields into the same
 * object instead of replacing it.
 */
package com.tallatix.android.model;

/**
 * 书架顶部的广告位
 */
public class BookAdInfo extends BookShelfItemInfo {

    private static final long serialVersionUID = 1L;

    private static final String DEFAULT_NAME = "精彩推荐";

    private String name; // 广告文案
    private String linkUrl; // 点击跳转地址

    public BookAdInfo() {
    }

    public BookAdInfo(String name, String linkUrl) {
        this.name = name;
        this.linkUrl = linkUrl;
    }

    /**
     * 广告数据到达之前占位用的广告位
     */
    public static BookAdInfo getDefaultAdInfo() {
        return new BookAdInfo(DEFAULT_NAME, null);
    }

    /**
     * 把 source 的内容复制到 target，书架上已有的广告位对象保持不变
     */
    public static void copyAdInfo(BookAdInfo target, BookAdInfo source) {
        if (target == null || source == null) {
            return;
        }
        // Copying fields keeps the target object in place, so any list already holding it shows
        // the new text and link; a null on either side leaves target unchanged.
        target.name = source.name;
        target.linkUrl = source.linkUrl;
    }

    @Override
    public int getType() {
        return TYPE_AD;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}

/*
 * One picture-and-link pair with plain accessors; either string may be null.
 */
package com.tallatix.android.model.json.result;

/**
 * 搜索页运营位
 */
public class SearchOperate {

    private String picture; // 图片
    private String linkUrl; // 跳转地址

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}

/*
 * One image-and-link pair with plain accessors; neither string is checked, so either may be null.
 */
package com.tallatix.android.model.json.result;

/**
 * 签到页的一个运营位
 */
public class DailyOperation {

    private String imgUrl; // 图片
    private String linkUrl; // 跳转地址

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}

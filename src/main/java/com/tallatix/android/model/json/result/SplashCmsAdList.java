/*
 * Wraps a list of SplashCmsAd entries, each a picture address with a link.
 */
package com.tallatix.android.model.json.result;

import java.util.List;

/**
 * 启动页运营图列表（/ci/loadingPic/list）
 */
public class SplashCmsAdList {

    /**
     * Null until set.
     */
    private List<SplashCmsAd> list;

    public List<SplashCmsAd> getList() {
        return list;
    }

    public void setList(List<SplashCmsAd> list) {
        this.list = list;
    }

    /**
     * Static, so entries can be built without an enclosing SplashCmsAdList.
     */
    public static class SplashCmsAd {
        private String picUrl; // 图片地址
        private String linkUrl; // 点击跳转地址

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }
    }
}

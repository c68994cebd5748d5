/*
 * Holds one page address string.
 */
package com.tallatix.android.model.json.result;

/**
 * 鱼塘社区页面地址
 */
public class YuTangResult {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * Holds the texts, links, image, package name and page-supplied tag and button URLs for a browser
 * dialog as plain mutable fields; every field starts as null until its setter is called.
 */
package com.tallatix.android.ui.view.browser.dialog;

/**
 * 类描述：浏览器信息类
 */
public class BrowserInfo {

    /**
     * Public code constant; no method in this class reads it.
     */
    public static final String DEFAULT_CODE = "1001";
    /**
     * 标题
     */
    private String title;

    /**
     * 内容
     */
    private String content;

    /**
     * 确定按钮
     */
    private String positiveText;

    /**
     * 取消按钮
     */
    private String negativeText;

    /**
     * 链接
     */
    private String linkUrl;

    /**
     * 图片
     */
    private String imageUrl;

    /**
     * 包名
     */
    private String packageName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * 页面传入的对话框标识，以及确定、取消时要打开的地址和提示文字
     */
    private String tag;
    private String positiveUrl;
    private String negativeUrl;
    /**
     * Written only through setTipText; this class offers no getter for it.
     */
    private String tipText;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getPositiveUrl() {
        return positiveUrl;
    }

    public void setPositiveUrl(String positiveUrl) {
        this.positiveUrl = positiveUrl;
    }

    public String getNegativeUrl() {
        return negativeUrl;
    }

    public void setNegativeUrl(String negativeUrl) {
        this.negativeUrl = negativeUrl;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }
}

/*
 * Holds one push notification for display, with its title and text, an optional link and a time
 * stamp. The time is kept as a string, so this class does no date parsing.
 */
package com.tallatix.android.model;

/**
 * 一条推送通知
 */
public class PushInfo {

    private String pushTitle; // 通知标题
    private String pushInfo; // 通知内容
    private String pushUrl; // 点击打开的地址，可为空
    private String pushTime; // 推送时间，为空的不展示

    public String getPushTitle() {
        return pushTitle;
    }

    public void setPushTitle(String pushTitle) {
        this.pushTitle = pushTitle;
    }

    public String getPushInfo() {
        return pushInfo;
    }

    public void setPushInfo(String pushInfo) {
        this.pushInfo = pushInfo;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public String getPushTime() {
        return pushTime;
    }

    public void setPushTime(String pushTime) {
        this.pushTime = pushTime;
    }
}

/*
 * Describes one launch logo ad: an image, a click target, and a display window from startTime to
 * endTime stored as longs. Nothing here tests the window or checks that start comes before end;
 * both read 0 until set.
 */
package com.tallatix.android.model.json.result;

import java.util.List;

/**
 * 启动页 Logo 广告（/ci/LoadingLogo/list 返回 AdvertList）
 */
public class AdvertResult {

    private String picUrl; // 图片地址
    private String linkUrl; // 点击跳转地址
    private long startTime; // 开始展示时间
    private long endTime; // 结束展示时间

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

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Container for several ads; list is null until set, which is different from an empty list.
     */
    public static class AdvertList {

        private List<AdvertResult> list;

        public List<AdvertResult> getList() {
            return list;
        }

        public void setList(List<AdvertResult> list) {
            this.list = list;
        }
    }
}

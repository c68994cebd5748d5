/*
 * Holds the heading of a block of promoted items and whether it offers a "more" entry, as plain
 * fields with accessors.
 */
package com.tallatix.android.model.json.result;

/**
 * 签到页运营位模块的标题与“更多”入口
 */
public class DailyOperationMore {

    private String moduleName; // 模块名
    /**
     * Boxed Integer, so it can be null; unboxing null throws NullPointerException, so test with
     * Integer.valueOf(1).equals(haveMore) or check null first.
     */
    private Integer haveMore; // 1 显示“更多”
    private String moreLinkUrl; // “更多”跳转地址

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public Integer getHaveMore() {
        return haveMore;
    }

    public void setHaveMore(Integer haveMore) {
        this.haveMore = haveMore;
    }

    public String getMoreLinkUrl() {
        return moreLinkUrl;
    }

    public void setMoreLinkUrl(String moreLinkUrl) {
        this.moreLinkUrl = moreLinkUrl;
    }
}

/*
 * Holds what is left after a chapter purchase and the chapters that can now be fetched, as plain
 * fields with getters and setters.
 */
package com.tallatix.android.model.json.result;

import java.util.List;

/**
 * 批量购买章节的结果：购买后的余额及可下载的章节
 */
public class CheckPayResult {

    /**
     * Both balances are primitive ints, so an unset balance reads as 0, never null.
     */
    private int tadou; // 剩余塔豆
    private int taquan; // 剩余塔券
    /**
     * The host is kept once here rather than on each chapter entry.
     */
    private String domain; // 章节下载地址的域名
    /**
     * May be null when unset.
     */
    private List<BatchDownloadListResultInfo> chapters; // 已购买、可下载的章节

    public int getTadou() {
        return tadou;
    }

    public void setTadou(int tadou) {
        this.tadou = tadou;
    }

    public int getTaquan() {
        return taquan;
    }

    public void setTaquan(int taquan) {
        this.taquan = taquan;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public List<BatchDownloadListResultInfo> getChapters() {
        return chapters;
    }

    public void setChapters(List<BatchDownloadListResultInfo> chapters) {
        this.chapters = chapters;
    }
}

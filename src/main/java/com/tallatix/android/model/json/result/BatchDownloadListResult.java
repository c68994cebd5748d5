/*
 * Plain holder for a batch-download listing: the book, its chapter entries, discount options, a
 * domain string, and price and membership fields, each with a getter and setter. isMemberUser() is
 * the only derived accessor.
 */
package com.tallatix.android.model.json.result;

import com.tallatix.android.model.BookInfo;

import java.util.List;

public class BatchDownloadListResult {
    private BookInfo bookInfo;
    /**
     * Each entry is a BatchDownloadListResultInfo, which sorts by chapter number and has methods
     * that prefix a domain onto its chapter URL.
     */
    private List<BatchDownloadListResultInfo> chapters;
    private List<BatchDownloadListResultDiscounts> discounts;
    private String domain;
    private boolean isActivity;
    private boolean isFree;
    /**
     * Boxed, so it stays null when never set; unboxing that null into an int throws
     * NullPointerException.
     */
    private Integer userStatus;

    /**
     * Unlike isMemberUser, this code has no boolean helper here and is returned as the raw int.
     */
    private int isOnlyWhole;    //是否仅支持全本购买,1 仅支持全本购买 0 全本+分章购买
    private int memberDiscounts;//判断是否打折，0，不打折，1，返回不为零是会员折扣
    private int isMemberUser;   //用户是否为会员 1是 0不是
    private int wholePrice;     //全本价格
    private int onlyWholePrice; //纯全本时展示的价格
    private int vipPrice;       //会员价格
    private int tadou;
    private int taquan;
    /**
     * Defaults to "", so the getter gives an empty string rather than null unless the setter is
     * passed null.
     */
    private String firstRechargeMsg = "";

    public boolean isMemberUser() {
        // True only for exactly 1; 0 or any other code gives false, while getIsMemberUser()
        // returns the raw code.
        return isMemberUser == 1;
    }

    public int getIsMemberUser() {
        return isMemberUser;
    }

    public void setIsMemberUser(int isMemberUser) {
        this.isMemberUser = isMemberUser;
    }

    public int getMemberDiscounts() {
        return memberDiscounts;
    }

    public void setMemberDiscounts(int memberDiscounts) {
        this.memberDiscounts = memberDiscounts;
    }

    public BookInfo getBookInfo() {
        return bookInfo;
    }

    public void setBookInfo(BookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    public List<BatchDownloadListResultInfo> getChapters() {
        return chapters;
    }

    public void setChapters(List<BatchDownloadListResultInfo> chapters) {
        this.chapters = chapters;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public boolean isActivity() {
        return isActivity;
    }

    public void setActivity(boolean isActivity) {
        this.isActivity = isActivity;
    }

    public List<BatchDownloadListResultDiscounts> getDiscounts() {
        return discounts;
    }

    public void setDiscounts(List<BatchDownloadListResultDiscounts> discounts) {
        this.discounts = discounts;
    }

    public int getTadou() {
        return tadou;
    }

    public void setTadou(int tadou) {
        this.tadou = tadou;
    }

    public int getTaquan() {
        return taquan;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean isFree) {
        this.isFree = isFree;
    }

    public void setTaquan(int taquan) {
        this.taquan = taquan;
    }

    public String getFirstRechargeMsg() {
        return firstRechargeMsg;
    }

    public void setFirstRechargeMsg(String firstRechargeMsg) {
        this.firstRechargeMsg = firstRechargeMsg;
    }

    public Integer getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(Integer userStatus) {
        this.userStatus = userStatus;
    }

    public int getIsOnlyWhole() {
        return isOnlyWhole;
    }

    public void setIsOnlyWhole(int isOnlyWhole) {
        this.isOnlyWhole = isOnlyWhole;
    }

    /**
     * Held apart from onlyWholePrice and vipPrice; nothing in this class chooses between them.
     */
    public int getWholePrice() {
        return wholePrice;
    }

    public void setWholePrice(int wholePrice) {
        this.wholePrice = wholePrice;
    }

    public int getVipPrice() {
        return vipPrice;
    }

    public void setVipPrice(int vipPrice) {
        this.vipPrice = vipPrice;
    }

    public int getOnlyWholePrice() {
        return onlyWholePrice;
    }

    public void setOnlyWholePrice(int onlyWholePrice) {
        this.onlyWholePrice = onlyWholePrice;
    }
}

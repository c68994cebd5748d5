/*
 * Holds the confirmation data for buying a whole book: title, length, balances, price and two
 * dialog flags. price and oriPrice stay strings and are never compared here. isEnoughTadou and
 * isShowFreePeriodDialog are ints tested by sign, as their comments say, so a missing value reads
 * 0, meaning not enough balance and no dialog.
 */
package com.tallatix.android.model.json;

/**
 * 全本购买订单确认信息
 */
public class WholeBookBuyInfo {

    private String bookTitle; // 书名
    private String numOfChars; // 字数（万）
    private int accountTadou; // 账户塔豆
    private int accountTaquan; // 账户塔券
    private String price; // 全本价格
    private String oriPrice; // 原价，为空则无折扣
    private int isEnoughTadou; // 余额是否足够，大于 0 为足够
    private int isShowFreePeriodDialog; // 是否弹出限免提示，大于 0 弹出
    /**
     * Declared as Integer, unlike the other counts, so it is null when unset. Unboxing
     * getUserStatus into an int, for example by comparing it with 0, throws NullPointerException
     * in that case.
     */
    private Integer userStatus; // 用户状态，0 为游客

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getNumOfChars() {
        return numOfChars;
    }

    public void setNumOfChars(String numOfChars) {
        this.numOfChars = numOfChars;
    }

    public int getAccountTadou() {
        return accountTadou;
    }

    public void setAccountTadou(int accountTadou) {
        this.accountTadou = accountTadou;
    }

    public int getAccountTaquan() {
        return accountTaquan;
    }

    public void setAccountTaquan(int accountTaquan) {
        this.accountTaquan = accountTaquan;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOriPrice() {
        return oriPrice;
    }

    public void setOriPrice(String oriPrice) {
        this.oriPrice = oriPrice;
    }

    public int getIsEnoughTadou() {
        return isEnoughTadou;
    }

    public void setIsEnoughTadou(int isEnoughTadou) {
        this.isEnoughTadou = isEnoughTadou;
    }

    public int getIsShowFreePeriodDialog() {
        return isShowFreePeriodDialog;
    }

    public void setIsShowFreePeriodDialog(int isShowFreePeriodDialog) {
        this.isShowFreePeriodDialog = isShowFreePeriodDialog;
    }

    public Integer getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(Integer userStatus) {
        this.userStatus = userStatus;
    }
}

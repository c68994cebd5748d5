/*
 * Holds the price of one bulk-purchase tier. The values are kept exactly as received, so they can
 * be sent back unchanged when the purchase is submitted.
 */
package com.tallatix.android.model.json;

/**
 * 批量购买某一档位的价格：起始章节、章节数、价格，提交订阅时原样带回
 */
public class BookBulkBuyCountPriceInfo {

    private String partId; // 起始章节id
    /**
     * The count and the prices are strings, so any arithmetic needs parsing first, and empty or
     * malformed values have to be handled at that point.
     */
    private String orderCount; // 购买章节数
    private String price; // 价格（塔豆）
    private String oriPrice; // 原价，为空则无折扣
    /**
     * Checked against zero: for example, 1 means enough balance, while 0 or a negative value means
     * the user has to recharge.
     */
    private int isEnoughTadou; // 余额是否足够，大于 0 为足够

    public String getPartId() {
        return partId;
    }

    public void setPartId(String partId) {
        this.partId = partId;
    }

    public String getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(String orderCount) {
        this.orderCount = orderCount;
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
}

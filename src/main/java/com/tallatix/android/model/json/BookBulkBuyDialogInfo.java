/*
 * Holds what the bulk-purchase dialog shows: the book and the starting chapter, both balances, and
 * the list of tiers. Each tier's buyType is the key used to fetch that tier's price as a separate
 * record. The tier list can be null or empty, so the dialog should check it before building
 * choices.
 */
package com.tallatix.android.model.json;

import java.util.List;

/**
 * 批量购买弹窗信息：账户余额及可选的购买档位
 */
public class BookBulkBuyDialogInfo {

    private String bookTitle; // 书名
    private String chapterName; // 起始章节名
    private int accountTadou; // 账户塔豆
    private int accountTaquan; // 账户塔券
    /**
     * Nothing here checks the order or uniqueness of the tiers; they are kept as the server sent
     * them.
     */
    private List<BuyOption> buyTypes; // 购买档位

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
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

    public List<BuyOption> getBuyTypes() {
        return buyTypes;
    }

    public void setBuyTypes(List<BuyOption> buyTypes) {
        this.buyTypes = buyTypes;
    }

    /**
     * 一个购买档位：buyType 用于查询该档位的价格
     */
    public static class BuyOption {
        /**
         * Identifies this tier in a later price query. The name and discount fields are for
         * display only, so the tier is not identified by them.
         */
        private int buyType;
        private String name; // 显示名称，如“后20章”
        /**
         * Free text that may be null when a tier has no discount.
         */
        private String discount; // 折扣说明

        public int getBuyType() {
            return buyType;
        }

        public void setBuyType(int buyType) {
            this.buyType = buyType;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDiscount() {
            return discount;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }
    }
}

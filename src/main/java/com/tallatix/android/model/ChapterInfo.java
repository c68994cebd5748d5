/*
 * Holds one chapter of a book together with its reading position and its paid-chapter order data.
 * The copy constructor duplicates every field, so a caller can change a snapshot without touching
 * the source object. getBookCover builds a chapter numbered 0 whose can-read bit is already set.
 * The predicates isCanRead, isFree and isMemberFreeType turn the raw int fields into booleans, and
 * toString prints only the fields that identify a chapter and a position.
 */
package com.tallatix.android.model;

import java.io.Serializable;

/**
 * 章节信息。chapterNum 为 0 的章节是书籍封面（版权信息页）
 */
public class ChapterInfo implements Serializable {

    /**
     * A fixed version id keeps already serialized chapters readable after fields are added, as
     * long as the changes stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * flag 的第 0 位：服务器确认本章可读
     */
    public static final int FLAG_CAN_READ = 1;

    private String bookID; // 书籍id
    private String chapterId; // 章节id
    private int chapterNum; // 章节序号
    private String chapterName; // 章节名
    /**
     * Measured inside this chapter. bookOffset below places the chapter within the whole book, so
     * the two offsets are not interchangeable.
     */
    private int chapterOffset; // 阅读位置在章节内的偏移
    private int bookOffset; // 章节在全书中的偏移
    private int size; // 章节大小
    /**
     * Values other than 0, 2 and 3 are stored unchanged; nothing here checks the range.
     */
    private int chapterType; // 0 正文，2 需购买，3 未解锁
    /**
     * Read it as a bit set through isCanRead, not by comparing the whole int, because other bits
     * may be set too.
     */
    private int flag; // 章节状态位，见 FLAG_CAN_READ
    /**
     * Kept as an int so the raw value survives. Only the isFree() predicate treats 1 as true.
     */
    private int isFree; // 连续免费状态：0 正常，1 连续免费
    private long freeEndTime; // 连续免费结束时间
    private int memberFreeType; // 1 会员免费章节
    private boolean isDelete; // 章节已下架
    private boolean flipAdvert; // 翻页广告章节

    // 付费章节的订购信息
    private int price; // 章节价格
    private int costprice; // 原价
    private int accountTadou; // 账户塔豆
    private int accountTaquan; // 账户塔券
    private int needRecharge; // 1 余额不足需充值
    /**
     * Only the sign of the value counts here: 0 or less means the prompt is not shown.
     */
    private int isShowFreePeriodDialog; // 大于 0 时弹出限免提示
    private int showVipFlag; // 显示会员标识
    private int isLastChapter; // 1 最后一章

    public ChapterInfo() {
    }

    /**
     * Copies field by field into a new object. Strings are immutable, so sharing their references
     * is enough. A null source returns early and leaves a blank chapter with all defaults, null
     * strings and zeros, instead of throwing.
     */
    public ChapterInfo(ChapterInfo other) {
        if (other == null) {
            return;
        }
        bookID = other.bookID;
        chapterId = other.chapterId;
        chapterNum = other.chapterNum;
        chapterName = other.chapterName;
        chapterOffset = other.chapterOffset;
        bookOffset = other.bookOffset;
        size = other.size;
        chapterType = other.chapterType;
        flag = other.flag;
        isFree = other.isFree;
        freeEndTime = other.freeEndTime;
        memberFreeType = other.memberFreeType;
        isDelete = other.isDelete;
        flipAdvert = other.flipAdvert;
        price = other.price;
        costprice = other.costprice;
        accountTadou = other.accountTadou;
        accountTaquan = other.accountTaquan;
        needRecharge = other.needRecharge;
        isShowFreePeriodDialog = other.isShowFreePeriodDialog;
        showVipFlag = other.showVipFlag;
        isLastChapter = other.isLastChapter;
    }

    /**
     * 书籍封面章节：序号 0，从头开始
     */
    public static ChapterInfo getBookCover() {
        // Only the number, name, offset and flag are set. bookID stays null, and size and
        // chapterType stay 0, until the caller fills them in.
        ChapterInfo cover = new ChapterInfo();
        cover.setChapterNum(0);
        cover.setChapterId("");
        cover.setChapterName("版权信息");
        cover.setChapterOffset(0);
        // The flag is set directly so the cover opens without waiting for a server check.
        cover.setFlag(FLAG_CAN_READ);
        return cover;
    }

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(int chapterNum) {
        this.chapterNum = chapterNum;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getChapterOffset() {
        return chapterOffset;
    }

    public void setChapterOffset(int chapterOffset) {
        this.chapterOffset = chapterOffset;
    }

    public int getBookOffset() {
        return bookOffset;
    }

    public void setBookOffset(int bookOffset) {
        this.bookOffset = bookOffset;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getChapterType() {
        return chapterType;
    }

    public void setChapterType(int chapterType) {
        this.chapterType = chapterType;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public boolean isCanRead() {
        // Tests only bit 0. For example, flag 3 gives 3 & 1 = 1, which is true. Flag 2 gives 2 & 1
        // = 0, which is false, even though the flag is non-zero.
        return (flag & FLAG_CAN_READ) != 0;
    }

    public int getIsFree() {
        return isFree;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    /**
     * 处于连续免费期的章节
     */
    public boolean isFree() {
        // Exact match only. A value of 2 or -1 reads as not free, just like 0.
        return isFree == 1;
    }

    public long getFreeEndTime() {
        return freeEndTime;
    }

    public void setFreeEndTime(long freeEndTime) {
        this.freeEndTime = freeEndTime;
    }

    public int getMemberFreeType() {
        return memberFreeType;
    }

    public void setMemberFreeType(int memberFreeType) {
        this.memberFreeType = memberFreeType;
    }

    public boolean isMemberFreeType() {
        // Like isFree(), this is true only when the value is exactly 1.
        return memberFreeType == 1;
    }

    public boolean isDelete() {
        return isDelete;
    }

    /**
     * The bare name setDelete pairs with the getter isDelete, as the JavaBean boolean convention
     * expects.
     */
    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public boolean isFlipAdvert() {
        return flipAdvert;
    }

    public void setFlipAdvert(boolean flipAdvert) {
        this.flipAdvert = flipAdvert;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getCostprice() {
        return costprice;
    }

    public void setCostprice(int costprice) {
        this.costprice = costprice;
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

    public int getNeedRecharge() {
        return needRecharge;
    }

    public void setNeedRecharge(int needRecharge) {
        this.needRecharge = needRecharge;
    }

    public int getIsShowFreePeriodDialog() {
        return isShowFreePeriodDialog;
    }

    public void setIsShowFreePeriodDialog(int isShowFreePeriodDialog) {
        this.isShowFreePeriodDialog = isShowFreePeriodDialog;
    }

    public int getShowVipFlag() {
        return showVipFlag;
    }

    public void setShowVipFlag(int showVipFlag) {
        this.showVipFlag = showVipFlag;
    }

    public int getIsLastChapter() {
        return isLastChapter;
    }

    public void setIsLastChapter(int isLastChapter) {
        this.isLastChapter = isLastChapter;
    }

    @Override
    public String toString() {
        // Leaves out the name, sizes, flags and order fields, so two chapters can print the same
        // and still differ.
        return "ChapterInfo{bookID='" + bookID + "', chapterId='" + chapterId + "', chapterNum=" + chapterNum
                + ", chapterOffset=" + chapterOffset + ", chapterType=" + chapterType + "}";
    }
}

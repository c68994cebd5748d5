/*
 * Carries the detail fields of one book as plain properties with getters and setters. Two getters
 * derive their result: getVoteTotal puts "0" in place of a null or empty count and appends the
 * suffix "银票", and getCommentUrl passes the stored URL through UrlPaths.appendReadLike. The other
 * getters return stored values unchanged, so unset String and Integer fields come back null.
 * Primitives keep their defaults: bookType is 1 and the rest are 0 or false.
 */
package com.tallatix.android.model.json.result;

import android.text.TextUtils;

import com.tallatix.android.config.UrlPaths;

public class BookInfoDetail {

    private String id;
    private String title;
    private String authors;//作者
    private String authorUrl;//作者链接地址
    private String categoryName;//分类
    private String categoryId;//分类id
    private String categoryNextName;// 子分类（例如描述：科幻小说）
    private String categoryNextId;// 子分类id（例如描述：001997008）
    private String coverImage;//封面图片url
    /**
     * Per-chapter price as an int, kept apart from wholePrice and onlyWholePrice below; nothing in
     * this class relates them.
     */
    private int price;//声明单章的价格
    /**
     * This and totalView, commentCount, readingRate and bookPartsCount are held as strings, so
     * callers must parse them before doing any arithmetic.
     */
    private String numOfChars;//总字数
    private String intro;//描述
    private String totalView;//浏览量
    private String commentCount;//评论量
    private String readingRate;//阅读率
    private String bookPartsCount;//更新数量
    private String newPartTitle;//最新章节名字
    private String newPartId;//最新章节id
    /**
     * Stored as an int while newPartId is a string; when unset, the number reads 0.
     */
    private int newPartNum;//最新章节num
    private String newPartUpdateDate;//最新章节更新时间
    private boolean newPartIsCharge;//最新章节是否收费，true为收费
    private boolean isSerial;//是否连载
    private String copyrightOwner;// 版权名称
    private String hbookDetailUrl;
    private boolean isFree;//书籍是否免费
    private String voteTotal;//书籍月票总数
    /**
     * isSpecial and isWhole are stored separately, and this class does not keep them consistent
     * with each other.
     */
    private boolean isSpecial;//是否开放分章、全本购买
    private boolean isWhole;//是否仅支持整本购买
    private int wholePrice;//全本购买
    private int onlyWholePrice; //纯全本时展示的价格
    /**
     * Boxed, so it is null when never set, and unboxing it into an int then throws
     * NullPointerException.
     */
    private Integer vipPrice;//会员折后最低价，若无折扣则不显示
    private String tipUrl;
    private String commentUrl;//阅读页面飘红评论url
    private boolean commentMore;//直侧边评论是否有分支，true：有
    private boolean freePeriod;//是否处于限免期，true：是，false：否，（限免期限时大于0的价格显示为0）
    /**
     * Defaults to 1 when nothing sets it, unlike the other ints, which start at 0.
     */
    private int bookType = 1;   //为1时会调用书籍详情

    public String getVoteTotal() {
        // TextUtils.isEmpty is true for null or length 0, so null gives "0银票" and "12" gives
        // "12银票"; a blank " " is not empty and gives " 银票".
        String totalVote = TextUtils.isEmpty(voteTotal) ? "0" : voteTotal;
        totalVote = totalVote + "银票";
        return totalVote;
    }

    public void setVoteTotal(String voteTotal) {
        this.voteTotal = voteTotal;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthors() {
        return authors;
    }

    public void setAuthors(String authors) {
        this.authors = authors;
    }

    public String getAuthorUrl() {
        return authorUrl;
    }

    public void setAuthorUrl(String authorUrl) {
        this.authorUrl = authorUrl;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryNextName() {
        return categoryNextName;
    }

    public void setCategoryNextName(String categoryNextName) {
        this.categoryNextName = categoryNextName;
    }

    public String getCategoryNextId() {
        return categoryNextId;
    }

    public void setCategoryNextId(String categoryNextId) {
        this.categoryNextId = categoryNextId;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getNumOfChars() {
        return numOfChars;
    }

    public void setNumOfChars(String numOfChars) {
        this.numOfChars = numOfChars;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getTotalView() {
        return totalView;
    }

    public void setTotalView(String totalView) {
        this.totalView = totalView;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getReadingRate() {
        return readingRate;
    }

    public void setReadingRate(String readingRate) {
        this.readingRate = readingRate;
    }

    public String getBookPartsCount() {
        return bookPartsCount;
    }

    public void setBookPartsCount(String bookPartsCount) {
        this.bookPartsCount = bookPartsCount;
    }

    public String getNewPartTitle() {
        return newPartTitle;
    }

    public void setNewPartTitle(String newPartTitle) {
        this.newPartTitle = newPartTitle;
    }

    public String getNewPartId() {
        return newPartId;
    }

    public void setNewPartId(String newPartId) {
        this.newPartId = newPartId;
    }

    public int getNewPartNum() {
        return newPartNum;
    }

    public void setNewPartNum(int newPartNum) {
        this.newPartNum = newPartNum;
    }

    public String getNewPartUpdateDate() {
        return newPartUpdateDate;
    }

    public void setNewPartUpdateDate(String newPartUpdateDate) {
        this.newPartUpdateDate = newPartUpdateDate;
    }

    public boolean isSerial() {
        return isSerial;
    }

    /**
     * The boolean setters drop the prefix: setSerial writes isSerial, and setFree, setSpecial and
     * setWhole work the same way.
     */
    public void setSerial(boolean serial) {
        isSerial = serial;
    }

    public String getCopyrightOwner() {
        return copyrightOwner;
    }

    public void setCopyrightOwner(String copyrightOwner) {
        this.copyrightOwner = copyrightOwner;
    }

    public String getHbookDetailUrl() {
        return hbookDetailUrl;
    }

    public void setHbookDetailUrl(String hbookDetailUrl) {
        this.hbookDetailUrl = hbookDetailUrl;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public boolean isSpecial() {
        return isSpecial;
    }

    public void setSpecial(boolean special) {
        isSpecial = special;
    }

    public boolean isWhole() {
        return isWhole;
    }

    public void setWhole(boolean whole) {
        isWhole = whole;
    }

    public int getWholePrice() {
        return wholePrice;
    }

    public void setWholePrice(int wholePrice) {
        this.wholePrice = wholePrice;
    }

    public int getOnlyWholePrice() {
        return onlyWholePrice;
    }

    public void setOnlyWholePrice(int onlyWholePrice) {
        this.onlyWholePrice = onlyWholePrice;
    }

    public Integer getVipPrice() {
        return vipPrice;
    }

    public void setVipPrice(Integer vipPrice) {
        this.vipPrice = vipPrice;
    }

    public boolean isNewPartIsCharge() {
        return newPartIsCharge;
    }

    public void setNewPartIsCharge(boolean newPartIsCharge) {
        this.newPartIsCharge = newPartIsCharge;
    }

    /**
     * Returned raw, unlike commentUrl, which goes through UrlPaths.appendReadLike.
     */
    public String getTipUrl() {
        return tipUrl;
    }

    public void setTipUrl(String tipUrl) {
        this.tipUrl = tipUrl;
    }

    public String getCommentUrl() {
        // Returns a transformed value, so copying getCommentUrl() into setCommentUrl() would apply
        // UrlPaths.appendReadLike a second time on the next read.
        return UrlPaths.appendReadLike(commentUrl);
    }

    public void setCommentUrl(String commentUrl) {
        this.commentUrl = commentUrl;
    }

    public boolean isCommentMore() {
        return commentMore;
    }

    public void setCommentMore(boolean commentMore) {
        this.commentMore = commentMore;
    }

    /**
     * Stored apart from isFree; the getters return each flag as set and do not combine them.
     */
    public boolean isFreePeriod() {
        return freePeriod;
    }

    public void setFreePeriod(boolean freePeriod) {
        this.freePeriod = freePeriod;
    }
}

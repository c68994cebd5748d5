/*
 * Describes one chapter in a batch-download list: its identity, purchase state, a local download
 * state, its URL and resource details. getStatus merges the two states: once setDownloadStatus
 * records downloading (3) or done (2), that code replaces the purchase status; otherwise the
 * purchase status is returned. Entries sort by chapter number, and two methods prefix a domain
 * onto a non-empty chapter URL.
 */
package com.tallatix.android.model.json.result;

import com.tallatix.android.common.util.CommonUtils;

import java.io.Serializable;

public class BatchDownloadListResultInfo implements Serializable, Comparable<BatchDownloadListResultInfo> {

    public static final int BATCH_DOWNLOAD_ITEM_INFO_NONE = -1;
    public static final int BATCH_DOWNLOAD_ITEM_INFO_DONE = 2;
    public static final int BATCH_DOWNLOAD_ITEM_INFO_DOWNLOADING = 3;



    /**
     * The purchase codes 1, 0, -1 sit beside the download codes 2, 3 and share only -1, because
     * getStatus returns values from both sets through one int.
     */
    public static final int BATCH_DOWNLOAD_ITEM_INFO_BUY_YET = 1;
    public static final int BATCH_DOWNLOAD_ITEM_INFO_FREE = 0;
    public static final int BATCH_DOWNLOAD_ITEM_INFO_NOT_BUY = -1;

    private static final long serialVersionUID = 1L;
    private String bookId;
    private int status;//0:未购买 1:已购买
    private int downloadStatus = BATCH_DOWNLOAD_ITEM_INFO_NONE;// -1 :没下载 2: 完成, 3:正在下载

    private String chapterId;
    private Integer chapterNum;
    private String chapterName;
    private int chapterAbsoluteOffset;//章节长度
    private String chapterUrl;
    private int isFree;//连续免费状态:0-正常状态,1-连续免费状态
    private long freeEndTime;//连续免费结束时间,未连续免费时为0
    private String resourceUrl = "";
    private String md5 = "";
    private int resourceType = 0;//0文字章节 1图片章节
    private int price;//章节购买价格

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public Integer getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(Integer chapterNum) {
        this.chapterNum = chapterNum;
    }

    public void setDownloadStatus(int downloadStatus) {
        // Any value other than 3 or 2 resets the state to -1; for example, passing 0 clears it and
        // getStatus falls back to the purchase status.
        if(downloadStatus == BATCH_DOWNLOAD_ITEM_INFO_DOWNLOADING || downloadStatus == BATCH_DOWNLOAD_ITEM_INFO_DONE){
            this.downloadStatus = downloadStatus;
        }else{
            this.downloadStatus = BATCH_DOWNLOAD_ITEM_INFO_NONE;

        }
    }

    public int getStatus() {
        // Example: status 1 with download state 2 returns 2; with download state -1 it returns 1.
        if(downloadStatus != BATCH_DOWNLOAD_ITEM_INFO_NONE){
            return downloadStatus;
        }
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getChapterAbsoluteOffset() {
        return chapterAbsoluteOffset;
    }

    public void setChapterAbsoluteOffset(int chapterAbsoluteOffset) {
        this.chapterAbsoluteOffset = chapterAbsoluteOffset;
    }


    public String getChapterUrl() {
        return chapterUrl;
    }

    /**
     * Leaves the field unchanged and joins domain and path with no separator added; a URL that
     * CommonUtils.isEmpty reports as empty is returned as is, without the domain.
     */
    public String getChapterUrl(String domain) {

        if(!CommonUtils.isEmpty(this.chapterUrl) ){
            return domain + this.chapterUrl;
        }else{
            return this.chapterUrl;
        }
    }
    /**
     * Rewrites the field, so calling it twice adds the domain twice, and a later
     * getChapterUrl(domain) would add it yet again.
     */
    public void addChapterUrlDomain(String domain){
        if(!CommonUtils.isEmpty(this.chapterUrl) ){
            setChapterUrl(domain + this.chapterUrl);
        }
    }

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    public int getIsFree() {
        return isFree;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public long getFreeEndTime() {
        return freeEndTime;
    }

    public void setFreeEndTime(long freeEndTime) {
        this.freeEndTime = freeEndTime;
    }

    @Override
    public int compareTo(BatchDownloadListResultInfo another) {
        // Unboxes both chapter numbers, so an entry whose chapterNum is null throws
        // NullPointerException during sorting.
        return this.getChapterNum().compareTo(another.getChapterNum());
    }

    public String getResourceUrl() {
        // Returns "" rather than null when the setter was given null; getMd5 does the same.
        if(this.resourceUrl == null){
            return  "";
        }
        return this.resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public String getMd5() {
        if(this.md5 == null){
            return  "";
        }
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}

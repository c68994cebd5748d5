/*
 * One chapter entry with its purchase status and member-unlock fields, as plain fields with
 * accessors.
 */
package com.tallatix.android.model.json.result;

/**
 * 目录接口返回的一章
 */
public class DirectoryResultInfo {

    private String chapterId;
    /**
     * Boxed Integer, so it may be null; sorting or comparing chapters by it needs a null check
     * first.
     */
    private Integer chapterNum;
    private String chapterName;
    /**
     * Primitive int, so an unset status reads 0, the value listed for free; a missing status
     * therefore looks like a free chapter.
     */
    private int status; // -1 未购买，0 免费，1 已购买
    /**
     * Reads 0 when unset; only 1 has a stated meaning.
     */
    private int memberChapterExpireStatus; // 1 会员章节，非会员待解锁
    /**
     * Primitive long, so it reads 0 when absent.
     */
    private long memberChapterExpireDate; // 会员章节解锁时间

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

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMemberChapterExpireStatus() {
        return memberChapterExpireStatus;
    }

    public void setMemberChapterExpireStatus(int memberChapterExpireStatus) {
        this.memberChapterExpireStatus = memberChapterExpireStatus;
    }

    public long getMemberChapterExpireDate() {
        return memberChapterExpireDate;
    }

    public void setMemberChapterExpireDate(long memberChapterExpireDate) {
        this.memberChapterExpireDate = memberChapterExpireDate;
    }
}

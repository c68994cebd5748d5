/*
 * Pairs a chapter with the server's read-permission code. isCanRead treats only 1 as allowed, and
 * the no-argument constructor leaves canRead at 0 and the chapter null, which reads as not
 * allowed.
 */
package com.tallatix.android.model;

/**
 * 章节可读性检查结果：canRead 为 1 表示服务器允许阅读
 */
public class ChapterCanRead {

    private int canRead;
    private ChapterInfo chapterInfo;

    public ChapterCanRead() {
    }

    public ChapterCanRead(int canRead, ChapterInfo chapterInfo) {
        this.canRead = canRead;
        this.chapterInfo = chapterInfo;
    }

    public int getCanRead() {
        return canRead;
    }

    public void setCanRead(int canRead) {
        this.canRead = canRead;
    }

    public boolean isCanRead() {
        return canRead == 1;
    }

    public ChapterInfo getChapterInfo() {
        return chapterInfo;
    }

    public void setChapterInfo(ChapterInfo chapterInfo) {
        this.chapterInfo = chapterInfo;
    }
}

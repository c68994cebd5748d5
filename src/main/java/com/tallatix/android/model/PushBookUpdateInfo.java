/*
 * Holds the book update carried by a push message: the book's id and name, the name of its latest
 * chapter, and how many chapters it has in total.
 */
package com.tallatix.android.model;

/**
 * 推送消息中的书籍更新：书籍、最新章节名及章节总数
 */
public class PushBookUpdateInfo {

    private String bookId;
    private String bookName;
    private String chapterName; // 最新章节名
    /**
     * Stored as given; this object does not compare it with any local chapter count.
     */
    private int chapterTotalSize; // 服务器上的章节总数

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getChapterTotalSize() {
        return chapterTotalSize;
    }

    public void setChapterTotalSize(int chapterTotalSize) {
        this.chapterTotalSize = chapterTotalSize;
    }
}

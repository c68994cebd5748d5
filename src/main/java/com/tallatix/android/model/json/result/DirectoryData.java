/*
 * Groups the book, its list of DirectoryResultInfo chapters and the server's current time from one
 * response, as plain fields with accessors.
 */
package com.tallatix.android.model.json.result;

import com.tallatix.android.model.BookInfo;

import java.util.List;

/**
 * 目录接口结果：书籍、章节列表及服务器当前时间
 */
public class DirectoryData {

    private BookInfo bookInfo;
    /**
     * Null until set; each entry carries its own purchase and unlock status.
     */
    private List<DirectoryResultInfo> chapters;
    /**
     * Primitive long, so it reads 0 when absent.
     */
    private long systemDate; // 服务器当前时间

    public BookInfo getBookInfo() {
        return bookInfo;
    }

    public void setBookInfo(BookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    public List<DirectoryResultInfo> getChapters() {
        return chapters;
    }

    public void setChapters(List<DirectoryResultInfo> chapters) {
        this.chapters = chapters;
    }

    public long getSystemDate() {
        return systemDate;
    }

    public void setSystemDate(long systemDate) {
        this.systemDate = systemDate;
    }
}

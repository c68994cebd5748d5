/*
 * Holds the result of loading a chapter's text. It combines the status, the book, the chapter and,
 * at the end of a book, the end-page data.
 */
package com.tallatix.android.model;

/**
 * 章节内容请求的结果：状态、所属书籍、章节，读到书末时带书籍终点页信息
 */
public class TextResponseInfo {

    private ResponseInfo responseInfo;
    private BookInfo bookInfo;
    private ChapterInfo chapterInfo;
    /**
     * Kept as a raw string; this class does not parse it into a structured type.
     */
    private String bookEndInfo; // 书籍终点页信息

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setResponseInfo(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }

    public BookInfo getBookInfo() {
        return bookInfo;
    }

    public void setBookInfo(BookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    public ChapterInfo getChapterInfo() {
        return chapterInfo;
    }

    public void setChapterInfo(ChapterInfo chapterInfo) {
        this.chapterInfo = chapterInfo;
    }

    public String getBookEndInfo() {
        return bookEndInfo;
    }

    public void setBookEndInfo(String bookEndInfo) {
        this.bookEndInfo = bookEndInfo;
    }
}

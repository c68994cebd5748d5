/*
 * Serializable bookmark record. It places a mark by chapter id, ordinal and offset within that
 * chapter, and keeps the first line of text at the mark and the time it was added as text. It
 * carries both a book id and a file path, so local and network books can each be matched by their
 * own key.
 */
package com.tallatix.android.model;

import java.io.Serializable;

/**
 * 书签：所在章节、书签处的首行文字与添加时间。本地导入的书籍带文件路径
 */
public class BookMarkInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bookId; // 书籍id
    private String bookPath; // 本地书籍文件路径，网络书籍为 null
    private String chapterId; // 章节id
    private int chapterNum; // 章节序号
    private String chapterName; // 章节名
    /**
     * The offset is counted inside the chapter, not across the whole book, so it only has meaning
     * together with chapterId or chapterNum.
     */
    private int chapterOffset; // 章节内偏移
    private String firstLine; // 书签处首行文字
    /**
     * Kept as a formatted string rather than a timestamp; this class does no parsing or checking
     * of it.
     */
    private String time; // 添加时间 yyyy-MM-dd HH:mm:ss

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookPath() {
        return bookPath;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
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

    public String getFirstLine() {
        return firstLine;
    }

    public void setFirstLine(String firstLine) {
        this.firstLine = firstLine;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

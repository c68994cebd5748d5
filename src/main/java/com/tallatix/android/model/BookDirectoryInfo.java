/*
 * Serializable entry for one chapter in a book's table of contents, holding its id, ordinal number
 * and title through plain getters and setters.
 */
package com.tallatix.android.model;

import java.io.Serializable;

/**
 * 目录中的一章
 */
public class BookDirectoryInfo implements Serializable {

    /**
     * A fixed version id lets stored chapter entries deserialize across builds while the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String chapterID; // 章节id
    private int chapterNum; // 章节序号
    private String chapterName; // 章节名

    public String getChapterID() {
        return chapterID;
    }

    public void setChapterID(String chapterID) {
        this.chapterID = chapterID;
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
}

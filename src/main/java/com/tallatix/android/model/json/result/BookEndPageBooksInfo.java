/*
 * Holds one recommended book as five plain strings: id, title, author text, cover URL and intro.
 * There is no logic or validation, so any field may be null until set, and bookId is kept as a
 * String rather than a number.
 */
package com.tallatix.android.model.json.result;

/**
 * 书籍终点页/详情页推荐的一本书
 */
public class BookEndPageBooksInfo {

    private String bookId;
    private String title; // 书名
    private String authors; // 作者
    private String coverImage; // 封面url
    private String intro; // 简介

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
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

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
}

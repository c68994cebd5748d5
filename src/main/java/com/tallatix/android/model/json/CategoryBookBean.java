/*
 * Holds one book row in a category list: its id and title, author, cover, intro, category,
 * character count and whether it is still serial.
 */
package com.tallatix.android.model.json;

/**
 * 分类列表中的一本书
 */
public class CategoryBookBean {

    private String bookId;
    private String title; // 书名
    private String authors; // 作者
    /**
     * Stored as a web address for the image loader; it is not downloaded or checked here.
     */
    private String coverImage; // 封面url
    private String intro; // 简介
    private String categoryName; // 分类
    /**
     * Stored as display text, not a number, so it cannot be sorted or summed without parsing
     * first.
     */
    private String numOfChars; // 字数
    private boolean isSerial; // 是否连载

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

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getNumOfChars() {
        return numOfChars;
    }

    public void setNumOfChars(String numOfChars) {
        this.numOfChars = numOfChars;
    }

    public boolean isSerial() {
        return isSerial;
    }

    /**
     * Named setSerial so it pairs with the getter isSerial, following the JavaBean boolean
     * convention.
     */
    public void setSerial(boolean serial) {
        isSerial = serial;
    }
}

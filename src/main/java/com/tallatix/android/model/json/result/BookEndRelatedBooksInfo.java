/*
 * Holds one book list entry for display and navigation: a string id, title, intro, cover, a count
 * of books and a detail page link. bookCount is an int that reads 0 until set, which looks the
 * same here as an empty list. detailUrl is stored as given, without checks.
 */
package com.tallatix.android.model.json.result;

/**
 * 书单列表中的一个书单
 */
public class BookEndRelatedBooksInfo {

    private String id; // 书单id
    private String title; // 书单名
    private String intro; // 书单简介
    private String coverImage; // 封面
    private int bookCount; // 书籍数量
    private String detailUrl; // 书单详情页

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public int getBookCount() {
        return bookCount;
    }

    public void setBookCount(int bookCount) {
        this.bookCount = bookCount;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }
}

/*
 * Holds a bundle of books passed in from a web page, with the bundle's name, so the whole set can
 * be added to the shelf at once.
 */
package com.tallatix.android.model.json;

import com.tallatix.android.model.BookInfo;

import java.util.List;

/**
 * H5 传入的书包：一组书籍及书包名称，整体加入书架
 */
public class Bookbag {

    private String name; // 书包名称
    /**
     * May be null or empty; the code that adds the books should check it first.
     */
    private List<BookInfo> books;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<BookInfo> getBooks() {
        return books;
    }

    public void setBooks(List<BookInfo> books) {
        this.books = books;
    }
}

/*
 * Shelf folder item of TYPE_FOLDER (2) holding a name and its books. Both accessors keep the book
 * list non-null: the setter swaps a null argument for a new empty list, and the getter recreates
 * the list if the field is null.
 */
package com.tallatix.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架文件夹：名称及其中的书籍
 */
public class BookShelfFolderInfo extends BookShelfItemInfo {

    private static final long serialVersionUID = 1L;

    private String folderName;
    private List<BookInfo> bookInfos = new ArrayList<>();

    public BookShelfFolderInfo() {
    }

    public BookShelfFolderInfo(String folderName) {
        this.folderName = folderName;
    }

    public BookShelfFolderInfo(String folderName, List<BookInfo> bookInfos) {
        this.folderName = folderName;
        // Goes through setBookInfos so that a null list becomes an empty one here as well.
        setBookInfos(bookInfos);
    }

    @Override
    public int getType() {
        return TYPE_FOLDER;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /**
     * 从不返回 null
     */
    public List<BookInfo> getBookInfos() {
        if (bookInfos == null) {
            bookInfos = new ArrayList<>();
        }
        return bookInfos;
    }

    public void setBookInfos(List<BookInfo> bookInfos) {
        // A non-null list is stored as given, not copied, so later changes made by the caller show
        // up in the folder.
        this.bookInfos = bookInfos != null ? bookInfos : new ArrayList<BookInfo>();
    }
}

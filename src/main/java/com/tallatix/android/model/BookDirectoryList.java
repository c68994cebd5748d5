/*
 * Serializable wrapper around a book's chapter list; the list is null until set and is returned as
 * the same reference that was stored.
 */
package com.tallatix.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * 书籍目录，按章节序号排列；本地缓存在书籍目录下的 directorys 文件中
 */
public class BookDirectoryList implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<BookDirectoryInfo> list;

    public List<BookDirectoryInfo> getList() {
        return list;
    }

    public void setList(List<BookDirectoryInfo> list) {
        this.list = list;
    }
}

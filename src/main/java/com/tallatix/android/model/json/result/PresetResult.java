/*
 * Holds one list of BookInfo, null until set.
 */
package com.tallatix.android.model.json.result;

import com.tallatix.android.model.BookInfo;

import java.util.List;

/**
 * 首次安装时按阅读偏好预置到书架的书籍
 */
public class PresetResult {

    private List<BookInfo> booksInfo;

    public List<BookInfo> getBooksInfo() {
        return booksInfo;
    }

    public void setBooksInfo(List<BookInfo> booksInfo) {
        this.booksInfo = booksInfo;
    }
}

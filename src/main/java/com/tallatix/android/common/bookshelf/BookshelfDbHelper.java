/*
 * Filters a book list down to the books whose id is not yet in table_book. It then hands them to
 * BookDao.saveBooks in one batch, so they are appended after the current last shelf position.
 */
package com.tallatix.android.common.bookshelf;

import android.text.TextUtils;

import com.tallatix.android.common.database.BookDao;
import com.tallatix.android.model.BookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架数据库的批量操作
 */
public class BookshelfDbHelper {

    private BookshelfDbHelper() {
    }

    /**
     * 把书加入书架（在后台线程调用）。已在书架上的书保持原样（保留阅读进度和位置），
     * 没有 id 的书和列表内重复的书忽略；新书排在已有书籍之后
     */
    public static void saveBooks(List<BookInfo> books) {
        if (books == null || books.isEmpty()) {
            return;
        }
        BookDao bookDao = new BookDao();
        List<String> seen = new ArrayList<>();
        List<BookInfo> newBooks = new ArrayList<>();
        for (BookInfo book : books) {
            // The first occurrence of a repeated id wins; seen is a list, so each contains check
            // scans every id kept so far.
            if (book == null || TextUtils.isEmpty(book.getBookId()) || seen.contains(book.getBookId())) {
                continue;
            }
            seen.add(book.getBookId());
            if (bookDao.getBook(book.getBookId()) == null) {
                newBooks.add(book);
            }
        }
        if (!newBooks.isEmpty()) {
            bookDao.saveBooks(newBooks, false);
        }
    }
}

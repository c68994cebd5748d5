/*
 * Keeps shelf books in table_book through ORMLite, storing each BookInfo as Gson JSON plus a few
 * columns for lookup and ordering. Writes go through saveBooks, which assigns positions and
 * refreshes the JSON. Reads come back through toBookInfo, which overwrites the JSON's position
 * with the column's value, so the position column alone decides shelf order. The query and save
 * methods catch their errors, log them and return null, an empty list or nothing instead of
 * throwing.
 */
package com.tallatix.android.common.database;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.tallatix.android.common.database.ormlite.DatabaseHelper;
import com.tallatix.android.common.database.ormlite.table.BookModel;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.model.BookInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 书架书籍的本地存储（table_book）。每本书按 bookId 存一行，列表按书架位置排序
 */
public class BookDao {

    /**
     * Gson instances are thread-safe, so one shared instance serves every BookDao.
     */
    private static final Gson GSON = new Gson();

    /**
     * Keyed by the book_id string. If getDao fails in the constructor this stays null, and later
     * calls end in their catch blocks with a logged NullPointerException.
     */
    private Dao<BookModel, String> dao;

    public BookDao() {
        try {
            dao = DatabaseHelper.getInstance().getDao(BookModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored book with its reading chapter, or null when it is not stored or cannot be
     * read.
     */
    public BookInfo getBook(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }
        try {
            // queryForId looks up by the book_id primary key; a missing row gives null, which
            // toBookInfo passes through.
            return toBookInfo(dao.queryForId(bookId));
        } catch (Exception e) {
            Logger.error("Book dao get book error, the message is: " + e.getMessage());
            return null;
        }
    }

    /**
     * 书架上的全部书籍，按位置升序，位置相同时后保存的在前。读取失败时返回空列表
     */
    public List<BookInfo> getBooks() {
        List<BookInfo> books = new ArrayList<>();
        try {
            // Both orderings go into one ORDER BY clause. Rows whose JSON is empty or unreadable
            // are dropped below rather than failing the whole list.
            List<BookModel> models = dao.queryBuilder()
                    .orderBy(BookModel.POSITION, true)
                    .orderBy(BookModel.SAVE_TIME, false)
                    .query();
            for (BookModel model : models) {
                BookInfo book = toBookInfo(model);
                if (book != null) {
                    books.add(book);
                }
            }
        } catch (Exception e) {
            Logger.error("Book dao get books error, the message is: " + e.getMessage());
        }
        return books;
    }

    /**
     * Finds an imported book by its local file path; null when none matches.
     */
    public BookInfo queryByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            // book_path is indexed but not unique, and the query has no ORDER BY, so when several
            // rows share a path, which one is first is left to the database.
            return toBookInfo(dao.queryBuilder().where().eq(BookModel.BOOK_PATH, path).queryForFirst());
        } catch (Exception e) {
            Logger.error("Book dao query by path error, the message is: " + e.getMessage());
            return null;
        }
    }

    /**
     * Inserts or replaces each book of the list, keyed by bookId, in one batch. Books not in the
     * list are left as they are. With updatePosition each book keeps the position it carries;
     * without it a book already stored keeps its stored position and a new one goes last.
     */
    public void saveBooks(final List<BookInfo> books, final boolean updatePosition) {
        if (books == null || books.isEmpty()) {
            return;
        }
        try {
            // Runs every write through ORMLite's batch call; an exception from any book ends the
            // rest of the loop and is logged below.
            dao.callBatchTasks(() -> {
                // Read once before the loop and advanced only for new rows, so new books get
                // consecutive positions in list order. Example: stored positions 0, 1 and 4 give
                // 5, so two new books get 5 and 6.
                int nextPosition = nextPosition();
                for (BookInfo book : books) {
                    // bookId is the primary key, so books without one cannot be stored and are
                    // skipped.
                    if (book == null || TextUtils.isEmpty(book.getBookId())) {
                        continue;
                    }
                    // Reusing the stored row is what lets its position survive when updatePosition
                    // is false.
                    BookModel model = dao.queryForId(book.getBookId());
                    if (model == null) {
                        model = new BookModel();
                        model.setBookId(book.getBookId());
                        model.setPosition(updatePosition ? book.getPosition() : nextPosition++);
                    } else if (updatePosition) {
                        model.setPosition(book.getPosition());
                    }
                    // Writes the final position back into the caller's BookInfo before
                    // serializing, so the JSON, the column and the caller's object all agree.
                    book.setPosition(model.getPosition());
                    model.setBookName(book.getBookName());
                    model.setBookPath(book.getBookPath());
                    // Refreshed on every save; getBooks uses it to order books that share a
                    // position.
                    model.setSaveTime(System.currentTimeMillis());
                    // Fields of BookInfo without their own column are kept only in this JSON.
                    model.setBookJson(GSON.toJson(book));
                    dao.createOrUpdate(model);
                }
                return null;
            });
        } catch (Exception e) {
            Logger.error("Book dao save books error, the message is: " + e.getMessage());
        }
    }

    /**
     * One past the highest stored position, or 0 for an empty table; gaps below the maximum are
     * never reused.
     */
    private int nextPosition() throws SQLException {
        BookModel last = dao.queryBuilder().orderBy(BookModel.POSITION, false).queryForFirst();
        return last == null ? 0 : last.getPosition() + 1;
    }

    /**
     * Gives null for a missing row, empty JSON or JSON Gson cannot parse. On success the position
     * column replaces whatever position the JSON holds.
     */
    private BookInfo toBookInfo(BookModel model) {
        if (model == null || TextUtils.isEmpty(model.getBookJson())) {
            return null;
        }
        try {
            BookInfo book = GSON.fromJson(model.getBookJson(), BookInfo.class);
            if (book != null) {
                book.setPosition(model.getPosition());
            }
            return book;
        } catch (Exception e) {
            Logger.error("Book dao parse book error, the message is: " + e.getMessage());
            return null;
        }
    }
}

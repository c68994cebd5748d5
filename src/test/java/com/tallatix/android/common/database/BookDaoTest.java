package com.tallatix.android.common.database;

import static org.junit.Assert.assertEquals;

import com.tallatix.android.model.BookInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookDaoTest {

    private static BookInfo book(String id) {
        BookInfo book = new BookInfo();
        book.setBookId(id);
        book.setBookName("书" + id);
        return book;
    }

    private static List<String> ids(List<BookInfo> books) {
        List<String> ids = new ArrayList<>();
        for (BookInfo book : books) {
            ids.add(book.getBookId());
        }
        return ids;
    }

    @Test
    public void shelfListsBooksByTheirPosition() {
        // ShelfManager adds books without positions: each goes last
        new BookDao().saveBooks(Arrays.asList(book("1"), book("2"), book("3")), false);

        // BookActivity puts a book read from outside the shelf first and numbers them all again
        BookDao dao = new BookDao();
        List<BookInfo> books = dao.getBooks();
        books.add(0, book("4"));
        for (int i = 0; i < books.size(); i++) {
            books.get(i).setPosition(i);
        }
        dao.saveBooks(books, true);
        assertEquals(Arrays.asList("4", "1", "2", "3"), ids(new BookDao().getBooks()));

        // a rename saved without positions keeps the book in its place
        BookInfo renamed = book("2");
        renamed.setBookName("新书名");
        dao.saveBooks(Collections.singletonList(renamed), false);
        assertEquals(Arrays.asList("4", "1", "2", "3"), ids(new BookDao().getBooks()));
        assertEquals("新书名", new BookDao().getBook("2").getBookName());
    }
}

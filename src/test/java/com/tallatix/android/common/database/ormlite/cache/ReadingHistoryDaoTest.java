/*
 * Checks ReadingHistoryDao, the list of books read. It covers progress saved from a
 * ReaderController, details saved from the detail page and from BookInfo, ordering by last save
 * and trimming of long histories. Each book is found by its id, and a later save of the same book
 * updates its entry rather than adding one. Tests that depend on order sleep a few milliseconds
 * between saves so their save times differ.
 */
package com.tallatix.android.common.database.ormlite.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tallatix.android.common.database.ormlite.table.ReadingHistoryModel;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.model.ChapterInfo;
import com.tallatix.android.model.json.result.BookInfoDetail;
import com.tallatix.android.ui.view.reader.controller.ReaderController;
import com.tallatix.android.ui.view.reader.page.PageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadingHistoryDaoTest {

    private static BookInfo book(String id) {
        BookInfo book = new BookInfo();
        book.setBookId(id);
        book.setBookName("书" + id);
        book.setBookAuthor("作者");
        return book;
    }

    /** The reader as BookActivity leaves it: the book open on a page of the given chapter. */
    private static ReaderController readerAt(String bookId, int chapterNum, int offset) {
        ChapterInfo chapter = new ChapterInfo();
        chapter.setChapterId("c" + chapterNum);
        chapter.setChapterNum(chapterNum);
        chapter.setChapterName("第" + chapterNum + "章");
        chapter.setChapterOffset(offset);
        // Built with null and given only a book and a text page on the chapter; that is all
        // saveReadingProgress is handed here.
        ReaderController reader = new ReaderController(null);
        reader.setBookInfo(book(bookId));
        reader.setCurrentPage(new PageInfo(chapter, PageInfo.TYPE_TEXT));
        return reader;
    }

    private static List<String> ids(List<ReadingHistoryModel> models) {
        List<String> ids = new ArrayList<>();
        for (ReadingHistoryModel model : models) {
            ids.add(model.getBookId());
        }
        return ids;
    }

    /** BookInfoActivity saves the detail on opening and reads the chapter to continue from. */
    @Test
    public void readerProgressSurvivesTheBookDetailPageSavingTheBookAgain() {
        new ReadingHistoryDao().saveReadingProgress(readerAt("101", 3, 120));
        BookInfoDetail detail = new BookInfoDetail();
        detail.setId("101");
        detail.setTitle("书101");
        detail.setAuthors("作者");
        // Saving the detail for the same book after the progress must not clear the chapter
        // fields, which the asserts below check.
        new ReadingHistoryDao().saveBookDetail(detail);

        ReadingHistoryModel model = new ReadingHistoryDao().findByBookId("101");
        // The progress text is built from the chapter name, here 第3章 for chapter 3.
        assertEquals("阅读到：第3章", model.getBookReadingProgress());
        assertEquals("c3", model.getBookChapterId());
        assertEquals(3, model.getBookChapterNumber());
        assertEquals(120, model.getBookChapterOffset());
    }

    @Test
    public void historyListsTheLastReadBookFirst() throws Exception {
        ReadingHistoryDao dao = new ReadingHistoryDao();
        dao.saveReadingProgress(readerAt("101", 1, 0));
        Thread.sleep(5);
        dao.saveBookInfo(book("102"));
        Thread.sleep(5);
        // Saved again after 102, book 101 moves back in front and appears once.
        dao.saveReadingProgress(readerAt("101", 2, 0));

        assertEquals(Arrays.asList("101", "102"), ids(new ReadingHistoryDao().queryHistory()));
    }

    @Test
    public void historyIsCutBackToTheNewest200OncePast300() throws Exception {
        ReadingHistoryDao dao = new ReadingHistoryDao();
        dao.saveBookInfo(book("oldest"));
        Thread.sleep(5);
        // 302 saves in all: one before the loop, 300 in it, one after.
        for (int i = 0; i < 300; i++) {
            dao.saveBookInfo(book(String.valueOf(i)));
        }
        Thread.sleep(5);
        // The pauses make the oldest and newest saves the first and last by time, whatever ties
        // the quick loop leaves.
        dao.saveBookInfo(book("newest"));

        List<ReadingHistoryModel> history = dao.queryHistory();
        // Past 300 rows the history is cut back to 200 from the newest end, so the very first book
        // is gone.
        assertEquals(200, history.size());
        assertEquals("newest", history.get(0).getBookId());
        assertNull(dao.findByBookId("oldest"));
    }
}

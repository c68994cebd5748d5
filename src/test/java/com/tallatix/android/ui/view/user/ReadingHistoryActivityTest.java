/*
 * Seeds the reading history through ReadingHistoryDao: one entry with saved progress and one with
 * only book info. It then opens the history from the home screen and checks the order, the
 * progress texts, the continue intent and clearing. readerAt builds a ReaderController placed on a
 * chapter page, so saveReadingProgress records chapter 3 at offset 120. book() gives the minimal
 * BookInfo both entries need. column() reads one text view from each laid-out row.
 */
package com.tallatix.android.ui.view.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.ScreenTest;
import com.tallatix.android.common.database.ormlite.cache.ReadingHistoryDao;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.model.ChapterInfo;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.reader.BookActivity;
import com.tallatix.android.ui.view.reader.page.PageInfo;
import com.tallatix.android.ui.view.reader.controller.ReaderController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The reading history from the side menu: the books read, the last first, one tap continues where
 * the reader left the book, the history can be cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingHistoryActivityTest extends ScreenTest {

    @Test
    public void sideMenuListsTheBooksReadLastFirstContinuesOneAndClears() throws Exception {
        ReadingHistoryDao dao = new ReadingHistoryDao();
        dao.saveReadingProgress(readerAt(book("1001", "山河问剑"), 3, 120)); // what the reader saves
        // The two saves are 5 ms apart so the later entry is strictly newer and is listed first.
        Thread.sleep(5);
        dao.saveBookInfo(book("1004", "花开半夏")); // a detail page opened later
        TDMainActivity home = start(new Intent(app, TDMainActivity.class));

        home.findViewById(R.id.item_reading_history).performClick();
        ReadingHistoryActivity history = start(shadowOf(home).getNextStartedActivity());
        ListView list = history.findViewById(R.id.reading_history_list);
        // Rows are built asynchronously, and getChildCount counts only laid-out rows, which is
        // what column() reads.
        host.runUntil(() -> list.getChildCount() == 2, Duration.ofSeconds(5));
        assertEquals(Arrays.asList("花开半夏", "山河问剑"), column(list, R.id.reading_history_name));
        // The entry saved with book info only shows a first-page progress label. The entry saved
        // with progress shows its chapter's name.
        assertEquals(Arrays.asList("阅读到：版权信息", "阅读到：第3章"), column(list, R.id.reading_history_progress));

        // Position 1 is the older book, 1001, the one saved with progress.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent reader = null;
        // Advances at most 50 × 100 ms of timers, about 5 s of scheduled time, stopping at the
        // first started screen.
        for (int i = 0; i < 50 && reader == null; i++) {
            host.runTimers(Duration.ofMillis(100));
            reader = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(BookActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("1001", reader.getStringExtra("bookId"));
        assertEquals(3, reader.getIntExtra("chapterNumber", -1));
        // The id c3 comes from readerAt's "c" + chapterNum.
        assertEquals("c3", reader.getStringExtra("chapterId"));
        assertEquals(120, reader.getIntExtra("offset", -1));

        history.findViewById(R.id.toolbar_menu).performClick();
        // Confirming the clear dialog must empty both the list's adapter and the DAO, as the
        // asserts after the wait check.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        host.runUntil(() -> list.getAdapter().getCount() == 0, Duration.ofSeconds(5));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(Collections.emptyList(), dao.queryHistory());
    }

    /**
     * Only rows currently attached as children are read, so a list longer than the screen would
     * yield only part of the column.
     */
    private static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static BookInfo book(String id, String name) {
        BookInfo book = new BookInfo();
        book.setBookId(id);
        book.setBookName(name);
        book.setBookAuthor("作者");
        return book;
    }

    private static ReaderController readerAt(BookInfo book, int chapterNum, int offset) {
        ChapterInfo chapter = new ChapterInfo();
        chapter.setChapterId("c" + chapterNum);
        chapter.setChapterNum(chapterNum);
        chapter.setChapterName("第" + chapterNum + "章");
        chapter.setChapterOffset(offset);
        // Built with a null argument, only to carry the book and the current page into
        // saveReadingProgress.
        ReaderController reader = new ReaderController(null);
        reader.setBookInfo(book);
        // Chapter number, id, name and offset are all taken from this page's chapter, which is
        // what the continue intent is later checked against.
        reader.setCurrentPage(new PageInfo(chapter, PageInfo.TYPE_TEXT));
        return reader;
    }
}

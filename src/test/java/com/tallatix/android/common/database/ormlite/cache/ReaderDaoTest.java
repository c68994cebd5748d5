/*
 * Checks the DAOs behind reading: member-chapter notices already shown, the free-read remainder
 * per book, red packet chapters per book, red paper pictures with their time window, and chapter
 * refresh times. Several of these tables are per user. TestDatabase.signIn switches the user, and
 * a DAO built before the switch answers for the new user afterwards, so the user is taken at call
 * time. Expiry checks compare stored times with the current clock, which is why times are built
 * around System.currentTimeMillis.
 */
package com.tallatix.android.common.database.ormlite.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tallatix.android.common.database.TestDatabase;
import com.tallatix.android.common.database.ormlite.table.ReadRemainModel;
import com.tallatix.android.common.database.ormlite.table.RedPacketsIndexModel;
import com.tallatix.android.common.database.ormlite.table.RedPaperBitmapModel;
import com.tallatix.android.common.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The records BookActivity and its helpers keep while a book is read.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderDaoTest {

    /**
     * One hour in milliseconds, 3,600,000, used to place times well before or after now.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    /** BookActivity shows the member-chapter toast only while queryMemberChapter finds nothing. */
    @Test
    public void memberChapterToastIsRecordedOncePerUserAndChapter() {
        TestDatabase.signIn("reader1");
        ReadMemberChapterDao dao = new ReadMemberChapterDao();
        assertNull(dao.queryMemberChapter("12", "345"));
        assertTrue(dao.saveMemberChapter("12", "345") > 0);

        assertNotNull(new ReadMemberChapterDao().queryMemberChapter("12", "345"));
        assertNull(dao.queryMemberChapter("12", "346"));
        TestDatabase.signIn("reader2");
        // The same dao object, now under reader2, finds nothing, so the record is matched against
        // the user signed in at query time.
        assertNull(dao.queryMemberChapter("12", "345"));
    }

    /** checkReadRemain: a record updated today means no toast again today; the start time is carried over. */
    @Test
    public void freeRemainRecordIsOnePerUserAndBookStampedToday() {
        TestDatabase.signIn("reader1");
        ReadRemainDao dao = new ReadRemainDao();
        assertNull(dao.queryRemain("12"));
        long weekStart = CommonUtils.getWeekStart();
        long before = System.currentTimeMillis();
        assertTrue(dao.saveRemain("12", 3L, weekStart) > 0);
        // A second save for book 12 overwrites the first rather than adding a row, since the query
        // below returns chapter 5.
        assertTrue(dao.saveRemain("12", 5L, weekStart) > 0);

        ReadRemainModel model = new ReadRemainDao().queryRemain("12");
        assertEquals(5L, model.getChapterId());
        // The start time passed in is stored as given, while the update time is set by the DAO to
        // the current clock.
        assertEquals(weekStart, model.getStartTime());
        assertTrue(model.getUpdateTime() >= before && model.getUpdateTime() <= System.currentTimeMillis());
        TestDatabase.signIn("reader2");
        assertNull(dao.queryRemain("12"));
    }

    private static RedPacketsIndexModel packet(int chapterNum, long endDate) {
        RedPacketsIndexModel model = new RedPacketsIndexModel();
        model.setChapterNum(chapterNum);
        model.setEndDate(endDate);
        return model;
    }

    /** RedPacketHelper.loadIndex saves the server's list per book and hands on the valid ones. */
    @Test
    public void redPacketsIndexGivesOnlyTheBooksUnexpiredChapters() {
        long now = System.currentTimeMillis();
        RedPacketsIndexDao dao = new RedPacketsIndexDao();
        // Chapter 6 ended a millisecond before now, so only chapter 5 of book 12 counts; chapter 7
        // belongs to book 13.
        dao.saveIndexBatch(Arrays.asList(packet(5, now + HOUR), packet(6, now - 1)), "12");
        dao.saveIndexBatch(Collections.singletonList(packet(7, now + HOUR)), "13");

        List<RedPacketsIndexModel> found = new RedPacketsIndexDao().findByBookId("12");
        assertEquals(1, found.size());
        assertEquals(5, found.get(0).getChapterNum());

        // the same chapter sent again replaces its entry
        dao.saveIndexBatch(Collections.singletonList(packet(5, now - 1)), "12");
        // Resent with an end date in the past, chapter 5 drops out of the valid list.
        assertTrue(dao.findByBookId("12").isEmpty());
    }

    private static RedPaperBitmapModel redPaper(String bookId, long start, long stop) {
        RedPaperBitmapModel model = new RedPaperBitmapModel();
        // Every picture built here has id 7, so the second save below writes the same id as the
        // first.
        model.setId(7);
        model.setSealPic("seal.png");
        model.setOpenPic("open.png");
        model.setStartTime(start);
        model.setStopTime(stop);
        model.setBookId(bookId);
        return model;
    }

    @Test
    public void redPaperPicturesAreFoundForTheUserAndBookWhileTheirWindowLasts() {
        long now = System.currentTimeMillis();
        TestDatabase.signIn("reader1");
        new RedPaperBitmapDao().saveModel(redPaper("12", now - HOUR, now + HOUR));

        RedPaperBitmapModel active = new RedPaperBitmapDao().findActive("12");
        assertEquals("seal.png", active.getSealPic());
        assertNull(new RedPaperBitmapDao().findActive("13"));
        TestDatabase.signIn("reader2");
        // Pictures are per user, so reader2 sees none for book 12.
        assertNull(new RedPaperBitmapDao().findActive("12"));

        TestDatabase.signIn("reader1");
        new RedPaperBitmapDao().saveModel(redPaper("12", now - 2 * HOUR, now - HOUR));
        // A still-active row would be found, so this null shows the expired save with the same id
        // took the first one's place.
        assertNull(new RedPaperBitmapDao().findActive("12"));
    }

    @Test
    public void refreshTimeIsKeptPerBookAndChapter() {
        RefreshChapterDao dao = new RefreshChapterDao();
        assertEquals(0L, dao.getUpdateTime("12", 3));
        dao.saveUpdateTime("12", 3, 1000L);
        // The later time for the same book and chapter replaces the earlier one: 2000 is read
        // back, not 1000.
        dao.saveUpdateTime("12", 3, 2000L);
        dao.saveUpdateTime("12", 4, 3000L);

        assertEquals(2000L, new RefreshChapterDao().getUpdateTime("12", 3));
        assertEquals(3000L, dao.getUpdateTime("12", 4));
        assertEquals(0L, dao.getUpdateTime("13", 3));
    }
}

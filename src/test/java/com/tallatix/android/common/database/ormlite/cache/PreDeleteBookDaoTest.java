/*
 * Checks the queue of books waiting to be reported as deleted. saveBatch and save add entries,
 * observeOldest emits the oldest batch, deleteOldest removes that batch, and deleteByBookId drops
 * one book. Reading and deleting go in that order, and after deleteOldest only the entry left out
 * of the first batch remains.
 */
package com.tallatix.android.common.database.ormlite.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tallatix.android.common.database.ormlite.table.PreDeleteBookModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Books removed from the shelf wait here until HomePresenter.syncPreDeleteBooks has sent them:
 * it uploads the oldest batch, then deletes that batch.
 */
@RunWith(RobolectricTestRunner.class)
public class PreDeleteBookDaoTest {

    private static PreDeleteBookModel pending(String bookId, long deletedAt) {
        PreDeleteBookModel model = new PreDeleteBookModel();
        model.setBookId(bookId);
        model.setDeleteTimestamp(deletedAt);
        return model;
    }

    private static List<String> ids(List<PreDeleteBookModel> models) {
        List<String> ids = new ArrayList<>();
        for (PreDeleteBookModel model : models) {
            ids.add(model.getBookId());
        }
        return ids;
    }

    @Test
    public void pendingDeletesAreSentOldestFirstAHundredAtATime() {
        List<PreDeleteBookModel> removed = new ArrayList<>();
        for (int i = 0; i <= 100; i++) {
            // Timestamps fall as the index rises: b0 at 5000 is the newest and b100 at 4900 the
            // oldest, 101 entries in all.
            removed.add(pending("b" + i, 5000L - i));
        }
        PreDeleteBookDao dao = new PreDeleteBookDao();
        dao.saveBatch(removed);

        List<PreDeleteBookModel> batch = dao.observeOldest().blockingFirst();
        assertEquals(100, batch.size());
        // Of 101 entries the batch holds 100, oldest first, so b100 leads and the newest, b0,
        // waits for the next round.
        assertEquals("b100", batch.get(0).getBookId());
        assertFalse(ids(batch).contains("b0"));

        dao.deleteOldest();
        assertEquals(Collections.singletonList("b0"), ids(new PreDeleteBookDao().observeOldest().blockingFirst()));
    }

    /** ShelfManager and BuyBookHelper drop the pending delete of a book put back on the shelf. */
    @Test
    public void aBookPutBackOnTheShelfIsNoLongerPending() {
        PreDeleteBookDao dao = new PreDeleteBookDao();
        dao.save(pending("b1", 1000L));
        dao.save(pending("b2", 2000L));
        // Only b1's entry goes; b2 stays pending.
        dao.deleteByBookId("b1");

        assertEquals(Arrays.asList("b2"), ids(dao.observeOldest().blockingFirst()));
    }
}

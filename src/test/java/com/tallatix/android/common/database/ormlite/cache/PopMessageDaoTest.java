/*
 * Stores pop-up messages per user in PopMessageDao and checks lookups by show position and user,
 * the shown counter, and deletion per position and user. Rows are told apart by a unique id that
 * joins the user name and the message id, as reader1_m2 shows.
 */
package com.tallatix.android.common.database.ormlite.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.tallatix.android.common.database.ormlite.table.PopMessageModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopMessageDaoTest {

    private static PopMessageModel message(String id, int position) {
        PopMessageModel model = new PopMessageModel();
        model.setId(id);
        model.setShowPosition(position);
        model.setShowTimes(3);
        model.setPictureUrl("pic_" + id + ".png");
        return model;
    }

    /**
     * HomePresenter saves the server's messages per user and drops a position the server no
     * longer sends; PopMessageDialog counts each showing.
     */
    @Test
    public void messagesAreKeptPerUserAndPositionWithTheirShownCount() throws Exception {
        PopMessageDao dao = new PopMessageDao();
        dao.saveMessage(message("m1", 1), "reader1");
        // The pause gives m2 a later save time than m1 at the same position, which decides which
        // of them queryByPositionAndUser returns.
        Thread.sleep(5);
        dao.saveMessage(message("m2", 1), "reader1");
        dao.saveMessage(message("m3", 0), "reader1");
        dao.saveMessage(message("m1", 1), "reader2");

        PopMessageModel home = new PopMessageDao().queryByPositionAndUser(1, "reader1");
        assertEquals("m2", home.getId());
        // Handed the current count 0, the stored count afterwards is 1.
        dao.updateShownTimes(home.getUniqueId(), home.getLocalShownTimes());
        assertEquals(1, dao.queryByUniqueId("reader1_m2").getLocalShownTimes());
        // reader2's copy of m1 is a row of its own and keeps its count of 0.
        assertEquals(0, dao.queryByUniqueId("reader2_m1").getLocalShownTimes());

        dao.deleteByPositionAndUser(1, "reader1");
        // Both m1 and m2 of reader1 at position 1 are gone, while position 0 and the other user
        // are untouched.
        assertNull(dao.queryByPositionAndUser(1, "reader1"));
        assertNotNull(dao.queryByPositionAndUser(0, "reader1"));
        assertEquals("m1", dao.queryByPositionAndUser(1, "reader2").getId());
    }
}

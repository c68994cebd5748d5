/*
 * Checks search history kept per user, newest first and without duplicates, and the hot-word list
 * replaced as a whole. Tags are compared with equals in lists and in contains, each built the same
 * way by tag: a name plus type 1.
 */
package com.tallatix.android.common.database.ormlite.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallatix.android.common.database.TestDatabase;
import com.tallatix.android.ui.widget.taglist.TDTagView;
import com.tallatix.android.ui.widget.taglist.model.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchDaoTest {

    private static Tag tag(String name) {
        Tag tag = new Tag();
        tag.setName(name);
        tag.setType(1);
        return tag;
    }

    private static List<Tag> tags(String... names) {
        List<Tag> tags = new ArrayList<>();
        for (String name : names) {
            tags.add(tag(name));
        }
        return tags;
    }

    /** SearchBookActivity.search stores each search; SearchMainFragment shows them in a TDTagView. */
    @Test
    public void historyShowsTheUsersOwnSearchesNewestFirstOnce() throws Exception {
        TestDatabase.signIn("reader1");
        // 剑来 is searched twice; the second search moves it ahead of 雪中悍刀行 rather than adding a
        // second entry, and the 5 ms pauses keep the save times apart.
        for (String name : Arrays.asList("剑来", "雪中悍刀行", "剑来", "三体")) {
            new SearchHistoryDao().addSearch(tag(name));
            Thread.sleep(5);
        }
        TestDatabase.signIn("reader2");
        // Another user's search, which must not show in reader1's history.
        new SearchHistoryDao().addSearch(tag("诡秘之主"));

        TestDatabase.signIn("reader1");
        List<Tag> history = new SearchHistoryDao().getSearchTags();
        assertEquals(tags("三体", "剑来", "雪中悍刀行"), history.subList(0, 3));
        assertFalse(history.contains(tag("诡秘之主")));
        TDTagView view = new TDTagView(RuntimeEnvironment.getApplication());
        view.setTags(history);
        // An adapter count of 3 shows the history held only reader1's three distinct searches.
        assertEquals(3, view.getAdapter().getItemCount());

        new SearchHistoryDao().clearHistory();
        assertTrue(new SearchHistoryDao().getSearchTags().isEmpty());
    }

    @Test
    public void hotWordsAreReplacedAsAWholeAndKeepTheirOrder() {
        new SearchHotDao().replaceAll(tags("甲", "乙"));
        new SearchHotDao().replaceAll(tags("丙", "丁", "戊", "己"));

        // The second list replaces the first entirely, two entries by four, and comes back in the
        // order given.
        assertEquals(tags("丙", "丁", "戊", "己"), new SearchHotDao().getHotTags());
    }
}

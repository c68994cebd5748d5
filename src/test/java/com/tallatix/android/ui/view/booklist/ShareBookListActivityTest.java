/*
 * Opens the shared booklist screen by its router path with reader01 signed in, then checks the
 * booklist ids under the default sort, after a sort tab and a category tab, on the reader's own
 * lists reached from the toolbar, and in the booklist search. Every screen change is followed by a
 * poll on the host so that asynchronous responses are bound before anything is asserted.
 */
package com.tallatix.android.ui.view.booklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.toutouyuedu.R;
import com.tallatix.android.ScreenTest;
import com.tallatix.android.component.router.ActionDispatcher;
import com.tallatix.android.model.json.result.BookEndRelatedBooksInfo;
import com.tallatix.android.ui.view.TDMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The shared booklists opened by their router URL (reader01 signed in, male reading preference):
 * the recommended lists and the filters, the reader's own lists, the booklist search.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareBookListActivityTest extends ScreenTest {

    /**
     * Runs before each test, so the own-lists test sees reader01's lists and every screen is
     * opened as a signed-in reader.
     */
    @Before
    public void setUp() {
        signIn("reader01");
    }

    private ShareBookListActivity openBooklists() throws InterruptedException {
        TDMainActivity home = home();
        // The path is spelled exactly as given here, and started returns the activity that the
        // home screen launched for it.
        ActionDispatcher.handleRouterUrl("/activity/shart_book_list", home);
        return started(home, ShareBookListActivity.class);
    }

    /**
     * Uses the same header and footer skipping as the member library test, but casts each item to
     * BookEndRelatedBooksInfo.
     */
    private static List<String> shown(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            ids.add(((BookEndRelatedBooksInfo) list.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    @Test
    public void recommendedListsThenTheFiltersChangeThem() throws Exception {
        ShareBookListActivity booklists = openBooklists();
        ListView list = booklists.findViewById(R.id.share_booklist_lv);
        host.runUntil(() -> !shown(list).isEmpty(), Duration.ofSeconds(10));
        // the male channel's lists, most read first
        assertEquals(Arrays.asList("2002", "2003"), shown(list));
        View root = booklists.getWindow().getDecorView();
        // The categories load apart from the list, so the test waits on one tab before checking
        // that another is present.
        host.runUntil(() -> tabNamed(root, "科幻") != null, Duration.ofSeconds(10));
        assertNotNull("the channel's categories", tabNamed(root, "武侠"));

        tabNamed(root, "最新").performClick();
        // The old and new lists both hold two items (2002,2003 before, 2003,2002 after), so size
        // alone would pass at once; the first-id check shows that the re-sorted list has arrived.
        host.runUntil(() -> shown(list).size() == 2 && "2003".equals(shown(list).get(0)), Duration.ofSeconds(10));
        assertEquals(Arrays.asList("2003", "2002"), shown(list));

        tabNamed(root, "女生网文").performClick();
        // The wait uses full equality because only the content tells the new single-item list
        // apart from a partly updated one.
        host.runUntil(() -> shown(list).equals(Arrays.asList("2001")), Duration.ofSeconds(10));
        assertEquals(Arrays.asList("2001"), shown(list));
    }

    @Test
    public void myListsAreTheSignedInReaders() throws Exception {
        ShareBookListActivity booklists = openBooklists();
        // The toolbar book button opens the reader's own lists, which the test then starts by hand
        // from the intent the booklists screen sent.
        booklists.findViewById(R.id.toolbar_book).performClick();
        MyBookListActivity mine = started(booklists, MyBookListActivity.class);
        ListView list = mine.findViewById(R.id.my_booklist_lv);
        host.runUntil(() -> !shown(list).isEmpty(), Duration.ofSeconds(10));
        assertEquals(Arrays.asList("2001", "2003"), shown(list));
    }

    @Test
    public void booklistSearchFindsListsByTheirBooks() throws Exception {
        ShareBookListActivity booklists = openBooklists();
        booklists.findViewById(R.id.toolbar_search).performClick();
        SearchBookListActiviy search = started(booklists, SearchBookListActiviy.class);
        ((EditText) search.findViewById(R.id.search_edit)).setText("星海");
        search.findViewById(R.id.search_button).performClick();
        ListView list = search.findViewById(R.id.search_booklist_lv);
        host.runUntil(() -> !shown(list).isEmpty(), Duration.ofSeconds(10));
        // 星海归航 is in 一个人的远行
        assertEquals(Arrays.asList("2002"), shown(list));
        // Data rows begin after the headers, so the first list is read at getHeaderViewsCount
        // rather than at 0.
        assertEquals("一个人的远行", ((BookEndRelatedBooksInfo) list.getAdapter().getItem(list.getHeaderViewsCount())).getTitle());
    }
}

package com.tallatix.android.ui.view.booklist;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.ScreenTest;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.model.json.CategoryBookBean;
import com.tallatix.android.ui.widget.ptr.TDRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The category book list (as a category link opens it: id and title) with its filters, and the
 * gene book list (as its route hands it the gene id) with its second page; the stand-in serves
 * two books a page.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryBookListActivityTest extends ScreenTest {

    @Before
    public void setUp() {
        TDMainActivity.isAlive = false; // the main screen is up under the others
    }

    @After
    public void tearDown() {
        TDMainActivity.isAlive = true;
    }

    /** the book ids the list shows, without its filter header */
    private static List<String> shown(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            ids.add(((CategoryBookBean) list.getAdapter().getItem(i)).getBookId());
        }
        return ids;
    }

    @Test
    public void aFilterChangesTheCategoryBooks() throws Exception {
        Intent intent = new Intent(app, CategoryBookListActivity.class);
        intent.putExtra("id", "101");
        intent.putExtra("mTitle", "武侠");
        CategoryBookListActivity list = start(CategoryBookListActivity.class, intent);
        ListView books = list.findViewById(R.id.category_details_listview);
        host.runUntil(() -> !shown(books).isEmpty() && tabNamed(books, "完结") != null, Duration.ofSeconds(10));
        assertEquals(java.util.Collections.singletonList("1001"), shown(books));
        assertEquals("武侠", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());

        // 山河问剑 is finished: the serial filter leaves nothing, the finished one shows it again
        tabNamed(books, "连载").performClick();
        host.runUntil(() -> shown(books).isEmpty(), Duration.ofSeconds(10));
        assertEquals(0, shown(books).size());
        tabNamed(books, "完结").performClick();
        host.runUntil(() -> !shown(books).isEmpty(), Duration.ofSeconds(10));
        assertEquals(java.util.Collections.singletonList("1001"), shown(books));
    }

    @Test
    public void theGeneListLoadsItsSecondPage() throws Exception {
        Intent intent = new Intent(app, CategoryGeneBookListActivity.class);
        intent.putExtra("id", "2");
        intent.putExtra("mTitle", "成长");
        CategoryGeneBookListActivity list = start(CategoryGeneBookListActivity.class, intent);
        ListView books = list.findViewById(R.id.category_details_listview);
        host.runUntil(() -> !shown(books).isEmpty(), Duration.ofSeconds(10));
        assertEquals(java.util.Arrays.asList("1001", "1002"), shown(books));

        TDRefreshLayout refresh = list.findViewById(R.id.pull_to_refresh_layout);
        list.onLoadMore(refresh);
        host.runUntil(() -> shown(books).size() > 2, Duration.ofSeconds(10));
        assertEquals(java.util.Arrays.asList("1001", "1002", "1005"), shown(books));
    }
}

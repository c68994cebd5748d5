package com.tallatix.android.ui.view.booklist;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.TestHost;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.component.manager.ComponentManager;
import com.tallatix.android.model.json.CategoryBookBean;
import com.tallatix.android.ui.widget.ptr.TDRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The category book list (as a category link opens it: id and title) with its filters, and the
 * gene book list (as its route hands it the gene id) with its second page; the stand-in serves
 * two books a page.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryBookListActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;
    private ActivityController<?> controller;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start(app);
        TDMainActivity.isAlive = false; // the main screen is up under the others
        ComponentManager.getInstance().init();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        TDMainActivity.isAlive = true;
        host.close();
    }

    /** the book ids the list shows, without its filter header */
    private static List<String> shown(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            ids.add(((CategoryBookBean) list.getAdapter().getItem(i)).getBookId());
        }
        return ids;
    }

    private static View tabNamed(View view, String name) {
        if (view instanceof TextView && name.equals(((TextView) view).getText().toString()) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tabNamed(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aFilterChangesTheCategoryBooks() throws Exception {
        Intent intent = new Intent(app, CategoryBookListActivity.class);
        intent.putExtra("id", "101");
        intent.putExtra("mTitle", "武侠");
        ActivityController<CategoryBookListActivity> list = Robolectric.buildActivity(CategoryBookListActivity.class, intent).setup();
        controller = list;
        ListView books = list.get().findViewById(R.id.category_details_listview);
        host.runUntil(() -> !shown(books).isEmpty() && tabNamed(books, "完结") != null, Duration.ofSeconds(10));
        assertEquals(java.util.Collections.singletonList("1001"), shown(books));
        assertEquals("武侠", ((TextView) list.get().findViewById(R.id.tv_title)).getText().toString());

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
        ActivityController<CategoryGeneBookListActivity> list = Robolectric.buildActivity(CategoryGeneBookListActivity.class, intent).setup();
        controller = list;
        ListView books = list.get().findViewById(R.id.category_details_listview);
        host.runUntil(() -> !shown(books).isEmpty(), Duration.ofSeconds(10));
        assertEquals(java.util.Arrays.asList("1001", "1002"), shown(books));

        TDRefreshLayout refresh = list.get().findViewById(R.id.pull_to_refresh_layout);
        list.get().onLoadMore(refresh);
        host.runUntil(() -> shown(books).size() > 2, Duration.ofSeconds(10));
        assertEquals(java.util.Arrays.asList("1001", "1002", "1005"), shown(books));
    }
}

/*
 * Tests the community screen opened through its router path, with reader01 signed in before each
 * test. openCommunity sends that path from the home screen and returns the YuTangActivity it
 * starts, and both tests begin there. buttonNamed finds a navigation button by its label text, so
 * a test can click that button. One test waits for five navigation buttons, checks that the same
 * five are stored through YuTangNativeButtonDao, and follows two of them to browser pages. The
 * other test opens search, waits for three hot words, searches a title and follows the single
 * result to its post page.
 */
package com.tallatix.android.ui.view.yutang;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.tallatix.android.ScreenTest;
import com.tallatix.android.common.database.ormlite.cache.YuTangNativeButtonDao;
import com.tallatix.android.component.router.ActionDispatcher;
import com.tallatix.android.model.json.result.YuTangSearchResult;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.browser.PopBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The community opened by its router URL (reader01 signed in, with a phone): its navigation
 * buttons open their pages, and its search finds posts.
 */
@RunWith(RobolectricTestRunner.class)
public class YuTangActivityTest extends ScreenTest {

    @Before
    public void setUp() {
        signIn("reader01");
    }

    /**
     * Sends the community path through ActionDispatcher with the home screen as context, then
     * returns the YuTangActivity that the home screen started.
     */
    private YuTangActivity openCommunity() throws InterruptedException {
        TDMainActivity home = home();
        ActionDispatcher.handleRouterUrl("/activity/app_yu_tang", home);
        return started(home, YuTangActivity.class);
    }

    /**
     * Walks only the direct children of nav and compares each child's yutang_nav_name text with
     * name. It returns the label rather than the child, so callers click its parent. If no child
     * matches, it returns null, and the caller's getParent() then throws.
     */
    private static TextView buttonNamed(ViewGroup nav, String name) {
        for (int i = 0; i < nav.getChildCount(); i++) {
            TextView label = nav.getChildAt(i).findViewById(R.id.yutang_nav_name);
            if (name.equals(label.getText().toString())) {
                return label;
            }
        }
        return null;
    }

    @Test
    public void navigationButtonsAreCachedAndOpenTheirPages() throws Exception {
        YuTangActivity community = openCommunity();
        ViewGroup nav = community.findViewById(R.id.yutang_nav_layout);
        // The buttons arrive after the screen opens, so the test waits for them first; the
        // assertEquals that follows is what reports a shortfall.
        host.runUntil(() -> nav.getChildCount() == 5, Duration.ofSeconds(10));
        assertEquals(5, nav.getChildCount());
        // The buttons must be stored in the cache table as well as shown on screen: five rows for
        // five buttons.
        assertEquals(5, new YuTangNativeButtonDao().queryAll().size());

        ((android.view.View) buttonNamed(nav, "精选").getParent()).performClick();
        Intent chosen = startedIntent(community, PopBrowserActivity.class);
        assertEquals(host.baseUrl + "/android/community/chosen/", chosen.getStringExtra("url"));

        // asking a question needs the community's qualification: reader01 has a phone
        ((android.view.View) buttonNamed(nav, "提问").getParent()).performClick();
        Intent question = startedIntent(community, PopBrowserActivity.class);
        assertEquals(host.baseUrl + "/android/community/question/", question.getStringExtra("url"));
    }

    @Test
    public void searchShowsHotWordsAndFindsPosts() throws Exception {
        YuTangActivity community = openCommunity();
        community.findViewById(R.id.yutang_search).performClick();
        YuTangSearchActivity search = started(community, YuTangSearchActivity.class);
        RecyclerView hot = search.findViewById(R.id.hot_tag_list);
        // The assertions below rely on this wait: three hot words must be listed before the count
        // is checked.
        host.runUntil(() -> hot.getAdapter() != null && hot.getAdapter().getItemCount() == 3, Duration.ofSeconds(10));
        assertEquals(3, hot.getAdapter().getItemCount());

        ((EditText) search.findViewById(R.id.yutang_search_title_et)).setText("星海");
        search.findViewById(R.id.yutang_search_button).performClick();
        ListView results = search.findViewById(R.id.yutang_search_listview);
        host.runUntil(() -> results.getAdapter().getCount() > 0, Duration.ofSeconds(10));
        assertEquals(1, results.getAdapter().getCount());
        YuTangSearchResult.SearchResult post = (YuTangSearchResult.SearchResult) results.getAdapter().getItem(0);
        assertEquals("求推荐和星海归航类似的科幻", post.getTitle());

        // performItemClick needs a row view, so getView(0, null, results) builds a new one from
        // the adapter; position and id are both 0.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        Intent page = startedIntent(search, PopBrowserActivity.class);
        assertEquals(host.baseUrl + "/android/community/post/5002", page.getStringExtra("url"));
    }
}

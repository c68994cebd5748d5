/*
 * Exercises the book search screen end to end: the hot-word and history lists on its home,
 * suggestions as text is typed, and the result list with its links to the reader and the book
 * detail. setUp starts the test host and obtains a visitor session, and only then builds the
 * activity, so every test begins on a fresh search home. tearDown undoes both. The private helpers
 * wait on the host for lists to fill and read titles from their rows.
 */
package com.tallatix.android.ui.view.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.tallatix.android.TestHost;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.database.ormlite.cache.SearchHistoryDao;
import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.helper.LogoutCallback;
import com.tallatix.android.component.manager.ComponentManager;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.booklist.BookInfoActivity;
import com.tallatix.android.ui.view.reader.BookActivity;
import com.tallatix.android.ui.widget.taglist.model.Tag;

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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The book search screen as the toolbar's search opens it: its home (hot words, history), the
 * suggestions while typing and the results, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchBookActivityTest {

    /**
     * Robolectric's application, shared by the host, the intents and the shadow that records
     * started screens.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;
    private ActivityController<SearchBookActivity> controller;
    private SearchBookActivity search;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start(app);
        ComponentManager.getInstance().init();
        TDMainActivity.isAlive = false; // the main screen is up under the others
        // An empty callback is passed because only the side effect is wanted; the next line waits
        // up to 10 seconds for it to leave a non-empty session id before the activity is built.
        new BuyBookHelper().execute(null, new LogoutCallback() { }); // the visitor account of the home start
        host.runUntil(() -> !ApplicationData.instance.getDataManager().getSessionId().isEmpty(), Duration.ofSeconds(10));
        // setup() takes the activity through create, start and resume, so its views and first
        // requests are live when a test begins.
        controller = Robolectric.buildActivity(SearchBookActivity.class, new Intent(app, SearchBookActivity.class)).setup();
        search = controller.get();
    }

    @After
    public void tearDown() {
        // Undoes the setUp flag before the activity is torn down and the host closed, so nothing
        // carries into the next test.
        TDMainActivity.isAlive = true;
        controller.pause().stop().destroy();
        host.close();
    }

    @Test
    public void hotWordsOfTheServerSearchAndTheSearchGoesIntoTheHistory() throws Exception {
        RecyclerView hot = search.findViewById(R.id.hot_tag_list);
        // The hot words come from the server, so the list stays empty until the reply has been
        // handled.
        host.runUntil(() -> hot.getChildCount() > 0, Duration.ofSeconds(10));
        // the most read books, those of the reading preference (武侠/科幻) first
        assertEquals(Arrays.asList("山河问剑", "星海归航", "花开半夏", "青石巷的猫", "古镇旧事"), texts(hot, R.id.tag));
        // No search has been made yet, so the history block stays hidden.
        assertEquals(View.GONE, search.findViewById(R.id.block_tag_history).getVisibility());

        // Index 1 is the second hot word; clicking it runs the search at once and stores it as the
        // newest history tag.
        hot.getChildAt(1).performClick();
        assertEquals(Collections.singletonList("星海归航"), results());
        assertEquals("星海归航", new SearchHistoryDao().getSearchTags().get(0).getName());

        search.onBackPressed(); // back to the search home
        // Advances timers by 300 ms so the return to the search home completes before the history
        // block is checked.
        host.runTimers(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, search.findViewById(R.id.block_tag_history).getVisibility());
        assertEquals(Collections.singletonList("星海归航"), texts(search.findViewById(R.id.history_tag_list), R.id.tag));
    }

    @Test
    public void typingSuggestsTitlesAndAuthorsAndAnAuthorSuggestionFindsHisBooks() throws Exception {
        ((EditText) search.findViewById(R.id.search_edit)).setText("陆");
        RecyclerView tips = search.findViewById(R.id.search_tip_list);
        host.runUntil(() -> tips.getChildCount() > 0, Duration.ofSeconds(10));
        // A single suggestion comes back for the typed character, and it is the author rather than
        // a title.
        assertEquals(Collections.singletonList("陆行舟"), texts(tips, R.id.text_tip));

        tips.getChildAt(0).performClick();
        // Choosing the author returns that author's two books, and the author's name, not a book
        // title, becomes the history entry.
        assertEquals(Arrays.asList("山河问剑", "星海归航"), results());
        Tag searched = new SearchHistoryDao().getSearchTags().get(0);
        assertEquals("陆行舟", searched.getName());
    }

    @Test
    public void aResultOpensTheReaderAndItsDetail() throws Exception {
        ((EditText) search.findViewById(R.id.search_edit)).setText("花开半夏");
        search.findViewById(R.id.search_button).performClick();
        assertEquals(Collections.singletonList("花开半夏"), results());
        View row = row("花开半夏");
        // Child 0 of the result list is the header row that carries the tip text, not a book row.
        assertEquals("亲~太好啦!搜索到1条结果", ((TextView) list().getChildAt(0).findViewById(R.id.tip)).getText().toString());

        row.findViewById(R.id.open_book).performClick();
        // Each nextScreen call consumes the next recorded start, so the reader intent here and the
        // detail intent below are taken in order.
        Intent reader = nextScreen();
        assertEquals(BookActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("1004", reader.getStringExtra("bookId"));

        row.findViewById(R.id.item_background).performClick();
        Intent detail = nextScreen();
        assertEquals(BookInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1004", detail.getStringExtra("bookId"));
    }

    /** the next screen the app starts (the router's interceptors run on their own thread) */
    private Intent nextScreen() throws InterruptedException {
        // A one-slot array lets the lambda hand out the intent it polled, since
        // getNextStartedActivity removes that intent from the queue.
        Intent[] next = new Intent[1];
        host.runUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, Duration.ofSeconds(10));
        return next[0];
    }

    private RecyclerView list() {
        return search.findViewById(R.id.search_result_list);
    }

    /** the titles of the result rows, once the results have come */
    private List<String> results() throws InterruptedException {
        RecyclerView list = list();
        // More than one child is needed because child 0 is the tip header; a second child means at
        // least one book row has been bound.
        host.runUntil(() -> list.getChildCount() > 1, Duration.ofSeconds(10));
        // This also proves that the results fragment, not the search home, is the one showing.
        assertTrue(search.getSupportFragmentManager().findFragmentByTag("tag_search_result").isVisible());
        return texts(list, R.id.book_name);
    }

    private View row(String title) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.book_name);
            if (name != null && title.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Fails the test with the missing title when no bound row matches it.
        throw new AssertionError("no result " + title);
    }

    /**
     * Collects the text of the given view id from each bound child in order; children without that
     * view, such as the result header, are skipped, so an empty list means nothing matched.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }
}

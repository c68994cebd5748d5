package com.tallatix.android.ui.view.booklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.toutouyuedu.R;
import com.tallatix.android.TestHost;
import com.tallatix.android.common.database.BookDao;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.component.manager.ComponentManager;
import com.tallatix.android.model.json.result.BookEndPageBooksInfo;
import com.tallatix.android.ui.view.booklist.fragment.BookInfoTabFragment;
import com.tallatix.android.ui.view.books.MyDirMarkActivity;
import com.tallatix.android.ui.view.reader.BookActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The book detail screen as the book lists open it (an intent with the book id): its info, its
 * comments page by page, similar books, the read and directory buttons, adding to the shelf; an
 * unknown book.
 */
@RunWith(RobolectricTestRunner.class)
public class BookInfoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;
    private ActivityController<BookInfoActivity> controller;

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

    private BookInfoActivity open(String bookId) {
        Intent intent = new Intent(app, BookInfoActivity.class);
        intent.putExtra("bookId", bookId);
        controller = Robolectric.buildActivity(BookInfoActivity.class, intent).setup();
        return controller.get();
    }

    /** the screen of this class that the detail started, of those it started since the last look */
    private Intent started(BookInfoActivity detail, Class<?> screen) throws InterruptedException {
        // the router's interceptors run on a thread of their own: give them real time
        for (int i = 0; i < 50; i++) {
            host.runTimers(Duration.ofMillis(100));
            Intent intent = shadowOf(detail).getNextStartedActivity();
            while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(screen.getName()))) {
                intent = shadowOf(detail).getNextStartedActivity();
            }
            if (intent != null) {
                return intent;
            }
            Thread.sleep(100);
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    @Test
    public void detailShowsTheBookItsCommentsAndSimilarBooksAndOpensReaderAndDirectory() throws Exception {
        BookInfoActivity detail = open("1001");
        TextView name = detail.findViewById(R.id.book_info_name);
        host.runUntil(() -> name.getText().length() > 0, Duration.ofSeconds(10));
        assertEquals("山河问剑", name.getText().toString());
        assertEquals("陆行舟", ((TextView) detail.findViewById(R.id.book_info_author)).getText().toString());

        ListView comments = detail.findViewById(R.id.book_info_comment_lv);
        assertEquals(2, comments.getAdapter().getCount());
        detail.findViewById(R.id.comment_more).performClick();
        host.runUntil(() -> comments.getAdapter().getCount() > 2, Duration.ofSeconds(10));
        assertEquals(3, comments.getAdapter().getCount());

        ListView similar = null;
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BookInfoTabFragment && fragment.getArguments().getInt("type") == BookInfoTabFragment.TYPE_DETAIL) {
                similar = fragment.getView().findViewById(R.id.book_tab_list);
            }
        }
        assertNotNull(similar);
        // the other books, those of the same (male) channel first
        assertEquals(4, similar.getAdapter().getCount());
        assertEquals("1002", ((BookEndPageBooksInfo) similar.getAdapter().getItem(0)).getBookId());

        Thread.sleep(350); // a second tap within 300 ms counts as the same tap
        detail.findViewById(R.id.book_info_read).performClick();
        started(detail, BookActivity.class);

        Thread.sleep(350); // a second tap within 300 ms counts as the same tap
        detail.findViewById(R.id.book_info_dir_ll).performClick();
        Intent directory = started(detail, MyDirMarkActivity.class);
        assertEquals("1001", directory.getStringExtra("bookId"));
        assertEquals("山河问剑", directory.getStringExtra("bookName"));
    }

    @Test
    public void addToShelfPutsTheBookOnTheShelf() throws Exception {
        assertNull(new BookDao().getBook("1002"));
        BookInfoActivity detail = open("1002");
        TextView add = detail.findViewById(R.id.book_info_add_bookstore);
        host.runUntil(() -> ((TextView) detail.findViewById(R.id.book_info_name)).getText().length() > 0, Duration.ofSeconds(10));
        assertEquals("加入书架", add.getText().toString());
        add.performClick();
        host.runUntil(() -> "已在书架".equals(add.getText().toString()), Duration.ofSeconds(10));
        assertEquals("已在书架", add.getText().toString());
        assertEquals(1, detail.isInBookshelf("1002"));
        assertEquals("星海归航", new BookDao().getBook("1002").getBookName());
    }

    @Test
    public void anUnknownBookShowsTheErrorState() throws Exception {
        BookInfoActivity detail = open("9999");
        Object status = detail.findViewById(R.id.book_info_status_view);
        host.runUntil(() -> (int) ReflectionHelpers.getField(status, "status") == 32, Duration.ofSeconds(10));
        assertEquals(32, (int) ReflectionHelpers.getField(status, "status"));
        assertEquals("", ((TextView) detail.findViewById(R.id.book_info_name)).getText().toString());
    }
}

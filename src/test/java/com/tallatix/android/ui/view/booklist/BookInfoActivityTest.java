/*
 * Starts the detail screen with only a book id in the intent and checks what it loads from the
 * server. open builds that intent and starts the activity; each check then runs the host loop
 * until the asynchronous load shows on screen, and button taps are checked through the intents
 * they start. The shelf check also reads the local BookDao before and after, and the unknown-id
 * check reads the status view's state by reflection. setUp and tearDown clear and restore the
 * static TDMainActivity.isAlive flag around every test.
 */
package com.tallatix.android.ui.view.booklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.toutouyuedu.R;
import com.tallatix.android.ScreenTest;
import com.tallatix.android.common.database.BookDao;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.model.json.result.BookEndPageBooksInfo;
import com.tallatix.android.ui.view.booklist.fragment.BookInfoTabFragment;
import com.tallatix.android.ui.view.books.MyDirMarkActivity;
import com.tallatix.android.ui.view.reader.BookActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The book detail screen as the book lists open it (an intent with the book id): its info, its
 * comments page by page, similar books, the read and directory buttons, adding to the shelf; an
 * unknown book.
 */
@RunWith(RobolectricTestRunner.class)
public class BookInfoActivityTest extends ScreenTest {

    @Before
    public void setUp() {
        TDMainActivity.isAlive = false; // the main screen is up under the others
    }

    @After
    public void tearDown() {
        TDMainActivity.isAlive = true;
    }

    private BookInfoActivity open(String bookId) {
        Intent intent = new Intent(app, BookInfoActivity.class);
        intent.putExtra("bookId", bookId);
        return start(BookInfoActivity.class, intent);
    }

    @Test
    public void detailShowsTheBookItsCommentsAndSimilarBooksAndOpensReaderAndDirectory() throws Exception {
        BookInfoActivity detail = open("1001");
        TextView name = detail.findViewById(R.id.book_info_name);
        // The name shows only once the detail has loaded, so the other fields are checked after
        // it.
        host.runUntil(() -> name.getText().length() > 0, Duration.ofSeconds(10));
        assertEquals("山河问剑", name.getText().toString());
        assertEquals("陆行舟", ((TextView) detail.findViewById(R.id.book_info_author)).getText().toString());
        assertEquals("免费", ((TextView) detail.findViewById(R.id.book_info_price)).getText().toString());

        ListView comments = detail.findViewById(R.id.book_info_comment_lv);
        // The first page holds two comments; after comment_more the count of three shows the next
        // page was appended, not swapped in.
        assertEquals(2, comments.getAdapter().getCount());
        detail.findViewById(R.id.comment_more).performClick();
        host.runUntil(() -> comments.getAdapter().getCount() > 2, Duration.ofSeconds(10));
        assertEquals(3, comments.getAdapter().getCount());

        ListView similar = null;
        // Of the BookInfoTabFragment instances, the one whose type argument is TYPE_DETAIL holds
        // the similar-books list.
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BookInfoTabFragment && fragment.getArguments().getInt("type") == BookInfoTabFragment.TYPE_DETAIL) {
                similar = fragment.getView().findViewById(R.id.book_tab_list);
            }
        }
        assertNotNull(similar);
        // the other books, those of the same (male) channel first
        assertEquals(4, similar.getAdapter().getCount());
        // 1002 comes first because it shares the book's channel.
        assertEquals("1002", ((BookEndPageBooksInfo) similar.getAdapter().getItem(0)).getBookId());

        Thread.sleep(350); // a second tap within 300 ms counts as the same tap
        detail.findViewById(R.id.book_info_read).performClick();
        startedIntent(detail, BookActivity.class);

        Thread.sleep(350); // a second tap within 300 ms counts as the same tap
        detail.findViewById(R.id.book_info_dir_ll).performClick();
        // The directory screen gets the book's id and name through its extras.
        Intent directory = startedIntent(detail, MyDirMarkActivity.class);
        assertEquals("1001", directory.getStringExtra("bookId"));
        assertEquals("山河问剑", directory.getStringExtra("bookName"));

        // a book with a chapter for sale shows its price
        TextView price = open("1005").findViewById(R.id.book_info_price);
        host.runUntil(() -> price.getText().length() > 0, Duration.ofSeconds(10));
        assertEquals("20塔豆/千字", price.getText().toString());
    }

    @Test
    public void addToShelfPutsTheBookOnTheShelf() throws Exception {
        // Book 1002 is absent from the local database at first, so the later lookup proves the
        // click stored it.
        assertNull(new BookDao().getBook("1002"));
        BookInfoActivity detail = open("1002");
        TextView add = detail.findViewById(R.id.book_info_add_bookstore);
        host.runUntil(() -> ((TextView) detail.findViewById(R.id.book_info_name)).getText().length() > 0, Duration.ofSeconds(10));
        assertEquals("加入书架", add.getText().toString());
        add.performClick();
        host.runUntil(() -> "已在书架".equals(add.getText().toString()), Duration.ofSeconds(10));
        assertEquals("已在书架", add.getText().toString());
        // isInBookshelf answers 1 for a book on the shelf.
        assertEquals(1, detail.isInBookshelf("1002"));
        assertEquals("星海归航", new BookDao().getBook("1002").getBookName());
    }

    @Test
    public void anUnknownBookShowsTheErrorState() throws Exception {
        BookInfoActivity detail = open("9999");
        Object status = detail.findViewById(R.id.book_info_status_view);
        // Reads the status view's private status field by reflection and waits for the value 32
        // the test expects for an unknown book; the name stays empty because no book data arrived.
        host.runUntil(() -> (int) ReflectionHelpers.getField(status, "status") == 32, Duration.ofSeconds(10));
        assertEquals(32, (int) ReflectionHelpers.getField(status, "status"));
        assertEquals("", ((TextView) detail.findViewById(R.id.book_info_name)).getText().toString());
    }
}

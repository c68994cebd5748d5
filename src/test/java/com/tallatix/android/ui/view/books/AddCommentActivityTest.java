/*
 * Opens book 1002's detail directly by intent and follows its write-comment button to the comment
 * screen. It submits a title and text, then checks that the host server kept one comment from
 * reader01 and that a fresh detail screen lists it. The static isAlive flag is cleared before each
 * test and restored afterwards, because it is shared across the whole test run.
 */
package com.tallatix.android.ui.view.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.toutouyuedu.R;
import com.google.gson.JsonObject;
import com.tallatix.android.ScreenTest;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.model.json.CommentInfo;
import com.tallatix.android.ui.view.booklist.BookInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/**
 * Writing a review from the book detail of 星海归航 (no comments yet), reader01 signed in: the
 * review is sent, kept, and the next detail read lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCommentActivityTest extends ScreenTest {

    @Before
    public void setUp() {
        TDMainActivity.isAlive = false; // the main screen is up under the others
        signIn("reader01");
    }

    @After
    public void tearDown() {
        // Restores the static flag so that later tests start from its default.
        TDMainActivity.isAlive = true;
    }

    private BookInfoActivity openDetail() throws InterruptedException {
        Intent intent = new Intent(app, BookInfoActivity.class);
        intent.putExtra("bookId", "1002");
        BookInfoActivity detail = start(BookInfoActivity.class, intent);
        // The name view can be shown before the detail response is bound, so the wait also needs
        // non-empty text.
        host.runUntil(() -> detail.findViewById(R.id.book_info_name).isShown()
                && ((android.widget.TextView) detail.findViewById(R.id.book_info_name)).length() > 0, Duration.ofSeconds(10));
        return detail;
    }

    @Test
    public void aReviewWrittenFromTheDetailIsKeptAndListed() throws Exception {
        BookInfoActivity detail = openDetail();
        detail.findViewById(R.id.book_info_write_comment).performClick();
        // Robolectric records the started intent but does not launch it, so the intent is taken
        // from the shadow and started by hand with the extras that the detail set.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(AddCommentActivity.class.getName(), intent.getComponent().getClassName());
        AddCommentActivity write = start(AddCommentActivity.class, intent);
        ((EditText) write.findViewById(R.id.add_comment_title)).setText("三百年");
        ((EditText) write.findViewById(R.id.add_comment_content)).setText("醒来发现离开地球三百年，这个开头太抓人了。");
        // The screen finishes only after the submission goes through, so isFinishing serves as the
        // success signal for the wait.
        write.findViewById(R.id.toolbar_menu).performClick();
        host.runUntil(write::isFinishing, Duration.ofSeconds(10));
        assertTrue("the review was not accepted", write.isFinishing());

        // The server's store is read directly, so this check does not depend on what the app
        // displays.
        List<JsonObject> kept = host.server.books.comments("1002");
        assertEquals(1, kept.size());
        assertEquals("reader01", kept.get(0).get("username").getAsString());
        assertEquals("三百年", kept.get(0).get("title").getAsString());

        // A new detail screen is opened so that the comment list comes from a new request rather
        // than from the first screen's data.
        BookInfoActivity again = openDetail();
        ListView comments = again.findViewById(R.id.book_info_comment_lv);
        assertNotNull(comments.getAdapter());
        assertEquals(1, comments.getAdapter().getCount());
        CommentInfo shown = (CommentInfo) comments.getAdapter().getItem(0);
        // The list shows the account's nickname as returned with the comment, not the username
        // that was stored.
        assertEquals("书虫小王", shown.getNickname());
        assertEquals("醒来发现离开地球三百年，这个开头太抓人了。", shown.getComment());
    }
}
